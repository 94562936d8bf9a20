/*
 * WebView for a popup that forwards layout and window-visibility changes to the
 * LorveraPopupActivity set through setPopUpActivity; until one is set, both overrides only run the
 * WebView's own handling.
 */
package com.lorvera.sdk.core.view;

import android.content.Context;

import com.lorvera.sdk.core.activity.LorveraPopupActivity;

public class LorveraPopupWebView extends LorveraWebView
{
    LorveraPopupActivity popupActivity;

    public LorveraPopupWebView(Context context) {
        super(context);
    }

    public void setPopUpActivity(LorveraPopupActivity  popupActivity) {
        this.popupActivity = popupActivity;
    }

    /**
     * The layout is forwarded after super, so the activity sees the completed layout; the
     * visibility change below is forwarded before super.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);
        if(popupActivity != null && popupActivity instanceof LorveraPopupActivity) {
            popupActivity.onLayoutChange(changed, left, top, right, bottom);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {

        if(popupActivity != null && popupActivity instanceof LorveraPopupActivity) {
            popupActivity.onWindowVisibleChanged(visibility);
        }
        super.onWindowVisibilityChanged(visibility);

    }

}
