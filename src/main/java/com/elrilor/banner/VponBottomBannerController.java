/*
 * Places one Vpon banner in the given layout and reports its outcome through the height callback:
 * the measured height on success, or 0 and then the listener's onAdFail on failure. The banner
 * field is the shared state, so a second loadBottomBanner does nothing until release has cleared
 * it. Auto refresh is turned off, so each load asks for one ad.
 */
package com.elrilor.banner;

import android.content.Context;
import android.widget.LinearLayout;

import com.elrilor.OpenX;
import com.vpon.ads.VponAdListener;
import com.vpon.ads.VponAdRequest;
import com.vpon.ads.VponAdSize;
import com.vpon.ads.VponBanner;

/**
 * A Vpon banner in the bottom banner layout. Like AdmobBottomBannerController, it reports the
 * banner's height, 0 on failure, and asks the listener to try again when no ad comes.
 */
public class VponBottomBannerController {

    private Context _context;
    private VponBanner _vponBanner;
    private OpenX.OnOpenXOperationListener _opxListener;

    public VponBottomBannerController(Context context, OpenX.OnOpenXOperationListener opxListener) {
        _context = context;
        _opxListener = opxListener;
    }

    public void loadBottomBanner(LinearLayout rootView, final OpenX.ADheightInterface heightCallbackInterface) {
        if (_vponBanner != null)
            return;

        _vponBanner = new VponBanner(_context, "YOUR_VPON_LICENSE_KEY", VponAdSize.BANNER);
        _vponBanner.setAdListener(new VponAdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The field is checked because release may have cleared it before the SDK calls
                // back.
                if (heightCallbackInterface != null && _vponBanner != null) {
                    heightCallbackInterface.callback(_vponBanner.getMeasuredHeight());
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (heightCallbackInterface != null) {
                    heightCallbackInterface.callback(0);
                }
                if (_opxListener != null) {
                    _opxListener.onAdFail();
                }
            }
        });
        // The banner joins the layout before loadAd, so getMeasuredHeight in onAdLoaded can
        // measure it.
        rootView.addView(_vponBanner);

        VponAdRequest.Builder builder = new VponAdRequest.Builder();
        builder.setAutoRefresh(false);
        _vponBanner.loadAd(builder.build());
    }

    public void release() {
        if (_vponBanner != null) {
            _vponBanner.destroy();
            _vponBanner = null;
        }
    }
}
