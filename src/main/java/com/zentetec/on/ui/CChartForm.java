/*
 * Shows one stock's price details and a chart image, full-screen. onCreate picks the language from
 * a saved setting, reads the stock fields from the intent extras, wires the views, loads the chart
 * and fills in the text. It then loads a bottom banner whose reported height is added to block01.
 * The chart choice is held in _chartTypeRoot and _chartTypeButtonIndex. Every button click sets
 * them and calls _doSwitchChart, which highlights the buttons and builds a PNG URL from the stock
 * code for the async image loader. onResume and onPause report the activity to globalApp.
 */
package com.zentetec.on.UI;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentetec.on.R;
import com.zentetec.on.cBasicSharePerferenceHelper;
import com.zentetec.on.general.CXMLTreatment;
import com.zentetec.on.pubs.globalApp;
import com.zentetec.on.pubs.globalCommonFunction;
import com.zentetec.on.utils.general.cBasicUqil;
import com.zentetec.utils.general.ext.AsyncImageLoader;
import com.zentetec.utils.general.ext.AsyncImageLoader.ImageViewCallback;
import com.elrilor.OpenX;
import com.elrilor.banner.BannerMainController;

import java.util.Locale;

public class CChartForm extends Activity {

	private LinearLayout _layoutBlock01;
	private LinearLayout _layoutBlock02;
	private LinearLayout _layoutBlock03;	

	private globalCommonFunction _gFun;
	private globalApp globalPub;

	private ImageView goBackButton;
	private AsyncImageLoader asyncImageLoader;

	private TextView stockCodeText;
	private TextView stockChNameText;
	private TextView stockPriceText;
	private TextView stockPriceChangeText;
	private TextView stockLastUpdateText;

	private ImageView _chartImage;

	protected ImageView _chartTypeRootButton01;
	public ImageView _chartTypeRootButton02;

	public ImageView _chartTypeButton01;
	public ImageView _chartTypeButton02;
	public ImageView _chartTypeButton03;
	public ImageView _chartTypeButton04;

	public String _stockCode;
	private String _stockChName;
	private String _stockPrice;
	private String _stockPriceChange;
	private String _stockPCTPriceChange;
	private String _updatetime;

	/**
	 * Defaults to "sh" and is replaced only by a non-null "chartLocation" extra; subclasses put it
	 * into chart URLs.
	 */
	protected String _location = "sh";
	
	private int _chartIndex = 1;
	/**
	 * Read with a "" default, so it is not null; the value "index" hides the code text.
	 */
	private String owner;

	/**
	 * Root 1 uses line charts with time buttons 1-4; root 2 uses candle charts with buttons 2-4.
	 */
	protected int _chartTypeRoot = 1;
	protected int _chartTypeButtonIndex = 1;

	private CXMLTreatment _xmlTreatment;
	protected BannerMainController _bannerCtrl;
	protected String m_ZoneId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so this comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Set language
		setLocal();

		setContentView(R.layout.chartformclass1);
		{

			globalPub = (globalApp) CChartForm.this.getApplication();
			globalPub.context = CChartForm.this;

			_gFun = new globalCommonFunction(CChartForm.this);			

			_xmlTreatment = new CXMLTreatment();
			_xmlTreatment.context = CChartForm.this;

			asyncImageLoader = new AsyncImageLoader();

			// Accept parameters from Bundle
			Bundle _bundle = this.getIntent().getExtras();
			// Missing extras leave these fields null; _initTextValue's catch absorbs the failures
			// this causes.
			_stockCode = _bundle.getString("stockCode");
			_stockChName = _bundle.getString("stockChName");
			_stockPrice = _bundle.getString("stockPrice");
			_stockPriceChange = _bundle.getString("stockPriceChange");
			_stockPCTPriceChange = _bundle.getString("stockPCTPriceChange");
			_updatetime = _bundle.getString("updatetime");
			_chartIndex = _bundle.getInt("chartIndex");

			if (_bundle.containsKey("chartLocation")) {
				if (_bundle.getString("chartLocation") == null)
					;
				else
					_location = _bundle.getString("chartLocation");
			}

			
			owner = _bundle.getString("owner", "");
			
			// Controls must be looked up before _doSwitchChart, which sets their images and
			// visibility.
			_initViewInfo();

			// Set control
			_initControls();

			// Init Chart
			_doSwitchChart();
			// Init Text
			_initTextValue();
		}
		
		
		LoadBottomBanner();
	

	}

	/**
	 * The banner controller is created once and reused. The zone passed to loadbanner is the fixed
	 * value set below, and the reported height is handed to reCalcAdLayout.
	 */
	protected void LoadBottomBanner(){
		
		String zone = m_ZoneId;
			zone = "2470";
		if (_bannerCtrl == null) {
			_bannerCtrl = new BannerMainController(
					this,
					(LinearLayout) this.findViewById(R.id.bannerlayout));
		}

		// load openx ad
		_bannerCtrl.loadbanner(zone);
		_bannerCtrl
				.setADHeightInterface(new OpenX.ADheightInterface() {

					@Override
					public void callback(int height) {
						
						reCalcAdLayout(height);
					}

					@Override
					public void callback(String notFillBackcolor) {
						
					}
				});

	}
	
	/**
	 * Adds the banner height to block01's current layout height, e.g. 300 + 50 gives 350, so
	 * repeated callbacks add up. It then re-finds the blocks and reapplies globalPub's horizontal
	 * layout.
	 */
	protected void reCalcAdLayout(int height) {
		_bannerCtrl.setADCenter();
		ViewGroup.LayoutParams lP = _layoutBlock01.getLayoutParams();
		Log.d("adtest",String.valueOf(lP.height));
		lP.height += height;
		_layoutBlock01.setLayoutParams(lP);
		Log.d("adtest", "after reCalcAdLayout" + lP.height);
		_initViewInfo();
		
	}
	
	/**
	 * A saved "TsCnSetting" of "0" selects Traditional Chinese, any other saved value selects
	 * Simplified, and no saved value selects Traditional. The chosen locale becomes the JVM
	 * default and the resources' configuration.
	 */
	private void setLocal() {

		cBasicSharePerferenceHelper.m_Context = this;
		if (cBasicSharePerferenceHelper.GetSavedStringByKey("TsCnSetting") != null) {
			if (cBasicSharePerferenceHelper.GetSavedStringByKey("TsCnSetting")
					.equalsIgnoreCase("0")) {
				Locale locale = new Locale("zh_TW");
				locale = Locale.TRADITIONAL_CHINESE;
				Resources res = getResources();
				Configuration conf = res.getConfiguration();
				conf.locale = locale;
				Locale.setDefault(locale);
				res.updateConfiguration(conf, res.getDisplayMetrics());
			} else {
				Locale locale = new Locale("zh_CN");
				locale = Locale.SIMPLIFIED_CHINESE;
				Resources res = getResources();
				Configuration conf = res.getConfiguration();
				conf.locale = locale;
				Locale.setDefault(locale);
				res.updateConfiguration(conf, res.getDisplayMetrics());
			}
		} else {
			Locale locale = new Locale("zh_TW");
			locale = Locale.TRADITIONAL_CHINESE;
			Resources res = getResources();
			Configuration conf = res.getConfiguration();
			conf.locale = locale;
			Locale.setDefault(locale);
			res.updateConfiguration(conf, res.getDisplayMetrics());
		}
	}

	/**
	 * Init background of controls
	 */
	private void _initViewInfo() {
		_layoutBlock01 = (LinearLayout) findViewById(R.id.block01);
		_layoutBlock02 = (LinearLayout) findViewById(R.id.block02);
		_layoutBlock03 = (LinearLayout) findViewById(R.id.block03);

		globalPub._initViewInfoHori(_layoutBlock01, _layoutBlock02,
				_layoutBlock03);
	}

	/**
	 * Init controls && events
	 */
	public void _initControls() {
		// Public so a subclass can call super and then hide buttons.
		goBackButton = (ImageView) findViewById(R.id.goBack);
		
		stockCodeText = (TextView) findViewById(R.id.stockCode);
		stockChNameText = (TextView) findViewById(R.id.stockChName);
		stockPriceText = (TextView) findViewById(R.id.stockPrice);
		stockPriceChangeText = (TextView) findViewById(R.id.stockPriceChange);
		stockLastUpdateText = (TextView) findViewById(R.id.infoLastUpdate);

		_chartImage = (ImageView) findViewById(R.id.chartImage);

		_chartTypeRootButton01 = (ImageView) findViewById(R.id.chartTypeRootButton01);
		_chartTypeRootButton02 = (ImageView) findViewById(R.id.chartTypeRootButton02);

		_chartTypeButton01 = (ImageView) findViewById(R.id.chartTypeButton01);
		_chartTypeButton02 = (ImageView) findViewById(R.id.chartTypeButton02);
		_chartTypeButton03 = (ImageView) findViewById(R.id.chartTypeButton03);
		_chartTypeButton04 = (ImageView) findViewById(R.id.chartTypeButton04);

		goBackButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Event
		_chartTypeRootButton01.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Choosing root 1 also resets the time selection to button 1 (daily).
				_chartTypeRoot = 1;
				_chartTypeButtonIndex = 1;

				_switchChartTypeButton();
			}
		});

		_chartTypeRootButton02.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				
				// Root 2 starts at index 2 because its switch has no case 1 and button 1 is hidden
				// in that mode.
				_chartTypeRoot = 2;
				_chartTypeButtonIndex = 2;
				
				_switchChartTypeButton();
				
			}
		});

		_chartTypeButton01.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The time buttons change only the index and keep the current root.
				_chartTypeButtonIndex = 1;

				_switchChartTypeButton();
			}
		});

		_chartTypeButton02.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				_chartTypeButtonIndex = 2;

				_switchChartTypeButton();
			}
		});

		_chartTypeButton03.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				_chartTypeButtonIndex = 3;

				_switchChartTypeButton();
			}
		});

		_chartTypeButton04.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				_chartTypeButtonIndex = 4;

				_switchChartTypeButton();
			}
		});

	}

	private void _switchChartTypeButton() {

		// Dispatches to the possibly overridden _doSwitchChart.
		_doSwitchChart();

	}

	/**
	 * First resets all six buttons to their normal images, then highlights the chosen root and
	 * time button and picks the URL. Example: root 2, index 3 and code 0005 give
	 * ".../delay/candle/m3/0005_m3.png". If no case matches, an empty URL is passed on.
	 */
	public void _doSwitchChart() {
		
		showToast(cBasicUqil.TranlateCn("圖表載入中"));

		_chartTypeRootButton01.setImageResource(R.drawable.chartmenu_01_l);
		_chartTypeRootButton02.setImageResource(R.drawable.chartmenu_02_l);

		_chartTypeButton01.setImageResource(R.drawable.timemenu_01_l);
		_chartTypeButton02.setImageResource(R.drawable.timemenu_02_l);
		_chartTypeButton03.setImageResource(R.drawable.timemenu_03_l);
		_chartTypeButton04.setImageResource(R.drawable.timemenu_04_l);

		String _sUrl = "";
		if (_chartTypeRoot == 1) {
			// Button 1 is shown again because root 2 hides it.
			_chartTypeButton01.setVisibility(View.VISIBLE);

			_chartTypeRootButton01
					.setImageResource(R.drawable.chartmenu_01_l_o);

			switch (_chartTypeButtonIndex) {
			case 1:
				_chartTypeButton01
						.setImageResource(R.drawable.timemenu_01_l_o);
				_sUrl = "http://203.0.113.10/fin/chart/"
						+ "delay/d1/" + _stockCode + "_d1.png";				
				break;
			case 2:
				_chartTypeButton02
						.setImageResource(R.drawable.timemenu_02_l_o);
				_sUrl = "http://203.0.113.10/fin/chart/" + "delay/m1/"
						+ _stockCode + "_m1.png";				
				break;
			case 3:
				_chartTypeButton03
						.setImageResource(R.drawable.timemenu_03_l_o);
				_sUrl = "http://203.0.113.10/fin/chart/"
						+ "delay/m3/" + _stockCode + "_m3.png";
				break;

			case 4:
				_chartTypeButton04
						.setImageResource(R.drawable.timemenu_04_l_o);
				_sUrl = "http://203.0.113.10/fin/chart/"
						+ "delay/m6/" + _stockCode + "_m6.png";
				break;

			}
		} else {
			_chartTypeButton01.setVisibility(View.GONE);
			_chartTypeButton04.setVisibility(View.VISIBLE);

			_chartTypeRootButton02
					.setImageResource(R.drawable.chartmenu_02_l_o);

			switch (_chartTypeButtonIndex) {
			case 2:
				_chartTypeButton02
						.setImageResource(R.drawable.timemenu_02_l_o);
				_sUrl = "http://203.0.113.10/fin/chart/"
						+ "delay/candle/m1/" + _stockCode
						+ "_m1.png";
				break;
			case 3:
				_chartTypeButton03
						.setImageResource(R.drawable.timemenu_03_l_o);
				_sUrl = "http://203.0.113.10/fin/chart/"
						+ "delay/candle/m3/" + _stockCode
						+ "_m3.png";
				break;

			case 4:
				_chartTypeButton04
						.setImageResource(R.drawable.timemenu_04_l_o);
				_sUrl = "http://203.0.113.10/fin/chart/"
						+ "delay/candle/m6/" + _stockCode
						+ "_m6.png";
				break;

			}
		}

		_initChartImage(_sUrl);

		
	}

	/**
	 * Always loads the daily line chart, whatever the current selection.
	 */
	public void _initChart() {
		String _sUrl = "http://203.0.113.10/fin/chart/" + "delay/d1/"
				+ _stockCode + "_d1.png";

		_initChartImage(_sUrl);

	}

	public void _initChartImage(String _sUrl) {

		try {
			asyncImageLoader.LoadImageViewDrawable(_sUrl,
					new ImageViewCallback() {

						@Override
						public void ImageLoaded(Drawable imageDrawable,
								ImageView imageView, Handler mHandler) {
							// The drawable is set only when the load produced one, so a failed
							// load leaves the previous chart; exceptions thrown while starting the
							// load are ignored.
							if (imageView != null && imageDrawable != null)
								imageView.setImageDrawable(imageDrawable);
						}
					}, _chartImage, null);
		} catch (Exception e) {
		}
	}

	/**
	 * Init text content
	 */
	private void _initTextValue() {
		// A null or unparsable value throws here and is printed, leaving the later views
		// untouched.
		try {
			stockCodeText.setText(_stockCode);
			
			if(owner!=null&&owner.equalsIgnoreCase("index"))
			{
				// INVISIBLE keeps the code's space in the layout.
				stockCodeText.setVisibility(View.INVISIBLE);
			}
			
			stockChNameText.setText(cBasicUqil.TranlateCn(_stockChName));
			
			stockPriceText.setText(_stockPrice);
			String signString = "";
			// "+" is added only for a positive percentage, e.g. "1.25%" gives "+1.25%"; a negative
			// value keeps its own "-". The absolute change drops its "-", so "-0.30" with "-2.1%"
			// shows "0.30(-2.1%)".
			if (Double.parseDouble(_stockPCTPriceChange
					.replace("%", "")) > 0)
				signString = "+";
			stockPriceChangeText.setText(_stockPriceChange.replace("-", "") + "(" + signString +
					_stockPCTPriceChange + ")");

			LinearLayout _stockPriceStatus = (LinearLayout) findViewById(R.id.stockStatusMark);
			
			// A negative change selects the red colour and drop icon; zero or positive selects
			// green and the raise icon, both passed through globalApp's mapping.
			if (globalCommonFunction._strToFloat(_stockPriceChange) < 0) {
				stockPriceText.setTextColor(globalApp.getStockColorcode(Color
						.rgb(218, 0, 0)));

				_stockPriceStatus
						.setBackgroundResource(globalApp
								.getStockColor(R.drawable.r_icon_drop_m));

			}else{

				// 上升 green
				stockPriceText.setTextColor(globalApp.getStockColorcode(Color.rgb(0,
						136, 0)));

				_stockPriceStatus
						.setBackgroundResource(globalApp
								.getStockColor(R.drawable.g_icon_raise_m));

			}
			
			stockLastUpdateText.setText(cBasicUqil.TranlateCn("最後更新: ") + _updatetime);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void showToast(String _s)
	{
		Toast.makeText(this, _s,
				Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		globalApp app =  (globalApp) getApplication();
        app.onActivityResumed(this); // tell globalApp.java which activity/view is on top which activity

        // Set Language
		try {

			// Failures while reapplying the language are ignored so resuming still completes.
			globalApp data = (globalApp) getApplication();
			data.setLocal();
			data.GetTextConvertor();
		} catch (Exception ex) {

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		globalApp app =  (globalApp) getApplication();
        app.onActivityPaused(this); //inform globalApp.java the activity/view is being paused 
	}
}
