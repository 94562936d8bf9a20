/*
 * Shows a paged list of sector news articles and opens an article's content screen when a row is
 * tapped. initial() resets paging and requests page 1 through the app's Volley queue; each
 * response is turned into HashMap rows by editJson and appended to mData, with a "more"
 * placeholder row while further pages exist. Scrolling to the last row requests the next page, and
 * the mIsLoadMoreProcessing flag allows only one request in flight. After the first page with
 * rows, in-list ads are loaded one slot at a time: each AddCatdToList callback inserts a view and
 * triggers LoadCatad for the next slot. A bottom banner is rebuilt on every resume and refresh.
 */
package com.zentetec.on.sectornews;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zentetec.ad.cAdControlHelper;
import com.zentetec.ad.cAdLoadInterface;
import com.zentetec.on.R;
import com.zentetec.on.UI.cAdWebView;
import com.zentetec.on.cBasicSharePerferenceHelper;
import com.zentetec.on.pubs.globalApp;
import com.zentetec.on.pubs.globalCommonFunction;
import com.zentetec.on.quoteboard.BaseFragment;
import com.zentetec.on.sectornews.gson.AllSectorsNews2;
import com.zentetec.on.sectornews.gson.Article2;
import com.zentetec.on.utils.general.GsonRequest;
import com.zentetec.on.utils.general.cBasicUqil;
import com.elrilor.OpenX;
import com.elrilor.banner.BannerMainController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import revamp.cM18ContentRevamp;

public class AllSectorNewsFragment extends BaseFragment implements cAdLoadInterface {
    private static final String TAG = "AllSectorNewsFragment";

    /**
     * Defaults to 1, but GetBundle overwrites it with the host intent's "dataType" extra, which
     * Bundle.getInt reads as 0 when the key is absent.
     */
    private int _dataType = 1;

    /**
     * globalCommonFunction instance
     */
    private globalCommonFunction _gFun;

    /**
     * view
     */
    private View mView;

    /**
     * activity
     */
    private Activity mActivity;

    /**
     * global public variable
     */
    private globalApp globalPub;


    private String _stockCode, _stockChName;

    /**
     * all sectors news adapter
     */
    private AllSectorNewsAdapter mAdapter;

    /**
     * Master row list across all loaded pages; the adapter receives a shallow clone after each
     * response, so both lists share the same row maps.
     */
    private ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();

    private ProgressDialog _progressDlg = null;

    /**
     * True while the last response reported another page, which also means the final row of mData
     * is the "more" placeholder.
     */
    private boolean mIsLoadMore = false;
    private boolean mIsLoadMoreProcessing = false;
    /**
     * Number of the next page to request; it starts at 1 and grows only when a response reports
     * another page.
     */
    private int mNumOfPage = 1;
    private final int mNumOfPageLimit = -1;

    private ListView mListView;

    /**
     * Zero-based ad slot index; LoadCatad looks up the key "id" + (m_CatIdx + 1), so 0 reads
     * "id1".
     */
    private int m_CatIdx = 0;

    private String mSectorName;

    private String mSectorUuid;

    private boolean mIsAdLoaded = false;

    private LinearLayout bannerlayout;
    private BannerMainController _bottombanner;
    private TextView tv_refresh_time;
    private String m_ZoneId="252"; //Sector News bottom of page banner
    /**
    *Urchin log tag
    * */
    private  String mUrchinLogTag = "/m18_app/android/hk/info/industrynews";

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_POSITION = "position";

    /**
     * The fragment's page number, which is set to the argument value for {@link #ARG_POSITION}.
     */
    private int position;

    /**
     * Returns a new instance of this fragment for the given page
     * number.
     */
    public static AllSectorNewsFragment newInstance(int position) {
        AllSectorNewsFragment f = new AllSectorNewsFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    public static AllSectorNewsFragment newInstance(int position,String subActive){
        return newInstance(position);
    }

    /**
     * When creating, retrieve this instance's number from its arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt(ARG_POSITION);
        }
    }
    /**
     * Runs after onCreateView, so mView is set when the banner loader looks up bannerlayout; the
     * page-view log and the banner are redone on each return to the fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        addUrchinLog();
        loadRevampOpenXBottomBanner();
    }

    /**
     * Inflates the all sectors news layout and initialises the fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.all_sector_news, container, false);
        mActivity = getActivity();
        initial();
        return mView;
    }

    /**
     * initial
     */
    public void initial(){
        // globalPub must be set first: GetBundle falls back to its stockInfo, and initScreenInfo
        // stores the screen size that the adapter's banner width reads in
        // initialAllSectorsNewsList.
        globalPub = (globalApp) mActivity.getApplication();
        GetBundle();
        _gFun = new globalCommonFunction(mActivity);
        initScreenInfo();
        initialViews();
        hiddenUpdateRefreshTime();
        initialAllSectorsNewsList();

    }


    /**
     * get bundle
     */
    public Bundle GetBundle() {
        // The extras come from the host activity's intent, not from the fragment arguments read in
        // onCreate.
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

    private void initScreenInfo() {
        DisplayMetrics _dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(_dm);
        globalPub._screenWidth = _dm.widthPixels;
        globalPub._screenHeight = _dm.heightPixels;
    }


    /**
     * initial Views
     */
    private void initialViews(){
        bannerlayout = (LinearLayout) mView.findViewById(R.id.bannerlayout);
        tv_refresh_time = (TextView) mView.findViewById(R.id.tv_refresh_time);
    }

    /**
     * initial all sectors news list
     */
    private void initialAllSectorsNewsList() {
        _showProgressBox();
        mListView = (ListView) mView.findViewById(R.id.lv_all_sectors_news);

        // A new adapter replaces the old one each time initial runs, so a refresh drops all rows
        // and ad views that were shown before.
        mAdapter = new AllSectorNewsAdapter(mActivity, mActivity);
        mAdapter.m_BannerWidth = globalPub._screenWidth;

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include ad rows, but the content screen indexes only articles, so
                // ad rows before the tap are subtracted. Example: rows [item, ad, item, item], tap
                // at 3: adcount is 1, the article index becomes 2 and trueIdx stays 3 to mark the
                // tapped row.
                if (mAdapter != null) {
                    int org = position;
                    int adcount = 0;
                    int trueIdx = position;
                    for (int i = 0; i < position; i++)
                        if (mAdapter.m_Data.get(i).get("type").toString().equalsIgnoreCase("ad"))
                            adcount++;
                    position = org - adcount;
                    // The "more" placeholder is not opened; taps on it do nothing here.
                    if (mAdapter.m_Data.get(trueIdx).containsKey("type") && !mAdapter.m_Data.get(trueIdx).get("type").toString().equalsIgnoreCase("more"))
                        ClickBknewsListHandler(position, trueIdx);
                }
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible, e.g. firstVisibleItem 10 + visibleItemCount
                // 5 == totalItemCount 15. The zero check stops an empty list from triggering a
                // load.
                if((firstVisibleItem + visibleItemCount) == totalItemCount &&
                        totalItemCount != 0) {
                    Log.d(TAG, TAG + " : " + "onScroll() : " + "firstVisibleItem = " + firstVisibleItem);
                    Log.d(TAG, TAG + " : " + "onScroll() : " + "visibleItemCount = " + visibleItemCount);
                    Log.d(TAG, TAG + " : " + "onScroll() : " + "totalItemCount = " + totalItemCount);

                    // onScroll fires repeatedly while at the bottom; the processing flag blocks
                    // further requests until the response or error listener clears it.
                    if(mIsLoadMore && !mIsLoadMoreProcessing) {
                        mIsLoadMoreProcessing = true;
                        _showProgressBox();
                        updateAllSectorsNews(String.valueOf(mNumOfPage));
                    }
                }
            }
        });

        mListView.setAdapter(mAdapter);

        // Paging state is reset here so that a refresh starts again from page 1 and loads the ads
        // again.
        mData.clear();
        mIsLoadMore = false;
        mIsAdLoaded = false;
        mNumOfPage = 1;
        mIsLoadMoreProcessing = false;

        updateAllSectorsNews(String.valueOf(mNumOfPage));
    }


    /**
     * update all sectors news content
     */
    private void updateAllSectorsNews(String pageNum) {

        // The page number replaces the placeholder in the URL, so page 2 requests the file ending
        // in _2.js.
        String url = "http://news.example/cnt/utf8/content/articleList/sector_list_exp_[replacePage].js".replace("[replacePage]", pageNum);

        Log.d(TAG, TAG + " : " + "updateAllSectorsNews() : " + "url = " + url );

        RequestQueue queue = globalPub.getRequestQueue();
        GsonRequest<AllSectorsNews2> req = new GsonRequest<AllSectorsNews2>(
                url, AllSectorsNews2.class,
                null,
                new Response.Listener<AllSectorsNews2>() {
                    @Override
                    public void onResponse(AllSectorsNews2 response) {
                        Log.d(TAG, TAG + " : " + "onResponse() : " + "response = " + response);
                        if (response != null) {
                            List<Article2> articles = response.getArticles();

                            if (articles != null) {

                                // The static 360-video lookups are cleared before rows are
                                // rebuilt, since editJson fills them again through
                                // update360VideoMap.
                                globalCommonFunction.m_360VdoMapList = null;
                                globalCommonFunction.m_360VdoMapping = null;
                                ArrayList<HashMap<String, Object>> data = editJson(articles);

                                if (data != null && data.size() > 0) {
                                    // When more pages were expected, the last row is the "more"
                                    // placeholder; it is removed so the new page follows the
                                    // previous articles directly.
                                    if (mIsLoadMore && mData != null && mData.size() > 0) {
                                        mData.remove(mData.size() - 1);
                                    }
                                    mData = globalCommonFunction.addDataToOri(mData, data);
                                    String hasnext = null;
                                    // Whether another page exists is taken only from the first new
                                    // row's "hasnext" value.
                                    if (data.get(0).containsKey("hasnext")) {
                                        hasnext = (String) data.get(0).get("hasnext");
                                    }
                                    if (hasnext != null && hasnext.equalsIgnoreCase("true")) {
                                        HashMap<String, Object> map = new HashMap<String, Object>();
                                        map.put("type", "more");
                                        mData.add(map);
                                        mIsLoadMore = true;
                                        // The page counter advances only when another page exists,
                                        // so the next bottom scroll requests the following page.
                                        mNumOfPage++;
                                    } else {
                                        mIsLoadMore = false;
                                    }
                                    mAdapter.m_Data = (ArrayList<HashMap<String, Object>>) mData.clone();
                                    mAdapter.notifyDataSetChanged();

                                    // The ad chain starts once per list load, after the first page
                                    // that yields rows, beginning at slot 0.
                                    if (!mIsAdLoaded) {
                                        m_CatIdx = 0;
                                        LoadCatad();
                                        mIsAdLoaded = true;
                                    }
                                }
                            }
                        }

                        // The progress box and the processing flag are cleared even when the
                        // response is null or has no usable articles, so scrolling can retry.
                        _killProgressBox();
                        mIsLoadMoreProcessing = false;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, TAG + " : " + "onErrorResponse() : " + "error = " + error);

                        // On error the page counter is unchanged, so the next bottom scroll
                        // requests the same page again.
                        _killProgressBox();
                        mIsLoadMoreProcessing = false;
                    }
                }
        );
        queue.add(req);
    }


    /**
     * Converts articles to list rows, keeping only those with publish date, title, id, author name
     * and next-page flag present. Returns null when no article qualifies or any step throws, for
     * example a publish date without a space, and the caller then ignores the whole page.
     */
    public ArrayList<HashMap<String, Object>> editJson(List<Article2> articles){
        try{
            ArrayList<HashMap<String, Object>> obj = null;

            for (int i = 0; i < articles.size(); i++) {
                Article2 article =  articles.get(i);
                if (article.getPubDate()!= null && article.getTitle()!= null && article.getArticleId()!= null && article.getAuthorname() != null && article.getHasNextPage() != null){
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("hasnext", article.getHasNextPage());
                    map.put("titlefield", article.getTitle());
                    if(article.getThumbnail()!=null){
                        map.put("thumbnailfield", article.getThumbnail());
                    }
                    map.put("shareField", article.getArticleId());
                    // The publish date is split on a space: the first part with hyphens removed
                    // becomes "datefield", and the first five characters of the second part become
                    // "timeField".
                    String[] data = article.getPubDate().split(" ");
                    map.put("datefield", data[0].replace("-", ""));
                    map.put("type", "item");
                    map.put("timeField", data[1].substring(0, 5));
                    Log.d(TAG, TAG + " : " + "editJson() : " + "data - " + data[0].replace(":", ""));
                    Log.d(TAG, TAG + " : " + "editJson() : " + "data - " + data[1].substring(0, 5));
                    // Video fields are added only when the phone URL, pad URL and thumbnail are
                    // all present.
                    if (article.getVideoIphone() != null && article.getVideoIpad() != null && article.getVideoThumbnail1() != null) {
                        map.put("vdophone", article.getVideoIphone());
                        map.put("vdopad", article.getVideoIpad());
                        map.put("vdothum", article.getVideoThumbnail1());
                    }
                    if(article.getSector() != null && article.getSector().size() > 0){
                        map.put("sectors", article.getSector());
                    }
                    map = globalCommonFunction.update360VideoMap(article,map);

                    if(obj==null){
                        obj = new ArrayList<HashMap<String, Object>>();
                    }
                    obj.add(map);
                }
            }
            return obj;
        }catch (Exception e){

        }
        return null;
    }

    /**
     * click bkNews list handler
     */
    public void ClickBknewsListHandler(int _idx, int _trueIdx) {

        if (mAdapter.m_Data != null) {
            // Marks the row read in the shared row map; because the adapter's list and mData share
            // row maps, the flag survives the next page merge.
            mAdapter.m_Data.get(_trueIdx).put("read", "1");
            mAdapter.notifyDataSetChanged();

            globalPub.m_DataList = mAdapter.m_Data;

            Bundle bundle = new Bundle();
            Intent intent = new Intent();
            intent.setClass(mActivity, cM18ContentRevamp.class);

            // Section title, section index (default 0) and LREC zone (default "2957") are copied
            // from the host activity's extras when present.
            Bundle bundle2 = mActivity.getIntent().getExtras();
            if (bundle2 == null) {
                bundle2 = new Bundle();
            }
            if (bundle2.containsKey("sectionTitle")) {
                String _str = bundle2.getString("sectionTitle");
                bundle.putString("sectionTitle", _str);
            }

            int section_index = 0;

            if (bundle2.containsKey("section_index")) {
                section_index = bundle2.getInt("section_index");
            }


            String LRECZone = "2957";

            if (bundle2.containsKey("kLRECZone")) {
                LRECZone = bundle2.getString("kLRECZone");
            }

            // Passes the list text and the article-only index computed by the click listener,
            // while globalApp.listToContentData holds only the "item" rows, so ads and the "more"
            // row are left out.
            bundle.putStringArray("bknlist", GetCurrentListtext(mAdapter.m_Data));
            globalApp.listToContentData = globalCommonFunction.getCurrentMapList(mAdapter.m_Data, "item", null);
            bundle.putInt("index", _idx);
            bundle.putInt("section_index", section_index);
            bundle.putString("kLRECZone", LRECZone);

            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * show progress box
     */
    public void _showProgressBox() {
        // A new dialog is made only when none is showing, so loads that overlap share one box; it
        // is cancelable by the user.
        if (_progressDlg == null || (_progressDlg != null && !_progressDlg.isShowing())) {
            _progressDlg = ProgressDialog.show(mActivity, "",
                    cBasicUqil.TranlateCn(getResources().getString(R.string.TIPS_LOADING_FIRST_DATA1)), true);
            _progressDlg.setCancelable(true);
        }
    }

    /**
     * kill progress box
     */
    private void _killProgressBox() {
        try {
            // Dismissal is skipped once the activity is finishing; the reference is kept in that
            // case and reused by the next show check.
            if (_progressDlg != null && _progressDlg.isShowing() && mActivity!=null && !mActivity.isFinishing()) {
                _progressDlg.dismiss();
                _progressDlg = null;
            }
        } catch (Exception _e) {
            _e.printStackTrace();
        }
    }


    /**
     * Rebuilds the list from page 1, including adapter, paging flags and ads, then reloads the
     * bottom banner.
     */
    @Override
    public void refreshButtonOnClick() {
        initial();
        loadRevampOpenXBottomBanner();
    }

    @Override
    public void iShowAdLoaderIndicator() {

    }

    @Override
    public void iDismissLoaderIndicator() {

    }

    @Override
    public void AddCatdToList(cAdControlHelper _adHelper) {

    }

    @Override
    public void AddCatdToList(cAdControlHelper _adHelperm, int _idx) {

    }

    /**
     * Callback for a loaded in-list ad; it inserts the ad view and then asks LoadCatad for the
     * next slot.
     */
    @Override
    public void AddCatdToList(cAdControlHelper _adHelperm, int _idx, int _height) {
        try {

            // Each row before the target index whose type contains "separater" lowers the index by
            // one, so the ad lands where it would sit without those rows.
            if (mAdapter != null && mAdapter.getClass().equals(AllSectorNewsAdapter.class) && mAdapter.m_Data != null) {
                for (int i = 0; i < mAdapter.m_Data.size(); i++) {
                    if (_idx > i && mAdapter.m_Data.get(i).containsKey("type")
                            && mAdapter.m_Data.get(i).get("type").toString().contains("separater")) {
                        _idx--;
                    }
                }

                // The ad height scales with screen width. Example: width 1080 and _height 250 give
                // 1080*0.15625 = 168.75, /50 = 3.375, *250 = 843.75, cast to 843 pixels.
                int height = (int)(globalPub._screenWidth*0.15625/50*_height);
                _adHelperm.m_ContentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                Log.i("prints","print zone :"+height+"  "+_height);
                mAdapter.AddCatadAtIdx(_adHelperm.m_ContentView, _idx, height);
                mAdapter.notifyDataSetChanged();

                // mData now points at the adapter's list, which holds the ad rows, so the next
                // page is merged after them.
                mData = mAdapter.m_Data;
                globalPub.m_DataList = mAdapter.m_Data;
                Log.i("print", "print zone id load ad complete size: "+ _idx+"  size : "+height);
            }

            // Advancing here chains the next ad slot; if anything above throws, the exception is
            // swallowed and this step is skipped, so no later slots load.
            m_CatIdx++;
            LoadCatad();


        } catch (Exception e) {
        }


    }

    @Override
    public void CatadError() {

    }

    /**
     * Reads the saved ad configuration JSON under "adobj", path stockInfo.new_sectors, key "id" +
     * (m_CatIdx + 1). A missing key, missing preference or bad JSON leaves the id empty, which
     * ends the chain.
     */
    public void LoadCatad() {
        cBasicSharePerferenceHelper.m_Context = mActivity;
        String json = cBasicSharePerferenceHelper.GetSavedStringByKey("adobj");
        String _AdId = "";
        try {


            JSONObject objO = new JSONObject(json).getJSONObject("stockInfo").getJSONObject("new_sectors");
            if (objO.has("id" + (m_CatIdx + 1))) {
                Log.i("ta", "print data out json for stock: " + objO.getString("id" + (m_CatIdx + 1)) + "  print id : " + "id" + (m_CatIdx + 1));
                _AdId = objO.getString("id" + (m_CatIdx + 1));

            }
        } catch (Exception e) {
            e.printStackTrace();

        }


        if (!(_AdId.equalsIgnoreCase(""))) {

            Log.i("load ad", "print cat ad error :" + _AdId);
            // The helper gets this fragment as its cAdLoadInterface and a base width of screen
            // width × 0.15625, the same factor used when sizing the view in AddCatdToList.
            cAdControlHelper m_CatadHelper1 = new cAdControlHelper(null, 7004, mActivity, mActivity, (int) (globalPub._screenWidth * 0.15625), this);
            m_CatadHelper1.m_ActivityClass = cAdWebView.class;
            m_CatadHelper1.LoadCatadContent(_AdId);


        }


    }

    private void addUrchinLog(){
        if(globalPub!=null){
            globalPub.UrchinLog(mUrchinLogTag);
        }
    }

    /**
     * load Revamp OpenX Bottom Banner
     */
    private void loadRevampOpenXBottomBanner(){
        // The layout is looked up and a new controller is created on each call, so every resume or
        // refresh loads the banner again.
        bannerlayout = (LinearLayout)mView.findViewById(R.id.bannerlayout);
        _bottombanner = new BannerMainController(mActivity, bannerlayout);
        _bottombanner.loadbanner(m_ZoneId);

        _bottombanner.setADHeightInterface(new OpenX.ADheightInterface() {
            @Override
            public void callback(String colorCode) {
            }

            // The banner container takes the height reported by the ad, replacing any height from
            // the layout.
            @Override
            public void callback(int height) {
                ViewGroup.LayoutParams params = bannerlayout.getLayoutParams();
                params.height = height;
                bannerlayout.setLayoutParams(params);

                Log.d(TAG, TAG + " : " + "loadRevampOpenXBottomBanner() : " + "bannerHeight = " + height);
            }
        });

        Log.d(TAG, TAG + " : " + "loadRevampOpenXBottomBanner() : " + "m_ZoneId = " + m_ZoneId);

    }
    /**
     * Called during initial after initialViews so the text view is already found; the null check
     * covers a layout without that view.
     */
    public void hiddenUpdateRefreshTime(){
        if(tv_refresh_time!=null){
            tv_refresh_time.setVisibility(View.GONE);
        }
    }

    @Override
    public void closeWebview() {

    }
}
