/*
 * Inflates the ad video control layout into this view and keeps its play, pause and replay
 * buttons, seek bar, two time labels, mute pair and fullscreen pair in public fields. Four integer
 * status setters record values in fields and hide or lock controls right away. setPlayMode and
 * setMute then read those recorded statuses: the play group only switches when playButtonStatus is
 * 1, and mute icons only toggle while muteButtonStatus is 0. The status setters therefore need to
 * run before setPlayMode and setMute for their values to take effect.
 */
package com.lorvera.sdk.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvera.sdk.R;

public class LorveraVideoAdsControlView extends LinearLayout {

    /**
     * States passed to setPlayMode; each one makes exactly one of play, pause or replay visible,
     * and PAUSE shows the play button.
     */
    public enum LorveraVideoAdsPlayButtonStatus {
        LORVERA_VIDEO_ADS_PLAY_BUTTON_STATUS_PAUSE,
        LORVERA_VIDEO_ADS_PLAY_BUTTON_STATUS_PLAY,
        LORVERA_VIDEO_ADS_PLAY_BUTTON_STATUS_REPLAY
    }

    /**
     * Filled by init, which every constructor calls, so they are set before any setter runs; they
     * are public, so other classes can read them directly.
     */
    public ImageButton mPlayButton;
    public ImageButton mPauseButton;
    public ImageButton mReplayButton;
    public SeekBar mSeekBar;
    public TextView mTotalTimeLabelTextView;
    public TextView mTimeLabelTextView;
    public ImageButton mUnmuteButton;
    public ImageButton mMuteButton;
    public ImageButton mExpandFullScreenButton;
    public ImageButton mCollapseFullScreenButton;

    /**
     * Codes stored by the setters below; they stay 0 until a setter runs, which leaves setPlayMode
     * doing nothing to the play group.
     */
    public int muteButtonStatus;
    public int seekBarStatus;
    public int playButtonStatus;
    public int playerModeStatus;

    public LorveraVideoAdsControlView(Context context) {
        super(context);
        init();
    }

    public LorveraVideoAdsControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LorveraVideoAdsControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Status 0 hides all three play-group buttons; any other value is only stored, and only 1 lets
     * setPlayMode show one of them.
     */
    public void setPlayButtonStatus(int status) {
        playButtonStatus = status;
        if (status == 0) {
            mPlayButton.setVisibility(View.GONE);
            mPauseButton.setVisibility(View.GONE);
            mReplayButton.setVisibility(View.GONE);
        }
    }

    /**
     * 0 hides the bar and both labels, 1 disables dragging, and 2 enables it; a later 1 or 2 does
     * not make hidden views visible again.
     */
    public void setSeekBarStatus(int status) {
        seekBarStatus = status;
        if (status == 0) {
            mTotalTimeLabelTextView.setVisibility(View.GONE);
            mSeekBar.setVisibility(View.GONE);
            mTimeLabelTextView.setVisibility(View.GONE);
        } else if (status == 1) {
            mSeekBar.setEnabled(false);
        } else if (status == 2) {
            mSeekBar.setEnabled(true);
        }
    }

    /**
     * 1 fixes the mute button visible and 2 fixes unmute visible; any nonzero value also makes
     * setMute ignore later calls.
     */
    public void setMuteButtonStatus(int status) {
        muteButtonStatus = status;
        if (status == 1) {
            mUnmuteButton.setVisibility(View.GONE);
            mMuteButton.setVisibility(View.VISIBLE);
        } else if (status == 2) {
            mUnmuteButton.setVisibility(View.VISIBLE);
            mMuteButton.setVisibility(View.GONE);
        }
    }

    /**
     * 1 hides the play group and both fullscreen buttons, but setExpandToLandscape can still show
     * a fullscreen button again.
     */
    public void setPlayerModeStatus(int status) {
        playerModeStatus = status;
        if (status == 1) {
            mPlayButton.setVisibility(View.GONE);
            mPauseButton.setVisibility(View.GONE);
            mReplayButton.setVisibility(View.GONE);
            mExpandFullScreenButton.setVisibility(View.GONE);
            mCollapseFullScreenButton.setVisibility(View.GONE);
        }
    }

    public void init() {
        // Passing this as root attaches the inflated children here, so the findViewById calls
        // below search them.
        inflate(getContext(), R.layout.view_lorvera_video_ads_control, this);

        mPlayButton = (ImageButton) findViewById(R.id.lorvera_video_ads_control_play_button);
        mPauseButton = (ImageButton) findViewById(R.id.lorvera_video_ads_control_pause_button);
        mReplayButton = (ImageButton) findViewById(R.id.lorvera_video_ads_control_replay_button);
        mSeekBar = (SeekBar) findViewById(R.id.lorvera_video_ads_control_seek_bar);
        mTotalTimeLabelTextView = (TextView) findViewById(R.id.lorvera_video_ads_control_total_time_label);
        mTimeLabelTextView = (TextView) findViewById(R.id.lorvera_video_ads_control_time_label);
        mUnmuteButton = (ImageButton) findViewById(R.id.lorvera_video_ads_control_sound_off_button);
        mMuteButton = (ImageButton) findViewById(R.id.lorvera_video_ads_control_sound_on_button);
        mExpandFullScreenButton = (ImageButton) findViewById(R.id.lorvera_video_ads_control_expand_full_screen_button);
        mCollapseFullScreenButton = (ImageButton) findViewById(R.id.lorvera_video_ads_control_collapse_full_screen_button);
    }

    /**
     * Example: with playButtonStatus 1 and playerModeStatus 1, PAUSE first shows play, then the
     * check below hides it, so only REPLAY leaves a visible button; a null argument throws once
     * playButtonStatus is 1.
     */
    public void setPlayMode(LorveraVideoAdsPlayButtonStatus lorveraVideoAdsPlayButtonStatus) {
        if (playButtonStatus == 1 && lorveraVideoAdsPlayButtonStatus.equals(LorveraVideoAdsPlayButtonStatus.LORVERA_VIDEO_ADS_PLAY_BUTTON_STATUS_PAUSE)) {
            mPlayButton.setVisibility(View.VISIBLE);
            mPauseButton.setVisibility(View.GONE);
            mReplayButton.setVisibility(View.GONE);
        } else if (playButtonStatus == 1 && lorveraVideoAdsPlayButtonStatus.equals(LorveraVideoAdsPlayButtonStatus.LORVERA_VIDEO_ADS_PLAY_BUTTON_STATUS_PLAY)) {
            mPlayButton.setVisibility(View.GONE);
            mPauseButton.setVisibility(View.VISIBLE);
            mReplayButton.setVisibility(View.GONE);
        } else if (playButtonStatus == 1 && lorveraVideoAdsPlayButtonStatus.equals(LorveraVideoAdsPlayButtonStatus.LORVERA_VIDEO_ADS_PLAY_BUTTON_STATUS_REPLAY)) {
            mPlayButton.setVisibility(View.GONE);
            mPauseButton.setVisibility(View.GONE);
            mReplayButton.setVisibility(View.VISIBLE);
        }
        // Runs after the branch above, so player mode 1 overrides it for play and pause but not
        // for replay.
        if (playerModeStatus == 1) {
            mPlayButton.setVisibility(View.GONE);
            mPauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * true shows the unmute button and false shows the mute button; with a nonzero
     * muteButtonStatus nothing changes.
     */
    public void setMute(boolean mute) {
        if (muteButtonStatus == 0) {
            if (mute) {
                mUnmuteButton.setVisibility(View.VISIBLE);
                mMuteButton.setVisibility(View.GONE);
            } else {
                mUnmuteButton.setVisibility(View.GONE);
                mMuteButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Swaps expand and collapse visibility without checking playerModeStatus.
     */
    public void setExpandToLandscape(boolean expandToLandscape) {
        if (expandToLandscape) {
            mExpandFullScreenButton.setVisibility(View.GONE);
            mCollapseFullScreenButton.setVisibility(View.VISIBLE);
        } else {
            mExpandFullScreenButton.setVisibility(View.VISIBLE);
            mCollapseFullScreenButton.setVisibility(View.GONE);
        }
    }

}
