/*
 * Shows one stock's detail screen as a tabbed activity: the stock code and name come from the
 * launching intent's extras, or from the app-wide stock info when there are none. onCreate must
 * set up the window feature, the layout, the views and the four tabs before starting a network
 * lookup of the stock's sector, because that lookup's callbacks show the tab host and may remove
 * the two sector tabs. The screen is stacked in blocks: block02's height is always recomputed as
 * the client height minus the heights of block01 and block03. Banner height callbacks, handler
 * messages and tab switches resize block03 or re-run that calculation.
 */
package com.zentetec.on.quoteboard;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zentetec.ad.gswarrants.AdMapping;
import com.zentetec.ad.gswarrants.Result;
import com.zentetec.on.CSearchBox;
import com.zentetec.on.R;
import com.zentetec.on.UI.CChartForm;
import com.zentetec.on.cTopIndxActivity;
import com.zentetec.on.general.AnimationImageView;
import com.zentetec.on.pubs.globalApp;
import com.zentetec.on.pubs.globalCommonFunction;
import com.zentetec.on.pubs.globalStrings;
import com.zentetec.on.quoteboard.gson.Sector;
import com.zentetec.on.quoteboard.gson.SectorUuid;
import com.zentetec.on.utils.general.GsonRequest;
import com.zentetec.on.utils.general.cBasicUqil;
import com.elrilor.OpenX;
import com.elrilor.banner.BannerMainController;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import m18NewSection.cNewsListForm;

import org.apache.commons.io.IOUtils;

public class StockActivity extends cTopIndxActivity {

	private static final String TAG = "StockActivity";

    /**
     * Set to this activity in InitAll and used by the click listener and handler, which are
     * anonymous classes.
     */
    public Context m_Context;
	protected globalApp globalPub;

	private globalCommonFunction _gFun;
	private boolean _showSearchButton = true;
	private ProgressDialog _progressDlg = null;
	private LinearLayout _layoutBlock01;
	private LinearLayout _layoutBlock02;
	private LinearLayout _layoutBlock03;
	private LinearLayout _layoutBlock04;
    private AnimationImageView _tipsButton;

	/**
	 * Pixel size of the display; _clientHeight has a status-bar approximation subtracted and is
	 * the total that the stacked blocks share.
	 */
	public int _clientWidth;
	public int _clientHeight;

	private ImageButton _refreshButton;
	private ImageButton _searchButton;

	public String _progressTipsMsg;

	public boolean _isProcessing = false;

	/**
	 * Filled by GetBundle from the intent's extras or the app-wide stock info;
	 * checkContainingSector puts _stockCode into the sector URL.
	 */
	protected String _stockCode;
	protected String _stockChName;
	protected int _dataType = 1;
	protected int _chartIndex = 1;

	protected String _stockPrice;
	protected String _stockPriceChange;
	protected String _stockPCTPriceChange;
	protected String _updatetime;
	protected String _updatetimeO;

	protected String _stockHeldAmount;
	protected String _stockAverageInPrice;
	protected String _eps;
	protected String _dividend;
	public int _screenWidth;
	public int _screenHeight;

	final String TAB_WORDS = "words";
	final String TAB_NUMBERS = "numbers";
	FragmentTabHost mFragmentTabHost;
	int mCurrentTab = 0;
	/**
	 * Zone passed to the bottom banner controller in LoadRevampOpenXBottomBanner.
	 */
	protected String m_ZoneId = "258";
	public List<BaseFragment> mFragementList = new ArrayList<BaseFragment> ();
	/**
	 * Tab tags, used both to add the tabs and to find their fragments again; index 0 is always the
	 * quote fragment.
	 */
	String[] FRAGMENTL_TAB = {"tab0", "tab1", "tab2", "tab3"};
	View mRoot;
	TabHost mTabHost;

	/**
	 * Returns ".SH" when the running activity's class name contains "SH" anywhere, otherwise
	 * ".HK"; if the activity cannot be looked up, the ".HK" default is kept.
	 */
	public String getStockAare() {
		String stockaare = ".HK";
		PackageManager packageManager = getPackageManager();
		try {
			ActivityInfo info = packageManager.getActivityInfo(getComponentName(), 0);
			String activityName = info.name;
			if (activityName.contains("SH")) {
				stockaare = ".SH";
			}
			Log.e("app", "Activity name:"+activityName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		
		return stockaare;
	}
	
	
	

	/**
	 * Asks each provider in the order the manager lists them and returns the first non-null cached
	 * fix; returns null when no provider has one.
	 */
	public Location getLastKnownLoaction(boolean enabledProvidersOnly) {
		LocationManager _LocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		List<String> locationProviders = _LocationManager.getProviders(enabledProvidersOnly);
		for (String provider : locationProviders) {
			Location _Location = _LocationManager.getLastKnownLocation(provider);
			if (_Location != null) {
				return _Location;
			}
		}
		return null;
	}
	
	/**
	 * Encodes the UTF-8 bytes as Base64 with DEFAULT flags, trims the trailing newline those flags
	 * add, then URL-encodes so '+', '/' and '=' survive in a query. Example: "ab" becomes "YWI="
	 * and then "YWI%3D". If an exception occurs, whatever was encoded so far is returned, possibly
	 * "".
	 */
	public String Convert2Base64WithUri(String _str){
		String encode = "";
		try {
			encode = Base64.encodeToString(_str.getBytes("UTF-8"), Base64.DEFAULT).trim();
			encode = URLEncoder.encode(encode, "UTF-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}		
		return encode;		
	}
	

	/**
	 * Returns "WIFI" for Wi-Fi, the mobile subtype name for cellular, and "UNKNOWN" when there is
	 * no active network or it is another type.
	 */
	public String get_network() {

		String _connectivityInfo = "UNKNOWN"; // default if neither connected
												// nor connecting
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) { // if
																			// connected
																			// via
																			// wifi
				_connectivityInfo = "WIFI";
			} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) { // if
																				// connected
																				// via
																				// cellular
																				// service
				_connectivityInfo = ((ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE))
						.getActiveNetworkInfo().getSubtypeName();

			}

		} else {
			_connectivityInfo = "UNKNOWN";
		}

		return _connectivityInfo;
	}

    /**
     * Static, so it is shared by every instance; each onCreate resets it before reading the
     * "subActivity" extra.
     */
    public static String mSubActivity = "";
    
    /**
     * Values the "subActivity" extra is compared against.
     */
    public static class SubActivity {

        public static String StockInfoDetailsSH = "SH";
        public static String StockInfoDetailsSZ = "SZ";
        public static String StockInfoDetailHSIBox = "HSIBox";
        public static String StockInfoDetailBoxSCEI = "BoxSCEI";
    }

    /**
     * requestWindowFeature must run before InitAll calls setContentView, or Android throws.
     * initialTabContents needs the views InitAll finds. checkContainingSector needs _stockCode
     * from GetBundle and the tab host created by initialTabContents.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        Log.d(TAG, "StockActivity : onCreate()");

        updateSubActivityNameFromBundle();

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		InitAll();
		globalApp g = (globalApp) getApplication();
		g.SetDataInCall();

		initialTabContents(true);
        checkContainingSector();
	}

    private void updateSubActivityNameFromBundle() {

        mSubActivity = ""; // Default to empty string

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String subActivityName = bundle.getString("subActivity");
            if(null != subActivityName) {
                mSubActivity = subActivityName;
            }
        }
    }

	/**
	 * With extras present, keys that are missing give null strings and a dataType of 0, and
	 * _showSearchButton changes only when its key exists. Without extras it reads globalPub, so
	 * globalPub must already be set.
	 */
	public Bundle GetBundle() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			_stockCode = bundle.getString("_stockCode");
			_stockChName = bundle.getString("_stockChName");
			_dataType = bundle.getInt("dataType");
			if (bundle.containsKey("showsearchbutton")) {
				_showSearchButton = bundle.getBoolean("showsearchbutton");
			}
		} else {
			_stockCode = globalPub.stockInfo.stockCode;
			_stockChName = globalPub.stockInfo.stockChName;
			_dataType = 1;
		}
		return bundle;
	}

	public int GetLayout() {
		return R.layout.stock;
	}

	/**
	 * Order matters: globalPub is needed by GetBundle's fallback, GetBundle sets _showSearchButton
	 * before _initControls reads it, setContentView must precede every findViewById, and
	 * _initScreenInfo must set _clientHeight before _initViewInfo uses it.
	 */
	public void InitAll() {
		globalPub = (globalApp) getApplication();
		Bundle bundle = GetBundle();
		setContentView(GetLayout());
		m_Context = this;
		_gFun = new globalCommonFunction(this);

		_initScreenInfo();
		_initViewInfo();
		_initControls();

		if (bundle != null) {
			bundle.containsKey("widget");
		}
		ImageButton btn_onccfin = (ImageButton) findViewById(R.id.btn_onccfin);
		if (btn_onccfin != null) {
			btn_onccfin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Context context = m_Context;
					PackageManager manager = m_Context.getApplicationContext().getPackageManager();
					// Returns null when the package named by the string resource is not installed,
					// which selects the store branch below.
					intent = manager.getLaunchIntentForPackage(getResources().getString(R.string.onccPackageName));

					if (intent != null) {
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						intent.putExtra("", "");
						intent.putExtra("m18", "m18");
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent);

					} else {
						// App not installed: open its store page instead
						try {
							// Tries the store app's market URI first, and falls back to the web
							// store page when no activity can handle it.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.news.on")));
						} catch (ActivityNotFoundException anfe) {
							startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("http://play.google.com/store/apps/details?id=com.news.on")));
						}
					}
				}
			});
		}

	}

	/**
	 * Collapses block03 to zero height and margin, then recomputes block02 so it takes up the
	 * freed space.
	 */
	public void HidebottomBanner() {
		LinearLayout.LayoutParams _lp3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams _lpAd = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		_lp3.topMargin = 0;
		_lp3.height = 0;
		_lpAd.height = 0;
		_layoutBlock03.setLayoutParams(_lp3);
		_initViewInfo(_layoutBlock01, _layoutBlock02, _layoutBlock03);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the first back press (not auto-repeats), lets a visible quote fragment handle it and
		// then finishes the activity whatever the fragment did; false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			StockQuoteFragment stockQuoteFragment = (StockQuoteFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENTL_TAB[0]);
			if (stockQuoteFragment != null && stockQuoteFragment.isVisible()) {
				stockQuoteFragment.onStockQuoteFragmentBackPressed();
			}
			finish();
		}
		return false;
	}

	private void _initControls() {

        _refreshButton = (ImageButton) findViewById(R.id.refreshButton);
        _searchButton = (ImageButton) findViewById(R.id.searchButton);
        _tipsButton = (AnimationImageView) findViewById(R.id.tipsButton);
        // The tips animation starts unconditionally and is stopped again just below when the
        // search button is hidden.
        _tipsButton.setAnimationImages(globalStrings.tipsAnimation);
		_tipsButton.startAnimation();
		if (!_showSearchButton) {
			_searchButton.setVisibility(View.GONE);
			_tipsButton.setVisibility(View.GONE);
			_tipsButton.stopAnimation();
		}

		_refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Walks all four tags; refreshFragment skips fragments that are null or not
				// visible, so only the tab on screen refreshes.
				for (int i = 0; i < FRAGMENTL_TAB.length; i++) {
					BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENTL_TAB[i]);
					refreshFragment(fragment);
				}
			}
		});

		_searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Points the app-wide parent handler at mHandler before opening search, so message
				// 99 posted there closes this activity.
				globalPub.parentHandler = mHandler;
				Intent intent = new Intent();
				intent.setClass(StockActivity.this, CSearchBox.class);
				startActivity(intent);
			}
		});

        _tipsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(StockActivity.this, cNewsListForm.class);
                Bundle bundle = new Bundle();
                bundle.putString("sectionIdx", "lit");
                bundle.putString("sectionTitle", "貼市貼士");
                bundle.putInt("kLRECZone", 2958);
                bundle.putInt("section", 1);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

	}

	/**
	 * Null check covers tags whose fragment was never created.
	 */
	private void refreshFragment(BaseFragment fragment) {
		if (fragment != null && fragment.isVisible()) {
			fragment.refreshButtonOnClick();
		}
	}

	/**
	 * Reads gswarrants.js from internal storage as a JSON array of AdMapping and maps each id to
	 * its results. A missing or unreadable file leaves the content empty, and content of 4
	 * characters or fewer is not parsed. Malformed JSON throws before any put, giving an empty
	 * map. A repeated id keeps the last entry.
	 */
	private HashMap<String, Result[]> GetAdJsObject() {
		HashMap<String, Result[]> mapper = new HashMap<String, Result[]>();
		Gson gson = new Gson();

		String ContentLine = "";
		FileInputStream adStream = null;
		try {

			adStream = new FileInputStream(getFilesDir() + "/gswarrants.js");
			ContentLine = IOUtils.toString(adStream, "UTF-8");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(adStream);
		}
		if (ContentLine.length() > 4) {
			try {
				AdMapping[] obj = gson.fromJson(ContentLine, AdMapping[].class);
				if (obj != null) {
					for (int i = 0; i < obj.length; i++) {
						mapper.put(obj[i].getId(), obj[i].getResult());
					}
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}

		}

		return mapper;
	}

	/**
	 * Stores the full screen size app-wide. The client height subtracts the phone-call icon's
	 * intrinsic height; for example, 1920 minus a 75 px icon gives 1845.
	 */
	private void _initScreenInfo() {

		DisplayMetrics _dm;
		_dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(_dm);

		globalPub._screenWidth = _dm.widthPixels;
		globalPub._screenHeight = _dm.heightPixels;

		// Status bar height approximated by the phone-call icon
		Drawable _phoneCallIcon = getResources().getDrawable(
				android.R.drawable.stat_sys_phone_call);

		_clientWidth = _dm.widthPixels;
		_clientHeight = _dm.heightPixels - _phoneCallIcon.getIntrinsicHeight();

	}

	private void _initViewInfo() {
		_layoutBlock01 = (LinearLayout) findViewById(R.id.block01);
		_layoutBlock02 = (LinearLayout) findViewById(R.id.block02);
		_layoutBlock03 = (LinearLayout) findViewById(R.id.block03);
		_layoutBlock04 = (LinearLayout) findViewById(R.id.block04);
		_initViewInfo(_layoutBlock01, _layoutBlock02, _layoutBlock03);

	}

	/**
	 * Block02 gets the remaining height: _clientHeight - block01 height - block03 height, for
	 * example 1845 - 150 - 100 = 1595. Block01 and block03 must carry LinearLayout.LayoutParams
	 * for the casts to succeed.
	 */
	public void _initViewInfo(LinearLayout _layoutBlock01,
			LinearLayout _layoutBlock02, LinearLayout _layoutBlock03) {
		LinearLayout.LayoutParams _lp1 = (LinearLayout.LayoutParams) _layoutBlock01
				.getLayoutParams();

		LinearLayout.LayoutParams _lp3 = (LinearLayout.LayoutParams) _layoutBlock03
				.getLayoutParams();

		LinearLayout.LayoutParams _lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, _clientHeight
						- _lp1.height - _lp3.height);

		_layoutBlock02.setLayoutParams(_lp2);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		final int orientation = newConfig.keyboardHidden;

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		super.setRequestedOrientation(requestedOrientation);
	}

	@Override
	public int getRequestedOrientation() {
		return super.getRequestedOrientation();
	}

	/**
	 * Passes the current quote fields to the chart screen; fields never assigned are sent as null,
	 * and chartIndex defaults to 1.
	 */
	public void _showChartForm() {
		Intent intent = new Intent();
		intent.setClass(this, CChartForm.class);

		Bundle bundle = new Bundle();
		bundle.putString("stockCode", _stockCode);
		bundle.putString("stockChName", _stockChName);
		bundle.putString("stockPrice", _stockPrice);
		bundle.putString("stockPriceChange", _stockPriceChange);
		bundle.putString("stockPCTPriceChange", _stockPCTPriceChange);
		bundle.putString("updatetime", _updatetime);
		bundle.putInt("chartIndex", _chartIndex);
		intent.putExtras(bundle);

		startActivity(intent);
	}

	/**
	 * Converts density-independent pixels using the display density, for example 10 dp at density
	 * 3.0 gives 30 px.
	 */
	public float dipToPixels(Context context, float dipValue) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dipValue, metrics);
	}

	/**
	 * Goes through Float.toString so the decimal text is rounded rather than the float's binary
	 * expansion, for example 2.345f to 2 places gives 2.35 with HALF_UP.
	 */
	public float round(float n, int decimalPlace) {
		return new BigDecimal(Float.toString(n)).setScale(decimalPlace,
				BigDecimal.ROUND_HALF_UP).floatValue();
	}

	/**
	 * Reuses the existing banner controller if there is one. Its height callback resizes the
	 * layout through reCalcAdLayout, and the color callback is ignored.
	 */
	@Override
	protected void LoadRevampOpenXBottomBanner() {
		LinearLayout BottomBannerLayout = (LinearLayout) findViewById(R.id.bannerlayout);
		if (_bottombanner == null) {
			_bottombanner = new BannerMainController(this, BottomBannerLayout);
		}
		_bottombanner.loadbanner(m_ZoneId);
		_bottombanner.setADHeightInterface(new OpenX.ADheightInterface() {

			@Override
			public void callback(String colorCode) {

			}

			@Override
			public void callback(int bannerHeight) {
				reCalcAdLayout(bannerHeight);
			}
		});

	}

	/**
	 * Gives both the banner container and block03 the reported height (block03 with a 1 px top
	 * margin), then recomputes block02. Example: client 1845, block01 150, banner 100 leaves 1595
	 * for block02. The margin is not subtracted.
	 */
	@Override
	protected void reCalcAdLayout(int bannerHeight) {
		LinearLayout BottomBannerLayout = (LinearLayout) findViewById(R.id.bannerlayout);
		ViewGroup.LayoutParams params = BottomBannerLayout.getLayoutParams();
		params.height = bannerHeight;
		BottomBannerLayout.setLayoutParams(params);
		LinearLayout.LayoutParams _lp3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		_lp3.topMargin = 1;
		_lp3.height = bannerHeight;
		_layoutBlock03.setLayoutParams(_lp3);
		_initViewInfo(_layoutBlock01, _layoutBlock02, _layoutBlock03);
	}

	/**
	 * Message 99 detaches this handler from the app and finishes the activity. Message 101 hides
	 * block03 when obj is null, or sets it to 115 dp (230 px at density 2.0) otherwise, then
	 * recomputes block02.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 99:
				globalPub.parentHandler = null;
				finish();
				break;
			case 101:
				 LinearLayout.LayoutParams _lp3 = new LinearLayout.LayoutParams(
				 LinearLayout.LayoutParams.FILL_PARENT,
				 LinearLayout.LayoutParams.WRAP_CONTENT);
				 LinearLayout.LayoutParams _lpAd = new LinearLayout.LayoutParams(
				 LinearLayout.LayoutParams.FILL_PARENT,
				 LinearLayout.LayoutParams.WRAP_CONTENT);
				if ((msg.obj == null)) {
					_lp3.topMargin = 0;
					_lp3.height = 0;
					_lpAd.height = 0;
				} else {
					_lp3.topMargin = 1;
					_lp3.height = (int) new globalCommonFunction(m_Context)
							.pxFromDp(115);
					_lpAd.height = (int) (globalPub._screenWidth * 0.15625);
				}
				_layoutBlock03.setLayoutParams(_lp3);
				_initViewInfo(_layoutBlock01, _layoutBlock02, _layoutBlock03);
				 
				 break;
			default:
				break;
			}

		}

	};

	/**
	 * Any "-" anywhere in the text selects the drop color, otherwise the rise color, so "-0.25" is
	 * a drop and "0.00" counts as a rise. Both colors go through globalApp.getStockColorcode
	 * before being returned.
	 */
	public int SetTextColor(String price) {
		int _StockQuoteForm_RiseColor;
		int _StockQuoteForm_DropColor;
		_StockQuoteForm_RiseColor = Color.rgb(0, 136, 0);

		_StockQuoteForm_DropColor = Color.rgb(218, 0, 0);
		int _MarketIndexForm_fontColor = _StockQuoteForm_DropColor;
		if (price.contains("-")) {
			return globalApp.getStockColorcode(_MarketIndexForm_fontColor);

		} else {
			return globalApp
					.getStockColorcode(_StockQuoteForm_RiseColor);
		}
	}

	/**
	 * Lets onResume skip the ad reload on the resume that follows onCreate and reload it on later
	 * resumes.
	 */
	public boolean m_FirstResume = false;

	@Override
	protected void onResume() {
		super.onResume();
		globalApp g = (globalApp) getApplication();
		g.onActivityResumed(this);

		// Exceptions from locale setup are swallowed so they cannot abort onResume.
		try {
			globalApp global = (globalApp) getApplication();
			global.setLocal();
			global.GetTextConvertor();

		} catch (Exception e) {

		}
		if (!m_FirstResume) {
			m_FirstResume = true;
		} else {
			StockQuoteFragment stockQuoteFragment = (StockQuoteFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENTL_TAB[0]);
			if (stockQuoteFragment != null && stockQuoteFragment.isVisible()) {
				stockQuoteFragment.LoadGoldmanAD();
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		globalApp g = (globalApp) getApplication();
		g.onActivityPaused(this);
	}

    /**
     * Builds the sector URL by replacing the placeholder with _stockCode and appending a
     * timestamp. The format uses hh, a 12-hour clock, so the value changes each second but does
     * not show AM or PM.
     */
    private void checkContainingSector() {
        final String URL_STOCK_SECTOR = "http://quotes.example/UTF8/sectors/stocks/[stockCode]_sector.js?";
        SimpleDateFormat df = new SimpleDateFormat("ddMMyyyyhhmmss");
        String requestTimeStr = df.format(new Date());

        // Timestamp parameter keeps the response from being cached
        String url = URL_STOCK_SECTOR.replace("[stockCode]", _stockCode)
                + "t=" + requestTimeStr;
        Log.d(TAG, "StockActivity : checkContainingSector() : url = " + url);

        RequestQueue queue = globalPub.getRequestQueue();
        GsonRequest<SectorUuid> req = new GsonRequest<SectorUuid>(url, SectorUuid.class, null,
                new Response.Listener<SectorUuid>() {
                    @Override
                    public void onResponse(SectorUuid response) {
                        Log.d(TAG, "StockActivity : onResponse() : response = " + response);
                        // The tab host is made visible on every success, before deciding whether
                        // the sector tabs stay.
                        showTabHost();
                        if(null != response) {
                            List<Sector> sectors = response.getSectors();
                            if (null != sectors && !sectors.isEmpty()) {
                                Sector sector = sectors.get(0);
                                if (null != sector) {
                                    String uuid = sector.getUuid();
                                    // A non-empty uuid on the first sector keeps the tabs as they
                                    // are. A null response, an empty list, or a null or empty uuid
                                    // drops the sector tabs instead.
                                    if(null != uuid && uuid.length() > 0) {
                                        return;
                                    }
                                }
                            }
                        }

                        clearSectorTabs();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "StockActivity : onErrorResponse() : error = " + error);
                // On failure the sector tabs are dropped and the remaining tabs shown.
                clearSectorTabs();
                showTabHost(); // Show Tabs Anyway
            }
        });

        queue.add(req);
    }

    /**
     * Only indicator views leave the TabWidget; the tab specs and their fragment classes stay
     * registered in the host. The first two removals take the third indicator and then, once the
     * children shift down, the one that was fourth.
     */
    private void clearSectorTabs() {
        if (mFragmentTabHost != null) {
            mFragmentTabHost.getTabWidget().removeView(mFragmentTabHost.getTabWidget().getChildTabViewAt(2));
            mFragmentTabHost.getTabWidget().removeView(mFragmentTabHost.getTabWidget().getChildAt(2));

            mFragmentTabHost.getTabWidget().removeView(mFragmentTabHost.getTabWidget().getChildTabViewAt(3));
            mFragmentTabHost.getTabWidget().removeView(mFragmentTabHost.getTabWidget().getChildAt(3));
        }
    }

    private void showTabHost() {
        // And Show Tabs
        if (mFragmentTabHost != null) {
            mFragmentTabHost.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * Tab order is relied on elsewhere: position 0 is the quote fragment, and positions 2 and 3
	 * are the sector tabs that clearSectorTabs removes by index.
	 */
	private void initialTabContents(boolean containSector) {
		mFragmentTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mFragmentTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

		// Titles pass through cBasicUqil.TranlateCn before being used as indicator text.
		final String[] TAB_TITLE = {cBasicUqil.TranlateCn("報價"), cBasicUqil.TranlateCn("相關新聞"), cBasicUqil.TranlateCn("板塊新聞"), cBasicUqil.TranlateCn("同業一覽")};

        mFragmentTabHost.addTab(mFragmentTabHost.newTabSpec(FRAGMENTL_TAB[0]).setIndicator(getTabIndicator(mFragmentTabHost.getContext(), TAB_TITLE[0])), StockQuoteFragment.class, null);
		mFragmentTabHost.addTab(mFragmentTabHost.newTabSpec(FRAGMENTL_TAB[1]).setIndicator(getTabIndicator(mFragmentTabHost.getContext(), TAB_TITLE[1])), StockRelatedNewsFragment.class, null);
		mFragmentTabHost.addTab(mFragmentTabHost.newTabSpec(FRAGMENTL_TAB[2]).setIndicator(getTabIndicator(mFragmentTabHost.getContext(), TAB_TITLE[2])), StockQuoteNewsFragment.class, null);
		mFragmentTabHost.addTab(mFragmentTabHost.newTabSpec(FRAGMENTL_TAB[3]).setIndicator(getTabIndicator(mFragmentTabHost.getContext(), TAB_TITLE[3])), SameSectorOverviewFragment.class, null);

        mFragmentTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                tabChangeEffect(tabId);

                // Reset the view info
                final Handler handler = new Handler();
                // Re-runs the block02 height calculation on the main looper 300 ms after each tab
                // switch.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        _initViewInfo(_layoutBlock01, _layoutBlock02, _layoutBlock03);
                    }
                }, 300);

            }
        });

        // Highlights the first tab now, since the change listener only fires on later switches.
        tabChangeEffect(FRAGMENTL_TAB[0]);

        // Reset the view info
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                _initViewInfo(_layoutBlock01, _layoutBlock02, _layoutBlock03);
            }
        }, 300);

	}

	/**
	 * Inflates an indicator whose R.id.text TextView tabChangeEffect later recolors; every
	 * indicator must contain that view.
	 */
	private View getTabIndicator(Context context, String title) {
		View view = LayoutInflater.from(context).inflate(R.layout.tab, null);
		TextView tv = (TextView) view.findViewById(R.id.text);
		tv.setText(title);
		return view;
	}

	/**
	 * Resets every indicator to grey text on the back color, then marks the current tab's
	 * indicator green on white. The current tab is found by its position in the widget, so tabId
	 * is not read.
	 */
	private void tabChangeEffect(String tabId) {
		TabWidget tabWidget = mFragmentTabHost.getTabWidget();
		if (tabWidget != null) {
			for (int i = 0; i < tabWidget.getChildCount(); i++) {
				View view = mFragmentTabHost.getTabWidget().getChildAt(i);
				TextView tv = (TextView) view.findViewById(R.id.text);
				tv.setTextColor(getResources().getColor(R.color.grey));
				tv.setBackgroundColor(getResources().getColor(R.color.back));
			}
			View view = tabWidget.getChildAt(mFragmentTabHost.getCurrentTab());
			TextView tv = (TextView) view.findViewById(R.id.text);
			tv.setTextColor(getResources().getColor(R.color.green));
			tv.setBackgroundColor(getResources().getColor(R.color.white));
		}
	}
}
