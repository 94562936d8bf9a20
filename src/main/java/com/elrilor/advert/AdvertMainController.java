/*
 * Fetches several ad zones in one request through the OpenX base class and sends each returned ad
 * to an AdMob banner or an HTML house-ad banner. loadAdvert stores the caller's view map, slot
 * indexes and callback, releases earlier banners, then requests the zones. Results arrive in
 * onDataReady_multiple as one JSON object per zone, matched by position to the slot indexes. Each
 * placed ad gets a container view in the shared SparseArray and is reported through
 * AdvertInterface.addContentAd. Banner controllers are kept in two lists so release can destroy
 * them before the next load. An AdMob load failure comes back through onAdFail, which reloads
 * every zone with a fixed zone id. handleHouseadClick turns house-ad URL schemes into activity
 * intents.
 */
package com.elrilor.advert;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.zentetec.on.R;
import com.zentetec.on.UI.CVideoForm;
import com.zentetec.on.UI.cAdWebView;
import com.elrilor.OpenX;
import com.elrilor.banner.AdmobBottomBannerController;
import com.elrilor.banner.HouseadBottomBannerController;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import com.zentetec.on.utilities.WebLog;

@SuppressLint("SetJavaScriptEnabled")
public class AdvertMainController extends OpenX implements OpenX.OnOpenXOperationListener {

    /**
     * Type codes passed to addContentAd. TYPE_NATIVE is produced by targetToType but has no case
     * in onDataReady_multiple, so native targets are only logged.
     */
    public static final int TYPE_NATIVE = 5;
    private static final int TYPE_ADMOB = 2;
    private static final int TYPE_UNKNOWN = -1;
    private static final int TYPE_HOUSEAD = 4;

    /**
     * Inflated for any slot that has no view yet. It must contain a LinearLayout with id
     * adcontainer, because both banner paths cast that view.
     */
    public int _containerLayoutRes = R.layout.adblock_item;

    /**
     * One slot index per requested zone, in zone order. It is cloned in loadAdvert, so later
     * changes to the caller's array do not move ads.
     */
    private int[] _adIndex;
    /**
     * Map from slot index to container view, owned by the caller. Missing slots are filled with
     * freshly inflated views.
     */
    private SparseArray<View> _layoutArr;

    private AdvertInterface _advertInterface;

    /**
     * Controllers created during the current load. They are kept only so release can destroy them.
     */
    private ArrayList<AdmobBottomBannerController> _admobArr;
    private ArrayList<HouseadBottomBannerController> _houseadArr;
    private Context _context;
    private WebView _lglogview;

    public AdvertMainController(Context context) {
        super(context);

        _context = context;

        _adIndex = null;
        _advertInterface = null;

        _houseadArr = new ArrayList<>();
        _admobArr = new ArrayList<>();

    }

    /**
     * State is stored before release and the request, so the result callbacks and a retry through
     * onAdFail see this call's views, indexes and interface.
     */
    public void loadAdvert(String zones, SparseArray<View> layoutArr, int[] stringArr, AdvertInterface advertInterface) {

        _layoutArr = layoutArr;

        _adIndex = stringArr.clone();

        _advertInterface = advertInterface;

        // Destroys banners from any previous load and empties both lists before new ones are
        // added.
        release();

        loadOpenX_multiple(zones);
    }

    @Override
    public void onAdFail() {
        //try again with a default tag-id
        loadAdvert("3234", _layoutArr, _adIndex, _advertInterface);
    }

    @Override
    public boolean handleHouseadClick(String _url) {

        Log.d("opx", "house ad click) " + _url);

        Uri mUri;
        Intent intent;

        try {
            if (_url.startsWith("http://") || _url.startsWith("https://")) {
                mUri = Uri.parse(_url);
                intent = new Intent(Intent.ACTION_VIEW, mUri);
                _context.startActivity(intent);
            } else if (_url.startsWith("video://")) {
                intent = new Intent();
                intent.setClass(_context, CVideoForm.class);
                Bundle bundle = new Bundle();
                bundle.putString("videoUrl", _url.replaceAll("video://", "http://"));
                intent.putExtras(bundle);
                _context.startActivity(intent);
            } else if (_url.startsWith("http-inhouse://")) {
                intent = new Intent();
                intent.setClass(_context, cAdWebView.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", _url.replace("http-inhouse", "http"));
                intent.putExtras(bundle);
                _context.startActivity(intent);
            } else if (_url.startsWith("https-inhouse://")) {
                intent = new Intent();
                intent.setClass(_context, cAdWebView.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", _url.replace("https-inhouse", "https"));
                intent.putExtras(bundle);
                _context.startActivity(intent);
            } else if (_url.startsWith("market:")) {
                String url = "";
                String packageName = "";
                if (_url.contains("details?id="))
                    packageName = _url.replace("market://details?id=", "");
                else
                    packageName = _url.replace("market://", "");

                url = "https://play.google.com/store/apps/details?id=" + packageName;
                mUri = Uri.parse(url);
                intent = new Intent(Intent.ACTION_VIEW, mUri);
                _context.startActivity(intent);
            } else if (_url.toLowerCase(Locale.US).indexOf("videoshare://") >= 0) {
                intent = new Intent();
                intent.setClass(_context, CVideoForm.class);
                Bundle bundle = new Bundle();
                bundle.putString("videoUrl", _url.replaceAll("videoshare://", "http://").replaceAll("videoShare://", "http://"));
                bundle.putString("sharead", "true");
                intent.putExtras(bundle);
                _context.startActivity(intent);
            } else if (_url.startsWith("telephone://")) {
                String urlWz = _url;
                urlWz = urlWz.replace("telephone://", "tel://");
                Intent Intent_dial = new Intent("android.intent.action.DIAL");
                Intent_dial.setData(Uri.parse(urlWz));
                _context.startActivity(Intent_dial);
            } else if (_url.startsWith("tel://")) {
                Intent Intent_dial = new Intent("android.intent.action.DIAL");
                Intent_dial.setData(Uri.parse(_url));
                _context.startActivity(Intent_dial);
            } else if (_url.startsWith("webview://")) { // webview openurl
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(_url.replace("webview://", "http://")));
                _context.startActivity(browserIntent);
            } else if (_url.startsWith("safari://")) { // safari openurl
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(_url.replace("safari://", "http://")));
                _context.startActivity(browserIntent);
            } else if (_url.indexOf("play.google.com") >= 0) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(_url));
                _context.startActivity(browserIntent);
            }

        } catch (Exception e) {
        }

        return true;
    }

    @Override
    protected void onDataReady(JSONObject result) throws JSONException, NullPointerException {

    }

    @Override
    protected void onDataReady_multiple(JSONObject[] result) throws JSONException, NullPointerException {

        for (int i = 0; i < result.length; i++) {
            int preCount = 0;
            for (int j = 0; j < i; j++) {
                // Earlier results that are null or lack ad.target are left out of the count.
                if (result[j] != null && result[j].has("ad") && result[j].optJSONObject("ad").has("target")) {
                    String preString = result[j].optJSONObject("ad").getString("target");
                    preString = decodeString(preString);

                    // An advert:0 target is only logged in dohousead and fills no slot, so it does
                    // not shift later ads.
                    if (!preString.trim().equalsIgnoreCase("advert:" + 0)) {
                        // did show it
                        preCount++;
                    }
                }
            }

            // Unlike the earlier results in the count, the current result must be non-null and
            // hold an ad object, or this line throws.
            String s = (decodeString(result[i].getJSONObject("ad").optString("target"))).trim();
            int adIndex = this.targetToIndex(s, _adIndex[i] + preCount);
            int adType = this.targetToType(s);
            switch (adType) {
                case TYPE_ADMOB:
                    Log.d("opx", "advert TYPE_ADMOB) " + s);
                    this.doadmob(result[i], adIndex);
                    break;
                case TYPE_HOUSEAD:
                    Log.d("opx", "advert TYPE_HOUSEAD) " + s);
                    this.dohousead(result[i], adIndex);
                    break;
                default:
                    //other
                    Log.d("opx", "advert unknown target) " + s);
                    break;
            }

        }
    }

    @Override
    protected int targetToType(String s) {
        return s.equalsIgnoreCase("admob") ? TYPE_ADMOB : s.contains("native") ? TYPE_NATIVE : s.contains("advert:") ? TYPE_HOUSEAD : TYPE_UNKNOWN;
    }

    /**
     * Only targets that split on colons into exactly three parts override the default. For
     * example, advert:eb:12 gives 12, while advert:5 or advert:eb:x keep the default.
     */
    protected int targetToIndex(String s, int defaultIndex) {
        if (s.contains("advert:")) {
            String[] arrString = s.split(":");
            if (arrString.length == 3) {
                try {
                    defaultIndex = Integer.parseInt(arrString[2]);
                } catch (Exception ex) {
                }
            }
        }
        return defaultIndex;
    }

    /**
     * Affects only containers inflated after this call.
     */
    public void setContainerLayoutRes(int containerLayout) {
        _containerLayoutRes = containerLayout;
    }

    /**
     * Sends the log URL first, then creates a banner with this controller as its failure listener,
     * so a failed AdMob load triggers onAdFail. addContentAd runs even when there is no view map.
     * A NullPointerException, for example from a null interface or a missing adcontainer, is
     * printed and placement stops.
     */
    private void doadmob(JSONObject jSONObject, int index) throws JSONException, NullPointerException {
        lgLog(jSONObject);

        AdmobBottomBannerController admob = new AdmobBottomBannerController(_context, "ca-mb-app-pub-0000000000000000/0000000000", this);
        _admobArr.add(admob);

        try {
            if (this._layoutArr != null) {
                View adLayout = null;
                // An existing view for the slot is reused; otherwise a new container is inflated
                // and stored for the caller.
                if (this._layoutArr.get(index) == null) {
                    adLayout = LayoutInflater.from(_context).inflate(_containerLayoutRes, null);
                    this._layoutArr.put(index, adLayout);
                }
                adLayout = this._layoutArr.get(index);

                // With no height callback, the banner just fades in when loaded and reports no
                // height.
                admob.loadBottomBanner((LinearLayout) adLayout.findViewById(R.id.adcontainer), AdSize.MEDIUM_RECTANGLE, null);


            }

            _advertInterface.addContentAd(index, TYPE_ADMOB);
        } catch (NullPointerException nullPointerException) {
            nullPointerException.printStackTrace();
        }

    }


    private void lgLog(JSONObject jSONObject) throws JSONException {
        // The ad's logUrl is decoded and trimmed before being handed to WebLog.
        String url = (decodeString(jSONObject.getJSONObject("ad").optString("logUrl"))).trim();
        WebLog.getInstance().takeLog(url);
    }

    private void dohousead(JSONObject jSONObject, int index) throws JSONException, NullPointerException {
        // The controller is tracked before the target check, so even log-only advert:0 ads are
        // released later.
        HouseadBottomBannerController _housead = new HouseadBottomBannerController(_context, this);
        _houseadArr.add(_housead);

        String target = decodeString(jSONObject.getJSONObject("ad").optString("target"));

        if (target.equalsIgnoreCase("advert:" + 0)) {
            // never appear.
            lgLog(jSONObject);
        } else {
            // targets containing "eb:" carry their markup under "htmltemplate"
            String htmlcode = null;
            String htmlcmd = "html";
            if (target.contains("eb:")) {
                htmlcmd = "htmltemplate";
            }

            // A missing or empty markup field leaves htmlcode null, which is passed through to the
            // banner as is.
            if (!jSONObject.getJSONObject("ad").has(htmlcmd) || jSONObject.getJSONObject("ad").optString(htmlcmd).isEmpty()) {
                htmlcode = null;
            } else {
                htmlcode = decodeString(jSONObject.getJSONObject("ad").optString(htmlcmd));
            }

            try {
                // Unlike doadmob, addContentAd is called here only when a view map exists.
                if (this._layoutArr != null) {
                    View adLayout = null;
                    if (this._layoutArr.get(index) == null) {
                        adLayout = LayoutInflater.from(_context).inflate(_containerLayoutRes, null);
                        this._layoutArr.put(index, adLayout);
                    }
                    adLayout = this._layoutArr.get(index);

                    _housead.loadBottomBanner((LinearLayout) adLayout.findViewById(R.id.adcontainer), htmlcode, target, null, "");
                    _advertInterface.addContentAd(index, TYPE_HOUSEAD);
                    Log.d("advert_test", "_housead");
                }
            } catch (NullPointerException nullPointerException) {
                nullPointerException.printStackTrace();
            }
        }
    }

    @Override
    public void release() {
        super.release();

        if (_houseadArr != null) {
            for (int i = 0; i < _houseadArr.size(); i++) {
                HouseadBottomBannerController houseAd = _houseadArr.get(i);
                if (houseAd != null) {
                    houseAd.release();
                }
            }
            _houseadArr.clear();
        }
        if (_admobArr != null) {
            for (int i = 0; i < _admobArr.size(); i++) {
                AdmobBottomBannerController admob = _admobArr.get(i);
                if (admob != null) {
                    admob.release();
                }
            }
            _admobArr.clear();
        }

        try {
            this.clearWebView(_lglogview);
        } catch (NullPointerException nullPointerException) {
            nullPointerException.printStackTrace();
        }
    }


}
