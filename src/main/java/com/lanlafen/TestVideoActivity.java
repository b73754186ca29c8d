/*
 * Plays a bundled H.264 test file on a worker thread that splits the byte stream at 00 00 00 01
 * start codes, rebuilds each unit with its start code in front, and pauses between units. initData
 * shows the layout and starts the worker, and onPause clears the shared volatile running flag that
 * the loop checks before each byte. The worker releases the decoder when it stops, and initViews
 * registers this activity as the video view's listener.
 */
package com.lanlafen;

import android.util.Log;

import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.HardwareDecoder;
import com.lanlafen.core.JVideoView;
import com.x.ifhome.R;

import java.io.InputStream;
import java.util.Arrays;

public class TestVideoActivity extends BaseActivity implements JVideoView.VideoViewListener {

    JVideoView videoView;

    /**
     * Written by the UI thread in onPause and read by the worker on each iteration, so it is
     * volatile to make the stop visible to the worker.
     */
    volatile boolean running = false;

    HardwareDecoder decoder = new HardwareDecoder();

    @Override
    protected void initData() {
        setContentView(R.layout.activity_test_video);
        running = true;
        new Thread(streamRunnable).start();
    }

    @Override
    protected void initViews() {
        videoView = findViewById(R.id.surfaceView);
        videoView.setJVideoViewListener(this);
    }

    @Override
    public void onTimeUpdate(JVideoView view, long timestamp) {

    }

    @Override
    public void onDragged(JVideoView view, int fullScreenIndex, int direction, int distance) {

    }

    @Override
    public void onDoubleTap(JVideoView view, int fullScreenIndex) {

    }

    @Override
    public void onSingleTap(JVideoView view, int fullScreenIndex) {

    }

    @Override
    public void onVideoSizeChanged(JVideoView view, String device, int channelID, int width, int height) {

    }

    @Override
    public void onVisitorCountChanged(JVideoView view, String device, int visitorCount) {

    }

    public Runnable streamRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                InputStream is = context.getResources().getAssets().open("test640_360.h264");

                // Holds the bytes read since the last start code. A unit longer than 3,110,400
                // bytes throws ArrayIndexOutOfBoundsException, which ends the loop through the
                // catch.
                byte[] tmp = new byte[1920 * 1080 * 3 / 2];
                // Sliding window over the last four bytes, seeded with 9s so no start code can
                // match before four real bytes have been read.
                byte[] t = new byte[]{9, 9, 9, 9};
                int pos = 0;

                while (running) {
                        int len = is.read();
                        if (len == -1)
                            break;
                        tmp[pos++] = (byte) len;

                        t[0] = t[1];
                        t[1] = t[2];
                        t[2] = t[3];
                        t[3] = (byte) len;

                        // H.264 start code 00 00 00 01
                        if (t[0] == 0 && t[1] == 0 && t[2] == 0 && t[3] == 1) {

                            // Reseeding the window means the next match needs four fresh bytes.
                            t[0] = 9;
                            t[1] = 9;
                            t[2] = 9;
                            t[3] = 9;

                            // Example: for input 00 00 00 01 AA BB 00 00 00 01, the first match
                            // has pos 4 and nothing before it, so it is skipped. The second has
                            // pos 6, giving buf 00 00 00 01 AA BB.
                            if (pos - 4 > 0) {
                                byte buf[] = new byte[pos];
                                buf[0] = 0;
                                buf[1] = 0;
                                buf[2] = 0;
                                buf[3] = 1;
                                System.arraycopy(tmp, 0, buf, 4, pos - 4);

                                Thread.sleep(58);
                            }
                            Arrays.fill(tmp, (byte) 0);
                            pos = 0;
                        }
                    }
                is.close();
                running = false;
                Log.e("my","video run end");
            }catch (Exception e){
                Log.e("my", "video run failed", e);
            }
            // Runs after both a normal end of the stream and a caught exception.
            decoder.deinitDecoder();
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        running = false;
    }
}
