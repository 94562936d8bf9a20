/*
 * Full-screen activity that plays a video ad on a TextureView, stacked above a square popup web
 * view, with play, pause and replay overlay buttons, a bottom control bar, mute handling, a
 * delayed close button and gravity-sensor-driven rotation. onCreate reads the ad modal and ad code
 * from the Intent and builds the views. When the TextureView's surface becomes available, a
 * MediaPlayer is created and prepared asynchronously, and onPrepared sizes the video and starts or
 * pauses it according to the backend option. One shared Timer runs the progress, controls-hide and
 * orientation-reset tasks, and playerState decides which overlay buttons show and whether mute
 * changes apply. Tracking events and local broadcasts go out as the user interacts; onPause closes
 * the activity unless keepPlayerOnPause is set.
 */
package com.lorvera.sdk.video.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorvera.sdk.R;
import com.lorvera.sdk.core.activity.LorveraActivity;
import com.lorvera.sdk.core.modal.ad.LorveraModal;
import com.lorvera.sdk.core.modal.ad.LorveraModalOption;
import com.lorvera.sdk.core.view.LorveraPopupWebChromeClient;
import com.lorvera.sdk.core.view.LorveraPopupWebView;
import com.lorvera.sdk.core.view.LorveraPopupWebViewClient;
import com.lorvera.sdk.core.view.util.LorveraPopupWebViewMaker;
import com.lorvera.sdk.utilities.Helper.NetworkHelper.LorveraNetworkManager;
import com.lorvera.sdk.utilities.LorveraLogController;
import com.lorvera.sdk.utilities.LorveraUtil;
import com.lorvera.sdk.utilities.ViewIdGenerator;
import com.lorvera.sdk.video.view.LorveraVideoBottomControlView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own MediaPlayer callback target and SurfaceTexture listener, so player
 * lifecycle events and surface availability all arrive on the methods below rather than on
 * separate objects.
 */
public class LorveraVideoAdsActivity extends LorveraActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, TextureView.SurfaceTextureListener {

    /**
     * Values held by playerState. setMute and the mute and unmute listeners ignore requests while
     * the state is PAUSE or FINISH, and updateStatus maps each state to a set of overlay buttons.
     */
    public static final int STATE_VIDEO_LOADING = 0;            //Loading
    public static final int STATE_VIDEO_PLAY = 1;               //Playing
    public static final int STATE_VIDEO_PAUSE = 2;              //Pause
    public static final int STATE_VIDEO_FINISH = 3;             //Finished
    /**
     * Static, so it is shared by every instance and survives this activity; this class only ever
     * sets it to true, from the web view touch listener.
     */
    public static boolean backgroundWebViewClicked = false;     //Check background webview is clicked or not

    //--
    public enum DeviceOrientation {
        PORTRAIT,
        LANDSCAPE,
        REVERSE_LANDSCAPE,
        FACE_UP,
        NONE
    }

    /**
     * Both values come from Intent extras in onCreate and are passed with every tracking call;
     * adModal is also attached to the mute, unmute and click broadcasts.
     */
    private String              adCode;                         //Ad Code string
    private LorveraModal         adModal;                        //Lorvera Modal object

    private RelativeLayout      rootView;                       //Container View : contains Popup Webview & VideoFrame

    public ImageButton          mCloseButton;                   //Close Button image
    private Bitmap              closeBitmap;                    //Logic for close button
    private Handler             closeHandler;                   //Handler for control the close button
    /**
     * Set from the ad config in onResume and clamped to zero or more, then decremented once per
     * second on the countdown Timer thread; back presses close the activity only once it reaches
     * zero.
     */
    private int                 closeCountdown;                 //the time to pop up the close button in second
    private TextView            countdownText;                  //Countdown seconds of the close button
    private Timer               countdownTimer;                 //Timer that is used for countdown
    private TimerTask           countdownTask;                  //Count down Task
    private DisplayMetrics      displayMetrics;                 //Screen dimensions

    private int                 maxCloseDelay = 5;
    private int                 defaultCloseDelay = 10;
    private SensorManager       sensorManager;                  //for detecting device orientation sensor
    private Sensor              orientationSensor;              //sensor of device
    private SensorEventListener sensorListener;                 //sensor listener
    /**
     * Follows the shared Timer pattern: Java's Timer runs all scheduled tasks on one background
     * thread, so UI work inside those tasks goes through runOnUiThread.
     */
    private int                 pendingOrientation;             //pending orientation for request before populated

    //Video section variables
    private RelativeLayout          videoFrame;                 //Video Player Frame
    private MediaPlayer             mediaPlayer;                //Video player controller
    private SurfaceTexture          surfaceTexture;             //SurfaceTexture for attach media player
    private Surface                 videoSurface;               //Surface on surfaceTexture given to the media player
    private TextureView             textureView;                //TextureView for attach media player
    private ProgressBar             progressBar;                //Progress Bar that appears when the video is loading
    /**
     * Set once in close; it makes close run its body only once and makes the progress task stop
     * doing work after closing starts.
     */
    private boolean                 isClosing = false;          //Indicate the activity is closing
    private boolean                 isFirstFrameShown = false;  //Check first frame of the video is shown
    private LorveraPopupWebView      popupWebView;               //WebView
    private LorveraPopupWebViewClient popupWebViewClient;        //Popup WebView Client
    private boolean                 isMuted = false;            //Boolean of muting the video or not
    /**
     * Written by the playback methods and onCompletion, and read from both the UI thread and the
     * Timer thread.
     */
    private int                     playerState = STATE_VIDEO_LOADING; //Indicate current player state

    //UI : Controls
    private boolean                 controlsVisible = true;     //Indicate current controls visibility
    /**
     * Set by hideControls once its fade-out ends and cleared by enterFullscreen when the controls
     * are shown again.
     */
    private boolean                 bottomControlsHidden = false;   //Hide / Show control view
    private TimerTask               autoDismissTask;            //Auto-hide timer task
    /**
     * One Timer created lazily by whichever scheduling method runs first; it is cancelled only in
     * releaseResources, which stops every task scheduled on it.
     */
    private Timer                   timer;                      //Timer
    private TimerTask               progressTask;               //Progress time task
    private TimerTask               orientationResetTask;       //Orientation reset time task
    private View.OnClickListener    actionClickListener;        //Click Listener for highlighted action button
    private View.OnClickListener    unmuteClickListener;        //Listener for Unmute button
    private View.OnClickListener    muteClickListener;          //Listener for Mute button
    private View.OnClickListener    landscapeClickListener;     //Listener for Landscape button (Expand button)
    private View.OnClickListener    reversePortraitClickListener;
    private View.OnTouchListener    webViewTouchListener;       //Handle Touch event if its is on WebView or not
    private boolean                 isLandscape = false;        //Boolean for saving the screen orientation state
    private boolean                 isFullscreenMode = false;   //Boolean for saving the fullscreen mode state

    private LorveraVideoBottomControlView    bottomControl;      //Control View Widget
    private String                          actionLabel = "More";

    private int                     playButtonMode = 1;
    private int                     pauseButtonMode = 2;
    /**
     * Any value other than zero lets setControlsVisibility change the bottom control bar's
     * visibility.
     */
    private int                     bottomControlEnabled = 1;

    //Section - video overlay controls
    private ImageButton             playButton;
    private ImageButton             infoButton;
    private ImageButton             pauseButton;
    private ImageButton             replayButton;
    private View                    overlayView;                //Overlay View

    private boolean                 playButtonVisible   = false;//Play button visibility flag
    private boolean                 pauseButtonVisible  = false;//Pause button visibility flag
    private boolean                 replayButtonVisible = false;//Replay button visibility flag

    private boolean                 overlayShowing;             //Check current overlay visibility status

    //Options by backend
    private int                     instantPlay = 2;            //0 : Play when click / 1 : play when detect wifi / 2 : play when show
    private int                     clickToActionDisplay = 0;   //0 : always show / 1 : hide until controls clicked
    private int                     muteButtonDisplay = 0;      //0 : always show / 1 : hide until controls clicked
    /**
     * Seconds, multiplied by 1000 in scheduleControlsHide, so the default of 2 hides the overlay
     * 2000 ms after playback starts or a tap.
     */
    private int                     overlayHideDelay = 2;       //How long will overlays be displayed?
    /**
     * Reset to false in every onResume; while it is false, onPause releases the player and closes
     * the activity.
     */
    private boolean                 keepPlayerOnPause = false;  //Indicate not to stop video player when onPause runs
    private boolean                 actionButtonShown = true;
    private boolean                 muteButtonShown = true;
    /**
     * Once the user taps mute or unmute, entering and leaving fullscreen stop changing the mute
     * state on their own.
     */
    private boolean                 isMuteClickedByUser = false;
    //Section - tracking
    private boolean                 isMuteTracked = false;      //Check mute click has track or not
    /**
     * Quartile flags checked by the progress task, which reports each quartile at most once and
     * only in order, 25 then 50 then 75.
     */
    private boolean                 progress25Reported = false; //Indicate progress 25% reported
    private boolean                 progress50Reported = false; //Indicate progress 50% reported
    private boolean                 progress75Reported = false; //Indicate progress 75% reported
    private boolean                 isVideoEnded = false;       //Indicate video has ended
    /**
     * Set by replayVideo; once true, the progress task sends no further quartile reports and
     * onCompletion no longer sends "end".
     */
    private boolean                 replayTracked = false;      //Indicate replay action has been tracked
    private boolean                 isInteracted = false;       //Video action - is user-interacted
    private boolean                 playTracked = false;        //Video action - is play
    private boolean                 pauseTracked = false;       //Video action - is pause
    private boolean                 muteTracked = false;        //Video action - is mute
    private boolean                 unmuteTracked = false;      //Video action - is unmute
    private boolean                 enterFullscreenTracked = false; //Video action - is enter fullscreen
    private boolean                 exitFullscreenTracked = false;  //Video action - is exit fullscreen
    private boolean                 clickTracked = false;       //Video action - is click

    private int                     latestX;

    /**
     * Status bar height recorded by resizeVideoFrame, used by exitFullscreen when the visible
     * display frame reports a top of zero.
     */
    private int                     statusBarOffset = 0;

    private DeviceOrientation       deviceOrientation = DeviceOrientation.NONE;
    /**
     * The two request flags keep a button-driven orientation from being undone by the sensor.
     * While isLandscapeRequested is true, portrait readings do not request portrait, and while
     * isPortraitRequested is true, landscape readings do not request landscape. For example,
     * onCreate sets isPortraitRequested, so tilting sideways first does nothing; the flag is
     * cleared only by a later portrait reading or a face-up reading.
     */
    private boolean                 isLandscapeRequested;
    private boolean                 isPortraitRequested;

    /**
     * Posted by scheduleCloseButton on the main-thread Handler, so the close button is shown on
     * the UI thread once the configured delay has passed.
     */
    public Runnable                 showCloseButtonTaskBlock = new Runnable() {
        @Override
        public void run() {
        showCloseButton();
        }
    };

    /**
     * True while a mute or unmute view fades in or out; when muteButtonDisplay is 1, mute and
     * unmute taps during that fade are dropped.
     */
    private boolean isMuteAnimating = false;
    /**
     * When true, a back press resets the orientation instead of finishing, even outside
     * fullscreen.
     */
    private boolean isCloseDisabled = false;

    @SuppressLint({"ClickableViewAccessibility", "InflateParams"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup order matters. applyModalOption must run before setupVideoFrame, because
        // setupBottomControl reads the display options. setupVideoFrame must run before
        // setupPopupWebView, which inserts the web view at the video frame's index and anchors the
        // frame above it. setupActionButton needs the bottom control that setupVideoFrame creates.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_ad);
        // The activity starts as if portrait had been requested, so sideways sensor readings
        // cannot rotate it until a portrait or face-up reading clears the flag.
        isPortraitRequested = true;
        isLandscapeRequested = false;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        }

        // The modal extra must be present: applyModalOption and later setup steps dereference
        // adModal without a null check.
        adModal = (LorveraModal) getIntent().getSerializableExtra("lorvera_popup_lorvera_bean_key");
        adCode = getIntent().getStringExtra("lorvera_popup_ad_code_key");
        displayMetrics = new DisplayMetrics();
        // These metrics are read later by setupCountdownText to convert 20 dp into pixels.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        applyModalOption();
        setupRootView();
        sendShowOverlayBroadcast();
        setupVideoFrame();                                  //Player Frame
        setupPopupWebView();                                //Popup WebView
        registerOrientationSensor();
        setupActionButton();
        setupCloseButton();                                 //Close Button
        setupCountdownText();                               //Close button countdown text
        requestPortraitLayout();
    }

    /**
     * Set up the gravity / accelerometer sensor for detecting device orientation
     */
    private void  registerOrientationSensor() {
        // Prefers the gravity sensor. If registering for it fails, the same listener is registered
        // for the accelerometer instead, and if that fails too, orientation follows only the
        // layout requests made elsewhere.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        sensorListener = new SensorEventListener() {

            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {

                // Both types are accepted because the listener may be registered to either sensor,
                // depending on which registration succeeded.
                if (sensorEvent.sensor.getType() == Sensor.TYPE_GRAVITY || sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

                    // Each component is in m/s²; at rest, gravity of about 9.8 spreads over the
                    // axes. Upright gives roughly x 0, y 9.8, z 0, which is portrait; lying flat
                    // gives z 9.8, which is face up; tipped onto its side gives x near 9.8 or
                    // -9.8, which is landscape or reverse landscape.
                    float x = sensorEvent.values[0];
                    float y = sensorEvent.values[1];
                    float z = sensorEvent.values[2];

                    // The != check makes each band act only on the transition into it, not on
                    // every reading while the phone stays in that position.
                    if (y > 5 && x < 5 && z < 8 && deviceOrientation != DeviceOrientation.PORTRAIT) {
                        deviceOrientation = DeviceOrientation.PORTRAIT;
                        LorveraLogController.info("[LorveraVideoAdsActivity] onSensorChanged - Phone top pointing up");

                        // A portrait reading requests portrait unless the landscape button asked
                        // for landscape. Clearing isPortraitRequested here is what later lets a
                        // sideways reading rotate to landscape.
                        if (!isLandscapeRequested) {
                            if (isPortraitRequested) {
                                isPortraitRequested = false;
                            }

                            requestPortraitLayout();
                        }
                    }

                    if (x > 5 && y < 5 && z < 8 && deviceOrientation != DeviceOrientation.LANDSCAPE) {
                        deviceOrientation = DeviceOrientation.LANDSCAPE;
                        LorveraLogController.info("[LorveraVideoAdsActivity] onSensorChanged - Phone right pointing up");

                        if (!isPortraitRequested) {
                            if (isLandscapeRequested) {
                                isLandscapeRequested = false;
                            }

                            // From API level N on, exact landscape is requested; older versions
                            // get sensor landscape, which lets the system pick either landscape
                            // direction.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                requestLandscapeLayout();
                            } else {
                                requestSensorLandscape();
                            }
                        }
                    }

                    // Mirror of the landscape band for a negative x, meaning the left edge points
                    // up.
                    if (x < -5 && y < 5 && z < 8 && deviceOrientation != DeviceOrientation.REVERSE_LANDSCAPE) {
                        deviceOrientation = DeviceOrientation.REVERSE_LANDSCAPE;
                        LorveraLogController.info("[LorveraVideoAdsActivity] onSensorChanged - Phone left pointing up");

                        if (!isPortraitRequested) {
                            if (isLandscapeRequested) {
                                isLandscapeRequested = false;
                            }

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                requestReverseLandscapeLayout();
                            } else {
                                requestSensorLandscape();
                            }
                        }
                    }

                    // Face up clears both request flags, so the next tilt in any direction is
                    // followed by the sensor branches.
                    if (z > 8 && y < 5 && x < 5 && deviceOrientation != DeviceOrientation.FACE_UP) {
                        deviceOrientation = DeviceOrientation.FACE_UP;
                        LorveraLogController.info("[LorveraVideoAdsActivity] onSensorChanged - Phone face is pointing up");
                        isPortraitRequested = false;
                        isLandscapeRequested = false;
                    }
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int syncy) {

            }
        };


        // registerListener returns false when it cannot register, which triggers the accelerometer
        // fallback.
        if (sensorManager.registerListener(sensorListener, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL)) {
            LorveraLogController.info("[LorveraVideoAdsActivity] onSensorChanged - Phone has Gravity sensor");
        } else {
            LorveraLogController.info("[LorveraVideoAdsActivity] onSensorChanged - Phone does not have Gravity sensor");
            orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

            if (sensorManager.registerListener(sensorListener, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL)) {
                LorveraLogController.info("[LorveraVideoAdsActivity] onSensorChanged - Phone has Accelerometer sensor");
            } else {
                //Phone has neither a gravity sensor nor an accelerometer.
                LorveraLogController.error("[LorveraVideoAdsActivity] onSensorChanged - Phone does not have desirable sensor");
            }
        }
    }

    /*
     * Ensure Landscape layout is permitted in Settings
     */
    private void requestSensorLandscape() {
        // Requests sensor landscape only while system auto-rotate (ACCELEROMETER_ROTATION) equals
        // 1; with rotation locked, the requested orientation is left unchanged. If the setting is
        // missing, the error is logged and nothing is requested.
        try {
            int screenLockState = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            if (screenLockState == 1) {
                // screen lock disabled
                LorveraLogController.debug("[LorveraVideoAdsActivity] requestLandScapeLayout");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } catch (Settings.SettingNotFoundException ex ) {
            LorveraLogController.error("SettingNotFoundException: " + ex.getMessage());
        }
    }

    /*
     * Ensure Landscape layout is permitted in Settings
     */
    private void requestLandscapeLayout() {
        // Same auto-rotate check as requestSensorLandscape, but requests fixed landscape; used by
        // the sensor listener from API level N on.
        try {
            int screenLockState = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            if (screenLockState == 1) {
                // screen lock disabled
                LorveraLogController.debug("[LorveraVideoAdsActivity] requestLandScapeLayout");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } catch (Settings.SettingNotFoundException ex ) {
            LorveraLogController.error("SettingNotFoundException: " + ex.getMessage());
        }
    }

    /*
     * Ensure Reverse Landscape layout is permitted in Settings
     */
    private void requestReverseLandscapeLayout() {
        // Same auto-rotate check, requesting reverse landscape for a left-edge-up reading from API
        // level N on.
        try {
            int screenLockState = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            if (screenLockState == 1) {
                // screen lock disabled
                LorveraLogController.debug("[LorveraVideoAdsActivity] requestReverseLandScapeLayout");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
        } catch (Settings.SettingNotFoundException ex ) {
            LorveraLogController.error("SettingNotFoundException: " + ex.getMessage());
        }
    }

    /**
     * Ensure Portrait layout is permitted in Settings
     */
    private void requestPortraitLayout() {
        // Same auto-rotate check, requesting fixed portrait; called at the end of onCreate and by
        // the sensor listener's portrait band.
        try {
            int screenLockState = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            if (screenLockState == 1) {
                // screen lock disabled
                LorveraLogController.debug("[LorveraVideoAdsActivity] requestPortraitLayout");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Settings.SettingNotFoundException ex ) {
            LorveraLogController.error("SettingNotFoundException: " + ex.getMessage());
        }
    }

    /**
     * With no option object, the field defaults stay: label "More", play when shown, and action
     * and mute buttons always shown.
     */
    private void applyModalOption() {
        LorveraModalOption option = adModal.getOption();
        if (option != null) {
            actionLabel = option.getClicktoaction();
            instantPlay = option.getInstantplay();
            clickToActionDisplay = option.getClicktoactiondisplay();
            muteButtonDisplay = option.getMutebuttondisplay();
        }
    }

    /*
     * Set up Content View
     */
    private void setupRootView() {

        // The root starts invisible and then runs a 200 ms entrance that scales from half size
        // about its centre and fades from 0.4 to full alpha. Fill-after keeps the final frame once
        // the animation ends.
        rootView = (RelativeLayout) findViewById(R.id.lorvera_video_activity_root_view);
        rootView.setBackgroundColor(getResources().getColor(android.R.color.black));

        rootView.setVisibility(View.INVISIBLE);
        AnimationSet animationSet = new AnimationSet(true);

        //Fade in
        Animation fadeInAnimation = new AlphaAnimation(0.4f, 1.0f);
        fadeInAnimation.setDuration(200);
        fadeInAnimation.setFillAfter(true);
        animationSet.addAnimation(fadeInAnimation);

        //Scale in
        Animation scaleUpAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleUpAnimation.setDuration(200);
        scaleUpAnimation.setFillAfter(true);
        animationSet.addAnimation(scaleUpAnimation);
        rootView.startAnimation(animationSet);
        rootView.setVisibility(View.VISIBLE);
    }

    /**
     * Set up Video Frame
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupVideoFrame() {
        // The progress bar stays visible until onPrepared hides it. Registering this activity as
        // the surface listener is what later leads to player creation in
        // onSurfaceTextureAvailable.
        videoFrame = (RelativeLayout) findViewById(R.id.lorvera_video_activity_video_frame_layout);

        progressBar = (ProgressBar) findViewById(R.id.lorvera_video_ad_progress_bar);
        progressBar.setVisibility(View.VISIBLE);

        textureView = (TextureView) findViewById(R.id.lorvera_video_activity_texture_view);
        textureView.setSurfaceTextureListener(this);

        setupOverlayButtons();
        setupBottomControl();
    }

    /**
     * Setup the Button Overlay
     */
    private void setupOverlayButtons() {
        /*
         * Overlay
         */
        LinearLayout overlayContainer = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.view_video_player_overlaybuttons, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        overlayContainer.setLayoutParams(params);
        // Returning false leaves the touch unconsumed, so it continues to the other touch and
        // click handling.
        overlayContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        this.overlayView = overlayContainer;

        /*
         * Overlay buttons
         */
        this.playButton = (ImageButton) overlayContainer.findViewById(R.id.lorvera_video_player_control_overlay_play_button);
        this.pauseButton = (ImageButton) overlayContainer.findViewById(R.id.lorvera_video_player_control_overlay_pause_button);
        this.replayButton = (ImageButton) overlayContainer.findViewById(R.id.lorvera_video_player_control_overlay_replay_button);

        //Play Button
        this.playButton.setVisibility(View.GONE);
        this.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hideOverlay clears overlayShowing at the start of its fade but hides the buttons
                // only when the fade ends, so this guard drops taps on a button that is still
                // fading out. The pause and replay listeners below use the same guard.
                if (overlayShowing) {
                    resumeFromOverlay();
                }
            }
        });

        //Pause Button
        this.pauseButton.setVisibility(View.GONE);
        this.pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (overlayShowing) {
                    pauseFromOverlay();
                }
            }
        });

        //Replay Button
        this.replayButton.setVisibility(View.GONE);
        this.replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (overlayShowing) {
                    replayFromOverlay();
                }
            }
        });

        //Add to video frame
        this.videoFrame.addView(this.overlayView);
        // The overlay starts hidden; showOverlay and updateOverlayView make it visible.
        this.overlayView.setVisibility(View.GONE);
    }

    private void setupActionButton() {
        // With no click-through URL, the action view is hidden for good: actionBtnNeverShow stops
        // showHiddenControls from revealing it later.
        if (bottomControl.mActionButton != null) {
            if (adModal.getUrl() == null || adModal.getUrl().isEmpty()) {
                bottomControl.mActionView.setVisibility(View.GONE);
                bottomControl.actionBtnNeverShow = true;
            } else {
                bottomControl.mActionButton.setText(actionLabel);
                bottomControl.mActionView.setOnClickListener(getActionClickListener());
            }
        }
    }

    /**
     * Set up Close Button
     */
    private void setupCloseButton() {

        // The bitmap is decoded once and kept in the field; the button code below checks for null,
        // so a failed decode just leaves the button without an image.
        if (closeBitmap == null) {
            closeBitmap = LorveraUtil.getBitmapFromBase64String("iVBORw0KGgoAAAANSUhEUgAAAIAAAACACAYAAADDPmHLAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAACnVJREFUeNrsnAtQVOcVx/fJ8nKXl4K8FhB5hSDy8C0ClhSVyhQ1aZNRp6NNTSeZlki0pCRKtWFEiNXW0Zh2tKGZhmqcJjET4wN5ykOsb8UILg9BVFze72W397Qy4zjsvbuwj/vde/4zjuPuGfzuOT++e7/vO/cvFAgE0QIUbyVEABAABAABQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCACbSd+tfSlrgM22dQiaJ7B7WXFV1DpVHHbr6GaadWf95K3KDv7PtkvHcVbX0Hl9RcOssMQBA8ZNnO+e8+Hlrz8i33nk1O7DE+vUgY162l9xm1Yufn77XmWlqCETmugjqN3/tRJ/DhbW9N283lnliQW4mKj5dTlkJADV1zdX33cxpNsnt2+bvkcvEIiz5/wW5gJxAbiaTU9YBQN23rtB97+4oXd6QHpMX4mYn43vxIQeQC8jJVHLKKgAutfadZIpxs5fGVfxyTv7yACc5X4sP1w45gFyYIqfGSkz98TTHhRVce9zwi7nurk62kjC6ODupyHt1iEtYY+dQ1a3HA4N8Kv5r4W6un60JynG2k8xnim3qGv4y+vDVY8QAAPpTZVv5El95c4CLbSJdnK1E5JU0y+ll9aCm5nJbXx8fiv9mjIfHgZUBOdQvCOMq7FxDV5Y5im92AJ7NBPUR7g53QqfbJzNA4JHgr4jqHNRU1nIcgi2xHjPzkv3z5DJJOFPsydtP01M+v11krrGYHQDQv252NPs5yWojZzr+hC7ORixyo+6Jiwc02otVLb09XCx++iIv79xX/P/sYCMOZIo9duXRm6+fuFttzvFYBADQV3Xqh9RSp2yBtzxVKNT/8CkVC53i/RTxYzpdRXlTTzeXip8Z563clag8ZEs999DF6XSCsX2VrRt/farhhrnHZDEAQGfquzp0AkFRnFK+UiQU2uiLk4iEjsv8FElCgbCipLG7kwvF/zDeN2Bngu8RapabThc3ptX1Zxe3rP/9uaZ7lhiXRQEAQUFHtboLcUpFglgkdNC7PhUK7SgIVtmIhWVFqm41ycXfvVwZmBXve5S6Xtrl7uiY7vGHF5o2/7GkpdFSY7M4ACCY2jU6XfkiH/lCaspX6IujbhXSOD/FWi+5TfU3d9WPSCz+kdTAOb9d6FUA10IXNziqbc4ubn4np/RBkyXHZxUAxiGgHvYqqGViNDUtutLFRns6plKriBsnbnU8IKn4X7wasnBD5IzDTHH9I2P3soqa391b3tpi6TFaDQAQPOl3DGgqqOVfJNO9MXyG/coYT8f6f954oiKh+N+8EZaYFua6jymub2Ts9tbTqoyD1Q/brDFOVjSEwI7YJ6sD9yhsJZFMsbAj5vfxpRw2F7/x3dhMpZNsDVNc95Dm6q++rt9eeLPjqbXGatUZYFywBXytvb9kRZBLiB3DEgm2ljdFubvtq2wrY2Pxm7fGvu9rQPHVg5rqN07c3f7vOrVVVzmsAABUrx4armntLUsJdgmwl4qVdLHUTBHKRgig+D4KWRpTXMfAaOnawrqscw1dVt/sYl1PIByNlmyK2DXDQZrIFNvSPfyVb/6lXSwp/gdU8VOZ4h73jxYt+9v1D+o6BofZMG7WNoVCcwTT+TiotWfklHdezU5rjvVBxryd1FI1hSnuUd/oeY/c6u1syjOru4KhPYquQ2ZcD3tHTnvurcnCMXIMALb/dpE0SxELABvvr6Q+pxALgLFP2OsK63YUq7p7zTGOeH/FtOOvhWQb0sJFFf8kVfyP2JxX1iwDmQRLPlj6wRKQLg6WkKtDXENvPOqvgKWlKcewYrazovDVkBxXe+liLhSfKADGITC0zzAl2GWOqnOowlR9hrBbeSwtaK+znSSGKRZ2K5Us360kEgAQ9BnCmUCQm10SXRy0mCXPdo5+OqCpnGqfIfTvHUyZlS+XSV5mij11V71t/pFrBaTkkzgAQHAgBKeDcEBEFwcHTIn+ithBja56si1m0MK1J8kv39FGHMIUW3iz4501X9wpIymXRAIAgqNh6BOAo2IGCFzjlIpFWoGuytgWM2jhyk5Q7re3EQcwxX56uX3TxpM/1JKWR2IBAEGTiFQkLFqiVKyka7iAphPoQIImFEMheFb8QzKJiDY/Wp1g4KPSlvXp36nukJhDogEAPWsXK1mqlC+HNjK9FyoSOsT7KVKolW8pU58h9O9lJ/j+XSIWOtPFabQ69R+KWzbvuNDcQGr+iAcABAWlilG6xFe+DBpK9cVBIyoFQZrcVlwBDaoTxeQn+4dmLvX5h0gkpH1ncVijbd95oXmLJfv3EAAawdTeP6otpaZ66DN00hcHLekLfeRp8J4CtKo//93Rn86OemvezKN0beugwVFt0/vnm962RgsXAkAjeNJ/OjhaFu+viIKXTOhi4SUVeGMJXlqBf3/5s9ClP4+YfpDp/+gbGavL+F6V/hcrtXCZWpz0CIJ1e+4rfrsNaTGD9+7g7x/NcmI0rYAWrm1nGrOO1La3cyVXnDWJgp27w6sDdzvZSmJN8fO6hjSXtnxdn2XN/j28BRgh2AKube2DFrNgpj5DJqkHNVXrCusyqWVnF9fyxHmbODi6LdsckWPI6d1EgtPFpX+9nsmWFi4EYBIC/50ffhOTY0jzxvOCJpOg/bWZPcNjWq7mhldGkYa2b4HY2sJlaqFLF8+FtwC8BeBDIJ8fAjm7DASBBdvpDeG5hrRw6RO0mL0eMeOly2195arOoWEEgBAZY8HGJC5b2XESAGMt2O53DhXx1cqOcwBMxoKNz1Z2nAJgKhZsfLWy4wwAprBg46OVHScAMKUFG9+s7IgHwBwWbHyysiMaAHNasPHFyo5YACxhwcYHKzsiAbCkBRuXrez+N4MJCDsLsJYFG9es7IicAaxpwcYlKzsiAWCDBRsXrOyIvAWgRQyPAUCTKB4DgDZxPAYAjSJ5CgBaxfIYANIt2NhiZUfkMpALFmxssLIjEgAuWbBZ08qOSAC4aMFmDSs7IgHgsgWbJa3siASADxZslrCyIxIAvliwgcxpZUckAHyyYBuXOazsiASAbxZsz8uUVnZEAsBHC7YXZQorOyIB4KsF20SaipUdkQCc3RievCrYJZcpDlq43vu+8XefcMiCTZ/gtTJq7X8xTikPg70Aulh4XY26bTTD62vmGItZzwIM7d/jqgUbk4yxsjNXn6HZZoAzG8N/HOXp+DZTHJct2JhkjJUdbC0v9pU3UTOBSVdFZvMIivVyNOhUbPGn17aev9/VI+Cp4NohB5ALU+SUNQAoZJK5dN9Dc8SsfbUZXLVeMUaQA8gF5GQqOWUVAN3Dmiv6voP2KOiM4bL5krGCXEBOIDeTySnrAKCWOycm+ry1Z+RbPvjvTVaQG8iRMTll5UPg59ef3F/gPU3l5iB1kYlF7kDvnScDx4MPXN6PZabXxxdbi1NDXIaoB0PpeO6KVd0HVhTcOkvUMhDFfiEACAACgACgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUAoBCAFAIAAoBQCEAKAQAhQCgEAAUN/RfAQYAqMFkdHrXCysAAAAASUVORK5CYII=", 960);
        }

        mCloseButton = new ImageButton(this);
        mCloseButton.setScaleType(ImageView.ScaleType.FIT_XY);
        mCloseButton.setBackgroundResource(0);

        if (closeBitmap != null) {
            mCloseButton.setImageBitmap(closeBitmap);
        }

        // Anchored to the top-right corner of the video frame. The margins scale with the bitmap:
        // a bitmap 120 px wide gives a 30 px top margin and a 20 px right margin.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        if (closeBitmap != null) {
            lp.setMargins(0, closeBitmap.getWidth() / 4, closeBitmap.getWidth() / 6, 0);
        }

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        mCloseButton.setScaleType(ImageView.ScaleType.FIT_XY);
        mCloseButton.setBackgroundResource(0);
        // The button ends INVISIBLE rather than GONE, so it keeps its place in the layout and is
        // only revealed by showCloseButton after the countdown.
        mCloseButton.setVisibility(View.GONE);

        if (videoFrame != null) {
            videoFrame.addView(mCloseButton, lp);
        }
        mCloseButton.setVisibility(View.INVISIBLE);
    }


    /**
     * Set up the countdown display that counts down to allow the user to close
     * the Closeable interstitial.
     */
    @SuppressLint("RtlHardcoded")
    private void setupCountdownText() {

        // Counter drawn in the same top-right corner as the close button and added after it, so it
        // draws on top while the countdown runs.
        countdownText = new TextView(this);
        countdownText.setTextColor(Color.parseColor("#f88a4c"));
        countdownText.setBackgroundColor(Color.parseColor("#000000"));
        // Alpha 20 of 255 gives a faint dark backing behind the digits.
        countdownText.getBackground().setAlpha(20);
        // The box is 20 dp square. The margin is 20 dp rounded to the nearest pixel: at density
        // 3.0 that is 20 × 3 + 0.5 = 60.5, truncated to 60 px.
        int dw = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, displayMetrics);
        int margin = (int) (20 * getResources().getDisplayMetrics().density + 0.5f);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dw, dw);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        // Margins are applied only when the close bitmap decoded, which matches when the close
        // button itself got margins.
        if (closeBitmap != null) {
            lp.setMargins(0, margin, margin, 0);
        }
        countdownText.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);

        if (videoFrame != null) {
            videoFrame.addView(countdownText, lp);
        }
        countdownText.setVisibility(View.INVISIBLE);
    }


    private void setupBottomControl() {
        // The bar needs a generated id so RelativeLayout rules can refer to it. It stays GONE
        // until onPrepared makes it visible.
        bottomControl = new LorveraVideoBottomControlView(this);
        bottomControl.setId(ViewIdGenerator.generateViewId());
        bottomControl.setVisibility(View.GONE);
        bottomControl.mUnMuteView.setOnClickListener(getUnmuteListener());
        bottomControl.mMuteView.setOnClickListener(getMuteListener());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        bottomControl.setLayoutParams(params);

        // Display option 1 starts the action or mute view hidden, and the shown flags record that,
        // so showHiddenControls can reveal them on a tap and hideRevealedControls can hide them
        // again.
        if (clickToActionDisplay == 1) {
            bottomControl.mActionView.setVisibility(View.GONE);
            actionButtonShown = false;
        }

        if (muteButtonDisplay == 1) {
            bottomControl.mUnMuteView.setVisibility(View.GONE);
            bottomControl.mMuteView.setVisibility(View.GONE);
            muteButtonShown = false;
        }

        videoFrame.addView(bottomControl);
    }

    /**
     * Set up Popup Web View
     */
    private void setupPopupWebView() {

        // Reuses web view, client and chrome client instances held in static fields of
        // LorveraPopupWebViewMaker rather than creating new ones.
        popupWebView = LorveraPopupWebViewMaker.lorveraPopupWebView;
        popupWebViewClient = LorveraPopupWebViewMaker.lorveraPopupWebViewClient;
        LorveraPopupWebChromeClient popupWebChromeClient = LorveraPopupWebViewMaker.lorveraPopupWebChromeClient;

        // The web view is a square whose side is the shorter screen dimension: in portrait on a
        // 1080 × 2400 screen, that is 1080 × 1080.
        RelativeLayout.LayoutParams params = null;
        //Square web view sized by the shorter screen side
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params = new RelativeLayout.LayoutParams(LorveraUtil.getScreenHeight(this), LorveraUtil.getScreenHeight(this));

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            params = new RelativeLayout.LayoutParams(LorveraUtil.getScreenWidth(this), LorveraUtil.getScreenWidth(this));

        }

        // The layout rules and the touch listener are set only when all three web view pieces
        // exist; the client gets this activity so it can call back into it.
        if (popupWebView != null && popupWebViewClient != null && popupWebChromeClient != null) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            popupWebView.setLayoutParams(params);
            popupWebView.setOnTouchListener(getWebViewTouchListener());
            popupWebViewClient.setPopupActivity(this);
        }

        // Any popup web view already in the root is removed first, so the shared instance is not
        // added twice. It is then inserted at the video frame's index, which places it before the
        // frame in drawing order.
        if (rootView != null) {
            //Removing webview if it exists in the rootView

            int count = rootView.getChildCount();
            for (int i = 0 ; i < count ; i++) {
                View child = rootView.getChildAt(i);
                if (child.getClass().equals(LorveraPopupWebView.class)) {
                    rootView.removeView(child);
                }
            }
            try {
                int viewIndex = rootView.indexOfChild(videoFrame);
                rootView.addView(popupWebView, viewIndex, params);
            } catch (Exception e) {
            }

        }

        // The ABOVE rule needs a real id, so one is generated if the web view has none. This rule
        // is what puts the video frame above the web view.
        if (videoFrame != null && popupWebView != null) {
            if (popupWebView.getId() == View.NO_ID) {
                popupWebView.setId(ViewIdGenerator.generateViewId());
            }
            RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoFrame.getLayoutParams();
            videoParams.addRule(RelativeLayout.ABOVE, popupWebView.getId());
            videoFrame.setLayoutParams(videoParams);
        }
    }


    /**
     * Shows or hides the bottom control bar (when bottomControlEnabled allows it) together with
     * the info button if one exists.
     */
    private void setControlsVisibility(int visibility) {
        if (bottomControlEnabled != 0) {
            if (bottomControl != null) {
                bottomControl.setVisibility(visibility);
            }
        }
        if (infoButton != null) {
            infoButton.setVisibility(visibility);
        }
    }

    /**
     * Set that the close button will appear after countdown seconds
     *
     * @param countdown in seconds
     */
    private void scheduleCloseButton(int countdown) {

        // Any pending show is cancelled first, so repeated onResume calls never stack several
        // delayed shows. A countdown of 5 posts the show 5000 ms later; a countdown of 0 posts it
        // at once.
        cancelCloseHandler();

        closeHandler = new Handler();
        closeHandler.postDelayed(showCloseButtonTaskBlock, countdown * 1000);
    }

    private void cancelCloseHandler() {
        if (closeHandler != null) {
            // A null token removes every pending callback and message on this Handler.
            closeHandler.removeCallbacksAndMessages(null);
            closeHandler = null;
        }
    }

    /**
     * Show close button
     */
    private void showCloseButton() {
        if (mCloseButton != null) {
            mCloseButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Start the countdown display that counts down to allow the user to close the Closeable video interstitial.
     *
     * @param countdown in seconds
     */
    private void startCountdown(int countdown) {

        // stopCountdown always nulls countdownTask, so a fresh TimerTask is built on each call;
        // Java cannot schedule a TimerTask again once it has been cancelled.
        stopCountdown();

        // Zero means the close button is available at once, so no counter is shown.
        if (countdown == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    countdownText.setVisibility(View.GONE);
                }
            });
            return;
        }

        countdownTimer = new Timer();
        if (countdownTask == null) {
            countdownTask = new TimerTask() {
                @Override
                public void run() {
                    tickCountdown();
                }
            };
        }

        // First tick after 1 s, then once a second. The text shows closeCountdown, not the
        // argument. With a value of 3: "3" at start, "2" after 1 s, "1" after 2 s, hidden after 3
        // s, when the close button also appears.
        countdownTimer.schedule(countdownTask, 1000, 1000);  //every second

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                countdownText.setText(String.valueOf(closeCountdown));
                countdownText.setVisibility(View.VISIBLE);
            }
        });
    }

    private void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
    }

    /**
     * Runs on the countdown Timer thread, so every view change goes through runOnUiThread.
     * Reaching zero cancels the timer and hides the counter.
     */
    private void tickCountdown() {
        closeCountdown--;
        if (closeCountdown <= 0) {
            stopCountdown();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    countdownText.setVisibility(View.GONE);
                }
            });
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                countdownText.setText(String.valueOf(closeCountdown));
            }
        });
    }

    private void setMute(boolean mute) {
        LorveraLogController.debug("[LorveraVideoAdsActivity] setMute(" + mute + ")");
        // Mute changes apply only while loading or playing; in pause or finish, neither the player
        // volume nor isMuted changes.
        if (playerState != STATE_VIDEO_FINISH && playerState != STATE_VIDEO_PAUSE) {
            //Mute
            if (mute) {
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(0, 0);

                    // The mute broadcast is sent only on an actual state change, so repeated mute
                    // calls do not repeat it.
                    if (isMuted != mute) {
                        //Broadcast custom intent : mute
                        Intent muteIntent = new Intent("mLorveraVideoAdsPlayerMute");
                        muteIntent.putExtra("type", "video_ads_popup");
                        muteIntent.putExtra("lorvera_popup_lorvera_bean_key", adModal);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(muteIntent);
                        isMuted = mute;
                    }
                }
            } else {
                if (mediaPlayer != null) {
                    // Unmuting first requests audio focus for the music stream, and the volume is
                    // raised only if focus is granted.
                    AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    int result = am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

                    if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        mediaPlayer.setVolume(1, 1);

                        if (isMuted != mute) {
                            //Broadcast custom intent : unmute

                            Intent muteIntent = new Intent("mLorveraVideoAdsPlayerUnmute");
                            muteIntent.putExtra("type", "video_ads_popup");
                            muteIntent.putExtra("lorvera_popup_lorvera_bean_key", adModal);
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(muteIntent);
                            isMuted = mute;
                        }
                    }
                }
            }
            isMuted = mute;

            //Update mute buttons on the control view
            bottomControl.setMute(mute, muteButtonShown);
        }
    }

    /**
     * Built once and reused. It forces sensor portrait, then schedules a switch back to free
     * rotation after 5 s, and marks portrait as requested so sideways sensor readings do not undo
     * it meanwhile.
     */
    private View.OnClickListener getReversePortraitListener() {
        if (reversePortraitClickListener == null) {
            reversePortraitClickListener = new View.OnClickListener() {
                @SuppressLint("SourceLockedOrientationActivity")
                @Override
                public void onClick(View v) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    scheduleOrientationReset();

                    isPortraitRequested = true;
                    isLandscape = false;
                    isLandscapeRequested = false;
                }
            };
        }
        return reversePortraitClickListener;
    }

    /**
     * Built once and reused. It forces sensor landscape for 5 s, then allows free rotation, and
     * marks landscape as requested so portrait sensor readings do not rotate back.
     */
    private View.OnClickListener getLandscapeListener() {
        if (landscapeClickListener == null) {
            landscapeClickListener = new View.OnClickListener() {
                @SuppressLint("SourceLockedOrientationActivity")
                @Override
                public void onClick(View v) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    scheduleOrientationReset();

                    isLandscape = true;

                    isPortraitRequested = false;
                    isLandscapeRequested = true;
                }
            };
        }

        return landscapeClickListener;
    }


    /**
     * While the mute view fades under display option 1, taps are dropped. The first mute is
     * tracked once per activity; every tap also marks the mute state as the user's choice.
     */
    private View.OnClickListener getMuteListener() {
        if (muteClickListener == null) {
            muteClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (playerState != STATE_VIDEO_FINISH && playerState != STATE_VIDEO_PAUSE) {

                        if (muteButtonDisplay == 1) {
                            if (isMuteAnimating) {
                                return;
                            }
                        }
                        if (!muteTracked) {
                            muteTracked = true;
                            trackVideoAction("mute");
                        }

                        isMuteClickedByUser = true;
                        setMute(true);

                    }
                }
            };
        }

        return muteClickListener;
    }


    /**
     * Same shape as the mute listener. It also marks the ad as interacted with and tracks the
     * first unmute only.
     */
    private View.OnClickListener getUnmuteListener() {
        if (unmuteClickListener == null) {
            unmuteClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (playerState == STATE_VIDEO_FINISH || playerState == STATE_VIDEO_PAUSE) {
                        return;
                    }

                    if (muteButtonDisplay == 1) {
                        if (isMuteAnimating) {
                            return;
                        }
                    }

                    if (!isInteracted) {
                        isInteracted = true;
                    }
                    if (!unmuteTracked) {
                        unmuteTracked = true;
                        trackVideoAction("unmute");
                    }

                    isMuteClickedByUser = true;
                    setMute(false);
                }
            };
        }
        return unmuteClickListener;
    }

    /**
     * Gives the web view focus on its first touch. Returning false lets the web view still handle
     * the touch itself.
     */
    private View.OnTouchListener getWebViewTouchListener() {
        if (webViewTouchListener == null) {
            webViewTouchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    backgroundWebViewClicked = true;
                    if (!v.isFocused()) {
                        v.requestFocus();
                    }
                    return false;
                }
            };
        }
        return webViewTouchListener;
    }


    /**
     * A tap on the action view pauses playback, which shows the overlay; after the video has
     * finished, it leaves the player as it is. Only the first click is tracked.
     */
    private View.OnClickListener getActionClickListener() {
        if (actionClickListener == null) {
            actionClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (playerState != STATE_VIDEO_FINISH) {
                        pausePlayback();
                    }

                    //Video Track - click (user-interacted)
                    if (!isInteracted) {
                        isInteracted = true;
                    }

                    //Video Track - click (first-time clicked)
                    if (!clickTracked) {
                        clickTracked = true;
                        trackVideoAction("click");
                    }

                    // A background thread waits 500 ms, broadcasts the click with the URL and
                    // modal, and then loads the same URL into the popup web view on the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            //Broadcast intent : didClick
                            Intent broadcastIntent = new Intent("mLorveraVideoAdsPlayerDidClick");
                            broadcastIntent.putExtra("type", "video_ads_popup");
                            broadcastIntent.putExtra("url", adModal.getUrl());
                            broadcastIntent.putExtra("lorvera_popup_lorvera_bean_key", adModal);
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    popupWebView.loadUrl(adModal.getUrl());
                                }
                            });
                        }
                    }).start();
                }
            };
        }

        return actionClickListener;
    }

    /**
     * Only the first start is tracked as "play". startProgressTimer does nothing if a progress
     * task already exists, so resuming never creates a second one. The overlay auto-hides after
     * overlayHideDelay seconds.
     */
    private void resumePlayback() {

        if (!mediaPlayer.isPlaying()) {
            if (!playTracked) {
                trackVideoAction("play");
                playTracked = true;

            }
            mediaPlayer.start();
        }

        startProgressTimer();

        playerState = STATE_VIDEO_PLAY;
        updateStatus();
        scheduleControlsHide(overlayHideDelay);
    }

    /**
     * Pausing shows the overlay with the play button (via updateStatus) and cancels the auto-hide,
     * so the overlay stays up for as long as playback is paused.
     */
    private void pausePlayback() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        playerState = STATE_VIDEO_PAUSE;

        //Show pause button
        updateStatus();
        if (!overlayShowing) {
            showOverlay();
        }
        cancelControlsHide();
    }

    /**
     * The replay is tracked only once, because replayTracked is set right after the check. It also
     * stops later quartile and "end" reports.
     */
    private void replayVideo() {
        if (!replayTracked) {
            trackVideoAction("replay");
        }
        replayTracked = true;

        mediaPlayer.seekTo(0);
        mediaPlayer.start();

        startProgressTimer();

        playerState = STATE_VIDEO_PLAY;

        //Update overlay with playing
        updateStatus();
        scheduleControlsHide(overlayHideDelay);
    }

    /**
     * Back-press path out of fullscreen: it forces sensor portrait, marks portrait as requested,
     * and restores the non-fullscreen layout through setFullscreen(false).
     */
    private void resetOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        isLandscape = false;
        isPortraitRequested = true;
        isLandscapeRequested = false;
        setFullscreen(false);
    }

    /**
     * While a reset is pending, further calls add nothing, so a second button tap does not restart
     * the 5000 ms delay. When it fires, the task allows free sensor rotation and clears its own
     * field.
     */
    private void scheduleOrientationReset() {
        if (timer == null) {
            timer = new Timer();
        }

        if (orientationResetTask == null) {
            orientationResetTask = new TimerTask() {
                @Override
                public void run() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    orientationResetTask.cancel();
                    orientationResetTask = null;
                }
            };
            timer.schedule(orientationResetTask, 5000);
        }
    }

    /**
     * Cancels the pending auto-dismiss task if there is one; the Timer is created here only so it
     * exists for later scheduling.
     */
    private void cancelAutoDismiss() {
        if (timer == null) {
            timer = new Timer();
        }

        if (autoDismissTask != null) {
            autoDismissTask.cancel();
            autoDismissTask = null;
        }
    }

    /**
     * Replaces any pending hide, so every tap or resume restarts the delay. With seconds = 2, the
     * overlay and revealed controls hide 2000 ms after the last call.
     */
    private void scheduleControlsHide(int seconds) {

        if (timer == null) {
            timer = new Timer();
        }

        if (controlsHideTask != null) {
            controlsHideTask.cancel();
            controlsHideTask = null;
        }

        controlsHideTask = new TimerTask() {
            @Override
            public void run() {
                hideOverlayFromTimer();
                hideRevealedControls();
                cancel();
                // The field is cleared only if it still refers to this task, so a newer task
                // scheduled meanwhile is not lost.
                if (controlsHideTask == this) {
                    controlsHideTask = null;
                }
            }
        };

        timer.schedule(controlsHideTask, seconds * 1000);
    }

    private TimerTask controlsHideTask;

    private void cancelControlsHide() {
        if (controlsHideTask != null) {
            controlsHideTask.cancel();
            controlsHideTask = null;
        }
    }

    /**
     * The flag is set before the animation, so repeated calls while the fade runs do nothing.
     * updateOverlayView runs when the 500 ms fade starts, making the overlay and the buttons
     * flagged by updateStatus visible. It may be called from the Timer thread, hence
     * runOnUiThread.
     */
    public void showOverlay() {
        if (!overlayShowing) {
            overlayShowing = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Animation overlayAnimation = new AlphaAnimation(0.0f, 1.0f);
                    overlayAnimation.setDuration(500);
                    overlayAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            updateOverlayView();
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    if (overlayView != null) {
                        overlayView.startAnimation(overlayAnimation);
                    }

                    if (playButton != null && playButtonVisible) {
                        playButton.startAnimation(overlayAnimation);
                    }

                    if (pauseButton != null && pauseButtonVisible) {
                        pauseButton.startAnimation(overlayAnimation);
                    }

                    if (replayButton != null && replayButtonVisible) {
                        replayButton.startAnimation(overlayAnimation);
                    }
                }
            });
        }
    }

    /**
     * Fades the bottom bar and info button out over 500 ms and sets them GONE only when the fade
     * ends. controlsVisible is cleared at once, so repeated calls start no second fade.
     */
    private void hideControls() {
        if (controlsVisible) {

            controlsVisible = false;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Animation overlayAnimation = new AlphaAnimation(1.0f, 0.0f);
                    overlayAnimation.setDuration(500);
                    overlayAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            setControlsVisibility(View.GONE);
                            bottomControlsHidden = true;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    bottomControl.startAnimation(overlayAnimation);
                    infoButton.startAnimation(overlayAnimation);
                }
            });
        }
    }

    /**
     * Non-forced hide: after the video has finished, the timer leaves the overlay up so the replay
     * button stays reachable.
     */
    private void hideOverlayFromTimer() {
        hideOverlay(false);
    }

    /**
     * forced overrides the finished-state check. The flag is cleared before the fade and the views
     * are set GONE only when it ends, so the overlay button listeners ignore taps during the fade.
     */
    private void hideOverlay(boolean forced) {

        if (playerState == STATE_VIDEO_FINISH && !forced) {
            return;
        }

        if (overlayShowing) {
            overlayShowing = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Animation overlayAnimation = new AlphaAnimation(1.0f, 0.0f);
                    overlayAnimation.setDuration(500);
                    overlayAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            updateOverlayView();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    if (overlayView != null) {
                        overlayView.startAnimation(overlayAnimation);
                    }

                    if (playButton != null && playButtonVisible) {
                        playButton.startAnimation(overlayAnimation);
                    }

                    if (pauseButton != null && pauseButtonVisible) {
                        pauseButton.startAnimation(overlayAnimation);
                    }

                    if (replayButton != null && replayButtonVisible) {
                        replayButton.startAnimation(overlayAnimation);
                    }
                }
            });
        }
    }


    /**
     * Reveals the controls that display option 1 keeps hidden. The action view appears unless
     * there is no URL. The mute area shows the mute view while unmuted and the unmute view while
     * muted. Each fades in over 500 ms.
     */
    private void showHiddenControls() {
        LorveraLogController.debug("mControlView.mIsMute: " + bottomControl.mIsMute);

        if (clickToActionDisplay == 1) {
            if (!actionButtonShown && !bottomControl.actionBtnNeverShow) {
                actionButtonShown = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation overlayAnimation = new AlphaAnimation(0.0f, 1.0f);
                        overlayAnimation.setDuration(500);

                        overlayAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                bottomControl.mActionView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        bottomControl.mActionView.startAnimation(overlayAnimation);
                    }
                });

            }
        }

        if (muteButtonDisplay == 1) {
            if (!muteButtonShown) {
                muteButtonShown = true;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation overlayAnimation = new AlphaAnimation(0.0f, 1.0f);
                        overlayAnimation.setDuration(500);

                        overlayAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                if (!bottomControl.mIsMute) {
                                    bottomControl.mMuteView.setVisibility(View.VISIBLE);
                                } else {
                                    bottomControl.mUnMuteView.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                isMuteAnimating = false;

                                bottomControl.mMuteView.setClickable(true);
                                bottomControl.mUnMuteView.setClickable(true);
                            }
                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        if (!bottomControl.mIsMute) {
                            bottomControl.mMuteView.startAnimation(overlayAnimation);
                        } else {
                            bottomControl.mUnMuteView.startAnimation(overlayAnimation);
                        }

                        // If a mute fade is already running, the flag and clickability are left as
                        // that fade set them. Otherwise both views stay unclickable until this
                        // fade ends and its end callback restores them.
                        if (isMuteAnimating) {
                            return;
                        }
                        isMuteAnimating = true;

                        bottomControl.mMuteView.setClickable(false);
                        bottomControl.mUnMuteView.setClickable(false);
                    }
                });
            }
        }

    }

    /**
     * Mirror of showHiddenControls, run from the controls-hide timer: it fades out the revealed
     * action and mute views, sets them GONE at the end, and for the mute views restores
     * clickability afterwards.
     */
    private void hideRevealedControls() {
        LorveraLogController.debug("mControlView.mIsMute: " + bottomControl.mIsMute);

        if (clickToActionDisplay == 1) {
            if (actionButtonShown) {
                actionButtonShown = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation overlayAnimation = new AlphaAnimation(1.0f, 0.0f);
                        overlayAnimation.setDuration(500);

                        overlayAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                bottomControl.mActionView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        bottomControl.mActionView.startAnimation(overlayAnimation);
                    }
                });
            }
        }

        if (muteButtonDisplay == 1) {
            if (muteButtonShown) {
                muteButtonShown = false;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Animation overlayAnimation = new AlphaAnimation(1.0f, 0.0f);
                        overlayAnimation.setDuration(500);

                        overlayAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (!bottomControl.mIsMute) {
                                    bottomControl.mMuteView.setVisibility(View.GONE);
                                } else {
                                    bottomControl.mUnMuteView.setVisibility(View.GONE);
                                }
                                isMuteAnimating = false;

                                bottomControl.mMuteView.setClickable(true);
                                bottomControl.mUnMuteView.setClickable(true);
                            }
                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        if (!bottomControl.mIsMute) {
                            bottomControl.mMuteView.startAnimation(overlayAnimation);
                        } else {
                            bottomControl.mUnMuteView.startAnimation(overlayAnimation);
                        }

                        if (isMuteAnimating) {
                            return;
                        }
                        isMuteAnimating = true;

                        bottomControl.mMuteView.setClickable(false);
                        bottomControl.mUnMuteView.setClickable(false);
                    }
                });

            }
        }
    }


    /**
     * Update view status from player state
     */
    private void updateStatus() {
        // Maps playerState to overlay button flags on the UI thread. FINISH shows replay only.
        // PAUSE at position 0 shows play only; PAUSE further on shows play and replay. PLAY shows
        // pause and replay. LOADING leaves the flags as they were. updateOverlayView then applies
        // them.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                LorveraLogController.debug("[LorveraVideoAdsActivity] updateStatus : " + playerState);

                if (playerState == STATE_VIDEO_FINISH) {
                    LorveraLogController.debug("[LorveraVideoAdsActivity] updateStatus : STATE_VIDEO_FINISH");

                    playButtonVisible = false;
                    pauseButtonVisible = false;
                    replayButtonVisible = true;
                } else if (playerState == STATE_VIDEO_PAUSE) {
                    LorveraLogController.debug("[LorveraVideoAdsActivity] updateStatus : STATE_VIDEO_PAUSE");

                    if (mediaPlayer.getCurrentPosition() == 0) {
                        playButtonVisible = true;
                        pauseButtonVisible = false;
                        replayButtonVisible = false;
                    } else {
                        playButtonVisible = true;
                        pauseButtonVisible = false;
                        replayButtonVisible = true;
                    }
                } else if (playerState == STATE_VIDEO_PLAY) {
                    LorveraLogController.debug("[LorveraVideoAdsActivity] updateStatus : STATE_VIDEO_PLAY");

                    playButtonVisible = false;
                    pauseButtonVisible = true;
                    replayButtonVisible = true;
                }

                updateOverlayView();
            }
        });
    }


    /**
     * Update all views according the set value : playButton, pauseButton, replayButton
     */
    public void updateOverlayView() {
        // Must run on the UI thread; it is called from updateStatus's UI runnable and from the
        // overlay animation callbacks. While the overlay is hidden, every button is GONE whatever
        // its flag says.
        LorveraLogController.debug("[LorveraVideoAdsActivity] updateOverlayView");
        if (overlayShowing) {
            overlayView.setVisibility(View.VISIBLE);
            //Play Button
            if (playButton != null && playButtonVisible) {
                playButton.setVisibility(View.VISIBLE);
            } else {
                playButton.setVisibility(View.GONE);
            }

            //Pause Button
            if (pauseButton != null && pauseButtonVisible) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }

            //Replay Button
            if (replayButton != null && replayButtonVisible) {
                replayButton.setVisibility(View.VISIBLE);
            } else {
                replayButton.setVisibility(View.GONE);
            }
        } else {
            overlayView.setVisibility(View.GONE);

            if (playButton != null) {
                playButton.setVisibility(View.GONE);
            }
            if (pauseButton != null) {
                pauseButton.setVisibility(View.GONE);
            }
            if (replayButton != null) {
                replayButton.setVisibility(View.GONE);
            }
        }
    }


    /**
     * At most one progress task exists at a time. It ticks every 500 ms after a 500 ms delay on
     * the shared Timer thread and posts the progress bar update to the UI thread.
     */
    private void startProgressTimer() {

        if (timer == null) {
            timer = new Timer();
        }

        //Update progress bar periodically
        if (progressTask == null) {
            progressTask = new TimerTask() {
                @Override
                public void run() {

                    // The player is copied to a local first, so a release that nulls the field
                    // during a tick cannot change which object this tick uses.
                    // IllegalStateException from a released or unprepared player skips the tick.
                    final MediaPlayer player = mediaPlayer;
                    if (isClosing || player == null) {
                        return;
                    }
                    //Update progress view
                    int duration;
                    int position;
                    try {
                        duration = player.getDuration();
                        position = player.getCurrentPosition();
                    } catch (IllegalStateException e) {
                        return;
                    }
                    // Integer percentage that truncates: 15000 ms of 60000 gives 25, and 44999 of
                    // 60000 gives 74.
                    final int progress = (position * 100) / duration;

                    //Check progress feedback ranges (e.g 25%, 50%, 75%)
                    if (!replayTracked && !isVideoEnded) {
                        // A quartile is reported only when every earlier one has been, so the
                        // order is always play25, play50, play75. With 500 ms ticks, normal
                        // playback passes through each band in turn.
                        if (progress >= 75 && !progress75Reported && progress50Reported && progress25Reported) {
                            progress75Reported = true;
                            trackVideoAction("play75");

                        } else if (progress >= 50 && progress < 75 && !progress50Reported && progress25Reported) {
                            progress50Reported = true;
                            trackVideoAction("play50");

                        } else if (progress >= 25 && progress < 50 && !progress25Reported) {
                            progress25Reported = true;
                            trackVideoAction("play25");
                        }
                    }

                    //Elapsed minutes and seconds, formatted but not displayed
                    int varTime = position / 1000;
                    // Whole hours are taken off before dividing into minutes: 3725 s gives 3725 -
                    // 3600 = 125, so 2 minutes, and the seconds are 3725 % 60 = 5.
                    int varMin = (varTime - varTime / 3600 * 60 * 60) / 60;
                    int varSec = varTime % 60;
                    DecimalFormat f = new DecimalFormat("00");
                    f.format(varMin);
                    f.format(varSec);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bottomControl.mProgressBar.setProgress(progress);
                        }
                    });
                }
            };

            timer.schedule(progressTask, 500, 500);
        }
    }

    @SuppressLint("InlinedApi")
    private void enterFullscreen() {
        //Enable Fullscreen mode
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (!enterFullscreenTracked) {
            trackVideoAction("p2l");
            enterFullscreenTracked = true;
        }

        //Broadcast Intent : enterFullscreen
        Intent broadcastIntent = new Intent("mLorveraVideoAdsPlayerExpandFullscreen");
        broadcastIntent.putExtra("type", "video_ads_popup");
        broadcastIntent.putExtra("url", adModal.getUrl());
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);

        double screenWidth = LorveraUtil.getScreenWidth(LorveraVideoAdsActivity.this);
        double screenHeight = LorveraUtil.getScreenHeight(LorveraVideoAdsActivity.this);

        //Change size of TextureView of media player to full screen
        if (mediaPlayer != null) {
            double realWidth = mediaPlayer.getVideoWidth();
            double realHeight = mediaPlayer.getVideoHeight();
            double realRatio = realWidth / realHeight;


            // In fullscreen the web view is hidden, the controls are shown, and the texture view
            // is fitted to the screen with the video's aspect ratio kept.
            popupWebView.setVisibility(View.GONE);
            setControlsVisibility(View.VISIBLE);
            bottomControlsHidden = false;

            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                cancelAutoDismiss();
            }

            double ratio = screenWidth / screenHeight;
            ViewGroup.LayoutParams params = textureView.getLayoutParams();

            try {
                // The wider side decides. A 2400 × 1080 screen has ratio 2.22 and a 1920 × 1080
                // video has 1.78, which is smaller, so the height fills 1080 and the width becomes
                // 1920 × 1080 / 1080 = 1920.
                if (realRatio > ratio) {
                    //Use width, recalculate height based on ratio
                    params.width = (int) screenWidth;
                    double height = screenWidth * realHeight / realWidth;
                    params.height = (int) Math.ceil(height);
                } else {
                    //Use height, recalculate width based on ratio
                    double width = realWidth * screenHeight / realHeight;
                    params.width = (int) Math.ceil(width);
                    params.height = (int) screenHeight;
                }
            } catch (ArithmeticException e) {
                LorveraLogController.debug("ArithmeticException: ", e);
            } catch (Exception e) {
                LorveraLogController.error("Error: ", e);
            }

            //Let the video frame fill the screen
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoFrame.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoFrame.setLayoutParams(layoutParams);
            textureView.setLayoutParams(params);

            // Entering fullscreen unmutes the video unless the user has already chosen a mute
            // state.
            if (!isMuteClickedByUser) {
                setMute(false);
            }
        }
    }

    private void exitFullscreen() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // "l2p" is tracked once, and only after playback has been tracked, so leaving fullscreen
        // before any play sends nothing.
        if (!exitFullscreenTracked && playTracked) {
            trackVideoAction("l2p");
            exitFullscreenTracked = true;
        }

        Intent broadcastIntent = new Intent("mLorveraVideoAdsPlayerCollapseFullscreen");
        broadcastIntent.putExtra("type", "video_ads_popup");
        broadcastIntent.putExtra("url", adModal.getUrl());
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);

        double screenWidth = LorveraUtil.getScreenWidth(LorveraVideoAdsActivity.this);
        double screenHeight = LorveraUtil.getScreenHeight(LorveraVideoAdsActivity.this);

        popupWebView.setVisibility(View.VISIBLE);

        if (mediaPlayer != null) {
            double realWidth = mediaPlayer.getVideoWidth();
            double realHeight = mediaPlayer.getVideoHeight();
            double realRatio = realWidth / realHeight;

            // The space left for the video is the screen height minus the square web view's side.
            // On a 1080 × 2400 portrait screen that is 1320. A 16:9 video (ratio 1.78) is wider
            // than 1080 / 1320 = 0.82, so the width fills 1080 and the height becomes ceil(1080 ×
            // 1080 / 1920) = 608.
            double realChatHeight = screenHeight - screenWidth;
            double ratio = screenWidth / realChatHeight;

            ViewGroup.LayoutParams params = textureView.getLayoutParams();

            if (realRatio > ratio) {
                //Use width, recalculate height based on ratio
                params.width = (int) screenWidth;
                double height = screenWidth * realHeight / realWidth;
                params.height = (int) Math.ceil(height);
            } else {
                //Use height, recalculate width based on ratio
                double width = realWidth * realChatHeight / realHeight;
                params.width = (int) Math.ceil(width);
                params.height = (int) realChatHeight;
            }
            //Height of the popup webview
            int adWebViewHeight = popupWebView.getHeight();

            Point realSize = new Point();
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            Display currentDisplay = getWindowManager().getDefaultDisplay();
            currentDisplay.getRealSize(realSize);

            Rect rect = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rect);
            int statusHeight = rect.top;

            int cameraCoveredHeight = metrics.heightPixels;
            int realRenderHeight = realSize.y;

            int navigationBarHeight = LorveraUtil.getNavigationBarHeight(this);

            //Fall back to the last recorded status bar height
            if (statusHeight == 0) {
                statusHeight = statusBarOffset;
            }

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoFrame.getLayoutParams();

            // Frame height is the real display height minus the web view, the navigation bar and
            // the status bar: 2400 - 1080 - 126 - 72 = 1122 for those sample sizes.
            layoutParams.height = realRenderHeight - adWebViewHeight - navigationBarHeight - statusHeight;
            LorveraLogController.debug("[LorveraVideoAdsActivity] disableFullScreenModeLayout - isMuteButtonClickedByUser: " + isMuteClickedByUser);

            // Leaving fullscreen mutes again unless the user has already chosen a mute state, the
            // mirror of enterFullscreen.
            if (!isMuteClickedByUser) {
                setMute(true);
            }
        }
    }

    /**
     * The flag is recorded before switching, because onBackPressed and resizeVideoFrame read it to
     * tell fullscreen from the stacked layout.
     */
    private void setFullscreen(boolean isEnter) {
         isFullscreenMode = isEnter;
         if (isEnter) {
             enterFullscreen();
        } else {
            exitFullscreen();
        }
    }

    /**
     * Cancelling and nulling the task lets the next startProgressTimer build a new one; the shared
     * Timer itself keeps running.
     */
    private void cancelProgressTimer() {
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Outside fullscreen, back closes the ad only after the countdown has reached zero and is
        // ignored before that. In fullscreen (or when closing is disabled), back returns to
        // portrait instead.
        if (!isFullscreenMode && !isCloseDisabled) {
            if (closeCountdown <= 0) {
                super.onBackPressed();
            }
        } else {
            resetOrientation();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // keepPlayerOnPause lasts only until the next resume.
        keepPlayerOnPause = false;

        try {
            // The close timeout arrives as a string. A missing config, a null value or a
            // non-number all end up as 0, and negative values are clamped to 0. A value of "5"
            // shows the button after 5000 ms and counts 5 down to 1 beside it.
            closeCountdown = Integer.valueOf(adModal.getConfig().getClosetimeout());
        } catch (Exception e) {
            LorveraLogController.info(e.getMessage(), this);
            closeCountdown = 0;
        }

        if (closeCountdown < 0) {
            closeCountdown = 0;
        }
        scheduleCloseButton(closeCountdown);
        startCountdown(closeCountdown);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // By default, leaving the activity ends the ad: the progress task stops, the player is
        // released and nulled so later code sees no player, and close finishes the activity.
        if (!keepPlayerOnPause) {
            if (progressTask != null) {
                cancelProgressTimer();
            }

            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            close();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Resources are released before super.onDestroy. releaseResources may already have run
        // from onSurfaceTextureDestroyed, and its null checks make the second call do only what is
        // left.
        releaseResources();
        super.onDestroy();
    }

    /**
     * Releases the player, cancels the shared Timer (which stops every task on it), tells the web
     * view client the popup is hidden and unregisters the sensor listener. Each step nulls its
     * field, and any exception is logged instead of thrown.
     */
    private void releaseResources() {
        try {
            if(mediaPlayer!=null){
                mediaPlayer.release();
                mediaPlayer = null;
            }

            if (timer != null) {
                timer.purge();
                timer.cancel();
                timer = null;
            }

            if (progressTask != null) {
                progressTask = null;
            }

            if (autoDismissTask != null) {
                autoDismissTask = null;
            }

            if (popupWebViewClient != null) {
                popupWebViewClient.didHidePopup();
            }
            if (sensorManager != null) {
                try {
                    sensorManager.unregisterListener(sensorListener);
                } catch (Exception e) {
                }
                sensorManager = null;
            }
            if (sensorListener != null) {
                sensorListener = null;
            }
        } catch (Exception e) {
            LorveraLogController.error("destroy", e, this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation is judged from current screen dimensions rather than newConfig. Wider than
        // tall means landscape and switches to fullscreen; otherwise fullscreen is exited, and the
        // bottom bar's expand state follows either way.
        if (LorveraUtil.getScreenWidth(this) > LorveraUtil.getScreenHeight(this)) {
            //Landscape
            isLandscape = true;
            LorveraLogController.debug("[LorveraVideoAdsActivity] Change to Landscape");
            bottomControl.setExpandToLandscape(isLandscape);

            setFullscreen(true);

        } else {
            //Portrait
            isLandscape = false;
            LorveraLogController.debug("[LorveraVideoAdsActivity] Change to Portrait");
            setFullscreen(false);
            bottomControl.setExpandToLandscape(isLandscape);
        }
    }
    /*
     * Dismiss activity
     */
    @Override
    protected void close() {
        // isClosing makes this run once, even though the close button, onPause and the error
        // dialog can all call it.
        if (!isClosing) {

            //Broadcast mute to parent if the player is not muted
            if (!isMuted) {
                //Broadcast custom intent : mute
                Intent muteIntent = new Intent("mLorveraVideoAdsPlayerMute");
                muteIntent.putExtra("type", "video_ads_popup");
                muteIntent.putExtra("lorvera_popup_lorvera_bean_key", adModal);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(muteIntent);
            }

            cancelProgressTimer();

            isClosing = true;

            //Dismiss the overlay
            sendDismissOverlayBroadcast();
            //Finish activity
            finish();

            // No enter animation; the exit plays the fade-out-scale-down resource.
            overridePendingTransition(0, R.anim.fade_out_scale_down);
        }
    }


    /**
     * The activity receives prepared, completion and error callbacks. prepareAsync returns at once
     * and onPrepared follows later.
     */
    private void createMediaPlayer() {

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        //Mute as default
        LorveraLogController.debug("[LorveraVideoAdsActivity] createMediaPlayer() setMute(true)");
        // Setting isMuted first makes the setMute call below a silent mute: isMuted already
        // equals the request, so no mute broadcast is sent. playerState is still LOADING at this
        // point, so the volume change is applied.
        isMuted = true;
        setMute(true);

        try {
            LorveraLogController.debug("[LorveraVideoAdsActivity] videoUrl: " + adModal.getVideoUrl());
            mediaPlayer.setDataSource(this, Uri.parse(adModal.getVideoUrl()));
            mediaPlayer.prepareAsync();
            // "init" is tracked only after setDataSource and prepareAsync both succeed. On any
            // exception the error is logged, the player stays unprepared, and onPrepared never
            // runs.
            trackVideoAction("init");

        } catch (IllegalArgumentException e) {
            LorveraLogController.error("[LorveraVideoAdsActivity] IllegalArgumentException: ", e);
        } catch (SecurityException e) {
            LorveraLogController.error("[LorveraVideoAdsActivity] SecurityException: ", e);
        } catch (IllegalStateException e) {
            LorveraLogController.error("[LorveraVideoAdsActivity] IllegalStateException: ", e);
        } catch (IOException e) {
            LorveraLogController.error("[LorveraVideoAdsActivity] IOException", e);
        } catch (Exception e) {
            LorveraLogController.error("[LorveraVideoAdsActivity] Error: ", e);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        //Initial screen size, make full width
        ViewGroup.LayoutParams params = textureView.getLayoutParams();
        // The texture view is fitted to the area available in the current orientation, keeping the
        // video's aspect ratio, with the wider side deciding which dimension fills.
        double realWidth = mediaPlayer.getVideoWidth();
        double realHeight = mediaPlayer.getVideoHeight();
        double realRatio = realWidth / realHeight;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            double width = LorveraUtil.getScreenWidth(this);
            // In portrait the video gets what the square web view leaves: on a 1080 × 2400 screen,
            // 2400 - 1080 = 1320 px. A 16:9 video then fills the 1080 width and is ceil(1080 ×
            // 1080 / 1920) = 608 px high.
            double height = LorveraUtil.getScreenHeight(this) - LorveraUtil.getScreenWidth(this);
            double ratio = width / height;

            if (realRatio > ratio) {
                //Use width, recalculate height based on ratio
                params.width = (int) width;
                height = width * realHeight / realWidth;
                params.height = (int) Math.ceil(height);
            } else {
                //Use height, recalculate width based on ratio
                width = realWidth * height / realHeight;
                params.width = (int) Math.ceil(width);
                params.height = (int) height;
            }

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            double width = LorveraUtil.getScreenWidth(this);
            double height = LorveraUtil.getScreenHeight(this);
            double ratio = width / height;

            if (realRatio > ratio) {
                //Use width, recalculate height based on ratio
                params.width = (int) width;
                height = width * realHeight / realWidth;
                params.height = (int) Math.ceil(height);
            } else {
                //Use height, recalculate width based on ratio
                width = realWidth * height / realHeight;
                params.width = (int) Math.ceil(width);
                params.height = (int) height;
            }
        }
        LorveraLogController.debug("[LorveraVideoAdsActivity] opPrepared() width: " + params.width);
        LorveraLogController.debug("[LorveraVideoAdsActivity] opPrepared() height: " + params.height);
        textureView.setLayoutParams(params);

        // Mode 0 waits for a tap: the video stays at the start, paused, with the overlay and the
        // hidden controls shown.
        if (instantPlay == 0) {
            //When Click
            mediaPlayer.seekTo(0);
            pausePlayback();
            playerState = STATE_VIDEO_PAUSE;
            updateStatus();
            showOverlay();

            //Reveal hidden controls
            showHiddenControls();
        } else if (instantPlay == 1) {
            //Play only on Wi-Fi
            ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Mode 1 plays at once only while Wi-Fi is connected; otherwise it falls back to the
            // same paused start as mode 0.
            NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifi.isConnected()) {
                resumePlayback();
            } else {
                mediaPlayer.seekTo(0);
                pausePlayback();
                playerState = STATE_VIDEO_PAUSE;
                updateStatus();
                showOverlay();

                //Reveal hidden controls
                showHiddenControls();
            }
        } else if (instantPlay == 2) {
            //When Show
            resumePlayback();
        }
        progressBar.setVisibility(View.GONE);
        bottomControl.setVisibility(View.VISIBLE);

        // Taps on the video frame or the texture view reveal the overlay and hidden controls and
        // restart the auto-hide. While paused or finished, the taps do nothing, because the
        // visible overlay buttons handle those states.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Handle orientation
                isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                if (!isInteracted) {
                    isInteracted = true;
                }

                if ((playerState == STATE_VIDEO_PAUSE && mediaPlayer.getCurrentPosition() == 0)
                        || (playerState == STATE_VIDEO_FINISH) || (playerState == STATE_VIDEO_PAUSE)) {
                    return;
                }

                LorveraLogController.debug("[LorveraVideoAdsActivity] isOverlayShowing = " + overlayShowing);
                showOverlay();

                //Show hidden controls
                showHiddenControls();
                scheduleControlsHide(overlayHideDelay);
            }
        };
        textureView.setOnClickListener(clickListener);
        videoFrame.setOnClickListener(clickListener);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        // "end" is reported only if the user never replayed.
        if (!replayTracked) {
            trackVideoAction("end");
        }

        if (autoDismissTask != null) {
            autoDismissTask.cancel();
        }

        //Mute state by default
        setMute(true);

        //Update status bar progress
        bottomControl.mProgressBar.setProgress(100);

        cancelProgressTimer();

        // This must come after the setMute call above, because setMute does nothing once the
        // state is FINISH.
        playerState = STATE_VIDEO_FINISH;
        // FINISH shows only the replay button, and the timer-driven hide skips the overlay in this
        // state, so it stays up.
        updateStatus();
        showOverlay();

        //Reveal hidden controls
        showHiddenControls();

        // The request flags are set back to their starting state, so sideways sensor readings do
        // not rotate the screen until a portrait reading clears the portrait flag.
        isPortraitRequested = true;
        isLandscapeRequested = false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LorveraLogController.debug("[LorveraVideoAdsActivity] MediaPlayer error (" + what + ", " + extra + ")");

        // The dialog's OK button closes the activity. Returning false makes MediaPlayer call
        // onCompletion afterwards as well.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Cannot play the video.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                close();
                progressBar.setVisibility(View.GONE);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {

        // Info events are not handled; returning false tells the player so.
        return false;
    }


    @SuppressWarnings({"ResultOfMethodCallIgnored", "SuspiciousNameCombination"})
    private void attachSurface() throws IllegalStateException {

        // Works only with an exact SurfaceTexture. The first time, it creates the player and gives
        // it a new Surface. If the player already exists, a new texture is attached to it without
        // creating another player.
        if (surfaceTexture != null && surfaceTexture.getClass().equals(SurfaceTexture.class)) {

            if (mediaPlayer == null) {
                createMediaPlayer();
                videoSurface = new Surface(surfaceTexture);
                mediaPlayer.setSurface(videoSurface);
            } else if (mediaPlayer != null && mediaPlayer.getClass().equals(MediaPlayer.class)) {
                videoSurface = new Surface(surfaceTexture);
                mediaPlayer.setSurface(videoSurface);
            }
        }
    }

    /**
     * In portrait (not fullscreen), size the video frame to the space left above the popup webview
     * and record the status bar height.
     */
    @SuppressLint("ObsoleteSdkInt")
    private void resizeVideoFrame() {
        // Runs only in portrait outside fullscreen. The frame gets the real display height minus
        // the web view, the navigation bar and the status bar: 2400 - 1080 - 126 - 72 = 1122 px
        // for those sample sizes.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && !isFullscreenMode) {
            //Init the Video Frame Layout Params
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoFrame.getLayoutParams();

            //Height of the popup webview
            int adWebViewHeight = popupWebView.getHeight();
            Point realSize = new Point();
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            Display currentDisplay = getWindowManager().getDefaultDisplay();
            currentDisplay.getRealSize(realSize);

            Rect rect = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rect);
            int statusHeight = rect.top;

            int cameraCoveredHeight = metrics.heightPixels;
            int realRenderHeight = realSize.y;

            layoutParams.height = realRenderHeight - adWebViewHeight - LorveraUtil.getNavigationBarHeight(this) - statusHeight;

            videoFrame.setLayoutParams(layoutParams);

            //Record status bar to height
            statusBarOffset = statusHeight;
        }
    }

    /**
     * Listening to SurfaceTexture
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        LorveraLogController.debug("[LorveraVideoAdsActivity] onSurfaceTextureAvailable");
        // The texture is stored before attachSurface, which reads the field. The frame is then
        // sized to the room left above the web view.
        this.surfaceTexture = surface;
        attachSurface();
        resizeVideoFrame();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // Re-fits the frame when the texture's size changes, using the same portrait-only rule as
        // on first availability.
        resizeVideoFrame();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Losing the surface tears down the player, Timer, sensor listener and popup client state,
        // the same as onDestroy; the Surface made from the texture is then released.
        releaseResources();
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }



    /*
     * Sending broadcast to show native overlay buttons
     */
    private void sendShowOverlayBroadcast() {
        // Paired with sendDismissOverlayBroadcast: the show broadcast goes out during onCreate and
        // the dismiss broadcast from close.
        Intent showOverlayIntent = new Intent("mLorveraVideoShowOverlay");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(showOverlayIntent);
    }

    /*
     * Sending broadcast to dismiss native overlay buttons
     */
    private void sendDismissOverlayBroadcast() {
        Intent dismissOverlayIntent = new Intent("mLorveraVideoDismissOverlay");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(dismissOverlayIntent);
    }


    /**
     * Handle overlay resume event,
     */
    private void resumeFromOverlay() {
        // Resuming from the overlay play button schedules the auto-hide, and resumePlayback
        // schedules it again, replacing the first.
        scheduleControlsHide(overlayHideDelay);
        resumePlayback();
    }

    /*
     * Handle overlay pause event
     */
    private void pauseFromOverlay() {
        // The auto-hide is cancelled first so the overlay stays up while paused. Only the first
        // pause from the overlay is tracked.
        cancelControlsHide();

        //Video Track - pause (track first-time)
        if (!pauseTracked) {
            trackVideoAction("pause");
            this.pauseTracked = true;
        }

        pausePlayback();
    }

    /*
    * Handle replay action from overlay
    */
    private void replayFromOverlay() {
        replayVideo();
    }

    /**
     * Every tracked event sends the modal, the ad code and the event name through the network
     * manager's shared instance. This class sends init, play, pause, mute, unmute, click, replay,
     * end, play25, play50, play75, p2l and l2p.
     */
    private void trackVideoAction(String event) {
        LorveraNetworkManager.getInstance(this).trackVideoAction(adModal, adCode, event);
    }



}
