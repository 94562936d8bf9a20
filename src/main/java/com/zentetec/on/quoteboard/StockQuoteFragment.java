package com.zentetec.on.quoteboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.zentetec.on.R;
import com.zentetec.on.general.CXMLTreatment;
import com.zentetec.on.pubs.DeviceUuidFactory;
import com.zentetec.on.pubs.globalApp;
import com.zentetec.on.utils.general.cBasicUqil;
import com.zentetec.utils.general.ext.AsyncImageLoader;
import com.elrilor.banner.BannerMainController;
import com.elrilor.banner.MiddleBannerController;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONArray;
import org.json.JSONObject;

public class StockQuoteFragment extends BaseFragment {
	private static final String TAG = "StockQuoteFragment";

	private static final String ARG_POSITION = "position";

	private int position;

	private static String mSubActivity = "";

	private BannerMainController _bottombanner;
	protected ImageView _chartImage;
	public int _clientHeight;
	public int _clientWidth;
	protected String _dividend;
	protected String _eps;
	HashMap<String, Object> _infoItem;
	private MiddleBannerController _middleBanner;
	private LinearLayout _middleBannerLayout;
	public String _progressTipsMsg;
	public int _screenHeight;
	public int _screenWidth;
	protected ScrollView _scrollViewMain;
	protected String _stockAverageInPrice;
	protected String _stockChName;
	protected String _stockCode;
	protected String _stockHeldAmount;
	protected RelativeLayout _stockHeldLayoutParent;
	protected RelativeLayout _stockIncomeLayoutParent;
	protected String _stockPCTPriceChange;
	protected String _stockPrice;
	protected String _stockPriceChange;
	private TextView _txtTimeDelay;
	private LinearLayout _upDownStatusLayoutParent;
	protected String _updatetime;
	protected String _updatetimeO;
	CXMLTreatment _xmlTreatment;
	public ImageView ahStock;
	protected AsyncImageLoader asyncImageLoader;
	private LinearLayout bannerlayout;
	protected globalApp globalPub;
	JSONObject jsonDaily;
	private Activity mActivity;
	private View mView;
	public ArrayList<HashMap<String, String>> m_DailyFeed;
	public ArrayList<HashMap<String, String>> m_LiveFeed;
	protected TextView stock52WHighText;
	protected TextView stock52WLowText;
	protected TextView stockAverageInPriceText;
	protected TextView stockBaseAmountText;
	protected TextView stockChNameText;
	protected TextView stockCodeText;
	protected TextView stockCurrCodeText;
	protected ImageView stockDetailGoldmanBg;
	protected TextView stockDividend;
	protected TextView stockEps;
	protected TextView stockHeldAmountText;
	protected TextView stockIRText;
	protected TextView stockIncomeText;
	protected TextView stockLastUpdateText;
	protected TextView stockMAText;
	protected TextView stockNumberPerHandText;
	protected TextView stockPEText;
	protected TextView stockPriceChangeText;
	protected TextView stockPriceExText;
	protected TextView stockPriceHighText;
	protected TextView stockPriceLowText;
	protected TextView stockPriceOpenText;
	protected TextView stockPriceText;
	protected TextView stockRSIText;
	protected TextView stockTurnoverText;
	protected TextView stockVolumeText;
	protected RelativeLayout stockdetailsGoldmanRecomm;
	private TextView tv_refresh_time;
	/**
	 * Holds 40 view ids, indexed 0 to 39.
	 */
	private int[] statusItems = {R.id.statusItem01, R.id.statusItem02, R.id.statusItem03, R.id.statusItem04,
			R.id.statusItem05, R.id.statusItem06, R.id.statusItem07, R.id.statusItem08, R.id.statusItem09,
			R.id.statusItem10, R.id.statusItem11, R.id.statusItem12, R.id.statusItem13, R.id.statusItem14,
			R.id.statusItem15, R.id.statusItem16, R.id.statusItem17, R.id.statusItem18, R.id.statusItem19,
			R.id.statusItem20, R.id.statusItem21, R.id.statusItem22, R.id.statusItem23, R.id.statusItem24,
			R.id.statusItem25, R.id.statusItem26, R.id.statusItem27, R.id.statusItem28, R.id.statusItem29,
			R.id.statusItem30, R.id.statusItem31, R.id.statusItem32, R.id.statusItem33, R.id.statusItem34,
			R.id.statusItem35, R.id.statusItem36, R.id.statusItem37, R.id.statusItem38, R.id.statusItem39,
			R.id.statusItem40};
	protected HashMap<String, Object> _stockInfoDetail = null;
	protected ArrayList<HashMap<String, Object>> _statusItemsList = null;
	private int _upDownStatusInited = -1;
	private int _chartTypeButtonIndex = 1;
	private ProgressDialog _progressDlg = null;
	public boolean _isProcessing = false;
	protected int _dataType = 1;
	protected int _chartIndex = 1;
	protected Timer delayTimer = null;
	private TimerTask delayTimerTask = null;
	protected TextView m_MthHighestText = null;
	protected TextView m_MthLowestText = null;
	boolean _isTodayStop = false;
	private String m_ZoneId = "258";
	private String mUrchinLogTag = "/m18_app/android/hk/quote";
	boolean isRateLoadedFinished = false;
	boolean isRateLoaded = false;

	/**
	 * Handler() with no looper binds to the thread that constructs the fragment, so these cases
	 * run there. Codes: 1 clears the busy flag, 21 finishes the first load, 99 tears down and
	 * closes the activity, 161 sends the view report.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					_isProcessing = false;
					break;
				case 21:
					// Close the progress dialog before filling the views. _isProcessing is cleared
					// last, only after the text and status are set.
					_killProgressBox();
					_initAfterFirstInit();
					// The ad is loaded only for the ".HK" area, compared without regard to case.
					if (getStockAare().equalsIgnoreCase(".HK")) {
						LoadGoldmanAD();
					}
					_isProcessing = false;
					break;
				case 99:
					// Drop these references and detach parentHandler before finish, so callbacks
					// routed through globalPub no longer reach this fragment.
					_xmlTreatment = null;
					asyncImageLoader = null;
					globalPub.parentHandler = null;
					mActivity.finish();
					break;
				case 161: {
					// report the viewed stock to the tracking endpoint
					StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
					// permitAll lifts StrictMode checks for the handler's thread, so disk or
					// network work done by the report call below is not flagged there.
					StrictMode.setThreadPolicy(policy);
					String _deviceid = Convert2Base64WithUri(new DeviceUuidFactory(mActivity)
							.getDeviceUuid().toString().trim());
					String _userid = Convert2Base64WithUri(getUserName().trim());
					// upsc joins code and area with no separator, e.g. "00005" and ".HK" give
					// "00005.HK". upsp is empty when _stockInfoDetail is null or has no "usCode".
					// Device id and user name go through Convert2Base64WithUri before entering the
					// query.
					globalPub.UpdateLocation("http://stats.example/img/__oa.gif",
							new StringBuilder("updd=").append(_deviceid).append("&upcd=&upud=").append(_userid)
							.append("&upsc=").append(_stockCode)
							.append(getStockAare()).append("&upst=")
							.append(getStockType()).append("&upss=quote&upsp=")
							.append(_stockInfoDetail == null ? ""
							: _stockInfoDetail.containsKey("usCode")
							? _stockInfoDetail.get("usCode").toString() : "")
							.append("&upsrc=m18app&uppm=").append(Build.MODEL).append("&upmn=").append(Build.BRAND)
							.append("&upos=").append(Build.VERSION.RELEASE).append("&upgm=").append("getLatitude")
							.append(",").append("getLongitude").append("&upnc=")
							.append(get_network()).append("&upkw=&upac=in").toString());
					break;
				}
				default:
					break;
			}
		}
	};

	public JSONArray JsonData = null;
	public String _totalPriceValue = "-";
	public String _adrprice = "";
	public HashMap<String, Object> m_StockMoreData = null;
	private boolean isVolleyLoaded = false;
	@SuppressLint("NewApi")
	boolean isGSStock = false;
	@SuppressLint("NewApi")
	boolean isGSWarrant = false;
	@SuppressLint("NewApi")
	boolean isGSCBB = false;
	String CBBCLinkPrefix = "http://warrants.example/cgi/cbbc/cbbc_indicator.cgi?code=";
	String warrantLinkPrefix = "http://warrants.example/cgi/warrant/wnt_indicator.cgi?code=";
	String GSDefaultLink = "http://ads.example/phpAdsNew/adclick.php?bannerid=67283";

	/**
	 * Position goes into the arguments Bundle rather than a field, so it is restored when the
	 * system recreates the fragment; onCreate reads it back.
	 */
	public static StockQuoteFragment newInstance(int position) {
		StockQuoteFragment f = new StockQuoteFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	public static StockQuoteFragment newInstance(int position, String subActivity) {
		Log.d(TAG, TAG + " : onCreate() : newInstance() : subActivity = " + subActivity);
		// This writes the static field shared by every instance, and onCreateView replaces it, so
		// the argument only survives until the view is built.
		mSubActivity = subActivity;
		
		return newInstance(position);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments are null only when the fragment was built without newInstance; position then
		// stays 0.
		if (getArguments() != null) {
			position = getArguments().getInt(ARG_POSITION);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mSubActivity is static, so all instances share it. This overwrites whatever
		// newInstance(position, subActivity) stored with StockActivity's current value, and the
		// layout choice below follows that value.
		mSubActivity = StockActivity.mSubActivity;
		Log.d(TAG, TAG + " : onCreate() : mSubActivity = " + mSubActivity);

		if (mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailBoxSCEI)
				|| mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailHSIBox)) {
			mView = inflater.inflate(R.layout.stock_quote_hsi, container, false);
		} else {
			mView = inflater.inflate(R.layout.stock_quote, container, false);
		}
		

		// mActivity must be set before InitAll, because GetBundle and the screen setup read it.
		mActivity = getActivity();
		
		_isProcessing = false;

		InitAll();

		// globalPub is assigned inside InitAll, so this call must come after it.
		globalPub.SetDataInCall();
		
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();

		addUrchinLog();
		loadRevampOpenXBottomBanner();
		loadMiddleBanner();
	}

	public void InitAll() {
		// GetBundle sets _stockCode, _stockChName and _dataType, which the branch below and
		// _initControls read.
		Bundle bundle = GetBundle();

		_stockHeldLayoutParent = (RelativeLayout) mView.findViewById(R.id.stockHeldLayoutParent);
		_stockIncomeLayoutParent = (RelativeLayout) mView.findViewById(R.id.stockIncomeLayoutParent);
		// _dataType is 2 only when it came from the extras, so bundle is non-null in this branch.
		if (_dataType == 2) {
			// FOR HELD STOCK
			_stockHeldAmount = bundle.getString("stockHeldAmount");
			_stockAverageInPrice = bundle.getString("stockAverageInPrice");
		} else {
			// FOR NON-HELD STOCK
			_stockHeldLayoutParent.setVisibility(View.GONE);
			_stockIncomeLayoutParent.setVisibility(View.GONE);
		}

		// Later steps such as _initScreenInfo write into globalPub, so it must be set before them.
		globalPub = (globalApp) mActivity.getApplication();
		_xmlTreatment = new CXMLTreatment();
		_xmlTreatment.context = mActivity;
		asyncImageLoader = new AsyncImageLoader();

		_initScreenInfo();
		_initControls();

		initialViews();
		hiddenUpdateRefreshTime();

		initFirstData();
		_initChartImage();
	}
	
	public Bundle GetBundle() {
		Bundle bundle = mActivity.getIntent().getExtras();
		if (bundle != null) {
			_stockCode = bundle.getString("_stockCode");
			_stockChName = bundle.getString("_stockChName");
			// getInt returns 0 when "dataType" is absent, which falls into the non-held branch of
			// InitAll.
			_dataType = bundle.getInt("dataType");
		} else {
			_stockCode = globalPub.stockInfo.stockCode;
			_stockChName = globalPub.stockInfo.stockChName;
			_dataType = 1;
		}
		return bundle;
	}
	
	private void _initScreenInfo() {
		DisplayMetrics _dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(_dm);

		globalPub._screenWidth = _dm.widthPixels;
		globalPub._screenHeight = _dm.heightPixels;

		Drawable _phoneCallIcon = getResources().getDrawable(android.R.drawable.stat_sys_phone_call);
		_clientWidth = _dm.widthPixels;
		// The phone-call icon height stands in for the status bar height, e.g. 1920 - 48 = 1872.
		_clientHeight = _dm.heightPixels - _phoneCallIcon.getIntrinsicHeight();
	}
	
	private void _initControls() {
		// Main
		_scrollViewMain = (ScrollView) mView.findViewById(R.id.scrollViewMain);
		_upDownStatusLayoutParent = (LinearLayout) mView.findViewById(R.id.upDownStatusLayoutParent);

		ahStock = (ImageView) mView.findViewById(R.id.shastock);

		stockCodeText = (TextView) mView.findViewById(R.id.stockCode);
		stockChNameText = (TextView) mView.findViewById(R.id.stockChName);

		stockPriceText = (TextView) mView.findViewById(R.id.stockPrice);
		stockPriceChangeText = (TextView) mView.findViewById(R.id.stockPriceChange);
		stockPriceHighText = (TextView) mView.findViewById(R.id.stockPriceHigh);
		stockPriceLowText = (TextView) mView.findViewById(R.id.stockPriceLow);
		stockPriceOpenText = (TextView) mView.findViewById(R.id.stockPriceOpen);
		stockPriceExText = (TextView) mView.findViewById(R.id.stockPriceEx);
		stockVolumeText = (TextView) mView.findViewById(R.id.stockVolume);
		stockTurnoverText = (TextView) mView.findViewById(R.id.stockTurnover);
		stockDividend = (TextView) mView.findViewById(R.id.dividend);
		stockEps = (TextView) mView.findViewById(R.id.eps);

		InitMore();

		stock52WHighText = (TextView) mView.findViewById(R.id.stockPrice52WHigh);
		stock52WLowText = (TextView) mView.findViewById(R.id.stockPrice52WLow);
		stockPEText = (TextView) mView.findViewById(R.id.stockPE);
		stockIRText = (TextView) mView.findViewById(R.id.stockIR);

		stockNumberPerHandText = (TextView) mView.findViewById(R.id.stockNumberPerHand);
		stockBaseAmountText = (TextView) mView.findViewById(R.id.stockBaseAmount);
		stockCurrCodeText = (TextView) mView.findViewById(R.id.stockCurrCode);
		stockMAText = (TextView) mView.findViewById(R.id.stockMA);
		stockRSIText = (TextView) mView.findViewById(R.id.stockRSI);
		stockLastUpdateText = (TextView) mView.findViewById(R.id.infoLastUpdate);

		stockHeldAmountText = (TextView) mView.findViewById(R.id.stockHeldAmount);
		stockAverageInPriceText = (TextView) mView.findViewById(R.id.stockAverageInPrice);
		stockIncomeText = (TextView) mView.findViewById(R.id.stockIncome);

		// Chart
		_chartImage = (ImageView) mView.findViewById(R.id.chartImage);

		// ahStock is null-checked, so the layout need not contain shastock.
		if (ahStock != null) {
			ahStock.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
		}

		stockCodeText.setText(_stockCode);
		stockChNameText.setText(cBasicUqil.TranlateCn(_stockChName));

		// Each tap resets _chartIndex to 1 before opening the chart form, whatever chart was shown
		// last.
		_chartImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_chartIndex = 1;
				_showChartForm();
			}
		});
	    SetLanganguge();
	}
	
	private void initialViews() {
		bannerlayout = (LinearLayout) mView.findViewById(R.id.bannerlayout);
		tv_refresh_time = (TextView) mView.findViewById(R.id.tv_refresh_time);
		_middleBannerLayout = (LinearLayout) mView.findViewById(R.id.middleBannerLayout);
	}
	
	public void _initAfterFirstInit() {
		// SH and SZ quotes fill only the text values; every other market also builds the up/down
		// status. Each step catches its own exception, so one failure still lets the scroll reset
		// and the remaining step run.
		if (mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailsSH)
				|| mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailsSZ)) {
			try {
				_initTextValue();
			} catch (Exception e) {
				Log.d(TAG, "aaa : _initAfterFirstInit() : exception1");
				e.printStackTrace();
			}

			_scrollViewMain.scrollTo(0, 0);
		} else {
			try {
				_initTextValue();
			} catch (Exception e) {
				Log.d(TAG, "aaa : _initAfterFirstInit() : exception2.0");
			}

			_scrollViewMain.scrollTo(0, 0);

			try {
				_initUpDownStatus();
			} catch (Exception e) {
				Log.d(TAG, "aaa : _initAfterFirstInit() : exception2");
			}
		}
	}

}
