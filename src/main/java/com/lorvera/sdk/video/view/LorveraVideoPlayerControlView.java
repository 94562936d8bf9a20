/*
 * Inflates the full player control layout and binds eight controls into public fields: play,
 * pause, replay, seek bar, time label, two sound buttons and close. Unlike the ad and bottom
 * views, it holds no status fields and has no methods that change visibility, so callers work with
 * the fields directly. Each constructor calls init right after super.
 */
package com.lorvera.sdk.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvera.sdk.R;

public class LorveraVideoPlayerControlView extends LinearLayout {

    public ImageButton mPlayButton;
    public ImageButton mPauseButton;
    public ImageButton mReplayButton;
    public SeekBar mSeekBar;
    public TextView mTimeLabelTextView;
    public ImageButton mSoundOffButton;
    public ImageButton mSoundOnButton;
    public ImageButton mCloseButton;

    public LorveraVideoPlayerControlView(Context context) {
        super(context);
        init();
    }

    public LorveraVideoPlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LorveraVideoPlayerControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Protected, so a subclass may override it; each constructor calls it, so an override runs
     * before the subclass's own field initializers.
     */
    protected void init() {
        inflate(getContext(), R.layout.view_lorvera_video_player_control, this);

        mPlayButton = (ImageButton) findViewById(R.id.lorvera_video_player_control_play_button);
        mPauseButton = (ImageButton) findViewById(R.id.lorvera_video_player_control_pause_button);
        mReplayButton = (ImageButton) findViewById(R.id.lorvera_video_player_control_replay_button);
        mSeekBar = (SeekBar) findViewById(R.id.lorvera_video_player_control_seek_bar);
        mTimeLabelTextView = (TextView) findViewById(R.id.lorvera_video_player_control_time_label);
        mSoundOffButton = (ImageButton) findViewById(R.id.lorvera_video_player_control_sound_off_button);
        mSoundOnButton = (ImageButton) findViewById(R.id.lorvera_video_player_control_sound_on_button);
        mCloseButton = (ImageButton) findViewById(R.id.lorvera_video_player_control_close_button);
    }

}
