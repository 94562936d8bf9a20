/*
 * Shows a full-screen video from the "videoURL" intent extra on a TextureView, with its own play,
 * pause, replay, seek, mute and close controls. The MediaPlayer is only created once the texture's
 * surface is available: onSurfaceTextureAvailable calls updateSurface, which prepares the player
 * asynchronously, and onPrepared sizes the view, starts playback and starts the timers. One Timer
 * carries two tasks: a repeating task that updates the seek bar and time label, and a one-shot
 * task that fades the controls out. Both tasks post to the UI thread before touching views.
 * Leaving goes through close(), which plays an outro animation before finish(), while
 * releasePlayer tears down the player and timers and announces the overlay dismissal through local
 * broadcasts.
 */
package com.lorvera.sdk.video.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorvera.sdk.R;
import com.lorvera.sdk.utilities.LorveraLogController;
import com.lorvera.sdk.utilities.LorveraUtil;
import com.lorvera.sdk.video.view.LorveraVideoPlayerControlView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class LorveraVideoPlayerActivity extends Activity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
		TextureView.SurfaceTextureListener {

	/**
	 * Static, so its value is shared by every instance of this activity: onStop sets it, onResume
	 * and releasePlayer clear it, and onResume hides the root view when it finds it set.
	 */
	private static boolean stopped = false;
	private LorveraVideoPlayerControlView controlView;
	private RelativeLayout rootView;
	private ProgressBar progressBar;
	private RelativeLayout videoFrameLayout;
	private MediaPlayer mediaPlayer;
	private Timer timer;
	/**
	 * A null task field means no task of that kind is pending; the start methods check it so each
	 * task is scheduled at most once at a time.
	 */
	private TimerTask progressTask;
	private TimerTask hideControlsTask;
	private View.OnClickListener playClickListener;
	private View.OnClickListener pauseClickListener;
	private View.OnClickListener replayClickListener;
	private SeekBar.OnSeekBarChangeListener seekBarListener;
	/**
	 * Makes close() return early while an outro animation is running; it is cleared when that
	 * animation ends.
	 */
	private boolean closing = false;
	/**
	 * Changes only when a fade animation finishes, so during a fade it still holds the previous
	 * state; the tap handler installed in onPrepared reads it.
	 */
	private boolean controlsHidden = false;
	/**
	 * Limits the finish() call from the outro animation to one per instance, even though closing
	 * is reset afterwards.
	 */
	private boolean finishCalled = false;
	private TextureView textureView;
	/**
	 * Latest texture handed over by onSurfaceTextureAvailable; updateSurface needs it to wrap a
	 * Surface for the player.
	 */
	private SurfaceTexture surfaceTexture;
	private String videoUrl;
	/**
	 * Surface that wraps surfaceTexture and is given to the player; it is released when the
	 * texture is destroyed.
	 */
	private Surface videoSurface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lorvera_activity_video_player);

		// Read once here and parsed only when the player is prepared, after the texture becomes
		// available.
		videoUrl = this.getIntent().getStringExtra("videoURL");

		// Stop current music if there is any
		Intent i = new Intent("com.android.music.musicservicecommand");
		// A global broadcast sent through sendBroadcast, unlike the app-local
		// LocalBroadcastManager messages sent elsewhere in this class.
		i.putExtra("command", "pause");
		this.sendBroadcast(i);

		// The sound-off button sends this same unmute message; both carry the "video_ads_popup"
		// type.
		final Intent intentUnmute = new Intent("mLorveraVideoPlayerUnmute");
		intentUnmute.putExtra("type", "video_ads_popup");
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentUnmute);

		// Order matters: startEntranceAnimation sets rootView, and initControlView sets
		// controlView, which setupCloseButton needs.
		startEntranceAnimation();
		initVideoViews();
		initControlView();
		setupCloseButton();
	}

	// Play intro animation
	private void startEntranceAnimation() {
		this.rootView = (RelativeLayout) this.findViewById(R.id.lorvera_video_player_root_view);
		this.rootView.setBackgroundColor(Color.BLACK);
		this.rootView.setVisibility(View.INVISIBLE);
		AnimationSet introAnimation = new AnimationSet(true);
		AlphaAnimation fadeIn = new AlphaAnimation(0.4f, 1.0f);
		fadeIn.setDuration(200);
		fadeIn.setFillAfter(true);
		introAnimation.addAnimation(fadeIn);
		// Scales from half size around the view's centre, since both pivots are 0.5 of the view
		// itself; both animations take 200 ms and keep their end state.
		ScaleAnimation scaleUp = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleUp.setDuration(200);
		scaleUp.setFillAfter(true);
		introAnimation.addAnimation(scaleUp);
		introAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				// The overlay show messages go out only after the 200 ms intro finishes.
				sendOverlayShowBroadcasts();
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
		this.rootView.startAnimation(introAnimation);
		this.rootView.setVisibility(View.VISIBLE);
	}

	private void initVideoViews() {
		this.videoFrameLayout = (RelativeLayout) this.findViewById(R.id.lorvera_video_activity_video_frame_layout);
		this.progressBar = (ProgressBar) this.findViewById(R.id.lorvera_video_player_progress_bar);
		this.progressBar.setVisibility(View.VISIBLE);
		this.textureView = (TextureView) this.findViewById(R.id.lorvera_video_activity_texture_view);
		// Registering this listener is all that starts playback setup; the player is created in
		// updateSurface once the surface is ready.
		this.textureView.setSurfaceTextureListener(this);
	}

	private void initControlView() {
		this.controlView = (LorveraVideoPlayerControlView) this.findViewById(R.id.lorvera_video_player_control_view);
		this.controlView.mCloseButton.setVisibility(View.VISIBLE);
		this.controlView.setBackgroundColor(0x99999999);

		// Each listener is built on first use and reused afterwards; the null checks keep a second
		// call from replacing it.
		if (this.playClickListener == null) {
			initPlayClickListener();
		}
		this.controlView.mPlayButton.setOnClickListener(this.playClickListener);

		if (this.pauseClickListener == null) {
			initPauseClickListener();
		}
		this.controlView.mPauseButton.setOnClickListener(this.pauseClickListener);

		if (this.replayClickListener == null) {
			initReplayClickListener();
		}
		this.controlView.mReplayButton.setOnClickListener(this.replayClickListener);

		if (this.seekBarListener == null) {
			initSeekBarListener();
		}
		this.controlView.mSeekBar.setOnSeekBarChangeListener(seekBarListener);

		// This button is shown after the sound-on button mutes playback. Tapping it restores full
		// volume, requests music-stream audio focus and swaps the buttons, then repeats the pause
		// and unmute broadcasts from onCreate.
		this.controlView.mSoundOffButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mediaPlayer != null) {
					mediaPlayer.setVolume(1f, 1f);
				}

				AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				// Request audio focus for playback
				audioManager.requestAudioFocus(null,
						// Use the music stream.
						AudioManager.STREAM_MUSIC,
						// Request permanent focus.
						AudioManager.AUDIOFOCUS_GAIN);
				controlView.mSoundOffButton.setVisibility(View.GONE);
				controlView.mSoundOnButton.setVisibility(View.VISIBLE);

				Intent i = new Intent("com.android.music.musicservicecommand");
				i.putExtra("command", "pause");
				sendBroadcast(i);

				final Intent intentUnmute = new Intent("mLorveraVideoPlayerUnmute");
				intentUnmute.putExtra("type", "video_ads_popup");
				LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentUnmute);

			}
		});

		// Mutes by setting both channel volumes to 0 and swaps the buttons back; it sends only the
		// local mute message and leaves audio focus as it is.
		this.controlView.mSoundOnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mediaPlayer != null) {
					mediaPlayer.setVolume(0f, 0f);
				}
				controlView.mSoundOffButton.setVisibility(View.VISIBLE);
				controlView.mSoundOnButton.setVisibility(View.GONE);

				final Intent intentMute = new Intent("mLorveraVideoPlayerMute");
				intentMute.putExtra("type", "video_ads_popup");
				LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentMute);
			}
		});

		this.controlView.setVisibility(View.VISIBLE);
	}

	/**
	 * Cancels progress updates and releases the player before close() starts the outro animation.
	 */
	private void setupCloseButton() {
		this.controlView.mCloseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelProgressTask();
				if (mediaPlayer != null) {
					mediaPlayer.release();
				}
				close();
			}
		});
	}

	/**
	 * Same steps as the close button; super.onBackPressed() is not called, so the activity
	 * finishes through close()'s animation instead.
	 */
	@Override
	public void onBackPressed() {
		cancelProgressTask();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		close();
	}

	/**
	 * Fits the video inside the screen while keeping its aspect ratio: a video wider than the
	 * screen fills the width, otherwise it fills the height. Example: a 2350x1000 video on a
	 * 1920x1080 screen gives 2.35 > 1.78, so the width is 1920 and the height is
	 * ceil(1920*1000/2350) = 818.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Without a player there are no video dimensions to fit.
		if (mediaPlayer == null) {
			return;
		}

		double viewWidth = LorveraUtil.getScreenWidth(this);
		double viewHeight = LorveraUtil.getScreenHeight(this);
		double mediaWidth = mediaPlayer.getVideoWidth();
		double mediaHeight = mediaPlayer.getVideoHeight();
		// These are doubles, so a zero height gives Infinity, or NaN for 0/0, instead of throwing.
		double mediaAspectRatio = mediaWidth / mediaHeight;

		// Orientation is judged from the measured screen size, not from newConfig.
		boolean isLandscape = viewWidth > viewHeight;

		if (isLandscape) {
			// Landscape code
			LorveraLogController.debug("[HomtobVideoPlayer] Change to Landscape");

			ViewGroup.LayoutParams layoutParams = textureView.getLayoutParams();
			// calculate screen ratio
			double screenRatio = viewWidth / viewHeight;
			try {
				if (mediaAspectRatio > screenRatio) {
					layoutParams.width = (int) viewWidth;
					layoutParams.height = (int) Math.ceil(viewWidth * mediaHeight / mediaWidth);
				} else {
					// Example: a 1280x720 video on a 1920x1080 screen has equal ratios, so this
					// branch runs and gives width ceil(1080*1280/720) = 1920 and height 1080.
					layoutParams.width = (int) Math.ceil(viewHeight * mediaWidth / mediaHeight);
					layoutParams.height = (int) viewHeight;
				}
			} catch (ArithmeticException e) {
				LorveraLogController.error("ArithmeticException Error", e);
			} catch (Exception e) {
				LorveraLogController.error("Exception Error", e);
			}

			textureView.setLayoutParams(layoutParams);
		} else {
			// Portrait code
			LorveraLogController.debug("[LorveraVideoPlayerActivity] Change to Portrait");
			ViewGroup.LayoutParams layoutParams = textureView.getLayoutParams();
			// calculate screen ratio
			double screenRatio = viewWidth / viewHeight;
			// Same calculation as the landscape branch, without the try/catch.
			if (mediaAspectRatio > screenRatio) {
				layoutParams.width = (int) viewWidth;
				layoutParams.height = (int) Math.ceil(viewWidth * mediaHeight / mediaWidth);
			} else {
				layoutParams.width = (int) Math.ceil(viewHeight * mediaWidth / mediaHeight);
				layoutParams.height = (int) viewHeight;
			}

			textureView.setLayoutParams(layoutParams);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs only when an earlier onStop set the shared flag; it hides the root view and clears
		// the flag.
		if (stopped) {
			this.rootView.setVisibility(View.GONE);
			stopped = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Because the activity finishes on every pause, it never outlives leaving the foreground;
		// onDestroy then releases the player.
		this.finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Hides the root view and sets the shared flag only once, until onResume or releasePlayer
		// clears it.
		if (!stopped) {
			this.rootView.setVisibility(View.GONE);
			stopped = true;
			LorveraLogController.debug("[LorveraVideoPlayerActivity] set delay to close browser");
		}
	}

	@Override
	protected void onDestroy() {
		// The player and timers are released before the superclass tears the activity down.
		releasePlayer();
		super.onDestroy();
	}

	/**
	 * Stops the timers, releases the player and drops the task references, swallowing any
	 * exception. The finally block resets the shared flag and sends the dismiss messages on every
	 * call, even when nothing was left to release.
	 */
	private void releasePlayer() {
		try {
			if (timer != null) {
				// A cancelled Timer cannot schedule again, so the field is nulled and the start
				// methods create a fresh one; cancel also drops both pending tasks.
				timer.purge();
				timer.cancel();
				timer = null;
			}

			if (mediaPlayer != null) {
				mediaPlayer.setOnCompletionListener(null);
				mediaPlayer.setOnPreparedListener(null);
				mediaPlayer.setDisplay(null);
				mediaPlayer.setSurface(null);
				mediaPlayer.pause();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			// timer.cancel() already stopped these tasks; clearing the fields lets the start
			// methods schedule new ones.
			if (progressTask != null) {
				progressTask = null;
			}
			if (hideControlsTask != null) {
				hideControlsTask = null;
			}
		} catch (Exception e) {

		} finally {
			stopped = false;
			sendOverlayDismissBroadcasts();
		}
	}

	/**
	 * The synchronized modifier and the closing flag keep a second call (from back press, the
	 * close button or the error dialog) from restarting the outro. The mute and close messages go
	 * out before the 200 ms fade-and-shrink animation.
	 */
	protected synchronized void close() {
		if (this.closing) {
			return;
		}

		final Intent intentMute = new Intent("mLorveraVideoPlayerMute");
		intentMute.putExtra("type", "video_ads_popup");
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentMute);

		final Intent intentClose = new Intent("mLorveraVideoPlayerClose");
		intentClose.putExtra("type", "video_ads_popup");
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentClose);

		this.closing = true;
		AnimationSet outroAnimation = new AnimationSet(true);
		AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
		fadeOut.setDuration(200);
		fadeOut.setFillAfter(true);
		outroAnimation.addAnimation(fadeOut);
		ScaleAnimation scaleDown = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleDown.setDuration(200);
		scaleDown.setFillAfter(true);
		outroAnimation.addAnimation(scaleDown);
		this.rootView.startAnimation(outroAnimation);
		outroAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				// finishCalled stays set, so close() calls after the first animation still animate
				// but never call finish() again.
				if (!finishCalled) {
					finishCalled = true;
					LorveraLogController.debug("[LorveraVideoPlayerActivity] currentStartingMode == LorveraPopupActivity.START_POPUP_MODE_FROM_RESUME");
					LorveraVideoPlayerActivity.this.finish();
				}
				closing = false;
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
		this.rootView.setVisibility(View.GONE);
	}

	/**
	 * Creates the shared timer on demand and schedules the progress task only if none is pending,
	 * first after 500 ms and then every 500 ms.
	 */
	private void startProgressTimer() {
		if (this.timer == null) {
			this.timer = new Timer();
		}
		if (this.progressTask == null) {
			this.progressTask = new TimerTask() {
				public void run() {
					// The field is copied once per tick; a player that is released or not ready
					// throws IllegalStateException, and that tick is skipped.
					MediaPlayer player = mediaPlayer;
					if (player == null) {
						return;
					}
					int duration;
					int currentPosition;
					try {
						duration = player.getDuration();
						currentPosition = player.getCurrentPosition();
					} catch (IllegalStateException e) {
						return;
					}
					// Example: position 45,000 ms of 120,000 gives progress 37 and the label
					// 00:45. A position of 3,725 s gives hours 1, minutes 2 and seconds 5, and the
					// label shows only 02:05.
					final int progress = currentPosition * 100 / duration;
					int seconds = currentPosition / 1000;
					int hours = seconds / 3600;
					int minutes = (seconds - hours * 60 * 60) / 60;
					seconds = seconds % 60;
					DecimalFormat format = new DecimalFormat("00");
					final String minute = format.format(minutes);
					final String second = format.format(seconds);

					// Timer tasks run on the timer's own thread, so view updates are posted to the
					// UI thread.
					LorveraVideoPlayerActivity.this.runOnUiThread(
							new Runnable() {
								public void run() {
									controlView.mSeekBar.setProgress(progress);
									controlView.mTimeLabelTextView.setText(minute + ":" + second);
								}
							}
					);
				}
			};
			this.timer.schedule(this.progressTask, 500L, 500L);
		}
	}

	/**
	 * Only the progress task is cancelled; the timer and any pending hide task keep running.
	 */
	private void cancelProgressTask() {
		if (this.progressTask != null) {
			this.progressTask.cancel();
			this.progressTask = null;
		}
	}

	/**
	 * Schedules a one-shot hide after 3 s. While a hide is pending, further calls do nothing, so
	 * taps do not push the deadline back.
	 */
	private void scheduleControlsHide() {
		if (this.timer == null) {
			this.timer = new Timer();
		}
		if (this.hideControlsTask == null) {
			this.hideControlsTask = new TimerTask() {
				public void run() {
					LorveraVideoPlayerActivity.this.hideControls();
					// The task clears its own field after running, so the next call can schedule a
					// fresh hide.
					LorveraVideoPlayerActivity.this.hideControlsTask.cancel();
					LorveraVideoPlayerActivity.this.hideControlsTask = null;
				}
			};
			this.timer.schedule(this.hideControlsTask, 3000L);
		}
	}

	/**
	 * View work is posted to the UI thread because the hide task calls this method from the timer
	 * thread.
	 */
	private void hideControls() {
		this.runOnUiThread(
				new Runnable() {
					public void run() {
						AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
						fadeOut.setDuration(500L);
						controlView.startAnimation(fadeOut);
						fadeOut.setAnimationListener(
								new Animation.AnimationListener() {
									public void onAnimationEnd(Animation animation) {
										// The controls leave the layout and count as hidden only
										// once the 500 ms fade ends.
										controlView.setVisibility(View.GONE);
										controlsHidden = true;
									}

									public void onAnimationRepeat(Animation animation) {
									}

									public void onAnimationStart(Animation animation) {
									}
								}
						);
					}
				}
		);
	}

	private void showControls() {
		this.runOnUiThread(
				new Runnable() {
					public void run() {
						// A GONE view is not drawn, so the controls are made visible before the
						// fade-in; controlsHidden stays true until the fade ends.
						controlView.setVisibility(View.VISIBLE);
						AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
						fadeIn.setDuration(500L);
						controlView.startAnimation(fadeIn);
						fadeIn.setAnimationListener(
								new Animation.AnimationListener() {
									public void onAnimationEnd(Animation animation) {
										controlsHidden = false;
									}

									public void onAnimationRepeat(Animation animation) {
									}

									public void onAnimationStart(Animation animation) {
									}
								}
						);
					}
				}
		);
	}

	/**
	 * In each of these three states exactly one of play, pause and replay is visible.
	 */
	private void showPlayingState() {
		this.controlView.mPlayButton.setVisibility(View.GONE);
		this.controlView.mPauseButton.setVisibility(View.VISIBLE);
		this.controlView.mReplayButton.setVisibility(View.GONE);
	}

	private void showPausedState() {
		this.controlView.mPlayButton.setVisibility(View.VISIBLE);
		this.controlView.mPauseButton.setVisibility(View.GONE);
		this.controlView.mReplayButton.setVisibility(View.GONE);
	}

	private void showEndedState() {
		this.controlView.mPlayButton.setVisibility(View.GONE);
		this.controlView.mPauseButton.setVisibility(View.GONE);
		this.controlView.mReplayButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Resumes playback and restarts progress updates; unlike replayVideo, it does not schedule the
	 * controls to hide.
	 */
	private void playVideo() {
		if (this.mediaPlayer != null) {
			this.mediaPlayer.start();
			startProgressTimer();
			showPlayingState();
		}
	}

	private void pauseVideo() {
		if (this.mediaPlayer != null) {
			this.mediaPlayer.pause();
			showPausedState();
		}
	}

	private void replayVideo() {
		if (this.mediaPlayer != null) {
			// Rewinds to the start, then plays as playVideo does and also schedules the 3 s hide.
			this.mediaPlayer.seekTo(0);
			this.mediaPlayer.start();
			startProgressTimer();
			showPlayingState();
			scheduleControlsHide();
		}
	}

	private void initPlayClickListener() {
		this.playClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				LorveraVideoPlayerActivity.this.playVideo();
			}
		};
	}

	private void initPauseClickListener() {
		this.pauseClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				LorveraVideoPlayerActivity.this.pauseVideo();
			}
		};
	}

	private void initReplayClickListener() {
		this.replayClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				LorveraVideoPlayerActivity.this.replayVideo();
			}
		};
	}

	private void initSeekBarListener() {
		this.seekBarListener = new SeekBar.OnSeekBarChangeListener() {
			// These three fields carry state from the start of a drag to its end.
			private int duration;
			private int seekPosition;
			private boolean wasPlaying;

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Maps a 0–100 percentage to milliseconds using the duration captured when the
				// drag began: a duration of 120,000 and progress 25 give 30,000. Before any drag,
				// duration is 0, so this yields 0.
				this.seekPosition = this.duration * progress / 100;
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				// Stops timer updates so they do not move the bar during the drag, and remembers
				// whether to resume playback afterwards.
				LorveraVideoPlayerActivity.this.cancelProgressTask();
				this.wasPlaying = LorveraVideoPlayerActivity.this.mediaPlayer.isPlaying();
				LorveraVideoPlayerActivity.this.mediaPlayer.pause();
				this.duration = LorveraVideoPlayerActivity.this.mediaPlayer.getDuration();
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeks to the last computed position, resumes only if playback was running, and
				// restarts progress updates in both cases.
				LorveraVideoPlayerActivity.this.mediaPlayer.seekTo(this.seekPosition);
				if (this.wasPlaying) {
					LorveraVideoPlayerActivity.this.mediaPlayer.start();
				}
				LorveraVideoPlayerActivity.this.startProgressTimer();
			}
		};
	}

	/**
	 * Logs the codes, then shows a dialog whose OK button closes the activity; prepareMediaPlayer
	 * also calls this method directly for setup failures.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		LorveraLogController.debug("[LorveraVideoPlayerActivity] MediaPlayer error (" + what + ", " + extra + ")", LorveraVideoPlayerActivity.this);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Cannot play the video. Please try again later.");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				LorveraVideoPlayerActivity.this.close();
			}
		});
		builder.create().show();
		// When MediaPlayer itself calls this method, returning false tells it the error was not
		// handled, so it then calls onCompletion as well.
		return false;
	}

	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

	public void onCompletion(MediaPlayer mp) {

		// Shows the replay button, stops progress updates and fades the controls back in.
		showEndedState();
		cancelProgressTask();
		showControls();
	}

	/**
	 * Sizes the texture like onConfigurationChanged but truncates instead of rounding up. Example:
	 * a 1280x720 video on a 1080x1920 portrait screen gives 1.78 > 0.56, so the width is 1080 and
	 * the height is (int)(1080*720/1280) = 607. It then starts playback, hides the spinner, starts
	 * both timers and installs the tap handler.
	 */
	public void onPrepared(MediaPlayer mp) {
		ViewGroup.LayoutParams layoutParams = textureView.getLayoutParams();
		double mediaWidth = mediaPlayer.getVideoWidth();
		double mediaHeight = mediaPlayer.getVideoHeight();
		double mediaAspectRatio = mediaWidth / mediaHeight;
		double viewWidth = LorveraUtil.getScreenWidth(this);
		double viewHeight = LorveraUtil.getScreenHeight(this);
		double screenRatio = viewWidth / viewHeight;

		if (mediaAspectRatio > screenRatio) {
			layoutParams.width = (int) viewWidth;
			layoutParams.height = (int) (viewWidth * mediaHeight / mediaWidth);
		} else {
			layoutParams.width = (int) (viewHeight * mediaWidth / mediaHeight);
			layoutParams.height = (int) viewHeight;
		}

		textureView.setLayoutParams(layoutParams);

		// Shows the sound-on button first; the volume is not changed here.
		this.controlView.mSoundOffButton.setVisibility(View.GONE);
		this.controlView.mSoundOnButton.setVisibility(View.VISIBLE);

		showPlayingState();
		mp.start();
		this.progressBar.setVisibility(View.GONE);
		startProgressTimer();
		scheduleControlsHide();

		// A tap shows hidden controls and re-arms the hide; otherwise it toggles between pause and
		// play.
		View.OnClickListener touchToHideControlsListener = new View.OnClickListener() {
			public void onClick(View v) {
				if (controlsHidden) {
					showControls();
					scheduleControlsHide();
				} else if (mediaPlayer.isPlaying()) {
					pauseVideo();
				} else {
					playVideo();
				}
			}
		};

		this.textureView.setOnClickListener(touchToHideControlsListener);
		this.videoFrameLayout.setOnClickListener(touchToHideControlsListener);
	}

	/**
	 * Listeners are attached before prepareAsync, so onPrepared and onError reach this Activity.
	 * Setup failures are logged and reported through onError.
	 */
	private void prepareMediaPlayer() {

		this.mediaPlayer = new MediaPlayer();
		this.mediaPlayer.setOnPreparedListener(this);
		this.mediaPlayer.setOnCompletionListener(this);
		this.mediaPlayer.setOnErrorListener(this);
		this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		try {
			this.mediaPlayer.setDataSource(this, Uri.parse(this.videoUrl));
			// prepareAsync returns at once, and onPrepared or onError follows later.
			this.mediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			LorveraLogController.error("[LorveraVideoPlayerActivity] IllegalArgumentException: ", e);
			// Every failure is reported with MEDIA_ERROR_UNKNOWN and extra 0, so the cause
			// survives only in the log line above.
			onError(this.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (SecurityException e) {
			LorveraLogController.error("[LorveraVideoPlayerActivity] SecurityException: ", e);
			onError(this.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (IllegalStateException e) {
			LorveraLogController.error("[LorveraVideoPlayerActivity] IllegalStateException: ", e);
			onError(this.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (IOException e) {
			LorveraLogController.error("[LorveraVideoPlayerActivity] IOException", e);
			onError(this.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (Exception e) {
			LorveraLogController.error("[LorveraVideoPlayerActivity] Error: ", e);
			onError(this.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	// Send broadcasts to notify that the overlay needs to be shown
	private void sendOverlayShowBroadcasts() {
		// Two local messages announce the overlay; they are sent once the intro animation ends.
		final Intent intent = new Intent("kLorveraShowVideoPlayerNotification");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

		final Intent intentShowOverlay = new Intent("mLorveraVideoShowOverlay");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intentShowOverlay);
	}

	// Send broadcasts to notify that the overlay needs to be dismissed
	private void sendOverlayDismissBroadcasts() {
		// Counterpart messages to the show broadcasts, sent from the finally block of
		// releasePlayer.
		final Intent intent = new Intent("kLorveraCloseVideoPlayerNotification");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

		final Intent intentDismissOverlay = new Intent("mLorveraVideoDismissOverlay");
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentDismissOverlay);
	}

	/**
	 * Acts only when a texture is stored and its class is exactly SurfaceTexture, not a subclass.
	 * The first call prepares a new player and attaches a Surface; later calls wrap the texture in
	 * a new Surface and attach it to the existing player.
	 */
	private void updateSurface() throws IllegalStateException {

		if (surfaceTexture != null && surfaceTexture.getClass().equals(SurfaceTexture.class)) {

			if (this.mediaPlayer == null) {
				prepareMediaPlayer();
				// The Surface is set right after prepareAsync starts, before onPrepared runs.
				videoSurface = new Surface(surfaceTexture);
				mediaPlayer.setSurface(videoSurface);
			} else if (this.mediaPlayer != null && this.mediaPlayer.getClass().equals(MediaPlayer.class)) {

				videoSurface = new Surface(surfaceTexture);
				this.mediaPlayer.setSurface(videoSurface);
			}
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface,
										  int width, int height) {

		LorveraLogController.debug("[LorveraVideoPlayerActivity] onSurfaceTextureAvailable");
		// The texture is stored first because updateSurface reads it from the field.
		this.surfaceTexture = surface;
		updateSurface();
	}

	/**
	 * Size changes are ignored; sizing is done in onPrepared and onConfigurationChanged.
	 */
	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
											int height) {
	}

	/**
	 * Returning true lets the TextureView release the SurfaceTexture itself; the Surface wrapper
	 * is released after the player.
	 */
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		//release the player so that we don't keep playing
		releasePlayer();
		if (videoSurface != null) {
			videoSurface.release();
			videoSurface = null;
		}
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}
}
