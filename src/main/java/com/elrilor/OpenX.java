package com.elrilor;

import android.content.Context;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.zentetec.on.adControllerWithKotlin.openX.OpxAdController;
import com.zentetec.on.data.gson.OpenXAD.OpenXAD;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The base of the older banner and advert controllers: loads the ads of one zone, or of several
 * zones separated by "|", through the app's OpenX loader and hands each answer over as JSON
 * ({"ad": {"target", "html", "htmltemplate", "logUrl", ...}}).
 */
public abstract class OpenX {

    /** Told the height of the banner that was placed, 0 when none was. */
    public interface ADheightInterface {
        void callback(int height);

        /** Told the banner's background colour code; the older screens implement it. */
        void callback(String colorCode);
    }

    /** What a banner controller tells the controller that made it. */
    public interface OnOpenXOperationListener {
        void onAdFail();

        boolean handleHouseadClick(String url);
    }

    protected String _stockCode = "";
    protected String _keywords;

    private final ArrayList<OpxAdController> _loaders = new ArrayList<>();

    public OpenX(Context context) {
    }

    public void set_keywords(String keywords) {
        _keywords = keywords;
    }

    protected abstract void onDataReady(JSONObject data) throws JSONException, NullPointerException;

    protected abstract void onDataReady_multiple(JSONObject[] data_multiple) throws JSONException, NullPointerException;

    protected abstract int targetToType(String target);

    protected void loadOpenX(String zoneId) {
        load(new String[]{zoneId}, false);
    }

    protected void loadOpenX_multiple(String zones) {
        load(zones.split("\\|"), true);
    }

    // Each zone is loaded on its own; onDataReady_multiple runs once every zone has answered.
    private void load(final String[] zones, final boolean multiple) {
        final JSONObject[] results = new JSONObject[zones.length];
        final int[] answered = {0};
        for (int i = 0; i < zones.length; i++) {
            final int index = i;
            OpxAdController loader = new OpxAdController() {
                @Override
                protected void onAdDataComplete() {
                    if (!_loaders.contains(this)) {
                        return;
                    }
                    try {
                        try {
                            results[index] = toJson(getOpxAd());
                        } catch (JSONException | NullPointerException e) {
                            e.printStackTrace();
                            results[index] = null;
                        }
                        answered[0]++;
                        if (!multiple) {
                            onDataReady(results[index]);
                        } else if (answered[0] == zones.length) {
                            onDataReady_multiple(results);
                        }
                    } catch (JSONException | NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            };
            _loaders.add(loader);
            loader.startLoadOpxData(zones[i].trim(), OpxAdController.AdType.unkown, _stockCode);
        }
    }

    private static JSONObject toJson(OpenXAD ad) throws JSONException {
        return new JSONObject(new Gson().toJson(ad));
    }

    /**
     * The app's loader hands the fields over as plain text, so the value is returned as it is.
     */
    protected String decodeString(String value) {
        return value;
    }

    protected void clearWebView(WebView webView) {
        webView.stopLoading();
        webView.loadUrl("about:blank");
        webView.destroy();
    }

    public void release() {
        for (OpxAdController loader : _loaders) {
            loader.release();
        }
        _loaders.clear();
    }
}
