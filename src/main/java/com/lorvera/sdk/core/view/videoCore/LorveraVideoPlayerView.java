/*
 * Plays one ad video from the modal's URL in a TextureView, driving an Android MediaPlayer and
 * reporting its events to a LorveraVideoPlayViewListener. The player is created in the
 * constructor, but loading starts only when the first SurfaceTexture arrives: startVideo sets the
 * data source, begins an async prepare and installs the MediaPlayer callbacks that feed the notify
 * helpers. Later surface re-creations hand the player a new Surface, seek back to the last
 * recorded position and resume only if the owning LorveraVideoView is in its play state. While
 * running, a Timer polls duration and position every 500 ms, and that position is the one
 * restored. destroy tears everything down and nulls mp.
 */
package com.lorvera.sdk.core.view.videoCore;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.lorvera.sdk.core.modal.ad.LorveraModal;
import com.lorvera.sdk.core.view.LorveraVideoView;
import com.lorvera.sdk.manager.LorveraManager;
import com.lorvera.sdk.utilities.LorveraLogController;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own SurfaceTextureListener, so every surface lifecycle event arrives in the
 * overrides below.
 */
public class LorveraVideoPlayerView extends TextureView implements
TextureView.SurfaceTextureListener {
	/**
	 * Outward callbacks; updateVideoControlView gets millisecond duration and position on each
	 * progress tick, and (1, 1) when the video finishes.
	 */
	public static interface LorveraVideoPlayViewListener {
		public void onVideoViewCreated(LorveraVideoPlayerView videoView);
		public void onReceiveVideoSize(LorveraVideoPlayerView videoView,
				int width, int height);
		public void onVideoViewReady(LorveraVideoPlayerView videoView);
		public void onVideoFinish(LorveraVideoPlayerView videoView);
		public void onVideoBufferingStateUpdate(LorveraVideoPlayerView videoView,
				Boolean isBuffering);
		public void onVideoFail(LorveraVideoPlayerView videoView);
		public void onVideoLayoutChange(LorveraVideoPlayerView videoView);
		public void updateVideoControlView(int duration, int currentPosition);
		public void videoPlayerMuteStatusChange(boolean isMute);
	}

	/**
	 * Owning view, read for its video state, activity, control view and first-play mark; it is set
	 * only by the public LorveraVideoView constructor.
	 */
	LorveraVideoView videoView;
	LorveraVideoPlayViewListener listener;
	LorveraModal modal;
	Context context;
	Activity activity;
	Surface surface;
	SurfaceTexture surfaceTexture;
	String videoUrl;
	/**
	 * False until the first onSurfaceTextureAvailable; it separates the first attach, which starts
	 * loading, from re-attaches, which restore position.
	 */
	boolean surfaceReady = false;
	/**
	 * Set by setWaitingForReplay and consumed on the next surface re-attach in play state, which
	 * rewinds to 0.
	 */
	boolean waitingForReplay = false;
	/**
	 * Starts muted; setMute compares against it so the listener hears only real changes, and
	 * destroy uses it to report a final switch to muted.
	 */
	public boolean isMuted = true;

	public MediaPlayer mp;
	/**
	 * Becomes true only in onPrepared; until then play, playInFullscreen and pause leave the
	 * player untouched. replay resets it when it rebuilds the player.
	 */
	boolean prepared = false;

	private Timer progressTimer;
	private TimerTask progressTimerTask;
	/**
	 * Last position in ms written by updateVideoProgress and sought to by renderTextureView; after
	 * a finish it holds 1.
	 */
	private Integer currentPosition = 0;

	/**
	 * Inflation constructor: sets only the context, so no MediaPlayer, modal or surface listener
	 * exists on this path.
	 */
	public LorveraVideoPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public LorveraVideoPlayerView(LorveraVideoView videoView) {
		this(videoView.mContext, videoView.mLorveraModal, videoView.mActivity);
		this.videoView = videoView;
	}

	/**
	 * Reads the URL once and creates an idle MediaPlayer; nothing is loaded until a surface
	 * exists.
	 */
	private LorveraVideoPlayerView(Context context, LorveraModal modal,
			Activity activity) {
		super(context);
		LorveraLogController.debug("[LorveraVideoPlayerView] onCreate");

		this.setSurfaceTextureListener(this);
		this.videoUrl = modal.getVideoUrl();
		this.context = context;
		this.modal = modal;
		this.activity = activity;
		this.mp = new MediaPlayer();
		this.prepared = false;
	}

	public void setLorveraVideoPlayerViewListener(LorveraVideoPlayViewListener l) {
		this.listener = l;
	}

	/**
	 * Order matters: report mute and drop audio focus if sound was on, detach callbacks and the
	 * Surface, pause, then release and null mp so later setMute calls return early. pause stops
	 * the progress timer only when the player was playing, so the final cancel covers a timer
	 * started by onPrepared on a paused player.
	 */
	public void destroy() {
		LorveraLogController.debug("[LorveraVideoPlayerView] destroy");
		if (mp != null) {
			if (!isMuted) {
				listener.videoPlayerMuteStatusChange(true);
				((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
				LorveraLogController.debug("[LorveraVideoPlayerView] destroy return muted event");
			}
			mp.setOnCompletionListener(null);
			mp.setOnPreparedListener(null);
			mp.setDisplay(null);
			mp.setSurface(null);
			if (surface != null) {
				surface.release();
				surface = null;
			}
			pause();
			mp.release();
			mp = null;
		}
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
	}

	/**
	 * Every call wraps the new texture in a fresh Surface for the player. On re-attach the pause
	 * and loading states keep the restored position without starting playback.
	 */
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int arg1,
			int arg2) {
		LorveraLogController.debug("[LorveraVideoPlayerView] onSurfaceTextureAvailable: "
				+ arg1 + ", " + arg2);

		this.surfaceTexture = surface;
		this.setupSurface(surface);
		if (!surfaceReady) {
			surfaceReady = true;

			LorveraLogController.debug("[LorveraVideoPlayerView] startVideo()");
			startVideo();
		} else if (mp != null) {
			this.renderTextureView();
			// Only STATE_VIDEO_PLAY resumes playback here. A pending replay rewinds to 0 first, so it
			// overrides the position restored by renderTextureView.
			if (videoView.getVideoState() == LorveraVideoView.STATE_VIDEO_PLAY) {
				if (waitingForReplay) {
					waitingForReplay = false;
					mp.seekTo(0);
				}
				// Both start methods recheck this same flag, so only the branch matching it can
				// call start.
				if (!LorveraManager.shouldBlockVideoPlayerAutoPlaying()) {
					LorveraLogController.debug("[LorveraVideoPlayerView] this.play()");
					this.play();
				}else{
					this.playInFullscreen();
				}
			} else if (videoView.getVideoState() == LorveraVideoView.STATE_VIDEO_PAUSE) {

			} else if (videoView.getVideoState() == LorveraVideoView.STATE_VIDEO_LOADING) {

			}
		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture arg0) {
		LorveraLogController.debug("[LorveraVideoPlayerView] onSurfaceTextureDestroyed");
		if (mp != null) {
			this.pause();
		}
		// Returning true lets TextureView release the SurfaceTexture. The next
		// onSurfaceTextureAvailable supplies a new one.
		return true;
	}

	/**
	 * Only logged; the Surface is not recreated on a resize.
	 */
	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture arg0, int width,
			int height) {
		LorveraLogController.debug("[LorveraVideoPlayerView] onSurfaceTextureSizeChanged: "
				+ width + ", " + height);
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture arg0) {
	}

	/**
	 * Starts only when prepared and autoplay is not blocked, yet setFirstPlayed runs on every
	 * call, including one that started nothing.
	 */
	public void play() {
		LorveraLogController.debug("[LorveraVideoPlayerView] play()");

		if (prepared  &&!LorveraManager.shouldBlockVideoPlayerAutoPlaying()) {
			LorveraLogController.debug("[LorveraVideoPlayerView] Play banner video");
			mp.start();
			this.startProgressTimer();
		}
		videoView.setFirstPlayed();
	}

	/**
	 * Mirror of play: starts only when autoplay is blocked, and it does not mark the view as first
	 * played.
	 */
	public void playInFullscreen() {
		LorveraLogController.debug("[LorveraVideoPlayerView] playInFullscreen()");

		if (prepared && LorveraManager.shouldBlockVideoPlayerAutoPlaying()) {
			LorveraLogController.debug("[LorveraVideoPlayerView] Play banner video");
			mp.start();
			this.startProgressTimer();
		}
	}

	/**
	 * The progress timer is stopped only when the player really was playing; before prepare this
	 * is a no-op.
	 */
	public void pause() {
		LorveraLogController.debug("[LorveraVideoPlayerView] pause()");

		if (prepared && mp.isPlaying()) {
			LorveraLogController.debug("[LorveraVideoPlayerView] Pause banner video");
			mp.pause();
			this.stopProgressTimer();
		}
	}

	public void replay() {
		LorveraLogController.debug("[LorveraVideoPlayerView] replay()");

		// Seeking to 0 is enough unless the video finished on SDK below JELLY_BEAN_MR2.
		if (videoView.getVideoState() != LorveraVideoView.STATE_VIDEO_FINISH
				|| Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			mp.seekTo(0);
			this.play();
		} else {
			// Older platforms need a fresh player to replay a finished video
			prepared = false;
			mp.release();
			mp = new MediaPlayer();
			mp.setSurface(surface);
			startVideo();
		}
	}

	/**
	 * Muting always applies; unmuting needs a granted STREAM_MUSIC focus request, and on refusal
	 * nothing changes and no event fires. Example: isMuted true, setMute(false) granted gives
	 * volume 1, one listener call with false and isMuted false; a second setMute(false) requests
	 * focus again but fires no event.
	 */
	public void setMute(boolean isMute) {

		LorveraLogController.debug("[LorveraVideoPlayerView] setMute: " + isMute);
		if (mp == null) {
			return;
		}

		AudioManager audioManager = (AudioManager) this.activity
				.getSystemService(Context.AUDIO_SERVICE);
		if (isMute) {
			mp.setVolume(0, 0);
			audioManager.abandonAudioFocus(null);
		}else if (audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			mp.setVolume(1, 1);
		} else {
			return;
		}
		if (isMuted != isMute) {
			LorveraLogController.debug("[LorveraVideoPlayerView] videoPlayerMuteStatusChange: " + isMute);
			listener.videoPlayerMuteStatusChange(isMute);
		}
		isMuted = isMute;
	}

	public void setWaitingForReplay() {
		waitingForReplay = true;
	}

	private void renderTextureView() {
		LorveraLogController.debug("[LorveraVideoPlayerView] renderTextureView");
		mp.seekTo(currentPosition);
	}

	/**
	 * Reuses an existing timer and schedules only when no task exists, so onPrepared followed by
	 * play does not add a second poll. The first tick comes after 500 ms, then every 500 ms, on
	 * the Timer's own thread, so the listener is called off the UI thread. Exceptions from the
	 * player calls are caught so the Timer thread survives.
	 */
	private void startProgressTimer() {
		if (progressTimer == null) {
			progressTimer = new Timer();
		}

		if (progressTimerTask == null) {
			progressTimerTask = new TimerTask() {
				@Override
				public void run() {
					try {
						updateVideoProgress(mp.getDuration(),
								mp.getCurrentPosition());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			progressTimer.schedule(progressTimerTask, 500, 500);
		}
	}

	/**
	 * A cancelled Timer cannot schedule again, so both fields are nulled and the next start builds
	 * a new Timer.
	 */
	private void stopProgressTimer() {
		if (progressTimerTask != null) {
			progressTimerTask.cancel();
			progressTimerTask = null;
		}

		if (progressTimer != null) {
			progressTimer.purge();
			progressTimer.cancel();
			progressTimer = null;
		}
	}

	/**
	 * Uses the activity as the data source context. A parse, data source or prepare exception is
	 * only printed, leaving prepared false and sending no fail event.
	 */
	private void startVideo() {
		LorveraLogController.debug("[LorveraVideoPlayerView] startVideo");
		try {
			Uri uri = Uri.parse(videoUrl);
			mp.setScreenOnWhilePlaying(true);
			LorveraLogController.debug("[LorveraVideoPlayerView] url: "+videoUrl);
			mp.setDataSource(videoView.mActivity, uri);
			mp.prepareAsync();

			LorveraLogController.debug("[LorveraVideoPlayerView] create media player listener");
			notifyVideoViewCreated();
			
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer player) {
					LorveraLogController.debug("[LorveraVideoPlayerView] onPrepared");
					// Starts polling at once, so position reports begin even before playback is
					// started.
					prepared = true;
					startProgressTimer();
					notifyVideoReady();
				}

			});

			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					LorveraLogController.debug("[LorveraVideoPlayerView] OnCompletionListener");
					// notifyVideoFinish then reports a full bar and stops the timer as well.
					pause();
					notifyVideoFinish();
				}
			});

			mp.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {

				@Override
				public void onTimedText(MediaPlayer mp, TimedText text) {
					LorveraLogController.verbose("[LorveraVideoPlayerView] onTimedText : "
							+ text.toString());
				}

			});

			mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
					// Logs only near the start, at exactly 50, or near the end: 3, 50 and 97 are
					// logged, 40 is not.
					if (percent <= 5 || percent == 50 || percent >= 95) {
						LorveraLogController.verbose("[LorveraVideoPlayerView] onBufferingUpdate : "
								+ percent);
					}
				}

			});

			mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					LorveraLogController.debug("[LorveraVideoPlayerView] onError - what : "
							+ what + " extra : " + extra);
					// Returning false makes MediaPlayer also call the completion listener, so an
					// error is reported as a failure and then as a finish.
					mp.stop();
					notifyVideoFail();
					return false;
				}
			});

			mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					LorveraLogController.verbose("[LorveraVideoPlayerView] onInfo - what : "
							+ what + " extra : " + extra);
					switch (what) {
					// Buffering start and end map to true and false; every other info code is only
					// logged.
					case MediaPlayer.MEDIA_INFO_BUFFERING_START:
						notifyVideoBuffering();
						break;
					case MediaPlayer.MEDIA_INFO_BUFFERING_END:
						notifyVideoEndBuffering();
						break;
					case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
						break;
					}
					return false;
				}
			});

			mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
				@Override
				public void onVideoSizeChanged(MediaPlayer mp, int width,
						int height) {
					LorveraLogController.verbose("[LorveraVideoPlayerView] onVideoSizeChanged - "
							+ "Width :" + width + " Height :" + height);
					onVideoSizeReceived(width, height);
				}
			});

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The new Surface is attached before the previous one is released, so the player is handed the
	 * replacement first.
	 */
	private void setupSurface(SurfaceTexture surface)
			throws IllegalStateException {
		Surface previous = this.surface;
		this.surface = new Surface(surface);
		mp.setSurface(this.surface);
		if (previous != null) {
			previous.release();
		}
	}

	private void notifyVideoViewCreated() {
		LorveraLogController.verbose("[LorveraVideoPlayerView] onVideoViewCreated()");
		if (listener != null) {
			listener.onVideoViewCreated(this);
		}
	}

	private void notifyVideoReady() {
		LorveraLogController.verbose("[LorveraVideoPlayerView] onVideoReady");
		// Puts the control view in the muted state, matching the initial isMuted value.
		videoView.controlView.setControlViewMute(true);
		if (listener != null) {
			listener.onVideoViewReady(this);
		}
	}

	private void notifyVideoFail() {
		LorveraLogController.verbose("[LorveraVideoPlayerView] onVideoFail");
		if (listener != null) {
			listener.onVideoFail(this);
		}
	}

	private void notifyVideoFinish() {
		LorveraLogController.verbose("[LorveraVideoPlayerView] onVideoFinish");
		// Position equal to duration makes the control show completion; it also stores 1 as the
		// restore position.
		updateVideoProgress(1, 1);
		stopProgressTimer();
		if (listener != null) {
			listener.onVideoFinish(this);
		}
	}

	private void notifyVideoBuffering() {
		LorveraLogController.verbose("[LorveraVideoPlayerView] onVideoBuffering");
		if (listener != null) {
			listener.onVideoBufferingStateUpdate(this, true);
		}
	}

	private void notifyVideoEndBuffering() {
		LorveraLogController.verbose("[LorveraVideoPlayerView] onVideoEndBuffering");
		if (listener != null) {
			listener.onVideoBufferingStateUpdate(this, false);
		}
	}

	private void onVideoSizeReceived(int width, int height) {
		LorveraLogController.verbose("[LorveraVideoPlayerView] onRecevieVideoSize - width : "
				+ width + " height : " + height);
		if (listener != null) {
			listener.onReceiveVideoSize(this, width, height);
		}
	}

	/**
	 * Stores the position for renderTextureView before forwarding both values.
	 */
	private void updateVideoProgress(int duration, int currentPosition) {
		this.currentPosition = currentPosition;
		if (listener != null) {
			listener.updateVideoControlView(duration, currentPosition);
		}
	}

	private void notifyVideoLayoutChange() {
		LorveraLogController.verbose("[LorveraVideoPlayerView] onVideoEndBuffering");
		if (listener != null) {
			listener.onVideoLayoutChange(this);
		}
	}


}
