/*
 * Shows one market sector's overview and its related stocks in a list, with a loading dialog, a
 * last-update label and a bottom ad banner. initial() first finds the stock code, from the
 * activity's extras or from the application's current stock. It then takes the sector name and
 * UUID from the fragment arguments or, if they are missing, fetches them by stock code. With a
 * UUID known, two requests are queued together. The overview reply becomes an INFO row inserted at
 * index 0 of the shared mData list, and the related-stock reply appends RELATED_STOCK rows, so the
 * overview stays first whichever reply lands first. The overview callback, which also runs on
 * error, shows the list, wires row taps to a stock detail screen and closes the dialog.
 */
package com.zentetec.on.quoteboard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zentetec.on.R;
import com.zentetec.on.UI.cStockInfoDetailsSH;
import com.zentetec.on.cBasicSharePerferenceHelper;
import com.zentetec.on.pubs.globalApp;
import com.zentetec.on.pubs.globalCommonFunction;
import com.zentetec.on.quoteboard.gson.Sector;
import com.zentetec.on.quoteboard.gson.SectorOverview;
import com.zentetec.on.quoteboard.gson.SectorRelatedStock;
import com.zentetec.on.quoteboard.gson.SectorRelatedStockSecurity;
import com.zentetec.on.quoteboard.gson.SectorUuid;
import com.zentetec.on.sectornews.SectorNewsActivity;
import com.zentetec.on.utils.general.GsonRequest;
import com.zentetec.on.utils.general.cBasicUqil;
import com.elrilor.OpenX;
import com.elrilor.banner.BannerMainController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Each instance keeps the sector it shows in mSectorName and mSectorUuid. Both are filled from the
 * arguments or by getSectorUuid before any list request is built.
 */
public class SameSectorOverviewFragment extends BaseFragment {
	
	private final static String TAG = "SameSectorOverviewFrag";

	private static final String ARG_POSITION = "position";

	private int position;

	private View mView;
	private Activity mActivity;

	private String _stockCode;
	/**
	 * 股票簡稱（中文
	 */
	private String _stockChName;
	private ProgressDialog _progressDlg = null;
	private String mSectorName;
	private String mSectorUuid;

	/**
	 * Starts at 1 and is reset by GetBundle. With extras, it takes their "dataType" value, which
	 * Bundle.getInt gives as 0 when the key is absent; with no extras, it is 1.
	 */
	private int _dataType = 1;
	private globalApp globalPub;
	private BannerMainController _bottombanner;
	/**
	 * Zone passed to loadbanner. updateZoneId replaces it with "252" in sector-news mode and
	 * nothing sets it back, so later loads on the same instance keep "252".
	 */
	private String m_ZoneId="2453";

	private String mUrchinLogTagStock = "/m18_app/android/hk/relatedstock";
	private String mUrchinLogTagSectorNews = "/m18_app/android/hk/info/industrynews";
	/**
	 * Re-read from the "sector_news" argument on each onResume. It selects both the banner zone
	 * and the analytics tag.
	 */
	boolean mIsSectorNews = false;

	public static SameSectorOverviewFragment newInstance(int position) {
		SameSectorOverviewFragment f = new SameSectorOverviewFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}
	public static SameSectorOverviewFragment newInstance(int position,
			String subActivity) {
		Log.d(TAG, TAG + " : newInstance() : subActivity = " + subActivity);
		// mSubActivity is static, so this value is shared by every instance. It is overwritten
		// with StockActivity.mSubActivity when any instance builds its view.
		mSubActivity = subActivity;
		return newInstance(position);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			position = getArguments().getInt(ARG_POSITION);
		}
	}

	private ListView mListView;
	private SectorOverview mSectorOverview;
	private List<SectorRelatedStockSecurity> mSecurity;

	private SameSectorOverviewAdapter mAdapter;

	private LinearLayout bannerlayout;

	/**
	 * Each map holds "rowtype" plus either "info" (a SectorOverview) or "content" (a
	 * SectorRelatedStockSecurity). Both request callbacks write to this list, and it is cleared
	 * only in initialSectorOverviewList.
	 */
	private ArrayList<HashMap<String, Object>> mData = new ArrayList<>();

	private static String mSubActivity = "";
	private TextView tv_refresh_time;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mSubActivity = StockActivity.mSubActivity;
		Log.d(TAG, TAG + " : onCreate() : mSubActivity = " + mSubActivity);

		mView = inflater.inflate(R.layout.stock_sector_overview, container,
				false);
		mActivity = getActivity();

		// Runs after mView and mActivity are set, because it looks up views in mView and uses
		// mActivity for the application, the extras and the dialog.
		initial();

		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is read first because updateZoneId and addUrchinLog both branch on it; the
		// banner load then uses the zone just chosen.
		getSectorNewsArgs();
		updateZoneId();
		addUrchinLog();
		loadRevampOpenXBottomBanner();
	}

	/**
	 * 据板块新聞所有值均為true判定  刷新時廣告也隨之改變
	 */
	private void getSectorNewsArgs() {
		if (getArguments() != null) {
			//没有值默认false
			mIsSectorNews = getArguments().getBoolean("sector_news", false);
		}
	}

	private void updateZoneId() {
		if (mIsSectorNews) {
			m_ZoneId="252";
		}
	}

	private void initialViews()
	{
		// 初始化banner
		bannerlayout = (LinearLayout) mView.findViewById(R.id.bannerlayout);
		tv_refresh_time = (TextView) mView.findViewById(R.id.tv_refresh_time);
	}


	/**
	 * Returns the raw extras, which may be null. Callers inside this class ignore the return value
	 * and use only the fields it sets.
	 */
	public Bundle GetBundle() {
		Bundle bundle = mActivity.getIntent().getExtras();
		if (bundle != null) {
			this._stockCode = bundle.getString("_stockCode");
			this._stockChName = bundle.getString("_stockChName");
			this._dataType = bundle.getInt("dataType");
		} else {
			this._stockCode = globalPub.stockInfo.stockCode;
			this._stockChName = globalPub.stockInfo.stockChName;
			this._dataType = 1;
		}
		return bundle;
	}

	private void initScreenInfo() {
		DisplayMetrics _dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(_dm);
		globalPub._screenWidth = _dm.widthPixels;
		globalPub._screenHeight = _dm.heightPixels;
	}

	/**
	 * Also called by refreshButtonOnClick, so each refresh re-reads the stock and repeats the
	 * sector lookup and both list requests.
	 */
	public void initial() {
		// GetBundle falls back to globalPub when there are no extras
		globalPub = (globalApp) mActivity.getApplication();
		GetBundle();
		// Also needs globalPub, which is why the application is fetched before both calls.
		initScreenInfo();

		getArgs();
		// Views are looked up after getArgs may have queued requests. Volley delivers replies
		// later on the main thread, so tv_refresh_time is set by the time a reply uses it.
		initialViews();
		
	}

	/**
	 * Starts a fresh load. The list stays hidden until the overview callback shows it, and mData
	 * is cleared so a refresh does not stack rows from the previous load.
	 */
	private void initialSectorOverviewList() {
		mListView = (ListView) mView.findViewById(R.id.lv_related_stock);
		mAdapter = new SameSectorOverviewAdapter(mActivity, mData, _stockCode,
				mSectorName);

		if (mListView != null) {
			mListView.setVisibility(View.INVISIBLE);
		}

		mData.clear();
		updateSectorInfo();
		updateSectorRelatedStock();
		SetLanganguge();
	}

	private void getArgs() {
		// The dialog opens before either branch. These paths end the load by calling
		// _killProgressBox: the overview reply or its error, an empty UUID, and a failed or empty
		// UUID lookup.
		_showProgressBox();

		if (getArguments() != null) {
			String sector_name = getArguments().getString("sector_name");
			String sector_uuid = getArguments().getString("sector_uuid");
			// Both arguments must be present. If either is missing, the sector is looked up by
			// stock code instead, even when the other argument was given.
			if (sector_name != null && sector_uuid != null) {
				mSectorName = sector_name;
				mSectorUuid = sector_uuid;
				initialSectorOverviewList();
			} else {
				getSectorUuid();
			}
		} else {
			getSectorUuid();
		}

	}

	private void getSectorUuid() {
		// Cleared first so that a failed lookup leaves no UUID from an earlier load.
		mSectorUuid = null;
		String url="http://sector-data.example/UTF8/sectors/stocks/[stockCode]_sector.js?";
		// For example, code "00700" gives ".../stocks/00700_sector.js?"; the template already ends
		// in "?", so the timestamp follows as the first parameter.
		url=url.replace("[stockCode]", _stockCode);

		/* 获取时间戳 格式为（日月年时分秒）*/
			SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyhhmmss");
			// Appended as "t=", so calls made in different seconds build different URLs. hh is the
			// 12-hour clock.
			String date = sdf.format(new Date());
			url += "t=" + date;

		Log.d(TAG, TAG + " : getSectorUuid() : url = " + url);

		RequestQueue queue = globalPub.getRequestQueue();
		GsonRequest<SectorUuid> req = new GsonRequest<>(url,
				SectorUuid.class, null,
				new Response.Listener<SectorUuid>() {
					@Override
					public void onResponse(SectorUuid response) {
						Log.d(TAG, TAG + " : onResponse() : response = "
								+ response);

						if (response != null) {
							List<Sector> sectors = response.getSectors();
							// Only the first sector in the reply is used. A missing or empty UUID
							// falls through to show the empty list and close the dialog.
							if (sectors != null && !sectors.isEmpty() && sectors.get(0) != null) {
								Sector sector = sectors.get(0);
								String uuid = sector.getUuid();
								String name = sector.getName();

								if (uuid != null && uuid.length() > 0) {
									mSectorUuid = uuid;
									mSectorName = name;

									// The return skips the cleanup below, because the overview
									// request started here shows the list and closes the dialog
									// when it finishes.
									initialSectorOverviewList();
									return;
								}
							}
						}

						if (mListView != null) {
							mListView.setVisibility(View.VISIBLE);
						}
						_killProgressBox();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(TAG, TAG + " : onErrorResponse() : error = "
								+ error);

						if (mListView != null) {
							mListView.setVisibility(View.VISIBLE);
						}
						_killProgressBox();
					}
				});
		queue.add(req);
	}

	/**
	 * 中文转换
	 */
	private void SetLanganguge() {

		TextView tvSectorNewsTitle = (TextView)  mView.findViewById(R.id.bknewtitletranslate);
		if (tvSectorNewsTitle != null){
			tvSectorNewsTitle.setText(
					cBasicUqil.TranlateCn("板塊新聞"));
		}
	}

	public void updateSectorInfo() {
		if (mSectorUuid != null && mSectorUuid.length() > 0) {
			// For UUID "abc" this gives ".../abc/overview.js". When the saved "TsCnSetting" equals
			// "1", in any letter case, it gives ".../abc/overview_s.js".
			String url = "http://sector-data.example/marketSector/UTF8/[replaceUUID]/[sortType].js";
			url = url.replace("[replaceUUID]", mSectorUuid);
			url = url.replace("[sortType]", "overview") ;


			cBasicSharePerferenceHelper.m_Context=mActivity;
			String lan = cBasicSharePerferenceHelper.GetSavedStringByKey("TsCnSetting");
			if(lan!=null && lan.equalsIgnoreCase("1")){
				url="http://sector-data.example/marketSector/UTF8/[replaceUUID]/[sortType]_s.js";
				url = url.replace("[replaceUUID]", mSectorUuid);
				url = url.replace("[sortType]", "overview") ;
			}


			RequestQueue queue = globalPub.getRequestQueue();
			GsonRequest<SectorOverview[]> myReq = new GsonRequest<SectorOverview[]>(
					url, SectorOverview[].class, null, sectorInfoSuccessListener(),
					sectorInfoErrorListener());

			Log.d(TAG, TAG + " : updateSectorInfo() : url = " + url);
			queue.add(myReq);
		} else {
			if (mListView != null) {
				mListView.setVisibility(View.VISIBLE);
			}
			_killProgressBox();
		}
	}

	/**
	 * Returns a new listener on each call; sectorInfoErrorListener uses this to run the same
	 * handling with a null reply.
	 */
	private Response.Listener<SectorOverview[]> sectorInfoSuccessListener() {
		return new Response.Listener<SectorOverview[]>() {

			@Override
			public void onResponse(SectorOverview[] response) {
				Log.d(TAG, TAG + " : onResponse() : response = " + response);

				// On a null or empty reply no overview row is added, but the list is still shown.
				mSectorOverview = (response != null && response.length > 0) ? response[0] : null;
				if (mSectorOverview != null) {
					HashMap<String, Object> data = new HashMap<>();
					data.put("rowtype",
							SameSectorOverviewAdapter.ListViewRowType.INFO);
					data.put("info", mSectorOverview);

					// Index 0 keeps the overview row on top even when related-stock rows were
					// appended first.
					mData.add(0, data);
				}
					// Each reply builds a new adapter over mData, and the related-stock callback
					// does the same, so the adapter set by the later reply is the one shown.
					mAdapter = new SameSectorOverviewAdapter(mActivity, mData,
							_stockCode, mSectorName);
					mListView.setAdapter(mAdapter);

					mListView
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
														View view, int position, long id) {
									try {
										// Only RELATED_STOCK rows hold a "content" entry. Any
										// exception raised while handling the tap is caught and
										// printed, and no screen is opened.
										HashMap<String, Object> data = mData.get(position);
										SectorRelatedStockSecurity security = (SectorRelatedStockSecurity) data
												.get("content");


										String _s=security.getNo();
										if(_s!=null && !_s.trim().equalsIgnoreCase("")){
											Intent intent = new Intent();
											Bundle bundle = new Bundle();

											// HK codes open StockActivity. SH and SZ codes open
											// cStockInfoDetailsSH with the subActivity extra. Any
											// other type returns without starting a screen. Each
											// opened code is also passed to globalPub.AddStock
											// with its own number.
											String type = globalCommonFunction.getStockType2(_s);

											// 判断股票的類型
											if (type.equalsIgnoreCase("HK")) {
												intent.setClass(mActivity,
														StockActivity.class);

												globalPub.AddStock(
														1998,
														_s);
											} else if (type.equalsIgnoreCase("SH")) {
												intent.setClass(mActivity,
														cStockInfoDetailsSH.class);
												bundle.putString(
														"subActivity",
														StockActivity.SubActivity.StockInfoDetailsSH);

												globalPub.AddStock(
														1999,
														_s);
											} else {
												if (!type.equalsIgnoreCase("SZ"))
													return;
												intent.setClass(mActivity,
														cStockInfoDetailsSH.class);
												bundle.putString(
														"subActivity",
														StockActivity.SubActivity.StockInfoDetailsSH);

												globalPub.AddStock(
														2004,
														_s);
											}


											// These extras use the keys GetBundle reads, so the
											// next screen gets the code, the name and data type 1.
											bundle.putString("_stockCode",
													_s);
											bundle.putString("_stockChName",
													security.getName());
											bundle.putInt("dataType", 1);
											intent.putExtras(bundle);
											mActivity.startActivity(intent);

										}


									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
					if (mListView != null) {
						mListView.setVisibility(View.VISIBLE);
					}
					// The refresh time is updated only when an overview arrived and the host is
					// StockActivity or SectorNewsActivity. A null reply leaves the label as it
					// was.
					if (mSectorOverview !=null && getActivity() !=null ){

						if (getActivity().getClass().equals(StockActivity.class)){
							updateRefreshTime(mSectorOverview.getDateTime());
						}else if (getActivity().getClass().equals(SectorNewsActivity.class)){
							updateRefreshTime(mSectorOverview.getDateTime());
						}

					}

					_killProgressBox();
			}
		};
	}

	private Response.ErrorListener sectorInfoErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(TAG, TAG + " : onErrorResponse() : error = " + error);
				// Reuses the success path with null. No INFO row is added, but the list is still
				// shown, taps are wired and the dialog is closed.
				sectorInfoSuccessListener().onResponse(null);
			}

		};
	}

	public void updateSectorRelatedStock() {
		// Related stocks are always requested with sort type "up". getRelatedStockList sends
		// nothing when the UUID is null or empty.
		String sortType = "up";
		getRelatedStockList(mSectorUuid, sortType);
	}

	private void getRelatedStockList(String uuid, String sortType) {
		if (uuid != null && uuid.length() > 0
				&& sortType != null && sortType.length() > 0) {
			// Built like the overview URL but with the sort type, e.g. ".../abc/up.js", or
			// ".../abc/up_s.js" under the same saved setting.
			String url = "http://sector-data.example/marketSector/UTF8/[replaceUUID]/[sortType].js";

			url = url.replace("[replaceUUID]", uuid);
			url = url.replace("[sortType]", sortType);


			cBasicSharePerferenceHelper.m_Context=mActivity;
			String lan = cBasicSharePerferenceHelper.GetSavedStringByKey("TsCnSetting");
			if(lan!=null && lan.equalsIgnoreCase("1")){
				url="http://sector-data.example/marketSector/UTF8/[replaceUUID]/[sortType]_s.js";
				url = url.replace("[replaceUUID]", uuid);
				url = url.replace("[sortType]", sortType);
			}


			RequestQueue queue = globalPub.getRequestQueue();
			GsonRequest<SectorRelatedStock[]> myReq = new GsonRequest<SectorRelatedStock[]>(
					url, SectorRelatedStock[].class, null,
					gsonRequestSuccessListener(), gsonRequestErrorListener());

			Log.d(TAG, TAG + " : getRelatedStockList() : url = " + url);
			queue.add(myReq);
		}
	}

	private Response.Listener<SectorRelatedStock[]> gsonRequestSuccessListener() {
		return new Response.Listener<SectorRelatedStock[]>() {
			@Override
			public void onResponse(final SectorRelatedStock[] response) {
				Log.d(TAG, TAG + " : onResponse() : response = " + response);

				// Only the security list of the first element is used. Null entries are skipped,
				// and each other entry is appended after the existing rows.
				if (response != null && response.length > 0 && response[0] != null) {
					mSecurity = response[0].getSecurity();
					if (mSecurity != null) {
						for (int i = 0; i < mSecurity.size(); i++) {
							SectorRelatedStockSecurity sectorRelatedStockSecurity = mSecurity
									.get(i);
							if (sectorRelatedStockSecurity != null) {
								HashMap<String, Object> data = new HashMap<>();
								data.put(
										"rowtype",
										SameSectorOverviewAdapter.ListViewRowType.RELATED_STOCK);
								data.put("content", sectorRelatedStockSecurity);

								mData.add(data);
							}
						}

						// This callback neither shows the list nor closes the dialog; the overview
						// callback does both.
						mAdapter = new SameSectorOverviewAdapter(mActivity,
								mData, _stockCode, mSectorName);
						mListView.setAdapter(mAdapter);
					}
				}
			}
		};
	}

	private Response.ErrorListener gsonRequestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed related-stock request is only logged; any overview row stays alone in
				// the list.
				Log.d(TAG, TAG + " : onErrorResponse() : error = " + error);
			}
		};
	}


	/**
	 * Returns ".SH" when the hosting activity's class name contains "SH", otherwise ".HK". If the
	 * package manager cannot find the activity, the default ".HK" is kept.
	 */
	public String getStockAare(){
		String stockArea=".HK";
		String TAG = "app";
		String activityName;
		PackageManager pm = mActivity.getPackageManager();
		try {

			ActivityInfo activityInfo = pm.getActivityInfo(mActivity.getComponentName(), 0);
			if (activityInfo.name.contains("SH")){
				stockArea=".SH";
			}
			activityName = activityInfo.name;
			Log.e(TAG, "Activity name:" + activityName);

		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		return stockArea;
	}

	public void _showProgressBox() {
		// A new dialog is shown only when none is on screen, so repeated calls do not stack
		// dialogs. Being cancelable, it can be dismissed with the back key.
		if (_progressDlg == null || !_progressDlg.isShowing()) {
			_progressDlg = ProgressDialog.show(mActivity, "",
					cBasicUqil.TranlateCn(getResources().getString(R.string.TIPS_LOADING_FIRST_DATA1))
					, true);
			_progressDlg.setCancelable(true);
		}
	}

	private void _killProgressBox() {

		try {
			if (_progressDlg != null && _progressDlg.isShowing()) {

				// Dismisses only while the activity is not finishing; otherwise the reference is
				// kept. Any exception from dismiss is caught and printed.
				if (mActivity != null && !mActivity.isFinishing()) {
					_progressDlg.dismiss(); // 不需要進度框

					_progressDlg = null;
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}


	}

	@Override
	public void refreshButtonOnClick() {
		// Repeats the full load and builds a new banner controller. The flag read and zone update
		// from onResume are not repeated.
		initial();
		loadRevampOpenXBottomBanner();
	}

	private void addUrchinLog() {
		// Nothing is logged until initial() has set globalPub.
		if(globalPub!=null)
		/**
		 * 加入不同的埋點
		 */
		if (mIsSectorNews) {
			globalPub.UrchinLog(mUrchinLogTagSectorNews);
		}else {
			globalPub.UrchinLog(mUrchinLogTagStock);
		}
	}


	/**
	 * Builds a new controller on each call, so onResume and a refresh each start a fresh banner
	 * load for the current zone.
	 */
	private void loadRevampOpenXBottomBanner() {
		bannerlayout = (LinearLayout) mView.findViewById(R.id.bannerlayout);
		_bottombanner = new BannerMainController(mActivity, bannerlayout);

		_bottombanner.loadbanner(m_ZoneId);
		_bottombanner.setADHeightInterface(new OpenX.ADheightInterface() {
			@Override
			public void callback(String spbidS) {
			}
			@Override
			public void callback(int height) {
				// Resizes the banner layout to the pixel height the ad reports; the string
				// callback above does nothing.
				ViewGroup.LayoutParams proparam = bannerlayout.getLayoutParams();
				proparam.height = height;
				bannerlayout.setLayoutParams(proparam);
			}

		});
		Log.d(TAG, TAG + " : loadRevampOpenXBottomBanner() : m_ZoneId = " + m_ZoneId);
	}

	private void updateRefreshTime(String time){
		String timeFormatter ="";
		// Expects at least 12 characters laid out as YYYYMMDDhhmm, which becomes "YYYY/MM/DD
		// hh:mm"; characters after the twelfth are ignored. A null or shorter value leaves only
		// the translated label.
		if (time !=null && time.length()>=12){

			timeFormatter = time.substring(0,4)+"/"+time.substring(4,6)+"/"+time.substring(6,8)+" " +time.substring(8,10)+
					":"+time.substring(10,12);
		}

		tv_refresh_time.setText(cBasicUqil.TranlateCn("最後更新：")+timeFormatter );

	}

}
