/*
 * Shows the user's saved favourite stocks as an editable list of at least 20 rows and lets a row
 * be deleted from the server-side favourites. loadCookiesWithSavedString reads the saved JSON of
 * stock codes and looks each name up on a worker thread through the shared CXMLTreatment. It then
 * hands the rows to setListData, which pads and binds them. Deleting runs through delBtnOnClick,
 * which checks for "buy" records, then delPortfolio, which confirms and sends the delete.
 * _listData is changed from worker threads and UI callbacks, and one progress box and one alert
 * are reused throughout.
 */
package com.zentetec.on.portfolio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zentetec.on.CSearchBox;
import com.zentetec.on.R;
import com.zentetec.on.UI.StockInfoEditorAdapter;
import com.zentetec.on.cBasicSharePerferenceHelper;
import com.zentetec.on.general.AnimationImageView;
import com.zentetec.on.general.CXMLTreatment;
import com.zentetec.on.pubs.globalApp;
import com.zentetec.on.pubs.globalStrings;
import com.zentetec.on.utils.general.cBasicUqil;

import java.util.ArrayList;
import java.util.HashMap;

import m18NewSection.cNewsListForm;

import org.json.JSONArray;

public class EditPortfolioActivity extends Activity {

	private AnimationImageView _tipsButton;

	private ImageButton _refreshButton, _searchButton;

	private LinearLayout _layoutBlock01, _layoutBlock02;

	/**
	 * Only one progress box exists at a time; _showProgressBox skips creating another while this
	 * one is showing.
	 */
	ProgressDialog _progressDlg = null;

	/**
	 * Only one alert exists at a time; a message that arrives while it is showing is dropped.
	 */
	AlertDialog _alertDlg = null;

	CXMLTreatment _xmlTreatment;

	StockInfoEditorAdapter _editorAdapter;

	ArrayList<HashMap<String, Object>> _listData;

	private globalApp globalPub;

	private ListView _listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.stockinfomaineditor1);

		_layoutBlock01 = (LinearLayout) findViewById(R.id.block01);

		_layoutBlock02 = (LinearLayout) findViewById(R.id.block02);

		globalPub = (globalApp) getApplication();
		globalPub.GetTextConvertor();

		globalPub._initViewInfoFor2(_layoutBlock01, _layoutBlock02);

		initControls();

		// init DB Class

		_xmlTreatment = new CXMLTreatment();

		// The context is set here, before loadCookiesWithSavedString, which is the first user of
		// _xmlTreatment.
		_xmlTreatment.context = this;

		loadCookiesWithSavedString();
	}

	private void initControls() {

		_refreshButton = (ImageButton) findViewById(R.id.refreshButton);

		_searchButton = (ImageButton) findViewById(R.id.searchButton);

		_tipsButton = (AnimationImageView) findViewById(R.id.tipsButton);

		// No loop count is set here, so the default of -1 makes startAnimation take the endless
		// loader, and the icon cycles until the view is detached.
		_tipsButton.setAnimationImages(globalStrings.tipsAnimation);

		_tipsButton.startAnimation();

		_refreshButton.setVisibility(View.INVISIBLE);

		_searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();

				intent.setClass(EditPortfolioActivity.this, CSearchBox.class);

				EditPortfolioActivity.this.startActivity(intent);

			}

		});

		_tipsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();

				intent.setClass(EditPortfolioActivity.this,
						cNewsListForm.class);

				Bundle bundle = new Bundle();

				// The extras pass a section key, a title, a zone number and a section index to the
				// news list.
				bundle.putString("sectionIdx", "lit");

				bundle.putString("sectionTitle", "\u8cbc\u5e02\u8cbc\u58eb");

				bundle.putInt("kLRECZone", 2958);

				bundle.putInt("section", 1);

				intent.putExtras(bundle);

				EditPortfolioActivity.this.startActivity(intent);

			}

		});

	}

	public void loadCookiesWithSavedString() {

		_showProgressBox();

		final String str = cBasicSharePerferenceHelper
				.GetSavedStringByKey("USER_FAVORITE_STOCK");

		// With no saved favourites, 20 blank rows are bound at once without a worker thread.
		if (str == null || str.equalsIgnoreCase("")) {
			setListData();
			_killProgressBox();
		} else
			new Thread(new Runnable() {

				@Override
				public void run() {

					try {

						// The saved value must be a JSON array of objects that each hold
						// stockCode; any parse error jumps to the outer catch.
						JSONArray savedData = new JSONArray(str);

						_listData = new ArrayList<HashMap<String, Object>>();

						for (int i = 0; i < savedData.length(); i++) {

							HashMap<String, Object> _item = new HashMap<String, Object>();

							String stockCode = savedData.getJSONObject(i)
									.getString("stockCode");

							_item.put("stockCode", stockCode);

							// setKey1 and m_StockType are set on the shared _xmlTreatment before
							// each lookup, so the read uses this row's code.
							_xmlTreatment.setKey1(stockCode);
							
							_xmlTreatment.m_StockType = 1998;

							try {

								HashMap<String, Object> _infoItemTemp = _xmlTreatment
										.readStockBaseInfoSimple();

								// A null or empty map stores the not-found text as the name, so
								// each saved code still gives one row.
								if (_infoItemTemp != null
										&& _infoItemTemp.size() > 0)
									_item.put("stockChName",
											_infoItemTemp.get("stockChName"));
								else
									_item.put("stockChName",
											getResources().getString(
													R.string.stock_not_find));

							} catch (Exception error) {

								// A failed lookup marks this row as not found, like an empty reply.
								error.printStackTrace();

								_item.put("stockChName", getResources()
										.getString(R.string.stock_not_find));

							}

							_listData.add(_item);

						}

						setListData();

					} catch (Exception error) {

						// If parsing failed part way, the rows built so far stay in _listData and
						// get padded; if the array itself could not be read, _listData may be null
						// or hold earlier rows.
						setListData();

					}

					_killProgressBox();

				}

			}).start();

	}

	/**
	 * Pads _listData to at least 20 rows, adds a converted name to each row, builds a new adapter
	 * and binds it on the UI thread, so worker threads may call it. With 3 saved stocks _c is 17
	 * and 20 rows result. With 25, _c is -5, the loop does not run and all 25 stay.
	 */
	public void setListData() {

		if (_listData == null) {

			_listData = new ArrayList<HashMap<String, Object>>();

		}

		// pad the list with empty rows up to 20 entries
		int _c = 20 - _listData.size();

		for (int i = 0; i < _c; i++) {

			HashMap<String, Object> _info = new HashMap<String, Object>();

			_info.put("stockCode", "");

			_info.put("stockChName", "");

			_listData.add(_info);

		}

		if (_listData != null)
			for (int i = 0; i < _listData.size(); i++) {

				// Every row with a stockChName, blank ones included, gets stockChNamecn from
				// TranlateCn applied to that name.
				if (_listData.get(i).containsKey("stockChName"))
					_listData.get(i).put(
							"stockChNamecn",
							cBasicUqil.TranlateCn(_listData.get(i)
									.get("stockChName").toString()));

			}

		_editorAdapter = new StockInfoEditorAdapter(this, _listData, false,
				new StockInfoEditorAdapter.ButtonDeleteOnClickListener() {

					@Override
					public void onClick(int _position) {

						delBtnOnClick(_position);

					}

				}, null);

		// Only the ListView lookup and setAdapter run on the UI thread; the row building above
		// runs on the caller's thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				try {

					_listView = (ListView) findViewById(R.id.stockInfos);

					_listView.setAdapter(_editorAdapter);

				} catch (Exception error) {

					error.printStackTrace();

				}

			}

		});

	}

	/**
	 * Reads the code and name of the tapped row, then asks the server on a worker thread for this
	 * user's "buy" records of that code and reports back through runOnUiThread. A blank padding
	 * row sends an empty code as it is.
	 */
	public void delBtnOnClick(final int row) {

		try {

			_showProgressBox();

			final String stockCode = _listData.get(row).get("stockCode")
					.toString();

			final String stockName = _listData.get(row).get("stockChName")
					.toString();

			new Thread(new Runnable() {

				@Override
				public void run() {

					try {

						ArrayList<HashMap<String, Object>> recordList = _xmlTreatment
								.readUserFavoriteRecord(getPID(), stockCode,
										"buy");

						// A null reply shows the list-not-found message, and nothing is deleted.
						if (recordList == null || recordList.size() < 0) {

							runOnUiThread(new Runnable() {

								@Override
								public void run() {

									showDialog(getResources()
											.getString(R.string.txt_list_not_exist),
											null);

									_killProgressBox();

								}

							});

						} else {

							// When buy records exist, only a message naming the stock is shown,
							// and the row stays.
							if (recordList.size() > 0) {

								// 刪除要先通知

								runOnUiThread(new Runnable() {

									@Override
									public void run() {

										showDialog(
												getResources()
														.getString(
																R.string.txt_del_portfolio_multi_record_message,
																stockCode,
																stockName));

										_killProgressBox();

									}

								});

							} else {

								// With no records, the flow moves to the confirmation step on the
								// UI thread, since delPortfolio builds a dialog.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {

										delPortfolio(row, stockCode, stockName);

										_killProgressBox();

									}

								});

							}

						}

					} catch (Exception error) {

						error.printStackTrace();

						_killProgressBox();

					}

				}

			}).start();

		} catch (Exception error) {

			error.printStackTrace();

			_killProgressBox();

		}

	}

	/**
	 * Asks for confirmation first; only the positive button sends the delete on a worker thread,
	 * with an empty third argument.
	 */
	public void delPortfolio(final int row, final String stockCode,
			final String stockName) {

		// del from DB

		showDialog(
				getResources().getString(R.string.txt_del_portfolio_message,
						stockCode, stockName),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						_showProgressBox();

						new Thread(new Runnable() {

							@Override
							public void run() {

								try {

									final String response = _xmlTreatment
											.delUserFavoriteRecord(getPID(),
													stockCode, "");

									// Line breaks are stripped before a case-insensitive compare,
									// so a reply of "success\r\n" becomes "success" and counts as
									// SUCCESS.
									if (response.replaceAll("[\\r\\n]+", "")
											.equalsIgnoreCase("SUCCESS")) {

										runOnUiThread(new Runnable() {

											@Override
											public void run() {

												showDialog(getResources()
														.getString(
																R.string.txt_del_portfolio_success,
																stockCode,
																stockName));

												// The saved favourites string is set to empty, so
												// the next loadCookiesWithSavedString takes the
												// blank-rows branch.
												cBasicSharePerferenceHelper
														.SaveStringWithKeyAndValue(
																"USER_FAVORITE_STOCK",
																"");

												// Removing the row shifts later rows up by one;
												// setListData then pads back to 20 and rebinds with
												// a new adapter.
												_listData.remove(row);

												setListData();

											}

										});

									} else {

										runOnUiThread(new Runnable() {

											@Override
											public void run() {

												showDialog(response);

											}

										});

									}

								} catch (Exception error) {

									error.printStackTrace();

								}

								// Runs after either branch or a caught exception, so this thread
								// closes the progress box in those cases.
								_killProgressBox();

							}

						}).start();

					}

				});

	}

	/**
	 * Returns the saved user id, or an empty string when reading it throws.
	 */
	public String getPID() {

		String s = "";

		try {

			s = cBasicSharePerferenceHelper.GetSavedStringByKey("USER_PID");

		} catch (Exception error) {

		}

		return s;

	}

	public void showDialog(String _msg) {

		if (_alertDlg == null || !_alertDlg.isShowing()) {

			_alertDlg = new AlertDialog.Builder(this)
					.setMessage(_msg)
					.setPositiveButton(getResources().getString(R.string.confirm),
							null).show();

		}

	}

	/**
	 * Two-button form: listener runs on the positive button, and the negative button only closes
	 * the dialog.
	 */
	public void showDialog(String _msg,
			DialogInterface.OnClickListener listener) {

		if (_alertDlg == null || !_alertDlg.isShowing()) {

			_alertDlg = new AlertDialog.Builder(this)
					.setMessage(_msg)
					.setPositiveButton(getResources().getString(R.string.confirm),
							listener)
					.setNegativeButton(getResources().getString(R.string.cancel),
							null).show();

		}

	}

	protected void _showProgressBox() {

		if (_progressDlg == null || !_progressDlg.isShowing()) {

			_progressDlg = ProgressDialog.show(this, "", cBasicUqil
					.TranlateCn(getResources().getString(
							R.string.TIPS_LOADING_FIRST_DATA1)), true);

		}

	}

	/**
	 * Dismisses and forgets the progress box so the next _showProgressBox makes a new one; errors
	 * from dismiss are only logged.
	 */
	protected void _killProgressBox() {

		try {

			if (_progressDlg != null && _progressDlg.isShowing()) {

				_progressDlg.dismiss();

				_progressDlg = null;

			}

		} catch (Exception error) {

			error.printStackTrace();

		}

	}

}
