package com.zentetec.on.quoteboard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zentetec.on.R;
import com.zentetec.on.general.CXMLTreatment;
import com.zentetec.on.pubs.globalCommonFunction;
import com.zentetec.on.utils.general.cBasicUqil;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONException;

public class StockQuoteFragment extends BaseFragment{

    /**
     * Static, so a value set by one instance is seen by every instance. The empty default matches
     * no sub-activity and falls through to the last branch of initListFromXML.
     */
    private static String mSubActivity = "";
    public ArrayList<HashMap<String, String>> m_LiveFeed;
    public ArrayList<HashMap<String, String>> m_DailyFeed;
    private Activity mActivity;
    private View mView;

    /**
     * Wraps initListFromXML so that it can run on a separate Thread.
     */
    class myInitFirstDataThread implements Runnable{
        public void run() {
            initListFromXML();
        }
    }

    /**
     * Fills the detail rows from m_StockMoreData, which must be non-null, and reuses view ids
     * whose names belong to other fields. Titles are aligned left and values right.
     */
    public void DisplayWrnt(){

        // Groups thousands and keeps at most three fraction digits with no trailing zeros. For
        // example, 1234567.5 formats as "1,234,567.5".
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
        // A value of "-" is shown as it is. Any other text that is not a number throws
        // NumberFormatException.
        if (m_StockMoreData.get("mthHigh").toString().equalsIgnoreCase("-") == false) {

            value = Double.parseDouble(m_StockMoreData.get("mthHigh").toString());
            // Rounds to three decimals before formatting. For example, 12.34567 becomes 12346 /
            // 1000.00 = 12.346.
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
        // cnvRatio and stkPrice have no "-" branch, so they must be present and numeric. A missing
        // key throws on toString().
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
        // gearing and premium are optional. When the key is absent, the value view keeps whatever
        // text it already had.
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
            // Premium is shown as a percentage with "%" appended after the three-decimal
            // formatting.
            totalstock.setText(globalCommonFunction._fixStrNumDot((new StringBuilder()).append(_formator.format(value)).toString(), 3) +"%");
        }

        TextView totalValueTile;
        TextView totalValue;
        totalValueTile = (TextView) mView.findViewById(R.id.dividendtitle);
        totalValue = (TextView) mView.findViewById(R.id.dividend);
        totalValueTile.setGravity(Gravity.CENTER | Gravity.LEFT);
        totalValue.setGravity(Gravity.CENTER | Gravity.RIGHT);
        totalValueTile.setText(cBasicUqil.TranlateCn("到期日"));

        // Maturity is expected as an eight-digit yyyyMMdd string and is shown as yyyy/MM/dd. A
        // shorter string throws here, and nothing in this method catches it.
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

            // Formatting today with the same pattern and parsing it back drops the time of day, so
            // both dates are at midnight and the difference is a whole number of days.
            Date Today = formatter.parse(format);

            long diff = curDate.getTime() - Today.getTime();

            // Whole days between midnight of today and midnight of maturity, plus one so that a
            // maturity of today shows 1. For example, maturity nine days ahead gives 9 + 1 = 10,
            // and maturity yesterday gives -1 + 1 = 0.
            ReturnDay = (int) (diff / (1000 * 60 * 60 * 24)) + 1;

            // Any maturity two or more days in the past gives a negative count, which is shown as
            // 0.
            if(ReturnDay < 0) {
                ReturnDay = 0;
            }
        } catch (Exception e) {
            Log.i("sdf", "get data error " + e);
            Log.d("StockQuoteFragment","aaa : DisplayWrnt() : exception1");
        }

        // If the maturity cannot be parsed, ReturnDay stays 0 and 0 is displayed.
        yearearn.setText((new StringBuilder()).append(ReturnDay).toString());
    }

    public void InitMore() {
        // The index boxes bind the month high/low views. SH and SZ hide every detail row, the
        // up/down status, the related-stock image and the related container.
        if (mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailBoxSCEI) || mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailHSIBox)) {
            m_MthHighestText = (TextView) mView.findViewById(R.id.monthHighest);
            m_MthLowestText = (TextView) mView.findViewById(R.id.monthLowest);
        } else if (mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailsSH) || mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailsSZ)) {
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
        // Clears the busy flag first so that a refresh starts a new load even while an earlier one
        // has not reset it.
        _isProcessing = false;

        initFirstData();

        // for handling the currently used banner
        loadRevampOpenXBottomBanner();
        loadMiddleBanner();

    }

    private void initFirstData() {

         // Guards against starting a second load while one is running. The flag is set before the
         // thread starts.
         if (!_isProcessing) {
                _isProcessing = true;
                _progressTipsMsg = cBasicUqil.TranlateCn(getResources().getString(R.string.TIPS_LOADING_FIRST_DATA1));
                // The dialog is shown on the calling thread before the network work is handed to
                // the worker thread.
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

                // initListFromXML does network reads, so it runs on a new thread rather than the
                // caller's.
                myInitFirstDataThread _initData = this.new myInitFirstDataThread();
                new Thread(_initData).start();

            }
    }

    public void _showProgressBox() {
        // The dialog is indeterminate, has an empty title, and is attached to mActivity, which
        // must be set.
        _progressDlg=ProgressDialog.show(mActivity, "", _progressTipsMsg, true);
    }

    protected String _stockCode;
    protected HashMap<String, Object> _stockInfoDetail = null;
    protected ArrayList<HashMap<String, Object> > _statusItemsList = null;
    CXMLTreatment _xmlTreatment;
    HashMap<String, Object> _infoItem;
    private ProgressDialog _progressDlg = null;
    public String _progressTipsMsg;
    public boolean _isProcessing = false;
    protected TextView m_MthHighestText = null;
    protected TextView m_MthLowestText = null;
    public ImageView ahStock;
    boolean isRateLoadedFinished = false;
    boolean isRateLoaded = false;
    public HashMap<String, Object> m_StockMoreData = null;
    private boolean isVolleyLoaded = false;

    /**
     * Runs on the worker thread started by initFirstData and branches on mSubActivity. It calls
     * initListFinalHandle at the end only when isVolleyLoaded is still false. The outer catch
     * always calls it, so a failure outside the inner handlers still finishes the load.
     */
    protected void initListFromXML() {
        try {
            if (mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailBoxSCEI)) {
                String _url = "";

                Bundle bundle = mActivity.getIntent()
                        .getExtras();
                if (bundle != null) {
                    _url = bundle.getString("url");
                }
                // When the intent has no extras, the url stays the empty string.
                _xmlTreatment._url = _url;

                try {
                    _infoItem = _xmlTreatment.readHSIndexBaseInfo1();
                    Log.i("print data", "print out data :" + _infoItem);
                } catch (Exception e2) {
                    // On a read failure _infoItem is null rather than holding stale data.
                    _infoItem = null;
                    Log.d("StockQuoteFragment","aaa : initListFromXML() : exception1");
                }
            } else if (mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailHSIBox)) {

                String[] hsiUrls = {"http://feeds.example/js/mobile/daily/index/HSI_d.js", "http://feeds.example/js/mobile/real/index/HSI_r.js"};
                String[] hsceiUrls = {"http://feeds.example/js/mobile/daily/index/HSCEI_d.js?DSF", "http://feeds.example/js/mobile/real/index/HSCEI_r.js"};

                // HSI is the default, and HSCEI is used only when _stockCode equals "HSCEI"
                // ignoring case. Index 0 is the daily feed and index 1 the real-time feed.
                String[] url = hsiUrls;

                if (_stockCode.equalsIgnoreCase("HSCEI")) {
                    url = hsceiUrls;
                }

                ArrayList<HashMap<String, String>> mylist = null;

                JSONArray tmp = getRemoteJs(url[0], 0);

                mylist = new ArrayList<HashMap<String, String>>();

                for (int i = 0; i < tmp.length(); i++) {
                    HashMap<String, String> map = null;
                    try {
                        // A bad entry is logged and skipped, and null results from the parser are
                        // dropped, so one bad row does not abort the list.
                        map = JsonParserDaily(tmp.getJSONObject(i));
                        if (map != null) {
                            mylist.add(map);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("StockQuoteFragment","aaa : initListFromXML() : exception2");
                    }
                }

                // The field is assigned only after the list is fully built.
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

                // The key is set before the up/down list is read. That list's URL is built from
                // _stockCode.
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
                    _stockInfoDetail = _xmlTreatment.readStockBaseInfoDetailSH(_stockCode);

                    // relatedStock must be present in the result. Otherwise toString() below
                    // throws and the catch skips the related-stock lookup.
                    CheckIsSZConnected();

                    // if found the corresponding stockCode is not null,
                    // then do another reading on the corresponding stockCode
                    if(_stockInfoDetail.get("relatedStock").toString().length() > 3)
                    {
                        // Only the keys present in the related quote are copied, each with an "r"
                        // prefix. Missing keys leave any earlier r-values in place.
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

                        // Set only when a related stock was read, so the final handling at the end
                        // is skipped only on this path.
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

                // Cleared before the read so that the check after getRmbRate reflects this load
                // only.
                isRateLoaded = false;
                isRateLoadedFinished = false;

                try {
                    _stockInfoDetail = _xmlTreatment.readStockBaseInfoDetail();

                    _xmlTreatment._url = "http://203.0.113.10/fin/xml/updown/d1/" + _stockCode + "_updown.xml";
                    _statusItemsList = _xmlTreatment
                            .readUpDownStatusList1();
                    CheckIsSZConnected();

                    getAuction();

                    // This branch checks for the key first, so a quote without relatedStock still
                    // goes on to the rate check.
                    if (_stockInfoDetail.containsKey("relatedStock"))
                    {
                        if (_stockInfoDetail.get("relatedStock").toString().length() > 1)
                        {
                            String stockcode = _stockInfoDetail.get("relatedStock").toString();

                            // The related stock is read with the SH reader.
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

                    // If isRateLoaded is still false after the related-stock step, the daily data
                    // is fetched and isVolleyLoaded is marked, so the final handling at the end is
                    // skipped.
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


            // isVolleyLoaded is set only where getRmbRate or getDailyData is called. In every
            // other case the final handling runs here.
            if (isVolleyLoaded == false) {
                initListFinalHandle();
            }
        }catch (Exception e)
        {
            initListFinalHandle();
            Log.d("StockQuoteFragment","aaa : myInitFirstDataThread() : exception1");
        }
    }

}
