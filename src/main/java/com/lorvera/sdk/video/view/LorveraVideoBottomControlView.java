/*
 * Inflates the bottom control strip, which has a progress bar, a mute and unmute pair wrapped in
 * layouts, and an action button. It starts with the mute flag true but does not change any
 * visibility at that point. setMute swaps the two wrapper views and records the flag.
 * setExpandToLandscape switches the strip height and the wrapper paddings between landscape and
 * portrait dimension resources. muteButtonStatus, playerModeStatus and actionBtnNeverShow are only
 * stored here for other classes to read.
 */
package com.lorvera.sdk.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvera.sdk.R;
import com.lorvera.sdk.utilities.LorveraLogController;

public class LorveraVideoBottomControlView extends LinearLayout {

    /**
     * Not read or written anywhere in this class.
     */
    public int muteButtonStatus;

    /**
     * Written only by setPlayerModeStatus and not read in this class.
     */
    public int playerModeStatus;

    public RelativeLayout mControlView;
    public ProgressBar mProgressBar;
    public ImageButton mUnmuteButton;
    public ImageButton mMuteButton;
    public TextView mActionButton;

    /**
     * setMute toggles these wrappers, not the buttons, and setExpandToLandscape pads them.
     */
    public RelativeLayout mUnMuteView;
    public RelativeLayout mMuteView;
    public RelativeLayout mActionView;

    /**
     * Holds the last value given to setMute; it starts as true in init.
     */
    public boolean mIsMute;

    /**
     * Not read in this class.
     */
    public boolean actionBtnNeverShow = false;

    public LorveraVideoBottomControlView(Context context) {
        super(context);
        init();
    }

    public LorveraVideoBottomControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LorveraVideoBottomControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    
    public void setPlayerModeStatus(int status) {
        playerModeStatus = status;
    }

    public void init() {
        inflate(getContext(), R.layout.view_lorvera_video_bottom_control, this);

        mControlView = (RelativeLayout) findViewById(R.id.lorvera_video_control_view);
        mProgressBar = (ProgressBar) findViewById(R.id.lorvera_video_progress);
        // mUnmuteButton binds the sound_on id and mMuteButton binds the sound_off id.
        mUnmuteButton = (ImageButton) findViewById(R.id.lorvera_video_sound_on_button);
        mMuteButton = (ImageButton) findViewById(R.id.lorvera_video_sound_off_button);
        mActionButton = (TextView) findViewById(R.id.lorvera_video_action_btn);

        mUnMuteView = (RelativeLayout) findViewById(R.id.lorvera_video_sound_on_view);
        mMuteView = (RelativeLayout) findViewById(R.id.lorvera_video_sound_off_view);
        mActionView = (RelativeLayout) findViewById(R.id.lorvera_video_action_view);
        // Only the flag is set here, so the layout's own visibility decides which icon shows until
        // setMute is called.
        mIsMute = true;
    }

    public void setMute(boolean mute) {
        // Delegates with changeView true, so the views always follow the flag.
        setMute(mute, true);
    }

    /**
     * With changeView false, only mIsMute is updated and both wrappers keep their current
     * visibility.
     */
    public void setMute(boolean isMute, boolean changeView) {
        if (changeView) {
            if (isMute) {
                LorveraLogController.debug("[LorveraVideoBottomControlView] mute");
                mUnMuteView.setVisibility(View.VISIBLE);
                mMuteView.setVisibility(View.GONE);
            } else {
                LorveraLogController.debug("[LorveraVideoBottomControlView] unmute");
                mUnMuteView.setVisibility(View.GONE);
                mMuteView.setVisibility(View.VISIBLE);
            }
        }
        // Set on both paths, after any view change.
        mIsMute = isMute;
    }

    public void setExpandToLandscape(boolean expandToLandscape) {
        if (expandToLandscape) {
            // The height is edited on the existing params object; padding is left and bottom for
            // the mute wrappers, and right and bottom for the action wrapper.
            MarginLayoutParams layoutParams = (MarginLayoutParams) mControlView.getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.lorvera_video_control_view_height_landscape);
            mUnMuteView.setPadding(getResources().getDimensionPixelSize(R.dimen.lorvera_video_mute_btn_margin_right_landscape), 0, 0, getResources().getDimensionPixelSize(R.dimen.lorvera_video_mute_btn_margin_bottom_landscape));
            mMuteView.setPadding(getResources().getDimensionPixelSize(R.dimen.lorvera_video_mute_btn_margin_right_landscape), 0, 0, getResources().getDimensionPixelSize(R.dimen.lorvera_video_mute_btn_margin_bottom_landscape));
            mActionView.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.lorvera_video_action_btn_margin_right_landscape), getResources().getDimensionPixelSize(R.dimen.lorvera_video_action_btn_margin_bottom_landscape));
        } else {
            // Mirrors the landscape branch, using the non-landscape dimension resources.
            MarginLayoutParams layoutParams = (MarginLayoutParams) mControlView.getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.lorvera_video_control_view_height);
            mUnMuteView.setPadding(getResources().getDimensionPixelSize(R.dimen.lorvera_video_mute_btn_margin_right), 0, 0, getResources().getDimensionPixelSize(R.dimen.lorvera_video_mute_btn_margin_bottom));
            mMuteView.setPadding(getResources().getDimensionPixelSize(R.dimen.lorvera_video_mute_btn_margin_right), 0, 0, getResources().getDimensionPixelSize(R.dimen.lorvera_video_mute_btn_margin_bottom));
            mActionView.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.lorvera_video_action_btn_margin_right), getResources().getDimensionPixelSize(R.dimen.lorvera_video_action_btn_margin_bottom));
        }
    }

}
