/*
 * Shows up to three stock-related news lists in one scroll view, plus a bottom banner. The lists
 * load one after another on worker threads and are rendered on the handler's thread. onCreateView
 * runs InitAll, which reads the stock code, binds the views and starts a first pass; its message
 * 21 calls _processDelayLoad. That method marks the next list whose flag is -1 as 0, and
 * doDelayLoad on a worker thread fills whichever list is at 0, then posts 31, 32 or 33 so mHandler
 * can bind it, set its flag to 1 and ask for the next one. The shared _isProcessing flag keeps
 * only one pass running; SH and SZ load only the first list, and the two index sub-activities load
 * none.
 */
package com.zentetec.on.quoteboard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentetec.UI.ext.CMyListAdapter;
import com.zentetec.on.R;
import com.zentetec.on.UI.CVideoForm;
import com.zentetec.on.UI.CWebViewForm;
import com.zentetec.on.UI.cRelativedNewsListAdapter;
import com.zentetec.on.cBasicSharePerferenceHelper;
import com.zentetec.on.general.CXMLTreatment;
import com.zentetec.on.pubs.globalApp;
import com.zentetec.on.pubs.globalCommonFunction;
import com.zentetec.on.utils.general.cBasicUqil;
import com.zentetec.utils.general.ext.AsyncImageLoader;
import com.elrilor.OpenX;
import com.elrilor.banner.BannerMainController;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import m18NewSection.cSingleContentTemplate;

import m18pool.m18JsonParser;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import revamp.cM18ContentRevamp;

/**
 * Takes its mode from StockActivity.mSubActivity on each onCreateView, and its stock from the host
 * activity's intent or from globalPub.stockInfo.
 */
public class StockRelatedNewsFragment extends BaseFragment
{
    /**
     * Key under which newInstance stores position and onCreate reads it back.
     */
    private static final String ARG_POSITION = "position";
    private static final String TAG = StockRelatedNewsFragment.class.getSimpleName();

    private int position;
    /**
     * Static, so newInstance(position, subActivity) can set it before an instance exists; it is
     * shared by every instance and overwritten from StockActivity.mSubActivity in onCreateView.
     */
    private static String mSubActivity = "";

    private View mView;
    private Activity mActivity;

    /**
     * Adapters for the three lists; message 151 notifies the one matching _newsListType.
     */
    CMyListAdapter _adapter1, _adapter2, _adapter3;
    HashMap<String, Object> _infoItem;

    protected String _stockCode, _stockChName, _updatetime, _updatetimeO, _stockPrice, _stockPriceChange, _stockPCTPriceChange;
    /**
     * Rows are maps keyed by names such as newsTitle, newsTime, section and newsTimeOriginal; list
     * 1 rows come from JsonArrayToObject, lists 2 and 3 from _xmlTreatment.
     */
    protected ArrayList<HashMap<String, Object>> _newsList1 = new ArrayList<HashMap<String, Object>>();
    protected ArrayList<HashMap<String, Object>> _newsList2 = new ArrayList<HashMap<String, Object>>();
    protected ArrayList<HashMap<String, Object>> _newsList3 = new ArrayList<HashMap<String, Object>>();

    public ArrayList<HashMap<String, String>> m_DailyFeed;
    public ArrayList<HashMap<String, String>> m_LiveFeed;

    protected globalApp globalPub;
    /**
     * Row last clicked in each list by the listeners installed in _initControls.
     */
    private int _iCurrentIndex1 = 0, _iCurrentIndex2 = 0, _iCurrentIndex3 = 0;
    /**
     * Load state per list: -1 not loaded yet or failed, 0 being fetched by the worker thread, 1
     * bound and shown. doDelayLoad and myInitDelayLoadThread find their work by taking the first
     * list at 0, so only one list should be at 0 at a time.
     */
    protected int _newsList1Inited = -1, _newsList2Inited = -1, _newsList3Inited = -1;

    private globalCommonFunction _gFun;
    private ProgressDialog _progressDlg = null;
    public String _progressTipsMsg;
    /**
     * Guard for a single running pass; set before a thread starts and cleared by the handler, by
     * the SH/SZ failure path, by initDelayLoad when nothing is left, or by the delay timer.
     */
    public boolean _isProcessing = false;
    /**
     * Client size from _initScreenInfo: the full display width and a height reduced by a status
     * icon's height.
     */
    public int _clientHeight, _clientWidth;
    public int _screenWidth, _screenHeight;

    /**
     * Taken from the intent extra dataType; 1 when the intent has no extras.
     */
    protected int _dataType = 1;
    protected int _chartIndex = 1;

    /**
     * Which list was clicked last (1, 2 or 3), so message 151 refreshes the matching adapter; 0
     * until the first click.
     */
    int _newsListType = 0;

    CXMLTreatment _xmlTreatment;
    protected HashMap<String, Object> _adHashMapBottom;

    /**
     * One-shot timer from startDelayTimer that clears _isProcessing about 800 ms after it starts.
     */
    protected Timer delayTimer = null;
    private TimerTask delayTimerTask = null;

    protected TextView m_MthHighestText = null, m_MthLowestText = null;
    protected AsyncImageLoader asyncImageLoader;

    boolean _isTodayStop = false;

    private LinearLayout _scrollLayoutMain;
    protected ScrollView _scrollViewMain;
    private LinearLayout _newsLayoutParent01, _newsLayoutParent02, _newsLayoutParent03;
    protected LinearLayout _layoutNews1;
    private LinearLayout _layoutNews2;
    private LinearLayout _layoutNews3;

    protected ListView _newsListView1;
    private ListView _newsListView2;
    private ListView _newsListView3;

    private BannerMainController _bottombanner;
    /**
     * Banner zone passed to loadbanner in loadRevampOpenXBottomBanner.
     */
    private String m_ZoneId = "2451";
    /**
     * Tag sent by addUrchinLog and passed as urchin_log_tag to every content screen opened from
     * the lists.
     */
    private String mUrchinLogTag = "/m18_app/android/hk/relatednews";
    private LinearLayout bannerlayout;

    private TextView tv_refresh_time;

    /**
     * Stores position in the arguments bundle, which the platform keeps when it re-creates the
     * fragment; onCreate reads it back.
     */
    public static StockRelatedNewsFragment newInstance(int position) {
        StockRelatedNewsFragment f = new StockRelatedNewsFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    /**
     * Sets the static mSubActivity for all instances before delegating; onCreateView later
     * overwrites it from StockActivity.mSubActivity, so the value given here only lasts until
     * then.
     */
    public static StockRelatedNewsFragment newInstance(int position, String subActivity) {
        Log.d(TAG,"StockRelatedNewsFragment : onCreate() : newInstance() : subActivity = " + subActivity);
        mSubActivity = subActivity;
        return newInstance(position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the no-argument constructor was used directly, leaving position
        // at 0.
        if(getArguments() != null) position = getArguments().getInt(ARG_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Re-read on every view creation so the load branches follow the host activity's current
        // sub-activity.
        mSubActivity = StockActivity.mSubActivity;
        Log.d(TAG,"StockRelatedNewsFragment : onCreate() : mSubActivity = " + mSubActivity);

        mView = inflater.inflate(R.layout.stock_related_news, container, false);
        mActivity = getActivity();

        // Reset so a re-created view starts with no list loaded and no pass blocked by flags left
        // over from the previous view.
        _isProcessing = false;
        _newsList1Inited = -1;
        _newsList2Inited = -1;
        _newsList3Inited = -1;
        // InitAll needs mActivity set above, since it reads the application, intent, resources and
        // window through it.
        InitAll();

        globalPub.SetDataInCall();

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        addUrchinLog();
        loadRevampOpenXBottomBanner();
    }

   /**
    * Public no-argument constructor, which the platform uses to re-create fragments; any setup
    * goes through newInstance arguments instead.
    */
   public StockRelatedNewsFragment()
    {
    }
    /**
     * Order matters: globalPub must be set before GetBundle, whose fallback reads
     * globalPub.stockInfo, and the views must be bound by _initControls and initialViews before
     * hiddenUpdateRefreshTime and before initFirstData, whose message 21 scrolls _scrollViewMain
     * and later shows the list sections.
     */
    public void InitAll()
    {
        globalPub = (globalApp) mActivity.getApplication();
        GetBundle();
        _gFun = new globalCommonFunction(mActivity);

        _xmlTreatment = new CXMLTreatment();
        _xmlTreatment.context = mActivity;
        asyncImageLoader = new AsyncImageLoader();

        _initScreenInfo();

        _initControls();
        initialViews();

        hiddenUpdateRefreshTime();

        initFirstData();
    }
    /**
     * Takes stock code and name from the host activity's intent extras, falling back to
     * globalPub.stockInfo with dataType 1 when there are none; it returns the extras bundle, which
     * is null in the fallback case.
     */
    public Bundle GetBundle()
    {
        Bundle bundle = mActivity.getIntent().getExtras();
        if ( bundle != null )
        {
            _stockCode = bundle.getString("_stockCode");
            _stockChName = bundle.getString("_stockChName");
            // Bundle.getInt yields 0 for an absent key, so extras without dataType give 0, not 1.
            _dataType = bundle.getInt("dataType");
        }
        else
        {
            _stockCode = globalPub.stockInfo.stockCode;
            _stockChName = globalPub.stockInfo.stockChName;
            _dataType = 1;
        }
        return bundle;
    }
    /**
     * Stores the full display size in globalPub and a client size in this fragment.
     */
    private void _initScreenInfo()
    {
        DisplayMetrics _dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(_dm);

        globalPub._screenWidth = _dm.widthPixels;
        globalPub._screenHeight = _dm.heightPixels;

        Drawable _phoneCallIcon = getResources().getDrawable(android.R.drawable.stat_sys_phone_call);
        _clientWidth = _dm.widthPixels;
        // Subtracts the intrinsic height of the system phone-call status icon; a 1920-pixel
        // display and a 75-pixel icon give 1845.
        _clientHeight = _dm.heightPixels - _phoneCallIcon.getIntrinsicHeight();
    }
    private void _initControls()
    {
        _scrollViewMain = (ScrollView) mView.findViewById(R.id.scrollViewMain);
        _scrollLayoutMain = (LinearLayout) mView.findViewById(R.id.scrollLayoutMain);

        _newsLayoutParent01 = (LinearLayout) mView.findViewById(R.id.newsLayoutParent01);
        _newsLayoutParent02 = (LinearLayout) mView.findViewById(R.id.newsLayoutParent02);
        _newsLayoutParent03 = (LinearLayout) mView.findViewById(R.id.newsLayoutParent03);

        // All three sections start hidden; the handler makes each visible only after its list has
        // been fetched and bound.
        _newsLayoutParent01.setVisibility(View.GONE);
        _newsLayoutParent02.setVisibility(View.GONE);
        _newsLayoutParent03.setVisibility(View.GONE);

        _layoutNews1 = (LinearLayout) mView.findViewById(R.id.layoutNews1);
        _layoutNews2 = (LinearLayout) mView.findViewById(R.id.layoutNews2);
        _layoutNews3 = (LinearLayout) mView.findViewById(R.id.layoutNews3);

        _newsListView1 = (ListView) mView.findViewById(R.id.relativeNews1);
        _newsListView2 = (ListView) mView.findViewById(R.id.relativeNews2);
        _newsListView3 = (ListView) mView.findViewById(R.id.relativeNews3);

        // Initial listener, replaced by initRelativeNewsList1 once list 1 is bound, since a
        // ListView holds a single item-click listener. Rows whose type is "ad" open their url
        // through showAdForm; other rows with a non-empty newsTitle open CNewsContentForm with
        // section -1.
        _newsListView1.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id)
            {
                // Clicks on an empty list are ignored.
                if ( _newsList1.size() > 0 )
                {
                    _iCurrentIndex1 = position;

                    if ( _newsList1.get(_iCurrentIndex1).containsKey("type") && _newsList1.get(_iCurrentIndex1).get("type").toString().equalsIgnoreCase("ad") )
                    {
                        if ( _newsList1.get(_iCurrentIndex1).containsKey("url") )
                        {
                            showAdForm( _newsList1.get(_iCurrentIndex1).get("url").toString() );
                        }
                    }

                    else
                    {
                        if ( !_newsList1.get(_iCurrentIndex1).get("newsTitle").toString().equalsIgnoreCase("") )
                        {
                            Intent _intent = new Intent();
                            _intent.setClass(mActivity,com.zentetec.on.UI.CNewsContentForm.class);

                            Bundle _bundle = new Bundle();
                            _bundle.putInt("section", -1);
                            _intent.putExtras(_bundle);
                            startActivity(_intent);
                        }
                    }
                }
            }
        });

        // Same ad-or-article handling for list 2, replaced when initRelativeNewsList2 runs.
        _newsListView2.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id)
            {
                if ( _newsList2.size() > 0 )
                {
                    _iCurrentIndex2 = position;

                    if ( _newsList2.get(_iCurrentIndex2).containsKey("type") && _newsList2.get(_iCurrentIndex2).get("type").toString().equalsIgnoreCase("ad") )
                    {
                        if ( _newsList2.get(_iCurrentIndex2).containsKey("url") )
                        {
                            showAdForm( _newsList2.get(_iCurrentIndex2).get("url").toString() );
                        }
                    }

                    else
                    {
                        if ( !_newsList2.get(_iCurrentIndex2).get("newsTitle").toString().equalsIgnoreCase("") )
                        {
                            Intent _intent = new Intent();
                            _intent.setClass(mActivity,com.zentetec.on.UI.CNewsContentForm.class);

                            Bundle _bundle = new Bundle();
                            _bundle.putInt("section", -1);
                            _intent.putExtras(_bundle);
                            startActivity(_intent);
                        }
                    }
                }
            }
        });

        // Same ad-or-article handling for list 3, replaced when initRelativeNewsList3 runs.
        _newsListView3.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id)
            {
                if ( _newsList3.size() > 0 )
                {
                    _iCurrentIndex3 = position;

                    if ( _newsList3.get(_iCurrentIndex3).containsKey("type") && _newsList3.get(_iCurrentIndex3).get("type").toString().equalsIgnoreCase("ad") )
                    {
                        if ( _newsList3.get(_iCurrentIndex3).containsKey("url") )
                        {
                            showAdForm( _newsList3.get(_iCurrentIndex3).get("url").toString() );
                        }
                    }

                    else
                    {
                        if ( !_newsList3.get(_iCurrentIndex3).get("newsTitle").toString().equalsIgnoreCase("") )
                        {
                            Intent _intent = new Intent();
                            _intent.setClass(mActivity,com.zentetec.on.UI.CNewsContentForm.class);

                            Bundle _bundle = new Bundle();
                            _bundle.putInt("section", -1);
                            _intent.putExtras(_bundle);
                            startActivity(_intent);
                        }
                    }
                }
            }
        });

        // Section titles are set once the views are bound, each passed through
        // cBasicUqil.TranlateCn.
        SetLanganguge();
    }
    /**
     * Must run before hiddenUpdateRefreshTime, which does nothing while tv_refresh_time is still
     * null.
     */
    private void initialViews() {
        bannerlayout = (LinearLayout) mView.findViewById(R.id.bannerlayout);
        tv_refresh_time = (TextView) mView.findViewById(R.id.tv_refresh_time);
    }

    /**
     * Reached through message 21, so every first pass and refresh starts at the top of the scroll
     * view.
     */
    public void _initAfterFirstInit()
    {
        _scrollViewMain.scrollTo(0,0);
    }
    private void showAdForm(String _sUrl)
    {
        if ( _sUrl.startsWith("http://") )
        {
            Intent _intent = new Intent();
            _intent.setClass(mActivity,CWebViewForm.class);

            Bundle _bundle = new Bundle();
            _bundle.putString("url", _sUrl);
            _intent.putExtras(_bundle);
            startActivity(_intent);
        }
        else if ( _sUrl.startsWith("video://") )
        {
            Intent _intent = new Intent();
            _intent.setClass(mActivity,CVideoForm.class);

            Bundle _bundle = new Bundle();
            _bundle.putString("url", _sUrl.replaceAll("video://", "http://"));
            _intent.putExtras(_bundle);
            startActivity(_intent);
        }
    }
    /**
     * Clears _isProcessing first so a refresh always starts a pass even while a load is marked
     * running. List flags already at 1 are not reset, so the pass only retries lists still at -1;
     * the banner is reloaded through a new controller.
     */
    @Override
    public void refreshButtonOnClick()
    {
        _isProcessing = false;

        initFirstData();
        loadRevampOpenXBottomBanner();
    }
    /**
     * Does nothing while a pass is marked running; otherwise shows the progress dialog and lets
     * myInitFirstDataThread post message 21, which dismisses it and starts loading the lists.
     */
    private void initFirstData()
    {
        if ( !_isProcessing )
        {
            _isProcessing = true;
            _progressTipsMsg = cBasicUqil.TranlateCn(getResources().getString(R.string.TIPS_LOADING_FIRST_DATA1));
            _showProgressBox();

            new Thread(new myInitFirstDataThread()).start();
        }
    }
    public void _showProgressBox()
    {
        // Indeterminate dialog with an empty title; being cancelable, the back key can close it
        // without stopping the load.
        _progressDlg = ProgressDialog.show(mActivity, "", _progressTipsMsg, true);
        _progressDlg.setCancelable(true);
    }
    /**
     * Dismisses only when the dialog is showing and the host activity is not finishing, otherwise
     * the reference is kept; exceptions from dismissal are printed and dropped.
     */
    private void _killProgressBox()
    {
        try
        {
            if (_progressDlg != null && _progressDlg.isShowing())
            {
                if ( mActivity != null && !mActivity.isFinishing() )
                {
                    _progressDlg.dismiss();
                    _progressDlg = null;
                }
            }
        }
        catch ( Exception _er )
        {
            _er.printStackTrace();
        }
    }
    /**
     * mHandler was built with the no-argument Handler constructor, which binds it to the looper of
     * the thread that created the fragment, so handleMessage runs there and not on the posting
     * worker thread.
     */
    private void _sendMessage(int _msgIi)
    {
        Message m = new Message();
        m.what = _msgIi;
        mHandler.sendMessage(m);
    }
    /**
     * First-pass worker: it clears _isProcessing before posting 21 so the handler's
     * _processDelayLoad call is not blocked by the guard.
     */
    class myInitFirstDataThread implements Runnable
    {
        public void run()
        {
            _isProcessing = false;
            _sendMessage(21);
        }
    }
    /**
     * Runs doDelayLoad off the handler's thread and then reports the list whose flag is still 0 as
     * 31, 32 or 33. When doDelayLoad failed it has already put that flag back to -1, no list is at
     * 0, and nothing is posted.
     */
    class myInitDelayLoadThread implements Runnable
    {
        public void run()
        {
            // The default 1 is posted only when list 3 is at 0 but tsnOff is not "0"; message 1
            // just clears _isProcessing, and list 3 stays hidden with its flag at 0.
            int _msgIdx = 1;

            try
            {
                doDelayLoad();
            }

            catch (Exception _er)
            {
            }

            finally
            {
                if ( _newsList1Inited == 0 )
                {
                    _msgIdx = 31;
                }
                else if ( _newsList2Inited == 0 )
                {
                    _msgIdx = 32;
                }
                else if ( _newsList3Inited == 0 )
                {
                    // List 3 is reported only when the saved preference tsnOff equals "0" (case
                    // ignored), the same test doDelayLoad uses to decide whether to fetch it.
                    cBasicSharePerferenceHelper.m_Context = mActivity;
                    String tsnOff = cBasicSharePerferenceHelper.GetSavedStringByKey("tsnOff");
                    if ( tsnOff != null && tsnOff.equalsIgnoreCase("0") )
                    {
                        _msgIdx = 33;
                    }
                }
                else
                {
                    // No list is loading: nothing to report
                    return;
                }

                // Rendering is handed to the handler because views may only be touched on the
                // thread that owns them.
                _sendMessage(_msgIdx);
            }
        }
    }
    /**
     * Titles are looked up by id; any view not found is skipped.
     */
    protected void SetLanganguge(){
        TextView tmp = (TextView)mView.findViewById(R.id.bknewtitletranslate);
        if (tmp!=null){
            tmp.setText(cBasicUqil.TranlateCn("相關新聞 - 即時"));
        }
        TextView tmp1 = (TextView)mView.findViewById(R.id.odntitletranslate);
        if (tmp1!=null){
            tmp1.setText(cBasicUqil.TranlateCn("相關新聞 - 東方"));
        }
        TextView tmp2 = (TextView)mView.findViewById(R.id.tsntitletranslate);
        if (tmp2!=null){
            tmp2.setText(cBasicUqil.TranlateCn("相關新聞 - 太陽"));
        }
    }
    /**
     * Returns ".SH" when the host activity's class name contains "SH" (case-sensitive), otherwise
     * ".HK"; if the lookup throws, the ".HK" default stands.
     */
    public String getStockAare(){
        String code = ".HK";

        PackageManager packageManager = mActivity.getPackageManager();
        try {
            ActivityInfo info = packageManager.getActivityInfo(mActivity.getComponentName(),0);
            if (info.name.contains("SH")){
                code = ".SH";
            }
            Log.e("app", "Activity name:" + info.name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }
    /**
     * Chooses the next list to load: only when no pass is running and no list is at 0, it marks
     * the first list still at -1 as 0 and calls initDelayLoad. For an HK stock, flags (-1,-1,-1)
     * move list 1 to 0; after message 31 sets it to 1 this runs again and moves list 2, then list
     * 3.
     */
    protected void _processDelayLoad()
    {
        // For the two index sub-activities nothing loads and _isProcessing is left unchanged.
        if ( mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailBoxSCEI) || mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailHSIBox) )
        {
            // 指數 沒有新聞
        }
        else if ( mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailsSH) || mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailsSZ) )
        {
            // 滬股 與 深股 只有即時新聞
            if ( !_isProcessing && _newsList1Inited != 0 && _newsList2Inited != 0 && _newsList3Inited != 0 )
            {
                // Only list 1 is ever moved to 0 here; once it is 1, the call reaches
                // initDelayLoad with nothing at 0, which clears _isProcessing and ends the chain.
                _isProcessing = true;

                if ( _newsList1Inited < 0 )
                {
                    _newsList1Inited = 0;
                    showToast(cBasicUqil.TranlateCn("相關新聞(即時)  載入中..."));
                }

                initDelayLoad();
            }
        }
        else
        {
            // Any list still at 0 keeps this branch from running.
            if ( !_isProcessing && _newsList1Inited != 0 && _newsList2Inited != 0 && _newsList3Inited != 0 )
            {
                _isProcessing = true;

                // When all three flags are 1 none of these branches fires, and initDelayLoad
                // clears _isProcessing.
                if ( _newsList1Inited < 0 )
                {
                    _newsList1Inited = 0;
                    showToast(cBasicUqil.TranlateCn("相關新聞(即時)  載入中..."));
                }

                else if ( _newsList2Inited < 0 )
                {
                    _newsList2Inited = 0;
                    showToast(cBasicUqil.TranlateCn("相關新聞(東方)  載入中..."));
                }

                else if ( _newsList3Inited < 0 )
                {
                    _newsList3Inited = 0;
                    showToast(cBasicUqil.TranlateCn("相關新聞(太陽)  載入中..."));
                }

                initDelayLoad();
            }
        }
    }

    protected void showToast(String s){

    }

    /**
     * Starts myInitDelayLoadThread only when some list is marked 0; otherwise it clears
     * _isProcessing, which ends the chain of passes.
     */
    protected void initDelayLoad()
    {
        if ( mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailBoxSCEI) || mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailHSIBox) )
        {
            // 指數 沒有新聞
            _isProcessing = false;
        }
        else
        {
            if ( _newsList1Inited != 0 && _newsList2Inited != 0 && _newsList3Inited != 0 )
            {
                _isProcessing = false;
            }

            else
            {
                new Thread(new myInitDelayLoadThread()).start();
            }
        }
    }
    /**
     * Runs on the worker thread and fills the list currently marked 0. SH and SZ always fetch list
     * 1 from the JSON feed; otherwise list 1 comes from the same feed with market HK, list 2 from
     * a per-stock XML file, and list 3 from another only when tsnOff is "0". On an exception the
     * list at 0 goes back to -1 so a later pass retries it.
     */
    public void doDelayLoad()
    {
    	if(mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailsSH))
        {
        	 try
             {
        		 m18JsonParser m18parser = new m18JsonParser();
                 // Both "code" placeholders become the stock code and "location" the market, so
                 // code 600000 gives .../stockList/SH/600000/600000_1.js.
                 String url = "http://203.0.113.201/cnt/utf8/stockList/location/code/code_1.js";
                 url =  url.replace("location", "SH");
                 url =  url.replace("code", _stockCode);
                 // Appends the current time as a ddMMyyyyhhmmss query string so each request URL
                 // differs to the second; hh is the 12-hour clock.
                 SimpleDateFormat s = new SimpleDateFormat("ddMMyyyyhhmmss");
                 String format = s.format(new Date());
                 url += "?" + format;

                 JSONArray obj_thirdparty = m18parser.getJSONArrayFromUrl(url);
                 Log.i("test","print out data"+obj_thirdparty);
                 ArrayList<HashMap<String, Object>> NewObjArray = new ArrayList<HashMap<String, Object>>();
                 // JsonArrayToObject returns the rows parsed so far instead of throwing, so a
                 // malformed feed seldom reaches the catch below.
                 _newsList1 = JsonArrayToObject(obj_thirdparty);
             }
             catch (Exception e)
             {
            	 if ( _newsList1Inited == 0 )
                 {
                     _newsList1Inited = -1;
                 }
            	 else if ( _newsList2Inited == 0 )
                 {
                     _newsList2Inited = -1;
                 }
            	 else if ( _newsList3Inited == 0 )
                 {
                     _newsList3Inited = -1;
                 }
                 // SH/SZ failures free the guard at once; with the flag back at -1 nothing more
                 // loads until another pass, such as a refresh.
                 _isProcessing = false;

             }
        }
    	else if(mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailsSZ))
    	{
    		try
            {
       		 m18JsonParser m18parser = new m18JsonParser();
                String url = "http://203.0.113.201/cnt/utf8/stockList/location/code/code_1.js";
                url =  url.replace("location", "SZ");
                url =  url.replace("code", _stockCode);
                SimpleDateFormat s = new SimpleDateFormat("ddMMyyyyhhmmss");
                String format = s.format(new Date());
                url += "?" + format;

                JSONArray obj_thirdparty = m18parser.getJSONArrayFromUrl(url);
                Log.i("test","print out data"+obj_thirdparty);
                ArrayList<HashMap<String, Object>> NewObjArray = new ArrayList<HashMap<String, Object>>();
                // Same fetch as the SH branch with market SZ, also into list 1.
                _newsList1 = JsonArrayToObject(obj_thirdparty);
            }
            catch (Exception e)
            {
           	 if ( _newsList1Inited == 0 )
                {
                    _newsList1Inited = -1;
                }
           	 else if ( _newsList2Inited == 0 )
                {
                    _newsList2Inited = -1;
                }
           	 else if ( _newsList3Inited == 0 )
                {
                    _newsList3Inited = -1;
                }
                _isProcessing = false;

            }
    	}
        else
    	{
    		try
            {
                if ( _newsList1Inited == 0 )
                {
                	 // List 1 for other stocks: the same JSON feed with market HK.
                	 m18JsonParser m18parser = new m18JsonParser();
                     String url = "http://203.0.113.201/cnt/utf8/stockList/location/code/code_1.js";
                     url =  url.replace("location", "HK");
                     url =  url.replace("code", _stockCode);
                     SimpleDateFormat s = new SimpleDateFormat("ddMMyyyyhhmmss");
                     String format = s.format(new Date());
                     url += "?" + format;

                     JSONArray obj_thirdparty = m18parser.getJSONArrayFromUrl(url);
                     Log.i("test","print out data"+obj_thirdparty);
                     ArrayList<HashMap<String, Object>> NewObjArray = new ArrayList<HashMap<String, Object>>();
                     _newsList1 = JsonArrayToObject(obj_thirdparty);
                }

                else if ( _newsList2Inited == 0 )
                {
                    String _strUrl = "http://203.0.113.198/fin/xml/stockNews/"+_stockCode+"_ODN.xml";

                    // _xmlTreatment takes the URL through its _url field, so it must be set before
                    // readRelativeNewsList runs.
                    _xmlTreatment._url = _strUrl;
                    _newsList2 = _xmlTreatment.readRelativeNewsList();
                    // verifyListData receives the list and the pipe-separated keys newsTitle,
                    // newsTime, section and type.
                    globalPub.verifyListData(_newsList2, "newsTitle|newsTime|section|type", true);
                }

                else if ( _newsList3Inited == 0 )
                {
                    // The preference helper reads through the static context, so it is set first.
                    cBasicSharePerferenceHelper.m_Context = mActivity;
                    String tsnOff = cBasicSharePerferenceHelper.GetSavedStringByKey("tsnOff");
                    if ( tsnOff != null && tsnOff.equalsIgnoreCase("0") )
                    {
                        // Same per-stock XML location as list 2, with suffix _TSN instead of _ODN.
                        String _strUrl = "http://203.0.113.198/fin/xml/stockNews/"+_stockCode+"_TSN.xml";
                        _xmlTreatment._url = _strUrl;
                        _newsList3 = _xmlTreatment.readRelativeNewsList();
                        globalPub.verifyListData(_newsList3, "newsTitle|newsTime|section|type", true);
                    }
                }
            }
            catch (Exception e)
            {
                if ( _newsList1Inited == 0 )
                {
                    _newsList1Inited = -1;
                }
                else if ( _newsList2Inited == 0 )
                {
                    _newsList2Inited = -1;
                }
                else if ( _newsList3Inited == 0 )
                {
                    _newsList3Inited = -1;
                }

                // Unlike SH/SZ, this path leaves _isProcessing set and lets the one-shot timer
                // clear it about 800 ms later.
                startDelayTimer();
            }
    	}
    }
    /**
     * Converts the JSON article array into list rows: newsTitle from title, newsTimeOriginal and a
     * formatted newsTime from pubDate, id from articleId, and section holding the article's
     * content URL. Any exception ends the loop and the rows built so far are returned; a null
     * array gives an empty list.
     */
    public ArrayList<HashMap<String, Object>> JsonArrayToObject(JSONArray _obj) {
        ArrayList<HashMap<String, Object>> obj = null;

            try {
                obj = new ArrayList<HashMap<String, Object>>();
                for(int i = 0;i <_obj.length();i++){

                    JSONObject singleObj = _obj.getJSONObject(i);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("map", "item");
                    map.put("newsTitle", singleObj.getString("title"));
                    // "YYYY-MM-DD hh:mm:ss" becomes the 14 digits YYYYMMDDhhmmss; list 1's click
                    // listener requires this key.
                    map.put("newsTimeOriginal", singleObj.getString("pubDate").replace("-","").replace(" ", "").replace(":", ""));
                    String Time = singleObj.getString("pubDate").replace("-","");
                    // Trace: without dashes, "YYYYMMDD hh:mm:ss" is cut at 0–4, 4–6 and 6–8 with
                    // translated year, month and day markers between, then from index 8 to
                    // length-3, i.e. " hh:mm" with the seconds dropped. A date shorter than 11
                    // characters makes subSequence throw and ends the loop.
                    Time = Time.subSequence(0, 4)+cBasicUqil.TranlateCn("年")+Time.subSequence(4,6)+cBasicUqil.TranlateCn("月")+Time.subSequence(6,8)+cBasicUqil.TranlateCn("日")+Time.subSequence(8,Time.length()-3);
                    map.put("newsTime", Time);

                    map.put("id", singleObj.getString("articleId"));
                    // section briefly holds the YYYYMMDD date, used only to build the URL below,
                    // then is overwritten with that URL.
                    map.put("section", singleObj.getString("pubDate").replace("-","").subSequence(0, 8));

                    // An 8-digit date D and articleId 123 give .../content/D/article/123.js.
                    String url = "http://203.0.113.200/cnt/utf8/content/" + map.get("section")+ "/article/";
                    url = url + singleObj.getString("articleId") + ".js";
                    map.put("section", url);
                    Log.i("print url","print url :"+"aa"+singleObj.getString("articleId"));
                    obj.add(map);
                }

            } catch (Exception e) {

            }


        return obj;
    }
    /**
     * The first run, about 800 ms later, cancels the timer and task and clears _isProcessing, so
     * despite the 800 ms period it fires once. It runs on the Timer's own thread, and each call
     * creates a new Timer in delayTimer.
     */
    protected void startDelayTimer()
    {
        delayTimer = new Timer();
        delayTimerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                delayTimer.cancel();
                delayTimer = null;
                delayTimerTask.cancel();
                delayTimerTask = null;
                _isProcessing = false;
            }
        };

        delayTimer.schedule(delayTimerTask,800,800);
    }
    /**
     * Drops the loader references and puts back into _newsList1 the list that the first list-1
     * click saved in globalPub._tempList.
     */
    public void onStockQuoteFragmentBackPressed() {
        _xmlTreatment = null;
        asyncImageLoader = null;

        // 回復
        _newsList1 = globalPub._tempList;
    }
    /**
     * Binds list 1 and installs its click listener, replacing the one from _initControls. SH and
     * SZ use cRelativedNewsListAdapter, other stocks CMyListAdapter; both listeners open
     * cM18ContentRevamp with the row's section, which JsonArrayToObject set to the article URL.
     */
    public void initRelativeNewsList1()
    {
        if(mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailsSH)||mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailsSZ)){

            _adapter1 = new cRelativedNewsListAdapter(mActivity.getApplicationContext(), _newsList1, 2);
            _newsListView1.setAdapter(_adapter1);
            // The ListView sits inside a ScrollView, so its height is fixed to the total of its
            // rows to show every row without inner scrolling.
            setListViewHeightBasedOnChildren(_newsListView1);


            _newsListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView parent, View v, int position, long id) {

                    // Only rows carrying section and newsTimeOriginal open; every row built by
                    // JsonArrayToObject has both.
                    if ( _newsList1.get(position).containsKey("section") && _newsList1.get(position).containsKey("newsTimeOriginal")) {
                        // Hides the row's unread mark at once and records read=1 in the row map.
                        ImageView iv_statusMark = (ImageView)v.findViewById(R.id.statusMark);
                        iv_statusMark.setVisibility(View.INVISIBLE);
                        _newsList1.get(position).put("read","1");
                        _newsListType = 1;

                        // globalPub.parentHandler lets other code post messages, such as 151, to
                        // this handler; globalPub._newsList exposes the list that was clicked.
                        globalPub.parentHandler = mHandler;
                        globalPub._newsList = _newsList1;

                        // _tempList keeps the first list 1 that was clicked and is not replaced
                        // later; onStockQuoteFragmentBackPressed restores _newsList1 from it.
                        if ( globalPub._tempList == null ) {
                            globalPub._tempList = _newsList1;
                        }

                        String _strUrl = "http://203.0.113.198/brknews/xml/m18-"+_newsList1.get(position).get("section").toString()+"/cnt_"+_newsList1.get(position).get("newsTimeOriginal").toString()+".xml";

                        Intent intent = new Intent();
                        intent.setClass(mActivity, cM18ContentRevamp.class);

                        Bundle bundle = new Bundle();
                        // Index is always 0 and count the list size; kLRECZone carries zone 2725.
                        bundle.putInt("section", 21);
                        bundle.putString("url", _newsList1.get(position).get("section").toString());
                        bundle.putString("sectionTitle", cBasicUqil.TranlateCn("相關新聞 即時"));
                        bundle.putString("urchin_log_tag", mUrchinLogTag);
                        bundle.putInt("index", 0);
                        bundle.putInt("count", _newsList1.size());
                        bundle.putString("kLRECZone","2725");
                        intent.putExtras(bundle);
                        // 傳入article Info data
                        globalApp.listToContentData = globalCommonFunction.getCurrentMapList(_newsList1.get(position));
                        startActivity(intent);
                    }

                }
            });
        }
        else {
            _adapter1 = new CMyListAdapter(mActivity.getApplicationContext(), _newsList1, 2);
            _newsListView1.setAdapter(_adapter1);
            setListViewHeightBasedOnChildren(_newsListView1);

            _newsListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView parent, View v, int position, long id) {
                    if ( _newsList1.get(position).containsKey("section") && _newsList1.get(position).containsKey("newsTimeOriginal") ) {

                        ImageView iv_statusMark = (ImageView)v.findViewById(R.id.statusMark);
                        iv_statusMark.setVisibility(View.INVISIBLE);
                        _newsList1.get(position).put("read","1");
                        _newsListType = 1;

                        globalPub.parentHandler = mHandler;
                        globalPub._newsList = _newsList1;

                        if ( globalPub._tempList == null ) {
                            globalPub._tempList = _newsList1;
                        }

                        // section already holds the full article URL built in JsonArrayToObject.
                        String _strUrl = _newsList1.get(position).get("section").toString();

                        Intent intent = new Intent();
                        intent.setClass(mActivity, cM18ContentRevamp.class);

                        Bundle bundle = new Bundle();
                        bundle.putInt("section", 21);
                        bundle.putString("url", _strUrl);
                        bundle.putInt("index", 0);
                        bundle.putInt("count", _newsList1.size());
                        bundle.putString("sectionTitle", cBasicUqil.TranlateCn("相關新聞 即時"));
                        bundle.putString("urchin_log_tag", mUrchinLogTag);
                        bundle.putString("kLRECZone","2725");
                        intent.putExtras(bundle);
                        // 傳入article Info data
                        globalApp.listToContentData = globalCommonFunction.getCurrentMapList(_newsList1.get(position));
                        startActivity(intent);

                    }

                }
            });
        }

    }
    /**
     * Binds list 2 and replaces its click listener; a click opens cSingleContentTemplate with
     * section 31.
     */
    private void initRelativeNewsList2()
    {
        _adapter2 = new CMyListAdapter(mActivity.getApplicationContext(), _newsList2, 2);
        _newsListView2.setAdapter(_adapter2);
        LinearLayout.LayoutParams _lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setListViewHeightBasedOnChildren(_newsListView2);

        _newsListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int position, long id) {

            	// A row opens only when it carries all four keys read from the XML.
            	if ( _newsList2.get(position).containsKey("section") && _newsList2.get(position).containsKey("subsection") && _newsList2.get(position).containsKey("articleid") && _newsList2.get(position).containsKey("newsTimeOriginal") )
            	{
            		ImageView iv_statusMark = (ImageView)v.findViewById(R.id.statusMark);
                    iv_statusMark.setVisibility(View.INVISIBLE);
                    _newsList2.get(position).put("read","1");
            		_newsListType = 2;

                	globalPub.parentHandler = mHandler;
                	globalPub._newsList = _newsList2;

                	String _strUrl = "";
                	// Section A, subsection B, articleid C and newsTimeOriginal D give
                	// ...articlesAction?type=1&category=A&section=B&aid=C&date=D; the row's
                	// section goes into category and subsection into section.
                	_strUrl	= 	"http://203.0.113.198/iphapp/servlet/articlesAction?type=";
                	_strUrl += 	"1";
                	_strUrl += 	"&category=";
                	_strUrl += 	_newsList2.get(position).get("section").toString();
                	_strUrl += 	"&section=";
                	_strUrl += 	_newsList2.get(position).get("subsection").toString();
                	_strUrl += 	"&aid=";
                	_strUrl += 	_newsList2.get(position).get("articleid").toString();
                	_strUrl += 	"&date=";
                	_strUrl += 	_newsList2.get(position).get("newsTimeOriginal").toString();

                	Intent intent = new Intent();
                    intent.setClass(mActivity, cSingleContentTemplate.class);

                    Bundle bundle = new Bundle();
                    bundle.putInt("section", 31);
                    bundle.putString("url", _strUrl);
                    // Unlike list 1, the clicked position is passed as index.
                    bundle.putInt("index", position);
                    bundle.putInt("count", _newsList2.size());
                    bundle.putString("urchin_log_tag", mUrchinLogTag);
                    intent.putExtras(bundle);
                    // 傳入article Info data
                    globalApp.listToContentData = globalCommonFunction.getCurrentMapList(_newsList2.get(position));
                    startActivity(intent);
                }
            }
        });
    }
    /**
     * Binds list 3 the same way as list 2; a click opens cSingleContentTemplate with section 41.
     */
    private void initRelativeNewsList3()
    {
        _adapter3 = new CMyListAdapter(mActivity.getApplicationContext(), _newsList3, 2);
        _newsListView3.setAdapter(_adapter3);
        LinearLayout.LayoutParams _lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        setListViewHeightBasedOnChildren(_newsListView3);

        _newsListView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int position, long id) {

                if ( _newsList3.get(position).containsKey("section") && _newsList3.get(position).containsKey("subsection") && _newsList3.get(position).containsKey("articleid") && _newsList3.get(position).containsKey("newsTimeOriginal") )
                {
                	ImageView iv_statusMark = (ImageView)v.findViewById(R.id.statusMark);
				    	iv_statusMark.setVisibility(View.INVISIBLE);
				    	_newsList3.get(position).put("read","1");
				    	_newsListType = 3;

                	globalPub.parentHandler = mHandler;
                	globalPub._newsList = _newsList3;

                	String _strUrl = "";
                	_strUrl	= 	"http://203.0.113.198/iphapp/servlet/articlesAction?type=";
                	_strUrl += 	"1";
                	_strUrl += 	"&category=";
                	_strUrl += 	_newsList3.get(position).get("section").toString();
                	_strUrl += 	"&section=";
                	_strUrl += 	_newsList3.get(position).get("subsection").toString();
                	_strUrl += 	"&aid=";
                	_strUrl += 	_newsList3.get(position).get("articleid").toString();
                	_strUrl += 	"&date=";
                	_strUrl += 	_newsList3.get(position).get("newsTimeOriginal").toString();

                	Intent intent = new Intent();
                    intent.setClass(mActivity, cSingleContentTemplate.class);

                    Bundle bundle = new Bundle();
                    bundle.putInt("section", 41);
                    bundle.putString("url", _strUrl);
                    bundle.putInt("index", position);
                    bundle.putInt("count", _newsList3.size());
                    bundle.putString("urchin_log_tag", mUrchinLogTag);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }
    /* Handler */
    public Handler mHandler = new Handler()
    {
        // Runs on the looper the handler was bound to when the fragment was built, so it can touch
        // views posted from worker threads.
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
                // Posted by the delayed-load worker when list 3 was not fetched because tsnOff is
                // not "0".
                case 1:
                    _isProcessing = false;
                    break;

                // Ends the first pass: dismisses the dialog, scrolls to the top, frees the guard
                // and starts loading the first list.
                case 21:
                    _killProgressBox();
                    _initAfterFirstInit();

                    _isProcessing = false;
                    _processDelayLoad();
                    break;

                case 31:
                    // Binding errors are dropped; the section is still shown and marked 1 so the
                    // chain moves on to the next list.
                    try {
                        initRelativeNewsList1();
                    } catch (Exception e) {
                    }

                    _newsLayoutParent01.setVisibility(View.VISIBLE);
                    _newsList1Inited = 1;

                    _isProcessing = false;

                    showToast(cBasicUqil.TranlateCn("相關新聞(即時)  完成載入"));
                    // Starts the next list, or ends the chain when none is left.
                    _processDelayLoad();
                    break;

                case 32:
                    try {
                        initRelativeNewsList2();
                    } catch (Exception e) {
                    }

                    _newsLayoutParent02.setVisibility(View.VISIBLE);
                    _newsList2Inited = 1;

                    _isProcessing = false;

                    showToast(cBasicUqil.TranlateCn("相關新聞(東方)  完成載入"));
                    _processDelayLoad();
                    break;

                case 33:
                    try {
                        initRelativeNewsList3();
                    } catch (Exception e) {
                    }

                    _newsLayoutParent03.setVisibility(View.VISIBLE);
                    _newsList3Inited = 1;

                    _isProcessing = false;

                    showToast(cBasicUqil.TranlateCn("相關新聞(太陽)  完成載入"));
                    // After the third list the chain ends here: the timer clears the guard instead
                    // of a further _processDelayLoad call.
                    startDelayTimer();
                    break;

                // Clears globalPub.parentHandler so nothing posts to this handler after the host
                // activity finishes.
                case 99:
                    _xmlTreatment = null;
                    asyncImageLoader = null;
                    // 退出時 清空 listener
                    globalPub.parentHandler = null;
                    mActivity.finish();
                    break;

                // Redraws the adapter of the list last clicked so read marks update; before any
                // click _newsListType is 0 and nothing happens.
                case 151:
                    if ( _newsListType == 1 ) {
                        if (_adapter1 != null) {
                            _adapter1.notifyDataSetChanged();
                        }
                    }
                    else if ( _newsListType == 2 ) {
                        if (_adapter2 != null) {
                            _adapter2.notifyDataSetChanged();
                        }
                    }
                    else if ( _newsListType == 3 )
                    {
                        if (_adapter3 != null) {
                            _adapter3.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Sets a list's height to the sum of its rows plus dividers so it shows in full inside the
     * scroll view. Each row is built with getView and measured with measure(0,0), an unspecified
     * spec that yields its natural height. Three rows of 100 px with a 2 px divider give 300 + 2×2
     * = 304. Without an adapter it returns unchanged.
     */
    public void setListViewHeightBasedOnChildren(ListView listView)
    {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
        {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++)
        {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }
    /**
     * Base64 of the UTF-8 bytes with DEFAULT flags, which inserts line breaks; trim drops the
     * trailing one and URL encoding escapes '+', '/', '=' and inner newlines. "ab" gives "YWI="
     * and then "YWI%3D". On an exception the result is "" or the Base64 text before URL encoding.
     */
    public String Convert2Base64WithUri(String _str)
    {
        String base64 = "";
        try
        {
            base64 = Base64.encodeToString(_str.getBytes("UTF-8"), Base64.DEFAULT).trim();
            base64 = URLEncoder.encode(base64, "UTF-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return base64;
    }
    /**
     * Returns the userName from the local user info read by _xmlTreatment, or "" when that read
     * throws anything, returns null or gives an empty map.
     */
    public String getUserName()
    {
        String _str = "";
        HashMap<String, Object> _Item = new HashMap<String, Object>();
        try
        {
            _Item = _xmlTreatment.readLocalUserInfo();
        }

        catch (Exception _er)
        {

        }
        catch (Throwable _er)
        {

        }
        finally
        {
            if ( _Item == null )
            {
                _str = "";
            }
            else
            {
                if ( _Item.size() > 0 )
                {
                    _str = _Item.get("userName").toString();
                }
                else
                {
                    _str = "";
                }
            }

            _Item = null;
        }

        return _str;
    }
    /**
     * Returns "WIFI" for Wi-Fi, the subtype name for a mobile network, and "UNKNOWN" for other
     * types or when no network is connected or connecting.
     */
    public String get_network() {
        Activity act = mActivity;
        String network_type = "UNKNOWN";
        NetworkInfo active_network = ((ConnectivityManager) act.getSystemService(act.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if(active_network != null && active_network.isConnectedOrConnecting()) {
            if(active_network.getType() == ConnectivityManager.TYPE_WIFI) {
                network_type = "WIFI";
            } else if(active_network.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Queries the active network again to read its subtype name.
                network_type = ((ConnectivityManager) act.getSystemService(act.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().getSubtypeName();
            }
        }
        return network_type;
    }
    //  http connection Url to json
    public JSONArray getRemoteJs(String url,int method) {

        // Fetches url with GET for method 0 or POST for 1, decodes the body and parses part of it
        // as a JSON array. Each stage logs its failure and continues; any other method or a failed
        // request leaves the stream null, so reading and parsing both fail and null is returned.
        InputStream is = null;
        String result = "";

        JSONArray jArray = null;
        // Downloading data from URL and storing it in a string called result.
        try{

            HttpClient httpclient = new DefaultHttpClient();
            if (method == 0) {
                HttpGet httpget = new HttpGet(url);
                HttpResponse response = httpclient.execute(httpget);
                HttpEntity entity = response.getEntity();
                is = entity.getContent();
            }
            else if (method == 1) {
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
            String line = "";

            // The body is decoded as Big5 with an 8-character buffer, and lines are rejoined with
            // '\n'.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is,"big5"),8);
            StringBuilder sb = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }

            result=sb.toString();
        }catch(Exception e){
            Log.e("log_tag", "Error converting result "+e.toString());
        }finally{
            try{
                // The stream is closed whether or not reading succeeded.
                if (is != null) is.close();
            }catch(Exception e){
            }
        }
        try{
            // Keep the text from the first '{' up to the first ';' as a one-element array
            result = "[" + result.substring(result.indexOf("{"), result.indexOf(";")) + "]";

            // A body var q = {"a":1}; becomes [{"a":1}]; a body lacking '{' or ';' makes substring
            // throw, which is logged, and null is returned.
            jArray = new JSONArray(result);
        }catch(Exception e){
            Log.e("log_tag", "Error parsing data "+e.toString());
        }
        Log.v("RESULT: " ,""+jArray );
        return jArray;
    }
    /**
     * Copies twelve named fields as strings; any missing key throws JSONException and the whole
     * result becomes null.
     */
    public HashMap<String, String> JsonParserDaily(JSONObject c) {
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            map.put("wk52Low", c.getString("wk52Low"));
            map.put("big5_name", c.getString("big5_name"));
            map.put("wk52High", c.getString("wk52High"));
            map.put("mthHigh", c.getString("mthHigh"));
            map.put("mthLow", c.getString("mthLow"));
            map.put("opening", c.getString("opening"));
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
     * Copies seven named fields as strings; any missing key throws JSONException and the whole
     * result becomes null.
     */
    public HashMap<String, String> JsonParserLive(JSONObject c) {
        HashMap<String, String> map = new HashMap<String, String>();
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

    /**
     * Skipped when globalPub is not set; InitAll sets it from onCreateView, which runs before
     * onResume.
     */
    private void addUrchinLog(){
        if ( globalPub != null ){
            globalPub.UrchinLog(mUrchinLogTag);
        }
    }

    /**
     * Called from onResume and refresh; each call creates a new controller on bannerlayout and
     * loads zone m_ZoneId. The height callback resizes bannerlayout to the reported banner height,
     * and the color callback is ignored.
     */
    private void loadRevampOpenXBottomBanner(){
        bannerlayout = (LinearLayout) mView.findViewById(R.id.bannerlayout);
        _bottombanner = new BannerMainController(mActivity, bannerlayout);

        _bottombanner.loadbanner(m_ZoneId);
        _bottombanner.setADHeightInterface(new OpenX.ADheightInterface() {
            @Override
            public void callback(String colorCode) {

            }

            @Override
            public void callback(int bannerHeight) {
                ViewGroup.LayoutParams params = bannerlayout.getLayoutParams();
                params.height = bannerHeight;
                bannerlayout.setLayoutParams(params);
            }
        });
        Log.d(TAG,"StockRelatedNewsFragment : loadRevampOpenXBottomBanner() : m_ZoneId = " + m_ZoneId);
    }

    /**
     * Null-checked because tv_refresh_time is only bound in initialViews.
     */
    public void hiddenUpdateRefreshTime()
    {
        if ( tv_refresh_time != null ) tv_refresh_time.setVisibility(View.GONE);
    }
}
