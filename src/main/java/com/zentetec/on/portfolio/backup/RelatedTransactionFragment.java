/*
 * Shows the sell records for one portfolio and stock whose transaction ids come in the fragment
 * arguments, with confirm and cancel buttons under the list. onCreate reads the arguments.
 * onCreateView starts a worker thread that loads and filters the records through the inherited XML
 * helper, then attaches them to the list on the UI thread. Confirm deletes the record for the txid
 * argument on another worker thread and, if that succeeds, replaces the container with
 * PortfolioFragment_backup. Cancel replaces it at once.
 */
package com.zentetec.on.portfolio.backup;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.zentetec.on.R;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class RelatedTransactionFragment extends SavePortfolioFragment {
	ListView _listView;
	RelatedTransactionAdapter _adapter;
	List<String> _relTranlist;
	String _strPID, _strStock, _strTxid;
	View _view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The base class creates _xmlTreatment here, and initialList and btnConfirmOnClick need
		// it, so this call must come first.
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Splits on commas and trims the whitespace around them, so "a , b,c" gives three ids;
			// Arrays.asList returns a fixed-size list.
			_relTranlist = Arrays.asList(getArguments().getString("relList").split("\\s*,\\s*"));
			_strPID = getArguments().getString("pid");
			_strStock = getArguments().getString("stockCode");
			_strTxid = getArguments().getString("txid");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_view = inflater.inflate(R.layout.portfolio_sell_frag, container, false);
		_listView = (ListView) _view.findViewById(R.id.lv_portfolio);
		// The progress box stays up while the worker thread loads the records off the UI thread.
		_showProgressBox();
		new Thread(new Runnable() {
			public void run() {
				initialList();
				_killProgressBox();
			}
		}).start();
		return _view;
	}

	private void initialList() {
		try {
			final ArrayList<HashMap<String, Object>> recordList = new ArrayList<HashMap<String, Object>>();
			ArrayList<HashMap<String, Object>> list = _xmlTreatment.readUserFavoriteRecord(_strPID, _strStock, "sell");

			// The adapter wraps recordList before it is filled; it holds that same list, so the
			// filtered records appear once the adapter is set.
			_adapter = new RelatedTransactionAdapter(getActivity(), recordList);
			// keep only the records whose txid is in the related transaction list
			for (int i = 0; i < list.size(); i++) {
				// Ids are compared ignoring case, and a record is added once for each matching
				// entry, so an id repeated in relList shows the same record twice.
				for (int j = 0; j < _relTranlist.size(); j++) {
					if (list.get(i).get("txid").toString().equalsIgnoreCase(_relTranlist.get(j)))
						recordList.add(list.get(i));
				}
			}

			// Views may only be changed on the UI thread, so the header, footer, adapter and
			// button listeners are installed there.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					View header = getActivity().getLayoutInflater().inflate(R.layout.portfolio_sell_list_header, null);
					View footer = getActivity().getLayoutInflater().inflate(R.layout.portfolio_reltran_list_footer, null);
					// Header and footer are added before setAdapter, which older ListView versions
					// require.
					_listView.addHeaderView(header);
					_listView.addFooterView(footer);
					_listView.setAdapter(_adapter);
					footer.findViewById(R.id.btn_confirm).setOnClickListener(new Button.OnClickListener() {
						public void onClick(View v) {
							btnConfirmOnClick();
						}
					});
					footer.findViewById(R.id.btn_cancel).setOnClickListener(new Button.OnClickListener() {
						public void onClick(View v) {
							btnCancelOnClick();
						}
					});
				}
			});
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void btnConfirmOnClick() {
		_showProgressBox();
		new Thread(new Runnable() {
			public void run() {
				try {
					final String strResult = _xmlTreatment.delUserFavoriteRecord(_strPID, "", _strTxid);
					// Line breaks are removed before comparing, so a reply of "success\r\n" counts
					// as success; any other reply is shown as it is in the dialog.
					if (strResult.replaceAll("[\\r\\n]+", "").equalsIgnoreCase("SUCCESS")) {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								showDialog(getActivity().getResources().getString(R.string.txt_del_success, _strStock));
								_killProgressBox();
								// After a successful delete, the fragment leaves by the same path
								// as cancel.
								btnCancelOnClick();
							}
						});
					}
					else {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								showDialog(strResult);
								_killProgressBox();
							}
						});
					}
				}
				catch (XmlPullParserException e) {
					// Each caught failure only logs and closes the progress box, so no message
					// reaches the user.
					e.printStackTrace();
					_killProgressBox();
				}
				catch (IOException e) {
					e.printStackTrace();
					_killProgressBox();
				}
				catch (URISyntaxException e) {
					e.printStackTrace();
					_killProgressBox();
				}
				catch (NumberFormatException e) {
					e.printStackTrace();
					_killProgressBox();
				}
			}
		}).start();
	}

	private void btnCancelOnClick() {
		PortfolioFragment_backup fragment = new PortfolioFragment_backup();
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The replace is committed without addToBackStack, so the back button does not return to
		// this screen.
		ft.replace(R.id.portfolioFragmentContainer, fragment).commit();
	}
}
