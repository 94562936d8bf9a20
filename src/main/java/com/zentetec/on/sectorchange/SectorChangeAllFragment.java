/*
 * Downloads the overall sector overview array for one sort type and shows it in a list through
 * SectorChangeAllAdapter. onCreateView runs initial(), which reads the intent extras, records the
 * screen size in the shared globalApp and, when the fragment arguments hold a non-empty
 * "sort_type", shows a progress dialog and queues a Volley GsonRequest; otherwise the dialog is
 * closed at once. A response is stored under "info" in mData, bound through a new adapter, and its
 * first record's date-time fills the refresh label. An error closes the dialog and shows an alert.
 * onResume logs a page tag and loads a bottom banner whose height follows the value the banner
 * reports.
 */
package com.zentetec.on.sectorchange;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zentetec.on.R;
import com.zentetec.on.cBasicSharePerferenceHelper;
import com.zentetec.on.pubs.globalApp;
import com.zentetec.on.pubs.globalCommonFunction;
import com.zentetec.on.quoteboard.BaseFragment;
import com.zentetec.on.quoteboard.gson.SectorOverview;
import com.zentetec.on.utils.general.GsonRequest;
import com.zentetec.on.utils.general.cBasicUqil;
import com.elrilor.OpenX;
import com.elrilor.banner.BannerMainController;

import java.util.ArrayList;
import java.util.HashMap;

public class SectorChangeAllFragment extends BaseFragment {

	/**
	 * Both factory methods store the position under this key, and onCreate reads it back.
	 */
	private static final String ARG_POSITION = "position";
	private static final String TAG = "SectorChangeAllFragment";
	/**
	 * Starts at 1 and is overwritten by GetBundle from the intent extras.
	 */
	private int _dataType = 1;
	private String _stockCode;
	private String _stockChName;
	private globalApp globalPub;
	private globalCommonFunction _gFun;
	/**
	 * Cleared before each load. The response is inserted at index 0, the only slot the adapter
	 * reads.
	 */
	private ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
	private SectorChangeAllAdapter mAdapter;
	private ListView mListView;
	private ProgressDialog _progressDlg = null;
	/**
	 * Taken from the "sort_type" argument. It fills the URL placeholder and is handed to the
	 * adapter to choose volume or turnover display.
	 */
	private String mSortType;
	private TextView tv_refresh_time;
	private int position;
	private Activity mActivity;
	private BannerMainController _bottombanner;
	/**
	 * The zone passed to the banner controller's loadbanner on each banner load.
	 */
	private String m_ZoneId = "OPENX_ZONE_ID";
	/**
	 * Sent to globalPub.UrchinLog on every resume.
	 */
	private String mUrchinLogTag = "/m18_app/android/hk/top20/industrydata";
	private View mView;
	private LinearLayout bannerlayout;

	public static SectorChangeAllFragment newInstance(int position) {
		SectorChangeAllFragment f = new SectorChangeAllFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	public static SectorChangeAllFragment newInstance(int position, String subActivity) {
		SectorChangeAllFragment f = new SectorChangeAllFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Bundle.getInt returns 0 when the key is absent.
			position = getArguments().getInt(ARG_POSITION);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root is kept because initialViews, initialSectorChangeAll and the banner loader look
		// views up through it after this method returns.
		mView = inflater.inflate(R.layout.sector_change_all_frag, container, false);
		mActivity = getActivity();
		initial();
		return mView;
	}

	@Override
	public void onResume() {
		// set bottom banner
		super.onResume();
		// Runs on every resume, so each return to the fragment logs again and builds a new banner
		// controller.
		addUrchinLog();
		loadRevampOpenXBottomBanner();
	}

	/**
	 * Order matters: GetBundle and initScreenInfo need globalPub, which is assigned first.
	 * initialViews assigns tv_refresh_time, which the response callback started by getArgs writes
	 * to.
	 */
	public void initial() {
		globalPub = (globalApp) mActivity.getApplication();
		GetBundle();
		_gFun = new globalCommonFunction(mActivity);
		initScreenInfo();
		getArgs();
		initialViews();
	}

	public Bundle GetBundle() {
		// Reads the hosting activity's intent extras, not the fragment arguments. Without extras,
		// the stock fields fall back to globalPub.stockInfo and the data type to 1. A bundle
		// lacking "dataType" gives 0.
		Bundle bundle = mActivity.getIntent().getExtras();
		if (null != bundle) {
			_stockCode = bundle.getString("_stockCode");
			_stockChName = bundle.getString("_stockChName");
			_dataType = bundle.getInt("dataType");
		} else {
			_stockCode = globalPub.stockInfo.stockCode;
			_stockChName = globalPub.stockInfo.stockChName;
			_dataType = 1;
		}
		return bundle;
	}

	/**
	 * Initiate the screen information.
	 */
	private void initScreenInfo() {
		DisplayMetrics _dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(_dm);
		// Screen size goes into the application object, where any other reader of these fields
		// sees it.
		globalPub._screenWidth = _dm.widthPixels;
		globalPub._screenHeight = _dm.heightPixels;
	}

	/**
	 * To get args.
	 */
	private void getArgs() {
		// The dialog is shown before the arguments are checked. On the request path it stays open
		// until a response or error callback closes it, and without a sort type it is closed right
		// away.
		_showProgressBox();
		if (getArguments() != null) {
			String sort_type = getArguments().getString("sort_type");
			if (sort_type != null && sort_type.length() > 0) {
				mSortType = sort_type;
				initialSectorChangeAll();
				return;
			}
		}
		_killProgressBox();
	}

	/**
	 * initialViews
	 */
	private void initialViews() {
		bannerlayout = (LinearLayout) mView.findViewById(R.id.bannerlayout);
		tv_refresh_time = (TextView) mView.findViewById(R.id.tv_refresh_time);
	}

	/**
	 * initialSectorChangeAll
	 */
	private void initialSectorChangeAll() {
		mListView = (ListView) mView.findViewById(R.id.lv_sector_change_all);
		// The list stays hidden until a non-empty response arrives, and clearing mData makes the
		// inserted result its only entry.
		mListView.setVisibility(View.INVISIBLE);
		mData.clear();
		updateSectorChangeAll();
	}

	/**
	 * To update sector change all
	 */
	private void updateSectorChangeAll() {
		String url = "http://sector-data.example/marketSector/UTF8/overall/overview_[replacetext].js";
		// The placeholder in the file name is replaced by the sort type.
		url = url.replace("[replacetext]", mSortType);

		// The helper's static context is set before reading, because GetSavedStringByKey is a
		// static call.
		cBasicSharePerferenceHelper.m_Context = mActivity;
		String lan = cBasicSharePerferenceHelper.GetSavedStringByKey("TsCnSetting");
		// A saved "TsCnSetting" of "1", compared case-insensitively, switches to the "_s" variant
		// of the same file.
		if (lan != null && lan.equalsIgnoreCase("1")) {
			url = "http://sector-data.example/marketSector/UTF8/overall/overview_[replacetext]_s.js";
			url = url.replace("[replacetext]", mSortType);
		}
		Log.d(TAG, TAG + " : updateSectorChangeAll() : url = " + url);

		RequestQueue queue = globalPub.getRequestQueue();
		GsonRequest<SectorOverview[]> req = new GsonRequest<SectorOverview[]>(url, SectorOverview[].class, null,
				new Response.Listener<SectorOverview[]>() {

					@Override
					public void onResponse(SectorOverview[] response) {
						Log.d(TAG, TAG + " : onResponse() : response = " + response);

						// A null or empty array leaves the list hidden and the adapter untouched,
						// but the dialog is still closed below.
						if (response != null && response.length > 0) {
							if (response != null) {
								HashMap<String, Object> data = new HashMap<String, Object>();
								data.put("info", response);
								mData.add(0, data);

								// A new adapter is built on every response, and its constructor
								// reads the array from mData's first map.
								mAdapter = new SectorChangeAllAdapter(mActivity, mData, mSortType);
								mListView.setAdapter(mAdapter);
								mListView.setVisibility(View.VISIBLE);
								// to get SectorOverview
								if (mData != null && mData.size() > 0 && mData.get(0) != null
										&& mData.get(0).get("info") != null) {
									SectorOverview[] arrSectorOverview = (SectorOverview[]) mData.get(0).get("info");
									if (arrSectorOverview.length > 0 && arrSectorOverview[0] != null) {
										// The refresh label uses the date-time of the first record
										// only.
										String refreshTime = arrSectorOverview[0].getDateTime();
										updateRefreshTime(refreshTime);
									}
								}
							}
						}
						// Reached on every response path, so the dialog never outlives a reply.
						_killProgressBox();
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(TAG, TAG + " : onErrorResponse() : error = " + error);
						_killProgressBox();
						// The fixed "網絡不穩定" message is shown only on error.
						globalCommonFunction.showAlert(mActivity, "網絡不穩定");
					}
				});
		queue.add(req);
	}

	/**
	 * To show the Popup window when data is loading.
	 */
	public void _showProgressBox() {
		_progressDlg = ProgressDialog.show(mActivity, "",
				cBasicUqil.TranlateCn(getResources().getString(R.string.TIPS_LOADING_FIRST_DATA1)), true);
		// Cancellable, so the user can close it with back while the request continues.
		_progressDlg.setCancelable(true);
	}

	/**
	 * To kill the popup window.
	 */
	private void _killProgressBox() {
		try {
			// The dialog is dismissed only while it is showing and the activity is alive. Any
			// exception from dismiss is caught and printed instead of propagating.
			if (_progressDlg != null && _progressDlg.isShowing() && mActivity != null && !mActivity.isFinishing()) {
				_progressDlg.dismiss();
				_progressDlg = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * If network error occur, try to refresh data by calling this method.
	 */
	@Override
	public void refreshButtonOnClick() {
		// Reruns the whole setup, which rereads extras, queues a fresh request and reloads the
		// banner.
		initial();
		loadRevampOpenXBottomBanner();
	}

	/**
	 * Urchin logging
	 */
	private void addUrchinLog() {
		if (globalPub != null) {
			globalPub.UrchinLog(mUrchinLogTag);
		}
	}

	/**
	 * to init open X Ad
	 */
	private void loadRevampOpenXBottomBanner() {
		bannerlayout = (LinearLayout) mView.findViewById(R.id.bannerlayout);
		// A new controller is created on each call, on the same bannerlayout.
		_bottombanner = new BannerMainController(mActivity, bannerlayout);
		_bottombanner.loadbanner(m_ZoneId);
		_bottombanner.setADHeightInterface(new OpenX.ADheightInterface() {
			@Override
			public void callback(String str) {
			}

			@Override
			public void callback(int val) {
				// The layout height is set to the int the banner reports, so the container grows
				// or shrinks with the ad.
				ViewGroup.LayoutParams params = bannerlayout.getLayoutParams();
				params.height = val;
				bannerlayout.setLayoutParams(params);
			}
			
		});
		Log.d(TAG, TAG+" : loadRevampOpenXBottomBanner() : m_ZoneId = " + m_ZoneId);
	}
	
	// input format: "yyyyMMddHHmm"
	// output format: "yyyy/MM/dd HH:mm"
	private void updateRefreshTime(String refreshTime) {
		String time = "";
		// Input shorter than 12 characters gives an empty time, so the label shows only the
		// translated prefix. Characters after the twelfth are ignored.
		if (refreshTime != null && refreshTime.length() >= 12) {
			time = refreshTime.substring(0, 4) + "/" + refreshTime.substring(4, 6) + "/" +
					refreshTime.substring(6, 8) + " " + refreshTime.substring(8, 10) + 
					":" + refreshTime.substring(10, 12); 
		}	
		tv_refresh_time.setText(cBasicUqil.TranlateCn("最後更新：") + time);
	}
}
