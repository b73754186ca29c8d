/*
 * Plays cloud-stored recordings of one device and lists them by date. A date pick or onResume asks
 * JNat for the list, and the answer arrives in onCloudVideosListed or, on failure, in onEventData,
 * which shows the matching message, buy bar and retry state. Choosing a name plays the local copy
 * under AppStorage's cloud record directory, or downloads it first; download progress and
 * completion come back through onChannelStatus and onQueryResult. Loading an MP4 leads to
 * onLoaded, which starts playback, and the player's onPlaying and onPause callbacks then keep the
 * play icon, slider and time text in step. Rotation switches between a 16:9 half-screen layout and
 * a full-screen video.
 */
package com.lanlafen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baoyz.actionsheet.ActionSheet;
import com.lanlafen.adapter.CaptureAdapter;
import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.JNat;
import com.lanlafen.core.JVideoView;
import com.lanlafen.core.device.CloudTokenInfo;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.core.device.DeviceManager;
import com.lanlafen.global.AppStorage;
import com.lanlafen.global.SimplexAudioManager;
import com.lanlafen.util.DensityUtil;
import com.lanlafen.widget.CircleProgressView;
import com.lanlafen.widget.CloudDateView;
import com.lanlafen.widget.CloudMonthView;
import com.lanlafen.widget.JBar;
import com.lanlafen.widget.JLoadingView2;
import com.lanlafen.widget.JSlider;
import com.lanlafen.widget.JTopBar;
import com.x.ifhome.R;

import java.io.File;
import java.util.List;

public class CloudListActivity extends BaseActivity implements JVideoView.VideoViewListener,
        JNat.Mp4PlayerCallback {

    /**
     * Clip length in microseconds as given to onLoaded; the slider turns its 0..1 fraction into a
     * seek time by multiplying by it, and the time text divides it by 1,000,000.
     */
    long durationUs = 0;
    Animation slideInAnimation;
    Animation slideOutAnimation;
    JVideoView videoView;
    ImageView playImage;
    TextView timeText;
    JSlider progressSlider;
    RelativeLayout halfScreenLayout;
    RelativeLayout fullScreenLayout;
    LinearLayout videoBarLayout;
    RecyclerView recyclerView;
    CaptureAdapter adapter;
    RelativeLayout playButtonLayout;
    RelativeLayout videoLayout;
    JTopBar topBar;
    DeviceInfo device;
    RelativeLayout noPermissionLayout;
    TextView resultText;
    JLoadingView2 loadingView;

    CloudDateView dateView;
    CloudMonthView monthView;
    CircleProgressView progressView;
    JBar buyBar;

    /**
     * Name of the clip chosen last; download progress and completion callbacks act only when their
     * first argument equals it.
     */
    String currentFileName = "";
    /**
     * Clip name from the "filename" extra; onResume lists its date, and the first listing that
     * contains it selects it and clears it. Any list error clears it too.
     */
    String pendingFileName;
    /**
     * Set only by error code 5; it lets a tap on the no-permission layout request the list again.
     */
    boolean needsRetry = false;
    /**
     * Starts true so the first onResume lists videos; a successful listing clears it and error
     * codes 1 and 2 set it again, so coming back from the pay screen lists again.
     */
    boolean refreshOnResume = true;
    /**
     * Lets error codes 1 and 2 open the pay screen on their own only once per activity; later
     * errors only show the buy bar.
     */
    boolean payPromptShown = true;
    GridLayoutManager layoutManager;

    @Override
    protected void initViews() {
        // Needs the layout set in initData and the device read there, since every findViewById and
        // the adapter depend on them.
        slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
        slideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom);
        videoView = findViewById(R.id.surfaceView);
        videoView.setJVideoViewListener(this);
        videoView.setRenderMode(0);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new SpacingDecoration());
        layoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CaptureAdapter(context, device);
        recyclerView.setAdapter(adapter);

        progressView = findViewById(R.id.progress_view);
        loadingView = findViewById(R.id.loadingView);
        loadingView.setVisibility(View.GONE);

        videoLayout = findViewById(R.id.layout_video);
        ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        // Fixes the video area to a 16:9 box over the screen width with integer division: a
        // 1080-pixel width gives 1080 * 9 / 16 = 607 pixels.
        layoutParams.height = getResources().getDisplayMetrics().widthPixels * 9 / 16;
        videoLayout.setLayoutParams(layoutParams);
        topBar = findViewById(R.id.topBar);
        // The pay button stays hidden until a listing result, or an error other than 3 or 4, shows
        // it.
        topBar.setRightButtonHidden(true);
        topBar.setOnLeftButtonClickListener(new JTopBar.TopBarClickListener() {
            @Override
            public void onClick(View v) {
                // Unloads the clip and resets the audio channel before the activity finishes.
                JNat.getInstance().unloadMp4();
                videoView.setAudioChannel(0);
                finish();
            }
        });
        topBar.setOnRightButtonClickListener(new JTopBar.TopBarClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PayActivity.class);
                intent.putExtra("device", device);
                startActivity(intent);
            }
        });
        adapter.setItemListener(new CaptureAdapter.ItemListener() {
            @Override
            public void onItemClick(View v, String name) {
                // Remembered so that onChannelStatus and onQueryResult react only to this clip's
                // download.
                currentFileName = name;
                File playFile = new File(AppStorage.getCloudRecordDir() + "/" + name);
                Log.e("qq", AppStorage.getCloudRecordDir() + "/" + name);
                // A local copy plays at once: the previous clip is unloaded, and loadMp4 leads to
                // onLoaded, which starts playback.
                if (playFile.exists()) {
                    JNat.getInstance().unloadMp4();
                    videoView.setAudioChannel(0);
                    JNat.getInstance().loadMp4(playFile.getParent(), playFile.getName());
                } else {
                    // With no local copy, the player is stopped and the icon, slider and time are
                    // reset to zero before the download starts; its completion in onQueryResult
                    // loads the file.
                    JNat.getInstance().pauseMp4();
                    JNat.getInstance().unloadMp4();
                    videoView.setAudioChannel(0);
                    // 更新播放图标
                    Log.e("CloudStorage", "mp4 unload");
                    playImage.setImageResource(R.drawable.ic_video_play);
                    progressSlider.setProgress(0);
                    timeText.setText(DensityUtil.formatTime(0) + "/"
                            + DensityUtil.formatTime(0));
                    JNat.getInstance().downloadCloudVideo(device.getDeviceId(), name, AppStorage.getCloudRecordDir());
                }
            }

            @Override
            public void onItemSaveClick(View v, final String name) {
                // The save sheet is only offered from Android O on; on older versions the tap does
                // nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ActionSheet.createBuilder(context, getSupportFragmentManager())
                            .setCancelButtonTitle(R.string.cancel)
                            .setOtherButtonTitles(context.getString(R.string.save_video_to_album))
                            .setCancelableOnTouchOutside(true)
                            .setListener(new ActionSheet.ActionSheetListener() {
                                @Override
                                public void onOtherButtonClick(ActionSheet dialog, int which) {
                                    File shareFile = new File(AppStorage.getCloudRecordDir() + "/" + name);
                                    // Saving is skipped without a message when the clip has not
                                    // been downloaded yet.
                                    if (shareFile.exists()) {
                                        DensityUtil.saveVideoToAlbum(context, name, shareFile);
                                    }
                                }

                                @Override
                                public void onDismiss(ActionSheet dialog, boolean isCheck) {
                                }
                            })
                            .show();
                }
            }

            @Override
            public void onItemOptionClick(View v, String name) {

            }
        });

        videoBarLayout = findViewById(R.id.layout_video_bar);
        videoBarLayout.setOnClickListener(this);
        timeText = findViewById(R.id.textTime);
        timeText.setText("00:00/00:00");
        progressSlider = findViewById(R.id.sliderView);
        progressSlider.setOnProgressListener(new JSlider.OnProgressListener() {
            @Override
            public void onProgressEnd(float f) {
                // Example: with durationUs 90,000,000 and a release at 0.5, the seek goes to
                // 45,000,000 microseconds and playback resumes.
                long time = (long) (durationUs * (double) f);
                JNat.getInstance().seekMp4(time);
                JNat.getInstance().playMp4();
            }

            @Override
            public void onProgressChange(float f) {
                // While dragging, playback is paused and each move seeks and rewrites the time
                // text, so the frame follows the thumb without playing.
                JNat.getInstance().pauseMp4();
                long time = (long) (durationUs * (double) f);
                timeText.setText(DensityUtil.formatTime(time / 1000000) + "/"
                        + DensityUtil.formatTime(durationUs / 1000000));
                JNat.getInstance().seekMp4(time);
            }
        });
        playImage = findViewById(R.id.image_play);
        playButtonLayout = findViewById(R.id.layout_button_play);
        playButtonLayout.setOnClickListener(this);

        dateView = findViewById(R.id.cloudDateView);
        dateView.setOnItemListener(new CloudDateView.DateItemListener() {
            @Override
            public void onItemClick(View v, String dateString) {
                // Clears the old list and hides any error while the new date's list is requested;
                // the answer comes back in onCloudVideosListed or onEventData.
                adapter.setData(null);
                noPermissionLayout.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                JNat.getInstance().listCloudVideos(device.getDeviceId(), dateString);
            }
        });

        monthView = findViewById(R.id.cloudMonthView);
        monthView.setOnItemListener(new CloudMonthView.MonthItemListener() {
            @Override
            public void onItemClick(View v, int x, int y) {
                // Cell (0, 0) of the month view moves the date strip to today; any other cell
                // selects that position in the date view.
                if (x == 0 && y == 0) {
                    dateView.scrollToToday();
                } else {
                    dateView.selectDate(x, y);
                }
            }
        });

        noPermissionLayout = findViewById(R.id.layout_no_permission);
        resultText = findViewById(R.id.text_result);
        // The layout is always clickable, but onClick only acts on it while needsRetry is set.
        noPermissionLayout.setOnClickListener(this);
        buyBar = findViewById(R.id.bar_buy_cloud);
        buyBar.setOnClickListener(this);

        halfScreenLayout = findViewById(R.id.layout_half_screen);
        fullScreenLayout = findViewById(R.id.layout_full_screen);
        halfScreenLayout.setOnClickListener(this);
        fullScreenLayout.setOnClickListener(this);
        // In portrait only the full-screen button shows; onConfigurationChanged swaps the two
        // buttons.
        halfScreenLayout.setVisibility(View.GONE);
    }

    @Override
    public void onSingleTap(JVideoView videoView, int count) {
        // Toggles the control bar, sliding it in when hidden and out when shown; other visibility
        // states are left alone.
        if (videoBarLayout.getVisibility() == View.GONE) {
            videoBarLayout.setVisibility(View.VISIBLE);
            videoBarLayout.startAnimation(slideInAnimation);
        } else if (videoBarLayout.getVisibility() == View.VISIBLE) {
            videoBarLayout.startAnimation(slideOutAnimation);
            videoBarLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDoubleTap(JVideoView videoView, int count) {

    }

    @Override
    protected void onDeviceUpdated(String devId) {
        Log.e("CloudStorage", "onDownloadCloudVideoFailed:" + devId);
    }

    @Override
    protected void onQueryResult(String deviceId, final String videoName, int progress) {
        Log.e("CloudStorage", "onDownloadCloudVideoSuccess:" + videoName + " " + progress);
        adapter.notifyDataSetChanged();
        // Compares the remembered clip name with the first argument and opens the second as a file
        // path, so a finished download plays only if no other clip was picked meanwhile; the list
        // is redrawn either way.
        if (currentFileName.equals(deviceId)) {
            File file = new File(videoName);
            JNat.getInstance().loadMp4(file.getParent(), file.getName());
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onChannelStatus(String devId, int progress) {
        // Shows download progress only for the current clip; progress for any other name hides the
        // loading view.
        if (currentFileName.equals(devId)) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.setProgress(progress);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onEventData(int errorCode, long endTime, String devId) {
        Log.e("CloudStorage", "onListCloudError:" + errorCode + " device:" + devId + " endTime:" + DensityUtil.formatDateTime(context, endTime));
        // Every error ends the pending selection and the retry state before the code is examined;
        // a code not handled below only hides the spinner and shows the pay button.
        pendingFileName = null;
        needsRetry = false;
        progressView.setVisibility(View.GONE);
        topBar.setRightButtonHidden(false);
        // Codes 2 and 1 differ only in their message: both show the buy bar, list again on the
        // next resume and open the pay screen the first time.
        if (errorCode == 2) {
            noPermissionLayout.setVisibility(View.VISIBLE);
            resultText.setText(R.string.error_cloud_no_open);
            refreshOnResume = true;
            buyBar.setVisibility(View.VISIBLE);
            if (payPromptShown) {
                payPromptShown = false;
                Intent intent = new Intent(context, PayActivity.class);
                intent.putExtra("device", device);
                startActivity(intent);
            }
        } else if (errorCode == 1) {
            noPermissionLayout.setVisibility(View.VISIBLE);
            resultText.setText(R.string.error_cloud_has_expired);
            refreshOnResume = true;
            buyBar.setVisibility(View.VISIBLE);
            if (payPromptShown) {
                payPromptShown = false;
                Intent intent = new Intent(context, PayActivity.class);
                intent.putExtra("device", device);
                startActivity(intent);
            }
        } else if (errorCode == 3) {
            // Codes 3 and 4 hide the pay button again, and the check at the end also hides the buy
            // bar.
            noPermissionLayout.setVisibility(View.VISIBLE);
            resultText.setText(R.string.error_cloud_no_permission);
            topBar.setRightButtonHidden(true);
        } else if (errorCode == 4) {
            noPermissionLayout.setVisibility(View.VISIBLE);
            resultText.setText(R.string.error_cloud_no_admin);
            topBar.setRightButtonHidden(true);
        } else if (errorCode == 5) {
            noPermissionLayout.setVisibility(View.VISIBLE);
            resultText.setText(R.string.error_cloud_retry);
            // Only this code makes the message tappable for a retry.
            needsRetry = true;
        }
        if (errorCode == 3 || errorCode == 4 || errorCode == 5) {
            buyBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        Window window = getWindow();
        // Lets the window show over the lock screen, turn the screen on and keep it on while this
        // activity is in front.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must be read before initViews, which passes the device to the adapter and uses its id in
        // every request.
        device = (DeviceInfo) getIntent().getSerializableExtra("device");
        pendingFileName = getIntent().getStringExtra("filename");
        setContentView(R.layout.activity_cloud_list);
        // Registers for player callbacks such as onLoaded, onPlaying and onRenderAudio; onDestroy
        // removes the registration.
        JNat.getInstance().setMp4PlayerCallback(this);
        // Audio from onRenderAudio is written to stream 0, the one selected here.
        SimplexAudioManager.getInstance().setPlayStreamId(0);
        SimplexAudioManager.getInstance().startPlayout();
    }

    @Override
    protected void onCloudVideosListed(String devId, String dateString, List<String> nameList) {
        CloudTokenInfo cloudTokenInfo = DeviceManager.getInstance().getDeviceEntity(device.getDeviceId());
        // Merges the listed names into the device's stored cloud token entry before the list is
        // shown.
        DeviceManager.getInstance().updateCloudToken(device.getDeviceId(), cloudTokenInfo.mergeRecentFiles(nameList));
        // A successful listing stops onResume from listing again.
        refreshOnResume = false;
        needsRetry = false;
        topBar.setRightButtonHidden(false);
        noPermissionLayout.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        adapter.setData(nameList);

        // An empty list leaves the player as it was.
        if (nameList.size() > 0) {
            int index = 0;
            // Prefers the clip named by the launching intent: for a list [a, b, c] and
            // pendingFileName b, index becomes 1 and the name is consumed; otherwise the first
            // clip is chosen.
            if (pendingFileName != null && nameList.contains(pendingFileName)) {
                index = nameList.indexOf(pendingFileName);
                pendingFileName = null;
            }
            adapter.setSelectedIndex(index);
            currentFileName = nameList.get(index);
            File playFile = new File(AppStorage.getCloudRecordDir() + "/" + nameList.get(index));
            Log.e("qq", AppStorage.getCloudRecordDir() + "/" + nameList.get(index));
            // Same play-or-download choice as an item click.
            if (playFile.exists()) {
                JNat.getInstance().unloadMp4();
                videoView.setAudioChannel(0);
                JNat.getInstance().loadMp4(playFile.getParent(), playFile.getName());
            } else {
                JNat.getInstance().pauseMp4();
                JNat.getInstance().unloadMp4();
                videoView.setAudioChannel(0);
                // 更新播放图标
                Log.e("CloudStorage", "mp4 unload");
                playImage.setImageResource(R.drawable.ic_video_play);
                progressSlider.setProgress(0);
                timeText.setText(DensityUtil.formatTime(0) + "/"
                        + DensityUtil.formatTime(0));
                JNat.getInstance().downloadCloudVideo(device.getDeviceId(), nameList.get(index), AppStorage.getCloudRecordDir());
            }
        }
    }

    @Override
    public void onVisitorCountChanged(JVideoView videoView, String level, int count) {

    }

    @Override
    public void onTimeUpdate(JVideoView videoView, long timestamp) {

    }

    @Override
    public void onLoaded(int w, int h, int fps, long duration) {
        // Kept for slider seeks; with 125,000,000 microseconds the text becomes formatTime(0) +
        // "/" + formatTime(125).
        durationUs = duration;
        timeText.setText(DensityUtil.formatTime(0) + "/"
                + DensityUtil.formatTime(duration / 1000000));
        progressSlider.setSlideEnable(true);
        if (videoBarLayout.getVisibility() == View.GONE) {
            videoBarLayout.setVisibility(View.VISIBLE);
            videoBarLayout.startAnimation(slideInAnimation);
        }
        // Playback starts as soon as any clip has loaded.
        JNat.getInstance().playMp4();
    }

    @Override
    public void onDragged(JVideoView videoView, int x, int y, int count) {

    }

    @Override
    public void onVideoSizeChanged(JVideoView videoView, String level, int w, int h, int rotation) {

    }

    @Override
    public void onPause(long position, long duration) {
        // 更新播放图标
        playImage.setImageResource(R.drawable.ic_video_play);
        progressSlider.setProgress((float) position / duration);
        timeText.setText(DensityUtil.formatTime(position / 1000000) + "/"
                + DensityUtil.formatTime(duration / 1000000));
    }

    @Override
    public void onPlaying(long position, long duration) {
        // 更新播放图标
        playImage.setImageResource(R.drawable.ic_video_pause);
        progressSlider.setProgress((float) position / duration);
        timeText.setText(DensityUtil.formatTime(position / 1000000) + "/"
                + DensityUtil.formatTime(duration / 1000000));
    }

    @Override
    public void onRenderAudio(byte[] data, int length, int sampleRate) {
        // Samples are dropped while muted; otherwise they go to stream 0, selected in initData.
        if (!DensityUtil.isAudioMuted()) {
            SimplexAudioManager.getInstance().writePlayback(0, data, length, sampleRate);
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, back only returns to portrait; a second press leaves the activity.
        if (context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // The play button toggles on the player's own playing state, not on the icon shown.
        switch (v.getId()) {
            case R.id.layout_half_screen:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case R.id.layout_full_screen:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case R.id.bar_buy_cloud:
                Intent intent = new Intent(context, PayActivity.class);
                intent.putExtra("device", device);
                startActivity(intent);
                break;
            case R.id.layout_no_permission:
                // A retry lists the date currently selected in the date view again.
                if (needsRetry) {
                    noPermissionLayout.setVisibility(View.GONE);
                    progressView.setVisibility(View.VISIBLE);
                    adapter.setData(null);
                    JNat.getInstance().listCloudVideos(device.getDeviceId(), dateView.getSelectedDate());
                }
                break;
            case R.id.layout_button_play:
                if (JNat.getInstance().isMp4Playing()) {
                    JNat.getInstance().pauseMp4();
                } else {
                    JNat.getInstance().playMp4();
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = wm.getDefaultDisplay();
        // Landscape hides the top bar and list and stretches the video area to the full screen
        // height; portrait restores the 16:9 height, turns zoom off and shows the full-screen
        // button again.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= 0x00000400;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            topBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
            DisplayMetrics mDisplayMetrics = new DisplayMetrics();
            layoutParams.height = getResources().getDisplayMetrics().heightPixels;
            videoLayout.setLayoutParams(layoutParams);
            halfScreenLayout.setVisibility(View.VISIBLE);
            fullScreenLayout.setVisibility(View.GONE);
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~0x00000400);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            topBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
            DisplayMetrics mDisplayMetrics = new DisplayMetrics();
            layoutParams.height = getResources().getDisplayMetrics().widthPixels * 9 / 16;
            videoLayout.setLayoutParams(layoutParams);
            videoView.setZoomEnable(false);
            halfScreenLayout.setVisibility(View.GONE);
            fullScreenLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The callback is cleared before the clip is unloaded, and the audio playout started in
        // initData is stopped.
        JNat.getInstance().setMp4PlayerCallback(null);
        JNat.getInstance().unloadMp4();
        SimplexAudioManager.getInstance().stopPlayout();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lists only while refreshOnResume is set, so returning after a successful listing keeps
        // the current list.
        if (!refreshOnResume) {
            return;
        }
        if (pendingFileName != null) {
            // The date is the part of the pending name before the first underscore, so "X_Y.mp4"
            // selects and lists date "X"; without a pending name today's date is listed.
            String dateString = pendingFileName.split("_")[0];
            dateView.setRecentSelectedDate(dateString);
            JNat.getInstance().listCloudVideos(device.getDeviceId(), pendingFileName.split("_")[0]);
        } else {
            JNat.getInstance().listCloudVideos(device.getDeviceId(), DensityUtil.formatDate(System.currentTimeMillis()));
        }
    }

    private class SpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Adds one pixel below each item, which shows as a gap between rows.
            outRect.set(0, 0, 0, 1);
        }
    }
}
