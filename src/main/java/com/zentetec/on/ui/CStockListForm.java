/*
 * Runs one list screen whose layout, caption, data source, list adapter and ad zones are all
 * chosen by the integer section passed in the launching intent. onCreate picks a layout, wires the
 * controls for it, then _initTopList shows a progress dialog and starts myInitTopListThread. That
 * thread either reads ranking XML or JSON into _list itself, or queues a Volley request whose
 * main-thread callback fills _list later. Results reach the screen through message 21 on mHandler,
 * through a direct _doInitListView call from a Volley callback, or, for the sectors section,
 * through a refresh of the visible tab fragment. The fields _list, _isProcessing, _listDataClass,
 * _dataType and _orderType are shared between UI callbacks and worker threads, and tab or header
 * clicks change them before asking for a reload. Top and bottom banners are loaded alongside, and
 * the top ad script is fetched once per instance on the worker thread.
 */
package com.zentetec.on.UI;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zentetec.UI.ext.C52HighLowListAdapter;
import com.zentetec.UI.ext.CMyListAdapter;
import com.zentetec.ad.bnpp.BnppCode;
import com.zentetec.on.CSearchBox;
import com.zentetec.on.R;
import com.zentetec.on.Sectors.SectorsOverallFragment;
import com.zentetec.on.Sectors.gson.MarketSectorOverall;
import com.zentetec.on.UI.gson.AhStockDiff;
import com.zentetec.on.UI.gson.Member;
import com.zentetec.on.UI.gson.WorldIndex;
import com.zentetec.on.UI.gson.WorldIndexMember;
import com.zentetec.on.cBasicEnumLayer;
import com.zentetec.on.cBasicSharePerferenceHelper;
import com.zentetec.on.general.AnimationImageView;
import com.zentetec.on.general.CXMLTreatment;
import com.zentetec.on.pubs.globalApp;
import com.zentetec.on.pubs.globalCommonFunction;
import com.zentetec.on.pubs.globalStrings;
import com.zentetec.on.quoteboard.StockActivity;
import com.zentetec.on.topindex.gson.CnIndex;
import com.zentetec.on.topindex.gson.HkIndex;
import com.zentetec.on.utils.general.GsonRequest;
import com.zentetec.on.utils.general.cBasicUqil;
import com.zentetec.on.volley.StringRequestBig5;
import com.elrilor.OpenX;
import com.elrilor.banner.BannerMainController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import m18NewSection.cNewsListForm;

import m18pool.m18JsonParser;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @描述 股票排行／指數列表画面，按 section 决定版面及数据来源
 */
public class CStockListForm extends cBasicEnumLayer{

    /**
     * The three blocks are handed to globalPub._initViewInfo, which sizes the screen from them.
     * _layoutBlock03 is the ad area, and its height is rewritten by reCalcAdLayout and by the
     * top-banner methods.
     */
    private LinearLayout         _layoutBlock01;                               // 版区 01
    private LinearLayout         _layoutBlock02;                               // 版区 02
    private LinearLayout         _layoutBlock03;
    private ImageButton          _searchButton;                               // 股票代码搜寻 Button
    private AnimationImageView   _tipsButton;                                 // 帮助指引 Button
    private TextView             _topCaption;                                 // 抬头Caption
    private ImageButton          _topTabButton1;                              // 抬头Menu Button 01
    private ImageButton          _topTabButton2;                              // 抬头Menu Button 02
    private ImageButton          _topTabButton3;                              // 抬头Menu Button 03
    private ImageButton          _topTabButton4;                              // 抬头Menu Button 04
    private RelativeLayout       _listViewHeader;                              // 列表抬头字段功能版面
    /**
     * Delay notice view. onCreate looks it up only for sections 7, 9, 14, 16 and 18, so it stays
     * null elsewhere; _initTopList refreshes its text on each load for 7, 9, 16 and 18.
     */
    private TextView delayText;
    /**
     * Sort-header cells of the 52-week layout, looked up in _initControlClass52HighLow.
     * showSelectDialog recolours them so that the cell whose position equals _dataType is drawn in
     * the selected colours.
     */
    private TextView txtPriceChange, txtPercentageChange, txtVolume, txtTurnover, txtDayHigh, txtYearHigh;
    /**
     * Arrow that shows _orderType: year_arrow_down while it is 0 and year_arrow_up while it is 1.
     * layoutOrder is the tappable area that flips both.
     */
    private ImageView imgOrder;
    private RelativeLayout layoutOrder;
    // start of tab variable
    private FragmentTabHost tabHost;
    // end of tab variable

    private int                  _tabIndex                        = 1;        // Tab Index
    /**
     * Copied from _tabIndex on each _doTabSwitch. GetFullUrl uses it as the 1-based index into the
     * four ranking templates (up, down, volume, turnover by file name), and _doInitListView
     * chooses the adapter mode from it.
     */
    public int                  _listDataClass                   = 1;        // 数据集Type(
                                                                             // Class:1,2,3,4
                                                                             // )
    private ListView             _listView;                                  // 数据列表View
    /**
     * Optional title from the intent, with line breaks removed. When non-empty it replaces the
     * caption built in _initTopCaption; that method itself overwrites it for sections 11, 12, 20
     * and 21.
     */
    private String sectionTitle;
    /**
     * Read once in onCreate from the 'section' extra and used by every switch in this class.
     * Bundle.getInt returns 0 when the key is absent, so a missing extra behaves as section 0.
     */
    private int _section;
    /**
     * Row last tapped; the item click listener sets it before reading that row from _list.
     */
    private int _iCurrentIndex;
    /**
     * Rows currently shown. Worker threads and Volley callbacks replace the whole reference
     * instead of editing the list, and _doInitListView reads it on the UI thread. Rows whose
     * 'type' is 'ad' open showAdForm when tapped; other rows open a detail screen.
     */
    private ArrayList<HashMap<String, Object>> _list                        = new ArrayList<HashMap<String, Object>>(); // 列表Data
    /**
     * Created by _showProgressBox and set back to null only after _killProgressBox dismisses it.
     */
    private ProgressDialog       _progressDlg                     = null;    // “数据下载中...”
    private String               _progressTipsMsg;                           // 进度提示信息
    /**
     * Set by _initTopList before it starts a load and cleared when the load ends; while it is
     * true, further refresh requests are dropped. For the Volley sections it is cleared as soon as
     * the request is queued, and some callbacks clear it again.
     */
    private boolean              _isProcessing                    = false;   // 是否正在处理中。防止重複启动数据Query
                                                                             // Process
    private CXMLTreatment        _xmlTreatment;                              // XML 文件处理类
    /**
     * Refresh button; some layouts have none, so onCreate attaches its listener only when the
     * lookup finds it.
     */
    protected ImageButton m_refresh                 = null;
    private final String         TopCaption_HkIndex               = "香港股市指數";
    private final String         TopCaption_CnIndex               = "中國股市指數";
    private AlertDialog mAlertDialog;
    /**
     * Created on the first loadBNPPTopBanner call and reused on later tab switches.
     */
    private BannerMainController _topbanner;
    /**
     * Last height reported by the top banner's callback. It is passed to CMyListAdapter for tabs
     * 1, 3 and 4 and stays 0 until the banner reports a height.
     */
    private int mBnppTopBannerHeight = 0;
    private int _dataType = 0;//0升跌 1升跌(%) 2成交量 3成交额 4今日高/低 5 52周高/低
    private int _orderType = 0;//TOP_52_HIGH_LOW_ORDER 的索引
    private String[] dialogItems;

    /**
     * Created during construction on the UI thread, so the messages _sendMessage posts from worker
     * threads run here on the main thread. Message 21 means list data is ready. Message 99 drops
     * globalPub.parentHandler, which the search button set to this handler, and then closes the
     * screen. Message 1001 reruns loadGlobalData.
     */
    public Handler mHandler = new Handler() {
    public void handleMessage(Message msg) {
            switch (msg.what) {
            // The dialog is dismissed before the list is rebuilt so it does not stay over the new
            // rows. _doInitListView does nothing when _list is null or empty, so a failed load
            // keeps the previous adapter on screen.
            case 21 :// 列表数据已取得
                _killProgressBox();
                _doInitListView();
                loadGlobalData();
                break;
            case 99 :// 关闭画面
                // Clearing the shared reference first means later posts through
                // globalPub.parentHandler no longer reach this finished screen.
                globalPub.parentHandler = null;
                finish();
                break;
                case 1001:// 重新读取
                    loadGlobalData();
                    break;
            }
        }
    };

    private globalApp            globalPub;
    
    /**
     * m_ShowTopBanner records whether ShowBanner accepted a script. m_ShowBottomBanner decides in
     * ShowTopBannerActivityWithScript whether _layoutBlock03 keeps ad height or collapses to zero.
     */
    boolean m_ShowTopBanner = false;
    boolean m_ShowBottomBanner = false;

    /**
     * Same object as this. Anonymous listeners and runnables use it where they need a Context.
     */
    public Context m_Context; 
    /**
     * Only scripts longer than 700 characters are shown; a shorter or empty script leaves
     * m_ShowTopBanner false and the banner untouched. It is called from the worker thread, which
     * is why ShowTopBannerActivityWithScript posts its work to the UI thread.
     */
    public void ShowBanner(String _banner){
  	    m_ShowTopBanner = false;
  	    if (_banner.length()>700)
  	    {
  	    	ShowTopBannerActivityWithScript(_banner);
  	    	m_ShowTopBanner = true;
  	    }
    }
    
    
    
     /**
      * Overrides the base-class hook by closing this screen.
      */
     @Override
     public void KickOtherActivit(){
     	finish();
     }

    /**
     * The order of steps below matters. The layout must be set before any findViewById.
     * _initControls must run before _initTopCaption and _initAd because both call setTextSize on
     * _topCaption. _initAd runs after _initTopCaption, so its text sizes win: section 14 ends at
     * 15 even though _initTopCaption set 18. Data loading starts last, through _initTopList.
     */
    @TargetApi(12)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature before setContentView, so this line must stay
        // above the layout switch.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        m_Context = this;
        // The caller is expected to put 'section' in the extras. sectionTitle falls back to an
        // empty string when absent, and the check below also guards against a null value.
        Bundle bundle = getIntent().getExtras(); // 获取Intent中的值
        _section = bundle.getInt("section");
        sectionTitle = bundle.getString("sectionTitle", "");
        if (sectionTitle != null && !sectionTitle.isEmpty()) {
            sectionTitle = sectionTitle.replaceAll("\n", "");
        }

        // The 20-largest sections use stocklistformclass1 with four tab buttons, 15 uses the
        // tab-host sectors layout, 23 and 24 have their own layouts, and 28 and 29 use the 52-week
        // layout. Every other value, including the popularity lists and the index sections, uses
        // stocklistformclass2. _initControls must choose the matching setup, because each setup
        // looks up views that exist only in its layout.
        switch (_section) {
        case 0 :
        case 1 :
        case 2 :
        case 3 :
        case 7 :
        case 9 :
        case 11 :
        case 16 :
        case 18 :
        case 20 :
                setContentView(R.layout.stocklistformclass1);
        break;
        case 15 :// 板块异动
            setContentView(R.layout.stocklistformsectors);
            break;
        case 23 :
            setContentView(R.layout.stocklistform_ah_stock_diff);
            break;
        case 24 :
            setContentView(R.layout.stocklistform_worldindex);
            break;

        case 28 :
        case 29 :
            setContentView(R.layout.stocklistformclass3);
            break;
        default :
            setContentView(R.layout.stocklistformclass2);
        break;
        }

        m_Context = this;

        globalPub = (globalApp) getApplication();


        // One XML reader is kept for the lifetime of the screen and reused by every ranking load.
        _xmlTreatment = new CXMLTreatment();
        _xmlTreatment.context = this;

        this._initViewInfo();
        this._initControls();
        this._initTopCaption();

        this._initAd();
        // Only sections below 4 load the top banner. loadBNPPTopBanner's zone table holds entries
        // for sections 1 to 3 with tabs 1 to 4.
        if (_section < 4)
            loadBNPPTopBanner();
        this._initTopList();

        m_refresh = (ImageButton) findViewById(R.id.refreshButton);

        // Refresh reloads the list through the same _isProcessing guard as any other load, then
        // reloads the bottom banner.
        if (m_refresh != null) {
            m_refresh.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshData();
                    RefreshBanner();
                }
            });
        }

        // Opens the app whose package name is in R.string.onccPackageName when the package manager
        // can supply a launch intent for it. Otherwise it opens the store listing, first through
        // the market scheme and, if no app handles that, through the store's web address.
        ImageButton btn_onccfin = (ImageButton) findViewById(R.id.btn_onccfin);
        if (btn_onccfin != null) {
            btn_onccfin.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent sintent = new Intent();
                    Context mcontext = m_Context;
                    PackageManager manager = m_Context.getApplicationContext()
                            .getPackageManager();
                    Intent i = manager.getLaunchIntentForPackage(getResources()
                            .getString(R.string.onccPackageName));
                    if (i != null) {
                        i.addCategory(Intent.CATEGORY_LAUNCHER);
                        Bundle bnds = new Bundle();
                        i.putExtra("", "");
                        i.putExtra("m18", "m18");
                        // CLEAR_TOP removes any activities above the launched activity when that
                        // activity is already in its task.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mcontext.startActivity(i);
                    } else {
                        // 跳到 查詢application view
                        try {
                            startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.news.on")));
                        } catch (ActivityNotFoundException anfe) {
                            // No app handles the market scheme on this device, so the same listing
                            // is opened as a web page.
                            startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=com.news.on")));
                        }
                    }
                }
            });
        }
        //udpate delaytext
        if (_section == 7 || _section == 9 || _section == 16 || _section ==18) {
            // The Shanghai and Shenzhen 20-largest sections show the saved 'delayText' preference,
            // converted by TranlateCn, under the list.
            delayText = (TextView) findViewById(R.id.stock_min_time_delay);
            if(delayText != null){
                delayText.setText(cBasicUqil.TranlateCn(cBasicSharePerferenceHelper.GetSavedStringByKey("delayText")));
                delayText.setVisibility(View.VISIBLE);
            }
        } else if(_section ==14){
            // Section 14 shows the 'chiDelayText' preference in the same view.
            delayText = (TextView) findViewById(R.id.stock_min_time_delay);
            delayText.setText(cBasicUqil.TranlateCn(cBasicSharePerferenceHelper.GetSavedStringByKey("chiDelayText")));
            delayText.setVisibility(View.VISIBLE);
        }
        globalApp data = (globalApp) getApplication();
        data.SetDataInCall();
        this._showAdBottomForce();
    }



    /** refresh list data. (Call directly.) */
    public void refreshData() {
        // 数据加载处理
        _initTopList();
    }
    

    /**
     * @描述 初期化画面
     */
    private void _initViewInfo() {
        // Sections 23 and 24 skip the block lookup. reCalcAdLayout looks up block03 for them later
        // and does not call globalPub._initViewInfo for them. Every other section passes its three
        // blocks to the app-wide layout helper here.
        if ((_section == 23) || (_section == 24)) {

        } else {
            _layoutBlock01 = (LinearLayout) findViewById(R.id.block01);
            _layoutBlock02 = (LinearLayout) findViewById(R.id.block02);
            _layoutBlock03 = (LinearLayout) findViewById(R.id.block03);

            globalPub._initViewInfo(_layoutBlock01, _layoutBlock02, _layoutBlock03);
        }


    }

    /**
     * Opens a new instance of this screen on section 7 unless the caption already reads the
     * converted '本地指數'. The caption is compared with the TranlateCn output, so the check matches
     * in whichever script the caption was drawn.
     */
    public void CallLocalList(){
            if (!_topCaption.getText().toString().equalsIgnoreCase(cBasicUqil.TranlateCn("本地指數"))) {
                Intent intent = new Intent();
                intent.setClass(this, CStockListForm.class);

                Bundle b = new Bundle();
                b.putInt("section", 7);
                intent.putExtras(b);

                startActivity(intent);
            }

    }

    /**
     * @描述 初期化Controls
     */
    private void _initControls() {
        // Finds the header views that every layout shares, then runs the section-specific setup.
        // _tipsButton has its animation started without a null check, so each layout must contain
        // it.
        _searchButton = (ImageButton) findViewById(R.id.searchButton);
        _tipsButton = (AnimationImageView) findViewById(R.id.tipsButton);
        _tipsButton.setAnimationImages(globalStrings.tipsAnimation);
        _tipsButton.startAnimation();

        _topCaption = (TextView) findViewById(R.id.topCaption);

        _listView = (ListView) findViewById(R.id.stockInfos);

        // A transparent cache colour hint keeps the ListView from drawing a solid colour behind
        // rows while it scrolls.
        _listView.setCacheColorHint(Color.TRANSPARENT);

        // 左上角 Search
        _searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands mHandler to the app, so a screen that holds globalPub.parentHandler can
                // post 99 or 1001 back here.
                globalPub.parentHandler = mHandler;
                Intent intent = new Intent();
                intent.setClass(CStockListForm.this, CSearchBox.class);
                startActivity(intent);
            }
        });

        // 右上角 帮助 Button
        _tipsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tips button opens the news list with fixed extras: section index 'lit', a
                // fixed title, zone 2958 and section 1.
                Intent intent = new Intent();
                intent.setClass(CStockListForm.this, cNewsListForm.class);

                Bundle b = new Bundle();
                b.putString("sectionIdx", "lit");
                b.putString("sectionTitle", "貼市貼士");
                b.putInt("kLRECZone", 2958);
                b.putInt("section", 1);
                intent.putExtras(b);

                startActivity(intent);
            }
        });

        // 不同模式处理
        switch (_section) {
            // Sections 0 to 3, 7, 9, 11, 16, 18 and 20 get the four tab buttons, 15 the tab host,
            // and 28 and 29 the sort header; everything else, including 23, 24 and unlisted
            // values, gets _initControlClass2. The default label sits above cases 28 and 29, but
            // Java matches case labels before default, so 28 and 29 still reach their own setup.
            case 0 :
                _initControlClass1();
                break;
            case 1 :
                _initControlClass1();
                break;
            case 2 :
                _initControlClass1();
                break;
            case 3 :
                _initControlClass1();
                break;
            case 15 :// 板块异动
                // tabhost
                initSectors();
                break;

            case 7 :// 上A 20大
                _initControlClass1();
                break;
            case 9 :// 滬股通 20大
                _initControlClass1();
                break;
            case 11 :// 港股通(滬)20大
                _initControlClass1();
                break;

            case 16 :// 深A20大
                _initControlClass1();
                break;
            case 18 :// 深股通 20大
                _initControlClass1();
                break;
            case 20 :// 港股通(深)20大
                _initControlClass1();
                break;

            case 4 :// 港股人氣榜
            case 5 :// 窩輪人氣榜
            case 6 :// 牛熊人氣榜

            case 8 :// 上A 人氣榜
            case 10 :// 滬股通人氣榜
            case 12 :// 港股通(滬)人氣榜

            case 17 :// 深A 人氣榜
            case 19 :// 深股通人氣榜
            case 21 :// 港股通(深)人氣榜
            case 13 :// 港股指數

            case 23 :
            case 24 :
            default :
                _initControlClass2();
                break;

            case 28:// 52周新高点
            case 29://52周新低点
                _initControlClass52HighLow();
                break;
        }
    }

    /**
     * Builds four tabs backed by SectorsOverallFragment. Each tab's tag ('up', 'down', 'volume',
     * 'turnover') is placed into the sector data address by getSectorsOverallData. A tab change
     * fetches data for the new tag and repaints the tab strip; the first fetch comes from
     * doInitSectorsOverAll through _initTopList.
     */
    private void initSectors() {
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // FragmentTabHost needs setup with a fragment manager and content container before any
        // addTab call.
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        tabHost.addTab(tabHost.newTabSpec("up").setIndicator(getTabIndicator(tabHost.getContext(), "升幅(%)排序")), SectorsOverallFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("down").setIndicator(getTabIndicator(tabHost.getContext(), "跌幅(%)排序")), SectorsOverallFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("volume").setIndicator(getTabIndicator(tabHost.getContext(), "成交量排序")), SectorsOverallFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("turnover").setIndicator(getTabIndicator(tabHost.getContext(), "成交額排序")), SectorsOverallFragment.class, null);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
            @Override
            public void onTabChanged(String tabId) {
                // The tag passed in is the one given to newTabSpec, so it can go straight into the
                // address.
                Log.d("onResponse", "tabid "  + tabId);
                getSectorsOverallData(tabId);
                tabChangeEffect();
            }
        });
        tabChangeEffect();
    }

    /**
     * Paints every tab white text on the 'back' colour, then paints the current tab green on
     * white, so exactly one tab looks selected after any switch. It relies on each indicator
     * containing R.id.tabsText, which getTabIndicator guarantees.
     */
    protected void tabChangeEffect() {
        TabWidget tabwidget = tabHost.getTabWidget();
        if(tabwidget != null){
            for (int i = 0; i < tabwidget.getChildCount(); i++) {
                View v = tabHost.getTabWidget().getChildAt(i);
                TextView tv = (TextView) v.findViewById(R.id.tabsText);
                tv.setTextColor(getResources().getColor(R.color.white));
                tv.setBackgroundColor(getResources().getColor(R.color.back));
            }
            View v = tabwidget.getChildAt(tabHost.getCurrentTab());
            TextView tv = (TextView) v.findViewById(R.id.tabsText);
            tv.setTextColor(getResources().getColor(R.color.green));
            tv.setBackgroundColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Inflates frg_tab_bg as a custom indicator and sets its tabsText view, the view
     * tabChangeEffect later recolours.
     */
    private View getTabIndicator(Context context, String title) {
        View view = LayoutInflater.from(context).inflate(R.layout.frg_tab_bg, null);
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setText(title);

        return view;
    }


    /**
     * 类别1 - 设定不同Button事件
     */
    private void _initControlClass1() {
        // Each button stores its 1-based position in _tabIndex and calls _doTabSwitch, which turns
        // that position into _listDataClass and reloads.
        _topTabButton1 = (ImageButton) findViewById(R.id.tabButton1);
        _topTabButton2 = (ImageButton) findViewById(R.id.tabButton2);
        _topTabButton3 = (ImageButton) findViewById(R.id.tabButton3);
        _topTabButton4 = (ImageButton) findViewById(R.id.tabButton4);

        _topTabButton1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                _tabIndex = 1;
                _doTabSwitch();
            }
        });

        _topTabButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                _tabIndex = 2;
                _doTabSwitch();
            }
        });

        _topTabButton3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                _tabIndex = 3;
                _doTabSwitch();
            }
        });

        _topTabButton4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                _tabIndex = 4;
                _doTabSwitch();
            }
        });

    }

    /**
     * 类别2 - 列表抬头显示设定
     */
    private void _initControlClass2() {
        // The column header is shown for sections 4, 5, 6, 8, 10 and 12, left as the layout has it
        // for 23 and 24, and hidden for every other section that reaches this method, including
        // 17, 19 and 21.
        _listViewHeader = (RelativeLayout) findViewById(R.id.listViewHeader);
        switch (_section) {
            case 4 :// 港股人氣榜
            case 5 :// 窩輪人氣榜
            case 6 :// 牛熊人氣榜

            case 8 :// 上A 人氣榜
            case 10 :// 滬股通人氣榜
            case 12 :// 港股通(滬)人氣榜

                _listViewHeader.setVisibility(View.VISIBLE);
                break;
            case 23 :
            case 24 :
                break;
            default :
                _listViewHeader.setVisibility(View.GONE);
                break;

        }
    }
    
    /**
     * 52周新高低点
     */
    private void _initControlClass52HighLow() {
        // Fills the 52-week layout: remark, delay text, the high or low label with its colour, and
        // six sort-header cells. It then selects the first column in descending order and wires
        // the order toggle.
        TextView stock_highlow_remark = (TextView) findViewById(R.id.stock_highlow_remark);
        TextView stock_highlow_remark_str = (TextView) findViewById(R.id.stock_highlow_remark_str);
        TextView stock_highlow_remark_label = (TextView) findViewById(R.id.stock_highlow_remark_label);
        
        TextView stock_min_time_delay = (TextView) findViewById(R.id.stock_min_time_delay);
        stock_highlow_remark.setText(R.string.remark);
        stock_min_time_delay.setText(cBasicUqil.TranlateCn(cBasicSharePerferenceHelper.GetSavedStringByKey("delayText")));
        
        // Section 28 uses the 'week52HighText' preference and a green label; 29 uses
        // 'week52LowText' and a red label, both colours passed through
        // globalApp.getStockColorcode.
        if(_section == 28){
            stock_highlow_remark_str.setText(cBasicUqil.TranlateCn(cBasicSharePerferenceHelper.GetSavedStringByKey("week52HighText")));
            stock_highlow_remark_label.setText(cBasicUqil.TranlateCn("52周高"));
            stock_highlow_remark_label.setBackgroundColor(globalApp.getStockColorcode(Color.rgb(103, 200, 176)));
        }else if(_section == 29){
            stock_highlow_remark_str.setText(cBasicUqil.TranlateCn(cBasicSharePerferenceHelper.GetSavedStringByKey("week52LowText")));
            stock_highlow_remark_label.setText(cBasicUqil.TranlateCn("52周低"));
            stock_highlow_remark_label.setBackgroundColor(globalApp.getStockColorcode(Color.rgb(245, 106, 109)));
        }
        
        txtPriceChange = (TextView)findViewById(R.id.txtPriceChange);
        txtPercentageChange = (TextView)findViewById(R.id.txtPercentageChange);
        txtVolume = (TextView)findViewById(R.id.txtVolume);
        txtTurnover = (TextView)findViewById(R.id.txtTurnover);
        txtDayHigh = (TextView)findViewById(R.id.txtDayHigh); 
        txtYearHigh = (TextView)findViewById(R.id.txtYearHigh);
        
        
        txtPriceChange.setText(cBasicUqil.TranlateCn("升跌"));
        txtPercentageChange.setText(cBasicUqil.TranlateCn("升跌(%)"));
        txtVolume.setText(cBasicUqil.TranlateCn("成交量"));
        txtTurnover.setText(cBasicUqil.TranlateCn("成交額"));
        
        // The fifth and sixth headers name the day and 52-week lows for section 29 and the highs
        // otherwise; either way they keep positions 4 and 5 in _dataType.
        if(_section == 29){
            txtDayHigh.setText(cBasicUqil.TranlateCn("今日低"));
            txtYearHigh.setText(cBasicUqil.TranlateCn("52周低"));
        }else{
            txtDayHigh.setText(cBasicUqil.TranlateCn("今日高"));
            txtYearHigh.setText(cBasicUqil.TranlateCn("52周高"));
        }
        
        
        
        layoutOrder = (RelativeLayout)findViewById(R.id.layoutOrder);
        imgOrder = (ImageView)findViewById(R.id.imgOrder);
        imgOrder.setImageResource(R.drawable.year_arrow_down);
        // Each time this setup runs, the screen starts on column 0 in order 0 with the down arrow.
        // showSelectDialog then paints the headers and attaches their listeners.
        this._dataType = 0;
        this._orderType = 0;
        showSelectDialog();
        
        layoutOrder.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                
                // Flips _orderType between 0 and 1 together with the arrow image; the flip happens
                // only when imgOrder was found. refreshData then rebuilds the address, where
                // GetFullUrl uses _orderType as the index into TOP_52_HIGH_LOW_ORDER.
                if (_orderType == 0) {
                    if (imgOrder != null) {
                        imgOrder.setImageResource(R.drawable.year_arrow_up);
                        _orderType = 1;
                    }
                          
                }else{
                    if (imgOrder != null) {
                        imgOrder.setImageResource(R.drawable.year_arrow_down);
                        _orderType = 0;
                    }
                }
                refreshData();
            }
        });
        
    }
    
    /**
     * Shows no dialog. It paints all six header cells in the normal colours, paints the cell at
     * _dataType in the selected colours, and attaches click listeners again. Each click stores its
     * column position in _dataType, repaints, and reloads the list and the banner. GetFullUrl uses
     * that position to pick the file from TOP_52_HIGH_JS or TOP_52_LOW_JS, and
     * C52HighLowListAdapter receives it as its column mode.
     */
    private void showSelectDialog(){
        try{
            int tab_txt = getResources().getColor(R.color.tab_txt);
            int tab_bg = getResources().getColor(R.color.tab_bg);
            int sel_tab_bg = getResources().getColor(R.color.sel_tab_bg);
            int sel_tab_txt = getResources().getColor(R.color.sel_tab_txt);
            
            txtPriceChange.setTextColor(tab_txt);
            txtPercentageChange.setTextColor(tab_txt);
            txtVolume.setTextColor(tab_txt);
            txtTurnover.setTextColor(tab_txt);
            txtDayHigh.setTextColor(tab_txt);
            txtYearHigh.setTextColor(tab_txt);
            
            txtPriceChange.setBackgroundColor(tab_bg);
            txtPercentageChange.setBackgroundColor(tab_bg);
            txtVolume.setBackgroundColor(tab_bg);
            txtTurnover.setBackgroundColor(tab_bg);
            txtDayHigh.setBackgroundColor(tab_bg);
            txtYearHigh.setBackgroundColor(tab_bg);
            
            // A _dataType outside 0 to 5 leaves every cell in the normal colours.
            switch(this._dataType){
            case 0:
                txtPriceChange.setTextColor(sel_tab_txt);
                txtPriceChange.setBackgroundColor(sel_tab_bg);
                break;
            case 1:
                txtPercentageChange.setTextColor(sel_tab_txt);
                txtPercentageChange.setBackgroundColor(sel_tab_bg);
                break;
            case 2:
                txtVolume.setTextColor(sel_tab_txt);
                txtVolume.setBackgroundColor(sel_tab_bg);
                break;
            case 3:
                txtTurnover.setTextColor(sel_tab_txt);
                txtTurnover.setBackgroundColor(sel_tab_bg);
                break;
            case 4:
                txtDayHigh.setTextColor(sel_tab_txt);
                txtDayHigh.setBackgroundColor(sel_tab_bg);
                break;
            case 5:
                txtYearHigh.setTextColor(sel_tab_txt);
                txtYearHigh.setBackgroundColor(sel_tab_bg);
                break;
            }
            txtPriceChange.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    _dataType = 0;
                    showSelectDialog();
                    refreshData();
                    RefreshBanner();
                }
            });
            
            txtPercentageChange.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    _dataType = 1;
                    showSelectDialog();
                    refreshData();
                    RefreshBanner();
                }
            });
            
            txtVolume.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    _dataType = 2;
                    showSelectDialog();
                    refreshData();
                    RefreshBanner();
                }
            });
            
            txtTurnover.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    _dataType = 3;
                    showSelectDialog();
                    refreshData();
                    RefreshBanner();
                }
            });
            
            
            txtDayHigh.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    _dataType = 4;
                    showSelectDialog();
                    refreshData();
                    RefreshBanner();
                }
            });
            
            txtYearHigh.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    _dataType = 5;
                    showSelectDialog();
                    refreshData();
                    RefreshBanner();
                }
            });
        }catch(Exception e){
            e.printStackTrace();
            
        }
        
    }

    /**
     * Chooses the bottom-banner zone string for the section and, for many sections, the caption
     * text size. The zone is stored in m_ZoneId just before LoadRevampOpenXBottomBanner is called.
     * Sections without a case, such as 0, leave the zone empty. RefreshBanner repeats the same
     * zone table later.
     */
    private void _initAd() {
    	Log.i("log","print indx out :"+_section);
        HashMap<String, Object> _infoItem = new HashMap<String, Object>();
        _infoItem.put(
                "res",
                "http://203.0.113.10/ipad/ads/iphone/ball/release/other/money18/list/zone_"
                        + _section + ".html");
        _infoItem.put("adtype", "topstocklistbottomad");
        _infoItem.put("section", "tops01");
        _infoItem.put("displaytime", "5");


        String zoneIdx = "";

        // Text sizes here differ from RefreshBanner for some sections: 14 and 19 get 15 here but
        // 18 after any RefreshBanner, while 9, 10 and 13 keep 15 because RefreshBanner sets no
        // size for them.
        switch (_section) {
          case 1:
              zoneIdx = "251";
        	  
              break;
          case 2:
              zoneIdx = "259";
              break;
          case 3:
              zoneIdx = "244";
              break;

          case 4 :// 港股人氣榜
              zoneIdx = "257";
              break;
          case 5 :// 窩輪人氣榜
              zoneIdx = "246";
              break;
          case 6 :// 牛熊人氣榜
              zoneIdx = "248";
              break;
          case 7 :// 上A 20大
              zoneIdx = "243";
              break;
          case 8 :// 上A 人氣榜
              zoneIdx = "245";
              break;
          case 9 :// 滬股通 20大
              zoneIdx = "262";
              this._topCaption.setTextSize(15);
              break;
          case 10 :// 滬股通人氣榜
              zoneIdx = "250";
              this._topCaption.setTextSize(15);
              break;
          case 11 :// 港股通(滬)20大
              this._topCaption.setTextSize(18);
              zoneIdx = "260";
              break;
          case 12 :// 港股通(滬)人氣榜
              this._topCaption.setTextSize(18);
              zoneIdx = "249";
              break;
          case 13 :// 港股指數
              zoneIdx = "247";
              this._topCaption.setTextSize(15);
              break;
          case 14 :// 中國股市指數
              zoneIdx = "2520";
              this._topCaption.setTextSize(15);
              break;
          case 15 :// 板块异动
              zoneIdx = "2454";
              this._topCaption.setTextSize(18);
              break;
          case 16 :// 深A 20大
              zoneIdx = "2512";
              this._topCaption.setTextSize(18);
              break;
          case 17 :// 深A 人氣榜
              zoneIdx = "2513";
              this._topCaption.setTextSize(18);
              break;
          case 18 :// 深股通 20大
          	  zoneIdx = "2514";
              this._topCaption.setTextSize(18);
              break;
          case 19 :// 深股通人氣榜
              zoneIdx = "2515";
              this._topCaption.setTextSize(15);
              break;
          case 20 :// 港股通(深)20大
              zoneIdx = "2516";
              this._topCaption.setTextSize(18);
              break;
          case 21 :// 港股通(深)人氣榜
              zoneIdx = "2517";
              this._topCaption.setTextSize(18);
              break;
          case 22 :// 每日額度餘額
              zoneIdx = "2518";
              this._topCaption.setTextSize(18);
              break;
          case 23 :// AH股差价
              zoneIdx = "2519";
              this._topCaption.setTextSize(18);
              break;
          case 24 :// 世界指數
              zoneIdx = "2521";
              this._topCaption.setTextSize(16);
              break;
          case 28 :// 52周新高
              zoneIdx = "264";
              this._topCaption.setTextSize(16);
              break;
          case 29:// 52周新低
              zoneIdx = "3370";
              this._topCaption.setTextSize(16);
              break;
        }

        if (sectionTitle != null && !sectionTitle.isEmpty()) {
            String c_title = sectionTitle;
        }
        globalApp data = (globalApp) getApplication();
          m_ZoneId = ""+ zoneIdx;
        LoadRevampOpenXBottomBanner();
        // The same page path is logged whatever the section.
        data.UrchinLog("/m18_app/android/hk/top20");
    }

    /**
     * Called with the height the bottom banner needs. It gives the bottom banner layout that
     * height and gives block03 the same height with a 1-pixel top margin. Sections 23 and 24 look
     * up block03 here because _initViewInfo skipped them, and only the other sections run
     * globalPub._initViewInfo again so the blocks are laid out around the new height.
     */
    @Override
    protected void reCalcAdLayout(int bannerHeight) {
        LinearLayout BottomBannerLayout = (LinearLayout) findViewById(R.id.bannerlayout);
        ViewGroup.LayoutParams params = BottomBannerLayout.getLayoutParams();
        params.height = bannerHeight;
        BottomBannerLayout.setLayoutParams(params);

        LinearLayout.LayoutParams _lp3 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        _lp3.topMargin = 1;
        _lp3.height = bannerHeight;
        // AH股差 / 世界指數 版面未在 _initViewInfo 取得 block03
        if ((_section == 23) || (_section == 24)) {
            _layoutBlock03 = (LinearLayout) findViewById(R.id.block03);
        }
        _layoutBlock03.setLayoutParams(_lp3);
        if ((_section != 23) && (_section != 24)) {
            globalPub._initViewInfo(_layoutBlock01, _layoutBlock02, _layoutBlock03);
        }
    }

    private void _showAdBottomForce() {
    }

    /**
     * Shows a top banner page loaded from the given address. The work is posted with
     * runOnUiThread, so worker threads may call this method. block03 and the WebView both get
     * globalPub._screenWidth times 0.15625, which is 50/320 of the width: 1080 pixels give 168
     * after the int cast.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void ShowTopBannerActivity(final String message) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams _lp3 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams _lpAd = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                _lpAd.height = (int) (globalPub._screenWidth * 0.15625);
                _lp3.height = _lpAd.height;
                _layoutBlock03.setLayoutParams(_lp3);
                globalPub._initViewInfoTopBanner(_layoutBlock01, _layoutBlock02, _layoutBlock03);

                WebView topBanner = (WebView) findViewById(R.id.TopAdBanner);
                LinearLayout.LayoutParams _lp2 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                _lp2.height = (int) (globalPub._screenWidth * 0.15625);
                topBanner.setLayoutParams(_lp2);

                // 按 320px 宽度缩放
                DisplayMetrics displayMetrics = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) m_Context.getSystemService(Context.WINDOW_SERVICE);
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                // Scales content laid out for a 320-pixel width up to the real width: 1080 / 320 *
                // 100 = 337.5, rounded up by ceil to 338 percent.
                int scaleInPercent = (int) Math.ceil(displayMetrics.widthPixels / 320.0 * 100.0);
                topBanner.setInitialScale(scaleInPercent);
                topBanner.setVisibility(View.VISIBLE);
                topBanner.loadUrl(message);
            }
        };
        runOnUiThread(run);
    }

    /**
     * Uses the same sizing as ShowTopBannerActivity, except that block03 collapses to 0 unless
     * m_ShowBottomBanner is true. The message is treated as script: it is wrapped in a script
     * element of a minimal UTF-8 HTML page and loaded with loadData. A WebViewClient catches every
     * link the banner opens and routes it by scheme.
     */
    public void ShowTopBannerActivityWithScript(final String message) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams _lp3 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams _lpAd = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // block03 gets ad height only while a bottom banner is shown; otherwise it takes
                // no space.
                if (!m_ShowBottomBanner) {
                    _lpAd.height = 0;
                } else {
                    _lpAd.height = (int) (globalPub._screenWidth * 0.15625);
                }
                _lp3.height = _lpAd.height;
                _layoutBlock03.setLayoutParams(_lp3);
                globalPub._initViewInfoTopBanner(_layoutBlock01, _layoutBlock02, _layoutBlock03);

                WebView topBanner = (WebView) findViewById(R.id.TopAdBanner);
                LinearLayout.LayoutParams _lp2 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                _lp2.height = (int) (globalPub._screenWidth * 0.15625);
                topBanner.setLayoutParams(_lp2);

                // 按 320px 宽度缩放
                DisplayMetrics displayMetrics = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) m_Context.getSystemService(Context.WINDOW_SERVICE);
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                int scaleInPercent = (int) Math.ceil(displayMetrics.widthPixels / 320.0 * 100.0);
                topBanner.setInitialScale(scaleInPercent);
                topBanner.setVisibility(View.VISIBLE);

                topBanner.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        try {
                            // 广告连结可带 dest 参数指定真正目标
                            String destUrl = url;
                            Uri urlUri = Uri.parse(url);
                            if (urlUri.getQueryParameter("dest") != null) {
                                destUrl = urlUri.getQueryParameter("dest");
                            }

                            // The web store address is rewritten to the market scheme so the store
                            // app handles it.
                            if (url.indexOf("https://market.android.com") >= 0) {
                                String marketUrl = url.replaceFirst("https://market\\.android\\.com\\/", "market://");
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(marketUrl));
                                startActivity(intent);
                            } else if (url.indexOf("market://") >= 0) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            } else if (url.startsWith("telephone://")) {
                                // The custom telephone scheme becomes tel:, and ACTION_DIAL opens
                                // the dialer with the number filled in but does not place the
                                // call.
                                String telUrl = url.replace("telephone://", "tel://");
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse(telUrl));
                                startActivity(intent);
                            } else if (url.startsWith("tel://")) {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            } else if (url.startsWith("webview://")) {
                                // The webview scheme is swapped for http and opened by whatever
                                // app handles ACTION_VIEW for web pages.
                                String webUrl = url.replace("webview://", "http://");
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(webUrl));
                                startActivity(intent);
                            } else if (url.startsWith("video://")) {
                                Intent intent = new Intent();
                                intent.setClass(m_Context, CVideoForm.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("videoUrl", url.replaceAll("video://", "http://"));
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else if (destUrl.endsWith(".apk")) {
                                if (destUrl.indexOf("https://") >= 0) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(urlUri);
                                    startActivity(intent);
                                } else {
                                    Uri apkUri = Uri.parse(destUrl);
                                    globalCommonFunction.requestFromURL(urlUri.toString());
                                    Uri.Builder uriBuilder = apkUri.buildUpon();
                                    DownloadManager.Request request = new DownloadManager.Request(uriBuilder.build());
                                    request.setTitle(apkUri.getLastPathSegment() + " Downloading");
                                    request.setDestinationInExternalFilesDir(m_Context.getApplicationContext(),
                                            Environment.DIRECTORY_DOWNLOADS, apkUri.getLastPathSegment());
                                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                                            | DownloadManager.Request.NETWORK_WIFI);
                                    request.setMimeType("application/vnd.android.package-archive");
                                    DownloadManager downLoadManager = (DownloadManager) m_Context.getSystemService(Context.DOWNLOAD_SERVICE);
                                    request.setShowRunningNotification(true);
                                    downLoadManager.enqueue(request);
                                    Toast toast = Toast.makeText(m_Context,
                                            apkUri.getLastPathSegment() + cBasicUqil.TranlateCn("下載中..."),
                                            Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            } else if (destUrl.equals(url) && url.startsWith("http://")) {
                                Intent intent = new Intent();
                                intent.setClass(m_Context, CWebViewForm.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("url", url);
                                intent.putExtras(bundle);
                                m_Context.startActivity(intent);
                            } else if (destUrl.equals(url) && url.startsWith("safari://")) {
                                String browserUrl = url.replace("safari://", "http://");
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(browserUrl));
                                m_Context.startActivity(intent);
                            } else if (destUrl.equals(url) && destUrl.indexOf("stock://") >= 0) {
                                String stockCode = url.replace("stock://", "");
                                Intent intent = new Intent();
                                if (stockCode == "") {
                                    Log.i("gag", "l am here");
                                }
                                intent.setClass(CStockListForm.this, CStockInfoDetailBox.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("_stockCode", stockCode);
                                bundle.putString("_stockChName", "");
                                bundle.putInt("dataType", 1);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else {
                                // Any other link is loaded inside the banner WebView.
                                view.loadUrl(url);
                            }
                        } catch (Exception e) {
                        }
                        return true;
                    }
                });
                Log.i("message", "print message " + message);
                topBanner.loadData("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"><body style='padding:0px;margin:0px;'><script>"
                        + message + "</script></body>", "text/html", "UTF-8");
            }
        };
        runOnUiThread(run);
    }

    /**
     * Collapses block03 and the banner WebView to zero height, hides the WebView, and lets
     * globalPub lay the blocks out again. Posted to the UI thread like the show methods.
     */
    public void HideTopBanner() {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams _lp3 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams _lpAd = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                _lpAd.height = (int) (globalPub._screenWidth * 0.15625);
                _lp3.height = 0;
                _layoutBlock03.setLayoutParams(_lp3);
                globalPub._initViewInfoTopBanner(_layoutBlock01, _layoutBlock02, _layoutBlock03);

                WebView topBanner = (WebView) findViewById(R.id.TopAdBanner);
                LinearLayout.LayoutParams _lp2 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                _lp2.height = 0;
                topBanner.setLayoutParams(_lp2);
                topBanner.setVisibility(View.GONE);

                DisplayMetrics displayMetrics = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) m_Context.getSystemService(Context.WINDOW_SERVICE);
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            }
        };
        runOnUiThread(run);
    }

    /**
     * @描述 广告项目点击处理
     */
    private void showAdForm(String _sUrl) {
        if (_sUrl.indexOf("http://") >= 0) {
            Intent intent = new Intent();
            intent.setClass(this, CWebViewForm.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", _sUrl);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (_sUrl.indexOf("video://") >= 0) {
            Intent intent = new Intent();
            intent.setClass(this, CVideoForm.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", _sUrl.replaceAll("video://", "http://"));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * @描述 不同列表项目处理公共事件
     */
    private void _initTopCaption() {
        // Picks a traditional-Chinese caption by section, lets a non-empty sectionTitle replace
        // it, and converts the result with TranlateCn before display. Sections 11, 12, 20 and 21
        // assign sectionTitle themselves, so their caption becomes the short '20大' or '人氣榜'
        // whatever the intent carried. Section 0 and unlisted sections show an empty caption
        // unless a title was passed.
        String TopCaption = "";
        switch (_section) {
            case 0 :
                break;

            case 1 :
                TopCaption = "港股20大";
                break;
            case 2 :
                TopCaption = "窩輪20大";
                break;
            case 3 :
                TopCaption = "牛熊20大";
                break;

            case 4 :
                TopCaption = "港股人氣榜";
                break;
            case 5 :
                TopCaption = "人氣輪榜";
                break;
            case 6 :
                TopCaption = "人氣牛熊榜";

                break;

            case 7 :// 上A 20大
                TopCaption = "上A20大";
                break;
            case 8 :// 上A 人氣榜
                TopCaption = "上A人氣榜";
                break;
            case 9 :// 滬股通20大
                TopCaption  = "滬股通20大";
                break;
            case 10 :// 滬股通人氣榜
                TopCaption = "滬股通人氣榜";
                break;
            case 11 :// 港股通(滬)20大
                TopCaption = "港股通(滬)20大";
                sectionTitle = "20大";
                break;
            case 12 :// 港股通(滬)人氣榜
                TopCaption = "港股通(滬)人氣榜";
                sectionTitle = "人氣榜";
                break;
            case 13 :// 港股指數
                TopCaption = "香港股市指數";
                break;

            case 14 :// 中國股市指數
                TopCaption = "中國股市指數";
                this._topCaption.setTextSize(18);
                break;
            case 15 :// 板块异动
                TopCaption = "板塊異動";
                this._topCaption.setTextSize(18);
                break;
            case 16 :// 深A 20大
                TopCaption = "深A20大";
                this._topCaption.setTextSize(18);
                break;
            case 17 :// 深A 人氣榜
                TopCaption = "深A人氣榜";
                this._topCaption.setTextSize(18);
                break;
            case 18 :// 深股通 20大
                TopCaption = "深股通20大";
                this._topCaption.setTextSize(18);
                break;
            case 19 :// 深股通人氣榜
                TopCaption = "深股通人氣榜";
                this._topCaption.setTextSize(18);
                break;
            case 20 :// 港股通(深)20大
                TopCaption = "港股通(深)20大";
                sectionTitle = "20大";
                this._topCaption.setTextSize(18);
                break;
            case 21 :// 港股通(深)人氣榜
                TopCaption = "港股通(深)人氣榜";
                sectionTitle = "人氣榜";
                this._topCaption.setTextSize(18);
                break;
            case 22 :// 每日額度餘額
                TopCaption = "每日額度餘額";
                this._topCaption.setTextSize(18);
                break;
            case 23 :// AH股差价
                TopCaption = "AH股差價";
                this._topCaption.setTextSize(18);
                break;
            case 24 :// 世界指數
                TopCaption = "世界指數";
                this._topCaption.setTextSize(18);
                break;
            case 28 :// 52周新高点
                TopCaption = "52周新高";
                break;
            case 29 :// 52周新低点
                TopCaption = "52周新低";
                break;
        }

        if (sectionTitle != null && !sectionTitle.isEmpty()) {
            TopCaption = sectionTitle;
        }
        this._topCaption.setText(cBasicUqil.TranlateCn(TopCaption));
    }

    /**
     * @描述 切换Tab事件
     */
    private void _doTabSwitch() {
        // Resets all four buttons to their normal images and marks the chosen one with its '_o'
        // image. It then copies _tabIndex into _listDataClass before reloading, because GetFullUrl
        // and _doInitListView read _listDataClass, not _tabIndex. For example, tab 2 in section 1
        // loads the second template, the 'down' file, and gets the plain mode-1 adapter without ad
        // codes.
        this._topTabButton1.setImageResource(R.drawable.top20stockmenu_1);
        this._topTabButton2.setImageResource(R.drawable.top20stockmenu_2);
        this._topTabButton3.setImageResource(R.drawable.top20stockmenu_3);
        this._topTabButton4.setImageResource(R.drawable.top20stockmenu_4);

        switch (_tabIndex) {
            case 1 :
                this._topTabButton1.setImageResource(R.drawable.top20stockmenu_1_o);
                break;
            case 2 :
                this._topTabButton2.setImageResource(R.drawable.top20stockmenu_2_o);
                break;
            case 3 :
                this._topTabButton3.setImageResource(R.drawable.top20stockmenu_3_o);
                break;
            case 4 :
                this._topTabButton4.setImageResource(R.drawable.top20stockmenu_4_o);
                break;
        }

        _listDataClass = _tabIndex;
        // The top banner zone depends on the tab, so it is reloaded on every switch for sections
        // below 4.
        if (_section < 4)
            loadBNPPTopBanner();
        RefreshBanner();
        this._initTopList();
    }

    /**
     * @描述 初期化列表表现用Data
     */
    private void _initTopList() {
        // Starts a load unless one is already running, in which case the call does nothing. The
        // progress dialog is created on the calling thread, which has to be the UI thread, and
        // myInitTopListThread then does the fetch. Message 21 or, for sectors, the Volley
        // listeners dismiss the dialog.
        if (_section >= 0) {
            if (!_isProcessing) {
                _isProcessing = true;
                _progressTipsMsg = cBasicUqil.TranlateCn(getResources().getString(
                        R.string.TIPS_LOADING_FIRST_DATA1));

                this._showProgressBox();
                //update delaytext
                if (_section == 7 || _section == 9 || _section == 16 || _section ==18) {
    	            // Picks up the current saved 'delayText' on every load, not only at creation.
    	            if(delayText != null){
    	            	delayText.setText(cBasicUqil.TranlateCn(cBasicSharePerferenceHelper.GetSavedStringByKey("delayText")));
                        delayText.setVisibility(View.VISIBLE);
    	            }
    	        }
                // A plain thread is used because the XML and top-ad fetches in myInitTopListThread
                // block on the network.
                new Thread(new myInitTopListThread()).start();
            }
        }
    }

    /*
     * 板块异动
     */
    private void doInitSectorsOverAll() {
        // Fetches data for whichever sector tab is current. In layouts without the tab host,
        // tabHost is null and nothing is fetched.
        if (tabHost != null) {
            getSectorsOverallData(tabHost.getCurrentTabTag());
        }
    }

    private void doInitAhStockDiff() {
            getAhStockDiff();
    }

    /**
     * Queues a Volley request for the AH price-difference script with today's date in yyyyMMdd
     * form as the t parameter, so the address changes once a day. The callback runs on the main
     * thread. It keeps the text from the first '{' to the last '}', which strips the JavaScript
     * around the JSON, maps each member to a row, replaces _list and posts 21 so the list is
     * rebuilt. It then fills the rate and update-time views and converts the fixed labels; network
     * errors are only logged and the old list stays.
     */
    @SuppressLint("SimpleDateFormat")
    private void getAhStockDiff() {
        String url = "http://quotes.example/js/daily/ah/ah_b.js";
        SimpleDateFormat saa = new SimpleDateFormat("yyyyMMdd");
        String format = saa.format(new Date());
        url = url + "?t=" + format;
        Log.d("getAhStockDiff", "url = " + url);
        RequestQueue queue = globalPub.getRequestQueue();
        StringRequestBig5 stringRequest = new StringRequestBig5(0, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            // If either brace is missing, substring gets -1 and throws; the outer
                            // catch prints it and _list stays as it was.
                            int first = response.indexOf("{");
                            int last = response.lastIndexOf("}");
                            String sub_response = response.substring(first, last+1);
                            Gson gson = new Gson();

                            AhStockDiff ahStockDiff2 = gson.fromJson(sub_response, AhStockDiff.class);
                            // A null member list makes the loop throw, which the outer catch also
                            // handles.
                            List<Member> member = ahStockDiff2.member;
                            ArrayList<HashMap<String, Object>> _listNew = new ArrayList<HashMap<String, Object>>();
                            for (Member _member : member) {
                                HashMap<String, Object> _infoItem = new HashMap<String, Object>();
                                _infoItem.put("type", "item");
                                _infoItem.put("hStockCode", _member.hStockCode);
                                _infoItem.put("hName", _member.hName);
                                _infoItem.put("hPrice", _member.hPrice);
                                _infoItem.put("hUpdateDate", _member.hUpdateDate);
                                _infoItem.put("aStockCode", _member.aStockCode);
                                _infoItem.put("aPrice", _member.aPrice);
                                _infoItem.put("aPriceRMB", _member.aPriceRMB);
                                _infoItem.put("aUpdateDate", _member.aUpdateDate);
                                _infoItem.put("difference", _member.difference);
                                _infoItem.put("percentage", _member.percentage);
                                _listNew.add(_infoItem);
                            }

                            CStockListForm.this._list = _listNew;
                            CStockListForm.this._isProcessing = false;
                            // Posting 21 only queues the rebuild; it runs on this same main thread
                            // after the callback returns.
                            CStockListForm.this._sendMessage(21);

                            // The rate view is only written when the server sent a non-empty rate.
                            if (ahStockDiff2.rate != null && !ahStockDiff2.rate.isEmpty()) {
                                TextView rate_value = (TextView) findViewById(R.id.rate_value);
                                rate_value.setText(ahStockDiff2.rate);
                            }
                            // modtime arrives as yyyyMMddHHmmss and is shown as yyyy/MM/dd HH:mm.
                            // A ParseException is printed and skips only the time view; the labels
                            // below are still converted.
                            String modtime = ahStockDiff2.modtime;
                            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                            try {
                                Date newDate = format.parse(modtime);
                                SimpleDateFormat format1 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                                String date = format1.format(newDate);

                                if (date != null && ! date.isEmpty()) {
                                    TextView update_time_value = (TextView) findViewById(R.id.update_time_value);
                                    update_time_value.setText(date);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            TextView stock_min_time_delay = (TextView)findViewById(R.id.stock_min_time_delay);
                            TextView update_time = (TextView)findViewById(R.id.update_time);
                            TextView rate = (TextView)findViewById(R.id.rate);
                            TextView desc = (TextView)findViewById(R.id.desc);
                            stock_min_time_delay.setText(cBasicUqil.TranlateCn(cBasicSharePerferenceHelper.GetSavedStringByKey("AHDelayText")));
                            // Each label is converted from the text it currently shows, so the
                            // layout's own text is turned into the reader's chosen script.
                            update_time.setText(cBasicUqil.TranlateCn(update_time.getText().toString()));
                            rate.setText(cBasicUqil.TranlateCn(rate.getText().toString()));
                            desc.setText(cBasicUqil.TranlateCn(desc.getText().toString()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("getAhStockDiff", "error = " + error.getMessage());
                    }
                });
                queue.add(stringRequest);
    }

    private void doInitWorldIndex() {
            getWorldIndex();
    }

    /**
     * Queues a Volley request for the world-index script with the current epoch seconds as the t
     * parameter, so each request has a different address. The response is cut from the first '{'
     * to the last '}', parsed into WorldIndex, and mapped to rows with a locally computed percent
     * change. It then replaces _list, posts 21 and fills the update time and converted delay
     * label.
     */
    @SuppressLint("SimpleDateFormat")
    private void getWorldIndex() {
        String url = "http://quotes.example/js/daily/worldidx/worldidx_b.js";
        Long tsLong = System.currentTimeMillis()/1000;
        String ts = tsLong.toString();
        url = url + "?t=" + ts;
        Log.d("getWorldIndex", "url = " + url);
        RequestQueue queue = globalPub.getRequestQueue();
        StringRequestBig5 stringRequest = new StringRequestBig5(0, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            int first = response.indexOf("{");
                            int last = response.lastIndexOf("}");
                            String sub_response = response.substring(first, last+1);
                            Gson gson = new Gson();

                            WorldIndex worldIndex = gson.fromJson(sub_response, WorldIndex.class);
                            List<WorldIndexMember> member = worldIndex.member;
                            ArrayList<HashMap<String, Object>> _listNew = new ArrayList<HashMap<String, Object>>();

                            for (WorldIndexMember _member : member) {
                                HashMap<String, Object> _infoItem = new HashMap<String, Object>();
                                _infoItem.put("type", "item");
                                _infoItem.put("indexCode", _member.indexCode);
                                _infoItem.put("stockChName", _member.name);
                                _infoItem.put("stockPrice", _member.point);
                                _infoItem.put("stockPriceChange", _member.difference);
                                String stockPCTPriceChange = "";
                                try {
                                    double difference = Double.parseDouble(_member.difference);
                                    double point = Double.parseDouble(_member.point);
                                    // The change is taken over the previous close, point minus
                                    // difference, without a '%' sign. For example, point 105 and
                                    // difference 5 give 5 / 100 * 100 = 5, shown as '5.000'. A
                                    // value that does not parse leaves an empty string.
                                    double _stockPCTPriceChange = difference / (point - difference) * 100;
                                    stockPCTPriceChange = new DecimalFormat("0.000").format(_stockPCTPriceChange);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                _infoItem.put("stockPCTPriceChange", stockPCTPriceChange);
                                _listNew.add(_infoItem);
                            }

                            CStockListForm.this._list = _listNew;
                            CStockListForm.this._isProcessing = false;
                            CStockListForm.this._sendMessage(21);

                            String modtime = worldIndex.modtime;
                            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                            try {
                                Date newDate = format.parse(modtime);
                                SimpleDateFormat format1 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                                String date = format1.format(newDate);

                                if (date != null && ! date.isEmpty()) {
                                    TextView update_time_value = (TextView) findViewById(R.id.update_time_value);
                                    update_time_value.setText(date);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            TextView stock_min_time_delay = (TextView)findViewById(R.id.stock_min_time_delay);
                            TextView update_time = (TextView)findViewById(R.id.update_time);

                            stock_min_time_delay.setText(cBasicUqil.TranlateCn(cBasicSharePerferenceHelper.GetSavedStringByKey("WorldDelayText")));
                            update_time.setText(cBasicUqil.TranlateCn(update_time.getText().toString()));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("getWorldIndex", "error = " + error.getMessage());
                    }
                });
        queue.add(stringRequest);
    }

    /**
     * Puts the tab tag into the address template, so tag 'down' gives overview_down.js, or
     * overview_down_s.js when the saved TsCnSetting is '1'. GsonRequest parses the body into a
     * MarketSectorOverall array, and the listeners below handle it on the main thread.
     */
    private void getSectorsOverallData(String _inString) {
        String url = "http://quotes.example/marketSector/UTF8/overall/overview_[replacetext].js";
        url = url.replace("[replacetext]", _inString);
        String lan = cBasicSharePerferenceHelper.GetSavedStringByKey("TsCnSetting");
        if(lan != null && lan.equalsIgnoreCase("1")){
            url = "http://quotes.example/marketSector/UTF8/overall/overview_[replacetext]_s.js";
            url = url.replace("[replacetext]", _inString);
        }

        RequestQueue queue = globalPub.getRequestQueue();
        GsonRequest<MarketSectorOverall[]> myReq = new GsonRequest<MarketSectorOverall[]>(
                url, MarketSectorOverall[].class, null,
                createMyReqSuccessListener(),
                createMyReqErrorListener());
        Log.d("onResponse", "" + "http://quotes.example/marketSector/UTF8/overall/overview_[replacetext].js".replace("[replacetext]", _inString));
        queue.add(myReq);
    }

    /**
     * Clears the busy flag and the dialog. For a non-empty array it finds the
     * SectorsOverallFragment registered under the current tab's tag, flushes pending fragment
     * transactions, and passes the array to that fragment. A null or empty response leaves the
     * fragment's previous rows.
     */
    private Response.Listener<MarketSectorOverall[]> createMyReqSuccessListener() {
        return new Response.Listener<MarketSectorOverall[]>() {
            @Override
            public void onResponse(MarketSectorOverall[] response) {
                CStockListForm.this._isProcessing = false;
                CStockListForm.this._killProgressBox();
                if(response != null && response.length > 0){
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.commitAllowingStateLoss();
                    SectorsOverallFragment fragment = (SectorsOverallFragment) getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());
                    getSupportFragmentManager().executePendingTransactions();
                    fragment.refreshData(response);
                    Log.d("onResponse", response[0].toString());
                }
            }
        };
    }

    /**
     * On failure it also clears the busy flag and dismisses the dialog, so the screen can be
     * refreshed again; the error is only logged.
     */
    private Response.ErrorListener createMyReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CStockListForm.this._isProcessing = false;
                CStockListForm.this._killProgressBox();
                Log.d("onResponse", error.toString());
            }
        };
    }
    

    /**
     * Runs on a plain background thread. Sections 13, 14, 15, 23 and 24 only queue Volley requests
     * and return at once; all others read their data here, blocking on the network. In every case
     * the finally block clears _isProcessing and posts 21, so the dialog closes and the list is
     * rebuilt from whatever _list holds at that moment. For the Volley sections the callbacks
     * rebuild it again when data arrives.
     */
    class myInitTopListThread implements Runnable {

        @Override
        public void run() {


            try {
                switch(_section)
                {
                case 13 :// 港股指數
                    _doInitHotListFromXML();
                    break;
                case 14 :// 中國股市指數
                    _doInitCSListFromXML();
                    break;
                case 15 :// 板块异动
                    doInitSectorsOverAll();
                    break;
                case 23 :// AH股差
                    doInitAhStockDiff();
                    break;
                case 24 :// 世界指數
                    doInitWorldIndex();
                    break;
                default :
                    _doInitTopListFromXML();
                    break;
                }
            } catch (Exception e) {
                // A failed fetch only clears the busy flag here; the finally block below still
                // posts 21.
                _isProcessing = false;
            } finally {
                _isProcessing = false;
                _sendMessage(21);
                try {
                    // 首次载入时取得顶部广告脚本
                    if (!m_LoadFirst)
                    {
                        // On the first load of this instance only, the top ad script for the
                        // section is fetched with a blocking HTTP GET on this worker thread.
                        // _zoneLists[_section - 1] maps sections 1 to 12 to zone numbers, so
                        // section 3 gets 4176. The body is stored in m_ZoneScript and handed to
                        // ShowBanner, which shows it only if it is longer than 700 characters. Any
                        // failure, including a section outside 1 to 12, is swallowed before
                        // m_LoadFirst is set, so the next load tries again.
                        Log.i("print error", "print error :" + _section);
                        m_ZoneScript = "";
                        HttpClient httpclient = new DefaultHttpClient();
                        int[] _zoneLists = {
                        		4174,
                        		4175,
                        		4176,
                        		4177,
                        		4178,
                        		4179,
                        		4180,
                        		4181,
                        		4182,
                        		4183,
                        		4184,
                        		4185
                        };
                        
                        int _cZone = _zoneLists[_section-1];
                        String httpPost="http://adserver.example/phpAdsNew/adjs.php?what=zone:"+_cZone;
                
                        HttpGet httpGet = new HttpGet(httpPost);
                
                        HttpResponse response = httpclient.execute(httpGet);
                        
                        StatusLine statusLine = response.getStatusLine();
                        int statusCode = statusLine.getStatusCode();
                        HttpEntity entity = response.getEntity();
                        
                        m_ZoneScript = EntityUtils.toString(entity);
                        m_LoadFirst = true;
                        Log.i("pid","display script :"+m_ZoneScript);
                        ShowBanner(m_ZoneScript);
                    }

                }
                catch(Exception e){}
            }
        }

    }

    /**
     * Runs _initGlobalData on a new thread; mHandler calls this after each list rebuild and on
     * message 1001.
     */
    private void loadGlobalData() {
        Thread th = new Thread(new myLoadGlobalDataThread());
        th.start();
    }

    class myLoadGlobalDataThread implements Runnable {
        public void run() {
            try {
                _initGlobalData();
            } catch (Exception e) {
                _isProcessing = false;
            } finally {
                _isProcessing = false;
                _sendMessage(69);
            }
        }
    }

    /**
     * @描述 数据UPDATE
     */
    private void _initGlobalData() {
        switch (_section) {
            case 0 :
                break;
        }
    }

    /**
     * Wraps the code in a new Message and posts it to mHandler, so callers on any thread get their
     * work run on the main thread.
     */
    private void _sendMessage(int what) {
        Message message = new Message();
        message.what = what;
        mHandler.sendMessage(message);
    }

    /**
     * @描述 取得XML URL Full Address
     */
    public String GetFullUrl(int _section, int _subsection) {
        // Builds the data address for a section. For the 20-largest sections, _subsection is a
        // 1-based index into four templates, and values outside 1 to 4 throw
        // ArrayIndexOutOfBoundsException. The word 'location' in each template becomes hk, sh or
        // sz, and some sections then swap the lowercase word 'stock' or 'hotstock' for a
        // market-specific name. Sections without a case, such as 0, 13, 14 and 15, return an empty
        // string, which _doInitTopListFromXML treats as nothing to load.
        String ReturnValue = "";
        String _strData = "http://203.0.113.20/fin/xml/";
        switch (_section) {
            case 0 :

                break;
            case 1 :// 港股20大
                String str20Stock[] = {
                        _strData + "location/delay/topten/topStock_stock_up.xml",
                        _strData + "location/delay/topten/topStock_stock_down.xml",
                        _strData + "location/delay/topten/topStock_stock_volume.xml",
                        _strData + "location/delay/topten/topStock_stock_turnover.xml"
                };
                // Section 1, subsection 3 picks the volume template and gives a path ending
                // hk/delay/topten/topStock_stock_volume.xml.
                ReturnValue = str20Stock[_subsection - 1].replace("location", "hk");
                break;
            case 2 :// 窩輪20大
                String strWarrentStock[] = {
                        _strData + "location/delay/topten/topStock_warrant_up.xml",
                        _strData + "location/delay/topten/topStock_warrant_down.xml",
                        _strData + "location/delay/topten/topStock_warrant_volume.xml",
                        _strData + "location/delay/topten/topStock_warrant_turnover.xml"
                };
                ReturnValue = strWarrentStock[_subsection - 1].replace("location", "hk");
                break;
            case 3 :// 牛熊20大
                String strCBBCStock[] = {
                        _strData + "location/delay/topten/topStock_cbbc_up.xml",
                        _strData + "location/delay/topten/topStock_cbbc_down.xml",
                        _strData + "location/delay/topten/topStock_cbbc_volume.xml",
                        _strData + "location/delay/topten/topStock_cbbc_turnover.xml"
                };
                ReturnValue = strCBBCStock[_subsection - 1].replace("location", "hk");
                break;
            case 4 :// 股票人氣榜
                ReturnValue = _strData + "location/fin_hotstock.xml";
                ReturnValue = ReturnValue.replace("location", "hk");
                break;
            case 5 :// 窩輪人氣榜
                ReturnValue = _strData + "location/fin_hot_warrant_stock.xml";
                ReturnValue = ReturnValue.replace("location", "hk");
                break;
            case 6 :// 牛熊人氣榜
                ReturnValue = _strData + "location/fin_hot_cbbc_stock.xml";
                ReturnValue = ReturnValue.replace("location", "hk");
                break;
            case 7 :// 上A 20大
            {
                    String str20A_Stock[] = {
                            _strData + "location/delay/topten/topStock_stock_up.xml",
                            _strData + "location/delay/topten/topStock_stock_down.xml",
                            _strData + "location/delay/topten/topStock_stock_volume.xml",
                            _strData + "location/delay/topten/topStock_stock_turnover.xml"
                    };
                    // replace is case-sensitive and replaces every match, so in section 7,
                    // subsection 2 only the lowercase 'stock' changes and the path ends
                    // sh/delay/topten/topStock_aShare_down.xml.
                    ReturnValue = str20A_Stock[_subsection - 1].replace("location", "sh");
                    ReturnValue = ReturnValue.replace("stock", "aShare");
            }
                break;
            case 8 :// 上A 人氣榜
                ReturnValue = _strData + "location/fin_hotstock.xml";
                ReturnValue = ReturnValue.replace("location", "sh");
            break;
            case 9 :// 滬股通 20大
            {
                String str20A_Stock[] = {
                    _strData + "location/delay/topten/topStock_stock_up.xml",
                    _strData + "location/delay/topten/topStock_stock_down.xml",
                    _strData + "location/delay/topten/topStock_stock_volume.xml",
                    _strData + "location/delay/topten/topStock_stock_turnover.xml"
                };
                ReturnValue = str20A_Stock[_subsection - 1].replace("location", "sh");
                ReturnValue = ReturnValue.replace("stock", "shhkConnect");
            }
                break;
            case 10 :// 滬股通人氣榜
                ReturnValue = _strData + "location/fin_hotstock.xml";
                ReturnValue = ReturnValue.replace("location", "sh");
                // 'fin_hotstock.xml' becomes 'fin_hotstock_connect.xml' under the sh folder.
                ReturnValue = ReturnValue.replace("hotstock", "hotstock_connect");
                break;
            case 11 :// 港股通(滬)20大
            {
                String str20A_Stock[] = {
                    _strData + "location/delay/topten/topStock_stock_up.xml",
                    _strData + "location/delay/topten/topStock_stock_down.xml",
                    _strData + "location/delay/topten/topStock_stock_volume.xml",
                    _strData + "location/delay/topten/topStock_stock_turnover.xml"
                };
                ReturnValue = str20A_Stock[_subsection - 1].replace("location", "hk");
                ReturnValue = ReturnValue.replace("stock", "shhkConnect");
            }
                break;
            case 12 :// 港股通(滬)人氣榜
                ReturnValue = _strData + "location/fin_hotstock.xml";
                ReturnValue = ReturnValue.replace("location", "hk");
                ReturnValue = ReturnValue.replace("hotstock", "hotstock_connect");
                break;
            case 13 :// 港股指數
                break;
            case 14 :// 中國股市指數
                break;

            case 16 :// 深A 20大
            {
                String str20szA_Stock[] = {
                    _strData + "location/delay/topten/topStock_stock_up.xml",
                    _strData + "location/delay/topten/topStock_stock_down.xml",
                    _strData + "location/delay/topten/topStock_stock_volume.xml",
                    _strData + "location/delay/topten/topStock_stock_turnover.xml"
                };
                ReturnValue = str20szA_Stock[_subsection - 1].replace("location", "sz");
                ReturnValue = ReturnValue.replace("stock", "aShare");
            }
                break;
            case 17 :// 深A 人氣榜
                ReturnValue = _strData + "location/fin_hotstock.xml";
                ReturnValue = ReturnValue.replace("location", "sz");
                break;
            case 18 :// 深股通 20大
            {
                String str20szConnect[] = {
                    _strData + "location/delay/topten/topStock_stock_up.xml",
                    _strData + "location/delay/topten/topStock_stock_down.xml",
                    _strData + "location/delay/topten/topStock_stock_volume.xml",
                    _strData + "location/delay/topten/topStock_stock_turnover.xml"
                };
                ReturnValue = str20szConnect[_subsection - 1].replace("location", "sz");
                // Shenzhen connect files use the sz folder with 'szhkConnect' in place of 'stock',
                // such as topStock_szhkConnect_up.xml for subsection 1.
                ReturnValue = ReturnValue.replace("stock", "szhkConnect");
            }
                break;
            case 19 :// 深股通人氣榜
                ReturnValue = _strData + "location/fin_hotstock.xml";
                ReturnValue = ReturnValue.replace("location", "sz");
                ReturnValue = ReturnValue.replace("hotstock", "hotstock_szconnect");
                break;
            case 20 :// 港股通(深)20大
            {
                String str20szConnect[] = {
                    _strData + "location/delay/topten/topStock_stock_up.xml",
                    _strData + "location/delay/topten/topStock_stock_down.xml",
                    _strData + "location/delay/topten/topStock_stock_volume.xml",
                    _strData + "location/delay/topten/topStock_stock_turnover.xml"
                };
                ReturnValue = str20szConnect[_subsection - 1].replace("location", "hk");
                ReturnValue = ReturnValue.replace("stock", "szhkConnect");
            }
                break;
            case 21 :// 港股通(深)人氣榜
            {
                ReturnValue = _strData + "location/fin_hotstock.xml";
                ReturnValue = ReturnValue.replace("location", "hk");
                ReturnValue = ReturnValue.replace("hotstock", "hotstock_szconnect");
                break;
            }
            case 28://52周新高点
                ReturnValue = "http://quotes.example/js/real/52highlow/";
                // The file is chosen by _dataType from TOP_52_HIGH_JS, and every 'order' in it is
                // replaced by the sort key at _orderType in TOP_52_HIGH_LOW_ORDER, prefixed with
                // 's_' when TsCnSetting is '1'.
                ReturnValue = ReturnValue + globalStrings.TOP_52_HIGH_JS[_dataType];
                if (cBasicSharePerferenceHelper.GetSavedStringByKey("TsCnSetting") != null && cBasicSharePerferenceHelper.GetSavedStringByKey("TsCnSetting").equalsIgnoreCase("1")) {
                    ReturnValue = ReturnValue.replace("order", "s_" + globalStrings.TOP_52_HIGH_LOW_ORDER[_orderType]);
                }else{
                    ReturnValue = ReturnValue.replace("order", globalStrings.TOP_52_HIGH_LOW_ORDER[_orderType]);
                }
                break;
            case 29://52周新低点
                ReturnValue = "http://quotes.example/js/real/52highlow/";
                ReturnValue = ReturnValue + globalStrings.TOP_52_LOW_JS[_dataType];
                if (cBasicSharePerferenceHelper.GetSavedStringByKey("TsCnSetting") != null && cBasicSharePerferenceHelper.GetSavedStringByKey("TsCnSetting").equalsIgnoreCase("1")) {
                    ReturnValue = ReturnValue.replace("order", "s_" + globalStrings.TOP_52_HIGH_LOW_ORDER[_orderType]);
                }else{
                    ReturnValue = ReturnValue.replace("order", globalStrings.TOP_52_HIGH_LOW_ORDER[_orderType]);
                }
                break;
        }

        // When TsCnSetting is '1', every '.xml' becomes '_s.xml', so topStock_aShare_down.xml
        // turns into topStock_aShare_down_s.xml. An empty address stays empty.
        if (cBasicSharePerferenceHelper.GetSavedStringByKey("TsCnSetting") != null && cBasicSharePerferenceHelper.GetSavedStringByKey("TsCnSetting").equalsIgnoreCase("1")) {
            ReturnValue = ReturnValue.replace(".xml", "_s.xml");
        }

        return ReturnValue;
    }

    /**
     * @描述 更新列表表现内容（From XML）
     */
    private void _doInitTopListFromXML() {
        // Runs on the worker thread and blocks on the network. An empty address leaves _list
        // untouched. The finally block always stores _listNew, so if the read throws before
        // _listNew is assigned, _list becomes null and _doInitListView keeps the previous adapter
        // on screen.
        String _strUrl = GetFullUrl(_section, _listDataClass);
        if (!_strUrl.equalsIgnoreCase("")) {
            ArrayList<HashMap<String, Object>> _listNew = null;
            try {
                _xmlTreatment._url = _strUrl;

                switch (_section) {
                    case 4 :// 港股人氣榜
                    case 5 :// 窩輪人氣榜
                    case 6 :// 人氣牛熊榜
                    case 8 :// 上A 人氣榜
                    case 10 :// 滬股通人氣榜
                    case 12 :// 港股通(滬)人氣榜
                    case 17 :// 深A 人氣榜
                    case 19 :// 深股通人氣榜
                    case 21 :// 港股通(深)人氣榜
                        // The popularity lists are read as hot-stock XML, and verifyListData is
                        // given the keys every row must carry.
                        _listNew = _xmlTreatment.readHotStockList1();
                        globalPub
                                .verifyListData(_listNew,
                                        "stockCode|stockChName|orderIndex|type", true);
                        break;
                    case 28:// 52周新高
                    case 29://52周新低 
                        m18JsonParser jsonParser = new m18JsonParser();
                        // Sections 28 and 29 fetch a JSON document instead of XML and take its
                        // 'stockBeans' array; a missing array throws and ends up in the catch
                        // below.
                        JSONObject json = jsonParser.getJSONFromUrl(_strUrl);
                        JSONArray stockBeans = json.getJSONArray("stockBeans");
                        _listNew = convertJsArrayToMapArrayList(stockBeans);
                        break;
                    default :
                        // The remaining sections are read as top-stock XML with price, change and
                        // percent-change keys checked.
                        _listNew = _xmlTreatment.readTopStockList1();
                        globalPub
                                .verifyListData(
                                        _listNew,
                                        "stockCode|stockChName|stockPrice|stockPriceChange|stockPCTPriceChange|type",
                                        true);
                        break;
                }
            } catch (Exception ex) {
                // Clears the old rows, but the finally block then replaces the reference with
                // _listNew anyway.
                this._list.clear();
            } finally {
                this._list = _listNew;
            }
        }
    }
   
    private void  _doInitWorldIndexList(){//worldindex
          
    }
    
    /**
     * Reads no XML. It queues a Volley request for the Hong Kong index script, using the '_s.js'
     * file when isTraditionalChinese is false and today's date as the t parameter. On the main
     * thread the callback turns each HkIndex field into a string, using '' for null fields,
     * derives the percent change with getPctChange, replaces _list and rebuilds the list directly.
     * Errors are only logged and the old rows stay.
     */
    private void _doInitHotListFromXML() {
        String url = "http://quotes.example/js/mobile/real/index/hk_index_mobile_r.js";
        if(!globalCommonFunction.isTraditionalChinese(this)){
            url = url.replace(".js", "_s.js");
        }
              
          SimpleDateFormat saa = new SimpleDateFormat("yyyyMMdd");
          String format = saa.format(new Date());
          url = url + "?t=" + format;
          Log.d("_doInitCSListFromXML",
                  "_doInitCSListFromXML() : url = " + url);
          RequestQueue queue = globalPub.getRequestQueue();
          GsonRequest<HkIndex[]> req = new GsonRequest<HkIndex[]>(
                  url, HkIndex[].class, null,
                  new Response.Listener<HkIndex[]>() {
                      @Override
                      public void onResponse(HkIndex[] response) {
                          Log.d("_doInitCSListFromXML",
                                  "_doInitCSListFromXML() : onResponse() : response = "
                                          + response);
                          ArrayList<HashMap<String, Object>> _infoItemArray = new ArrayList<HashMap<String, Object>>();
                          try {
                              // A null or empty response still replaces _list with an empty list,
                              // and _doInitListView then skips the rebuild, so the previous
                              // adapter stays.
                              if (response != null && response.length > 0) {
                                  for (int i = 0; i < response.length; i++) {
                                      String index = "";
                                      if (response[i] != null
                                              && response[i].getIndex() != null) {
                                          index = response[i].getIndex();
                                      }
                                      String big5_name = "";
                                      if (response[i] != null
                                              && response[i].getBig5_name() != null) {
                                          big5_name = response[i]
                                                  .getBig5_name();
                                      }
                                      String value = "";
                                      if (response[i] != null
                                              && response[i].getValue() != null) {
                                          value = response[i].getValue();
                                      }
                                      String difference = "";
                                      if (response[i] != null
                                              && response[i].getDifference() != null) {
                                          difference = response[i]
                                                  .getDifference();
                                      }
                                      String high = "";
                                      if (response[i] != null
                                              && response[i].getHigh() != null) {
                                          high = response[i].getHigh();
                                      }
                                      String low = "";
                                      if (response[i] != null
                                              && response[i].getLow() != null) {
                                          low = response[i].getLow();
                                      }
                                      String turnover = "";
                                      if (response[i] != null
                                              && response[i].getTurnover() != null) {
                                          turnover = response[i]
                                                  .getTurnover();
                                      }
                                      String open = "";
                                      if (response[i] != null
                                              && response[i].getOpening() != null) {
                                          open = response[i].getOpening();
                                      }
                                      String pexit = "";
                                      String s = "";
                                      if (response[i] != null
                                              && response[i].getLtt() != null) {
                                          s = response[i].getLtt();
                                      }
                                      String volume = "";

                                      HashMap<String, Object> _infoItem = new HashMap<String, Object>();
                                      // The index code is stored as 'stockCode', which the section
                                      // 13 click handler checks against TOP_HK_HASCONTENT.
                                      _infoItem.put("stockCode", index);
                                      _infoItem.put("stockChName", big5_name);
                                      _infoItem.put("stockPrice", value);
                                      _infoItem.put("stockPriceChange", difference);
                                      // getPctChange derives the percent from the change and the
                                      // current value, returning '' when either does not parse.
                                      _infoItem.put("stockPCTPriceChange",
                                              getPctChange(difference, value));
                                      _infoItem.put("stockPriceHigh", high);// high
                                      _infoItem.put("stockPriceLow", low);// low
                                      _infoItem.put("stockTurnover", turnover);// turnover
                                      _infoItem.put("type", "item");
                                      _infoItem.put("open", open);// Opening
                                      // 'pexit' and 'volume' are set to '' on every row.
                                      _infoItem.put("pexit", pexit);
                                      _infoItem.put("date", s);// Last trade time
                                      _infoItem.put("volume", volume);

                                      if (_infoItem != null
                                              && _infoItem.size() > 0) {
                                          _infoItem.put("type", "item");
                                          _infoItemArray.add(_infoItem);

                                      }
                                  }
                              }
                              _list = _infoItemArray;
                          } catch (Exception e) {
                              _list = _infoItemArray;
                              // If building a row throws, the rows built so far are kept and
                              // verifyListData checks them against the listed keys.
                              globalPub
                                      .verifyListData(
                                              _list,
                                              "stockCode|stockChName|stockPrice|stockPriceChange|stockPCTPriceChange|stockPriceHigh|stockPriceLow|stockTurnover|type",
                                              true);
                          } finally {
                              _list = _infoItemArray;
                          }
                          // Rebuilds the list directly because this callback runs after the
                          // worker's message 21 has already been handled.
                          _doInitListView();
                      }
                  }, new Response.ErrorListener() {
                      @Override
                      public void onErrorResponse(VolleyError error) {
                          Log.d("_doInitCSListFromXML",
                                  "_doInitCSListFromXML() : onErrorResponse() : error = "
                                          + error);
                          Log.d("_doInitCSListFromXML",
                                  "_doInitCSListFromXML() : error = "
                                          + error.getMessage());
                      }
                  });
          queue.add(req);
      }

    /**
     * Same flow as the Hong Kong index load, for the China index script and CnIndex records. Each
     * row also keeps the record's location, which the section 14 click handler needs.
     */
    @SuppressLint("SimpleDateFormat")
    private void _doInitCSListFromXML() {
        String url = "http://quotes.example/js/mobile/real/index/cn_index_mobile_r.js";
        if(!globalCommonFunction.isTraditionalChinese(this)){
            url = url.replace(".js", "_s.js");
        }

        SimpleDateFormat saa = new SimpleDateFormat("yyyyMMdd");
        String format = saa.format(new Date());
        url = url + "?t=" + format;
        Log.d("_doInitCSListFromXML",
                "_doInitCSListFromXML() : url = " + url);
        RequestQueue queue = globalPub.getRequestQueue();
        GsonRequest<CnIndex[]> req = new GsonRequest<CnIndex[]>(
                url, CnIndex[].class, null,
                new Response.Listener<CnIndex[]>() {
                    @Override
                    public void onResponse(CnIndex[] response) {
                        Log.d("_doInitCSListFromXML",
                                "_doInitCSListFromXML() : onResponse() : response = "
                                        + response);
                        ArrayList<HashMap<String, Object>> _infoItemArray = new ArrayList<HashMap<String, Object>>();
                        try {
                            if (response != null && response.length > 0) {
                                for (int i = 0; i < response.length; i++) {
                                    String index = "";
                                    if (response[i] != null
                                            && response[i].getIndex() != null) {
                                        index = response[i].getIndex();
                                    }
                                    String big5_name = "";
                                    if (response[i] != null
                                            && response[i].getBig5Name() != null) {
                                        big5_name = response[i]
                                                .getBig5Name();
                                    }
                                    String value = "";
                                    if (response[i] != null
                                            && response[i].getValue() != null) {
                                        value = response[i].getValue();
                                    }
                                    String difference = "";
                                    if (response[i] != null
                                            && response[i].getDifference() != null) {
                                        difference = response[i]
                                                .getDifference();
                                    }
                                    String high = "";
                                    if (response[i] != null
                                            && response[i].getHigh() != null) {
                                        high = response[i].getHigh();
                                    }
                                    String low = "";
                                    if (response[i] != null
                                            && response[i].getLow() != null) {
                                        low = response[i].getLow();
                                    }
                                    String turnover = "";
                                    if (response[i] != null
                                            && response[i].getTurnover() != null) {
                                        turnover = response[i]
                                                .getTurnover();
                                    }
                                    String open = "";
                                    if (response[i] != null
                                            && response[i].getOpening() != null) {
                                        open = response[i].getOpening();
                                    }
                                    String pexit = "";
                                    String date = "";
                                    if (response[i] != null
                                            && response[i].getLtt() != null) {
                                        date = response[i].getLtt();
                                    }
                                    String location = "";
                                    if (response[i] != null
                                            && response[i].getLocation() != null) {
                                        location = response[i].getLocation();
                                    }
                                    String volume = "";

                                    HashMap<String, Object> _infoItem = new HashMap<String, Object>();
                                    _infoItem.put("stockCode", index);
                                    _infoItem.put("stockChName", big5_name);
                                    _infoItem.put("stockPrice", value);
                                    _infoItem.put("stockPriceChange", difference);
                                    _infoItem.put("stockPCTPriceChange",
                                            getPctChange(difference, value));
                                    _infoItem.put("stockPriceHigh", high);// high
                                    _infoItem.put("stockPriceLow", low);// low
                                    _infoItem.put("stockTurnover", turnover);// turnover
                                    _infoItem.put("open", open);// Opening
                                    _infoItem.put("pexit", pexit);
                                    _infoItem.put("date", date);// Last trade time
                                    _infoItem.put("volume", volume);
                                    // The section 14 click passes this value as _chartLocation and
                                    // substitutes it into the detail address; a record without it
                                    // gets ''.
                                    _infoItem.put("location", location);

                                    if (_infoItem != null
                                            && _infoItem.size() > 0) {
                                        _infoItem.put("type", "item");
                                        _infoItemArray.add(_infoItem);

                                    }
                                }
                            }
                            _list = _infoItemArray;
                        } catch (Exception e) {
                            _list = _infoItemArray;
                            globalPub
                                    .verifyListData(
                                            _list,
                                            "stockCode|stockChName|stockPrice|stockPriceChange|stockPCTPriceChange|stockPriceHigh|stockPriceLow|stockTurnover|type",
                                            true);
                        } finally {
                            _list = _infoItemArray;
                        }
                        _doInitListView();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("_doInitCSListFromXML",
                                "_doInitCSListFromXML() : onErrorResponse() : error = "
                                        + error);
                        Log.d("_doInitCSListFromXML",
                                "_doInitCSListFromXML() : error = "
                                        + error.getMessage());
                    }
                });
        queue.add(req);
    }
    
    /**
     * Takes price minus change as the previous close and returns the change over that close, times
     * 100, to three decimals with '%' appended. For example, change 120 and price 2000 give 120 /
     * 1880 * 100 = 6.38297…, returned as '6.383%'. Empty or non-numeric input returns '' with no
     * '%'.
     */
    private String getPctChange(String stockPriceChange, String stockPrice) {
        String stockPCTPriceChange = "";
        try {
            double difference = Double.parseDouble(stockPriceChange);
            double point = Double.parseDouble(stockPrice);
            double _stockPCTPriceChange = difference / (point - difference) * 100;
            stockPCTPriceChange = new DecimalFormat("0.000").format(_stockPCTPriceChange);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if (!stockPCTPriceChange.isEmpty()) {
            stockPCTPriceChange += "%";
        }
        
        return stockPCTPriceChange;
    }

    /**
     * @描述 画面Table自定义设定
     */
    private void _doInitListView() {
        // Does nothing when _list is null or empty, leaving the previous adapter in place.
        // Otherwise it builds a new adapter on each call, with a mode chosen by section and, for
        // the 20-largest sections, also by _listDataClass. Sections without a case, such as 15 and
        // 22, return before touching the list view. It must run on the UI thread; mHandler, Volley
        // callbacks and the banner height callback call it.
        if (_list != null && _list.size() > 0) {

            CMyListAdapter _adapter;

            switch (_section) {
                case 0 :
                case 1 :// 港股20大
                case 2 :// 窩輪20大
                case 3 :// 牛熊20大
                case 7 :// 上A 20大
                case 9 :// 滬股通 20大
                case 11 :// 港股通(滬)20大
                case 16 :// 深A 20大
                case 18 :// 深股通 20大
                case 20 :// 港股通(深)20大
                    // Tab 3 uses mode 11, tab 4 mode 12 and tab 1 mode 1, each with the ad code
                    // list from GetBnppAdList and the current top banner height; tab 2 gets plain
                    // mode 1 without them.
                    if (_listDataClass == 3) {
                        _adapter = new CMyListAdapter(this, _list, 11, GetBnppAdList(), mBnppTopBannerHeight);
                    } else if (_listDataClass == 4) {
                        _adapter = new CMyListAdapter(this, _list, 12, GetBnppAdList(), mBnppTopBannerHeight);
                    } else if (_listDataClass == 1) {
                        _adapter = new CMyListAdapter(this, _list, 1, GetBnppAdList(), mBnppTopBannerHeight);
                    } else {
                        _adapter = new CMyListAdapter(this, _list, 1);
                    }
                    break;
                case 4 :// 港股人氣榜
                case 5 :// 窩輪人氣榜
                case 6 :// 牛熊人氣榜
                case 8 :// 上A 人氣榜
                case 10 :// 滬股通人氣榜
                case 12 :// 港股通(滬)人氣榜
                case 17 :// 深A 人氣榜
                case 19 :// 深股通人氣榜
                case 21 :// 港股通(深)人氣榜
                    // All popularity lists share mode 202.
                    _adapter = new CMyListAdapter(this, _list, 202);
                    break;
                case 13 :// 港股指數
                    _adapter = new CMyListAdapter(this, _list, 3);
                    break;
                case 14 :// 中國股市指數
                    _adapter = new CMyListAdapter(this, _list, 3, true);
                    break;
                case 23 :// AH股差
                    _adapter = new CMyListAdapter(this, _list, 23, true);
                    break;
                case 24 :// 世界指數
                    _adapter = new CMyListAdapter(this, _list, 24, true);
                    break;
                case 28 ://52highlow
                case 29 :
                    // The 52-week adapter also receives the section, to tell highs from lows, and
                    // _dataType, to know which column is the sort key.
                    _adapter = new C52HighLowListAdapter(this, _list, _section, this._dataType);
                    break;
                default :
                    return;
            }

            _showAdBottomForce();
            _listView.setAdapter(_adapter);

            // Row taps are routed by section: 23 and 24 ignore them, 28 and 29 open StockActivity
            // using the JSON keys, 13 opens the index detail only for listed codes, 14 opens the
            // China index detail, and the rest open a stock detail or an ad.
            _listView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView adptView, View view,
                        int position, long id) {

                    if ((_section == 23) || (_section == 24)) {

                    } else if(_section == 28 || _section == 29){//52high low
                        // These rows come from convertJsArrayToMapArrayList, so values are strings
                        // under the server's JSON keys. securityCode and securityNameGCCS must be
                        // present, or toString throws on the missing value.
                        _iCurrentIndex = position;
                        String stockCode = _list
                                .get(_iCurrentIndex).get("securityCode")
                                .toString();
                        String stockName = _list.get(_iCurrentIndex).get("securityNameGCCS").toString(); 
                        if (stockName == null || stockName.equals("")) {
                            stockName = _list.get(_iCurrentIndex).get("securityShortName").toString();
                        }

                        Intent intent = new Intent();
                        intent.setClass(CStockListForm.this,
                        StockActivity.class);
                        ((globalApp) CStockListForm.this.getApplication())
                                .AddStock(1998,
                                        stockCode);
                        Bundle bundle = new Bundle();
                        bundle.putString("_stockCode", stockCode);
                        bundle.putString(
                                "_stockChName",
                                _list.get(_iCurrentIndex)
                                        .get("securityNameGCCS").toString());
                        bundle.putInt(
                                "dataType",
                                1);
                        intent.putExtras(bundle);
                        startActivity(intent);
          }else if(_section==13){
              _iCurrentIndex = position;
              // Only codes listed in TOP_HK_HASCONTENT react to taps; the ad check inside applies
              // to those rows only.
              if(Arrays.asList(globalStrings.TOP_HK_HASCONTENT).contains(_list.get(_iCurrentIndex).get("stockCode").toString())){
              
              if(_list.get(_iCurrentIndex).containsKey("type")&&_list.get(_iCurrentIndex).get("type").toString().equalsIgnoreCase("ad")){
                  if(_list.get(_iCurrentIndex).containsKey("url")){
                  showAdForm(_list.get(_iCurrentIndex).get("url").toString());
                  }
              }else{
                  String _s = _list
                          .get(_iCurrentIndex).get("stockCode").toString();
                  // A blank stock code opens nothing.
                  if (_s.trim().equalsIgnoreCase("") == false) {

                      Intent intent = new Intent();
                      // The HSI box is StockActivity's HSIBox sub-activity now (CStockInfoDetailHSIBox is its older copy).
                      intent.setClass(CStockListForm.this,
                              CStockInfoDetailBox.class);
                      Bundle bundle = new Bundle();
                      bundle.putString("subActivity", StockActivity.SubActivity.StockInfoDetailHSIBox);
                      bundle.putString("_stockCode", _s);
                      bundle.putString("_stockChName",_list.get(_iCurrentIndex).get("stockChName").toString());
                      bundle.putInt("dataType", 1);
                      intent.putExtras(bundle);
                      
                      startActivity(intent);
                  }
              }
              }
              }else if(_section==14){
                  // Opens the China index detail with the code and its location. Both are
                  // substituted into the detail address template, so code X with location sh gives
                  // a path ending sh/delay/index/u_X.xml.
                  Log.i("print activity","print activity out :" + position);
                  String _s = _list
                          .get(position).get("stockCode").toString();
                  if (_s.trim().equalsIgnoreCase("") == false) {
                      Intent intent = new Intent();
                      intent.setClass(CStockListForm.this,
                              cStockInfoDetailBoxSCEI.class);
                      Bundle bundle = new Bundle();
                      bundle.putString("_stockCode", _s);
                      bundle.putString("_stockChName",_list.get(position).get("stockChName").toString());
                      bundle.putString("_chartLocation", _list.get(position).get("location").toString());
                      bundle.putInt("dataType", 1);
                      bundle.putString("url", "http://203.0.113.20/fin/xml/location/delay/index/u_stockcode.xml".replace("stockcode", _s).replace("location",_list.get(position).get("location").toString()));
                      intent.putExtras(bundle);

                      startActivity(intent);
                  }
              }
              else {
                  // Ad rows open showAdForm when they carry a 'url'. Stock rows with a non-blank
                  // code open cStockInfoDetailsSH for sections 7 to 10 and 16 to 19, and
                  // StockActivity otherwise, after AddStock(1998, code).
                  if (_list.size() > 0) {

                      _iCurrentIndex = position;
                      if (_list.get(_iCurrentIndex).containsKey("type")
                              && _list.get(_iCurrentIndex).get("type").toString()
                                .equalsIgnoreCase("ad")) {
                          if (_list.get(_iCurrentIndex).containsKey("url")) {
                              showAdForm(_list.get(_iCurrentIndex).get("url")
                                  .toString());
                          }
                      } else {
                          String _s = _list
                                  .get(_iCurrentIndex).get("stockCode")
                                  .toString();

                          if (_s.trim().equalsIgnoreCase("") == false) {
                              Intent intent = new Intent();
                              if (_section == 7 || _section == 8
                                      || _section == 9 || _section == 10
                                      || _section == 16 || _section == 17
                                      || _section == 18 || _section == 19) {
                                  intent.setClass(CStockListForm.this,
                                          cStockInfoDetailsSH.class);
                              } else {
                                  intent.setClass(CStockListForm.this,
                                          StockActivity.class);
                                  ((globalApp) CStockListForm.this.getApplication())
                                          .AddStock(
                                                  1998,
                                                  _s);
                              }

                              Bundle bundle = new Bundle();
                              // Sections 7 to 10 also call AddStock with key 1999 and request the
                              // SH sub-activity; sections 16 to 19 use key 2004 and the SZ
                              // sub-activity.
                              if (_section == 7 || _section == 8
                                      || _section == 9 || _section == 10) {
                                  ((globalApp) CStockListForm.this.getApplication())
                                          .AddStock(
                                                  1999,
                                                  _s);
                                  bundle.putString("subActivity",
                                          StockActivity.SubActivity.StockInfoDetailsSH);
                              }
                              if (_section == 16 || _section == 17
                                      || _section == 18 || _section == 19) {
                                  ((globalApp) CStockListForm.this.getApplication())
                                          .AddStock(
                                                  2004,
                                                  _s);
                                  bundle.putString("subActivity",
                                          StockActivity.SubActivity.StockInfoDetailsSZ);
                              }

                              bundle.putString("_stockCode", _s);
                              bundle.putString(
                                      "_stockChName",
                                      _list.get(_iCurrentIndex)
                                              .get("stockChName")
                                              .toString());
                              bundle.putInt(
                                      "dataType",
                                      1);
                             
                              intent.putExtras(bundle);

                              startActivity(intent);
                            
                          }
                      }
                  }

              }
                }
            });
        }
    }

    private void showMainInfo(String message) {
        new AlertDialog.Builder(this).setPositiveButton(
                cBasicUqil.TranlateCn("確定"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setTitle(cBasicUqil.TranlateCn("免責聲明"))
                .setMessage(message).show();
    }

    /**
     * @描述 画面显示进度用对框
     */
    private void _showProgressBox() {
        // Shows an indeterminate dialog with no title and _progressTipsMsg as its message, keeping
        // the reference for _killProgressBox.
        _progressDlg = ProgressDialog.show(this, "", _progressTipsMsg, true);
    }

    /**
     * @描述 画面关闭进度用对框
     */
    private void _killProgressBox() {
        // Dismisses only when the dialog exists, is showing and the activity is not finishing;
        // otherwise the reference is kept. Any exception from dismiss is printed and ignored.
        try {
            if (_progressDlg != null && _progressDlg.isShowing() && !this.isFinishing()) {
                _progressDlg.dismiss();
                _progressDlg = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Tells the app this screen resumed and reloads the locale and text converter, ignoring any
     * failure there. The bottom banner is refreshed on every resume except the first, because
     * _initAd already loaded it during onCreate.
     */
    @Override
    protected void onResume() {
        Log.i("on pause action","resume timer");

        super.onResume();
        
        globalApp appg =  (globalApp)getApplication();
        appg.onActivityResumed(this);
        
        try
        {
            globalApp data = (globalApp) getApplication();
            data.setLocal();
            data.GetTextConvertor();
        }
        catch(Exception e)
        {
        }
        
        if (!m_FirstResume)
        {
        	m_FirstResume = true;
        }
        else
        {
        	RefreshBanner();
        }
    }
    
    /**
     * Reloads the bottom banner using the same section-to-zone table as _initAd, but only while
     * app.inForeground is true; otherwise nothing is requested. Text sizes here start at section
     * 14, so after a refresh sections 14 and 19 show size 18 instead of the 15 set by _initAd.
     */
    public void RefreshBanner(){
    	  String zoneIdx = "";

          switch (_section) {
            case 1:
                zoneIdx = "251";
          	  
                break;
            case 2:
                zoneIdx = "259";
                break;
            case 3:
                zoneIdx = "244";
                break;

            case 4 :// 港股人氣榜
                zoneIdx = "257";
                break;
            case 5 :// 窩輪人氣榜
                zoneIdx = "246";
                break;
            case 6 :// 牛熊人氣榜
                zoneIdx = "248";
                break;
            case 7 :// 上A 20大
                zoneIdx = "243";
                break;
            case 8 :// 上A 人氣榜
                zoneIdx = "245";
                break;
            case 9 :// 滬股通 20大
                zoneIdx = "262";
                break;
            case 10 :// 滬股通人氣榜
                zoneIdx = "250";
                break;
            case 11 :// 港股通(滬)20大
                zoneIdx = "260";
                break;
            case 12 :// 港股通(滬)人氣榜
                zoneIdx = "249";
                break;
            case 13 :// 港股指數
                zoneIdx = "247";
                break;
            case 14 :// 中國股市指數
                zoneIdx = "2520";
                this._topCaption.setTextSize(18);
                break;
            case 15 :// 板块异动
                zoneIdx = "2454";
                this._topCaption.setTextSize(18);
                break;
            case 16 :// 深A 20大
                zoneIdx = "2512";
                this._topCaption.setTextSize(18);
                break;
            case 17 :// 深A 人氣榜
                zoneIdx = "2513";
                this._topCaption.setTextSize(18);
                break;
            case 18 :// 深股通 20大
                zoneIdx = "2514";
                this._topCaption.setTextSize(18);
                break;
            case 19 :// 深股通人氣榜
                zoneIdx = "2515";
                this._topCaption.setTextSize(18);
                break;
            case 20 :// 港股通(深)20大
                zoneIdx = "2516";
                this._topCaption.setTextSize(18);
                break;
            case 21 :// 港股通(深)人氣榜
                zoneIdx = "2517";
                this._topCaption.setTextSize(18);
                break;
            case 22 :// 每日額度餘額
                zoneIdx = "2518";
                this._topCaption.setTextSize(18);
                break;
            case 23 :// AH股差价
                zoneIdx = "2519";
                this._topCaption.setTextSize(18);
                break;
            case 24 :// 世界指數
                zoneIdx = "2521";
                this._topCaption.setTextSize(16);
                break;
            case 28:// 52周新高
                zoneIdx = "264";
                this._topCaption.setTextSize(16);
                break;
            case 29 :// 52周新低
                zoneIdx = "3370";
                this._topCaption.setTextSize(16);
                break;
        }
          globalApp app = (globalApp) getApplication();
          if (app.inForeground)
          {
              m_ZoneId =  ""+ zoneIdx;
              LoadRevampOpenXBottomBanner();
              app.UrchinLog("/m18_app/android/hk/top20");
          }
    }
    
    
    /**
     * Per instance: once the top ad script has been fetched and passed to ShowBanner, later loads
     * skip the fetch.
     */
    public boolean m_LoadFirst = false;
    /**
     * Last top ad script body, replaced on each attempted fetch.
     */
    public String m_ZoneScript = "";
    
    /**
     * Lets onResume skip the banner refresh on the resume that follows onCreate.
     */
    public boolean m_FirstResume = false;

/**
 * Tells the app this screen is paused; the app's foreground state gates RefreshBanner.
 */
@Override
protected void onPause() {
    Log.i("on pause action","clear timer ");
     super.onPause();
     
     globalApp appg =  (globalApp)getApplication();
     appg.onActivityPaused(this);

}

    /**
     * Gates loadBNPPTopBanner; when false the top banner is never loaded.
     */
    private boolean hasTopAd = true;
    /**
     * Collapses the top banner layout to zero height until the controller reports a size, then
     * loads the zone for the current section and tab. The table index is (_section - 1) * 4 +
     * _tabIndex - 1, so section 2, tab 3 gives 4 + 2 = 6, zone 2385.
     */
    public void loadBNPPTopBanner() {
    	if (hasTopAd) {
    		LinearLayout TopBannerLayout = (LinearLayout)findViewById(R.id.topbanner_layout);
	        ViewGroup.LayoutParams params = TopBannerLayout.getLayoutParams();
	        params.height = 0;
	        TopBannerLayout.setLayoutParams(params);
	
	        // The controller is created once and reused, so later tab switches only load a new
	        // zone into it.
	        if (_topbanner == null) {
	            _topbanner = new BannerMainController(this, TopBannerLayout);
	        }
	        
	        // 按 section(1-3) 及 tab(1-4) 取 zone，"0" 为无广告
	        String[] _r = new String[]{
	        		// 港股20大
	        		"2380", "0", "2382", "2381",
	        		// 窩輪20大
	        		"2383", "0", "2385", "2384",
	        		// 牛熊20大
	        		"2386", "0", "2388", "2387"
	        };

	        Log.d("opx", "_section " + _section + ", _tabIndex = " + _tabIndex + ", arr " + String.valueOf((_section - 1) * 4 + _tabIndex - 1));
	        _topbanner.loadbanner(_r[(_section - 1) * 4 + _tabIndex - 1]);
	        // A new height listener replaces the previous one on each load.
	        _topbanner.setADHeightInterface(new OpenX.ADheightInterface() {
	            @Override
	            public void callback(String colorCode) {
	            
	            }
	
	            @Override
	            public void callback(int bannerHeight) {
	                // The height is stored before the list is rebuilt so the new adapter gets it.
	                // The rebuild happens only once an adapter is already set, so a height
	                // reported before the first data arrives is just kept for later.
	                mBnppTopBannerHeight =  bannerHeight;
	                LinearLayout TopBannerLayout = (LinearLayout)findViewById(R.id.topbanner_layout);
	                ViewGroup.LayoutParams params = TopBannerLayout.getLayoutParams();
	                params.height = bannerHeight;
	                TopBannerLayout.setLayoutParams(params);
	                try {
		                if (_listView != null && _listView.getAdapter() != null) {
		                	_doInitListView();
		                }        
	                } catch (Exception e) {
	                	e.printStackTrace();
	                }
	            }
	        });
    	}
    }
    
    /**
     * Reads bnp_list.js from the app's private files folder and parses it with Gson into BnppCode,
     * returning its codes. A missing or unreadable file leaves the content empty. Content of 4
     * characters or fewer, or invalid JSON, returns null, and null goes straight to
     * CMyListAdapter.
     */
    private String[] GetBnppAdList() {
    	String[] mapper = null;
		String ContentLine = "";
		StringBuffer file = new StringBuffer("");
		try {
			ContentLine = FileUtils.readFileToString(new File(getFilesDir() + "/bnp_list.js"), "UTF-8");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if (ContentLine.length() > 4) {
			try {
		        Gson gson = new Gson();
		        BnppCode bc = gson.fromJson(ContentLine, BnppCode.class);
		        mapper = bc.getCodes();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}			
		}
		return mapper;
    }
    
	/**
	 * convertJsArrayToMapArrayList
	 * 
	 * <br><br>
	 * 
	 * <b>說明：</b>
	 * 		parse json array to map array<br><br>
	 * 
	 * <b>引數：</b>
	 * <ul><li>_jsArray：JSONArray (json array)</li>
	 * </ul>
	 * @return map array, null on error
	 * <br>
	 * 
	 */
	public static ArrayList<HashMap<String, Object>> convertJsArrayToMapArrayList(JSONArray _jsArray)
	{
		// Copies each object's keys into a map, with every value turned into text by getString, so
		// a number 12.5 becomes '12.5' and nested objects come out as their JSON text. Any
		// failure, including a null array, prints the trace and returns null instead of a partial
		// list; _doInitListView then keeps the previous rows.
		try
		{
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < _jsArray.length(); i++)
			{
				JSONObject _jsObj = _jsArray.getJSONObject(i);
				HashMap<String, Object> _map = new HashMap<String, Object>();
				Iterator<?> _iter = _jsObj.keys();
				while (_iter.hasNext())
				{
					String _key = (String) _iter.next();
					String _val = _jsObj.getString(_key);
					_map.put(_key, _val);
				}
				list.add(_map);
			}
	
			return list;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
