/*
 * Fetches the daily balance array over HTTP with Volley and shows it in a list through
 * DailyBalanceValueAdapter. onCreateView runs initial(), which reads stock info from the activity
 * intent or the globalApp, records the screen size, and fixes the header labels. The request is
 * made only when the fragment arguments carry a non-empty "sort_type". A progress dialog opened in
 * getArgs is closed on response, on error, or at once when there is no sort type. Each onResume
 * logs a page tag and reloads the bottom banner, and refreshButtonOnClick repeats the whole
 * initial() sequence plus the banner load.
 */
package com.zentetec.on.dailyBalanceValue;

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
import com.zentetec.on.dailyBalanceValue.gson.DailyBalanceValue;
import com.zentetec.on.pubs.globalApp;
import com.zentetec.on.pubs.globalCommonFunction;
import com.zentetec.on.quoteboard.BaseFragment;
import com.zentetec.on.utils.general.GsonRequest;
import com.zentetec.on.utils.general.cBasicUqil;
import com.elrilor.OpenX;
import com.elrilor.banner.BannerMainController;

import java.util.ArrayList;
import java.util.HashMap;

public class DailyBalanceValueFragment extends BaseFragment
{
    private static final String TAG = "DailyBalanceValueFragment";
    /**
     * Argument key under which newInstance stores the position and onCreate reads it back.
     */
    private static final String ARG_POSITION = "position";
    private int position;

    private Activity mActivity;
    private String _stockCode = null;
    private String _stockChName = null;
    private View mView;
    private DailyBalanceValueAdapter mAdapter;
    private ListView mListView;

    /**
     * Stays 1 without intent extras; with extras, Bundle.getInt yields 0 when "dataType" is
     * absent.
     */
    private int _dataType = 1;
    /**
     * Handed to the adapter, which reads only the map at index 0.
     */
    private ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();

    private String mSortType;
    private globalApp globalPub;

    private LinearLayout bannerlayout;     //Openxbanner
    private ProgressDialog _progressDlg = null;
    /**
     * Zone id passed to the banner controller on every banner load.
     */
    private String m_ZoneId = "2518";
    /**
     * Tag sent to globalPub.UrchinLog each time the fragment resumes.
     */
    private String mUrchinLogTag = "/m18_app/android/hk/top20/top20";

    private BannerMainController _bottombanner;

    /**
     * The position travels in the arguments bundle, which the framework restores when it recreates
     * the fragment.
     */
    public static DailyBalanceValueFragment newInstance(int position) {
        DailyBalanceValueFragment f = new DailyBalanceValueFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);

        return f;

    }

    /**
     * Builds exactly the same fragment as newInstance(int).
     */
    public static DailyBalanceValueFragment newInstance(int position, String subActivity) {
        return newInstance(position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was created without a factory method; position then
        // stays 0.
        if ( getArguments() != null ){
            position = getArguments().getInt(ARG_POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.daily_balance_value_frag, container, false);
        // Must be set before initial(), since each step there uses the activity.
        mActivity = getActivity();
        initial();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        addUrchinLog();
        loadRevampOpenXBottomBanner();
    }

    public void initial() {
        // globalPub must be assigned before GetBundle reads its stock info and initScreenInfo
        // writes the screen size into it.
        globalPub = ((globalApp) mActivity.getApplication());
        GetBundle();
        //取得分辨率參數
        initScreenInfo();
        getArgs();
        initialViews();
    }

    /**
     * When extras exist, missing keys give null strings and a data type of 0. Without extras, the
     * values come from the shared stockInfo. Returns the extras bundle, which may be null.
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

    //取得解析度參數
    private void initScreenInfo() {
        // Screen size is written into shared fields on globalPub, where any other code holding the
        // application can read it.
        DisplayMetrics _dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(_dm);
        globalPub._screenWidth = _dm.widthPixels;
        globalPub._screenHeight = _dm.heightPixels;
    }

    private void getArgs() {
        // The dialog is shown before the check. The request path returns early and leaves it open
        // for the Volley callbacks; the other path closes it immediately.
        _showProgressBox();
        if (getArguments() != null) {
            String sort_type = getArguments().getString("sort_type");
            if (sort_type != null && sort_type.length() > 0) {
                mSortType = sort_type;
                initialSectorChangeAll();
                return;
            }
        }
        _killProgressBox();
    }

    private void initialViews() {
        bannerlayout = (LinearLayout) mView.findViewById(R.id.bannerlayout);
        TextView date = (TextView) mView.findViewById(R.id.date);
        TextView daily_balance = (TextView) mView.findViewById(R.id.daily_balance);
        TextView dqbPercentage = (TextView) mView.findViewById(R.id.dqbPercentage);
        TextView c_io_flag = (TextView) mView.findViewById(R.id.c_io_flag);

        // Header labels come from the layout and pass through TranlateCn; rows are translated
        // separately in the adapter.
        date.setText(cBasicUqil.TranlateCn(date.getText().toString()));
        daily_balance.setText(cBasicUqil.TranlateCn(daily_balance.getText().toString()));
        dqbPercentage.setText(cBasicUqil.TranlateCn(dqbPercentage.getText().toString()));
        c_io_flag.setText(cBasicUqil.TranlateCn(c_io_flag.getText().toString()));
    }

    private void initialSectorChangeAll() {
        mListView = (ListView) mView.findViewById(R.id.lv_sector_change_all);
        // Hidden until a non-empty response arrives, so no stale rows show during loading.
        mListView.setVisibility(View.INVISIBLE);
        // Cleared so the fresh response ends up as the only map at index 0.
        mData.clear();
        updateSectorChangeAll();
    }

    private void updateSectorChangeAll() {
        String url = "";

        // to get dqb full values
        url = "http://quotes.example/js/dqb/dqb.js";

        Log.d(TAG,"DailyBalanceValueFragment : updateSectorChangeAll() : url = " + url);

        RequestQueue queue = globalPub.getRequestQueue();
        // GsonRequest turns the JSON body into DailyBalanceValue[]; the third argument is passed
        // as null.
        GsonRequest<DailyBalanceValue[]> req = new GsonRequest<DailyBalanceValue[]>(
                url,
                DailyBalanceValue[].class,
                null,
                new Response.Listener<DailyBalanceValue[]>() {

                    @Override
                    public void onResponse(DailyBalanceValue[] response) {
                        Log.d(TAG, "DailyBalanceValueFragment : onResponse() : response = " + response);
                        // A null or empty response leaves the list hidden, but the dialog is still
                        // closed below.
                        if (response != null && response.length > 0 && response != null) {
                            HashMap<String, Object> data = new HashMap<String, Object>();
                            data.put("info", response);
                            // Inserted at index 0 because the adapter reads the record array only
                            // from the first map.
                            mData.add(0, data);
                            // A new adapter is built for each response instead of updating an
                            // existing one.
                            mAdapter = new DailyBalanceValueAdapter(mActivity, mData, mSortType);
                            mListView.setAdapter(mAdapter);
                            mListView.setVisibility(View.VISIBLE);
                        }
                        _killProgressBox();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "DailyBalanceValueFragment : onErrorResponse() : error = " + error);
                // The dialog is closed before the alert so the two are not shown together.
                _killProgressBox();
                globalCommonFunction.showAlert(mActivity, "網絡不穩定");
            }
        });

        // The request runs asynchronously; Volley delivers both listeners on the main thread,
        // where touching the views is allowed.
        queue.add(req);
    }

    //顯示讀取進度條
    public void _showProgressBox() {
        // Indeterminate and cancelable, so the user can dismiss it with Back while loading.
        _progressDlg = ProgressDialog.show(mActivity, "", cBasicUqil.TranlateCn(getResources().getString(R.string.TIPS_LOADING_FIRST_DATA1)), true);
        _progressDlg.setCancelable(true);
    }

    private void _killProgressBox() {
        try {
            if (_progressDlg != null && _progressDlg.isShowing()) {
                // Dismissed only while the activity is still running; an exception from dismissing
                // is logged and ignored.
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
        // Re-reads the extras, screen size and sort type, and sends a new request with a new
        // progress dialog.
        initial();
        loadRevampOpenXBottomBanner();
    }

    private void addUrchinLog()
    {
        // globalPub is assigned in initial(); until then nothing is logged.
        if (globalPub != null)
        {
            globalPub.UrchinLog(mUrchinLogTag);
        }
    }

    private void loadRevampOpenXBottomBanner() {
        bannerlayout = (LinearLayout)mView.findViewById(R.id.bannerlayout);

        // A new controller is made on every load, that is on each resume and each refresh.
        _bottombanner = new BannerMainController(mActivity, bannerlayout);
        _bottombanner.loadbanner(m_ZoneId);
        _bottombanner.setADHeightInterface(new OpenX.ADheightInterface(){
            // Resizes the banner container to the height the banner reports.
            public void callback(int bannerHeight){
                ViewGroup.LayoutParams params = bannerlayout.getLayoutParams();
                params.height = bannerHeight;
                bannerlayout.setLayoutParams(params);
            }

            public void callback(String colorCode){

            }
        });

        Log.d(TAG,"DailyBalanceValueFragment : loadRevampOpenXBottomBanner() : m_ZoneId = " + m_ZoneId);
    }

}
