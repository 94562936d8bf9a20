/*
 * Turns an ad response into an action: onDataComplete trims the ad's target, maps it to a Target
 * through toTarget, and then either opens TranspageActivity with the ad's HTML, only sends the
 * ad's log URL, or hands the ad to the TPInventory singleton. If TPInventory reports a failure
 * through its back-fill callback, onAdFail calls startLoadOpx with zone "1902". The static
 * AppConstant.AdValues.tpIsOpened flag is shared state that blocks launching a second house-ad
 * activity while it is set.
 */
package com.zentetec.on.adController.transpage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zentetec.on.adController.AppConstant;
import com.zentetec.on.adController.ad_abstract.OpxAdController;
import com.zentetec.on.data.gson.OpenXAD.OpenXAD;
import com.zentetec.on.utilities.WebLog;
import com.zentetec.openx.ad.TranspageActivity;

public class TranspageController extends OpxAdController {

    /**
     * Used both as the source of the launch Intent and as the context passed to
     * TPInventory.getInstance.
     */
    private Activity m_Activity;

    private String _from;

    public enum Target {
        UNKNOWN,
        HOUSEAD,
        ADMOB,
        VPON
    }


    public TranspageController(Activity activity, String from) {
        m_Activity = activity;
        _from = from;
    }

    /**
     * String.matches must match the whole string, so "tp:12" gives HOUSEAD while "tp:" alone gives
     * UNKNOWN. "admob" matches in any letter case. A null argument throws NullPointerException.
     */
    public Target toTarget(String t) {
        if (t.equalsIgnoreCase("admob")) {
            return Target.ADMOB;
        }
        if (t.matches("tp:(.+)")) {
            return Target.HOUSEAD;
        }

        return Target.UNKNOWN;
    }

    @Override
    public void onDataComplete(OpenXAD openXAD) throws Exception {

        Log.d("yyr_test", "onDataComplete(.) >>> ad zone id: " + openXAD.getAd().getZoneid() + ", target: " + openXAD.getAd().getTarget());

        // Trimming lets a value such as " tp:5 " still be recognised. A null target throws here,
        // before any dispatch takes place.
        String ad_target = openXAD.getAd().getTarget().trim();

        switch (toTarget(ad_target)) {
            case HOUSEAD:
                // "tp:0" counts as a house ad with nothing to show, so only its log URL is sent
                // and no activity is started.
                if (ad_target.equalsIgnoreCase("tp:0")) {
                    lgLog(openXAD.getAd().getLogUrl());
                    break;
                }
                doTranpageHouseAdNormal(openXAD);
            break;
            case VPON:
            case ADMOB:
                // The log URL is sent before the inventory is asked to show the ad, so it is sent
                // even when that ad later fails and back-fills.
                lgLog(openXAD.getAd().getLogUrl());
                doTpInventory(openXAD);
                break;
            case UNKNOWN:
            default:
                break;
        }
    }

    /**
     * Puts the ad's HTML and its raw, untrimmed target into the extras, using "" for each when it
     * is empty. A null HTML or target would throw on isEmpty.
     */
    private void doTranpageHouseAdNormal(OpenXAD openXAD) {
        String contentString = "";

        if(!openXAD.getAd().getHtml().isEmpty())
            contentString = openXAD.getAd().getHtml();

        String adTarget = "";
        if(!openXAD.getAd().getTarget().isEmpty())
            adTarget= openXAD.getAd().getTarget();

        Bundle bundle = new Bundle();
        bundle.putString("contentString", contentString);
        bundle.putString("adTarget", adTarget);

        Intent intent = new Intent();
        intent.setClass(m_Activity,TranspageActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses an existing TranspageActivity instead of
        // stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtras(bundle);
        // The Intent is built before this check, so a duplicate call simply discards it. The flag
        // is set before startActivity, and nothing in this class clears it.
        if (AppConstant.AdValues.tpIsOpened) {
            return;
        }

        AppConstant.AdValues.tpIsOpened = true;
        m_Activity.startActivity(intent);
    }

    /**
     * Derives the target again, so this method also works when called directly. The back-fill
     * callback is installed before showAd, so a failure during showing reaches onAdFail. ADMOB
     * uses showAd index 0, VPON uses index 1, and any other target does nothing.
     */
    public void doTpInventory(OpenXAD openXAD) {
        Target target = toTarget(openXAD.getAd().getTarget().trim());

        TPInventory.getInstance(m_Activity).setBackFillInterface(new TPInventory.BackFillInterface() {
            @Override
            public void run() {
                TranspageController.this.onAdFail();
            }
        });
        switch (target) {
            case ADMOB:
                TPInventory.getInstance(m_Activity).showAd(0);
                break;
            case VPON:
                TPInventory.getInstance(m_Activity).showAd(1);

                break;
            default:
                break;
        }
    }


    public void onAdFail() {

        startLoadOpx("1902", "");
    }

    private void lgLog(String logUrl) {
       WebLog.getInstance().takeLog(logUrl);
    }

    @Override
    public void release() {
        super.release();
    }
}
