/*
 * Plays a device's recorded files one at a time through the native JNat connection and a
 * JVideoView. A list lets the user pick another file, and the screen adds a seek slider, pause and
 * resume, snapshots, marking and a portrait/landscape switch. initData reads the file list, start
 * index and device from the launching intent and opens the first playback connection; initViews
 * relies on those fields already being set. The video view's callbacks and the user's actions
 * share isPlaying, isSeeking, playPosition and currentIndex. Pausing disconnects, while resuming,
 * seeking or switching files reconnects at playPosition, and isSeeking marks a disconnect or time
 * update as part of a deliberate restart.
 */
package com.lanlafen;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlafen.adapter.RemoteRecordSimpleAdapter;
import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.JNat;
import com.lanlafen.core.JVideoView;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.global.AppStorage;
import com.lanlafen.global.SimplexAudioManager;
import com.lanlafen.model.AppPreferences;
import com.lanlafen.model.VideoMarkDb;
import com.lanlafen.util.DensityUtil;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.util.ToastUtil;
import com.lanlafen.widget.JLoadingView;
import com.lanlafen.widget.JSlider;
import com.lanlafen.widget.JTopBar;
import com.x.ifhome.R;

import java.util.List;

public class PlaybackActivity extends BaseActivity implements JVideoView.VideoViewListener, JSlider.OnProgressListener {

    JTopBar topBar;
    RelativeLayout videoLayout;
    JVideoView videoView;
    LinearLayout pageTopLayout;
    TextView timeText;
    LinearLayout videoBarLayout;
    RelativeLayout playButtonLayout;
    ImageView playImage;
    RelativeLayout halfScreenLayout;
    RelativeLayout fullScreenLayout;
    RelativeLayout captureLayout;
    RelativeLayout captureLayoutLandscape;
    RelativeLayout markLayout;
    ImageView markImage;

    GridLayoutManager layoutManager;
    RecyclerView recyclerView;
    RemoteRecordSimpleAdapter adapter;
    /**
     * Record file names from the intent. Each entry is also the source of that file's duration
     * through parseDurationMs. An entry is removed when the device reports error code 9.
     */
    List<String> fileNames = null;
    /**
     * Index into fileNames of the file being played. It is -1 after the current file was removed,
     * and the mark, play and slider handlers return early while it is negative.
     */
    int currentIndex = 0;

    JSlider progressSlider;
    JLoadingView loadingView;

    DeviceInfo device;

    boolean resumeOnStart = false;

    /**
     * Last position reported by onTimeUpdate, in the same units that parseDurationMs returns. It
     * is the start offset when playback reconnects after a pause, and it is reset to 0 at the end
     * of a file or when another file is chosen.
     */
    int playPosition = 0;
    /**
     * Starts true because initData connects right away. The play button reads it to decide between
     * pausing and resuming.
     */
    boolean isPlaying = true;
    /**
     * True while a deliberate reconnect is under way (slider drag or file switch). The next
     * disconnect notice or first frame clears it, and time updates leave the label and slider
     * alone while it is set.
     */
    boolean isSeeking = false;

    Animation slideInAnimation;
    Animation slideOutAnimation;

    /**
     * Grabs the current decoded frame of the given channel on a background thread and saves it as
     * a JPEG named deviceId_millis.jpg. It then sets the device's unread local image count to 1
     * and posts a success or failure toast back on the UI thread.
     */
    private void captureFrame(int channel) {
        new Thread() {
            @Override
            public void run() {
                // The buffer holds 3840*2176 ARGB ints, and the same count is passed as its
                // capacity. resolution receives the width and then the height, which size the
                // Bitmap.
                int[] data=new int[3840*2176];
                int[] resolution=new int[2];
                boolean ret = JNat.getInstance().getArgbData(channel,data,3840*2176,resolution,0);
                if(ret){
                    Bitmap bitmap= Bitmap.createBitmap(data,resolution[0],resolution[1], Bitmap.Config.ARGB_8888);
                    AppStorage.saveScreenshot(bitmap,device.getDeviceId()+"_"+System.currentTimeMillis()+".jpg");
                    bitmap.recycle();

                    AppPreferences.getInstance().setLocalImageUnreadCount(context,device.getDeviceId(),1);

                    postOnUi(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showShort(context,"Capture Success");
                        }
                    });
                }else{
                    postOnUi(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showShort(context,"Capture Failed");
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Builds the "position/total" label. The total is parsed from the current file name, so
     * currentIndex must be a valid index when this is called.
     */
    private String formatTime(long position){
        int videoTime = DensityUtil.parseDurationMs(fileNames.get(currentIndex));
        String hour2= DensityUtil.formatSeconds(position);
        String hour1=DensityUtil.formatSeconds(videoTime);
        return hour2 + "/" + hour1;
    }

    @Override
    protected void initViews() {
        slideInAnimation = AnimationUtils.loadAnimation(context,R.anim.slide_in_bottom);
        slideOutAnimation = AnimationUtils.loadAnimation(context,R.anim.slide_out_bottom);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new ItemSpacingDecoration());
        layoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RemoteRecordSimpleAdapter(context,device);
        recyclerView.setAdapter(adapter);
        // The list shows the same names and highlights the file that initData chose.
        adapter.setRecords(fileNames);
        adapter.setSelectedIndex(currentIndex);
        recyclerView.smoothScrollToPosition(currentIndex);

        topBar = findViewById(R.id.topBar);
        topBar.setTitle(DensityUtil.getDisplayTitle(context,fileNames.get(currentIndex)));

        timeText = findViewById(R.id.textTime);
        timeText.setText(formatTime(0));

        loadingView = findViewById(R.id.loadingView);

        videoLayout = findViewById(R.id.layout_video);
        videoView = findViewById(R.id.surfaceView);
        ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        // The video area gets a 16:9 height from the screen width with integer division; a 1080 px
        // wide screen gives 1080*9/16 = 607 px. onConfigurationChanged recomputes this when
        // returning to portrait.
        layoutParams.height = getResources().getDisplayMetrics().widthPixels * 9 / 16;
        videoLayout.setLayoutParams(layoutParams);

        pageTopLayout = findViewById(R.id.layout_page_top);

        videoBarLayout = findViewById(R.id.layout_video_bar);
        captureLayoutLandscape = findViewById(R.id.layout_capture2);
        halfScreenLayout = findViewById(R.id.layout_half_screen);
        fullScreenLayout = findViewById(R.id.layout_full_screen);
        captureLayout = findViewById(R.id.layout_capture);
        markLayout = findViewById(R.id.layout_mark);
        markImage = findViewById(R.id.image_bar_mark);

        // The mark icon reflects VideoMarkDb for this file and this device id. The same check runs
        // again whenever another file is selected.
        if(VideoMarkDb.isMarked(context,fileNames.get(currentIndex),device.getDeviceId())){
            markImage.setImageResource(R.drawable.ic_marked);
        }else{
            markImage.setImageResource(R.drawable.ic_unmark);
        }

        // All of these buttons go through onClick, which tells them apart by view id.
        captureLayoutLandscape.setOnClickListener(this);
        halfScreenLayout.setOnClickListener(this);
        fullScreenLayout.setOnClickListener(this);
        captureLayout.setOnClickListener(this);
        markLayout.setOnClickListener(this);

        videoView.setJVideoViewListener(this);

        playImage = findViewById(R.id.image_play);
        playButtonLayout = findViewById(R.id.layout_button_play);
        playButtonLayout.setOnClickListener(this);

        progressSlider = findViewById(R.id.sliderView);
        progressSlider.setOnProgressListener(this);

        adapter.setListener(new RemoteRecordSimpleAdapter.RemoteRecordSimpleListener() {
            @Override
            public void onItemClicked(View itemView, int position) {
                // Tapping the file that is already playing does nothing. A tap after the current
                // file was removed (currentIndex -1) always counts as a new selection.
                if(currentIndex!=position) {
                    JNat.getInstance().disconnectAll();

                    // With isSeeking set, the disconnect caused by disconnectAll only clears the
                    // flag in onMessage, and onTimeUpdate leaves the UI alone until the first
                    // frame arrives.
                    isSeeking=true;
                    isPlaying=true;

                    currentIndex = position;
                    adapter.setSelectedIndex(currentIndex);

                    // The slider, title, time label and mark icon are reset for the new file
                    // before its first frame arrives.
                    progressSlider.setProgress(0);
                    topBar.setTitle(DensityUtil.getDisplayTitle(context,fileNames.get(currentIndex)));
                    playPosition=0;
                    timeText.setText(formatTime(0));
                    loadingView.setVisibility(View.VISIBLE);

                    if(VideoMarkDb.isMarked(context,fileNames.get(currentIndex),device.getDeviceId())){
                        markImage.setImageResource(R.drawable.ic_marked);
                    }else{
                        markImage.setImageResource(R.drawable.ic_unmark);
                    }

                    videoView.setPlayUrl(device.getDeviceId());

                    // The new connection is opened 500 ms after disconnectAll. The runnable reads
                    // currentIndex and playPosition when it runs, so a quick second tap makes both
                    // pending runnables open the newer file.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            JNat.getInstance().connectToPlayback(device.getDeviceId(),device.getPassword(),fileNames.get(currentIndex),playPosition);
                        }
                    },500);
                }
            }
        });
    }

    /**
     * Sets the window flags, reads the intent extras and starts playback from position 0 before
     * the layout is set. The intent must carry a "datas" string list, an in-range "index" and a
     * serialized "device".
     */
    @Override
    protected void initData() {
        Window window = getWindow();
        // Lets the screen show over the lock screen, dismiss the keyguard, turn the display on and
        // keep it on while playing.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        SimplexAudioManager.getInstance().setPlayStreamId(0);

        fileNames=getIntent().getStringArrayListExtra("datas");
        currentIndex=getIntent().getIntExtra("index",0);

        device= (DeviceInfo) getIntent().getSerializableExtra("device");

        setContentView(R.layout.activity_playback);

        Log.e("qq","getDeviceRecordFiles to play:"+fileNames.get(currentIndex));
        JNat.getInstance().connectToPlayback(device.getDeviceId(),device.getPassword(),fileNames.get(currentIndex),0);
    }

    /**
     * Handles connection errors by code. Codes 8, 9 and 13 return early. Codes 10, 11 and any
     * other code show a toast and then fall through to the tail, which marks playback stopped,
     * restores the play icon and hides the loading view.
     */
    @Override
    public void onDeviceInfoChanged(String uuid, int errorCode) {
        Log.e("my","jnat_onConnectFailed:"+uuid);
        if(errorCode==8){
            ToastUtil.showShort(context,R.string.error_device_password);
            return;
        }else if(errorCode==10){
            ToastUtil.showShort(context,R.string.prompt_other_visiting);
        }else if(errorCode==11){
            ToastUtil.showShort(context,R.string.error_client_version_low);
        }else if(errorCode==9){
            // Code 9 drops the current file: its mark is cleared and it is removed from the list.
            // currentIndex becomes -1 with nothing selected, so mark, play and slider actions are
            // ignored until the user picks another file.
            String fileName=fileNames.get(currentIndex);
            if(VideoMarkDb.isMarked(context,fileName,device.getDeviceId())){
                VideoMarkDb.setMarked(context,device.getDeviceId(),fileName,false);
            }
            fileNames.remove(fileName);
            currentIndex = -1;
            adapter.setSelectedIndex(-1);
            adapter.setRecords(fileNames);

            loadingView.setVisibility(View.GONE);

            DialogUtils.showPromptDialog(context, R.string.error_record_file_unexist ,null);
            return;
        }else if(errorCode==13){
            return;
        }else{
            ToastUtil.showShort(context,R.string.operator_failed);
        }
        isPlaying=false;
        playImage.setImageResource(R.drawable.ic_video_play);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Each arriving frame confirms playback. It shows the pause icon, hides the loading view, sets
     * isPlaying, ends any seek and slides the control bar back in if it was hidden.
     */
    @Override
    public void onFrame(String uuid, int frame_id, int frame_rate, byte[] ts, int len) {
        videoView.setZoomEnable(false);
        playImage.setImageResource(R.drawable.ic_video_pause);
        loadingView.setVisibility(View.GONE);
        isPlaying=true;
        if(isSeeking){
            isSeeking=false;
        }

        if(videoBarLayout.getVisibility()==View.GONE){
            videoBarLayout.setVisibility(View.VISIBLE);
            videoBarLayout.startAnimation(slideInAnimation);
        }
    }

    /**
     * playPosition is stored even while seeking. The label and slider follow only when no seek is
     * in progress, so a slider drag isn't overwritten by the old stream.
     */
    @Override
    public void onTimeUpdate(JVideoView videoView,long position) {
        playPosition=(int)position;
        if(!isSeeking){
            timeText.setText(formatTime(position));
            int videoTime = DensityUtil.parseDurationMs(fileNames.get(currentIndex));
            // Progress is position over duration; for example, 30000 of 120000 gives 0.25.
            progressSlider.setProgress((float)position/videoTime);
            // A position exactly equal to the duration counts as the end. The connection is closed
            // and playPosition reset, so the next play starts from the beginning.
            if(position==videoTime){
                playImage.setImageResource(R.drawable.ic_video_play);
                playPosition=0;
                isPlaying=false;
                JNat.getInstance().disconnectAll();
            }else{
                isPlaying=true;
                playImage.setImageResource(R.drawable.ic_video_pause);
            }
        }
    }

    @Override
    public void onVideoSizeChanged(JVideoView videoView,String uuid, int width, int height,int videoType) {
    }

    /**
     * In landscape, back first returns to portrait; only from portrait does it leave the screen.
     */
    @Override
    public void onBackPressed() {
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Disconnect notice. If a seek or file switch caused it, only isSeeking is cleared and the
     * loading view stays. Otherwise the screen shows playback as stopped.
     */
    @Override
    public void onMessage(String uuid) {
        Log.e("my","jnat_onDisconnect:"+uuid);
        if(isSeeking){
            isSeeking=false;
        }else{
            isPlaying=false;
            playImage.setImageResource(R.drawable.ic_video_play);
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onVisitorCountChanged(JVideoView videoView,String uuid, int count) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_half_screen:{
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }break;
            case R.id.layout_full_screen:{
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }break;
            case R.id.layout_capture2:
            case R.id.layout_capture:{
                // Both capture buttons, portrait and landscape, save channel 0.
                captureFrame(0);
            }break;
            case R.id.layout_mark:{
                if(currentIndex<0) break;
                // Flips the stored mark for the current file, updates the icon and toast to match,
                // and refreshes the list so its rows show the new state.
                boolean isMarked = VideoMarkDb.isMarked(context,fileNames.get(currentIndex),device.getDeviceId());
                VideoMarkDb.setMarked(context,device.getDeviceId(),fileNames.get(currentIndex),!isMarked);
                if(isMarked){
                    markImage.setImageResource(R.drawable.ic_unmark);
                    ToastUtil.showShort(context,R.string.prompt_unmark_video_file);
                }else{
                    markImage.setImageResource(R.drawable.ic_marked);
                    ToastUtil.showShort(context,R.string.prompt_mark_video_file);
                }
                adapter.notifyDataSetChanged();
            }break;
            case R.id.layout_button_play:{
                if(currentIndex<0) break;
                // Pausing closes the connection. Resuming reconnects at playPosition and keeps the
                // loading view up until onFrame hides it.
                if(isPlaying){
                    loadingView.setVisibility(View.GONE);
                    playImage.setImageResource(R.drawable.ic_video_play);
                    isPlaying=false;
                    JNat.getInstance().disconnectAll();
                }else{
                    loadingView.setVisibility(View.VISIBLE);
                    playImage.setImageResource(R.drawable.ic_video_pause);
                    isPlaying=true;
                    JNat.getInstance().connectToPlayback(device.getDeviceId(),device.getPassword(),fileNames.get(currentIndex),playPosition);
                }
            }break;
        }
    }

    /**
     * Double tap flips between portrait and landscape. The switch then runs through
     * onConfigurationChanged.
     */
    @Override
    public void onDoubleTap(JVideoView videoView,int state) {
        int orientation = getResources().getConfiguration().orientation;
        setRequestedOrientation(orientation==Configuration.ORIENTATION_LANDSCAPE ?
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onDragged(JVideoView videoView,int dx, int dy,int pointCount) {

    }

    /**
     * Single tap toggles the control bar with the slide animations.
     */
    @Override
    public void onSingleTap(JVideoView videoView,int state) {
        if(videoBarLayout.getVisibility()==View.GONE){
            videoBarLayout.setVisibility(View.VISIBLE);
            videoBarLayout.startAnimation(slideInAnimation);
        }else if(videoBarLayout.getVisibility()==View.VISIBLE){
            videoBarLayout.startAnimation(slideOutAnimation);
            videoBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Landscape makes the window fullscreen without layout limits and hides the title, top area
     * and list. The video then fills the screen height, zoom is enabled, the landscape capture and
     * half-screen buttons appear and the control bar is forced visible. Portrait undoes each of
     * these steps.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay();

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//切换为横屏
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            topBar.setVisibility(View.GONE);
            pageTopLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
            DisplayMetrics dm = new DisplayMetrics();
            layoutParams.height = getResources().getDisplayMetrics().heightPixels;
            videoLayout.setLayoutParams(layoutParams);
            videoView.setZoomEnable(true);

            captureLayoutLandscape.setVisibility(View.VISIBLE);
            halfScreenLayout.setVisibility(View.VISIBLE);

            if(videoBarLayout.getVisibility()==View.GONE){
                videoBarLayout.setVisibility(View.VISIBLE);
                videoBarLayout.startAnimation(slideInAnimation);
            }
        } else {//切换为竖屏

            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(lp);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            topBar.setVisibility(View.VISIBLE);
            pageTopLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
            DisplayMetrics dm = new DisplayMetrics();
            // Restores the 16:9 height, computed from the width after rotation.
            layoutParams.height = getResources().getDisplayMetrics().widthPixels * 9 / 16;
            videoLayout.setLayoutParams(layoutParams);
            videoView.setZoomEnable(false);

            captureLayoutLandscape.setVisibility(View.GONE);
            halfScreenLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Leaving the screen always closes the connection. Audio playout and recording stop unless
     * DensityUtil.isSpecialState() is true.
     */
    @Override
    public void onPause() {
        super.onPause();

        videoView.setPlayUrl(device.getDeviceId());
        JNat.getInstance().disconnectAll();

        if(!DensityUtil.isSpecialState()){
            SimplexAudioManager.getInstance().stopPlayout();
            SimplexAudioManager.getInstance().stopRecording();
        }
    }

    /**
     * Restarts audio playout only and does not reopen the connection. Playout stays off for type 6
     * devices whose version is below the value JNat parses from "8.1.1", and nothing changes while
     * the special state is set.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(!DensityUtil.isSpecialState()){
            if(device.getType()==6&& device.getVersion()<JNat.getInstance().parseVersion("8.1.1")){
                SimplexAudioManager.getInstance().stopPlayout();
            }else{
                SimplexAudioManager.getInstance().startPlayout();
            }
        }
    }

    /**
     * During a drag only the time label moves; scale 0.5 with a duration of 120000 shows
     * formatTime(60000). isSeeking keeps onTimeUpdate from overwriting that label.
     */
    @Override
    public void onProgressChange(float scale) {
        if(currentIndex<0) return;
        int videoTime = DensityUtil.parseDurationMs(fileNames.get(currentIndex));
        int targetSeconds=(int)(videoTime*scale);
        timeText.setText(formatTime(targetSeconds));
        isSeeking=true;
    }

    /**
     * On release the stream restarts at duration*scale. The old connection is closed and a new one
     * opened at that offset. isSeeking, set during the drag, lets onMessage absorb the resulting
     * disconnect notice.
     */
    @Override
    public void onProgressEnd(float scale) {
        if(currentIndex<0) return;
        JNat.getInstance().disconnectAll();

        int videoTime = DensityUtil.parseDurationMs(fileNames.get(currentIndex));
        playPosition=(int)(videoTime*scale);

        loadingView.setVisibility(View.VISIBLE);
        playImage.setImageResource(R.drawable.ic_video_pause);
        isPlaying=true;

        JNat.getInstance().connectToPlayback(device.getDeviceId(),device.getPassword(),fileNames.get(currentIndex),playPosition);
    }

    /**
     * Adds a 1 px gap below each row of the file list.
     */
    private class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.set(0, 0, 0, 1);
        }
    }
}
