/*
 * Shows a list of stocks related to one market sector, fetched as JSON with Volley and refreshed
 * on demand, plus an ad banner at the bottom. onCreateView calls initial, which reads the host
 * activity's stock context, records the screen size and, when the fragment arguments carry a
 * sector id and sort type, starts the request behind a progress dialog. The success listener turns
 * the first response element's securities into row maps in mData, attaches a fresh adapter and a
 * click handler that opens a detail screen by market, and shows the refresh time. Every success or
 * failure path dismisses the progress dialog.
 */
package com.zentetec.on.sectorchange;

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
import com.zentetec.on.quoteboard.BaseFragment;
import com.zentetec.on.quoteboard.StockActivity;
import com.zentetec.on.quoteboard.gson.SectorRelatedStock;
import com.zentetec.on.quoteboard.gson.SectorRelatedStockSecurity;
import com.zentetec.on.utils.general.GsonRequest;
import com.zentetec.on.utils.general.cBasicUqil;
import com.elrilor.OpenX;
import com.elrilor.banner.BannerMainController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SectorChangeSpecificFragment extends BaseFragment{

    private static final String TAG = "SectorChangeSpecificFragment";
    private static final String ARG_POSITION = "position";

    private View mView;
    private Activity mActivity;
    private ListView mListView;
    private SectorChangeSpecificAdapter mAdapter;

    private int position;
    private String mSectorUuid;
    private String mSectorName;
    private String mSortType;
    private TextView tv_refresh_time;
    private List<SectorRelatedStockSecurity> mSecurity;

    private String _stockCode;
    private String _stockChName;
    private int _dataType = 1;
    private ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
    private ProgressDialog _progressDlg = null;
    private globalApp globalPub;

    /* OPENX BANNER */
    private BannerMainController _bottombanner;
    private LinearLayout bannerlayout;
    /**
     * Banner zone passed to loadbanner each time the banner is rebuilt.
     */
    private String m_ZoneId = "2454";
    /**
     * Page tag sent by addUrchinLog on every resume.
     */
    private String mUrchinLogTag = "/m18_app/android/hk/top20/industrydata";

    /**
     * Creates the fragment with only "position" in its arguments, so getArgs finds no sector id or
     * sort type and loads nothing unless other arguments are added before the fragment is created.
     */
    public static SectorChangeSpecificFragment newInstance(int position) {
        SectorChangeSpecificFragment f = new SectorChangeSpecificFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    /**
     * Behaves exactly like the one-argument factory.
     */
    public static SectorChangeSpecificFragment newInstance(int position, String subActivity) {
        return SectorChangeSpecificFragment.newInstance(position);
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
        mView = inflater.inflate(R.layout.stock_sector_overview, container, false);

        mActivity = getActivity();
        initial();

        return mView;
    }

    /**
     * Logs the page view and rebuilds the banner each time the fragment returns to the foreground,
     * not just on first creation.
     */
    @Override
    public void onResume() {
        super.onResume();
        addUrchinLog();
        loadRevampOpenXBottomBanner();
    }

    public void initial() {
        // globalPub is assigned before GetBundle, initScreenInfo and getArgs, which all use it,
        // and _stockCode is read before getArgs builds the adapter with it.
        globalPub = ((globalApp) mActivity.getApplication());
        GetBundle();
        initScreenInfo();
        getArgs();
        initialViews();
    }

    /**
     * The dialog is shown first; if the sector id or sort type is missing or empty, it is closed
     * at once and no request is made.
     */
    private void getArgs() {
        _showProgressBox();

        if (getArguments() != null) {
            String sector_uuid = getArguments().getString("sector_uuid");
            String sort_type = getArguments().getString("sort_type");

            if (sector_uuid != null && sector_uuid.length() > 0
                    && sort_type != null && sort_type.length() > 0) {
                mSectorUuid = sector_uuid;
                mSortType = sort_type;

                initialSectorOverviewList();
                return;
            }
        }
        _killProgressBox();
    }


    private void initialViews() {
        bannerlayout = (LinearLayout) mView.findViewById(R.id.bannerlayout);
        tv_refresh_time = (TextView) mView.findViewById(R.id.tv_refresh_time);

    }

    /**
     * Uses the stock code, name and data type from the host activity's intent extras, falling back
     * to the stock held in globalPub when there are no extras. Bundle.getInt gives 0 when
     * "dataType" is absent, so the default of 1 only applies in the fallback.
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
     * Stores the display size in pixels on the shared application object, which other screens can
     * read.
     */
    private void initScreenInfo() {
        DisplayMetrics _dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(_dm);
        globalPub._screenWidth = _dm.widthPixels;
        globalPub._screenHeight = _dm.heightPixels;
    }

    /**
     * mData is emptied before each request, so a refresh replaces the rows instead of appending to
     * the previous ones.
     */
    private void initialSectorOverviewList() {

        mListView = (ListView) mView.findViewById(R.id.lv_related_stock);
        mAdapter = new SectorChangeSpecificAdapter(mActivity, mData, _stockCode, mSectorName, mSortType);
        mData.clear();

        getSectorSpecificList();

        SetLanganguge();
    }

    /**
     * The title view is optional in the layout, so the text is set only when it is found.
     */
    private void SetLanganguge() {
        TextView tmp = (TextView) mView.findViewById(R.id.bknewtitletranslate);
        if (tmp != null) {
            tmp.setText(cBasicUqil.TranlateCn("板塊新聞"));
        }
    }

    /**
     * Builds the data path from the sector id and sort type; for example, id "abc" with sort "up"
     * ends in "abc/up.js", or "abc/up_s.js" when the saved TsCnSetting is "1".
     */
    private void getSectorSpecificList() {

        if (mSectorUuid != null && mSectorUuid.length() > 0
                && mSortType != null && mSortType.length() > 0) {

            Log.d(TAG, "SectorChangeSpecificFragment : getSectorSpecificList() : mSectorUuid = " + mSectorUuid);
            Log.d(TAG, "SectorChangeSpecificFragment : getSectorSpecificList() : mSortType = " + mSortType);

            String url = "http://quotes.example/marketSector/UTF8/[replaceUUID]/[sortType].js";
            url = url.replace("[replaceUUID]", mSectorUuid);
            url = url.replace("[sortType]", mSortType);

            // "1" selects the simplified Chinese data file
            cBasicSharePerferenceHelper.m_Context = mActivity;
            String lan = cBasicSharePerferenceHelper.GetSavedStringByKey("TsCnSetting");

            if ((lan != null) && (lan.equalsIgnoreCase("1"))) {
                url = "http://quotes.example/marketSector/UTF8/[replaceUUID]/[sortType]_s.js";

                url = url.replace("[replaceUUID]", mSectorUuid);
                url = url.replace("[sortType]", mSortType);
            }

            // The request goes on the application-wide queue, and its listeners run later on the
            // main thread, after this method has returned.
            RequestQueue queue = globalPub.getRequestQueue();
            GsonRequest<SectorRelatedStock[]> myReq = new GsonRequest<>(url,
                    SectorRelatedStock[].class,
                    null,
                    gsonRequestSuccessListener(),
                    gsonRequestErrorListener());

            Log.d(TAG, "SectorChangeSpecificFragment : getSectorSpecificList() : url = " + url);
            queue.add(myReq);

        } else {
            _killProgressBox();
        }
    }

    /**
     * Only response[0] is used; a null or empty array skips the rows but still closes the dialog.
     */
    private Response.Listener<SectorRelatedStock[]> gsonRequestSuccessListener() {
        return new Response.Listener<SectorRelatedStock[]>() {
            @Override
            public void onResponse(SectorRelatedStock[] response) {

                Log.d(TAG, "SectorChangeSpecificFragment : onResponse() : response = " + response);

                if (response != null && response.length > 0 && response[0] != null) {

                    mSecurity = response[0].getSecurity();

                    if (mSecurity != null) {

                        for (int i = 0; i < mSecurity.size(); i++) {
                            SectorRelatedStockSecurity sectorRelatedStockSecurity = mSecurity.get(i);
                            // Null entries are skipped, so each row in mData holds a non-null
                            // security under "content", tagged as a related-stock row.
                            if (sectorRelatedStockSecurity != null) {
                                HashMap<String, Object> data = new HashMap<String, Object>();
                                data.put("rowtype", SectorChangeSpecificAdapter.ListViewRowType.RELATED_STOCK);
                                data.put("content", sectorRelatedStockSecurity);
                                mData.add(data);
                            }
                        }

                        // A new adapter over the filled mData replaces the one made before the
                        // request and is attached here.
                        mAdapter = new SectorChangeSpecificAdapter(mActivity, mData, _stockCode, mSectorName, mSortType);
                        mListView.setAdapter(mAdapter);

                        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                                    long arg3) {
                                try {
                                    // Every row is a security, so the clicked position indexes
                                    // mData directly; a bad cast or null value is caught below and
                                    // only logged.
                                    SectorRelatedStockSecurity security = (SectorRelatedStockSecurity) mData.get(arg2).get("content");

                                    String _s = security.getNo();
                                    if (_s != null && !_s.trim().equalsIgnoreCase("")) {
                                        Intent intent = new Intent();
                                        Bundle bundle = new Bundle();
                                        // HK codes open StockActivity, SH and SZ codes open
                                        // cStockInfoDetailsSH with a subActivity extra, and any
                                        // other type returns without starting anything. Each
                                        // branch first registers the code with globalPub under its
                                        // own numeric key.
                                        String type = globalCommonFunction.getStockType2(_s);
                                        if (type.equalsIgnoreCase("HK")) {
                                            intent.setClass(mActivity, StockActivity.class);
                                            globalPub.AddStock(1998, _s);
                                        } else if (type.equalsIgnoreCase("SH")) {
                                            intent.setClass(mActivity, cStockInfoDetailsSH.class);
                                            bundle.putString("subActivity", StockActivity.SubActivity.StockInfoDetailsSH);
                                            globalPub.AddStock(1999, _s);
                                        } else if (type.equalsIgnoreCase("SZ")) {
                                            intent.setClass(mActivity, cStockInfoDetailsSH.class);
                                            bundle.putString("subActivity", StockActivity.SubActivity.StockInfoDetailsSH);
                                            globalPub.AddStock(2004, _s);
                                        } else {
                                            return;
                                        }
                                        bundle.putString("_stockCode", _s);
                                        bundle.putString("_stockChName", security.getName());
                                        bundle.putInt("dataType", 1);
                                        intent.putExtras(bundle);
                                        mActivity.startActivity(intent);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });

                    }

                    // The refresh label changes only when the first element carries a non-empty
                    // timestamp.
                    if (response[0].getDateTime() != null && response[0].getDateTime().length() > 0) {
                        updateRefreshTime(response[0].getDateTime());
                    }
                }

                _killProgressBox();
            }
        };
    }

    /**
     * On network or parse failure the dialog is closed and an alert is shown; rows already in
     * mData stay as they were.
     */
    private Response.ErrorListener gsonRequestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "SectorChangeSpecificFragment : onErrorResponse() : error = " + error);
                _killProgressBox();
                globalCommonFunction.showAlert(mActivity, "網絡不穩定");
            }
        };
    }

    //	================ Other =================
    public String getStockAare() {
        String code = ".HK";

        PackageManager packageManager = mActivity.getPackageManager();
        try {
            ActivityInfo activityInfo = packageManager.getActivityInfo(mActivity.getComponentName(), 0);
            if (activityInfo.name.contains("SH"))
                code = ".SH";
            Log.e("app", "Activity name:" + activityInfo.name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * A new dialog is made only when none is showing, so repeated refreshes do not stack dialogs;
     * it can be cancelled with back.
     */
    public void _showProgressBox() {
        if (_progressDlg == null || !_progressDlg.isShowing()) {
            _progressDlg = ProgressDialog.show(mActivity, "", cBasicUqil.TranlateCn(getResources().getString(R.string.TIPS_LOADING_FIRST_DATA1)), true);
            _progressDlg.setCancelable(true);
        }
    }

    /**
     * The dialog is dismissed only while the activity is alive; if it is finishing, the reference
     * is kept. Errors from dismissing are logged and not thrown.
     */
    private void _killProgressBox() {
        try {
            if (_progressDlg != null && _progressDlg.isShowing()) {
                if (mActivity != null && !mActivity.isFinishing()) {
                    _progressDlg.dismiss();
                    _progressDlg = null;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reruns the whole setup, re-reading the intent, clearing rows and sending a new request, then
     * rebuilds the banner.
     */
    @Override
    public void refreshButtonOnClick() {
        initial();
        loadRevampOpenXBottomBanner();
    }

    private void addUrchinLog() {
        if (globalPub != null) {
            globalPub.UrchinLog(mUrchinLogTag);
        }
    }

    /**
     * Each call makes a new controller for the same layout and loads the zone again.
     */
    private void loadRevampOpenXBottomBanner() {
        bannerlayout = (LinearLayout) mView.findViewById(R.id.bannerlayout);
        _bottombanner = new BannerMainController(mActivity, bannerlayout);
        _bottombanner.loadbanner(m_ZoneId);
        _bottombanner.setADHeightInterface(new OpenX.ADheightInterface() {
            @Override
            public void callback(String adUnitID) {
            }

            // The banner layout's height is set to the height reported by the ad, so the layout
            // grows or shrinks to fit it.
            @Override
            public void callback(int bannerHeight) {
                ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) bannerlayout.getLayoutParams();
                params.height = bannerHeight;
                bannerlayout.setLayoutParams(params);
            }
        });

        Log.d(TAG, "SectorChangeSpecificFragment : loadRevampOpenXBottomBanner() : m_ZoneId = " + m_ZoneId);
    }

    /**
     * Uses the first 12 characters as year, month, day, hour and minute; for example,
     * "abcdefghijkl" becomes "abcd/ef/gh ij:kl". Shorter input leaves the time empty, and only the
     * label is shown.
     */
    private void updateRefreshTime(String refreshTime) {
        String time = "";
        if (refreshTime != null && refreshTime.length() >= 12) {
            time = refreshTime.substring(0, 4) + "/" + refreshTime.substring(4, 6) + "/" + refreshTime.substring(6, 8) + " " + refreshTime.substring(8, 10) + ":" + refreshTime.substring(10, 12);
        }
        tv_refresh_time.setText(cBasicUqil.TranlateCn("最後更新：") + time);
    }
}
