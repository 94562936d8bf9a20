/*
 * Shows one instrument's quote board and fills it from several remote sources. onCreateView
 * inflates the index or stock layout according to the static mSubActivity. InitAll takes the stock
 * code from the intent extras or from the global app and binds the views. initFirstData then runs
 * initListFromXML on a worker thread behind a progress dialog. That method reads the base data and
 * chains Volley requests that add keys to _stockInfoDetail and m_StockMoreData. Most finished
 * requests call initListFinalHandle, which posts messages 21 and 161 so the main thread redraws
 * through _initAfterFirstInit and sends a tracking hit. While _isProcessing is set, initFirstData
 * does not start a second load.
 */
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
import com.zentetec.on.utilities.DeviceUuidFactory;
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
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import com.zentetec.on.UI.cStockInfoDetailsSH;
import com.zentetec.on.cBasicSharePerferenceHelper;
import com.zentetec.on.pubs.globalCommonFunction;
import java.text.DecimalFormat;
import m18pool.m18Pool;
import android.util.TypedValue;
import android.view.Gravity;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.json.JSONException;
import android.view.ViewGroup.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.zentetec.on.quoteboard.gson.Auction;
import com.zentetec.on.utils.general.TimeFormatUtils;
import m18pool.m18JsonParser;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Display;
import com.zentetec.on.UI.CChartForm;
import com.zentetec.on.UI.CChartFormSH;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import com.google.gson.JsonSyntaxException;
import com.zentetec.ad.gswarrants.AdMapping;
import com.zentetec.ad.gswarrants.Result;
import com.elrilor.OpenX;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Stock quote screen. Loads the exchange rate, connection type, auction and
 * daily/warrant data over Volley and fills the stock quote views.
 * <p>
 * Quote board for a single instrument. _initTextValue fills one of four layouts chosen by
 * mSubActivity: the SCEI box from _infoItem, the HSI box from m_LiveFeed and m_DailyFeed, and the
 * SH/SZ and default views from _stockInfoDetail.
 * <p>
 * Fills the quote panel from the map fields. Both Display methods write the same views with
 * different titles, so the last one called decides what the panel shows.
 */
public class StockQuoteFragment extends BaseFragment {
	private static final String TAG = "StockQuoteFragment";

	/**
	 * Argument key that newInstance writes and onCreate reads back into position.
	 */
	private static final String ARG_POSITION = "position";

	/**
	 * Copied from the arguments in onCreate; stays 0 when the fragment was built without
	 * arguments.
	 */
	private int position;

	/**
	 * Static, so every instance follows the sub-activity value last assigned. The empty default
	 * matches no sub-activity and falls through to the last branch of initListFromXML. An empty
	 * value selects the "hk" location, and with it the checks below fall through to the HK chart
	 * and CChartForm.
	 */
	private static String mSubActivity = "";

	private BannerMainController _bottombanner;
	protected ImageView _chartImage;
	/**
	 * Set in _initScreenInfo from the default display's pixel size. _clientHeight also subtracts
	 * the intrinsic height of the system phone-call icon.
	 */
	public int _clientHeight;
	public int _clientWidth;
	protected String _dividend;
	protected String _eps;
	/**
	 * Index values for the SCEI box, read on the worker thread by initListFromXML and set to null
	 * when that read throws. The default branch of _initTextValue also creates it to hold dash
	 * placeholders when the previous close is missing.
	 */
	HashMap<String, Object> _infoItem;
	private MiddleBannerController _middleBanner;
	private LinearLayout _middleBannerLayout;
	/**
	 * Text for the progress dialog; initFirstData sets it before _showProgressBox reads it.
	 */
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
	/**
	 * Display form of the last update time. The stock branches cut it with _strDateCut, while the
	 * HSI branch stores the raw ltt value. It is also passed to the chart screen as updatetime.
	 */
	protected String _updatetime;
	/**
	 * Raw last update time. _initUpDownStatus rewrites it in place, removing slashes and keeping
	 * the first 8 characters, so it can be compared as a number with the grid's date entry.
	 */
	protected String _updatetimeO;
	CXMLTreatment _xmlTreatment;
	public ImageView ahStock;
	protected AsyncImageLoader asyncImageLoader;
	private LinearLayout bannerlayout;
	protected globalApp globalPub;
	/**
	 * Most recent daily JSON. getDailyData assigns it only when parsing succeeds, so a bad body
	 * leaves the previous object (null on the first load) for getStockMoreData.
	 */
	JSONObject jsonDaily;
	private Activity mActivity;
	private View mView;
	/**
	 * Daily index rows for the HSI box, built from getRemoteJs. _initTextValue reads only the
	 * first row.
	 */
	public ArrayList<HashMap<String, String>> m_DailyFeed;
	/**
	 * Real-time index rows for the HSI box. _initTextValue reads only the first row, and an empty
	 * list makes its get(0) throw into the catch in _initAfterFirstInit.
	 */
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
	 * Image view ids for the up/down grid. There are 40 cells read in groups of 8, so cells 7, 15,
	 * 23, 31 and 39 end the five groups. Entry i of _statusItemsList is drawn into statusItems[i].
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
	/**
	 * Main quote map. An XML reader fills it on the worker thread, and Volley callbacks later add
	 * the rate, StockConnect, currCode, RSI and moving-average keys, the r-prefixed related-stock
	 * keys and usCode. _initTextValue reads it on the main thread after each finished request, so
	 * keys can appear between redraws.
	 */
	protected HashMap<String, Object> _stockInfoDetail = null;
	/**
	 * Up/down grid entries. _initUpDownStatus needs at least 41 of them: 0 to 39 are cells and
	 * entry 40 carries the grid's date.
	 */
	protected ArrayList<HashMap<String, Object>> _statusItemsList = null;
	private int _upDownStatusInited = -1;
	private int _chartTypeButtonIndex = 1;
	private ProgressDialog _progressDlg = null;
	/**
	 * Set by initFirstData. It is cleared by initListFinalHandle, handler message 1,
	 * refreshButtonOnClick and the delay timer.
	 */
	public boolean _isProcessing = false;
	protected int _dataType = 1; // 1=view , 2=view portfolio
	/**
	 * Sent to the chart screen as chartIndex; the chart-image tap sets it to 1 first.
	 */
	protected int _chartIndex = 1;
	protected Timer delayTimer = null;
	private TimerTask delayTimerTask = null;
	/**
	 * Bound only by InitMore for the SCEI and HSI layouts, and stays null for the stock layouts.
	 * Only the HSI branch of _initTextValue writes to it.
	 */
	protected TextView m_MthHighestText = null;
	protected TextView m_MthLowestText = null;
	/**
	 * Set in the SH/SZ branch of _initTextValue when sspn is Y, and that branch shows the stop
	 * mark from it. The default branch uses a local flag of the same name instead.
	 */
	boolean _isTodayStop = false;
	/**
	 * Banner zone passed to loadbanner on the bottom banner controller.
	 */
	private String m_ZoneId = "258";
	/**
	 * Page tag sent through UrchinLog on every onResume.
	 */
	private String mUrchinLogTag = "/m18_app/android/hk/quote";
	/**
	 * Set when the exchange-rate callback has run, whether on success or failure, just before it
	 * calls getDailyData.
	 */
	boolean isRateLoadedFinished = false;
	/**
	 * Set by getRmbRate before its request is queued. initListFromXML checks it afterwards on the
	 * worker thread; when it is true, the rate callback issues the daily request, so the default
	 * branch asks for daily data once per load.
	 */
	boolean isRateLoaded = false;

	/**
	 * Uses the looper of the thread that constructs the fragment, so worker threads and Volley
	 * callbacks hand work to it through _sendMessage. Messages 21 and 161 are sent on every
	 * initListFinalHandle call, so one load can redraw the panel and send tracking hits several
	 * times.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Clears the busy flag so that initFirstData can start another load.
				case 1:
					_isProcessing = false;
					break;
				// Dismisses the progress dialog, then fills every view from the shared maps.
				// _killProgressBox leaves the dialog alone when the activity is finishing, but the
				// redraw still runs.
				case 21:
					_killProgressBox();
					_initAfterFirstInit();
					// The recommendation advert panel loads only when getStockAare gives .HK, that
					// is, when the host activity's class name does not contain SH.
					if (getStockAare().equalsIgnoreCase(".HK")) {
						LoadGoldmanAD();
					}
					_isProcessing = false;
					break;
				// Drops the XML helper and the image loader, clears the app's parent handler and
				// closes the host activity.
				case 99:
					_xmlTreatment = null;
					asyncImageLoader = null;
					globalPub.parentHandler = null;
					mActivity.finish();
					break;
				case 161: {
					// report the viewed stock to the tracking endpoint
					StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
					StrictMode.setThreadPolicy(policy);
					// The device id and the user name are each Base64-encoded and then URL-encoded
					// by Convert2Base64WithUri so they fit a query string. A failed encoding
					// yields an empty value.
					String _deviceid = Convert2Base64WithUri(new DeviceUuidFactory(mActivity)
							.getDeviceUuid().toString().trim());
					String _userid = Convert2Base64WithUri(getUserName().trim());
					// The query carries the stock code with its market suffix and the stock type
					// from getStockType. It also carries usCode when the detail map has it, and an
					// empty value otherwise, including when the map is null. Device model, brand,
					// OS release and the network type from get_network follow.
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
	/**
	 * Issued-share count as text, taken from the issued-shares response. It stays - until that
	 * response arrives. DisplayNormalStock then shows - once and stores 0 for the market-value
	 * product.
	 */
	public String _totalPriceValue = "-";
	/**
	 * Stays "" until a matching ADR member is parsed. An empty string hides the ADR row; any other
	 * value is shown.
	 */
	public String _adrprice = "";
	/**
	 * Extra daily fields and the instrument type (1, 2 or 3), built by getStockMoreData. It is
	 * null until the first daily response is parsed, and while it is null _initTextValue skips the
	 * type-specific rows.
	 */
	public HashMap<String, Object> m_StockMoreData = null;
	/**
	 * Set whenever a Volley request is started. initListFromXML calls initListFinalHandle itself
	 * only while this is false, and leaves the call to the callbacks otherwise. No shown code sets
	 * it back to false.
	 */
	private boolean isVolleyLoaded = false;
	/**
	 * Per-type switches that setADCode reads when the stock has no advert entry of its own. When
	 * the switch for the current type is false, the advert lines are left unset. They default to
	 * false, and the advert loader overwrites them from the saved config.
	 */
	@SuppressLint("NewApi")
	boolean isGSStock = false;
	@SuppressLint("NewApi")
	boolean isGSWarrant = false;
	@SuppressLint("NewApi")
	boolean isGSCBB = false;
	/**
	 * Link prefixes and a fallback link used when an advert line is tapped. The advert loader
	 * replaces them with values from the saved config.
	 */
	String CBBCLinkPrefix = "http://warrants.example/cgi/cbbc/cbbc_indicator.cgi?code=";
	String warrantLinkPrefix = "http://warrants.example/cgi/warrant/wnt_indicator.cgi?code=";
	String GSDefaultLink = "http://ads.example/phpAdsNew/adclick.php?bannerid=67283";

	/**
	 * Stores the position in the arguments bundle, which the framework keeps when it re-creates
	 * the fragment.
	 */
	public static StockQuoteFragment newInstance(int position) {
		StockQuoteFragment f = new StockQuoteFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	/**
	 * Writes the static mSubActivity, which every instance shares. onCreateView later overwrites
	 * it from StockActivity.mSubActivity.
	 */
	public static StockQuoteFragment newInstance(int position, String subActivity) {
		Log.d(TAG, TAG + " : onCreate() : newInstance() : subActivity = " + subActivity);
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The activity's static value wins over the one given to newInstance. It must be set here
		// because both the layout choice and InitAll branch on it.
		mSubActivity = StockActivity.mSubActivity;
		Log.d(TAG, TAG + " : onCreate() : mSubActivity = " + mSubActivity);

		// The SCEI and HSI boxes use the index layout. Every other value, including the empty
		// default, uses the stock layout.
		if (mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailBoxSCEI)
				|| mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailHSIBox)) {
			mView = inflater.inflate(R.layout.stock_quote_hsi, container, false);
		} else {
			mView = inflater.inflate(R.layout.stock_quote, container, false);
		}
		

		// mActivity must be set before InitAll, which reads the intent, the application and the
		// window through it.
		mActivity = getActivity();
		
		_isProcessing = false;

		InitAll();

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

	/**
	 * The order of steps matters. GetBundle sets _stockCode and _dataType, which the later steps
	 * use. Controls are bound before initFirstData starts the worker, and the worker's results
	 * reach the views only through the handler.
	 */
	public void InitAll() {
		Bundle bundle = GetBundle();

		_stockHeldLayoutParent = (RelativeLayout) mView.findViewById(R.id.stockHeldLayoutParent);
		_stockIncomeLayoutParent = (RelativeLayout) mView.findViewById(R.id.stockIncomeLayoutParent);
		// bundle is dereferenced only when _dataType is 2, and GetBundle can set that value only
		// from a non-null bundle.
		if (_dataType == 2) {
			// FOR HELD STOCK
			_stockHeldAmount = bundle.getString("stockHeldAmount");
			_stockAverageInPrice = bundle.getString("stockAverageInPrice");
		} else {
			// FOR NON-HELD STOCK
			_stockHeldLayoutParent.setVisibility(View.GONE);
			_stockIncomeLayoutParent.setVisibility(View.GONE);
		}

		// globalPub is needed later by _initScreenInfo, by every Volley request and by the
		// handler's tracking call.
		globalPub = (globalApp) mActivity.getApplication();
		_xmlTreatment = new CXMLTreatment();
		_xmlTreatment.context = mActivity;
		asyncImageLoader = new AsyncImageLoader();

		_initScreenInfo();
		_initControls();

		initialViews();
		hiddenUpdateRefreshTime();

		// Shows the progress dialog and starts the background load; the results arrive later
		// through mHandler.
		initFirstData();
		_initChartImage();
	}
	
	/**
	 * Extras win over the global app's current stock, and without extras the view type is forced
	 * to 1. A bundle that has no dataType gives 0 from getInt, which InitAll treats as a non-held
	 * view.
	 */
	public Bundle GetBundle() {
		Bundle bundle = mActivity.getIntent().getExtras();
		if (bundle != null) {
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
	 * Records the display size both on the shared app object and on this fragment.
	 */
	private void _initScreenInfo() {
		DisplayMetrics _dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(_dm);

		globalPub._screenWidth = _dm.widthPixels;
		globalPub._screenHeight = _dm.heightPixels;

		Drawable _phoneCallIcon = getResources().getDrawable(android.R.drawable.stat_sys_phone_call);
		_clientWidth = _dm.widthPixels;
		// Example: on a 1080x1920 display with a 48-pixel phone-call icon, _clientWidth is 1080
		// and _clientHeight is 1872.
		_clientHeight = _dm.heightPixels - _phoneCallIcon.getIntrinsicHeight();
	}
	
	/**
	 * Binds the views and wires the chart tap. InitMore runs in the middle because for SH/SZ it
	 * hides rows and rebinds ahStock from the same layout.
	 */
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

		if (ahStock != null) {
			ahStock.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
		}

		// The code and name shown here come from the intent or the global app. _initTextValue may
		// replace them once the data arrives.
		stockCodeText.setText(_stockCode);
		stockChNameText.setText(cBasicUqil.TranlateCn(_stockChName));

		// Every tap opens the chart at index 1 through _showChartForm.
		_chartImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_chartIndex = 1;
				_showChartForm();
			}
		});
	    // Sets the static labels. _initTextValue rewrites some of them later for the index and
	    // SH/SZ cases, such as the tempId00E1 label.
	    SetLanganguge();
	}
	
	/**
	 * Views used by the banner loaders and by hiddenUpdateRefreshTime.
	 */
	private void initialViews() {
		bannerlayout = (LinearLayout) mView.findViewById(R.id.bannerlayout);
		tv_refresh_time = (TextView) mView.findViewById(R.id.tv_refresh_time);
		_middleBannerLayout = (LinearLayout) mView.findViewById(R.id.middleBannerLayout);
	}
	
	/**
	 * Each step has its own catch, so a failure while filling the text still lets the scroll reset
	 * run and, outside SH/SZ, the grid run. The SH/SZ path skips the grid, which InitMore hides
	 * for those markets.
	 */
	public void _initAfterFirstInit() {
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
	
	/**
	 * Fills the panel for the current market from whatever data has arrived. It runs once per
	 * finished request, so each run must cope with partly filled maps. In the SCEI, HSI and SH/SZ
	 * branches a missing key throws, and _initAfterFirstInit catches the exception, which leaves
	 * the remaining views of that run unwritten.
	 */
	protected void _initTextValue() {        
		if (mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailBoxSCEI)) {
			LinearLayout centerInfoLayout = (LinearLayout)mView.findViewById(R.id.centeInfo);
			centerInfoLayout.setVisibility(View.GONE);
			RelativeLayout infoBoxLayout = (RelativeLayout)mView.findViewById(R.id.infobox);  
			infoBoxLayout.setVisibility(View.GONE);
			RelativeLayout mapLayout = (RelativeLayout)mView.findViewById(R.id.map);
			mapLayout.setVisibility(View.GONE);
			LinearLayout upDownStatusLayout = (LinearLayout)mView.findViewById(R.id.upDownStatusLayoutParent);
			upDownStatusLayout.setVisibility(View.GONE);
			RelativeLayout stockPriceStatusRL = (RelativeLayout)mView.findViewById(R.id.stockStatusMark);
			ImageView stopstock = (ImageView) mView.findViewById(R.id.stopstock);
			// A null _infoItem, left by a failed read, throws here after the sections above have
			// been hidden.
			Float changeValue = Float.parseFloat(_infoItem.get("stockPriceChange").toString());
			// The third branch is reached only when the parsed change is NaN, because every other
			// float is either >= 0 or < 0.
			if (changeValue >= 0.000) {
				stockPriceText.setTextColor(globalApp.getStockColorcode(Color.rgb(0, 136, 0)));
				stockPriceStatusRL.setBackgroundResource(globalApp.getStockColor(R.drawable.g_icon_raise_m));
			} else if (changeValue < 0.000) {
				stockPriceText.setTextColor(globalApp.getStockColorcode(Color.rgb(218, 0, 0)));
				stockPriceStatusRL.setBackgroundResource(globalApp.getStockColor(R.drawable.r_icon_drop_m));
			} else {
				stockPriceText.setTextColor(Color.rgb(38, 38, 38));
				stopstock.setVisibility(View.VISIBLE);
			}            
			m18Pool.SafySetTextViewdot(stockPriceText, _infoItem, "stockPrice");                        
			stockPriceHighText.setText(globalCommonFunction._fixStrNumDot(_infoItem.get("stockPriceHigh").toString(), 2));                        
			stockPriceLowText.setText(globalCommonFunction._fixStrNumDot(_infoItem.get("stockPriceLow").toString(), 2));                        
			stockPriceOpenText.setText(globalCommonFunction._fixStrNumDot(_infoItem.get("open").toString(), 2));
			stockPriceExText.setText(globalCommonFunction._fixStrNumDot(_infoItem.get("pexit").toString(), 2));
			// The plus sign is chosen from the percentage text, while the absolute change below is
			// shown without its minus sign.
			String signText = "";
			if (!_infoItem.get("stockPCTPriceChange").toString().contains("-")){
				signText = "+";
			}
			// Example: a change of -1.5 and a percent of -0.8 give the absolute value 1.5 and the
			// percent with its own minus sign. Both pass through _fixStrNumDot with 2 decimals and
			// are shown as change, two spaces, then the percent in brackets.
			stockPriceChangeText.setText(globalCommonFunction._fixStrNumDot(_infoItem.get("stockPriceChange").toString().replace("-", ""), 2)+ "  "+ "("+signText+ globalCommonFunction._fixStrNumDot(_infoItem.get("stockPCTPriceChange").toString(), 2)+ "%)");
			TextView lastUpdateText = (TextView)mView.findViewById(R.id.lastupdate);
			lastUpdateText.setText(cBasicUqil.TranlateCn("\u6700\u5f8c\u66f4\u65b0 : "+_infoItem.get("date").toString()));

			TextView tempText = (TextView)mView.findViewById(R.id.tempId00E1);
			tempText.setText(cBasicUqil.TranlateCn("\u6210\u4ea4\u91d1\u984d"));
			
			TextView openMarketText = (TextView)mView.findViewById(R.id.openmarketv);
			if(openMarketText!=null){
				openMarketText.setText(cBasicUqil.TranlateCn("\u958b\u5e02\u50f9"));
			}
			TextView beforeOpenMarketText = (TextView)mView.findViewById(R.id.beforeopenmarketv);
			if(beforeOpenMarketText!=null){
				beforeOpenMarketText.setText(cBasicUqil.TranlateCn("\u524d\u6536\u5e02\u50f9"));
			}
			TextView numberPerHandText = (TextView)mView.findViewById(R.id.stockNumberPerHand);			
			// Turnover of at least 10,000 is scaled to the smaller unit and turnover of at least
			// 100,000,000 to the larger one, each rounded to 3 decimals before the 2-decimal fix.
			// Example: 123,456,789 becomes 1.23456789, rounds to 1.235 and gets the larger unit's
			// suffix. 56,789 becomes 5.679 with the smaller suffix. The result goes into the view
			// named stockNumberPerHand.
			DecimalFormat format = new DecimalFormat("##,###,###,###,###.###");
			double newValueTemp = globalCommonFunction._strToDouble(_infoItem.get("stockTurnover").toString());
			String newText ="";
			if (newValueTemp >= 100000000) {
				newValueTemp = newValueTemp/100000000;
				newValueTemp = Math.round(newValueTemp * (1000)) / (double) 1000;
				newText = format.format(newValueTemp);
				newText = globalCommonFunction._fixStrNumDot(newText, 2)+cBasicUqil.TranlateCn("\u5104");
			} else if (newValueTemp >= 10000) {
				newValueTemp = newValueTemp/10000;
				newValueTemp = Math.round(newValueTemp * (1000)) / (double) 1000;
				newText = format.format(newValueTemp);
				newText = globalCommonFunction._fixStrNumDot(newText, 2)+cBasicUqil.TranlateCn("\u842c");
			} else {	            		
				newValueTemp = Math.round(newValueTemp * (1000)) / (double) 1000;
				newText = format.format(newValueTemp);
				newText = globalCommonFunction._fixStrNumDot(newText, 2);
			}
			numberPerHandText.setText(newText);
		} else if (mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailHSIBox)) {
			_stockPrice = m_LiveFeed.get(0).get("value").toString();
			Float PCTPriceChange = Float.parseFloat(m_LiveFeed.get(0).get("pc").toString());
			PCTPriceChange = (Float.parseFloat(m_LiveFeed.get(0).get("difference").toString()) / Float.parseFloat(m_LiveFeed.get(0).get("pc").toString())) * (float) 100;
			// Example: a difference of 120 and a pc of 24,000 give 0.5, which rounding to 2
			// decimals keeps. This n becomes _stockPCTPriceChange.
			Double n = (Double.parseDouble(m_LiveFeed.get(0).get("difference").toString()) / Double.parseDouble(m_LiveFeed.get(0).get("pc").toString())) * 100;
			n = Math.round(n * (100)) /(double) 100;
			TextView tempText = (TextView)mView.findViewById(R.id.tempId00E1);
				if(tempText!=null){
					tempText.setText(cBasicUqil.TranlateCn("\u6210\u4ea4\u91d1\u984d"));
				}
				TextView tendayAverageText = (TextView)mView.findViewById(R.id.tendayAverage);
				if(tendayAverageText!=null){
					tendayAverageText.setText(cBasicUqil.TranlateCn("10\u5929/20\u5929/50\u5929  \u5e73\u5747\u50f9"));
				}
				TextView openMarketText = (TextView)mView.findViewById(R.id.openmarketv);
				if(openMarketText!=null){
					openMarketText.setText(cBasicUqil.TranlateCn("\u958b\u5e02\u50f9"));
				}
				TextView beforeOpenMarketText = (TextView)mView.findViewById(R.id.beforeopenmarketv);
				if(beforeOpenMarketText!=null){
					beforeOpenMarketText.setText(cBasicUqil.TranlateCn("\u524d\u6536\u5e02\u50f9"));
				}
				TextView roadText = (TextView)mView.findViewById(R.id.roadv);
				if(roadText!=null){
					roadText.setText(cBasicUqil.TranlateCn("18\u597d\u8def\u6578"));
				}
				
				_stockPCTPriceChange = globalCommonFunction._fixStrNumDot(n.toString(), 2)+"%";
	            _stockPriceChange = m_LiveFeed.get(0).get("difference").toString();
	            _updatetimeO = m_LiveFeed.get(0).get("ltt").toString();
	            _updatetime = m_LiveFeed.get(0).get("ltt").toString();
	            globalCommonFunction._strToFloat(_stockPriceChange);
	            TextView lastUpdateText = (TextView)mView.findViewById(R.id.lastupdate);
				lastUpdateText.setText(cBasicUqil.TranlateCn("\u6700\u5f8c\u66f4\u65b0 : "+_updatetime));
	            
	            RelativeLayout stockPriceStatusRL = (RelativeLayout)mView.findViewById(R.id.stockStatusMark);
	            ImageView stopstock = (ImageView) mView.findViewById(R.id.stopstock);
	            // When pc and difference are both 0, the float division gives NaN, which takes the
	            // neutral colour and shows the stop mark. A non-zero difference over 0 gives an
	            // infinity, which takes one of the first two branches.
	            Float changeTempValue = (Float.parseFloat(m_LiveFeed.get(0).get("difference").toString())/Float.parseFloat(m_LiveFeed.get(0).get("pc").toString())*100);
	            String plusOrMinusString = "";
				if (changeTempValue >= 0.000) {
					stockPriceText.setTextColor(globalApp.getStockColorcode(Color.rgb(0, 136, 0)));
					stockPriceStatusRL.setBackgroundResource(globalApp.getStockColor(R.drawable.g_icon_raise_m));
				} else if (changeTempValue < 0.000) {
					stockPriceText.setTextColor(globalApp.getStockColorcode(Color.rgb(218, 0, 0)));
					stockPriceStatusRL.setBackgroundResource(globalApp.getStockColor(R.drawable.r_icon_drop_m));
				} else {
					stockPriceText.setTextColor(Color.rgb(38, 38, 38));
					stopstock.setVisibility(View.VISIBLE);
				}
	            
				Float tempValue = Float.parseFloat(m_LiveFeed.get(0).get("pc").toString());
	            Float rValue = ((Float.parseFloat(m_LiveFeed.get(0).get("difference").toString())/tempValue)*100);
				// Only a strictly positive ratio gets a plus sign; 0 gets none.
				if (rValue>0) {
					plusOrMinusString = "+";
				}
	            stockPriceChangeText.setText(globalCommonFunction._fixStrNumDot(_stockPriceChange.replace("-", ""), 2)+ "(" +globalCommonFunction._fixStrNumDot(plusOrMinusString+rValue, 2)+ "%)");
	            
	            stockPriceText.setText(globalCommonFunction._fixStrNumDot(m_LiveFeed.get(0).get("value").toString(), 2));
	            stockPriceHighText.setText(globalCommonFunction._fixStrNumDot(m_LiveFeed.get(0).get("high").toString(), 2));
	            stockPriceLowText.setText(globalCommonFunction._fixStrNumDot(m_LiveFeed.get(0).get("low").toString(), 2));
	            String stockprice = m_DailyFeed.get(0).get("opening").toString();
	            if (stockprice=="-"){
	            	stockPriceOpenText.setText("-");	
	            }else{
	            	stockPriceOpenText.setText(globalCommonFunction._fixStrNumDot(stockprice, 2));
	            }
	            stockPriceExText.setText(globalCommonFunction._fixStrNumDot(m_LiveFeed.get(0).get("pc").toString(), 2));
	            
	            stock52WHighText.setText(globalCommonFunction._fixStrNumDot(m_DailyFeed.get(0).get("wk52High").toString(), 2));
	            stock52WLowText.setText(globalCommonFunction._fixStrNumDot(m_DailyFeed.get(0).get("wk52Low").toString(), 2));
	            
	            m_MthHighestText.setText(globalCommonFunction._fixStrNumDot(m_DailyFeed.get(0).get("mthHigh").toString(), 2));
	            m_MthLowestText.setText(globalCommonFunction._fixStrNumDot(m_DailyFeed.get(0).get("mthLow").toString(), 2));
	            stockMAText.setText(globalCommonFunction._fixStrNumDot(m_DailyFeed.get(0).get("ma10").toString(), 2)+ "/" + globalCommonFunction._fixStrNumDot(m_DailyFeed.get(0).get("ma20").toString(), 2) + "/" +globalCommonFunction._fixStrNumDot( m_DailyFeed.get(0).get("ma50").toString(), 2));
	            stockRSIText.setText(globalCommonFunction._fixStrNumDot(m_DailyFeed.get(0).get("rsi10"),2) + "/" + globalCommonFunction._fixStrNumDot(m_DailyFeed.get(0).get("rsi14").toString(), 2) + "/" + globalCommonFunction._fixStrNumDot(m_DailyFeed.get(0).get("rsi20"),2));
	            
	            // Turnover is rounded to 2 decimals here. Example: 35,678,901,234 becomes
	            // 356.789..., rounded to 356.79 with the larger unit's suffix. Values between 0
	            // and 10,000 leave the view as it was, and exactly 0 clears it.
	            Double temp_d = Double.parseDouble(m_LiveFeed.get(0).get("turnover").toString());
	            if (temp_d>=100000000) {
	            	temp_d = temp_d / 100000000;
	            	 stockNumberPerHandText.setText(globalCommonFunction._fixStrNumDot((Math.round(100*temp_d)/(double) 100)+ "", 2)+cBasicUqil.TranlateCn("\u5104"));
				} else if (temp_d>=10000) {
					 temp_d= temp_d / 10000;
	                 stockNumberPerHandText.setText(globalCommonFunction._fixStrNumDot((Math.round((100)*temp_d)/(double) 100)+ "", 2)+cBasicUqil.TranlateCn("\u842c"));
	 	       }else if(temp_d==0){
					stockNumberPerHandText.setText("");
		         }
           
		} else if (mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailsSH)
				|| mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailsSZ)) {
			if (_stockInfoDetail == null) 
				return;
			// Marks the quote as suspended. The field is set to true only here, and no shown code
			// sets it back to false.
			if (_stockInfoDetail.containsKey("sspn") && _stockInfoDetail.get("sspn").toString().equalsIgnoreCase("Y"))
				this._isTodayStop = true;
			_stockPrice = _stockInfoDetail.get("stockPrice").toString();
			_stockPriceChange = _stockInfoDetail.get("stockPriceChange").toString();
			_stockPCTPriceChange = _stockInfoDetail.get("stockPCTPriceChange").toString();
			_updatetime = globalCommonFunction._strDateCut(_stockInfoDetail.get("infoLastUpdate").toString());
			_updatetimeO = _stockInfoDetail.get("infoLastUpdate").toString();
			// The related-stock button adds the related code and opens StockActivity for it as a
			// plain view with the search button. It then closes this screen.
			if (_stockInfoDetail.containsKey("relatedStock"))
			{
		        ahStock.setVisibility(View.VISIBLE);
				ahStock.setImageResource(R.drawable.bt_h);
		        ahStock.setOnClickListener(new View.OnClickListener() {
		          public void onClick(View view) {
		            globalPub.AddStock(1998, _stockInfoDetail.get("relatedStock").toString());
		        	Intent intent = new Intent();
	                intent.setClass(StockQuoteFragment.this.mActivity, StockActivity.class);
	                Bundle bundle = new Bundle();
					bundle.putString("_stockCode", StockQuoteFragment.this._stockInfoDetail.get("relatedStock").toString());
	                bundle.putString("_stockChName", "");
	                bundle.putInt("dataType", 1);
	                bundle.putBoolean("showsearchbutton", true);
	                intent.putExtras(bundle);
	                StockQuoteFragment.this.startActivity(intent);
	                StockQuoteFragment.this.mActivity.finish();
		          }
		        });
			}
			
			DecimalFormat format = new DecimalFormat("##,###,###,###,###.###");
			DecimalFormat format2 = new DecimalFormat("##,###,###,###,###.###");
			RelativeLayout stockPriceStatusRL = (RelativeLayout)mView.findViewById(R.id.stockStatusMark);
			ImageView stopstock = (ImageView) mView.findViewById(R.id.stopstock);
			// Colours the price by the sign of the change, with zero counted as a rise.
			double stockPriceChangevv = globalCommonFunction._strToFloat(_stockInfoDetail.get("stockPriceChange").toString());
			if (stockPriceChangevv >= 0.000) {
				stockPriceText.setTextColor(globalApp.getStockColorcode(Color.rgb(0, 136, 0)));
				stockPriceStatusRL.setBackgroundResource(globalApp.getStockColor(R.drawable.g_icon_raise_m));
			} else {
				stockPriceText.setTextColor(globalApp.getStockColorcode(Color.rgb(218, 0, 0)));
				stockPriceStatusRL.setBackgroundResource(globalApp.getStockColor(R.drawable.r_icon_drop_m));
			}
			if (this._isTodayStop) {
				stopstock.setVisibility(View.VISIBLE);
			} else {
				stopstock.setVisibility(View.INVISIBLE);
			}
			stockPriceText.setText(_stockInfoDetail.get("stockPrice").toString());
			
			TextView bottomLeft1 = (TextView)mView.findViewById(R.id.left1);
			bottomLeft1.setText(cBasicUqil.TranlateCn("\u958b\u5e02\u50f9"));
			TextView bottomLeft2 = (TextView)mView.findViewById(R.id.left2);
			bottomLeft2.setText(cBasicUqil.TranlateCn("\u524d\u6536\u5e02\u50f9"));
			TextView bottomRight1Title = (TextView)mView.findViewById(R.id.right1title);
			bottomRight1Title.setText(cBasicUqil.TranlateCn("\u6210\u4ea4\u91cf"));
			TextView bottomRight2Title = (TextView)mView.findViewById(R.id.right2title);
			bottomRight2Title.setText(cBasicUqil.TranlateCn("\u6210\u4ea4\u91d1\u984d"));
			
			String plusOrMinusString = "";
			// A plus sign is added before the percent only when the change text has no minus sign.
			if (!_stockInfoDetail.get("stockPriceChange").toString().contains("-")){
				plusOrMinusString = "+";
			}
			stockPriceChangeText.setText(_stockInfoDetail.get("stockPriceChange").toString() + "(" +plusOrMinusString+_stockInfoDetail.get("stockPCTPriceChange").toString()+")");
			stockPriceHighText.setText(globalCommonFunction._fixStrNumDot(_stockInfoDetail.get("stockPriceHigh").toString(), 3));
			stockPriceLowText.setText(globalCommonFunction._fixStrNumDot(_stockInfoDetail.get("stockPriceLow").toString(), 3));
			// The feed's literal text null for the open price is shown as -.
			String stockPrice = _stockInfoDetail.get("stockPriceOpen").toString();
			if (_stockInfoDetail.get("stockPriceOpen").toString().equalsIgnoreCase("null")) {
				stockPrice = "-";
			}
			if (stockPrice == "-") {
				stockPriceOpenText.setText("-");
			} else {
				stockPriceOpenText.setText(globalCommonFunction._fixStrNumDot(stockPrice, 3));
			}
			stockPriceExText.setText(globalCommonFunction._fixStrNumDot(_stockInfoDetail.get("stockPriceEx").toString(), 3));
			// DecimalFormat with this pattern groups digits in threes and keeps up to 3 decimals,
			// so 1000 shows as 1,000 and 12345.6789 shows as 12,345.679.
			stockNumberPerHandText.setText(format.format(globalCommonFunction._strToDouble(_stockInfoDetail.get("stockNumberPerHand").toString())));
			
			double stockPricev = globalCommonFunction._strToFloat(_stockInfoDetail.get("stockPrice").toString());
			String mStockNumberPerHand = _stockInfoDetail.get("stockNumberPerHand").toString();
			double stockNumberPerHandv = globalCommonFunction._strToFloat(mStockNumberPerHand);
			double baseAmountv = stockPricev * stockNumberPerHandv;
			// The lot value uses the price as it is displayed. Example: price 10.5 and lot 500
			// give 5,250, shown as $5,250. A non-numeric price throws here and the rest of the
			// branch is left undone.
			double value = Double.parseDouble(stockPriceText.getText().toString()) * Double.parseDouble(mStockNumberPerHand);
			value = Math.round(value * (1000)) / (double) 1000;
			stockBaseAmountText.setText("$" + format.format(value));
			stockCurrCodeText.setText(_stockInfoDetail.get("currCode").toString());
			
			// Volume and turnover use the same two-unit scaling as the other branches, but with 3
			// decimals.
			double newValueTemp = globalCommonFunction._strToDouble(_stockInfoDetail.get("stockVolume").toString());
			String newText;
			if (newValueTemp >= 100000000) {
				newValueTemp = newValueTemp/100000000;
				newValueTemp = Math.round(newValueTemp * (1000)) / (double) 1000;
				newText = format.format(newValueTemp);
				newText = globalCommonFunction._fixStrNumDot(newText, 3) + cBasicUqil.TranlateCn("\u5104");
			} else if (newValueTemp >= 10000) {
				newValueTemp = newValueTemp/10000;
				newValueTemp = Math.round(newValueTemp * (1000)) / (double) 1000;
				newText = format.format(newValueTemp);
				newText = globalCommonFunction._fixStrNumDot(newText, 3) + cBasicUqil.TranlateCn("\u842c");
			} else {
				newValueTemp = Math.round(newValueTemp * (1000)) / (double) 1000;
				newText = format.format(newValueTemp);
				newText = globalCommonFunction._fixStrNumDot(newText, 3);
			}
			stockVolumeText.setText(newText);
			newValueTemp = globalCommonFunction._strToDouble(_stockInfoDetail.get("stockTurnover").toString());
			if (newValueTemp >= 100000000) {
				newValueTemp = newValueTemp/100000000;
				newValueTemp = Math.round(newValueTemp * (1000)) / (double) 1000;
				newText = format2.format(newValueTemp);
				newText = globalCommonFunction._fixStrNumDot(newText, 3) + cBasicUqil.TranlateCn("\u5104");
			} else if (newValueTemp >= 10000) {
				newValueTemp = newValueTemp/10000;
				newValueTemp = Math.round(newValueTemp * (1000)) / (double) 1000;
				newText = format2.format(newValueTemp);
				newText = globalCommonFunction._fixStrNumDot(newText, 3) + cBasicUqil.TranlateCn("\u842c");
			} else {
				newValueTemp = Math.round(newValueTemp * (1000)) / (double) 1000;
				newText = globalCommonFunction._fixStrNumDot(format2.format(newValueTemp), 3);
			}
			stockTurnoverText.setText(newText);
			stockLastUpdateText.setText(_updatetime);
			RelativeLayout titleLayout2 = (RelativeLayout)mView.findViewById(R.id.TitleRelativeLayout2);
			titleLayout2.setVisibility(View.GONE);
			
			// The related H-share rows need all four related keys, so the inner key checks always
			// pass inside this block. Without those keys, both related containers are hidden.
			if (_stockInfoDetail.containsKey("rstockPrice") && (_stockInfoDetail
					.containsKey("rstockPriceChange"))
					&& (_stockInfoDetail.containsKey("rstockPCTPriceChange"))
					&& (_stockInfoDetail.containsKey("rstockCode"))) {
				
				if (_stockInfoDetail.containsKey("rstockCode")) {
					TextView HStock = (TextView)mView.findViewById(R.id.relatedStock);
					HStock.setText(cBasicUqil.TranlateCn("H\u80a1") + _stockInfoDetail.get("rstockCode").toString() +cBasicUqil.TranlateCn("(\u6e2f\u5143)"));
					HStock.setTypeface(null, Typeface.NORMAL);
					
					TextView HStockDiff = (TextView)mView.findViewById(R.id.relateddiffStock);
					HStockDiff.setText(cBasicUqil.TranlateCn("H\u80a1\u8f03A\u80a1\u5dee\u5e45"));
					HStockDiff.setTypeface(null, Typeface.NORMAL);
				}
				
				if (_stockInfoDetail.containsKey("rate")) {
					TextView a= (TextView)mView.findViewById(R.id.relateddiffprcie);
					Double HKPrice = Double.parseDouble(_stockInfoDetail.get("rstockPrice").toString()); 
					Double SHPrice = Double.parseDouble(_stockInfoDetail.get("stockPrice").toString());
					Double d = Double.parseDouble(_stockInfoDetail.get("rate").toString());
					// Compares the related price, converted by the rate, against this stock's
					// price. Example: related 11.0, rate 1.1 and price 9.5 give (10 - 9.5) / 9.5 *
					// 100 = 5.263..., rounded to 5.26. A price of 0 gives an infinity or NaN
					// rather than an exception. SetTextColor colours the result red when its text
					// has a minus sign.
					double relatedDiffPercent = (((HKPrice/d) -  SHPrice ) /  SHPrice)*100;
					relatedDiffPercent = Math.round(relatedDiffPercent * (100)) / (double) 100;
					a.setText(globalCommonFunction._fixStrNumDot("" + format.format(relatedDiffPercent), 2) + "%");
					a.setTextColor(SetTextColor(relatedDiffPercent+""));
					a.setTypeface(null, Typeface.BOLD);
					Log.d("StockQuoteFragment", "HKPrice = " + HKPrice);
					Log.d("StockQuoteFragment", "rate = " + d);
					Log.d("StockQuoteFragment", "SHPrice = " + SHPrice);
					Log.d("StockQuoteFragment", "abc = " + relatedDiffPercent);
				}
				
				plusOrMinusString = "";
				if (!_stockInfoDetail.get("rstockPriceChange").toString().contains("-")){
					plusOrMinusString = "+";
				}
				
				TextView h;
				if (_stockInfoDetail.containsKey("rstockPrice")) {
					h = (TextView)mView.findViewById(R.id.relatedprcie);
					h.setTextColor(SetTextColor(_stockInfoDetail.get("rstockPCTPriceChange").toString()));
					h.setText("  "+_stockInfoDetail.get("rstockPrice").toString());
					h.setTypeface(null, Typeface.BOLD);
				}
				if (_stockInfoDetail.containsKey("rate")) {
					TextView a= (TextView)mView.findViewById(R.id.relateddiffprcie);
					Double HKPrice = Double.parseDouble(_stockInfoDetail.get("rstockPrice").toString()); 
					Double SHPrice = Double.parseDouble(_stockInfoDetail.get("stockPrice").toString());
					Double d = Double.parseDouble(_stockInfoDetail.get("rate").toString());
					double relatedDiffPercent = (((HKPrice/d) -  SHPrice ) /  SHPrice)*100;
					relatedDiffPercent = Math.round(relatedDiffPercent * (100)) / (double) 100;
					a.setText(globalCommonFunction._fixStrNumDot("" + format.format(relatedDiffPercent), 2) + "%");
					a.setTextColor(SetTextColor(relatedDiffPercent+""));
					a.setTypeface(null, Typeface.BOLD);
				}
				if (_stockInfoDetail.containsKey("rstockPriceChange")) {
					h = (TextView)mView.findViewById(R.id.relatedprcieCh);
					h.setTextColor(SetTextColor(_stockInfoDetail.get("rstockPCTPriceChange").toString()));
					h.setText("  "+plusOrMinusString+_stockInfoDetail.get("rstockPriceChange").toString());
					h.setTypeface(null, Typeface.BOLD);
				}
				if (_stockInfoDetail.containsKey("rstockPCTPriceChange")) {
					h = (TextView)mView.findViewById(R.id.relatedprcieChb);
					h.setTextColor(SetTextColor(_stockInfoDetail.get("rstockPCTPriceChange").toString()));
					h.setText("  ("+plusOrMinusString+_stockInfoDetail
							.get("rstockPCTPriceChange").toString()+")");
					h.setTypeface(null, Typeface.BOLD);
				}
				
				RelativeLayout layout = (RelativeLayout) mView.findViewById(R.id.relatedcontainer);
				layout.setVisibility(View.VISIBLE);
				layout = (RelativeLayout) mView.findViewById(R.id.relateddiffcontainer);
				layout.setVisibility(View.VISIBLE);
			} else {
				RelativeLayout layout = (RelativeLayout) mView.findViewById(R.id.relatedcontainer);
				layout.setVisibility(View.GONE);
				layout = (RelativeLayout) mView.findViewById(R.id.relateddiffcontainer);
				layout.setVisibility(View.GONE);
			}
			// The name from the detail map replaces the one from the intent, both on screen and in
			// _stockChName, which the chart screen receives.
			stockChNameText.setText(cBasicUqil.TranlateCn(_stockInfoDetail.get("stockChName").toString()));
			_stockChName = _stockInfoDetail.get("stockChName").toString();
			_txtTimeDelay = (TextView)mView.findViewById(R.id.txtTimeDelay);
			// The delay notice comes from saved preferences and is always made visible for SH/SZ.
			_txtTimeDelay.setText(cBasicUqil.TranlateCn(cBasicSharePerferenceHelper.GetSavedStringByKey("StockDelayText")));
			_txtTimeDelay.setVisibility(View.VISIBLE);
        } else {
			// HK and default branch: every read is guarded by containsKey, so a partly filled map
			// still draws. Missing prices fall back to 0.000 or -.
			if (_stockInfoDetail == null) 
				return;
			if (_stockInfoDetail.containsKey("stockPrice"))
				_stockPrice = _stockInfoDetail.get("stockPrice").toString();
			if (_stockInfoDetail.containsKey("stockPriceChange"))
				_stockPriceChange = _stockInfoDetail.get("stockPriceChange").toString();
			if (_stockInfoDetail.containsKey("stockPCTPriceChange"))
				_stockPCTPriceChange = _stockInfoDetail.get("stockPCTPriceChange").toString();
			if (_stockInfoDetail.containsKey("infoLastUpdate"))
				_updatetime = globalCommonFunction._strDateCut(_stockInfoDetail.get("infoLastUpdate").toString());
			if (_stockInfoDetail.containsKey("infoLastUpdate"))
				_updatetimeO = _stockInfoDetail.get("infoLastUpdate").toString();
			if(_stockInfoDetail.containsKey("eps")){
				_eps = _stockInfoDetail.get("eps").toString();
			}
			if(_stockInfoDetail.containsKey("dps")){
				_dividend = _stockInfoDetail.get("dps").toString();
			}
			
			// The code and name from the intent are replaced only when they were empty.
			if (_stockCode.equalsIgnoreCase(""))
			{
			        stockCodeText.setText(_stockInfoDetail.get("stockCode").toString());
			        _stockCode = _stockInfoDetail.get("stockCode").toString();
			}
			if (_stockChName.equalsIgnoreCase("")) {
				if (_stockInfoDetail.containsKey("stockChName")) {
					stockChNameText.setText(cBasicUqil.TranlateCn(_stockInfoDetail.get("stockChName").toString()));
					_stockChName = cBasicUqil.TranlateCn(_stockInfoDetail.get("stockChName").toString());
				}
    		}
            // Button to the related mainland stock; it appears when either related key exists.
            if (_stockInfoDetail.containsKey("relatedStock") || (_stockInfoDetail.containsKey("relatedSZStock")))
			{
            	// The SZ code is used when relatedSZStock holds more than one character, otherwise
            	// relatedStock is used. The new screen opens with the matching SZ or SH
            	// sub-activity.
            	boolean m_is_sz = _stockInfoDetail.containsKey("relatedSZStock") ?
            			(_stockInfoDetail.get("relatedSZStock").toString().length()>1):
            		 false;
				ahStock.setImageResource(R.drawable.bt_a);
		        ahStock.setVisibility(View.VISIBLE);
		        ahStock.setOnClickListener(new View.OnClickListener() {
		          public void onClick(View view) {
		        	if (m_is_sz)
		            	globalPub.AddStock(2004, _stockInfoDetail.get("relatedSZStock").toString());
		            else 
		            	globalPub.AddStock(1999, _stockInfoDetail.get("relatedStock").toString());
		        	Intent intent = new Intent();
	                intent.setClass(StockQuoteFragment.this.mActivity, cStockInfoDetailsSH.class);
	                Bundle bundle = new Bundle();
	                if (m_is_sz)
	                	bundle.putString("subActivity", StockActivity.SubActivity.StockInfoDetailsSZ);
	                else 
	                	bundle.putString("subActivity", StockActivity.SubActivity.StockInfoDetailsSH);
					if (m_is_sz)
						bundle.putString("_stockCode", StockQuoteFragment.this._stockInfoDetail.get("relatedSZStock").toString());
					else
						bundle.putString("_stockCode", StockQuoteFragment.this._stockInfoDetail.get("relatedStock").toString());
	                bundle.putString("_stockChName", "");
	                bundle.putInt("dataType", 1);
	                bundle.putBoolean("showsearchbutton", true);
	                intent.putExtras(bundle);
	                StockQuoteFragment.this.startActivity(intent);
	                StockQuoteFragment.this.mActivity.finish();
		          }
		        });		        
			}
			
			DecimalFormat format = new DecimalFormat("##,###,###,###,###.###");
			DecimalFormat format2 = new DecimalFormat("##,###,###,###,###.###");
            
			String plusOrMinusString = "";
			if (_stockInfoDetail.containsKey("stockPriceChange")){
				if (!_stockInfoDetail.get("stockPriceChange").toString().contains("-")){
					plusOrMinusString = "+";
				}
			}

			if (_stockInfoDetail.containsKey("stockPriceChange") && (_stockInfoDetail.containsKey("stockPCTPriceChange"))) {
				stockPriceChangeText.setText(_stockInfoDetail.get("stockPriceChange").toString() + "(" +plusOrMinusString+_stockInfoDetail.get("stockPCTPriceChange").toString()+")");
				
				// A change of just -, which is set below when stockPriceEx is null, replaces the
				// whole change text with -.
				if (_stockInfoDetail.get("stockPriceChange").toString().equalsIgnoreCase("-")){
					stockPriceChangeText.setText("-");
				}
			}
			if (_stockInfoDetail.containsKey("stockPriceHigh")){
				stockPriceHighText.setText(globalCommonFunction._fixStrNumDot(_stockInfoDetail.get("stockPriceHigh").toString(), 3));
			} else {
				stockPriceHighText.setText("0.000");
			}
			if (_stockInfoDetail.containsKey("stockPriceLow")){
				stockPriceLowText.setText(globalCommonFunction._fixStrNumDot(_stockInfoDetail.get("stockPriceLow").toString(), 3));
			} else {
				stockPriceLowText.setText("0.000");
			}
			TextView LangSwitchHolder;			
			LangSwitchHolder = (TextView)mView.findViewById(R.id.left1);
			LangSwitchHolder.setText(cBasicUqil.TranlateCn("\u958b\u5e02\u50f9"));
			if (_stockInfoDetail.containsKey("stockPrice")){
				stockPriceText.setText(_stockInfoDetail.get("stockPrice").toString());
			}else{
				stockPriceText.setText("0.000");
			}
			// Defaults to -. A missing key throws inside the try, so the default is kept.
			String stockPrice;
			stockPrice = "-";
			try {		
				stockPrice = _stockInfoDetail.get("stockPriceOpen").toString();
				if (_stockInfoDetail.get("stockPriceOpen").toString().equalsIgnoreCase("null")) {stockPrice = "-" ;} 
			} catch (Exception e) {e.printStackTrace();}
			
			// This local flag, not the field, drives the stop mark in this branch, so it is
			// recomputed on every redraw.
			boolean _isTodayStop = false;
			if (_stockInfoDetail.containsKey("sspn"))
			{
				if (_stockInfoDetail.get("sspn").toString().equalsIgnoreCase("Y"))
					_isTodayStop = true;
			}
			LangSwitchHolder = (TextView)mView.findViewById(R.id.left2);
			LangSwitchHolder.setText(cBasicUqil.TranlateCn("\u524d\u6536\u5e02\u50f9"));
			if (stockPrice  == "-") {
				stockPriceOpenText.setText("-");	
			} else{
				stockPriceOpenText.setText(globalCommonFunction._fixStrNumDot(stockPrice, 3));
			}
			// When the previous close is the text null, the change, percentage, 52-week and month
			// fields in the shared maps are overwritten with dash placeholders. The change text
			// was already drawn in this run, so the placeholders show up on the next redraw and in
			// the 52-week rows and Display methods below.
			if (_stockInfoDetail.containsKey("stockPriceEx")){
				if (_stockInfoDetail.get("stockPriceEx").toString().equalsIgnoreCase("null")) {
					_stockInfoDetail.put("stockPriceEx", "-");
					_stockInfoDetail.put("stockPriceChange", "-");
					_stockInfoDetail.put("stockPCTPriceChange", "");
					_stockInfoDetail.put("stockPrice52WHigh", "-");
					_stockInfoDetail.put("stockPrice52WLow", "-");
					if (m_StockMoreData != null) {
						m_StockMoreData.put("mthLow", "-");
						m_StockMoreData.put("mthHigh", "-");
					}
					if (_infoItem == null) {
						_infoItem = new HashMap<String, Object>();
					}
					_infoItem.put("stockPriceChange", "-");
	        		_infoItem.put("stockPCTPriceChange", "");
	        		this._stockPriceChange = "-";
	        		this._stockPCTPriceChange = "";
				} else {
					stockPriceExText.setText(globalCommonFunction._fixStrNumDot(_stockInfoDetail.get("stockPriceEx").toString(),3));
				}
			}
			LangSwitchHolder = (TextView)mView.findViewById(R.id.right1title);
			LangSwitchHolder.setText(cBasicUqil.TranlateCn("\u6210\u4ea4\u91cf"));
			double newValueTemp=0;
			if (_stockInfoDetail.containsKey("stockVolume"))					
				newValueTemp = globalCommonFunction._strToDouble(_stockInfoDetail.get("stockVolume").toString());
			String newText ="";
			if (newValueTemp >= 100000000) {
				newValueTemp = newValueTemp/100000000;
				newValueTemp = Math.round(newValueTemp * (1000)) / (double) 1000;
				newText = format.format(newValueTemp);
				newText = globalCommonFunction._fixStrNumDot(newText, 3)+cBasicUqil.TranlateCn("\u5104");
			} else if (newValueTemp >= 10000) {
				newValueTemp = newValueTemp/10000;
				newValueTemp = Math.round(newValueTemp * (1000)) / (double) 1000;
				newText = format.format(newValueTemp);
				newText = globalCommonFunction._fixStrNumDot(newText, 3) + cBasicUqil.TranlateCn("\u842c");
			} else {	            		
				newValueTemp = Math.round(newValueTemp * (1000)) / (double) 1000;
				newText = format.format(newValueTemp);
				newText = globalCommonFunction._fixStrNumDot(newText, 3);
			}
			
			stockVolumeText.setText(newText);
			LangSwitchHolder = (TextView)mView.findViewById(R.id.right2title);
			LangSwitchHolder.setText(cBasicUqil.TranlateCn("\u6210\u4ea4\u91d1\u984d"));
			if (_stockInfoDetail.containsKey("stockTurnover"))
				newValueTemp = globalCommonFunction._strToDouble(_stockInfoDetail.get("stockTurnover").toString());
			else
				newValueTemp = 0;
			if (newValueTemp >= 100000000) {
				newValueTemp = newValueTemp/100000000;
				newValueTemp = Math.round(newValueTemp * (1000)) / (double) 1000;
				newText = format2.format(newValueTemp);
				newText = globalCommonFunction._fixStrNumDot(newText, 3) + cBasicUqil.TranlateCn("\u5104");
			} else if (newValueTemp >= 10000) {
				newValueTemp = newValueTemp/10000;
				newValueTemp = Math.round(newValueTemp * (1000)) / (double) 1000;
				newText = format2.format(newValueTemp);
				newText = globalCommonFunction._fixStrNumDot(newText, 3) + cBasicUqil.TranlateCn("\u842c");
			} else {	            		
				newValueTemp = Math.round(newValueTemp * (1000)) / (double) 1000;
				newText = format2.format(newValueTemp);
				newText = globalCommonFunction._fixStrNumDot(newText, 3);
			}
			stockTurnoverText.setText(newText);
			LangSwitchHolder = (TextView)mView.findViewById(R.id.left3);
			LangSwitchHolder.setText(cBasicUqil.TranlateCn("52\u5468\u9ad8"));
			// 52-week high colouring: - and the case where both values are zero are black, and a
			// price at or above the high is green. Any other case keeps the current colour.
			// Example: a price of 12 against a high of 11.8 turns green.
			if (_stockInfoDetail.containsKey("stockPrice52WHigh")){
				stock52WHighText.setText(globalCommonFunction._fixStrNumDot(_stockInfoDetail.get("stockPrice52WHigh").toString(), 3));
				if (_stockInfoDetail.get("stockPrice52WHigh").toString().equalsIgnoreCase("-")) {
					LangSwitchHolder.setTextColor(globalApp.getStockColorcode(Color.rgb(0, 0, 0)));
					stock52WHighText.setTextColor(globalApp.getStockColorcode(Color.rgb(0, 0, 0)));
				} else if(globalCommonFunction._strToDouble(_stockPrice) == 0 && globalCommonFunction._strToDouble(_stockInfoDetail.get("stockPrice52WHigh").toString()) == 0)
				{
					LangSwitchHolder.setTextColor(globalApp.getStockColorcode(Color.rgb(0, 0, 0)));
					stock52WHighText.setTextColor(globalApp.getStockColorcode(Color.rgb(0, 0, 0)));
				} 
				else if (globalCommonFunction._strToDouble(_stockPrice) >= globalCommonFunction._strToDouble(_stockInfoDetail.get("stockPrice52WHigh").toString())) {
					LangSwitchHolder.setTextColor(globalApp.getStockColorcode(Color.rgb(0, 136, 0)));
					stock52WHighText.setTextColor(globalApp.getStockColorcode(Color.rgb(0, 136, 0)));
				}
			}
			LangSwitchHolder = (TextView)mView.findViewById(R.id.left4);
			LangSwitchHolder.setText(cBasicUqil.TranlateCn("52\u5468\u4f4e"));
			// Mirror of the high case: a price at or below the 52-week low turns red.
			if (_stockInfoDetail.containsKey("stockPrice52WLow")){
				stock52WLowText.setText(globalCommonFunction._fixStrNumDot(_stockInfoDetail.get("stockPrice52WLow").toString(), 3));
				if (_stockInfoDetail.get("stockPrice52WLow").toString().equalsIgnoreCase("-")) {
					LangSwitchHolder.setTextColor(globalApp.getStockColorcode(Color.rgb(0, 0, 0)));
					stock52WLowText.setTextColor(globalApp.getStockColorcode(Color.rgb(0, 0, 0)));
				} else if(globalCommonFunction._strToDouble(_stockPrice) == 0 && globalCommonFunction._strToDouble(_stockInfoDetail.get("stockPrice52WLow").toString()) == 0)
				{
					LangSwitchHolder.setTextColor(globalApp.getStockColorcode(Color.rgb(0, 0, 0)));
					stock52WLowText.setTextColor(globalApp.getStockColorcode(Color.rgb(0, 0, 0)));
				} 
				else if (globalCommonFunction._strToDouble(_stockPrice) <= globalCommonFunction._strToDouble(_stockInfoDetail.get("stockPrice52WLow").toString())) {
					LangSwitchHolder.setTextColor(globalApp.getStockColorcode(Color.rgb(218, 0, 0)));
					stock52WLowText.setTextColor(globalApp.getStockColorcode(Color.rgb(218, 0, 0)));
				}
			}			
			
			if (_stockInfoDetail.containsKey("stockPE")){
				stockPEText.setText(_stockInfoDetail.get("stockPE").toString());
			}
			// Profit on the held position, shown only for data type 2, using the amount and
			// average price read from the intent.
			if (_dataType == 2) {				
				stockHeldAmountText.setText(format.format(globalCommonFunction._strToDouble(_stockHeldAmount)));
				
				stockAverageInPriceText.setText("$" + globalCommonFunction._fixStrNumDot(format.format(globalCommonFunction._strToDouble(_stockAverageInPrice)), 3));

				float newStockPrice =  globalCommonFunction._strToFloat(_stockInfoDetail.get("stockPrice").toString());
				float mStockAverageInPrice =  globalCommonFunction._strToFloat(_stockAverageInPrice);
				float mStockHeldAmount = globalCommonFunction._strToFloat(_stockHeldAmount);
				float newStockVolumev =  newStockPrice * mStockHeldAmount;
				float stockVolumev =  mStockAverageInPrice * mStockHeldAmount;
				float r =  newStockVolumev - stockVolumev;
				// Example: price 12, average 10 and 1,000 held give a market value of 12,000 and a
				// cost of 10,000, so the profit is 2,000 and 20 percent.
				float peercent = (r / stockVolumev) * 100;
				
				// Zero profit shows - in black. A loss is red with its own minus sign, and a gain
				// is green with explicit plus signs.
				if (r == 0.0f) {
					stockIncomeText.setText("-");
					stockIncomeText.setTextColor(Color.BLACK);
				} 
				else if (r<0)
				{
					stockIncomeText.setTextColor(globalApp.getStockColorcode(Color.rgb(218, 0, 0)));
					stockIncomeText.setText("$" + globalCommonFunction._fixStrNumDot(format2.format(r), 3) + "(" + globalCommonFunction._fixStrNumDot(format2.format(peercent), 2) + "%)");
				}
				else {
					stockIncomeText.setTextColor(globalApp.getStockColorcode(Color.rgb(0, 136, 0)));
					stockIncomeText.setText("+$" + globalCommonFunction._fixStrNumDot(format2.format(r), 3) + "(+" + globalCommonFunction._fixStrNumDot(format2.format(peercent), 2) + "%)");
				}
			}
			RelativeLayout stockPriceStatusRL = (RelativeLayout)mView.findViewById(R.id.stockStatusMark);
			ImageView stopstock = (ImageView) mView.findViewById(R.id.stopstock);
			
			// without a price change the last turnover value decides the colour
			 double stockPriceChangevv = newValueTemp;
			
			if (_stockInfoDetail.containsKey("stockPriceChange")){
				stockPriceChangevv = globalCommonFunction._strToFloat(_stockInfoDetail.get("stockPriceChange").toString());
			}
			// Zero counts as a rise.
			if (stockPriceChangevv >= 0.000) {
				stockPriceText.setTextColor(globalApp.getStockColorcode(Color.rgb(0, 136, 0)));
				stockPriceStatusRL.setBackgroundResource(globalApp.getStockColor(R.drawable.g_icon_raise_m));
			} else {
				stockPriceText.setTextColor(globalApp.getStockColorcode(Color.rgb(218, 0, 0)));
				stockPriceStatusRL.setBackgroundResource(globalApp.getStockColor(R.drawable.r_icon_drop_m));
			} 
			if (_isTodayStop) {
				stopstock.setVisibility(View.VISIBLE);
			} else {
				stopstock.setVisibility(View.INVISIBLE);
			}	
			
			// The yield is cleared first. It is filled only when dps is present, is not the text
			// null, and the price parses to a non-zero value.
			stockIRText.setText("");
			if (_stockInfoDetail.containsKey("dps") && (!_stockInfoDetail.get("dps").toString().equalsIgnoreCase("null"))) {
				 double stockPricevv =0;
				 
				 try {
					 stockPricevv =  Float.parseFloat(_stockPrice);
				} catch (Exception e) {
					stockPricevv =  0;
					Log.d("StockQuoteFragment", "aaa : _initTextValue() : exception1");
				}
				 
				if (stockPricevv !=0 ) {
					double dps =  Float.parseFloat(_stockInfoDetail.get("dps").toString());
					// Example: a dps of 0.5 and a price of 12.5 give 4.0, rounded to 3 decimals
					// and shown with a percent sign.
					double newDispdv2 =(dps/stockPricevv)*(double)100;
					newDispdv2 =Math.round(newDispdv2 * (1000)) / (double) 1000;
					stockIRText.setText(globalCommonFunction._fixStrNumDot(String.valueOf(newDispdv2), 3) + "%");					
				}	
			}
			if (_stockInfoDetail.containsKey("stockNumberPerHand")) {
				String newStockNumberPerHand =format.format(globalCommonFunction._strToDouble(_stockInfoDetail.get("stockNumberPerHand").toString()));
				stockNumberPerHandText.setText(newStockNumberPerHand);
			}			
			String stockPrice222 = "0.0";
			if (_stockInfoDetail.containsKey("stockPrice")) {
				stockPrice222 = _stockInfoDetail.get("stockPrice").toString();
			} 
			
			double stockPricev =  globalCommonFunction._strToFloat(stockPrice222);
			String mStockNumberPerHand ="0.0";
			if (_stockInfoDetail.containsKey("stockNumberPerHand")) {
				mStockNumberPerHand = _stockInfoDetail.get("stockNumberPerHand").toString();
			} 
			
			double stockNumberPerHandv =  globalCommonFunction._strToFloat(mStockNumberPerHand);
			double baseAmountv =  stockPricev * stockNumberPerHandv ;
			
			baseAmountv =  Math.round(baseAmountv * (1000)) / (double) 1000;
			
			// The lot value uses the displayed price. If either text fails to parse, the value
			// stays 0 and $0 is shown.
			double value = 0;
			try {
				value = Double.parseDouble(stockPriceText.getText().toString()) * Double.parseDouble(mStockNumberPerHand);
			} catch (Exception e) {
				Log.d("parseDouble", stockPriceText.getText().toString());
				Log.d("StockQuoteFragment", "aaa : _initTextValue() : exception2");
			}
			
			value = Math.round(value * (1000)) / (double) 1000 ;
			stockBaseAmountText.setText("$" +format.format(value));
			
			// Each of these lines throws when a moving-average or RSI key is missing. That skips
			// the rest of the block, including the currency and last-update text.
			try {		
				stockMAText.setText(globalCommonFunction._fixStrNumDot(_stockInfoDetail.get("mad10").toString(), 3) + " / " + globalCommonFunction._fixStrNumDot(_stockInfoDetail.get("mad20").toString(), 3) + " / " + globalCommonFunction._fixStrNumDot(_stockInfoDetail.get("mad50").toString(), 3));
				stockRSIText.setText(globalCommonFunction._fixStrNumDot(_stockInfoDetail.get("rsid10").toString(), 3) + " / " + globalCommonFunction._fixStrNumDot(_stockInfoDetail.get("rsid14").toString(), 3) + " / " + globalCommonFunction._fixStrNumDot(_stockInfoDetail.get("rsid20").toString(), 3));
				if (_stockInfoDetail.containsKey("currCode"))
					stockCurrCodeText.setText(_stockInfoDetail.get("currCode").toString());
				stockLastUpdateText.setText(_updatetime);
				
			    // A second pass rewrites both rows with values rounded to 3 decimals; for example,
			    // 12.34567 becomes 12.346.
			    double mad10 = Double.parseDouble(_stockInfoDetail.get("mad10").toString());
				mad10 = Math.round(mad10 * (1000)) / (double) 1000;
			    double mad20 = Double.parseDouble(_stockInfoDetail.get("mad20").toString());
			    mad20 = Math.round(mad20 * (1000)) / (double) 1000;
				double mad50 = Double.parseDouble(_stockInfoDetail.get("mad50").toString());
				mad50 = Math.round(mad50 * (1000)) / (double) 1000;
				
				stockMAText.setText(globalCommonFunction._fixStrNumDot(mad10 + "", 3) + " / " + globalCommonFunction._fixStrNumDot(mad20 + "", 3) + " / " + globalCommonFunction._fixStrNumDot(mad50 + "", 3));
				
				double rsid10 = Double.parseDouble(_stockInfoDetail.get("rsid10").toString());
				rsid10 = Math.round(rsid10 * (1000)) / (double) 1000;
			    double rsid14 = Double.parseDouble(_stockInfoDetail.get("rsid14").toString());
			    rsid14 = Math.round(rsid14 * (1000)) / (double) 1000;
				double rsid20 = Double.parseDouble(_stockInfoDetail.get("rsid20").toString());
				rsid20 = Math.round(rsid20 * (1000)) / (double) 1000;
				stockRSIText.setText(globalCommonFunction._fixStrNumDot(rsid10 + "", 3) + " / " + globalCommonFunction._fixStrNumDot(rsid14 + "", 3) + " / " + globalCommonFunction._fixStrNumDot(rsid20 + "", 3));
				stockLastUpdateText.setText(_updatetime);
			} catch(Exception e) {
				Log.d("StockQuoteFragment", "aaa : _initTextValue() : exception3");
			}
	        
	        // The type comes from getStockMoreData: 1 for names without # or @, 2 for names with
	        // #, and 3 for names with @. Each Display method rewrites the same bottom rows with
	        // its own titles.
	        if(m_StockMoreData!=null){
	    		switch (Integer.parseInt(m_StockMoreData.get("type").toString())) {
	    		case 1: //normal stock
	    			DisplayNormalStock();
	    			break;
	    		case 2: //CB
	    			DisplayCB();
	    			break;
	    		case 3: //Wrnt
	    			DisplayWrnt();
	    			break;
	    		}
	        }

			// The ADR row shows only after getAdr has found a member with this stock code.
			RelativeLayout amerLayout = (RelativeLayout)mView.findViewById(R.id.amerlayout);
			if (!_adrprice.equalsIgnoreCase("")) {
				amerLayout.setVisibility(View.VISIBLE);
				TextView amerValueText = (TextView)mView.findViewById(R.id.amer_value);
				amerValueText.setText(globalCommonFunction._fixStrNumDot("" + _adrprice, 3));
				
			} else {
				amerLayout.setVisibility(View.GONE);
			}

			TextView h;
			RelativeLayout layout;		
			// Related A-share rows for HK stocks, which again require all four related keys.
			if (_stockInfoDetail.containsKey("rstockPrice") && (_stockInfoDetail
					.containsKey("rstockPriceChange"))
					&& (_stockInfoDetail.containsKey("rstockPCTPriceChange"))
					&& (_stockInfoDetail.containsKey("rstockCode"))) {
				
				if (_stockInfoDetail.containsKey("rstockCode")) {
					TextView HStock = (TextView)mView.findViewById(R.id.relatedStock);
					HStock.setText(cBasicUqil.TranlateCn("A\u80a1") + _stockInfoDetail.get("rstockCode").toString() +cBasicUqil.TranlateCn("(\u4eba\u6c11\u5e63)" )); 
					HStock.setTypeface(null, Typeface.NORMAL);
					
					TextView HStockDiff = (TextView)mView.findViewById(R.id.relateddiffStock);
					HStockDiff.setText(cBasicUqil.TranlateCn("H\u80a1\u8f03A\u80a1\u5dee\u5e45"));
					HStockDiff.setTypeface(null, Typeface.NORMAL);
				}
				
				if (_stockInfoDetail.containsKey("rate") && (_stockInfoDetail.get("stockPrice")!=null) ) {
					try {
						TextView a= (TextView)mView.findViewById(R.id.relateddiffprcie);
						// In this branch SHPrice holds the related price and HKPrice holds this
						// stock's price. The result therefore compares this price, divided by the
						// rate, against the related one. Example: price 11.0, rate 1.1 and related
						// 9.5 give 5.26.
						Double SHPrice = Double.parseDouble(_stockInfoDetail.get("rstockPrice").toString()); 
						Double HKPrice = Double.parseDouble(_stockInfoDetail.get("stockPrice").toString());
						Double d = Double.parseDouble(_stockInfoDetail.get("rate").toString());
						// percentage difference against the related stock, converted by the exchange rate
						double relatedDiffPercent = (((HKPrice/d) -  SHPrice ) /  SHPrice)*100;
						relatedDiffPercent = Math.round(relatedDiffPercent * (100)) / (double) 100;
						a.setText(globalCommonFunction._fixStrNumDot("" + format.format(relatedDiffPercent), 2) + "%");
						a.setTextColor(SetTextColor(relatedDiffPercent+""));
						a.setTypeface(null, Typeface.BOLD);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// Adds a plus sign to the related change when it has no minus sign.
				String plusOrMinusString2 = "";
				if (!_stockInfoDetail.get("rstockPriceChange").toString().contains("-")){
					plusOrMinusString2 = "+";
				}
				
				if (_stockInfoDetail.containsKey("rstockPrice")) {
					h = (TextView)mView.findViewById(R.id.relatedprcie);
					
					h.setText("  "+_stockInfoDetail.get("rstockPrice").toString());					
					
					h.setTextColor(SetTextColor(_stockInfoDetail.get("rstockPCTPriceChange").toString()));
					h.setTypeface(null, Typeface.BOLD);
				}
				if (_stockInfoDetail.containsKey("rstockPriceChange")) {
					h = (TextView)mView.findViewById(R.id.relatedprcieCh);
					h.setTextColor(SetTextColor(_stockInfoDetail.get("rstockPCTPriceChange").toString()));
					h.setText("  "+plusOrMinusString2+_stockInfoDetail.get("rstockPriceChange").toString());
					
					h.setTypeface(null, Typeface.BOLD);
				}
				// 跌升百分比
				if (_stockInfoDetail.containsKey("rstockPCTPriceChange")) {
					h = (TextView)mView.findViewById(R.id.relatedprcieChb);
					h.setTextColor(SetTextColor(_stockInfoDetail.get("rstockPCTPriceChange").toString()));
					h.setText("  ("+plusOrMinusString2+_stockInfoDetail
							.get("rstockPCTPriceChange").toString()+")");
					h.setTypeface(null, Typeface.BOLD);
				}
				
				// The related container is shown only when the saved ahqoute setting is 1. The
				// helper's static context is set just before the lookup, and the diff container is
				// not touched in this branch.
				layout = (RelativeLayout) mView.findViewById(R.id.relatedcontainer);
cBasicSharePerferenceHelper.m_Context=mActivity;
	        	if (cBasicSharePerferenceHelper.GetSavedStringByKey("ahqoute").equalsIgnoreCase("1"))
		        	layout.setVisibility(View.VISIBLE);
		        else
		        	layout.setVisibility(View.GONE);
	        	
			} else {
				layout = (RelativeLayout) mView.findViewById(R.id.relatedcontainer);
				layout.setVisibility(View.GONE);
				layout = (RelativeLayout) mView.findViewById(R.id.relateddiffcontainer);
				layout.setVisibility(View.GONE);
			}
			
		}      

        // Runs for every branch. The connection type that CheckIsSZConnected added picks the
        // badge, which is resized to 50 by 20 dp and centred. An unrecognised type still gets the
        // resize but keeps the current image.
        if (_stockInfoDetail.containsKey("StockConnect"))
        {
        	ImageView temp = (ImageView) mView.findViewById(R.id.hkstock);
            globalPub = (globalApp) this.mActivity.getApplication();
  		    int width = (int) globalPub.pxFromDp(50);
  		    int height = (int) globalPub.pxFromDp(20);
  		    LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(width, height);
  		    parms.gravity = Gravity.CENTER;
  		    temp.setLayoutParams(parms);        		   	
  		    if (_stockInfoDetail.get("StockConnect").toString().equalsIgnoreCase("SHCONNECT"))
  		    	temp .setImageResource(R.drawable.btn_shconn);
  		    else if (_stockInfoDetail.get("StockConnect").toString().equalsIgnoreCase("SZCONNECT"))
  		    	temp .setImageResource(R.drawable.btn_szconn);
  		    else if (_stockInfoDetail.get("StockConnect").toString().equalsIgnoreCase("HKCONNECT") || _stockInfoDetail.get("StockConnect").toString().equalsIgnoreCase("HKSHCONNECT"))
  		    	temp .setImageResource(R.drawable.btn_hkconn);
  		    else if (_stockInfoDetail.get("StockConnect").toString().equalsIgnoreCase("HKSZCONNECT"))
  		    	temp .setImageResource(R.drawable.btn_hkszconn);
  		    else if (_stockInfoDetail.get("StockConnect").toString().equalsIgnoreCase("HKSHSZCONNECT"))
  		    	temp .setImageResource(R.drawable.btn_hkshszconn);
        }
        
	}

    /**
     * Draws the 40-cell up/down grid. When today's update is newer than the grid's date, today's
     * rise or fall, taken from the sign of _stockPriceChange, goes into the first pending column
     * end. Every later column end is then hidden.
     */
    protected void _initUpDownStatus() {
        int _c = _statusItemsList.size();
        // Cells 0 to 39 and the date entry at 40 are all required; with fewer entries the grid is
        // left as it was.
        if (_c >= 41) {
            // Removing the slashes and keeping 8 characters turns a slash-separated date and time
            // into its 8 date digits.
            if (_updatetimeO != null && _updatetimeO.length() > 8) {
                _updatetimeO = _updatetimeO.replaceAll("/", "");
                _updatetimeO = _updatetimeO.substring(0, 8);
            }
            String _sDate = "";
            if (_c >= 41) {                
                // Without a date in entry 40, nothing is drawn.
                if (!_statusItemsList.get(40).containsKey("date")){
                    return;
                }
                
                _sDate = _statusItemsList.get(40).get("date").toString();
            }

            int _v01 = globalCommonFunction._strToInt(_updatetimeO);
            int _v02 = globalCommonFunction._strToInt(_sDate);
            float _pc = globalCommonFunction._strToFloat(_stockPriceChange);

            int _pStatus;

            if (_pc > 0)
                _pStatus = 1;
            else if (_pc == 0)
                _pStatus = 0;
            else
                _pStatus = -1;

			// An update newer than the grid's date means today's cell may need filling.
			boolean _bNeedProcess = (_v01 > _v02) ? true : false;
			
			if (_c > 40) _c = 40;
			boolean _bColEmpty = false;
			HashMap<String,Object> _infoItem;
			
			// Checks the five column ends, entries 7, 15, 23, 31 and 39. If any value is missing,
			// or none of them holds the -2 marker, the columns are treated as empty, so the first
			// column end takes today's status.
			if (_bNeedProcess == true) {
				int _countEmpty = 0;
				for (int i = 1; i <= 5; i++) {
					_infoItem = _statusItemsList.get((i * 8) - 1);
					if (_infoItem.containsKey("itemvalue") == false) {
						_bColEmpty = true;
						break;
					}
					String _strBias = _infoItem.get("itemvalue").toString();
		
					if (_strBias.equalsIgnoreCase("-2")) {
						_countEmpty += 1;	
					}
				}			
				if (_countEmpty == 0)
					_bColEmpty = true;			
			}
			
            boolean _b = false;
            boolean _bFirstStop = false;
            
            // Loops over 40 cells. The values 1, 0 and -1 map to raise, stop and drop; null, -2
            // and anything else map to rest unless they are replaced below.
            for (int i = 0; i < _c; i++) {
                _infoItem = _statusItemsList.get(i);

				String _str = (!_infoItem.containsKey("itemvalue")) ? "null" : _infoItem.get("itemvalue").toString();
				int _iStatus = -10;
                
				//				-10 is no result  -1 is down   0 is stop   1 is up
				if (_str.equalsIgnoreCase("null"))
					_iStatus = -10;
				else if (_str.equalsIgnoreCase("0"))
					_iStatus = 0;
				else if (_str.equalsIgnoreCase("-1"))
					_iStatus = -1;
				else if (_str.equalsIgnoreCase("1"))
					_iStatus = 1;
				else
					_iStatus = -10;

				// 欄位無資料時, 用今天的升跌
				if (_bColEmpty == true) {
					if (_b == false) {
						if ((i + 1) % 8 == 0) {
							_b = true;
							_iStatus = _pStatus;	
						}
					}
				}
				
				// Otherwise the first column end holding -2 takes today's status. Example: column
				// ends 1, -2, -2, -2, -2 with a newer update keep entry 7 as raise, put today's
				// status in entry 15, and hide entries 23, 31 and 39.
				if (_bNeedProcess == true) {
					if (_b == false) {
						if ((i + 1) % 8 == 0) {							
							if (_str.equalsIgnoreCase("-2")) {
								_b = true;
								_iStatus = _pStatus;	
							}
						}
					}	
				}			

				// _bFirstStop turns on at the end of the iteration that filled today's cell, so
				// only the column ends after it are hidden.
				if (_bFirstStop == true)
                    if ((i + 1) % 8 == 0)
                   	 	_iStatus = -11;
				
				ImageView _imageView = (ImageView) mView.findViewById(statusItems[i]);
				
				// Hidden cells (-11) are set to GONE; every other cell gets one of four drawables.
				switch (_iStatus) {
					case 1:
						_imageView.setImageResource(R.drawable.icon_18road_box_raise);
						break;
					case 0:
						_imageView.setImageResource(R.drawable.icon_18road_box_stop);
						break;
					case -1:
						_imageView.setImageResource(R.drawable.icon_18road_box_drop);
						break;
					case -10:
						_imageView.setImageResource(R.drawable.icon_18road_box_rest);
						break;
					case -11:
						_imageView.setVisibility(View.GONE);
						break;
				}

                if (_b == true)
                    _bFirstStop = true;
            }
        }
    }
    

    
    /**
     * Returns red when the text contains a minus sign anywhere and green otherwise, both passed
     * through getStockColorcode. Example: -0.5 is red, while 0 and 1.2 are green.
     */
    public int SetTextColor(final String text) {
        if (text.contains("-") == true) {
            return globalApp.getStockColorcode(Color.rgb(0xda, 0x00, 0x00));
        }
       return globalApp.getStockColorcode(Color.rgb(0x00, 0x88, 0x00));
    }

    /**
     * Rows for a plain stock: month high and low, EPS, issued shares, market value and dividend.
     * _eps and _dividend come from the eps and dps keys read earlier in _initTextValue.
     */
    public void DisplayNormalStock() {
        ImageView temp = (ImageView) mView.findViewById(R.id.hkstock);
        temp.setImageResource(R.drawable.bt_hk);

        TextView _Right3Title = (TextView) mView.findViewById(R.id.right3title);
        TextView _Right4Title = (TextView) mView.findViewById(R.id.right4title);
        _Right3Title.setText(cBasicUqil.TranlateCn("市盈率(倍)"));
        _Right4Title.setText(cBasicUqil.TranlateCn("息率"));

        TextView _monthHighTitle = (TextView) mView.findViewById(R.id.stntitle);
        TextView _monthHigh = (TextView) mView.findViewById(R.id.stn);
        _monthHigh.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        _monthHighTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        _monthHigh.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        _monthHigh.setText(globalCommonFunction._fixStrNumDot("" + m_StockMoreData.get("mthHigh").toString(), 3));
        _monthHighTitle.setText(cBasicUqil.TranlateCn("一個月高"));

        TextView _monthLowTitle = (TextView) mView.findViewById(R.id.epstitle);
        TextView _monthLow = (TextView) mView.findViewById(R.id.eps);
        _monthLowTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        _monthLow.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        _monthLow.setText(globalCommonFunction._fixStrNumDot("" + m_StockMoreData.get("mthLow").toString(), 3));
        _monthLowTitle.setText(cBasicUqil.TranlateCn("一個月低"));
        _monthLow.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        TextView yearInterestTitle = (TextView) mView.findViewById(R.id.epstitle1);
        TextView yearInterest = (TextView) mView.findViewById(R.id.eps1);
        yearInterestTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        yearInterest.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        yearInterestTitle.setText(cBasicUqil.TranlateCn("全年每股盈利"));
        yearInterest.setText("");
        double tmp, a;
        // A null or non-numeric _eps throws here. The exception leaves through _initTextValue into
        // the catch in _initAfterFirstInit, so the rows below are not written in that run.
        tmp = Math.round(Double.parseDouble(_eps) * 1000) / 1000.0;
        DecimalFormat _formator3 = new DecimalFormat("##,###,###,###,###.###");
        try {
            yearInterest.setText(globalCommonFunction._fixStrNumDot(_formator3.format(tmp),3) + "元");
        } catch (Exception e) {
            Log.d("StockQuoteFragment", "aaa : DisplayNormalStock() : exception1");
        }
        TextView totalstockTile = (TextView) mView.findViewById(R.id.totalSumtitle);
        TextView totalstock = (TextView) mView.findViewById(R.id.totalSum);
        totalstockTile.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        totalstock.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        totalstockTile.setText(cBasicUqil.TranlateCn("發行股數"));

        // Without the issued-share count, - is shown and the field is set to 0. The market value
        // below therefore becomes 0, and later runs take the numeric branch.
        if (_totalPriceValue.equalsIgnoreCase("-")) {
            totalstock.setText(_totalPriceValue);
            _totalPriceValue = "0";
        } else {
            // Shares use the same two-unit scaling with 3 decimals.
            a = Double.parseDouble(_totalPriceValue);
            a = Math.round(a * 1000) / 1000.0;
            if (a >= 100000000) {
                a /= 100000000.0;
                a = Math.round(a * 1000) / 1000.0;
                totalstock.setText(globalCommonFunction._fixStrNumDot(_formator3.format(a),3) + cBasicUqil.TranlateCn("億")); 
            } else if (a >= 10000) {
                a /= 10000;
                a = Math.round(a * 1000) / 1000.0;
                totalstock.setText(globalCommonFunction._fixStrNumDot(_formator3.format(a),3) + cBasicUqil.TranlateCn("萬"));
            } else {
                a = Math.round(a * 1000) / 1000.0;
                totalstock.setText(globalCommonFunction._fixStrNumDot(_formator3.format(a),3));
            }
        }

        TextView totalValueTile = (TextView) mView.findViewById(R.id.dividendtitle);
        TextView totalValue = (TextView) mView.findViewById(R.id.dividend);
        totalValueTile.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        totalValue.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        try {
            String price = _stockInfoDetail.get("stockPrice").toString();
            totalValueTile.setText(cBasicUqil.TranlateCn("總市值"));
            // The market value is shares times price. Example: 1,000,000,000 shares at 12.5 give
            // 12,500,000,000, which scales to 125 with the larger unit's suffix. A parse failure
            // leaves the value text unchanged.
            a = Double.parseDouble(_totalPriceValue) * Double.parseDouble(price);
            if (a >= 100000000) {
                a /= 100000000.0;
                a = Math.round(a * 1000) / 1000.0;
                totalValue.setText(globalCommonFunction._fixStrNumDot(_formator3.format(a),3) + cBasicUqil.TranlateCn("億"));
            } else if (a >= 10000) {
                a /= 10000;
                a = Math.round(a * 1000) / 1000.0;
                totalValue.setText(globalCommonFunction._fixStrNumDot(_formator3.format(a),3) + cBasicUqil.TranlateCn("萬"));
            } else {
                a = Math.round(a * 1000) / 1000.0;
                totalValue.setText(globalCommonFunction._fixStrNumDot(_formator3.format(a),3));
            }
        } catch (Exception e) {
            Log.d("StockQuoteFragment", "aaa : DisplayNormalStock() : exception2");
        }

        TextView yearearnTitle = (TextView) mView.findViewById(R.id.dividendtitle1);
        TextView yearearn = (TextView) mView.findViewById(R.id.dividend1);
        yearearnTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        yearearn.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        yearearnTitle.setText(cBasicUqil.TranlateCn("全年每股派息"));
        yearearn.setText(globalCommonFunction._fixStrNumDot(_dividend, 3) + cBasicUqil.TranlateCn("元"));

    }

    /**
     * Rows for type 2. stkPrice, cbbcCPrice and cnvRatio must parse, or the method throws before
     * the rows that follow them are written.
     */
    public void DisplayCB() {
        ImageView temp = (ImageView) mView.findViewById(R.id.hkstock);
        temp.setImageResource(R.drawable.btn_cbbc);

        TextView _Right3Title = (TextView) mView.findViewById(R.id.right3title);
        TextView _Right3 = (TextView) mView.findViewById(R.id.stockPE);
        TextView _Right4Title = (TextView) mView.findViewById(R.id.right4title);
        TextView _Right4 = (TextView) mView.findViewById(R.id.stockIR);
        _Right3Title.setText(cBasicUqil.TranlateCn("行使價"));
        _Right4Title.setText(cBasicUqil.TranlateCn("收回價"));

        double a;
        DecimalFormat _formator = new DecimalFormat("##,###,###,###,###.###");
        a = Double.parseDouble(m_StockMoreData.get("stkPrice").toString());
        a = Math.round(a * 1000) / 1000.0;
        _Right3.setText(globalCommonFunction._fixStrNumDot("" + _formator.format(a),3));

        a = Double.parseDouble(m_StockMoreData.get("cbbcCPrice").toString());
        a = Math.round(a * 1000) / 1000.0;
        _Right4.setText(globalCommonFunction._fixStrNumDot("" + _formator.format(a),3));

        TextView _monthHighTitle = (TextView) mView.findViewById(R.id.stntitle);
        TextView _monthHigh = (TextView) mView.findViewById(R.id.stn);
        _monthHigh.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        _monthHighTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        _monthHigh.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // The month high and low may hold the - placeholder set in _initTextValue, which is shown
        // as it is.
        if (!m_StockMoreData.get("mthHigh").toString().equalsIgnoreCase("-")) {
            a = Double.parseDouble(m_StockMoreData.get("mthHigh").toString());
            a = Math.round(a * 1000) / 1000.0;
            _monthHigh.setText(globalCommonFunction._fixStrNumDot("" + _formator.format(a),3));
        } else
            _monthHigh.setText(m_StockMoreData.get("mthHigh").toString());
        _monthHighTitle.setText(cBasicUqil.TranlateCn("一個月高"));

        TextView _monthLowTitle = (TextView) mView.findViewById(R.id.epstitle);
        TextView _monthLow = (TextView) mView.findViewById(R.id.eps);
        _monthLowTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        _monthLow.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        _monthLow.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        if (!m_StockMoreData.get("mthLow").toString().equalsIgnoreCase("-")) {
            a = Double.parseDouble(m_StockMoreData.get("mthLow").toString());
            a = Math.round(a * 1000) / 1000.0;
            _monthLow.setText(globalCommonFunction._fixStrNumDot("" + _formator.format(a),3));
        } else
            _monthLow.setText(m_StockMoreData.get("mthLow").toString());
        _monthLowTitle.setText(cBasicUqil.TranlateCn("一個月低"));

        TextView yearInterestTitle = (TextView) mView.findViewById(R.id.epstitle1);
        TextView yearInterest = (TextView) mView.findViewById(R.id.eps1);
        yearInterestTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        yearInterest.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        yearInterestTitle.setText(cBasicUqil.TranlateCn("換股比率"));

        a = Double.parseDouble(m_StockMoreData.get("cnvRatio").toString());
        a = Math.round(a * 1000) / 1000.0;
        yearInterest.setText(globalCommonFunction._fixStrNumDot("" + _formator.format(a),3));

        TextView totalstockTile = (TextView) mView.findViewById(R.id.totalSumtitle);
        TextView totalstock = (TextView) mView.findViewById(R.id.totalSum);
        totalstockTile.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        totalstock.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        totalstockTile.setText(cBasicUqil.TranlateCn("槓桿比率"));

        yearInterestTitle.setText(cBasicUqil.TranlateCn("換股比率"));

        // gearing and premium exist only once the warrant feed has answered; until then these rows
        // keep their previous text.
        if (m_StockMoreData.containsKey("gearing")) {
            a = Double.parseDouble(m_StockMoreData.get("gearing").toString());
            a = Math.round(a * 1000) / 1000.0;
            totalstock.setText(globalCommonFunction._fixStrNumDot("" + _formator.format(a),3));
        }

        TextView totalValueTile = (TextView) mView.findViewById(R.id.dividendtitle);
        TextView totalValue = (TextView) mView.findViewById(R.id.dividend);
        totalValueTile.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        totalValue.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        totalValueTile.setText(cBasicUqil.TranlateCn("溢價"));

        if (m_StockMoreData.containsKey("premium")) {
            a = Double.parseDouble(m_StockMoreData.get("premium").toString());
            a = Math.round(a * 1000) / 1000.0;
            totalValue.setText(globalCommonFunction._fixStrNumDot("" + _formator.format(a),3) + "%");
        }

        TextView yearearnTitle = (TextView) mView.findViewById(R.id.dividendtitle1);
        TextView yearearn = (TextView) mView.findViewById(R.id.dividend1);
        yearearnTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        yearearn.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        yearearnTitle.setText(cBasicUqil.TranlateCn("到期日"));

        // maturity is yyyyMMdd, shown as yyyy/MM/dd
        yearearn.setText(m_StockMoreData.get("maturity").toString().substring(0, 4) + "/"
                + m_StockMoreData.get("maturity").toString().substring(4, 6) + "/"
                + m_StockMoreData.get("maturity").toString().substring(6, 8));
    }

    /**
     * Runnable for the background load that initFirstData starts. initListFromXML performs
     * blocking reads, so it must stay off the main thread.
     */
    class myInitFirstDataThread implements Runnable{
        public void run() {
            initListFromXML();
        }
    }

    /**
     * Rows for type 3, placed in different slots from DisplayCB: gearing in the right column,
     * premium in the total row, and maturity in the value row.
     */
    public void DisplayWrnt(){

        DecimalFormat _formator = new DecimalFormat("##,###,###,###,###.###");
        final ImageView temp;
        TextView _monthHigh;
        TextView _monthHighTitle;
        double value = 0.000;

        temp = (ImageView) mView.findViewById(R.id.hkstock);
        temp.setImageResource(R.drawable.btn_wrnt);

        _monthHighTitle = (TextView) mView.findViewById(R.id.stntitle);
        _monthHigh = (TextView) mView.findViewById(R.id.stn);
        _monthHigh.setGravity(Gravity.CENTER | Gravity.RIGHT);
        _monthHighTitle.setGravity(Gravity.CENTER | Gravity.LEFT);
        if (m_StockMoreData.get("mthHigh").toString().equalsIgnoreCase("-") == false) {

            value = Double.parseDouble(m_StockMoreData.get("mthHigh").toString());
            value = Math.round(value * 1000) / 1000.00;

            _monthHigh.setText(globalCommonFunction._fixStrNumDot((new StringBuilder()).append(_formator.format(value)).toString(), 3));
        } else {
            _monthHigh.setText(m_StockMoreData.get("mthHigh").toString());
        }
        _monthHighTitle.setText(cBasicUqil.TranlateCn("一個月高"));
        _monthHigh.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);


        TextView _monthLow;
        TextView _monthLowTitle;
        _monthLowTitle = (TextView) mView.findViewById(R.id.epstitle); // 一個月低
        _monthLow = (TextView) mView.findViewById(R.id.eps);
        _monthLowTitle.setGravity(Gravity.CENTER | Gravity.LEFT);
        _monthLow.setGravity(Gravity.CENTER | Gravity.RIGHT);
        _monthLow.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        if (m_StockMoreData.get("mthLow").toString().equalsIgnoreCase("-") == false) {

            value = Double.parseDouble(m_StockMoreData.get("mthLow").toString());
            value = Math.round(value * 1000) / 1000.00;

            _monthLow.setText(globalCommonFunction._fixStrNumDot((new StringBuilder()).append(_formator.format(value)).toString(), 3));
        } else {
            _monthLow.setText(m_StockMoreData.get("mthLow").toString());
        }
        _monthLowTitle.setText(cBasicUqil.TranlateCn("一個月低"));

        TextView yearInterestTitle;
        TextView yearInterest;
        yearInterestTitle = (TextView) mView.findViewById(R.id.epstitle1);
        yearInterest = (TextView) mView.findViewById(R.id.eps1);
        yearInterestTitle.setGravity(Gravity.CENTER | Gravity.LEFT);
        yearInterest.setGravity(Gravity.CENTER | Gravity.RIGHT);
        yearInterestTitle.setText(cBasicUqil.TranlateCn("換股比率"));
        value = Double.parseDouble(m_StockMoreData.get("cnvRatio").toString());
        value = Math.round(value * 1000) / 1000.00;
        yearInterest.setText(globalCommonFunction._fixStrNumDot((new StringBuilder()).append(_formator.format(value)).toString(), 3));

        TextView _Right3Title;
        TextView _Right3;
        TextView _Right4Title;
        TextView _Right4;
        _Right3Title = (TextView) mView.findViewById(R.id.right3title);
        _Right3 = (TextView) mView.findViewById(R.id.stockPE);
        _Right4Title = (TextView) mView.findViewById(R.id.right4title);
        _Right4 = (TextView) mView.findViewById(R.id.stockIR);
        _Right3Title.setText(cBasicUqil.TranlateCn("行使價"));
        _Right4Title.setText(cBasicUqil.TranlateCn("槓桿比率"));
        value = Double.parseDouble(m_StockMoreData.get("stkPrice").toString());
        value = Math.round(value * 1000) / 1000.00;
        _Right3.setText(globalCommonFunction._fixStrNumDot((new StringBuilder()).append(_formator.format(value)).toString(), 3));
        if(m_StockMoreData.containsKey("gearing") == true) {
            value = Double.parseDouble(m_StockMoreData.get("gearing").toString());
            value = Math.round(value * 1000) / 1000.00;
            _Right4.setText(globalCommonFunction._fixStrNumDot((new StringBuilder()).append(_formator.format(value)).toString(), 3));
        }

        TextView totalstockTile;
        TextView totalstock;
        totalstockTile = (TextView) mView.findViewById(R.id.totalSumtitle);
        totalstock = (TextView) mView.findViewById(R.id.totalSum);
        totalstockTile.setGravity(Gravity.CENTER | Gravity.LEFT);
        totalstock.setGravity(Gravity.CENTER | Gravity.RIGHT);
        totalstockTile.setText(cBasicUqil.TranlateCn("溢價"));
        if(m_StockMoreData.containsKey("premium") == true) {
            value = Double.parseDouble(m_StockMoreData.get("premium").toString());
            value = Math.round(value * 1000) / 1000.00;
            totalstock.setText(globalCommonFunction._fixStrNumDot((new StringBuilder()).append(_formator.format(value)).toString(), 3) +"%");
        }

        TextView totalValueTile;
        TextView totalValue;
        totalValueTile = (TextView) mView.findViewById(R.id.dividendtitle);
        totalValue = (TextView) mView.findViewById(R.id.dividend);
        totalValueTile.setGravity(Gravity.CENTER | Gravity.LEFT);
        totalValue.setGravity(Gravity.CENTER | Gravity.RIGHT);
        totalValueTile.setText(cBasicUqil.TranlateCn("到期日"));

        totalValue.setText((new StringBuilder()).append(m_StockMoreData.get("maturity").toString().substring(0, 4)).append("/").append(m_StockMoreData.get("maturity").toString().substring(4, 6)).append("/").append(m_StockMoreData.get("maturity").toString().substring(6, 8)).toString());

        TextView yearearnTitle;
        TextView yearearn;
        yearearnTitle = (TextView) mView.findViewById(R.id.dividendtitle1);
        yearearn = (TextView) mView.findViewById(R.id.dividend1);
        yearearnTitle.setGravity(Gravity.CENTER | Gravity.LEFT);
        yearearn.setGravity(Gravity.CENTER | Gravity.RIGHT);
        yearearnTitle.setText(cBasicUqil.TranlateCn("剩餘日數"));

        // days left until maturity, counting today
        int ReturnDay = 0;
        try {

            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

            Date curDate = formatter.parse(m_StockMoreData.get("maturity").toString());
            String format = formatter.format(new Date());

            Date Today = formatter.parse(format);

            long diff = curDate.getTime() - Today.getTime();

            // Example: a maturity 10 days after today gives a diff of 10 days and a result of 11.
            // A past maturity is clamped to 0, and an unparsable one leaves 0.
            ReturnDay = (int) (diff / (1000 * 60 * 60 * 24)) + 1;

            if(ReturnDay < 0) {
                ReturnDay = 0;
            }
        } catch (Exception e) {
            Log.i("sdf", "get data error " + e);
            Log.d("StockQuoteFragment","aaa : DisplayWrnt() : exception1");
        }

        yearearn.setText((new StringBuilder()).append(ReturnDay).toString());
    }

    /**
     * Must run after the layout is inflated and before the other rows are bound. For SH/SZ it
     * hides the rows that market never fills, along with the grid and the related container, and
     * it rebinds ahStock.
     */
    public void InitMore() {
        if (mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailBoxSCEI) || mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailHSIBox)) {
            m_MthHighestText = (TextView) mView.findViewById(R.id.monthHighest);
            m_MthLowestText = (TextView) mView.findViewById(R.id.monthLowest);
        } else if (mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailsSH) || mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailsSZ)) {
            // Hides the rows that the SH/SZ branch of _initTextValue never writes.
            TextView tmp;
            tmp = (TextView) mView.findViewById(R.id.epstitle1);
            tmp.setVisibility(View.GONE);

            tmp = (TextView) mView.findViewById(R.id.dividendtitle1);
            tmp.setVisibility(View.GONE);

            tmp = (TextView) mView.findViewById(R.id.eps1);
            tmp.setVisibility(View.GONE);

            tmp = (TextView) mView.findViewById(R.id.dividend1);
            tmp.setVisibility(View.GONE);

            tmp = (TextView) mView.findViewById(R.id.epstitle);
            tmp.setVisibility(View.GONE);

            tmp = (TextView) mView.findViewById(R.id.dividendtitle);
            tmp.setVisibility(View.GONE);

            tmp = (TextView) mView.findViewById(R.id.eps);
            tmp.setVisibility(View.GONE);

            tmp = (TextView) mView.findViewById(R.id.dividend);
            tmp.setVisibility(View.GONE);

            tmp = (TextView) mView.findViewById(R.id.totalSumtitle);
            tmp.setVisibility(View.GONE);
            tmp = (TextView) mView.findViewById(R.id.right4title);
            tmp.setVisibility(View.GONE);
            tmp = (TextView) mView.findViewById(R.id.right3title);
            tmp.setVisibility(View.GONE);
            tmp = (TextView) mView.findViewById(R.id.left3);
            tmp.setVisibility(View.GONE);
            tmp = (TextView) mView.findViewById(R.id.left4);
            tmp.setVisibility(View.GONE);
            tmp = (TextView) mView.findViewById(R.id.stntitle);
            tmp.setVisibility(View.GONE);
            tmp = (TextView) mView.findViewById(R.id.stockPE);
            tmp.setVisibility(View.GONE);
            tmp = (TextView) mView.findViewById(R.id.stockIR);
            tmp.setVisibility(View.GONE);

            tmp = (TextView) mView.findViewById(R.id.totalSum);
            tmp.setVisibility(View.GONE);
            tmp = (TextView) mView.findViewById(R.id.stockPrice52WHigh);
            tmp.setVisibility(View.GONE);
            tmp = (TextView) mView.findViewById(R.id.stockPrice52WLow);
            tmp.setVisibility(View.GONE);
            tmp = (TextView) mView.findViewById(R.id.stn);
            tmp.setVisibility(View.GONE);
            LinearLayout tmpb = (LinearLayout) mView.findViewById(R.id.upDownStatusLayoutParent);
            tmpb.setVisibility(View.GONE);
            ahStock = (ImageView)mView.findViewById(R.id.shastock);
            ahStock.setVisibility(View.GONE);
            RelativeLayout tmpd = (RelativeLayout) mView.findViewById(R.id.relatedcontainer);
            tmpd.setVisibility(View.GONE);

        }
    }

    @Override
    public void refreshButtonOnClick() {
        _isProcessing = false;

        initFirstData();

        // for handling the currently used banner
        loadRevampOpenXBottomBanner();
        loadMiddleBanner();

    }

    /**
     * Starts a load unless one is marked as running. It shows the dialog, sets the market badge
     * for SH/SZ and runs initListFromXML on a new thread.
     */
    private void initFirstData() {

         if (!_isProcessing) {
                _isProcessing = true;
                _progressTipsMsg = cBasicUqil.TranlateCn(getResources().getString(R.string.TIPS_LOADING_FIRST_DATA1));
                _showProgressBox();

                if (mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailsSH)) {
                    final ImageView temp;
                    temp = (ImageView) mView.findViewById(R.id.hkstock);
                    temp.setImageResource(R.drawable.bt_sh);
                } else if (mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailsSZ)) {
                    final ImageView temp;
                    temp = (ImageView) mView.findViewById(R.id.hkstock);
                    temp.setImageResource(R.drawable.btn_sz);
                }

                // The thread is not kept, so a started load cannot be cancelled from here.
                myInitFirstDataThread _initData = this.new myInitFirstDataThread();
                new Thread(_initData).start();

            }
    }

    /**
     * Shows an indeterminate dialog with no title. Each call stores the new dialog in
     * _progressDlg, replacing the earlier reference.
     */
    public void _showProgressBox() {
        _progressDlg=ProgressDialog.show(mActivity, "", _progressTipsMsg, true);
    }

    /**
     * Runs on the worker thread. Each branch reads its base data, sometimes with blocking calls,
     * and starts any Volley requests. When no request was started, it calls initListFinalHandle
     * itself.
     */
    protected void initListFromXML() {
        try {
            if (mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailBoxSCEI)) {
                String _url = "";

                // The SCEI source URL comes from the intent's url extra; without extras it stays
                // empty.
                Bundle bundle = mActivity.getIntent()
                        .getExtras();
                if (bundle != null) {
                    _url = bundle.getString("url");
                }
                _xmlTreatment._url = _url;

                try {
                    _infoItem = _xmlTreatment.readHSIndexBaseInfo1();
                    Log.i("print data", "print out data :" + _infoItem);
                } catch (Exception e2) {
                    _infoItem = null;
                    Log.d("StockQuoteFragment","aaa : initListFromXML() : exception1");
                }
            } else if (mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailHSIBox)) {

                String[] hsiUrls = {"http://feeds.example/js/mobile/daily/index/HSI_d.js", "http://feeds.example/js/mobile/real/index/HSI_r.js"};
                String[] hsceiUrls = {"http://feeds.example/js/mobile/daily/index/HSCEI_d.js?DSF", "http://feeds.example/js/mobile/real/index/HSCEI_r.js"};

                // Uses the HSI feeds by default, and the code HSCEI switches to the other pair.
                // Index 0 is the daily feed and index 1 is the real-time feed.
                String[] url = hsiUrls;

                if (_stockCode.equalsIgnoreCase("HSCEI")) {
                    url = hsceiUrls;
                }

                ArrayList<HashMap<String, String>> mylist = null;

                // getRemoteJs blocks and returns null on failure. In that case tmp.length()
                // throws, and the outer catch finishes the load.
                JSONArray tmp = getRemoteJs(url[0], 0);

                mylist = new ArrayList<HashMap<String, String>>();

                for (int i = 0; i < tmp.length(); i++) {
                    HashMap<String, String> map = null;
                    try {
                        map = JsonParserDaily(tmp.getJSONObject(i));
                        if (map != null) {
                            mylist.add(map);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("StockQuoteFragment","aaa : initListFromXML() : exception2");
                    }
                }

                m_DailyFeed = null;
                m_DailyFeed = mylist;

                ArrayList<HashMap<String, String>> mylist2 = null;

                tmp = getRemoteJs(url[1], 0);

                mylist2 = new ArrayList<HashMap<String, String>>();

                for (int i = 0; i < tmp.length(); i++) {
                    HashMap<String, String> map = null;
                    try {
                        map = JsonParserLive(tmp.getJSONObject(i));
                        if (map != null) {
                            mylist2.add(map);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("StockQuoteFragment","aaa : initListFromXML() : exception3");
                    }
                }

                m_LiveFeed = null;
                m_LiveFeed = mylist2;
                Log.i("test", "logic" + mylist);

                // Up/down grid for the index; a failed read keeps the previous list.
                _xmlTreatment.setKey1(_stockCode);
                try {
                    _xmlTreatment._url = "http://203.0.113.10/fin/xml/updown/d1/" + _stockCode + "_updown.xml";
                    _statusItemsList = _xmlTreatment.readUpDownStatusList1();
                } catch (Exception e2) {
                    Log.d("StockQuoteFragment","aaa : initListFromXML() : exception4");
                }
            } else if (mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailsSH)) {
                try {
                    Log.i("test", "log code :" + _stockCode);
                    // SH branch: reads the base detail, then starts the connection-type request,
                    // then copies the related H-share's quote under r-prefixed keys. A related
                    // code longer than 3 characters also triggers the exchange-rate request, which
                    // chains on to getDailyData.
                    _stockInfoDetail = _xmlTreatment.readStockBaseInfoDetailSH(_stockCode);

                    CheckIsSZConnected();

                    // if found the corresponding stockCode is not null,
                    // then do another reading on the corresponding stockCode
                    if(_stockInfoDetail.get("relatedStock").toString().length() > 3)
                    {
                        HashMap<String, Object> tmp = _xmlTreatment
                                .readStockBaseInfoDetailCode(_stockInfoDetail
                                        .get("relatedStock").toString());

                        if (tmp.containsKey("stockCode")) {
                            _stockInfoDetail.put("rstockCode", tmp.get("stockCode")
                                    .toString());

                            Log.i("log", "logout data rstockCode " + _stockInfoDetail.get("rstockCode").toString());
                        }

                        if (tmp.containsKey("stockPrice")) {
                            _stockInfoDetail.put("rstockPrice", tmp.get("stockPrice")
                                    .toString());

                            Log.i("log", "logout data rstockPrice " + _stockInfoDetail.get("rstockPrice").toString());
                        }
                        if (tmp.containsKey("stockPCTPriceChange")) {
                            _stockInfoDetail.put("rstockPCTPriceChange", tmp
                                    .get("stockPCTPriceChange").toString());

                            Log.i("log", "logout data rstockPCTPriceChange " + _stockInfoDetail.get("rstockPCTPriceChange").toString());
                        }
                        if (tmp.containsKey("stockPriceChange")) {
                            _stockInfoDetail.put("rstockPriceChange", tmp
                                    .get("stockPriceChange").toString());
                            Log.i("log", "logout data stockPriceChange " + _stockInfoDetail.get("rstockPriceChange").toString());
                        }

                        isVolleyLoaded = true;
                        getRmbRate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("StockQuoteFragment", "aaa : initListFromXML() : exception5");
                }
            } else if (mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailsSZ)) {
                try {
                    Log.i("test", "log code :" + _stockCode);
                    _stockInfoDetail = _xmlTreatment.readStockBaseInfoDetailSZ(_stockCode);
                    CheckIsSZConnected();
                    // if found the corresponding stockCode is not null,
                    // then do another reading on the corresponding stockCode
                    if(_stockInfoDetail.get("relatedStock").toString().length() > 1)
                    {
                        HashMap<String, Object> tmp = _xmlTreatment
                                .readStockBaseInfoDetailCode(_stockInfoDetail
                                        .get("relatedStock").toString());

                        if (tmp.containsKey("stockCode")) {
                            _stockInfoDetail.put("rstockCode", tmp.get("stockCode")
                                    .toString());

                            Log.i("log", "logout data rstockCode " + _stockInfoDetail.get("rstockCode").toString());
                        }

                        if (tmp.containsKey("stockPrice")) {
                            _stockInfoDetail.put("rstockPrice", tmp.get("stockPrice")
                                    .toString());

                            Log.i("log", "logout data rstockPrice " + _stockInfoDetail.get("rstockPrice").toString());
                        }
                        if (tmp.containsKey("stockPCTPriceChange")) {
                            _stockInfoDetail.put("rstockPCTPriceChange", tmp
                                    .get("stockPCTPriceChange").toString());

                            Log.i("log", "logout data rstockPCTPriceChange " + _stockInfoDetail.get("rstockPCTPriceChange").toString());
                        }
                        if (tmp.containsKey("stockPriceChange")) {
                            _stockInfoDetail.put("rstockPriceChange", tmp
                                    .get("stockPriceChange").toString());
                            Log.i("log", "logout data stockPriceChange " + _stockInfoDetail.get("rstockPriceChange").toString());
                        }

                        isVolleyLoaded = true;
                        getRmbRate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("StockQuoteFragment", "aaa : initListFromXML() : exception5");
                }
            } else {
                _xmlTreatment.setKey1(_stockCode);

                // Reset for this load so the check below can tell whether getRmbRate was called.
                isRateLoaded = false;
                isRateLoadedFinished = false;

                try {
                    // Default (HK) branch: the detail and the grid are read synchronously, then
                    // the connection-type and auction requests are queued.
                    _stockInfoDetail = _xmlTreatment.readStockBaseInfoDetail();

                    _xmlTreatment._url = "http://203.0.113.10/fin/xml/updown/d1/" + _stockCode + "_updown.xml";
                    _statusItemsList = _xmlTreatment
                            .readUpDownStatusList1();
                    CheckIsSZConnected();

                    getAuction();

                    // A related mainland code longer than 1 character adds its quote under
                    // r-prefixed keys and requests the exchange rate.
                    if (_stockInfoDetail.containsKey("relatedStock"))
                    {
                        if (_stockInfoDetail.get("relatedStock").toString().length() > 1)
                        {
                            String stockcode = _stockInfoDetail.get("relatedStock").toString();

                            HashMap<String, Object> tmp = _xmlTreatment.readStockBaseInfoDetailSH(stockcode);

                            if (tmp.containsKey("stockCode")) {
                                _stockInfoDetail.put("rstockCode", tmp.get("stockCode")
                                        .toString());

                                Log.i("log", "logout data " + _stockInfoDetail.get("rstockCode").toString());
                            }

                            if (tmp.containsKey("stockPrice")) {
                                _stockInfoDetail.put("rstockPrice", tmp.get("stockPrice")
                                        .toString());
                                Log.i("log", "logout data " + _stockInfoDetail.get("rstockPrice").toString());
                            }
                            if (tmp.containsKey("stockPCTPriceChange")) {
                                _stockInfoDetail.put("rstockPCTPriceChange", tmp
                                        .get("stockPCTPriceChange").toString());

                                Log.i("log", "logout data " + _stockInfoDetail.get("rstockPCTPriceChange").toString());
                            }
                            if (tmp.containsKey("stockPriceChange")) {
                                _stockInfoDetail.put("rstockPriceChange", tmp
                                        .get("stockPriceChange").toString());

                                Log.i("log", "logout data " + _stockInfoDetail.get("rstockPriceChange").toString());
                            }

                            getRmbRate();
                        }
                    }

                    // Daily data is requested here only when no rate request was made; otherwise
                    // the rate callback requests it.
                    if (isRateLoaded == false) {
                        isVolleyLoaded = true;
                        getDailyData();
                    }

                } catch (Exception e)
                {
                    Log.d("StockQuoteFragment","aaa : initListFromXML() : exception6");
                    e.printStackTrace();
                }
            }


            // Only branches that started no Volley request finish here; the others finish in their
            // callbacks.
            if (isVolleyLoaded == false) {
                initListFinalHandle();
            }
        }catch (Exception e)
        {
            // An exception escaping the branches still finishes the load, clearing the flag and
            // posting the redraw.
            initListFinalHandle();
            Log.d("StockQuoteFragment","aaa : myInitFirstDataThread() : exception1");
        }
    }
	
	/**
	 * Thread that runs a single ThreadAction. getAuction uses it to read the server time away from
	 * the main thread.
	 */
	protected class LoadDataThread extends Thread {
		
		ThreadAction callback;
		
		public LoadDataThread(ThreadAction _action){
			callback = _action;		
		}
		
		@Override
		public void run() {
			callback.InsideThreadAction();
		}
	}
	/**
	 * Single callback that LoadDataThread runs on its own thread.
	 */
	public interface ThreadAction {
		abstract void InsideThreadAction();
	}
	/**
	 * Requests the exchange rate and stores it as rate in _stockInfoDetail. The callback calls
	 * getDailyData whether the request succeeds or fails, so the daily chain continues either way.
	 */
	private void getRmbRate(){
		
		try {
			m18JsonParser jParser = new m18JsonParser();

			SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyyhhmmss");
			String format = dateFormat.format(new Date());

			// The flags are set before queueing so that initListFromXML, still running on the
			// worker, sees isRateLoaded as true and skips its own getDailyData call.
			isVolleyLoaded = true;
			isRateLoaded = true;
			String url = "http://quotes.example/js/daily/ah/rmb_rate.js?t=";			

			// The current time, formatted to the second, is appended as t, so URLs built in
			// different seconds differ.
			url = url + format;
			Log.d("StockQuoteFragment", "StockQuoteFragment : url = " + url);

			RequestQueue queue = globalPub.getRequestQueue();

			// Volley delivers both callbacks on the main thread by default, so the redraws they
			// trigger run there too.
			StringRequest req = new StringRequest(url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.d("StockQuoteFragment", "StockQuoteFragment : onResponse() : response = " + response);
							try {
								// The body is JavaScript wrapping one JSON object. Everything
								// before the first "{" is dropped and every ";" is removed,
								// including any inside string values. A body without a "{" makes
								// substring throw, and is taken as a failed read like bad JSON.
								String s = response.substring(response.indexOf("{"), response.length()).replace(";","").trim(); 					
								JSONObject _jObj = new JSONObject(s);						
								_stockInfoDetail.put("rate", _jObj.get("rate").toString());
							} catch (Exception e) {
								e.printStackTrace();
							}

							isRateLoadedFinished = true;
							getDailyData();
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							isRateLoadedFinished = true;
							getDailyData();
						}
					});

			queue.add(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Asks which cross-market connection scheme the stock belongs to and stores the answer as
	 * StockConnect for the badge in _initTextValue. The location segment is sh, sz or hk, chosen
	 * by the sub-activity. Every outcome ends in initListFinalHandle.
	 */
	private void CheckIsSZConnected(){

		SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyyhhmmss");
		String format = dateFormat.format(new Date());
		
		isVolleyLoaded = true;
		String mLocation = "hk";
		if ( mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailsSH) ) 
			mLocation = "sh";
		else if ( mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailsSZ) ) 
			mLocation = "sz";
		// Example: the SZ sub-activity with code 000001 gives a path containing sz_type and
		// 000001_t.js, followed by the t parameter.
		String url = "http://quotes.example/js/daily/[location]_type/[stockCode]_t.js".replace("[location]", mLocation); 
		url = url.replace("[stockCode]", _stockCode);
		url = url + "?t="+format;
		Log.d("StockQuoteFragment", "StockQuoteFragment : url = " + url);

		RequestQueue queue = globalPub.getRequestQueue();

		StringRequest req = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("StockQuoteFragment", "StockQuoteFragment : onResponse() : response = " + response);
						try {
							String s = response.substring(response.indexOf("{"), response.length()).replace(";","").trim(); 					
							JSONObject _jObj = new JSONObject(s);
							Log.d("StockQuoteFragment", "StockQuoteFragment : onResponse() : _jObj.get(\"type\").toString() = " + _jObj.get("type").toString());
							// The map can be null when the detail read failed; in that case the
							// type is dropped.
							if (_stockInfoDetail != null)
								_stockInfoDetail.put("StockConnect", _jObj.get("type").toString());
						} catch (Exception e1) {
							
							initListFinalHandle();
							e1.printStackTrace();
						}
						

						initListFinalHandle();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						initListFinalHandle();
					}
				});

		queue.add(req);
	}
	
	/**
	 * Reads the real-time auction block for an HK stock and shows or hides the auction table.
	 * Every response and every error ends in initListFinalHandle.
	 */
	private void getAuction(){
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyyhhmmss");
		String format = dateFormat.format(new Date());
		
		isVolleyLoaded = true;
		String url = "http://quotes.example/js/mobile/real/hk/quote/[stockCode]_r.js"; 
		url = url.replace("[stockCode]", _stockCode);
		url = url + "?t="+format;
		Log.d("StockQuoteFragment", "StockQuoteFragment : url = " + url);

		RequestQueue queue = globalPub.getRequestQueue();

		StringRequest req = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("StockQuoteFragment", "StockQuoteFragment : onResponse() : response = " + response);					
						

							String s;
							Auction obj;
						try {
							s = response.substring(response.indexOf("{"), response.length()).replace(";","").trim(); 					
							Gson gson = new Gson(); 
							// The JS wrapper is stripped as in the other feeds, then Gson maps the
							// object onto Auction.
							obj = gson.fromJson(s, Auction.class);
							
							if(obj != null)
							{
								// An IEP of 0.000 or an IEV of 0 means there are no auction
								// figures. The container and the exchange icon are hidden at once,
								// and the worker below may show them again.
								if (obj.getIep().equalsIgnoreCase("0.000") || obj.getIev().equalsIgnoreCase("0"))
								{								
									mActivity.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											LinearLayout auctionContainer = (LinearLayout) mActivity.findViewById(R.id.auctioncontainer);
											auctionContainer.setVisibility(View.GONE);
											ImageView stopstock = (ImageView) mView.findViewById(R.id.hkex);
											stopstock.setVisibility(View.GONE);
										}
									});
									
										// No auction figures: show the volatility control panel only while the cooling-off period is running
										new LoadDataThread(new ThreadAction() {
											
											@SuppressWarnings("deprecation")
											@Override
											public void InsideThreadAction() {
												// The server time is read on this worker thread.
												// When there is no trigger block, nothing more
												// happens.
												Date testDate = TimeFormatUtils.getServerTimestamp();
												if ( obj.getVcmTrigger() != null ){
													
													// The window is inclusive: a server time equal to
													// either end counts as inside.
													if ( testDate.getTime() >= TimeFormatUtils.ChangeVCMToTime(obj.getVcmTrigger().getCoolingOffStartTime()).getTime() &&
															testDate.getTime() <= TimeFormatUtils.ChangeVCMToTime(obj.getVcmTrigger().getCoolingOffEndTime()).getTime()){
														Log.d("timetest","start time: " + obj.getVcmTrigger().getCoolingOffStartTime() + " end time: " + obj.getVcmTrigger().getCoolingOffEndTime());
														mActivity.runOnUiThread(new Runnable() {
															
															@Override
															public void run() {
																LinearLayout auctionContainer = (LinearLayout) mActivity.findViewById(R.id.auctioncontainer);
																auctionContainer.setVisibility(View.VISIBLE);
																ImageView stopstock = (ImageView) mView.findViewById(R.id.hkex);
																stopstock.setImageResource(R.drawable.bt_hkex);
																stopstock.setVisibility(View.VISIBLE);
															}
														});
														
														// Two rows of label/value pairs: the reference price
														// with its lower-upper band, then the cooling-off
														// start and end, each cut to its last 8 characters
														// by subStringLastEight.
														String[][] mTableContent = { {cBasicUqil.TranlateCn("參考價格"), globalCommonFunction._fixStrNumDot(obj.getVcmTrigger().getVcmReferencePrice(),3),cBasicUqil.TranlateCn("上下限價格"), globalCommonFunction._fixStrNumDot(obj.getVcmTrigger().getVcmLowerPrice(),3) + "-" + globalCommonFunction._fixStrNumDot(obj.getVcmTrigger().getVcmUpperPrice(),3)},
																				{cBasicUqil.TranlateCn("冷靜期開始"),subStringLastEight(obj.getVcmTrigger().getCoolingOffStartTime()),cBasicUqil.TranlateCn("冷靜期完結"), subStringLastEight(obj.getVcmTrigger().getCoolingOffEndTime())}}; 
														setAuction("市場波動調節機制", mTableContent);
													}else
													{
														mActivity.runOnUiThread(new Runnable() {
															
															@Override
															public void run() {
																LinearLayout auctionContainer = (LinearLayout) mActivity.findViewById(R.id.auctioncontainer);
																auctionContainer.setVisibility(View.GONE);
																ImageView stopstock = (ImageView) mView.findViewById(R.id.hkex);
																stopstock.setVisibility(View.GONE);
															}
													});
														}
													
												}
											}
										}).start();

								}								
								else
								{
									((LinearLayout) mActivity.findViewById(R.id.auctioncontainer)).setVisibility(View.VISIBLE);
									
									// With a reference price and an order imbalance present, the
									// table has three rows, including the side and the quantity. B
									// and S map to labels, and anything else is shown empty.
									// Otherwise the table has one row of IEP and IEV under a
									// different title.
									if ( obj.getReferencePrice() != null && obj.getOrderImbalance() != null){
										String[][] mTableContent = { {cBasicUqil.TranlateCn("參考平衡價格"), obj.getIep(),cBasicUqil.TranlateCn("參考平衡成交量"), globalCommonFunction.formatStockPriceValue(obj.getIev(), 3)},
																{cBasicUqil.TranlateCn("參考價格"),globalCommonFunction.formatStockPriceValue(obj.getReferencePrice().getReferencePrice(), 3),cBasicUqil.TranlateCn("上下限價格"), 
																 globalCommonFunction.formatStockPriceValue(obj.getReferencePrice().getLowerPrice(), 3) + "-" + globalCommonFunction.formatStockPriceValue(obj.getReferencePrice().getUpperPrice(), 3)},
																{cBasicUqil.TranlateCn("買賣盤方向"), obj.getOrderImbalance().getOrderImbalanceDirection().toString().equalsIgnoreCase("B") ? cBasicUqil.TranlateCn("買方") : obj.getOrderImbalance().getOrderImbalanceDirection().toString().equalsIgnoreCase("S") ? cBasicUqil.TranlateCn("賣方") : "", cBasicUqil.TranlateCn("買賣盤差額"), globalCommonFunction.formatStockPriceValue(obj.getOrderImbalance().getOrderImbalanceQuantity(),3)}};
										
										setAuction("收市競價交易時段", mTableContent);
									}else{
										String[][] mTableContent = { {cBasicUqil.TranlateCn("參考平衡價格"), obj.getIep(),cBasicUqil.TranlateCn("參考平衡成交量"), globalCommonFunction.formatStockPriceValue(obj.getIev(), 3)}
															   };
										
										setAuction("早市競價交易時段", mTableContent);
									}								
								}
								
								
								
							}
							else{	
								// A null parse result, which Gson returns for an empty body, hides
								// the container.
								LinearLayout auctionContainer = (LinearLayout) mActivity.findViewById(R.id.auctioncontainer);
								auctionContainer.setVisibility(View.GONE);						
							}
						} catch (Exception e) {
							initListFinalHandle();
						}								

						initListFinalHandle();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						initListFinalHandle();
					}
				});

		queue.add(req);		


	}
	/**
	 * Returns the last 8 characters, or the string unchanged when it has exactly 8. Example:
	 * X12:34:56 becomes 12:34:56. A shorter string throws IllegalArgumentException.
	 */
	private String subStringLastEight(String in_date){
		if(in_date.length() != 8)
		{
			if(in_date.length() > 8){				
				in_date = in_date.substring(in_date.length()-8);				
			}else{
				throw new IllegalArgumentException("word has less than 3 characters!");
			}
		}
		
		return in_date;
	}
	/**
	 * Rebuilds the auction table on the UI thread from an array of rows and cells. The title is
	 * translated and drawn in red.
	 */
	private void setAuction(final String inTitle,final String[][] mTableContent){
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				
				TextView m_auctTitle = (TextView) mActivity.findViewById(R.id.auctionTitle);
				m_auctTitle.setText( cBasicUqil.TranlateCn(inTitle));
				m_auctTitle.setTextColor(Color.rgb(218, 0, 0));
				
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				llp.setMargins(15, 0, 15, 0); 
				
				m_auctTitle.setLayoutParams(llp);
				
				TableLayout tl = (TableLayout) mActivity.findViewById(R.id.auctionTable);		
				// The old rows are removed so a redraw does not append to the previous table.
				tl.removeAllViews();
				for (int i = 0; i < mTableContent.length; i++) {
					TableRow tr = new TableRow(mActivity);
					tr.setLayoutParams(new TableRow.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
					for (int j = 0; j < mTableContent[i].length; j++) {
						TextView cell = new TextView(mActivity);
						cell.setText(mTableContent[i][j]);
						cell.setTextSize(13);
						cell.setTextColor(Color.parseColor("#000000"));
						cell.setLayoutParams(new TableRow.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
						TableRow.LayoutParams ttp = new TableRow.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						ttp.setMargins(15, 0, 15, 0);  
						cell.setLayoutParams(ttp);
						
						// Odd-indexed cells are the values in the label/value pairs, so they are
						// right-aligned.
						if (j % 2 != 0)
							cell.setGravity(Gravity.RIGHT);
						tr.addView(cell);
					}

					tl.addView(tr, new TableLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
				}
				
			}
		});
	}
	/**
	 * Can be called from any thread, because both messages are handled on mHandler's thread.
	 * Message 21 redraws the panel and message 161 sends the tracking hit.
	 */
	private void initListFinalHandle(){

		_isProcessing = false;		
		_sendMessage( 21 );
		_sendMessage( 161 );
	}
	
	
	/**
	 * Requests the stock's daily JSON and passes it to getStockMoreData. On an error it also calls
	 * initListFinalHandle directly.
	 */
	private void getDailyData(){
		m18JsonParser jParser = new m18JsonParser();
		SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyyhhmmss");
		String format = dateFormat.format(new Date());

		String url = "http://quotes.example/js/daily/hk/quote/"  + _stockCode + "_d.js?t=";
				
		url = url + format;
		Log.d("StockQuoteFragment", "StockQuoteFragment : url = " + url);
		// Creating volley request obj
		RequestQueue queue = globalPub.getRequestQueue();

		StringRequest req = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("StockQuoteFragment", "StockQuoteFragment : onResponse() : response = " + response);
						
						try {
							// Keeps the text from the first { onward and removes every ; before
							// parsing. Without a {, substring throws and the body stays as it was,
							// which then fails to parse.
							response = response.substring(response.indexOf("{"), response.length());
							response = response.replace(";", "");	
							response = response.trim();
						} catch (Exception e1) {
							e1.printStackTrace();
						}	
						
						try {
							
							// jsonDaily is assigned only when parsing succeeds; otherwise the
							// previous value is passed on.
							jsonDaily = new JSONObject(response);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}								
						
						getStockMoreData(jsonDaily, dateFormat, format, jParser);
					}
				}, new Response.ErrorListener() {

					// On an error, the previous jsonDaily (null on the first load) is still handed
					// on, and initListFinalHandle is called as well.
					@Override
					public void onErrorResponse(VolleyError error) {
						
						getStockMoreData(jsonDaily, dateFormat, format, jParser);
						

						initListFinalHandle();
					}
				});

		queue.add(req);
	}
	
	/**
	 * Turns the daily JSON into m_StockMoreData and indicator keys in _stockInfoDetail, then
	 * requests the type-specific extras. A missing key or a null detail map throws, and the load
	 * ends through initListFinalHandle.
	 */
	private void getStockMoreData(JSONObject jsonDaily,SimpleDateFormat dateFormat, String format, m18JsonParser jParser) {
		try {
			
			if ( jsonDaily == null ) {
				StockQuoteFragment.this.initListFinalHandle();
				return;
			}
			String StockName = jsonDaily.get("name").toString();

			int _datatype = 1;

			m_StockMoreData = new HashMap<String, Object>(); 
			m_StockMoreData.put("type", "1");
			// Derives the instrument type from the name, checking # first and then @; anything
			// else is type 1. Example: a name containing # is type 2 even if it also contains @.
			if ( StockName.contains("#")){
				m_StockMoreData.put("type", "2");
				_datatype = 2;
			}else if ( StockName.contains("@")){
				m_StockMoreData.put("type", "3");
				_datatype = 3;
			}



			m_StockMoreData.put("mthHigh", jsonDaily.get("mthHigh").toString());
			m_StockMoreData.put("mthLow", jsonDaily.get("mthLow").toString());
			m_StockMoreData.put("cbbcCPrice", jsonDaily.get("cbbcCPrice").toString());
			m_StockMoreData.put("stkPrice", jsonDaily.get("stkPrice").toString());
			m_StockMoreData.put("maturity", jsonDaily.get("maturity").toString());
			m_StockMoreData.put("cnvRatio", jsonDaily.get("cnvRatio").toString());

			if (jsonDaily.has("usCode"))
				m_StockMoreData.put("usCode", jsonDaily.get("usCode").toString());
			
			if (jsonDaily.has("uaCode"))
				m_StockMoreData.put("uaCode", jsonDaily.get("uaCode").toString());

			// ma10 to ma50 and rsi10 to rsi20 are stored under the mad and rsid names that
			// _initTextValue reads.
			_stockInfoDetail.put("currCode", jsonDaily.get("currCode").toString());
			_stockInfoDetail.put("rsid10", jsonDaily.get("rsi10").toString());
			_stockInfoDetail.put("rsid14", jsonDaily.get("rsi14").toString());
			_stockInfoDetail.put("rsid20", jsonDaily.get("rsi20").toString());
			_stockInfoDetail.put("mad10", jsonDaily.get("ma10").toString());
			_stockInfoDetail.put("mad20", jsonDaily.get("ma20").toString());
			_stockInfoDetail.put("mad50", jsonDaily.get("ma50").toString());

			switch (_datatype){
			case 1: //stock
							// Type 1 fetches the issued-share count, whose JSON maps the stock
							// code to the count, and then the ADR prices. On an error getAdr still
							// runs, and initListFinalHandle is called too.
							String url = "http://203.0.113.10/fin/daily/issued_shares/"  + _stockCode + "_is.js"; 
					Log.d("StockQuoteFragment", "StockQuoteFragment : url = " + url);
					RequestQueue queue = globalPub.getRequestQueue();

					StringRequest req = new StringRequest(url,
							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									Log.d("StockQuoteFragment", "StockQuoteFragment : onResponse() : response = " + response);
									JSONObject json;	
									try {
										// This body is parsed as plain JSON, without stripping a
										// wrapper.
										json = new JSONObject(response.trim());							
										if( json != null )
											_totalPriceValue = json.get(_stockCode).toString();											
									} catch (JSONException e) {
										e.printStackTrace();
									}								

									getAdr();							
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									getAdr();
									initListFinalHandle();
								}
							});

					queue.add(req);

					break;
			// Types 2 and 3 share one path: usCode is copied for the tracking hit, then gearing
			// and premium are fetched from the warrant feed.
			case 2: //Warrant
			case 3: //CBBC
				if (jsonDaily.has("usCode"))
					_stockInfoDetail.put("usCode", jsonDaily.get("usCode").toString() );

				//get warrant data
				SimpleDateFormat dateFormat2 = new SimpleDateFormat("ddMMyyyyhhmmss");
				String format2 = dateFormat.format(new Date());
				String url2 = "http://quotes.example/js/mobile/real/warrant/" + _stockCode + "_w.js?t=";
				url2 = url2 + format2;
				Log.d("StockQuoteFragment", "StockQuoteFragment : url = " + url2);

				RequestQueue queue2 = globalPub.getRequestQueue();

				StringRequest req2 = new StringRequest(url2,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								Log.d("StockQuoteFragment", "StockQuoteFragment : onResponse() : response = " + response);
								
								JSONObject jsonW;
								try {
									String s = response.substring(response.indexOf("{"), response.length()).replace(";","").trim(); 					
									jsonW = new JSONObject(s.trim());
									m_StockMoreData.put("gearing", jsonW.get("gearing").toString());
									m_StockMoreData.put("premium", jsonW.get("premium").toString());
								} catch (Exception e) {
									e.printStackTrace();
								}
								initListFinalHandle();
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								initListFinalHandle();
							}
						});

				queue2.add(req2);
				break;
			}									
		} catch (Exception e) {
			e.printStackTrace();
			initListFinalHandle();
		}
	}


    /**
     * Fetches the ADR price list and keeps the price of the member whose StockCode equals
     * _stockCode, ignoring case. When several members match, the last one wins.
     */
    private void getAdr() {


        String url = "http://quotes.example/js/daily/adr/adr_b.js";
        Log.d("StockQuoteFragment", "StockQuoteFragment : url = " + url);


        RequestQueue queue = globalPub.getRequestQueue();
        StringRequest req = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("StockQuoteFragment", "StockQuoteFragment : onResponse() : response = " + response);

                        try {
                            // The body is script text wrapping one JSON object, so everything before
                            // the first "{" is dropped. A body with no "{" makes indexOf return -1,
                            // and substring throws into the catch below.
                            String s = response.substring(response.indexOf("{"), response.length());

                            s = s.replace(";", "");
                            s = s.trim();

                            JSONObject obj = new JSONObject(s);
                            JSONArray ja = obj.getJSONArray("member");
                            Log.i("json", "get jsonstr" + ja);
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject ss = ja.getJSONObject(i);

                                if ((ss.get("StockCode").toString()).equalsIgnoreCase(_stockCode)) {
                                    _adrprice = ss.get("Price").toString();
                                }


                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        initListFinalHandle();


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The request is not queued again: the ADR row stays as it was.
                        initListFinalHandle();
                    }
                });
        queue.add(req);

    }

    /**
     * Wraps an action code in a new Message and queues it on mHandler.
     */
    private void _sendMessage(int action) {
        Message message = new Message();
        message.what = action;

        mHandler.sendMessage(message);
    }

    /**
     * Opens the chart screen with the values shown on the panel. SCEI uses _infoItem and
     * CChartFormSH, HK and other stocks use CChartForm, and SH/SZ use CChartFormSH.
     */
    public void _showChartForm() {
        if (mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailBoxSCEI)) {
            // Until the index's values are read (or when their read failed) a tap opens nothing.
            if (_infoItem == null) return;
            Intent _intent = new Intent();
            _intent.setClass(mActivity, CChartFormSH.class);

            Bundle _bundle = new Bundle();
            _bundle.putString("stockCode", _infoItem.get("stockCode").toString());
            _bundle.putString("stockChName", _infoItem.get("stockChName").toString());
            _bundle.putString("stockPrice", _infoItem.get("stockPrice").toString());
            _bundle.putString("stockPriceChange", _infoItem.get("stockPriceChange").toString());
            _bundle.putString("stockPCTPriceChange", _infoItem.get("stockPCTPriceChange").toString());
            _bundle.putString("updatetime", _infoItem.get("date").toString());
            _bundle.putInt("chartIndex", _chartIndex);

            _intent.putExtras(_bundle);

            startActivity(_intent);
        } else if (!mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailsSH) &&
                !mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailsSZ)) {
            Intent _intent = new Intent();
            _intent.setClass(mActivity, CChartForm.class);

            Bundle _bundle = new Bundle();
            _bundle.putString("stockCode", _stockCode);
            _bundle.putString("stockChName", _stockChName);
            _bundle.putString("stockPrice", _stockPrice);
            _bundle.putString("stockPriceChange", _stockPriceChange);
            _bundle.putString("stockPCTPriceChange", _stockPCTPriceChange);
            _bundle.putString("updatetime", _updatetime);
            _bundle.putInt("chartIndex", _chartIndex);

            _intent.putExtras(_bundle);

            startActivity(_intent);
        } else {
            Intent _intent = new Intent();
            _intent.setClass(mActivity, CChartFormSH.class);

            Bundle _bundle = new Bundle();
            _bundle.putString("stockCode", _stockCode);
            _bundle.putString("stockChName", _stockChName);
            _bundle.putString("stockPrice", _stockPrice);
            _bundle.putString("stockPriceChange", _stockPriceChange);
            _bundle.putString("stockPCTPriceChange", _stockPCTPriceChange);
            _bundle.putString("updatetime", _updatetime);
            _bundle.putInt("chartIndex", _chartIndex);
            // Only SZ gets a chartLocation extra; SH sends none.
            if (mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailsSZ))
                _bundle.putString("chartLocation", "sz");
            _intent.putExtras(_bundle);

            startActivity(_intent);
        }
    }

    // Langanguge translate
    protected void SetLanganguge() {
        // Each lookup is null-checked, so a label missing from the inflated layout is skipped.
        TextView tmp = (TextView) mView.findViewById(R.id.valuehighest);
        if (tmp != null) tmp.setText(cBasicUqil.TranlateCn("最高"));

        tmp = (TextView) mView.findViewById(R.id.valuelowest);
        if (tmp != null) tmp.setText(cBasicUqil.TranlateCn("最低"));

        tmp = (TextView) mView.findViewById(R.id.tempId00E1);
        if (tmp != null) tmp.setText(cBasicUqil.TranlateCn("每手股數"));


        tmp = (TextView) mView.findViewById(R.id.tempId00E2);
        if (tmp != null) tmp.setText(cBasicUqil.TranlateCn("入場費"));


        tmp = (TextView) mView.findViewById(R.id.tempId00E35);
        if (tmp != null) tmp.setText(cBasicUqil.TranlateCn("交易貨幣"));


        tmp = (TextView) mView.findViewById(R.id.amer);
        if (tmp != null) tmp.setText(cBasicUqil.TranlateCn("美國預託證券 ADRs 收市價(港元價格)"));


        tmp = (TextView) mView.findViewById(R.id.tendayAverage);
        if (tmp != null)
            tmp.setText(cBasicUqil.TranlateCn("10天/20天/50天  平均價"));


        tmp = (TextView) mView.findViewById(R.id.tempId00F2);
        if (tmp != null)
            tmp.setText(cBasicUqil.TranlateCn("10天/14天/20天 RSI"));


        tmp = (TextView) mView.findViewById(R.id.roadmaptile);
        if (tmp != null)
            tmp.setText(cBasicUqil.TranlateCn("18好路數"));


        tmp = (TextView) mView.findViewById(R.id.tempId00G1);
        if (tmp != null) tmp.setText(cBasicUqil.TranlateCn("最後更新:"));


        tmp = (TextView) mView.findViewById(R.id.bknewtitletranslate);
        if (tmp != null) tmp.setText(cBasicUqil.TranlateCn("相關新聞 - 即時"));


        tmp = (TextView) mView.findViewById(R.id.odntitletranslate);
        if (tmp != null) tmp.setText(cBasicUqil.TranlateCn("相關新聞 - 東方"));


        tmp = (TextView) mView.findViewById(R.id.tsntitletranslate);
        if (tmp != null) tmp.setText(cBasicUqil.TranlateCn("相關新聞 - 太陽"));
    }

    /**
     * Loads the small daily chart for the current market. The location segment is sh for SCEI and
     * SH, sz for SZ, and hk for everything else. The image is set only when both the view and the
     * drawable are non-null.
     */
    public void _initChartImage() {

        if (mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailBoxSCEI)) {
            try {
                String _sUrl = "http://203.0.113.10/fin/chart/location/delay/d1_small/"
                        .replace("location", "sh")
                        + _stockCode + "_d1_small.png";
                Log.i("showimage", "showimage :" + _sUrl);
                asyncImageLoader.LoadImageViewDrawable(_sUrl,
                        new AsyncImageLoader.ImageViewCallback() {

                            @Override
                            public void ImageLoaded(Drawable imageDrawable,
                                                    ImageView imageView, Handler mHandler) {
                                if (imageView != null
                                        && imageDrawable != null)
                                    imageView.setImageDrawable(imageDrawable);

                            }
                        }, _chartImage, null);
            } catch (Exception ex) {
                Log.d("StockQuoteFragment", "aaa : _initChartImage() : exception1");
            }
        } else if (mSubActivity
                .equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailsSH)) {
            try {
                String _sUrl = "http://203.0.113.10/fin/chart/location/delay/d1_small/"
                        .replace("location", "sh")
                        + _stockCode + "_d1_small.png";
                asyncImageLoader.LoadImageViewDrawable(_sUrl,
                        new AsyncImageLoader.ImageViewCallback() {

                            @Override
                            public void ImageLoaded(Drawable imageDrawable,
                                                    ImageView imageView, Handler mHandler) {
                                if (imageView != null
                                        && imageDrawable != null)
                                    imageView.setImageDrawable(imageDrawable);

                            }
                        }, _chartImage, null);
            } catch (Exception ex) {
                Log.d("StockQuoteFragment", "aaa : _initChartImage() : exception2");
            }
        } else if (mSubActivity
                .equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailsSZ)) {
            try {
                String _sUrl = "http://203.0.113.10/fin/chart/location/delay/d1_small/"
                        .replace("location", "sz")
                        + _stockCode + "_d1_small.png";
                asyncImageLoader.LoadImageViewDrawable(_sUrl,
                        new AsyncImageLoader.ImageViewCallback() {

                            @Override
                            public void ImageLoaded(Drawable imageDrawable,
                                                    ImageView imageView, Handler mHandler) {
                                if (imageView != null
                                        && imageDrawable != null)
                                    imageView.setImageDrawable(imageDrawable);

                            }
                        }, _chartImage, null);
            } catch (Exception ex) {
                Log.d("StockQuoteFragment", "aaa : _initChartImage() : exception2");
            }
        } else {
            try {
                String _sUrl = "http://203.0.113.10/fin/chart/location/delay/d1_small/"
                        .replace("location", "hk")
                        + _stockCode + "_d1_small.png";
                Log.i("showimage", "showimage :" + _sUrl);
                asyncImageLoader.LoadImageViewDrawable(_sUrl,
                        new AsyncImageLoader.ImageViewCallback() {

                            @Override
                            public void ImageLoaded(Drawable imageDrawable,
                                                    ImageView imageView, Handler mHandler) {
                                if (imageView != null
                                        && imageDrawable != null)
                                    imageView.setImageDrawable(imageDrawable);

                            }
                        }, _chartImage, null);
            } catch (Exception ex) {
                Log.d("StockQuoteFragment", "aaa : _initChartImage() : exception3");

            }
        }
    }

    /**
     * Dismisses only a dialog that is showing while the activity is alive; otherwise the reference
     * is kept.
     */
    private void _killProgressBox() {
        try {
            if (_progressDlg != null && _progressDlg.isShowing()) {
                if (mActivity == null) return;
                if (mActivity.isFinishing()) return;
                _progressDlg.dismiss();
                _progressDlg = null;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * Derives the market suffix from the host activity's class name: .SH when the name contains
     * SH, and .HK otherwise or when the lookup fails. Example: a class name ending in DetailsSH
     * gives .SH.
     */
    public String getStockAare() {
        String code = ".HK";

        PackageManager packageManager = mActivity.getPackageManager();
        try {
            ActivityInfo myactivity = packageManager.getActivityInfo(mActivity.getComponentName(), 0);
            if (myactivity.name.contains("SH")) {
                code = ".SH";
            }
            Log.e("app", "Activity name:" + myactivity.name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

            Log.d("StockQuoteFragment", "aaa : getStockAare() : exception1");
        }
        return code;

    }

    /**
     * Builds the recommendation advert panel from a JSON config saved in preferences. Any missing
     * config key throws and hides the panel. When showDetailAdvert is false, the panel's
     * visibility is left as it was.
     */
    public void LoadGoldmanAD() {

        stockdetailsGoldmanRecomm = (RelativeLayout) mView.findViewById(R.id.detailsGoldman_recomm);

        Display display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int height_pixels = outMetrics.heightPixels;
        int width_pixels = outMetrics.widthPixels;
        // The panel height is 0.34375 of the screen width. Example: 1080 pixels wide gives 371.25,
        // which is cast to 371.
        stockdetailsGoldmanRecomm.getLayoutParams().height = (int) (width_pixels * 0.34375);
        stockdetailsGoldmanRecomm.requestLayout();
        stockDetailGoldmanBg = (ImageView) mView.findViewById(R.id.goldman_bg);
        TextView goldmantext0 = (TextView) mView.findViewById(R.id.goldman_text0);
        TextView goldmantext1 = (TextView) mView.findViewById(R.id.goldman_text1);
        TextView goldmantext2 = (TextView) mView.findViewById(R.id.goldman_text2);

        cBasicSharePerferenceHelper.m_Context = mActivity;

        // Reads the config saved under stockDetailAdvert; the helper's static context is set just
        // before the read.
        String json = cBasicSharePerferenceHelper.GetSavedStringByKey("stockDetailAdvert");


        try {
            JSONObject jsonObj = new JSONObject(json);
            String bannerImageLink = jsonObj.getString("bannerImageLink");
            String logolink = jsonObj.getString("logoLink");
            String DestLink = jsonObj.getString("discLink");
            String adClickZone = jsonObj.getString("adClick");
            String adViewZone = jsonObj.getString("adView");

            boolean showAdvert = jsonObj.getBoolean("showDetailAdvert");

            // The per-type switches and link prefixes replace the field defaults on every
            // successful config read.
            isGSStock = jsonObj.getBoolean("isGSStockLogic");
            isGSWarrant = jsonObj.getBoolean("isGSWarrantLogic");
            isGSCBB = jsonObj.getBoolean("isGSCBBCLogic");

            CBBCLinkPrefix = jsonObj.getString("CBBCLinkPrefix");
            warrantLinkPrefix = jsonObj.getString("warrantLinkPrefix");
            GSDefaultLink = jsonObj.getString("GSDefaultLink");

            if (showAdvert) {
                //Set color
                goldmantext0.setTextColor(Color.parseColor(jsonObj.getString("advert1TextColor")));
                goldmantext1.setTextColor(Color.parseColor(jsonObj.getString("advert2TextColor")));
                goldmantext2.setTextColor(Color.parseColor(jsonObj.getString("advert3TextColor")));
                TextView goldman_logo = (TextView) mView.findViewById(R.id.txt_goldman_logo);
                TextView goldman_disclaimer = (TextView) mView.findViewById(R.id.txt_goldman_disclaimer);
                String FAdViewZone = adViewZone;
                String FAdClickZone = adClickZone;

                SimpleDateFormat s = new SimpleDateFormat("ddMMyyyyhhmmss");
                String format = s.format(new Date());
                // The banner image gets a time parameter. The advert lines are filled by
                // setADCode, and a view is logged, only after the image has loaded.
                asyncImageLoader.LoadImageViewDrawable(bannerImageLink + "?t=" + format,
                        new AsyncImageLoader.ImageViewCallback() {

                            @Override
                            public void ImageLoaded(Drawable imageDrawable,
                                                    ImageView imageView, Handler mHandler) {
                                if (imageView != null
                                        && imageDrawable != null) {
                                    imageView.setImageDrawable(imageDrawable);
                                    setADCode(FAdClickZone);
                                    globalPub.ADLog(FAdViewZone, 0);
                                }

                            }
                        }, stockDetailGoldmanBg, null);

                String FDestLink = DestLink;
                goldman_disclaimer.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View arg0) {

                        Intent i = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(FDestLink));
                        startActivity(i);
                    }
                });

                String FLogoLink = logolink;
                goldman_logo.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View arg0) {

                        Intent i = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(FLogoLink));
                        startActivity(i);
                    }
                });

            }


        } catch (Exception ex) {
            ex.printStackTrace();
            stockdetailsGoldmanRecomm.setVisibility(View.GONE);
            Log.d("StockQuoteFragment", "aaa : LoadGoldmanAD() : exception1");
        }
    }




    /**
     * Fills the three advert lines for this stock from the local advert mapping, falling back to
     * the HSI entry, and wires their taps. An empty mapping hides the panel.
     */
    private void setADCode(String AdZone)
    {
        // usCode takes precedence over uaCode, and both take precedence over _stockCode.
        String searchCode = _stockCode;
        if(m_StockMoreData!=null)
            if(m_StockMoreData.containsKey("usCode"))
            {
                searchCode = m_StockMoreData.get("usCode").toString();
            }
            else if(m_StockMoreData.containsKey("uaCode"))
            {
                searchCode = m_StockMoreData.get("uaCode").toString();
            }

        StringBuilder builder = new StringBuilder( searchCode );

        // Codes of 1 to 4 characters are padded with leading zeros to 5 characters, unless they
        // are HSI, HSCEI or default. Example: 5 becomes 00005 and 700 becomes 00700. Longer codes
        // are unchanged.
        if(!searchCode.equalsIgnoreCase("HSI")&&!searchCode.equalsIgnoreCase("HSCEI")&&!searchCode.equalsIgnoreCase("default"))
            switch(builder.length())
            {
                case 1:
                    builder.insert(0, "0000");
                    break;
                case 2:
                    builder.insert(0, "000");
                    break;
                case 3:
                    builder.insert(0, "00");
                    break;
                case 4:
                    builder.insert(0, "0");
                    break;
            }



        HashMap<String,Result[]> temp = GetAdJsObject();
        TextView goldmantext0 = (TextView) mView.findViewById(R.id.goldman_text0);
        TextView goldmantext1 = (TextView) mView.findViewById(R.id.goldman_text1);
        TextView goldmantext2 = (TextView) mView.findViewById(R.id.goldman_text2);

        // GetAdJsObject always returns a map, so only its size decides between filling and hiding
        // the panel.
        if(temp.size()>0&&temp!=null)
        {
            Result[] targetResult = temp.get(builder.toString());
            Result[] defaultResult = temp.get("HSI");

            // The entry and the HSI default are read at indices 0 to 2, so each result array needs
            // at least three items.
            if(targetResult!=null)
            {
                String ADText1Code = targetResult[0].getCode(),ADText2Code = targetResult[1].getCode(),ADText3Code = targetResult[2].getCode();
                String ADText1Name = targetResult[0].getName(),ADText2Name = targetResult[1].getName(),ADText3Name = targetResult[2].getName();

                // The third line is kept only when both of the first two codes are set.
                if((ADText1Code.length()==0&&ADText2Code.length()==0)||(ADText1Code.length()!=0 && ADText2Code.length()==0)||(ADText1Code.length()==0 && ADText2Code.length()!=0))
                {
                    ADText3Code = "";

                }

                // A lone second entry moves into the first slot.
                if(ADText1Code.length()==0 && ADText2Code.length()>0)//swipt the order
                {
                    ADText1Code = ADText2Code;
                    ADText2Code = "";
                    ADText1Name = ADText2Name;
                    ADText2Name = "";
                }

                // When nothing is left, all three lines come from the HSI defaults; otherwise each
                // empty slot takes the default at the same index. Example: codes empty, B, C
                // become B, empty, empty after the steps above, and slots 2 and 3 then take
                // defaults 1 and 2.
                if((ADText1Code.length()==0 && ADText2Code.length()==0  && ADText3Code.length()==0))
                {
                    ADText1Code = defaultResult[0].getCode();
                    ADText1Name = defaultResult[0].getName();
                    ADText2Code = defaultResult[1].getCode();
                    ADText2Name = defaultResult[1].getName();
                    ADText3Code = defaultResult[2].getCode();
                    ADText3Name = defaultResult[2].getName();
                }
                else
                {
                    if(ADText1Code.length()==0)
                    {
                        int order = 0;
                        ADText1Code = defaultResult[order].getCode();
                        ADText1Name = defaultResult[order].getName();
                    }
                    if(ADText2Code.length()==0)
                    {
                        int order = 1;
                        ADText2Code = defaultResult[order].getCode();
                        ADText2Name = defaultResult[order].getName();
                    }
                    if(ADText3Code.length()==0)
                    {

                        int order = 2;
                        ADText3Code = defaultResult[order].getCode();
                        ADText3Name = defaultResult[order].getName();
                    }
                }
                // The lines are written only when all three codes are non-empty.
                if( ADText1Code.length()>0&&
                    ADText2Code.length()>0&&
                    ADText3Code.length()>0 )
                {
                    goldmantext0.setText(ADText1Code+"   "+ADText1Name);
                    goldmantext1.setText(ADText2Code+"   "+ADText2Name);
                    goldmantext2.setText(ADText3Code+"   "+ADText3Name);
                }



            }
            else
            {
                // Without an entry of its own, the defaults are shown only when the switch for
                // this stock's type is on. Otherwise the method returns before the click handlers
                // and the visibility below are set.
                if((getStockType().equalsIgnoreCase("STOCK")&&!isGSStock)||
                        (getStockType().equalsIgnoreCase("CBBC")&&!isGSCBB)||
                        (getStockType().equalsIgnoreCase("WARRANT")&&!isGSWarrant))
                    return;
                else
                {
                    if(defaultResult!=null)
                    {
                        goldmantext0.setText(defaultResult[0].getCode()+"   "+defaultResult[0].getName());
                        goldmantext1.setText(defaultResult[1].getCode()+"   "+defaultResult[1].getName());
                        goldmantext2.setText(defaultResult[2].getCode()+"   "+defaultResult[2].getName());
                    }
                }

            }


            final String FAdClickZone = AdZone;
            View.OnClickListener goldmantOnClickListener = new View.OnClickListener()
            {

                @Override
                public void onClick(View arg0) {
                    // text is "code   name", so splitting on single spaces puts the name at index 3
                    String[] codeAndName = ((TextView)arg0).getText().toString().split(" ");
                    if(codeAndName!=null&&codeAndName.length>0)
                    {
                        // A tap adds the code, logs a click and opens a link chosen from the name.
                        // The CBBC prefix is used for the first two keywords and the warrant
                        // prefix for the other two; otherwise the default link is used. A warrant
                        // keyword wins over a CBBC keyword.
                        globalPub.AddStock(1998, codeAndName[0]);
                        globalPub.ADLog(FAdClickZone, 1);
                        String fLink =GSDefaultLink;
                        String codeName = codeAndName[3].replace(" ", "");
                        if(codeName.contains("牛證")||codeName.contains("熊證"))
                            fLink = CBBCLinkPrefix+codeAndName[0];
                        if(codeName.contains("認沽")||codeName.contains("認購"))
                            fLink = warrantLinkPrefix+codeAndName[0];

                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(fLink));
                        startActivity(i);
                    }


                }
            };

            goldmantext0.setOnClickListener(goldmantOnClickListener);
            goldmantext1.setOnClickListener(goldmantOnClickListener);
            goldmantext2.setOnClickListener(goldmantOnClickListener);

            stockdetailsGoldmanRecomm.setVisibility(View.VISIBLE);
        }
        else
            stockdetailsGoldmanRecomm.setVisibility(View.GONE);



    }


    /**
     * Reads gswarrants.js from the app's files directory as UTF-8 and maps each AdMapping id to
     * its results. A missing file, content of 4 characters or fewer, or bad JSON gives an empty
     * map. A repeated id keeps its last entry.
     */
    private HashMap<String,Result[]> GetAdJsObject()
    {
        HashMap<String,Result[]> mapper = new  HashMap<String,Result[]>();
        Gson gson = new Gson();
        String ContentLine="";
        StringBuffer buffer = new StringBuffer("");
        InputStream input = null;
        try {
            input = new FileInputStream(mActivity.getFilesDir()+"/gswarrants.js");
            ContentLine = IOUtils.toString(input, "UTF-8");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d("StockQuoteFragment","aaa : GetAdJsObject() : exception1");
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("StockQuoteFragment","aaa : GetAdJsObject() : exception2");
        } finally {
            IOUtils.closeQuietly(input);
        }
        if(ContentLine.length()>4)
        {
            try
            {
                AdMapping[] obj = gson.fromJson(ContentLine, AdMapping[].class);
                if ( obj != null )
                {
                    for ( int i = 0; i < obj.length; i++ )
                    {
                        mapper.put(obj[i].getId(), obj[i].getResult()) ;

                    }
                    return mapper  ;
                }
            }
            catch (JsonSyntaxException e)
            {
                e.printStackTrace();
                Log.d("StockQuoteFragment","aaa : GetAdJsObject() : exception3");
            }
        }

        return mapper ;
    }


    /**
     * Maps the type in m_StockMoreData to STOCK, CBBC or WARRANT. Missing data or any other type
     * gives STOCK.
     */
    public String getStockType()
    {
        String code = "STOCK";
        int type;
        if(m_StockMoreData != null)
        {
            type = Integer.parseInt(m_StockMoreData.get("type").toString());
            switch(type)
            {

                case 1:
                    code = "STOCK";
                    break;
                case 2:
                    code = "CBBC";
                    break;
                case 3:
                    code = "WARRANT";
                    break;

            }
        }

        return code;
    }




    /**
     * Builds news list items from an array of articles, each with a title, pubDate and articleId.
     * When an item fails, the items built so far are returned.
     */
    public ArrayList<HashMap<String,Object>> JsonArrayToObject(JSONArray _obj)
    {
        ArrayList<HashMap<String,Object>> obj=null;
        HashMap<String,Object> singleObj;
        JSONObject JSobj =null;


        try
        {
            obj= new ArrayList<HashMap<String,Object>>();
            for(int i=0; i < _obj.length(); i++)
            {
                JSobj = _obj.getJSONObject(i);
                singleObj= new HashMap<String,Object>();
                singleObj.put("map","item");
                singleObj.put("newsTitle",JSobj.getString("title"));
                singleObj.put("newsTimeOriginal",JSobj.getString("pubDate").replace("-", "").replace(" ", "").replace(":", ""));
                String Time = JSobj.getString("pubDate").replace("-", "");
                // After the dashes are removed, characters 0-4, 4-6 and 6-8 get year, month and
                // day markers. The rest is kept except its last 3 characters. Example: YYYYMMDD
                // hh:mm:ss keeps the space and hh:mm.
                Time = Time.subSequence(0, 4) + cBasicUqil.TranlateCn("年") + Time.subSequence(4, 6) + cBasicUqil.TranlateCn("月") + Time.subSequence(6, 8) + cBasicUqil.TranlateCn("日") + Time.subSequence(8, Time.length()-3) ;
                singleObj.put("newsTime", Time);
                singleObj.put("id",JSobj.getString("articleId"));
                singleObj.put("section",JSobj.getString("pubDate").replace("-", "").subSequence(0, 8));
                String url = "http://203.0.113.10/cnt/utf8/content/"+singleObj.get("section")+"/article/"+JSobj.getString("articleId")+".js";

                // section first holds the 8 date digits used to build the article URL, and is then
                // replaced by that URL.
                singleObj.put("section", url);

                Log.i("print url","print url :aa"+JSobj.getString("articleId"));
                obj.add(singleObj);
            }
        }
        catch(Exception e)
        {
            Log.d("StockQuoteFragment","aaa : JsonArrayToObject() : exception1");
        }

        return obj;
    }


    /**
     * Timer that clears _isProcessing 800 ms after it starts. Its first run cancels the timer, so
     * it fires once despite the repeat period, and it runs on the timer's own thread.
     */
    protected void startDelayTimer()
    {
        delayTimer= new Timer();
        delayTimerTask= new TimerTask()
        {
            @Override
            public void run() {
                delayTimer.cancel();
                delayTimer=null;
                delayTimerTask.cancel();
                delayTimerTask=null;
                _isProcessing=false;
            }

        };
        delayTimer.schedule(delayTimerTask, 800, 800);
    }

    /**
     * Drops the helper and the image loader when the user backs out.
     */
    public void onStockQuoteFragmentBackPressed()
    {
        _xmlTreatment=null;
        asyncImageLoader=null;
    }



    /**
     * Encodes the UTF-8 bytes as Base64, trims the trailing line break, then URL-encodes the
     * result. Example: ab becomes YWI= and then YWI%3D. Any failure gives an empty string.
     */
    public String Convert2Base64WithUri(String _str)
    {
        String base64="";
        try
        {
            base64=Base64.encodeToString(_str.getBytes("UTF-8"),Base64.DEFAULT).trim();
            base64=URLEncoder.encode(base64,"UTF-8");
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Log.d("StockQuoteFragment","aaa : Convert2Base64WithUri() : exception1");
        }
        return base64;
    }

    /**
     * Returns the user name from the local user info. A null or empty result, or a failed read,
     * gives an empty string.
     */
    public String getUserName()
    {
        HashMap<String,Object> _infoItem = new HashMap<String,Object>();
        try
        {
            _infoItem=_xmlTreatment.readLocalUserInfo();
        }
        catch(Exception e)
        {Log.d("StockQuoteFragment","aaa : getUserName() : exception1");}
        finally
        {
            if(_infoItem==null)
                return "";
            if(_infoItem.size()<=0)
                return "";
            return _infoItem.get("userName").toString();
        }
    }
    /**
     * Returns WIFI for Wi-Fi, the subtype name (such as LTE) for mobile data, and UNKNOWN for
     * other network types or when there is no connection.
     */
    public String get_network()
    {
        String network_type = "UNKNOWN";
        Activity act = mActivity;
        ConnectivityManager conMgr = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active_network = conMgr.getActiveNetworkInfo();

        if (active_network != null && active_network.isConnectedOrConnecting()) {
            if (active_network.getType() == ConnectivityManager.TYPE_WIFI) {
                network_type = "WIFI";
            } else if (active_network.getType() == ConnectivityManager.TYPE_MOBILE) {
                network_type = ((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo()
                        .getSubtypeName();
            }
        }

        return network_type;
    }

    /**
     * Blocking download of a JS feed, decoded as Big5 and turned into a JSON array, so it must run
     * off the main thread. method 0 uses GET and 1 uses POST. Failures are logged, and null is
     * returned when parsing fails.
     */
    public JSONArray getRemoteJs(String url, int method)
    {
        InputStream is = null;
        String result = "";
        JSONArray jArray = null;

        // download the file
        try{

            HttpClient httpclient = new DefaultHttpClient();
            if(method==0)
            {

                HttpGet httpget = new HttpGet(url);
                HttpResponse response = httpclient.execute(httpget);
                HttpEntity entity = response.getEntity();
                is = entity.getContent();
            }
            else if (method == 1)//POST
            {
                HttpPost httppost = new HttpPost(url);
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                is = entity.getContent();
            }
        }catch(Exception e){

            Log.e("log_tag", "Error in http connection "+e.toString());
        }

        //convert response to string
        try{
            // Each line is appended with a newline, and Big5 is used for decoding whatever charset
            // the response declares.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is,"big5"),8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();
            result=sb.toString();
        }catch(Exception e){
            Log.e("log_tag", "Error converting result "+e.toString());
        }
        // The text from the first { up to the first ; is wrapped in brackets, so var x = {...};
        // becomes a one-element array. Without a ; after the {, the whole text is parsed as it is.
        int objectStart = result.indexOf("{");
        int objectEnd = result.indexOf(";");
        if (objectStart >= 0 && objectEnd >= objectStart) {
            result = "[" + result.substring(objectStart, objectEnd) + "]";
        }
        //parse json data
        try{
            jArray= new JSONArray(result);

        }catch(JSONException e){
            Log.e("log_tag", "Error parsing data "+e.toString());
        }

        Log.v("RESULT: ", String.valueOf(jArray));

        return jArray;
    }

    /**
     * Copies the daily index fields. Any missing key makes the whole map null, and initListFromXML
     * skips it.
     */
    public HashMap<String,String> JsonParserDaily(JSONObject c) {

        // Create a new HashMap
        HashMap<String, String> map = new HashMap<String, String>();

        // Add child node values to the HashMap

        try {
            map.put("wk52Low", c.getString("wk52Low"));
            map.put("big5_name", c.getString("big5_name"));
            map.put("wk52High", c.getString("wk52High"));
            map.put("mthHigh", c.getString("mthHigh"));
            map.put("mthLow", c.getString("mthLow"));
            map.put("opening",c.getString("opening"));

            map.put("rsi10", c.getString("rsi10"));
            map.put("rsi14", c.getString("rsi14"));
            map.put("rsi20", c.getString("rsi20"));

            map.put("ma10", c.getString("ma10"));
            map.put("ma20", c.getString("ma20"));
            map.put("ma50", c.getString("ma50"));

        } catch (JSONException e) {

            e.printStackTrace();
            map = null;
        }

        return map;
    }


    /**
     * Copies the real-time index fields. Any missing key makes the whole map null, and
     * initListFromXML skips it.
     */
    public HashMap<String,String> JsonParserLive(JSONObject c) {

        // Create a new HashMap
        HashMap<String, String> map = new HashMap<String, String>();

        // Add child node values to the HashMap

        try {
            map.put("difference", c.getString("difference"));
            map.put("high", c.getString("high"));
            map.put("low", c.getString("low"));
            map.put("pc", c.getString("pc"));
            map.put("ltt", c.getString("ltt"));
            map.put("value", c.getString("value"));
            map.put("turnover", c.getString("turnover"));

        } catch (JSONException e) {

            e.printStackTrace();
            map = null;
        }

        return map;
    }

    private void addUrchinLog()
    {
        if (globalPub != null)
        {
            globalPub.UrchinLog(mUrchinLogTag);
        }
    }

    /**
     * Creates a new bottom banner controller on each call and resizes the banner layout to the
     * height the ad reports. Colour callbacks are ignored.
     */
    private void loadRevampOpenXBottomBanner() {
        bannerlayout = (LinearLayout) mView.findViewById(R.id.bannerlayout);
        _bottombanner = new BannerMainController(mActivity, bannerlayout);
        _bottombanner.loadbanner(m_ZoneId);

        _bottombanner.setADHeightInterface(new OpenX.ADheightInterface() {

            @Override
            public void callback(int bannerHeight) {
                ViewGroup.LayoutParams params = bannerlayout.getLayoutParams();
                params.height = bannerHeight;
                bannerlayout.setLayoutParams(params);
            }

            @Override
            public void callback(String colorCode) {

            }
        });

        Log.d("StockQuoteFragment", "StockQuoteFragment : loadRevampOpenXBottomBanner() : m_ZoneId = " + m_ZoneId) ;
    }

    /**
     * Creates a new middle banner controller on each call and resizes its layout to the height the
     * ad reports. This banner also receives the sub-activity and the stock code.
     */
    private void loadMiddleBanner() {
        _middleBannerLayout = (LinearLayout) mView.findViewById(R.id.middleBannerLayout);
        _middleBanner = new MiddleBannerController(mActivity, _middleBannerLayout, mSubActivity, _stockCode);
        _middleBanner.loadbanner();


        _middleBanner.setADHeightInterface(new OpenX.ADheightInterface() {

            @Override
            public void callback(int bannerHeight) {
                ViewGroup.LayoutParams params = _middleBannerLayout.getLayoutParams();
                params.height = bannerHeight;
                _middleBannerLayout.setLayoutParams(params);
            }

            @Override
            public void callback(String colorCode) {

            }
        });

    }

    public void hiddenUpdateRefreshTime()
    {
        if(tv_refresh_time != null) {
            tv_refresh_time.setVisibility(View.GONE);
        }
    }
}
