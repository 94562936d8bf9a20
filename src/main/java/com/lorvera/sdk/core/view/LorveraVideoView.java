/*
 * A RelativeLayout that plays one video ad. It stacks a player view and a full-size control
 * overlay, and it is the listener for both. Options from the modal decide the click-to-action
 * text, the display flags and whether playback starts on its own. Player callbacks (created,
 * ready, size, progress, finish, fail) and control callbacks (play, pause, replay, sound, action,
 * close) update the shared videoState and viewState fields. Each tracking event is sent at most
 * once per instance. Playback is paused or resumed from the view's on-screen position, and local
 * broadcasts can pause, resume or mute it. destroy() undoes the receiver registration, the
 * orientation change and the player.
 */
package com.lorvera.sdk.core.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorvera.sdk.core.modal.ad.LorveraModal;
import com.lorvera.sdk.core.modal.ad.LorveraModalOption;
import com.lorvera.sdk.core.view.videoCore.LorveraVideoControlView;
import com.lorvera.sdk.core.view.videoCore.LorveraVideoPlayerView;
import com.lorvera.sdk.utilities.Helper.NetworkHelper.LorveraNetworkManager;
import com.lorvera.sdk.utilities.LorveraLogController;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Implements both child-view listener interfaces, so the player and the control view report their
 * events back into this class. The class then turns those events into state changes, tracking
 * calls and callbacks to its own listener.
 */
@SuppressLint({"ViewConstructor"})
public class LorveraVideoView extends RelativeLayout implements
        LorveraVideoControlView.LorveraVideoControlViewListener, LorveraVideoPlayerView.LorveraVideoPlayViewListener {

    // Values meant for viewState. calculateVideoBannerOnScreen returns early when viewState equals
    // STATE_EXPANDED. Other methods store the STATE_VIDEO_* numbers in viewState as well.
    public static final int STATE_DEFAULT = 1;
    public static final int STATE_EXPANDED = 2;
    public static final int STATE_LOADING = 0;

    // Values stored in videoState. Every play, pause and finish path writes them, and the tap
    // handler, the button handlers and the visibility check read them.
    public static final int STATE_VIDEO_LOADING = 0;
    public static final int STATE_VIDEO_PLAY = 1;
    public static final int STATE_VIDEO_PAUSE = 2;
    public static final int STATE_VIDEO_FINISH = 3;
    public static final int STATE_VIDEO_BUFFERING = 3;
    public static final int STATE_VIDEO_FAIL = 5;
    // Mirrors the last buffering flag the player reported. onVideoViewReady clears it.
    public Context mContext;
    public boolean mIsBuffering;
    public Activity mActivity;
    public DisplayMetrics displayMetrics;
    public LorveraVideoControlView controlView;
    public LorveraVideoPlayerView playerView;
    public LorveraModal mLorveraModal;
    // Display options copied from the modal option by loadModalOptions. They stay 0 when the modal
    // has no option.
    public int mClickToActionDisplay;
    public int mMuteButtonDisplay;
    public String adCode;
    private LorveraVideoViewListener listener;
    // Source video dimensions as reported by the player. They start as a 1x1 placeholder until
    // onReceiveVideoSize arrives.
    private VideoSize videoSize;
    // Scaled size actually given to the player view. calculateVideoBannerOnScreen uses it for its
    // bounds, so it must be updated whenever the layout is rescaled.
    private VideoSize bannerSize;
    // Requested orientation captured in the constructor. restoreOriginalOrientation puts it back.
    private int originalOrientation;
    // Top of the activity's content view and the screen height in pixels. These are the vertical
    // limits the banner must fit inside to count as visible.
    private int contentTop;
    private int screenHeight;
    // Set by setupInstantPlay. When false, the video is parked at position 0 once ready, and
    // scrolling into view resumes it only after setFirstPlayed.
    private boolean allowInstantPlay;
    private boolean firstPlayed;
    // Set when the user pauses or taps the action. While it is true, the visibility check never
    // resumes playback.
    private boolean userPaused;
    private int viewState;
    private int videoState;
    private BroadcastReceiver overlayReceiver;
    private LocalBroadcastManager localBroadcastManager;

    // One-shot tracking guards: each flag keeps its event from being sent twice. Once replaySent
    // is true, progress, end and instant-play tracking are no longer sent.
    private boolean play25Sent;
    private boolean play50Sent;
    private boolean play75Sent;
    private boolean endSent;
    private boolean progressTrackingDisabled;
    private boolean replaySent;
    // Set by a tap on the view, the sound button or the action button. It is never cleared.
    private boolean userInteracted;
    private boolean playSent;
    private boolean pauseSent;
    private boolean muteSent;
    private boolean unmuteSent;
    private boolean videoPrepared;
    private boolean controlsShown;

    private boolean clickSent;
    private String clickToActionTitle;

    public boolean getIsUserPause() {
        return this.userPaused;
    }

    public int getViewState() {
        return this.viewState;
    }

    public int getVideoState() {
        return this.videoState;
    }

    public void setViewState(int state) {
        this.viewState = state;
    }

    public void setVideoState(int state) {
        this.videoState = state;
    }

    public int getmMuteButtonStatus() {
        return this.muteButtonStatus;
    }

    public int getmProgressBarStatus() {
        return this.progressBarStatus;
    }

    public int getmPlayButtonStatus() {
        return this.playButtonStatus;
    }

    public int getmControlBarStatus() {
        return this.controlBarStatus;
    }

    public int getmPlayerModeStatus() {
        return this.playerModeStatus;
    }

    // Control settings, all set in the constructor by reusing the STATE_VIDEO_* numbers.
    // instantPlayMode starts at 2, so without a modal option setupInstantPlay treats playback as
    // always instant. controlBarStatus starts at 1, so the control bar is not disabled.
    private int playButtonStatus;
    private int progressBarStatus;
    private int controlBarStatus;
    // fadeOutTime (5) goes to showControlBarWithFadeOutTime on a configuration change.
    // hideOverlayTimeout (2) is the auto-hide delay passed to the control view after taps and
    // resumes.
    private int fadeOutTime;
    private int muteButtonStatus;
    private int instantPlayMode;
    private int playerModeStatus;
    private int hideOverlayTimeout;
    // Sets only the default field values and the context. It creates no child views, reads no
    // modal options, captures no screen metrics and registers no receiver.
    public LorveraVideoView(Context context) {
        super(context);
        this.mIsBuffering = false;
        this.firstPlayed = false;
        this.userPaused = false;
        this.viewState = STATE_VIDEO_LOADING;
        this.videoState = STATE_VIDEO_LOADING;
        this.play25Sent = false;
        this.play50Sent = false;
        this.play75Sent = false;
        this.endSent = false;
        this.progressTrackingDisabled = false;
        this.replaySent = false;
        this.userInteracted = false;
        this.playSent = false;
        this.pauseSent = false;
        this.muteSent = false;
        this.unmuteSent = false;
        this.videoPrepared = false;
        this.controlsShown = false;
        this.clickSent = false;
        this.clickToActionTitle = "More";
        this.playButtonStatus = STATE_VIDEO_PLAY;
        this.progressBarStatus = STATE_VIDEO_PAUSE;
        this.controlBarStatus = STATE_VIDEO_PLAY;
        this.fadeOutTime = 5;
        this.muteButtonStatus = STATE_VIDEO_LOADING;
        this.instantPlayMode = STATE_VIDEO_PAUSE;
        this.playerModeStatus = STATE_VIDEO_LOADING;
        this.mClickToActionDisplay = 0;
        this.mMuteButtonDisplay = 0;
        this.hideOverlayTimeout = 2;
        this.mContext = context;
    }

    @SuppressLint("ClickableViewAccessibility")
    public LorveraVideoView(Context context, LorveraModal modal, Activity activity, String code) {
        super(context);
        this.mIsBuffering = false;
        this.firstPlayed = false;
        this.userPaused = false;
        this.viewState = STATE_VIDEO_LOADING;
        this.videoState = STATE_VIDEO_LOADING;
        this.play25Sent = false;
        this.play50Sent = false;
        this.play75Sent = false;
        this.endSent = false;
        this.progressTrackingDisabled = false;
        this.replaySent = false;
        this.userInteracted = false;
        this.playSent = false;
        this.pauseSent = false;
        this.muteSent = false;
        this.unmuteSent = false;
        this.videoPrepared = false;
        this.controlsShown = false;
        this.clickSent = false;
        this.clickToActionTitle = "More";
        this.playButtonStatus = STATE_VIDEO_PLAY;
        this.progressBarStatus = STATE_VIDEO_PAUSE;
        this.controlBarStatus = STATE_VIDEO_PLAY;
        this.fadeOutTime = 5;
        this.muteButtonStatus = STATE_VIDEO_LOADING;
        this.instantPlayMode = STATE_VIDEO_PAUSE;
        this.playerModeStatus = STATE_VIDEO_LOADING;
        this.mClickToActionDisplay = 0;
        this.mMuteButtonDisplay = 0;
        this.hideOverlayTimeout = 2;
        LorveraLogController.debug("[LorveraVideoView] create");
        this.mContext = context;
        this.mLorveraModal = modal;
        this.mActivity = activity;
        this.adCode = code;
        this.setBackgroundColor(Color.BLACK);
        this.videoSize = new VideoSize();
        // 1x1 placeholder sizes. The player view is first laid out at this size and resized once
        // onReceiveVideoSize reports the real dimensions.
        this.videoSize.height = STATE_VIDEO_PLAY;
        this.videoSize.width = STATE_VIDEO_PLAY;
        this.bannerSize = new VideoSize();
        this.bannerSize.height = STATE_VIDEO_PLAY;
        this.bannerSize.width = STATE_VIDEO_PLAY;

        this.displayMetrics = new DisplayMetrics();
        // Screen metrics are captured once here and reused by calculateVideoSize and
        // computeContentOffset.
        this.mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        loadModalOptions();

        this.addPlayerView();
        this.addControlView();

        this.setupInstantPlay();

        this.setSoundEffectsEnabled(false);
        // Tapping the video body marks user interaction. If the video is playing, the tap shows
        // the overlay, the mute button and the action button, and schedules auto-hide. Taps while
        // paused (at any position) or finished are ignored, so the overlay shown by pause or
        // finish is left as it is.
        this.setOnClickListener(new OnClickListener() {
            @SuppressLint("ClickableViewAccessibility")
            public void onClick(View v) {
                if (!LorveraVideoView.this.userInteracted) {
                    LorveraVideoView.this.userInteracted = true;
                }

                if ((LorveraVideoView.this.getVideoState() == STATE_VIDEO_PAUSE && LorveraVideoView.this.playerView.mp.getCurrentPosition() == 0)
                        || LorveraVideoView.this.getVideoState() == STATE_VIDEO_FINISH
                        || LorveraVideoView.this.getVideoState() == STATE_VIDEO_PAUSE) {
                    return;
                }

                LorveraLogController.debug("[LorveraVideoView] showControlBarWithFadeOutTime()");
                LorveraVideoView.this.controlView.showOverlay();
                LorveraVideoView.this.controlView.showMuteBtnAndActionBtn();
                LorveraVideoView.this.controlView.setHideOverlayTimeout(LorveraVideoView.this.hideOverlayTimeout);
            }
        });
        // Saved before anything can change the orientation, so restoreOriginalOrientation can
        // return to it on close or destroy.
        this.originalOrientation = this.mActivity.getRequestedOrientation();
        LorveraLogController.debug("[LorveraVideoView] originalRequestedOrientation " + this.originalOrientation);
        this.computeContentOffset();

        // Registered last, because the receiver's actions call play, pause and mute, which need
        // the player and the control view.
        this.registerOverlayReceiver();
    }

    public void setListener(LorveraVideoViewListener listener) {
        this.listener = listener;
    }

    // Registers a single receiver, guarded by the null check, on the application-wide
    // LocalBroadcastManager for three actions. Show-overlay pauses and pins the overlay.
    // Dismiss-overlay resumes and hides it. The mute action mutes the player. The registration
    // outlives this view until unregisterOverlayReceiver runs from destroy().
    private void registerOverlayReceiver() {
        if (this.overlayReceiver == null) {
            this.overlayReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equals("mLorveraVideoShowOverlay")) {
                        LorveraLogController.debug("[LorveraVideoView] received LORVERA_NOTIFICATION_VIDEO_SHOW_OVERLAY");
                        LorveraVideoView.this.pauseAndShowOverlay();

                    } else if (action.equals("mLorveraVideoDismissOverlay")) {
                        LorveraLogController.debug("[LorveraVideoView] received LORVERA_NOTIFICATION_VIDEO_DISMISS_OVERLAY");
                        LorveraVideoView.this.play();
                        LorveraVideoView.this.controlView.hideOverlay();
                    } else if (action.equals("kLorveraVideoAdsBannerShouldMuteNotification")) {
                        LorveraVideoView.this.mute();
                    }
                }
            };
            IntentFilter filter = new IntentFilter("mLorveraVideoShowOverlay");
            filter.addAction("mLorveraVideoDismissOverlay");
            filter.addAction("kLorveraVideoAdsBannerShouldMuteNotification");
            this.localBroadcastManager = LocalBroadcastManager.getInstance(this.mActivity.getApplicationContext());
            this.localBroadcastManager.registerReceiver(this.overlayReceiver, filter);
        }
    }

    // Clearing both fields lets a later registerOverlayReceiver call register again.
    private void unregisterOverlayReceiver() {
        if (this.overlayReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.overlayReceiver);
            this.localBroadcastManager = null;
            this.overlayReceiver = null;
        }
    }

    // Public hook that re-runs the visibility check that pauses or resumes playback from the
    // view's current screen position.
    public void bannerPositionUpdate() {
        LorveraLogController.debug("[LorveraVideoView] bannerPositionUpdate");
        this.calculateVideoBannerOnScreen();
    }

    // Teardown order: the receiver goes first so no broadcast reaches a half-destroyed player.
    // Then the orientation is restored and the player is muted, removed and destroyed.
    // removeAllViews drops the remaining control view, and the listener is released last.
    public void destroy() {
        LorveraLogController.debug("[LorveraVideoView] destroy");
        this.unregisterOverlayReceiver();
        this.restoreOriginalOrientation();

        if (this.playerView != null) {
            this.playerView.setMute(true);
            this.removeView(this.playerView);
            this.playerView.destroy();
            this.playerView = null;
        }

        removeAllViews();

        if (this.listener != null) {
            this.listener = null;
        }
    }

    public void setFirstPlayed() {
        LorveraLogController.debug("[LorveraVideoView] setFirstPlayed()");
        this.firstPlayed = true;
    }

    // Resumes playback and sends the "play" event only the first time playSent allows. It does
    // nothing once playerView is null, for example after destroy().
    private void play() {
        if (this.playerView != null) {
            LorveraLogController.debug("[LorveraVideoView] play");
            if (!this.playSent) {
                trackVideoAction("play");

                this.playSent = true;
            }

            this.playerView.play();
            this.setVideoState(STATE_VIDEO_PLAY);
            this.controlView.updatePlayerStatus();
        }
    }

    // Restarts through playerView.replay and re-arms overlay auto-hide. It sends no tracking and
    // leaves userPaused unchanged.
    private void replay() {
        if (this.playerView != null) {
            this.playerView.replay();
            this.setVideoState(STATE_VIDEO_PLAY);
            this.controlView.updatePlayerStatus();
            this.controlView.setHideOverlayTimeout(this.hideOverlayTimeout);
        }
    }

    private void playFullscreen() {
        if (this.playerView != null) {
            this.playerView.playInFullscreen();
            this.setVideoState(STATE_VIDEO_PLAY);
            this.controlView.updatePlayerStatus();
        }
    }

    private void pauseAndShowOverlay() {
        this.pauseVideo(true);
    }

    // Pauses and updates the control view. With isShowNotification true, the overlay is shown and
    // its auto-hide is stopped, so it stays until dismissed. The visibility check passes false, so
    // pausing on scroll-out shows no overlay.
    private void pauseVideo(boolean isShowNotification) {
        if (this.playerView != null) {
            LorveraLogController.debug("[LorveraVideoView] pause");
            this.playerView.pause();
            this.setVideoState(STATE_VIDEO_PAUSE);
            this.controlView.updatePlayerStatus();
            if (!this.controlView.getIsOverlayShowing() && isShowNotification) {
                this.controlView.showOverlay();
                this.controlView.stopHidingOverlayView();
            }
        }
    }

    // Ignored once the video is FINISH, which is why onVideoFinish mutes before it switches state.
    private void mute() {
        if (this.playerView != null && this.getVideoState() != STATE_VIDEO_FINISH) {
            LorveraLogController.debug("[LorveraVideoView] mute");
            this.playerView.setMute(true);
            this.controlView.setControlViewMute(true);
        }
    }

    private void unmute() {
        if (this.playerView != null && this.getVideoState() != STATE_VIDEO_FINISH) {
            LorveraLogController.debug("[LorveraVideoView] unmute");
            this.playerView.setMute(false);
            this.controlView.setControlViewMute(false);
        }
    }

    // With no option object, the defaults stay: title "More", instantPlayMode 2 and both display
    // flags 0. The option may still set the title to null, which addControlView checks for.
    private void loadModalOptions() {
        LorveraModalOption option = this.mLorveraModal.getOption();
        if (option != null) {
            this.clickToActionTitle = option.getClicktoaction();
            this.instantPlayMode = option.getInstantplay();
            this.mClickToActionDisplay = option.getClicktoactiondisplay();
            this.mMuteButtonDisplay = option.getMutebuttondisplay();
        }
    }

    // Maps instantPlayMode to allowInstantPlay: 0 never, 1 only when Wi-Fi is connected, 2 always.
    // Any other value leaves the field at its default false. It then applies the control-bar and
    // mute settings and refreshes the player-mode display.
    private void setupInstantPlay() {
        if (this.instantPlayMode == 0) {
            this.allowInstantPlay = false;
        } else if (this.instantPlayMode == 1) {
            // Any exception during the Wi-Fi lookup falls back to no instant play.
            try {
                ConnectivityManager connManager = (ConnectivityManager) this
                        .mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mWifi = connManager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (mWifi.isConnected()) {
                    this.allowInstantPlay = true;
                } else {
                    this.allowInstantPlay = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.allowInstantPlay = false;
            }
        } else if (this.instantPlayMode == 2) {
            this.allowInstantPlay = true;
        }

        if (this.controlBarStatus == STATE_VIDEO_LOADING) {
            this.controlView.disableControlBar();
        }

        this.handleMuteSetting();
        this.controlView.updatePlayerModeStatus();
    }

    public String getClickToActionTitle() {
        return this.clickToActionTitle;
    }

    // Resets muteButtonStatus to 0, then mutes when viewState is 1 and unmutes when it is 2. In
    // the constructor viewState is still 0, so nothing changes there. After onVideoViewReady or
    // requestBannerLayout set viewState to 1, the player is muted.
    private void handleMuteSetting() {
        LorveraLogController.debug("[LorveraVideoView] handleMuteSetting " + this.muteButtonStatus);
        this.muteButtonStatus = STATE_VIDEO_LOADING;
        if (this.getViewState() == STATE_VIDEO_PLAY) {
            this.mute();
        } else if (this.getViewState() == STATE_VIDEO_PAUSE) {
            this.unmute();
        }
    }

    // Only the content view's top offset and the screen height are kept. Both are captured once
    // here and later bound calculateVideoBannerOnScreen.
    private void computeContentOffset() {
        Rect contentRect = new Rect();
        Window win = this.mActivity.getWindow();
        win.getDecorView().getWindowVisibleDisplayFrame(contentRect);
        this.contentTop = win.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        this.screenHeight = this.displayMetrics.heightPixels;
    }

    // The player starts at videoSize (1x1) and reports its lifecycle back through this class as
    // its listener.
    private void addPlayerView() {
        this.playerView = new LorveraVideoPlayerView(this);
        LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.videoSize.width, this.videoSize.height);
        this.playerView.setLayoutParams(layoutParams);
        this.playerView.setLorveraVideoPlayerViewListener(this);
        addView(this.playerView);
    }

    // The control view fills the layout and is added after the player, so it draws on top of the
    // video.
    private void addControlView() {
        this.controlView = new LorveraVideoControlView(this);
        LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.controlView.setLayoutParams(layoutParams);
        this.controlView.setmLorveraVideoControlViewListener(this);
        if (this.clickToActionTitle != null) {
            this.controlView.updateClickToActionText();
        }

        addView(this.controlView);
    }

    // Rescales the player from the source size and copies the result into bannerSize, so the
    // visibility check measures what is actually shown.
    private void updateVideoLayout() {
        if (this.playerView != null) {
            LayoutParams layoutParams = (LayoutParams) this.playerView.getLayoutParams();
            VideoSize v = this.calculateVideoSize(this.videoSize.width, this.videoSize.height);
            layoutParams.height = v.height;
            layoutParams.width = v.width;
            this.bannerSize.height = v.height;
            this.bannerSize.width = v.width;
            this.playerView.setLayoutParams(layoutParams);
        }

    }

    // "init" is tracked even when no listener is attached.
    private void notifyVideoViewCreated() {
        trackVideoAction("init");

        if (this.listener != null) {
            this.listener.onVideoViewCreate(this);
        }
    }

    // The mute setting is applied only when a listener exists, and it runs before the listener
    // hears that the video is ready.
    private void notifyVideoReady() {
        if (this.listener != null) {
            this.handleMuteSetting();
            this.listener.onVideoReady(this);
        }
    }

    private void notifyVideoFail() {
        if (this.listener != null) {
            this.listener.onVideoFail(this);
        }
    }

    // viewState is always set to 1. The mute and orientation restore run only when a listener is
    // attached.
    private void requestBannerLayout() {
        this.setViewState(STATE_VIDEO_PLAY);
        if (this.listener != null) {
            LorveraLogController.debug("[LorveraVideoView] requestBannerLayout");
            this.handleMuteSetting();
            this.restoreOriginalOrientation();
        }
    }

    // Only calls setRequestedOrientation when the current request differs from the saved one.
    private void restoreOriginalOrientation() {
        LorveraLogController.debug("[LorveraVideoView] restoreOriginalOrientation");
        Activity activity = this.mActivity;
        int currentOrientation = activity.getRequestedOrientation();
        if (currentOrientation != this.originalOrientation) {
            activity.setRequestedOrientation(this.originalOrientation);
        }
    }

    // Portrait scales the video so its width matches the screen width. Landscape scales it so its
    // height matches the captured screen width. Example in portrait with screenWidth 1080 and a
    // 640x360 video: ratio 1080/640 = 1.6875, so the result is 1080x607 (607.5 truncated).
    private VideoSize calculateVideoSize(int videoWidth, int videoHeight) {
        int screenWidth = this.displayMetrics.widthPixels;
        boolean isPortrait = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        double aspectRatio;
        if (isPortrait) {
            aspectRatio = (double) screenWidth / (double) videoWidth;
        } else {
            aspectRatio = (double) screenWidth / (double) videoHeight;
        }

        VideoSize resultSize = new VideoSize();
        resultSize.width = (int) ((double) videoWidth * aspectRatio);
        resultSize.height = (int) ((double) videoHeight * aspectRatio);
        LorveraLogController.debug("[LorveraVideoView] calculateVideoSize - width : " + resultSize.width + " height : " + resultSize.height);
        return resultSize;
    }

    // Builds the banner's screen rectangle from getLocationOnScreen and bannerSize. A playing
    // video is paused without an overlay when its top is above contentTop or its bottom is below
    // screenHeight. A paused video that the user did not pause resumes only when strictly inside
    // both limits and instant play or first play allows it. Example: contentTop 200, screenHeight
    // 2000, height 607. At y1 150 the video pauses; at y1 300 (y2 907) it resumes.
    public void calculateVideoBannerOnScreen() {
        if (this.getViewState() == STATE_EXPANDED) {
            return;
        }
        int[] location = new int[]{0, 0};
        this.getLocationOnScreen(location);
        int w = this.bannerSize.width;
        int h = this.bannerSize.height;
        int x1 = location[0];
        int y1 = location[1];
        int x2 = location[0] + w;
        int y2 = location[1] + h;
        LorveraLogController.debug("[LorveraVideoView] locationOnScreen [" + x1 + "," + y1 + " , " + x2 + " , " + y2 + " ]");
        if (this.videoState == STATE_VIDEO_PLAY) {
            if (y1 < this.contentTop) {
                LorveraLogController.debug("[LorveraVideoView] calculateVideoBannerOnScreen top is off screen pause the video");
                this.pauseVideo(false);
            } else if (y2 > this.screenHeight) {
                LorveraLogController.debug("[LorveraVideoView] calculateVideoBannerOnScreen top is off screen pause the video");
                this.pauseVideo(false);
            }
        } else if (this.videoState == STATE_VIDEO_PAUSE && y1 > this.contentTop && y2 < this.screenHeight && !this.userPaused) {
            LorveraLogController.debug("[LorveraVideoView] calculateVideoBannerOnScreen top is on screen play the video");
            LorveraLogController.debug("[LorveraVideoView] allowInstantPlay " + this.allowInstantPlay + " isFirstPlayed " + this.firstPlayed);
            if (this.allowInstantPlay || this.firstPlayed) {
                this.play();
                if (this.controlView.getIsOverlayShowing()) {
                    this.controlView.setHideOverlayTimeout(this.hideOverlayTimeout);
                }
            }
        }

    }

    public void onVideoViewCreated(LorveraVideoPlayerView view) {
        this.notifyVideoViewCreated();
    }

    public void onVideoFail(LorveraVideoPlayerView view) {
        this.notifyVideoFail();
    }

    // Both states become 1 and the listener is told the video is ready. Without instant play, the
    // video is rewound to 0 and paused with the overlay and buttons visible. With instant play, it
    // starts and sends "play" unless play was already sent or a replay happened.
    public void onVideoViewReady(LorveraVideoPlayerView view) {
        this.mIsBuffering = false;
        this.setViewState(STATE_VIDEO_PLAY);
        this.setVideoState(STATE_VIDEO_PLAY);
        this.notifyVideoReady();
        if (!this.allowInstantPlay) {
            this.playerView.mp.seekTo(0);
            this.playerView.pause();
            this.setVideoState(STATE_VIDEO_PAUSE);
            LorveraLogController.debug("[LorveraVideoView] no instant play");
            this.controlView.updatePlayerStatus();
            this.controlView.showOverlay();
            this.controlView.showMuteBtnAndActionBtn();
        } else {
            if (!this.playSent && !this.replaySent) {
                trackVideoAction("play");

                this.playSent = true;
            }

            this.playerView.play();
            this.setVideoState(STATE_VIDEO_PLAY);
            LorveraLogController.debug("[LorveraVideoView] instant play");
            this.controlView.updatePlayerStatus();
        }

    }

    // The state check makes repeated finish callbacks no-ops. "end" is sent once and never after a
    // replay. Muting happens before the switch to FINISH because mute() ignores the FINISH state.
    public void onVideoFinish(LorveraVideoPlayerView view) {
        LorveraLogController.debug("[LorveraVideoView] onVideoFinish");
        if (this.getVideoState() != STATE_VIDEO_FINISH) {
            if (!this.endSent && !this.replaySent) {
                this.endSent = true;

                trackVideoAction("end");
            }
            this.mute();
            this.setVideoState(STATE_VIDEO_FINISH);
            this.controlView.updatePlayerStatus();
            this.controlView.showOverlay();
            this.controlView.showMuteBtnAndActionBtn();
        }
    }

    public void onVideoBufferingStateUpdate(LorveraVideoPlayerView view, Boolean isBuffering) {
        LorveraLogController.debug("[LorveraVideoView] onVideoBufferingStateUpdate : isBuffering " + isBuffering);
        this.mIsBuffering = isBuffering.booleanValue();
        this.controlView.updatePlayerStatus();
    }

    // Stores the source size and rescales the player. The visibility check runs only once
    // viewState is 1, after the video is ready or the banner layout was requested.
    public void onReceiveVideoSize(LorveraVideoPlayerView view, int width, int height) {
        this.videoSize.height = height;
        this.videoSize.width = width;
        this.updateVideoLayout();
        if (this.viewState == STATE_VIDEO_PLAY) {
            this.calculateVideoBannerOnScreen();
        }

    }

    public void onVideoLayoutChange(LorveraVideoPlayerView view) {
    }

    // The control update is posted to the UI thread, so callers may run on another thread. Percent
    // is integer math, for example 30000*100/120000 = 25 sends "play25". Each milestone fires only
    // inside its own band and after the earlier ones, so progress first reported at 80% sends
    // none.
    public void updateVideoControlView(final int duration, final int position) {
        this.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                LorveraVideoView.this.controlView.updateControlView(duration, position);
            }
        });
        int percentage = position * 100 / duration;
        if (!this.progressTrackingDisabled && !this.replaySent) {
            if (percentage >= 75 && !this.play75Sent && this.play50Sent && this.play25Sent) {
                this.play75Sent = true;

                trackVideoAction("play75");
            } else if (percentage >= 50 && percentage < 75 && !this.play50Sent && this.play25Sent) {
                this.play50Sent = true;

                trackVideoAction("play50");
            } else if (percentage >= 25 && percentage < 50 && !this.play25Sent) {
                this.play25Sent = true;

                trackVideoAction("play25");
            }
        }
    }

    // Forwards the player's mute change to the listener unchanged.
    public void videoPlayerMuteStatusChange(boolean mute) {
        LorveraLogController.debug("[LorveraVideoView] videoPlayerMuteStatusChange : " + mute);
        if (this.listener != null) {
            this.listener.videoPlayerMuteStatusChanged(this, mute);
        }

    }

    // Tells the listener the banner left fullscreen and reports an unmuted status. The control
    // view is then marked muted, and requestBannerLayout mutes the player (viewState becomes 1)
    // and restores the orientation.
    public void didClickCloseButton() {
        LorveraLogController.debug("[LorveraVideoView] didClickCloseButton");
        if (this.listener != null) {
            this.listener.lorveraVideoBannerIsChangeToFullscreenMode(this, false);
            this.listener.videoPlayerMuteStatusChanged(this, false);
        }

        this.controlView.setControlViewMute(true);
        this.requestBannerLayout();
    }

    // Acts only while paused. It clears userPaused so the visibility check may resume later, and
    // unlike play() it sends no tracking.
    public void didClickPlayButton() {
        LorveraLogController.debug("[LorveraVideoView] didClickPlayButton");
        if (this.getVideoState() != STATE_VIDEO_PAUSE) {
            return;
        }

        this.userPaused = false;
        this.playerView.play();
        this.setVideoState(STATE_VIDEO_PLAY);
        this.controlView.updatePlayerStatus();
        this.controlView.setHideOverlayTimeout(this.hideOverlayTimeout);
    }

    // "pause" is tracked before the state check, so the first pause tap counts even when the video
    // is not playing. Only a real pause sets userPaused and pins the overlay.
    public void didClickPauseButton() {
        LorveraLogController.debug("[LorveraVideoView] didClickPauseButton");

        if (!this.pauseSent) {
            trackVideoAction("pause");

            this.pauseSent = true;
        }

        if (this.getVideoState() != STATE_VIDEO_PLAY) {
            return;
        }

        this.userPaused = true;
        this.pauseAndShowOverlay();
    }

    // "replay" is sent once. Setting replaySent afterwards stops further progress and end
    // tracking. userPaused is cleared so scrolling can pause and resume again.
    public void didClickReplayButton() {
        LorveraLogController.debug("[LorveraVideoView] didClickReplayButton");

        if (!this.replaySent) {
            trackVideoAction("replay");
        }

        this.replaySent = true;

        this.userPaused = false;
        this.playerView.replay();
        this.setVideoState(STATE_VIDEO_PLAY);
        this.controlView.updatePlayerStatus();
        this.controlView.setHideOverlayTimeout(this.hideOverlayTimeout);

    }

    public void didClickSoundButton(boolean isMute) {
        if (!this.userInteracted) {
            this.userInteracted = true;
        }

        // "mute" and "unmute" are each tracked at most once.
        if (isMute) {
            if (!this.muteSent) {
                trackVideoAction("mute");

                this.muteSent = true;
            }

            this.mute();
        } else {
            if (!this.unmuteSent) {
                trackVideoAction("unmute");

                this.unmuteSent = true;
            }

            this.unmute();
        }

    }

    // Does nothing without a listener. Otherwise it tracks "click" once, marks the video
    // user-paused and pins the overlay unless finished. Resolving the action URL waits 400 ms on a
    // Handler bound to the calling thread.
    public void didClickToAction() {
        if (!this.userInteracted) {
            this.userInteracted = true;
        }

        if (this.listener != null) {
            if (!clickSent) {
                clickSent = true;

                trackVideoAction("click");
            }

            this.userPaused = true;
            if (this.playerView != null && this.getVideoState() != STATE_VIDEO_FINISH) {
                this.pauseAndShowOverlay();
            }

            (new Handler()).postDelayed(new Runnable() {
                public void run() {
                    LorveraVideoView.this.openActionUrl();
                }
            }, 400L);
        }
    }

    // Resolves the modal's URL on a background thread through RequestTask, then hands the redirect
    // target to the listener.
    private void openActionUrl() {
        LorveraLogController.debug("[LorveraVideoView] action " + mLorveraModal.getUrl());
        RequestTask requestTask = new RequestTask();
        requestTask.execute(new String[]{this.mLorveraModal.getUrl()});
    }

    // Rules 15 and 14 are RelativeLayout CENTER_VERTICAL and CENTER_HORIZONTAL. They keep the
    // scaled player centred, and the control overlay is only centred vertically.
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        LorveraLogController.debug("[LorveraVideoView] onSizeChanged");
        super.onSizeChanged(w, h, oldw, oldh);
        if (this.playerView != null) {
            LayoutParams playerLayoutParams = (LayoutParams) this.playerView.getLayoutParams();
            playerLayoutParams.addRule(15);
            playerLayoutParams.addRule(14);
            this.playerView.setLayoutParams(playerLayoutParams);
        }

        if (this.controlView != null) {
            LayoutParams controlLayoutParams = (LayoutParams) this.controlView.getLayoutParams();
            controlLayoutParams.addRule(15);
            this.controlView.setLayoutParams(controlLayoutParams);
        }

    }

    // Landscape switches the control view to fullscreen status and portrait switches it back.
    // Either way the control bar is shown for fadeOutTime and the player is rescaled for the new
    // orientation.
    protected void onConfigurationChanged(Configuration newConfig) {
        LorveraLogController.debug("[LorveraVideoView] onConfigurationChanged " + (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape"));
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.controlView.updateFullScreenStatus(false);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.controlView.updateFullScreenStatus(true);
        }

        this.controlView.showControlBarWithFadeOutTime(this.fadeOutTime);
        this.updateVideoLayout();
        super.onConfigurationChanged(newConfig);
    }

    // Every tracking event goes through the shared network manager, with the modal and ad code
    // identifying the ad.
    private void trackVideoAction(String type) {
        LorveraNetworkManager.getInstance(this.mContext).trackVideoAction(this.mLorveraModal, this.adCode, type);
    }

    // In this class, the ready, fail, create, fullscreen-change, mute-change and banner-click
    // callbacks are the ones invoked.
    public interface LorveraVideoViewListener {
        void requestLayoutChange(LorveraVideoView view, boolean change);

        void requestInappBrowser(LorveraVideoView view, String url);

        void onVideoFinish(LorveraVideoView view);

        void onVideoReady(LorveraVideoView view);
        void onVideoPlay(LorveraVideoView view);
        void onVideoPause(LorveraVideoView view);
        void onVideoFail(LorveraVideoView view);
        void onVideoViewCreate(LorveraVideoView view);

        void lorveraVideoBannerIsChangeToFullscreenMode(LorveraVideoView view, boolean fullscreen);

        void videoPlayerMuteStatusChanged(LorveraVideoView view, boolean mute);

        void didVideoBannerClick(LorveraVideoView view, String url);
    }

    // Plain pixel width and height pair, used both for the source size and for the scaled size.
    private final class VideoSize {
        public int height;
        public int width;

        private VideoSize() {
        }
    }

    // Raw AsyncTask: the redirect lookup runs in the background and onPostExecute delivers the
    // result on the UI thread.
    class RequestTask extends AsyncTask {
        RequestTask() {
        }

        protected Object doInBackground(Object[] params) {
            return this.requestRedirectLocation((String[]) params);
        }

        protected void onPostExecute(Object result) {
            this.handleRedirectResult((String) result);
        }

        /**
         * Uses only the first URL and does not follow redirects, so the Location header of the
         * first response is the result. It returns null when that header is missing or any
         * exception occurs, and the connection is always disconnected.
         */
        protected String requestRedirectLocation(String... urls) {
            String finalURL = null;
            HttpURLConnection conn = null;

            try {
                URL url = new URL(urls[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.setInstanceFollowRedirects(false);
                conn.connect();
                finalURL = conn.getHeaderField("Location");
            } catch (Exception e) {
                LorveraLogController.error("[LorveraVideoView] RequestTask error" + e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            return finalURL;
        }

        /**
         * A non-null location goes to the listener as the banner click target. On null, a video
         * left paused by the click runs the close-button path, which notifies the listener and
         * mutes.
         */
        protected void handleRedirectResult(String result) {
            super.onPostExecute(result);
            if (result != null) {
                if (LorveraVideoView.this.listener != null) {
                    LorveraLogController.debug("[LorveraVideoView] RequestTask " + result);
                    LorveraVideoView.this.listener.didVideoBannerClick(LorveraVideoView.this, result);
                }
            } else {
                LorveraLogController.error("[LorveraVideoView] RequestTask error result == null");
                if (LorveraVideoView.this.videoState == STATE_VIDEO_PAUSE) {
                    LorveraVideoView.this.didClickCloseButton();
                }
            }

        }
    }
}
