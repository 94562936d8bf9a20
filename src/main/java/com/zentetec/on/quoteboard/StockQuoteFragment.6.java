package com.zentetec.on.quoteboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zentetec.on.R;
import com.zentetec.on.UI.CChartForm;
import com.zentetec.on.UI.CChartFormSH;
import com.zentetec.on.cBasicSharePerferenceHelper;
import com.zentetec.on.pubs.globalApp;
import com.zentetec.on.utils.general.cBasicUqil;
import com.zentetec.utils.general.ext.AsyncImageLoader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONObject;

public class StockQuoteFragment extends BaseFragment {

    private Activity mActivity;
    private View mView;
    protected globalApp globalPub;

    HashMap<String, Object> _infoItem;
    protected String _stockChName;
    protected String _stockCode;
    protected String _stockPrice;
    protected String _stockPriceChange;
    protected String _stockPCTPriceChange;
    protected String _updatetime;
    protected AsyncImageLoader asyncImageLoader;

    protected int _chartIndex = 1;
    protected ImageView _chartImage;

    /**
     * Static, so every instance shares one sub-activity value. With the default "", the checks
     * below fall through to the HK chart and CChartForm.
     */
    private static String mSubActivity = "";

    protected RelativeLayout stockdetailsGoldmanRecomm;
    protected ImageView stockDetailGoldmanBg;

    private ProgressDialog _progressDlg = null;
    /**
     * Stays "" until a matching ADR member is parsed.
     */
    public String _adrprice = "";


    /**
     * Fetches the ADR price list and keeps the price whose StockCode matches _stockCode.
     * initListFinalHandle runs after every response or error.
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

                        // The body is script text wrapping one JSON object, so everything before
                        // the first "{" is dropped. A body with no "{" makes indexOf return -1,
                        // and substring throws here, outside the try.
                        String s = response.substring(response.indexOf("{"), response.length());

                        // Removes every semicolon, not only the trailing one, so a value
                        // containing ";" reaches the parser changed.
                        s = s.replace(";", "");
                        s = s.trim();

                        try {
                            JSONObject obj = new JSONObject(s);
                            JSONArray ja = obj.getJSONArray("member");
                            Log.i("json", "get jsonstr" + ja);
                            // Codes are compared ignoring case, and the last matching member wins.
                            // With no match, _adrprice keeps its earlier value, which is "" on
                            // first load.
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
                        // The same request is queued again at once, with no delay or limit. The
                        // list is also finalised now, and each later response finalises it again.
                        getAdr();
                        initListFinalHandle();
                    }
                });
        queue.add(req);

    }

    @SuppressLint("NewApi")
    boolean isGSStock = false;
    @SuppressLint("NewApi")
    boolean isGSWarrant = false;
    @SuppressLint("NewApi")
    boolean isGSCBB = false;

    /**
     * These three defaults are overwritten by LoadGoldmanAD from the saved advert JSON once it
     * parses that far.
     */
    String CBBCLinkPrefix = "http://warrants.example/cgi/cbbc/cbbc_indicator.cgi?code=";
    String warrantLinkPrefix = "http://warrants.example/cgi/warrant/wnt_indicator.cgi?code=";
    String GSDefaultLink = "http://ads.example/phpAdsNew/adclick.php?bannerid=67283";

    private void _sendMessage(int action) {
        Message message = new Message();
        message.what = action;

        mHandler.sendMessage(message);
    }

    /**
     * SCEI reads its values from _infoItem, and SH and SZ share CChartFormSH. All other markets
     * use CChartForm with the field values.
     */
    public void _showChartForm() {
        if (mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailBoxSCEI)) {
            Intent _intent = new Intent();
            _intent.setClass(mActivity, CChartFormSH.class);

            Bundle _bundle = new Bundle();
            // _infoItem must hold all six keys with non-null values, or toString throws.
            // "updatetime" is taken from the "date" key.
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
            // Only SZ adds a location, so CChartFormSH gets no "chartLocation" for SH.
            if (mSubActivity.equalsIgnoreCase(StockActivity.SubActivity.StockInfoDetailsSZ))
                _bundle.putString("chartLocation", "sz");
            _intent.putExtras(_bundle);

            startActivity(_intent);
        }
    }

    // Langanguge translate
    protected void SetLanganguge() {
        TextView tmp = (TextView) mView.findViewById(R.id.valuehighest);
        // Each label is set only if the current layout has that view, so layouts without some of
        // these rows are fine.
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

    public void _initChartImage() {

        // The "location" segment of the template is swapped for the market. SCEI uses the sh
        // folder, like SH. For example, SZ with code 000001 gives
        // .../fin/chart/sz/delay/d1_small/000001_d1_small.png.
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
                                // A failed load passes a null drawable, and the image already
                                // showing is then kept.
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
     * When the activity is null or finishing, the dialog is left as it is and _progressDlg keeps
     * its reference. The field is cleared only after a dismiss.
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
     * Returns ".SH" when the current activity's class name contains "SH" anywhere, matched
     * case-sensitively. Otherwise it returns ".HK", including when the lookup fails.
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
     * Sizes and fills the advert banner from the JSON saved under "stockDetailAdvert". If the JSON
     * fails to parse, has a missing key or has a bad colour, the whole banner container is hidden.
     */
    public void LoadGoldmanAD() {

        stockdetailsGoldmanRecomm = (RelativeLayout) mView.findViewById(R.id.detailsGoldman_recomm);

        Display display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int height_pixels = outMetrics.heightPixels;
        int width_pixels = outMetrics.widthPixels;
        // The banner height follows the screen width. For example, 1080 px wide gives 1080 *
        // 0.34375 = 371.25, truncated to 371 px.
        stockdetailsGoldmanRecomm.getLayoutParams().height = (int) (width_pixels * 0.34375);
        stockdetailsGoldmanRecomm.requestLayout();
        stockDetailGoldmanBg = (ImageView) mView.findViewById(R.id.goldman_bg);
        TextView goldmantext0 = (TextView) mView.findViewById(R.id.goldman_text0);
        TextView goldmantext1 = (TextView) mView.findViewById(R.id.goldman_text1);
        TextView goldmantext2 = (TextView) mView.findViewById(R.id.goldman_text2);

        cBasicSharePerferenceHelper.m_Context = mActivity;

        String json = cBasicSharePerferenceHelper.GetSavedStringByKey("stockDetailAdvert");


        try {
            JSONObject jsonObj = new JSONObject(json);
            String bannerImageLink = jsonObj.getString("bannerImageLink");
            String logolink = jsonObj.getString("logoLink");
            String DestLink = jsonObj.getString("discLink");
            String adClickZone = jsonObj.getString("adClick");
            String adViewZone = jsonObj.getString("adView");

            boolean showAdvert = jsonObj.getBoolean("showDetailAdvert");

            // The flags and link prefixes are assigned in order. If a later key is missing, the
            // ones already read stay overwritten even though the banner is then hidden.
            isGSStock = jsonObj.getBoolean("isGSStockLogic");
            isGSWarrant = jsonObj.getBoolean("isGSWarrantLogic");
            isGSCBB = jsonObj.getBoolean("isGSCBBCLogic");

            CBBCLinkPrefix = jsonObj.getString("CBBCLinkPrefix");
            warrantLinkPrefix = jsonObj.getString("warrantLinkPrefix");
            GSDefaultLink = jsonObj.getString("GSDefaultLink");

            // When showAdvert is false, the container stays visible, but no image, colours or
            // click targets are set. The flags above are still updated.
            if (showAdvert) {
                //Set color
                goldmantext0.setTextColor(Color.parseColor(jsonObj.getString("advert1TextColor")));
                goldmantext1.setTextColor(Color.parseColor(jsonObj.getString("advert2TextColor")));
                goldmantext2.setTextColor(Color.parseColor(jsonObj.getString("advert3TextColor")));
                TextView goldman_logo = (TextView) mView.findViewById(R.id.txt_goldman_logo);
                TextView goldman_disclaimer = (TextView) mView.findViewById(R.id.txt_goldman_disclaimer);
                String FAdViewZone = adViewZone;
                String FAdClickZone = adClickZone;

                // The timestamp is appended as a query value so the image URL changes on each
                // load. hh is the 12-hour hour, so a morning and an afternoon time can give the
                // same value. bannerImageLink must not already carry a query string, because "?t="
                // is appended as is.
                SimpleDateFormat s = new SimpleDateFormat("ddMMyyyyhhmmss");
                String format = s.format(new Date());
                asyncImageLoader.LoadImageViewDrawable(bannerImageLink + "?t=" + format,
                        new AsyncImageLoader.ImageViewCallback() {

                            @Override
                            public void ImageLoaded(Drawable imageDrawable,
                                                    ImageView imageView, Handler mHandler) {
                                if (imageView != null
                                        && imageDrawable != null) {
                                    imageView.setImageDrawable(imageDrawable);
                                    // The click zone is set and the view logged only after a
                                    // non-null image arrives, so a failed banner load records no
                                    // view.
                                    setADCode(FAdClickZone);
                                    globalPub.ADLog(FAdViewZone, 0);
                                }

                            }
                        }, stockDetailGoldmanBg, null);

                String FDestLink = DestLink;
                goldman_disclaimer.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View arg0) {

                        // Each click opens the link from the saved JSON in whatever app handles
                        // ACTION_VIEW for that URI.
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

}
