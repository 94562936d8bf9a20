/*
 * Shows a list of sector overviews fetched as JSON through Volley, along with a bottom banner ad
 * and a "last updated" label. When the view is created, initial() takes stock info from the
 * hosting activity's intent extras, or from the application object if there are none. It then
 * stores the screen size on the application, finds the views and starts the request, showing a
 * loading dialog until the request succeeds or fails. A non-empty response becomes the single
 * entry of mData and is handed to a new SectorOverviewAdapter, and the first item's timestamp
 * fills the refresh label. Each resume logs a page view under mUrchinLogTag and reloads the
 * banner, and the refresh button re-runs the whole initial sequence.
 */
package com.zentetec.on.sectornews;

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

/**
 * Its widgets exist only after onCreateView, so every method that touches mView or the views
 * depends on that having run first.
 */
public class SectorOverviewFragment extends BaseFragment {
    private static final String ARG_POSITION = "position";
    private static final String TAG = "SectorOverviewFragment";

    private View mView;
    private Activity mActivity;
    /**
     * The default of 1 is also what GetBundle sets when the intent carries no extras.
     */
    private int _dataType = 1;
    private String _stockCode;
    private String _stockChName;
    private globalApp globalPub;
    private globalCommonFunction _gFun;

    private LinearLayout bannerlayout;

    private int position;

    private ListView mListView;
    /**
     * After a load this holds one row: a map whose "info" key carries the whole response array; it
     * is cleared before each request so refreshes do not stack rows.
     */
    private ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
    private SectorOverviewAdapter mAdapter;

    private TextView tv_refresh_time;

    /**
     * Replaced on every _showProgressBox call and set back to null only once it has been
     * dismissed.
     */
    private ProgressDialog _progressDlg = null;

    private BannerMainController _bottombanner;
    private String m_ZoneId = "252";

    private String mUrchinLogTag = "/m18_app/android/hk/info/industrynews";

    /**
     * The position goes into the arguments bundle so it survives fragment recreation and is read
     * back in onCreate.
     */
    public static SectorOverviewFragment newInstance(int position) {
        SectorOverviewFragment f = new SectorOverviewFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    public static SectorOverviewFragment newInstance(int position, String subActivity) {
        return newInstance(position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built without newInstance, and position then
        // stays 0.
        if (getArguments() != null) {
            position = getArguments().getInt(ARG_POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.sector_overview, container, false);
        // mActivity must be set before initial(), which uses it for the application, the intent
        // and the dialog.
        mActivity = getActivity();

        initial();
        return mView;
    }

    @Override
    public void onResume() {
        // Tracking and the banner run on every resume, not only on first creation, so coming back
        // to this fragment logs another page view and loads a fresh banner.
        super.onResume();

        // Add Urchin script
        addUrchinLog();

        //Load the revamp OpenX banner ads
        loadRevampOpenXBottomBanner();

    }

    /*
     * A. for parsing parameters.
     *
     * B. for initial components.
     */
    public void initial() {
        // GetBundle reads globalPub's stock info when there are no extras, so it is assigned first.
        globalPub = (globalApp) mActivity.getApplication();
        // A.
        GetBundle();
        // B.
        // Order matters: initScreenInfo writes into globalPub, and the views must be found before
        // the request, whose response writes to tv_refresh_time.
        _gFun = new globalCommonFunction(mActivity);
        // initialized Screen Width/Height
        initScreenInfo();
        // initialized component items
        initialViews();
        // initialized data
        initialAllSectorsNewsList();
    }

    /**
     * Returns the extras it read, or null. When extras exist, missing keys give null strings and 0
     * for dataType, not the fallback values; for example, an intent carrying only "_stockCode"
     * yields dataType 0.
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

    /**
     * Initialized Screen Width/Height
     */
    private void initScreenInfo() {
        DisplayMetrics _dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(_dm);
        // The pixel size of the default display is shared through the application object rather
        // than kept in this fragment.
        globalPub._screenWidth = _dm.widthPixels;
        globalPub._screenHeight = _dm.heightPixels;
    }

    private void initialViews() {
        bannerlayout = (LinearLayout) mView.findViewById(R.id.bannerlayout);
        tv_refresh_time = (TextView) mView.findViewById(R.id.tv_refresh_time);

    }

    private void initialAllSectorsNewsList() {
        mListView = (ListView) mView.findViewById(R.id.lv_sector_overview);
        // Hidden until a response with data arrives; after an error or an empty array it stays
        // invisible.
        mListView.setVisibility(View.INVISIBLE);
        mData.clear();
        updateSectorOverview();
    }

    private void updateSectorOverview() {
        _showProgressBox();
        // Fixed endpoint: the stock code and data type read by GetBundle play no part in the
        // request.
        String url = "http://sectors.example/marketSector/UTF8/overall/overview_list.js";
        Log.d(TAG, "SectorOverviewFragment : updateSectorOverview() : url = " + url);
        RequestQueue queue = globalPub.getRequestQueue();
        GsonRequest<SectorOverview[]> req = new GsonRequest<SectorOverview[]>(url, SectorOverview[].class, null,
                new Response.Listener<SectorOverview[]>() {
                    @Override
                    public void onResponse(SectorOverview[] response) {
                        Log.d(TAG, "SectorOverviewFragment : onResponse() : response = " + response);
                        if (response != null && response.length > 0) {
                            if (response != null) {
                                HashMap<String, Object> data = new HashMap<String, Object>();
                                data.put("info", response);
                                // Because initialAllSectorsNewsList cleared the list first,
                                // inserting at index 0 leaves exactly this one row; a new adapter
                                // is built rather than the old one notified.
                                mData.add(0, data);
                                mAdapter = new SectorOverviewAdapter(mActivity, mData);
                                mListView.setAdapter(mAdapter);
                                mListView.setVisibility(View.VISIBLE);

                                // Re-reads the array just stored; only the first element's
                                // date-time drives the label.
                                if (mData != null && mData.size() > 0 && mData.get(0) != null &&
                                        mData.get(0).get("info") != null) {
                                    SectorOverview[] arrSectorOverview = (SectorOverview[]) mData.get(0).get("info");
                                    if (arrSectorOverview.length > 0 && arrSectorOverview[0] != null) {
                                        updateRefreshTime(arrSectorOverview[0].getDateTime());
                                    }
                                }
                            }
                        }
                        // Dismissed whether or not the response held data, so an empty reply still
                        // ends the loading state.
                        _killProgressBox();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "SectorOverviewFragment : onErrorResponse() : error = " + error);
                _killProgressBox();
            }
        });
        queue.add(req);
    }

    public void _showProgressBox() {
        _progressDlg = ProgressDialog.show(mActivity, "", cBasicUqil.TranlateCn(getResources().getString(R.string.TIPS_LOADING_FIRST_DATA1)), true);
        // Cancelable, so the user can back out of a slow load; the request itself keeps running.
        _progressDlg.setCancelable(true);
    }

    /**
     * Dismisses the loading dialog if it is still showing
     */
    private void _killProgressBox() {
        try {
            if (_progressDlg != null && _progressDlg.isShowing()) {
                // If the activity is finishing, the dialog is left alone and the reference kept.
                // Any exception here is caught and only printed.
                if (mActivity != null && !mActivity.isFinishing()) {
                    _progressDlg.dismiss();
                    _progressDlg = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refreshButtonOnClick() {
        // Re-runs the full sequence: intent parsing, screen size, view lookup, list reset and a
        // new request with its own dialog.
        initial();

        //Load the revamp OpenX banner ads
        loadRevampOpenXBottomBanner();
    }

    private void addUrchinLog() {
        // globalPub is assigned only inside initial(), so this check covers a resume that comes
        // before the view was built.
        if (globalPub != null) {
            globalPub.UrchinLog(mUrchinLogTag);
        }
    }

    private void loadRevampOpenXBottomBanner() {

        // Load OpenX Ads
        bannerlayout = (LinearLayout) mView.findViewById(R.id.bannerlayout);
        // A new controller is created on every call, from both onResume and refresh, each loading
        // the banner for m_ZoneId into the same layout.
        _bottombanner = new BannerMainController(mActivity, bannerlayout);
        _bottombanner.loadbanner(m_ZoneId);
        _bottombanner.setADHeightInterface(new OpenX.ADheightInterface() {

            @Override
            public void callback(String message) {
            }

            @Override
            public void callback(int height) {
                // The height reported by the ad is written into the container's layout params so
                // the banner area grows or shrinks to fit it.
                ViewGroup.LayoutParams params = bannerlayout.getLayoutParams();
                params.height = height;
                bannerlayout.setLayoutParams(params);
            }
        });
        Log.d(TAG, "SectorOverviewFragment : loadRevampOpenXBottomBanner() : m_ZoneId = " + m_ZoneId);

    }

    /**
     * Expects at least twelve characters laid out as YYYYMMDDhhmm, which become "YYYY/MM/DD
     * hh:mm"; characters past the twelfth are ignored. A null or shorter value leaves time empty,
     * so the label shows only its prefix.
     */
    private void updateRefreshTime(String refreshTime) {
        String time = "";
        if (refreshTime != null && refreshTime.length() >= 12) {
            time = new StringBuilder(refreshTime.substring(0, 4)).append("/").append(refreshTime.substring(4, 6)).append("/").append(refreshTime.substring(6, 8)).append(" ")
                    .append(refreshTime.substring(8, 10)).append(":").append(refreshTime.substring(10, 12)).toString();
        }
        // The prefix passes through cBasicUqil.TranlateCn before the formatted time is appended.
        tv_refresh_time.setText(new StringBuilder(String.valueOf(cBasicUqil.TranlateCn("最後更新："))).append(time).toString());
    }
}
