/*
 * Plays a local MP4 file through the JNat singleton's native player, with a bottom control bar for
 * play/pause, a seek slider, a time label and a speed picker. initData registers this activity as
 * the player callback, asks JNat to load the file and starts audio playout. Once the file loads,
 * onLoaded stores the duration, enables the slider and starts playback. onPlaying and onPause then
 * keep the icon, slider and label current, and onRenderAudio passes decoded audio to
 * SimplexAudioManager. The duration field links onLoaded to the slider listener, and onDestroy
 * releases the callback, the file and the audio playout.
 */
package com.lanlafen;

import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.JNat;
import com.lanlafen.core.JVideoView;
import com.lanlafen.global.SimplexAudioManager;
import com.lanlafen.util.DensityUtil;
import com.lanlafen.widget.JSlider;
import com.x.ifhome.R;

import java.io.File;

/**
 * Receives gesture events from the video view, player events from JNat and view clicks, since
 * initViews registers this activity as the click listener for every button.
 */
public class Mp4PlayActivity extends BaseActivity implements JVideoView.VideoViewListener, JNat.Mp4PlayerCallback {
    JVideoView videoView;

    LinearLayout videoBarLayout;
    ImageView playImage;
    TextView timeLabel;
    JSlider progressSlider;

    RelativeLayout playButtonLayout;
    RelativeLayout backButtonLayout;

    RelativeLayout modeButtonLayout;
    TextView modeLabel;

    LinearLayout playModeLayout;

    Animation showBarAnimation;
    Animation hideBarAnimation;

    /**
     * Set by onLoaded in the same units as the player positions. It stays 0 until then, which is
     * why the slider is kept disabled before loading.
     */
    long duration = 0;

    @Override
    public void onSingleTap(JVideoView videoView, int count) {
        // Any tap on the video also closes the speed picker, even when the bar is being shown.
        playModeLayout.setVisibility(View.GONE);

        if (videoBarLayout.getVisibility() == View.GONE) {
            videoBarLayout.setVisibility(View.VISIBLE);
            videoBarLayout.startAnimation(showBarAnimation);
        } else if (videoBarLayout.getVisibility() == View.VISIBLE) {
            videoBarLayout.startAnimation(hideBarAnimation);
            videoBarLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDoubleTap(JVideoView videoView, int count) {

    }

    @Override
    public void onDragged(JVideoView videoView, int progress, int max, int dir) {

    }

    @Override
    public void onTimeUpdate(JVideoView videoView, long time) {

    }

    @Override
    protected void initData() {
        // Lets playback appear over the lock screen and turns the screen on and keeps it on while
        // the activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Expects the caller to put a File under "file"; the player is given its directory and
        // file name separately.
        File file = (File)getIntent().getSerializableExtra("file");
        setContentView(R.layout.activity_mp4_play);

        // The callback is registered before loadMp4 so that onLoaded and later player events reach
        // this activity.
        JNat.getInstance().setMp4PlayerCallback(this);
        JNat.getInstance().loadMp4(file.getParent(), file.getName());
        // Stream 0 is the same id that onRenderAudio writes decoded audio to.
        SimplexAudioManager.getInstance().setPlayStreamId(0);
        SimplexAudioManager.getInstance().startPlayout();
    }

    @Override
    protected void initViews() {
        showBarAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
        hideBarAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom);

        // View
        videoView = (JVideoView)findViewById(R.id.surfaceView);
        videoView.setJVideoViewListener(this);

        videoBarLayout = findViewById(R.id.layout_video_bar);

        timeLabel = findViewById(R.id.textTime);
        timeLabel.setText("00:00/00:00");

        playImage = findViewById(R.id.image_play);

        playButtonLayout = findViewById(R.id.layout_button_play);
        playButtonLayout.setOnClickListener(this);

        backButtonLayout = findViewById(R.id.layout_back);
        backButtonLayout.setOnClickListener(this);

        modeButtonLayout = findViewById(R.id.layout_button_mode);
        modeButtonLayout.setOnClickListener(this);

        modeLabel = findViewById(R.id.text_mode);
        // Mode numbers are not in speed order: per onClick, 1 is 0.5x, 0 is 1.0x, 2 is 1.5x and 3
        // is 2.0x, so 0 is the normal-speed start.
        JNat.getInstance().setMp4Mode(0);
        modeLabel.setText("1.0x");

        playModeLayout = findViewById(R.id.layout_play_mode);

        findViewById(R.id.text_mode1).setOnClickListener(this);
        findViewById(R.id.text_mode2).setOnClickListener(this);
        findViewById(R.id.text_mode3).setOnClickListener(this);
        findViewById(R.id.text_mode4).setOnClickListener(this);

        progressSlider = findViewById(R.id.sliderView);
        progressSlider.setSlideEnable(false);
        progressSlider.setOnProgressListener(new JSlider.OnProgressListener() {
            @Override
            public void onProgressChange(float progress) {
                // Each move during a drag pauses and seeks so the frame follows the finger. For
                // example, duration 60000000 at progress 0.25 seeks to 15000000, and the label
                // shows 15 of 60 after dividing by 1000000.
                JNat.getInstance().pauseMp4();

                long time = (long)(duration * (double)progress);
                String text = DensityUtil.formatTime(time / 1000000L) + "/" + DensityUtil.formatTime(duration / 1000000L);
                timeLabel.setText(text);

                JNat.getInstance().seekMp4(time);
            }

            @Override
            public void onProgressEnd(float progress) {
                // When the drag ends, the final position is seeked and playback resumes, even if
                // it was paused before the drag.
                long time = (long)(duration * (double)progress);
                JNat.getInstance().seekMp4(time);
                JNat.getInstance().playMp4();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.layout_button_play:
                // Only the player is toggled here; the icon changes later, when JNat reports
                // onPlaying or onPause.
                if (JNat.getInstance().isMp4Playing()) {
                    JNat.getInstance().pauseMp4();
                } else {
                    JNat.getInstance().playMp4();
                }
                break;
            case R.id.layout_button_mode:
                if (playModeLayout.getVisibility() == View.GONE) {
                    playModeLayout.setVisibility(View.VISIBLE);
                } else if (playModeLayout.getVisibility() == View.VISIBLE) {
                    playModeLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.text_mode1:
                JNat.getInstance().setMp4Mode(1);
                modeLabel.setText("0.5x");
                playModeLayout.setVisibility(View.GONE);
                break;
            case R.id.text_mode2:
                JNat.getInstance().setMp4Mode(0);
                modeLabel.setText("1.0x");
                playModeLayout.setVisibility(View.GONE);
                break;
            case R.id.text_mode3:
                JNat.getInstance().setMp4Mode(2);
                modeLabel.setText("1.5x");
                playModeLayout.setVisibility(View.GONE);
                break;
            case R.id.text_mode4:
                JNat.getInstance().setMp4Mode(3);
                modeLabel.setText("2.0x");
                playModeLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onVisitorCountChanged(JVideoView videoView, String id, int count) {

    }

    @Override
    public void onVideoSizeChanged(JVideoView videoView, String id, int width, int height, int ratio) {

    }

    @Override
    public void onRenderAudio(byte[] data, int len, int rate) {
        // When muted, decoded audio is dropped rather than queued, so unmuting resumes with
        // current audio.
        if (!DensityUtil.isMuted()) {
            Log.e("www", "" + rate);
            SimplexAudioManager.getInstance().writePlayback(0, data, len, rate);
        }
    }

    @Override
    public void onLoaded(int width, int height, int rate, long duration) {
        this.duration = duration;
        String text = DensityUtil.formatTime(0L) + "/" + DensityUtil.formatTime(duration / 1000000L);
        timeLabel.setText(text);

        // Seeking is allowed only from this point, because duration is now known.
        progressSlider.setSlideEnable(true);

        if (videoBarLayout.getVisibility() == View.GONE) {
            videoBarLayout.setVisibility(View.VISIBLE);
            videoBarLayout.startAnimation(showBarAnimation);
        }

        // Playback starts by itself once loading finishes, with the bar shown if it was hidden.
        JNat.getInstance().playMp4();
    }

    @Override
    public void onPlaying(long pos, long duration) {
        playImage.setImageResource(R.drawable.ic_video_pause);

        // Position as a fraction of duration; for example, pos 30000000 of 120000000 gives 0.25.
        progressSlider.setProgress((float)pos / duration);
        String timeText = DensityUtil.formatTime(pos / 1000000L) + "/" + DensityUtil.formatTime(duration / 1000000L);
        timeLabel.setText(timeText);
    }

    @Override
    public void onPause(long pos, long duration) {
        playImage.setImageResource(R.drawable.ic_video_play);
        progressSlider.setProgress((float)pos / duration);
        String timeText = DensityUtil.formatTime(pos / 1000000L) + "/" + DensityUtil.formatTime(duration / 1000000L);
        timeLabel.setText(timeText);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The callback is cleared before unloading so JNat stops referring to this activity, and
        // then the playout started in initData is stopped.
        JNat.getInstance().setMp4PlayerCallback(null);
        JNat.getInstance().unloadMp4();
        SimplexAudioManager.getInstance().stopPlayout();
    }
}
