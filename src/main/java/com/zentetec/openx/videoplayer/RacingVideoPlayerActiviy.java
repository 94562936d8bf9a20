/*
 * Plays one video from the launching intent's "videoUrl" extra in a VideoView with a
 * MediaController, and closes the screen when playback completes. onCreate reads the extras,
 * builds the player in configUI, sizes the container for portrait, and then enables a sensor
 * listener that maps device tilt to a portrait or landscape band. Only a change of band locks the
 * requested orientation and resizes the container, so repeated readings inside one band do
 * nothing. onResume and onPause start and pause the same VideoView, and onDestroy switches the
 * sensor listener off.
 */
package com.zentetec.openx.videoplayer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.zentetec.on.R;

public class RacingVideoPlayerActiviy extends Activity {
	protected VideoView m_videoView;
	protected MediaController m_mediaController;
	protected String m_videoUrl;
	private FrameLayout m_videoViewContainer;
	/**
	 * Last band the sensor mapped to; it starts undefined, so the first known reading always
	 * counts as a change and applies a layout.
	 */
	private int m_orientation = Configuration.ORIENTATION_UNDEFINED;
	private OrientationEventListener m_orientationListener;
	
	private String[] mVideoLinks;
	private String[] mIds;
	private String[] mTitles;
	private int mCrtIdx;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_racingvideoplayer);
		Intent i = getIntent();
		m_videoUrl = i.getStringExtra("videoUrl");
		// Falls back to 0 when the extra is absent.
		mCrtIdx = i.getIntExtra("current_index", 0);
		mVideoLinks = i.getStringArrayExtra("video_list");
		mIds = i.getStringArrayExtra("video_ids");
		mTitles = i.getStringArrayExtra("video_titles");
		
		// configUI must run first because toggleFullscreen reads m_videoViewContainer, which
		// configUI assigns.
		configUI();
		toggleFullscreen(true);
		
		m_orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
			@Override
			public void onOrientationChanged(int orientation) {
				// Starting from the stored band means an ORIENTATION_UNKNOWN reading leaves the
				// band as it was and triggers nothing.
				int currentOrientation = m_orientation;
				if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
					if (isPortrait(orientation)) {
						currentOrientation = Configuration.ORIENTATION_PORTRAIT;
					} else if (isLandscape(orientation)) {
						currentOrientation = Configuration.ORIENTATION_LANDSCAPE;
					}
				}
				if (m_orientation != currentOrientation) {
					m_orientation = currentOrientation;
					// Example: readings of 30, 45 and then 90 degrees give portrait, portrait and
					// landscape, so only the first and third readings reach this block.
					if (m_orientation != Configuration.ORIENTATION_UNDEFINED) {
						if (m_orientation == Configuration.ORIENTATION_PORTRAIT) {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							toggleFullscreen(true);
						} else if (m_orientation == Configuration.ORIENTATION_LANDSCAPE) {
							// Sensor landscape lets either landscape side follow the device, while
							// portrait is fixed to the normal upright side.
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
							toggleFullscreen(false);
						}
					}
				}
			}
		};

		// Readings arrive from here until onDestroy calls disable.
		m_orientationListener.enable();
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// The view is assigned in configUI during onCreate; the check only guards calls made
		// before that.
		if (m_videoView != null) {
			m_videoView.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (m_videoView != null) {
			m_videoView.pause();
		}
	}

	@Override
	protected void onDestroy() {
		if (m_orientationListener != null) {
			m_orientationListener.disable();
		}
		super.onDestroy();
	}
	
	private void configUI() {
		m_videoViewContainer = findViewById(R.id.videoViewContainer);
		
		m_videoView = findViewById(R.id.videoView);
		m_mediaController = new MediaController(this);
		m_mediaController.setMediaPlayer(m_videoView);
		m_videoView.setMediaController(m_mediaController);
		m_videoView.setVideoURI(Uri.parse(m_videoUrl));
		m_videoView.requestFocus();
		// Finishing on completion returns the user to the caller as soon as the video ends.
		m_videoView.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				RacingVideoPlayerActiviy.this.finish();
			}
		});
		// Playback starts right away; onResume calls start again on the same view.
		m_videoView.start();
	}
	
	/**
	 * Treats tilts within 60 degrees of upright (0 or 360) or upside down (180) as portrait,
	 * bounds inclusive, so 60, 120 and 240 all count as portrait.
	 */
	private boolean isPortrait(int orientation) {
		return (((orientation >= 0) && (orientation <= 60)) || ((orientation >= 120) && (orientation <= 240)) || ((orientation >= 300) && (orientation <= 360)));
	}

	private boolean isLandscape(int orientation) {
		// The strict bounds are the exact complement of isPortrait, so every reading from 0 to 360
		// falls in exactly one band; for example, 61 and 299 are landscape.
		return (((orientation > 60) && (orientation < 120)) || ((orientation > 240) && (orientation < 300)));
	}
	
	@SuppressWarnings("deprecation")
	private void toggleFullscreen(boolean view) {
		LayoutParams attrs = getWindow().getAttributes();
		if (view) {
			attrs.flags |= LayoutParams.FLAG_FULLSCREEN;
			
			DisplayMetrics displayMetrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	        m_videoViewContainer.getLayoutParams().width = getScreenWidth();
			m_videoViewContainer.getLayoutParams().height = getScreenHeight();
		} else {
			attrs.flags |= LayoutParams.FLAG_FULLSCREEN;
			
			DisplayMetrics displayMetrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(displayMetrics.widthPixels, displayMetrics.heightPixels);
	        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			m_videoViewContainer.setLayoutParams(lp);
		}
		// The flag change on attrs is applied to the window only when it is passed back here.
		getWindow().setAttributes(attrs);
	}
	
	@SuppressWarnings("deprecation")
	private int getScreenWidth() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Returns the shorter display side, so the result is the portrait width in either
        // rotation; a 1920x1080 reading gives 1080.
        return (displayMetrics.widthPixels < displayMetrics.heightPixels) ? displayMetrics.widthPixels : displayMetrics.heightPixels;
	}
	
	@SuppressWarnings("deprecation")
	private int getScreenHeight() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Returns the longer display side, the portrait height in either rotation.
		return (displayMetrics.widthPixels > displayMetrics.heightPixels) ? displayMetrics.widthPixels : displayMetrics.heightPixels;
	}
}
