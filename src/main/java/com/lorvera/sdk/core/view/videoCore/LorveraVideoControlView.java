/*
 * Builds and drives the overlay of a video player: a centred buffering spinner, a full-size layer
 * with play, pause and replay buttons, and a bottom bar with progress, mute/unmute and
 * call-to-action controls. The host video view pushes state in through updatePlayerStatus,
 * updateControlView and the show/hide methods. Clicks travel back out through the
 * LorveraVideoControlViewListener. A set of visibility flags is worked out from the video state
 * and then applied by updateOverlayView. One Handler holds at most one pending delayed hide: each
 * scheduling method first clears every queued post, and hideOverlay and stopHidingOverlayView
 * clear it as well.
 */
package com.lorvera.sdk.core.view.videoCore;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lorvera.sdk.R;
import com.lorvera.sdk.core.view.LorveraVideoView;
import com.lorvera.sdk.utilities.LorveraLogController;
import com.lorvera.sdk.utilities.ViewIdGenerator;
import com.lorvera.sdk.video.view.LorveraVideoBottomControlView;

/**
 * Control View to control the Video Player.
 */
public class LorveraVideoControlView extends RelativeLayout {

    private View overlayView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton replayButton;
    private ProgressBar bufferingBar;

    /**
     * Wanted visibility of the three overlay buttons, set from the video state in
     * updateStatusOnUiThread; updateOverlayView turns them into real View visibility only while
     * the overlay is showing.
     */
    private boolean playButtonVisible = false;
    private boolean pauseButtonVisible = false;
    private boolean replayButtonVisible = false;
    /**
     * Starts true, so showControlBarAnimated returns early until hideControlBar has cleared it.
     */
    private boolean controlShowing = true; 

    /**
     * Once set by disableControlBar, nothing here clears it, so the bottom bar never fades in
     * again through showControlBarAnimated.
     */
    private boolean controlBarDisabled = false;
    private boolean overlayShowing = false;

    /**
     * Track whether the action and mute controls are currently shown; setupBottomControl sets them
     * false when the matching display mode is 1.
     */
    private boolean actionButtonShown = true;
    private boolean muteButtonShown = true;
    /**
     * Set while a mute-button fade started by showMuteBtnAndActionBtn or hideMuteBtnAndActionBtn
     * is in progress, and cleared when that fade ends; while it is set and a display mode is 1,
     * the sound and action clicks are ignored.
     */
    private boolean muteButtonBusy = false;

    private LorveraVideoBottomControlView bottomControlView;
    LorveraVideoView videoView;
    LorveraVideoControlViewListener listener;
    Context context;

    /**
     * Shared by every delayed hide; removeCallbacksAndMessages(null) throughout this class cancels
     * whatever hide is pending.
     */
    private Handler handler;

    /**
     * Callbacks raised when the user taps a control; each notify method checks for a null listener
     * first, so clicks are dropped quietly until one is set.
     */
    public interface LorveraVideoControlViewListener {
        public void didClickPlayButton();
        public void didClickPauseButton();
        public void didClickReplayButton();
        public void didClickToAction();
        void didClickCloseButton();
        public void didClickSoundButton(boolean isMute);
    }

    /**
     * videoView and context must be assigned before initViews, because the setup methods read the
     * activity, display metrics, modal URL and display modes from videoView; the Handler binds to
     * the Looper of the thread running this constructor.
     */
    public LorveraVideoControlView(LorveraVideoView videoView) {
        super(videoView.mContext);
        this.videoView = videoView;
        this.context = videoView.mContext;
        this.initViews();
        handler = new Handler();
    }

    public boolean getIsControlShowing() {
        return controlShowing;
    }

    public boolean getIsOverlayShowing() {
        return overlayShowing;
    }

    public void setmLorveraVideoControlViewListener(LorveraVideoControlViewListener listener) {
        this.listener = listener;
    }

    /**
     * Cancels any pending hide, then fades the bottom bar in; for a non-zero time it also
     * schedules hideOverlay after fadeOutTimeInSeconds * 1000 ms, so an argument of 3 posts the
     * hide 3000 ms later. A zero argument only shows the bar, with nothing scheduled.
     */
    public void showControlBarWithFadeOutTime(int fadeOutTimeInSeconds) {
        LorveraLogController.debug("[LorveraVideoControlView] showControlBarWithFadeOutTime " + fadeOutTimeInSeconds);
        
        handler.removeCallbacksAndMessages(null);

        if (fadeOutTimeInSeconds == 0) {
            this.showControlBarAnimated();
        }
        else {
            this.showControlBarAnimated();
            handler.postDelayed( new Runnable() {
                @Override public void run() {
                    hideOverlay();
                }
            },fadeOutTimeInSeconds*1000);
        }
    }

    public void disableControlBar() {
        LorveraLogController.debug("[LorveraVideoControlView] disableControlBar");
        controlBarDisabled = true;
    }

    /**
     * Fades the bottom bar from alpha 0 to 1 over 200 ms. The bar is made visible and clickable
     * only in onAnimationEnd, through updateCloseRegionWhenAnimationEnd, while controlShowing
     * flips to true at once so a second call during the fade does nothing.
     */
    private void showControlBarAnimated() {

        LorveraLogController.debug("[LorveraVideoControlView] disableControlBar = " + controlBarDisabled);
        LorveraLogController.debug("[LorveraVideoControlView] isControlShowing = " + controlShowing);
        if (controlBarDisabled || controlShowing) return;

        LorveraLogController.debug("[LorveraVideoControlView] showControlBar");

        final Animation animation = new AlphaAnimation(0, 1);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(200);
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(animation);

        bottomControlView.startAnimation(set);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                updateCloseRegionWhenAnimationEnd();
            }
        });
        controlShowing = true;
    }

    /**
     * Starts one shared 500 ms fade-in on the overlay layer and on each button marked visible, and
     * marks the overlay as showing before the views change. onAnimationStart then calls
     * updateOverlayView, which makes those views VISIBLE at the moment the fade begins. The call
     * does nothing if the overlay is already showing.
     */
    public void showOverlay() {
        if (!overlayShowing) {
            LorveraLogController.debug("[LorveraVideoControlView] showOverlay false -> true");
            overlayShowing = true;
            final Animation animation = new AlphaAnimation(0, 1);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(500);
            AnimationSet set = new AnimationSet(false);
            set.addAnimation(animation);

            if (overlayView != null)
                overlayView.startAnimation(set);

            if (playButton != null && playButtonVisible)
                playButton.startAnimation(set);

            if (pauseButton != null && pauseButtonVisible)
                pauseButton.startAnimation(set);

            if (replayButton != null && replayButtonVisible)
                replayButton.startAnimation(set);

            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    updateOverlayView();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
        }
    }

    /**
     * Called at the end of the bottom bar fade-in so the bar is shown and takes taps only once it
     * is fully opaque.
     */
    public void updateCloseRegionWhenAnimationEnd() {
        bottomControlView.setVisibility(View.VISIBLE);
        bottomControlView.setClickable(true);
    }

    /**
     * With a non-empty modal URL, the action button shows the title padded with one space on each
     * side. Otherwise the action view is hidden and actionBtnNeverShow is set, which stops
     * showMuteBtnAndActionBtn from bringing it back later.
     */
    public void updateClickToActionText() {
        if (bottomControlView.mActionButton != null) {
            if (videoView.mLorveraModal.getUrl() != null && !videoView.mLorveraModal.getUrl().isEmpty()) {
                bottomControlView.mActionButton.setText(" " + videoView.getClickToActionTitle() + " ");
            }
            else {
                bottomControlView.mActionView.setVisibility(View.GONE); 
                bottomControlView.actionBtnNeverShow = true;
            }
        }
    }

    public void updatePlayerModeStatus(){
        bottomControlView.setPlayerModeStatus(videoView.getmPlayerModeStatus());
    }


    /**
     * Mirror of showControlBarAnimated: controlShowing becomes false at once, and the bar turns
     * INVISIBLE and unclickable only after the 200 ms fade-out ends, so it still takes taps while
     * fading.
     */
    private void hideControlBar() {
        LorveraLogController.debug("[LorveraVideoControlView] isControlShowing = " + controlShowing);
        if (!controlShowing) return;

        LorveraLogController.debug("[LorveraVideoControlView] hideControlBar");

        final Animation animation = new AlphaAnimation(1, 0);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(200);
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(animation);

        bottomControlView.startAnimation(set);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomControlView.setVisibility(View.INVISIBLE);
                bottomControlView.setClickable(false);
            }
        });
        controlShowing = false;
    }

    public void hideOverlay() {
        hideOverlay(false);        
    }

    /**
     * Leaves the overlay up while the video is paused by the user, and also after it has finished
     * unless force is true. Otherwise it fades the overlay and the visible buttons out over 500
     * ms. overlayShowing is cleared first, so the updateOverlayView call in onAnimationEnd sets
     * everything to GONE, and any pending delayed hide is cancelled.
     */
    public void hideOverlay(boolean force) {

        if (videoView.getVideoState() == LorveraVideoView.STATE_VIDEO_PAUSE && videoView.getIsUserPause()) {
            return;
        } 
        if (videoView.getVideoState() == LorveraVideoView.STATE_VIDEO_FINISH && !force) {
            return;
        } 

        if (overlayShowing) {
            overlayShowing = false;
            final Animation animation = new AlphaAnimation(1, 0);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(500);
            AnimationSet set = new AnimationSet(false);
            set.addAnimation(animation);

            if (overlayView != null)
                overlayView.startAnimation(set);

            if (playButton != null && playButtonVisible)
                playButton.startAnimation(set);

            if (pauseButton != null && pauseButtonVisible)
                pauseButton.startAnimation(set);

            if (replayButton != null && replayButtonVisible)
                replayButton.startAnimation(set);

            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    updateOverlayView();
                }
            });

            handler.removeCallbacksAndMessages(null);
        }
    }

    public void updatePlayerStatus() {
        this.updateStatusOnUiThread();
    }

    /**
     * Converts the position to a whole percent with integer division: duration 200000 and position
     * 50000 give 5000000 / 200000 = 25. A zero duration leaves the bar at 0 rather than dividing
     * by zero. currentPosition * 100 is computed as an int, so positions above Integer.MAX_VALUE /
     * 100 (21474836) overflow.
     */
    public void updateControlView(int duration, int currentPosition) {
        int percent = 0;
        if (duration != 0) {
            percent = (currentPosition * 100 / duration);
        }
        bottomControlView.mProgressBar.setProgress(percent);
    }

    /**
     * Passes muteButtonShown along so the bottom bar can tell whether the mute controls are meant
     * to be displayed while it switches between the mute and unmute icons.
     */
    public void setControlViewMute(boolean isMute) {
        bottomControlView.setMute(isMute, muteButtonShown);
    }

    public void updateFullScreenStatus(boolean isFullScreen) {
        if (isFullScreen) {
            bottomControlView.setExpandToLandscape(true);
        }
        else {             
            bottomControlView.setExpandToLandscape(false);
        }
    }

    /**
     * Applies the flags to the views. While the overlay is showing, each button is VISIBLE only if
     * its flag is set and GONE otherwise. When the overlay is hidden, the layer and all buttons
     * are GONE whatever their flags say.
     */
    public void updateOverlayView() {
        LorveraLogController.debug("[LorveraVideoControlView] updateOverlayView");
        LorveraLogController.debug("[LorveraVideoControlView] isOverlayShowing: " + overlayShowing);

        if (overlayShowing) {
            overlayView.setVisibility(View.VISIBLE);
            if (playButton != null && playButtonVisible) {
                playButton.setVisibility(View.VISIBLE);
            }
            else {
                playButton.setVisibility(View.GONE);
            }
            if (pauseButton != null && pauseButtonVisible){
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
            if (replayButton != null && replayButtonVisible) {
                replayButton.setVisibility(View.VISIBLE);
            }
            else {
                replayButton.setVisibility(View.GONE);
            }
        }
        else {
            overlayView.setVisibility(View.GONE);
            if (playButton != null)
                playButton.setVisibility(View.GONE);
            if (pauseButton != null)
                pauseButton.setVisibility(View.GONE);
            if (replayButton != null)
                replayButton.setVisibility(View.GONE);
        }
    }

    /**
     * Posts to the UI thread through the Activity, so context must be an Activity or the cast
     * throws ClassCastException; the state read and the view changes all happen inside the posted
     * Runnable.
     */
    private void updateStatusOnUiThread() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LorveraLogController.debug("[LorveraVideoControlView] updateStatus : " + videoView.getVideoState());
                // Finished: only replay is offered.
                if (videoView.getVideoState() == LorveraVideoView.STATE_VIDEO_FINISH) {
                    LorveraLogController.debug("[LorveraVideoControlView] updateStatus : STATE_VIDEO_FINISH");
                    // Finished
                    playButtonVisible = false;
                    pauseButtonVisible = false;
                    replayButtonVisible = true;
                }
                else if (videoView.getVideoState() == LorveraVideoView.STATE_VIDEO_PAUSE) {
                    LorveraLogController.debug("[LorveraVideoControlView] updateStatus : STATE_VIDEO_PAUSE");
                    LorveraLogController.debug("[LorveraVideoControlView] getCurrentPosition() : " + videoView.playerView.mp.getCurrentPosition());
                    // Paused
                    if (videoView.playerView.mp.getCurrentPosition() == 0) { //Start status
                        playButtonVisible = true;
                        pauseButtonVisible = false;
                        replayButtonVisible = false;
                    }
                    else {//Normal Pause
                        playButtonVisible = true;
                        pauseButtonVisible = false;
                        replayButtonVisible = true;
                    }
                }
                else if (videoView.getVideoState() == LorveraVideoView.STATE_VIDEO_PLAY) {
                    LorveraLogController.debug("[LorveraVideoControlView] updateStatus : STATE_VIDEO_PLAY");
                    // Playing
                    playButtonVisible = false;
                    pauseButtonVisible = true;
                    replayButtonVisible = true;
                }

                LorveraVideoControlView.this.updateOverlayView();

                // The spinner uses INVISIBLE rather than GONE, so it keeps its place in the
                // centred layout.
                if (videoView.mIsBuffering) {
                    LorveraLogController.debug("[LorveraVideoControlView] mIsBuffering: " + videoView.mIsBuffering);
                    bufferingBar.setVisibility(View.VISIBLE);
                }
                else {
                    LorveraLogController.debug("[LorveraVideoControlView] mIsBuffering: " + videoView.mIsBuffering);
                    bufferingBar.setVisibility(View.INVISIBLE);
                }

            }
        });
    }

    /**
     * Order sets the z-order in this RelativeLayout: children added later draw on top. The bottom
     * bar therefore sits above the button overlay, which sits above the buffering spinner.
     */
    private void initViews() {
        this.setupProgressBar();
        this.setupOverlayButtons();
        this.setupBottomControl();
    }

    private void setupOverlayButtons() {
        LinearLayout overlayView = (LinearLayout) videoView.mActivity.getLayoutInflater()
            .inflate(R.layout.view_video_player_overlaybuttons, null);
        // MATCH_PARENT in both directions makes the button layer cover the whole player.
        overlayView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        // Returning false leaves touches unconsumed, so they reach the buttons and whatever
        // handles touches behind this layer.
        overlayView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
 
        //init view
        this.overlayView = overlayView;
        playButton = (ImageButton)overlayView.findViewById(R.id.lorvera_video_player_control_overlay_play_button);
        pauseButton = (ImageButton)overlayView.findViewById(R.id.lorvera_video_player_control_overlay_pause_button);
        replayButton = (ImageButton)overlayView.findViewById(R.id.lorvera_video_player_control_overlay_replay_button);


        // Each button starts GONE and forwards a click only while overlayShowing is true. A tap
        // that lands on a button still fading out after hideOverlay has cleared the flag is
        // therefore ignored.
        playButton.setVisibility(View.GONE);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (overlayShowing) 
                    onPlayButtonClicked();
            }
        });
        pauseButton.setVisibility(View.GONE);
        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (overlayShowing) 
                    onPauseButtonClicked();
            }
        });
        replayButton.setVisibility(View.GONE);
        replayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (overlayShowing) 
                    onReplayButtonClicked();
            }
        });

 
        this.addView(overlayView);        
    }  

    private void setupBottomControl() {
        bottomControlView = new LorveraVideoBottomControlView(context);
        // Takes its starting mode from the video view; updatePlayerModeStatus re-applies it later.
        bottomControlView.setPlayerModeStatus(videoView.getmPlayerModeStatus());
        // A generated id gives the bar a distinct id inside this layout.
        int bottomViewId = ViewIdGenerator.generateViewId();
        bottomControlView.setId(bottomViewId);
        LayoutParams bottomControlViewParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, 
                LayoutParams.WRAP_CONTENT);

        // Pins the bar to the bottom edge; WRAP_CONTENT keeps it only as tall as its own content.
        bottomControlViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        bottomControlView.setLayoutParams(bottomControlViewParams);

        // The unmute view sends needMute false and the mute view sends true. Both clicks are
        // ignored once the video is finished or paused, and, in display mode 1, while a show/hide
        // fade of the mute button is still running.
        bottomControlView.mUnMuteView.setOnClickListener(new OnClickListener() {
             @Override
             public void onClick(View v) {
                 if (videoView.getVideoState() == LorveraVideoView.STATE_VIDEO_FINISH || videoView.getVideoState() == LorveraVideoView.STATE_VIDEO_PAUSE
                     || (videoView.mMuteButtonDisplay == 1 && muteButtonBusy))
                     return;
                 notifySoundClicked(false);
             }
        });

        bottomControlView.mMuteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.getVideoState() == LorveraVideoView.STATE_VIDEO_FINISH || videoView.getVideoState() == LorveraVideoView.STATE_VIDEO_PAUSE
                    || (videoView.mMuteButtonDisplay == 1 && muteButtonBusy))
                    return;
                notifySoundClicked(true);
            }
        });

        // The action listener is attached only when the modal has a non-empty URL, so without a
        // URL a tap on the action view calls nothing here.
        if (videoView.mLorveraModal.getUrl() != null && videoView.mLorveraModal.getUrl().length() > 0) {
            bottomControlView.mActionView.setOnClickListener(new OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     if (videoView.mClickToActionDisplay == 1 && muteButtonBusy) 
                         return;
                     notifyToActionClicked();
                 }
            });
        }

        // Display mode 1 means the control starts hidden and is revealed only through
        // showMuteBtnAndActionBtn. The shown flags are cleared to match, so the first show call
        // goes ahead.
        if (videoView.mClickToActionDisplay == 1) {
            LorveraLogController.debug("[LorveraVideoControlView] hide action first");
            actionButtonShown = false;
            bottomControlView.mActionView.setVisibility(View.GONE);
        }
        if (videoView.mMuteButtonDisplay == 1) {
            LorveraLogController.debug("[LorveraVideoControlView] hide mute first");
            muteButtonShown = false;
            bottomControlView.mMuteView.setVisibility(View.GONE);
            bottomControlView.mUnMuteView.setVisibility(View.GONE);
        }

        this.addView(bottomControlView);
    }

    private void setupProgressBar() {
        bufferingBar = new ProgressBar(videoView.mActivity);
        bufferingBar.setVisibility(View.INVISIBLE);
        // Converts 150 dp to pixels with the video view's display metrics; at a density of 2.0
        // this gives a 300 px square.
        int bufferingBarSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150,videoView.displayMetrics);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                bufferingBarSize, bufferingBarSize);
        RelativeLayout.LayoutParams bufferingBarParams = params;
        // Both rules together centre the spinner in this layout.
        bufferingBarParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bufferingBarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bufferingBar.setLayoutParams(bufferingBarParams);
        this.addView(bufferingBar);
    }

    //------ Handle click event -----
    private void onPlayButtonClicked() {
        notifyPlayClicked();
    }

    private void onPauseButtonClicked() {
        notifyPauseClicked();
    }

    private void onReplayButtonClicked() {
        notifyReplayClicked();
    }

    //------ Call to listener -----
    private void notifyPlayClicked() {
        LorveraLogController.debug("[LorveraVideoControlView] didClickPlayButton");
        if (this.listener != null)
            this.listener.didClickPlayButton();
    }

    private void notifyPauseClicked() {
        LorveraLogController.debug("[LorveraVideoControlView] didClickPauseButton");
        if (this.listener != null)
            this.listener.didClickPauseButton();
    }

    private void notifyReplayClicked() {
        LorveraLogController.debug("[LorveraVideoControlView] didClickReplayButton");
        if (this.listener != null)
            this.listener.didClickReplayButton();
    }

    private void notifySoundClicked(boolean needMute) {
        LorveraLogController.debug("[LorveraVideoControlView] didClickSoundButton :" + (needMute?"Mute":"Un Mute"));
        if (this.listener != null)
            this.listener.didClickSoundButton(needMute);
    }

    private void notifyToActionClicked() {
        LorveraLogController.debug("[LorveraVideoControlView] didClicktoAction");
        if (this.listener != null)
            this.listener.didClickToAction();
    }

    /**
     * Replaces any pending hide with a single delayed hide of the overlay and of the mute and
     * action controls; timeoutInSeconds * 1000 turns 5 into 5000 ms, and 0 runs the hide on the
     * next pass of the Handler's looper.
     */
    public void setHideOverlayTimeout(int timeoutInSeconds) {

        handler.removeCallbacksAndMessages(null);
        handler.postDelayed( new Runnable() {
            @Override public void run() {
                hideOverlay();
                hideMuteBtnAndActionBtn();
            }
        },timeoutInSeconds*1000);

    }


    /**
     * The shown flags are set before the Runnable is posted, so calls repeated before the UI
     * thread runs it do not queue extra fade-ins. The action control is skipped when it is not in
     * display mode 1, is already shown, or was marked never-show by updateClickToActionText.
     */
    public void showMuteBtnAndActionBtn() {
        LorveraLogController.debug("mControlView.mIsMute: " + bottomControlView.mIsMute);

        if (videoView.mClickToActionDisplay == 1  && !actionButtonShown && !bottomControlView.actionBtnNeverShow) {

            actionButtonShown = true;

            videoView.mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    Animation animation = new AlphaAnimation(0f, 1f);
                    animation.setDuration(500);

                    animation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            // The view becomes VISIBLE as the 500 ms fade-in starts, so the alpha
                            // change can be seen.
                            bottomControlView.mActionView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {}

                        @Override
                        public void onAnimationEnd(Animation animation) {}
                    });
                    bottomControlView.mActionView.startAnimation(animation);
                }
            });
        }
        if (videoView.mMuteButtonDisplay == 1 && !muteButtonShown) {
            
            muteButtonShown = true;

            videoView.mActivity.runOnUiThread(new Runnable() {
                public void run() {
                     
                    Animation animation = new AlphaAnimation(0f, 1f);
                    animation.setDuration(500);
                    
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                                // Only the control matching the current state is shown: the mute
                                // view while unmuted, the unmute view while muted.
                                if (!bottomControlView.mIsMute) 
                                    bottomControlView.mMuteView.setVisibility(View.VISIBLE);
                                else
                                    bottomControlView.mUnMuteView.setVisibility(View.VISIBLE);
                             
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {}

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The end of the fade-in makes both sound views clickable again and
                            // clears the busy flag that blocks sound clicks.
                            bottomControlView.mMuteView.setClickable(true);
                            bottomControlView.mUnMuteView.setClickable(true);
                            muteButtonBusy = false;
                        }
                    });

                    if (!bottomControlView.mIsMute) 
                        bottomControlView.mMuteView.startAnimation(animation);
                    else
                        bottomControlView.mUnMuteView.startAnimation(animation);

                    // If a fade is already busy, the new fade still starts but the clickable and
                    // busy state are left as they are. Otherwise both sound views are locked until
                    // onAnimationEnd releases them.
                    if (muteButtonBusy) return;

                    muteButtonBusy = true;
                    bottomControlView.mMuteView.setClickable(false);
                    bottomControlView.mUnMuteView.setClickable(false);
                }
            });           
        } 
    }

    /**
     * Like hideOverlay, this returns early while the video is paused by the user. Otherwise, for
     * each control in display mode 1 that is currently shown, it clears the flag at once and fades
     * the view out over 500 ms on the UI thread.
     */
    public void hideMuteBtnAndActionBtn() {

        if (videoView.getVideoState() == LorveraVideoView.STATE_VIDEO_PAUSE && videoView.getIsUserPause()) {
            return;
        } 

        LorveraLogController.debug("mControlView.mIsMute: " + bottomControlView.mIsMute);

        if (videoView.mClickToActionDisplay == 1  && actionButtonShown) {

            actionButtonShown = false;

            videoView.mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    Animation animation = new AlphaAnimation(1f, 0f);
                    animation.setDuration(500);
                    
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {}

                        @Override
                        public void onAnimationRepeat(Animation animation) {}

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // GONE is set only after the fade-out ends, so the view stays visible
                            // while its alpha drops to 0.
                            bottomControlView.mActionView.setVisibility(View.GONE);
                        }
                    });
                    bottomControlView.mActionView.startAnimation(animation);
                }
            });
           
        }
        if (videoView.mMuteButtonDisplay == 1 && muteButtonShown) {
            
            muteButtonShown = false;

            videoView.mActivity.runOnUiThread(new Runnable() {
                public void run() {
                     
                    Animation animation = new AlphaAnimation(1f, 0f);
                    animation.setDuration(500);
                    
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {}

                        @Override
                        public void onAnimationRepeat(Animation animation) {}

                        @Override
                        public void onAnimationEnd(Animation animation) {  
                            // Hides whichever sound view matches the current mute state when the
                            // fade ends, then unlocks both views and clears the busy flag.
                            if (!bottomControlView.mIsMute)  
                                bottomControlView.mMuteView.setVisibility(View.GONE);
                            else  
                                bottomControlView.mUnMuteView.setVisibility(View.GONE);

                            bottomControlView.mMuteView.setClickable(true);
                            bottomControlView.mUnMuteView.setClickable(true);
                            muteButtonBusy = false;
                        }
                    });

                     
                    if (!bottomControlView.mIsMute) 
                        bottomControlView.mMuteView.startAnimation(animation);
                    else
                        bottomControlView.mUnMuteView.startAnimation(animation);
                    
                    // The same busy check as in showMuteBtnAndActionBtn: a fade that starts while
                    // another is running does not lock the views again.
                    if (muteButtonBusy) return;

                    muteButtonBusy = true;
                    bottomControlView.mMuteView.setClickable(false);
                    bottomControlView.mUnMuteView.setClickable(false);
                }
            });
        } 
    }

    /**
     * Cancels every pending delayed hide on the Handler, both the overlay timeout and the
     * control-bar fade-out, and leaves the current visibility as it is.
     */
    public void stopHidingOverlayView(){
        handler.removeCallbacksAndMessages(null);
    }
}
