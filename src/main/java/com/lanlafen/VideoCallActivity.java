/*
 * Runs an outgoing video call to a device. Setup sends a six-byte call request carrying a
 * time-derived call id; a zero result connects through JNat, and any other result shows a busy
 * toast and closes the screen. Camera preview frames from the overlay surface are encoded to H.264
 * through JNat and sent, and the preview size is stepped down when the first four frames encode
 * slowly. Buttons switch the camera, toggle recording and playout through SimplexAudioManager, or
 * hang up, and the hangingUp flag limits the hang-up notice to one send.
 */
package com.lanlafen;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.DeviceCommands;
import com.lanlafen.core.JNat;
import com.lanlafen.core.JVideoView;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.global.CameraHelper;
import com.lanlafen.global.SimplexAudioManager;
import com.lanlafen.util.DensityUtil;
import com.lanlafen.util.ToastUtil;
import com.x.ifhome.R;

public class VideoCallActivity extends BaseActivity implements JVideoView.VideoViewListener, SurfaceHolder.Callback
{
	JVideoView videoView;
	
	RelativeLayout hangupButton;
	RelativeLayout cameraSwitchButton;
	RelativeLayout volumeButton;
	RelativeLayout voiceButton;
	
	ImageView volumeImage;
	ImageView voiceImage;

	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	private final String logTag = "jni-VideoCall";

	/**
	 * Toggled by the camera button and used each time surfaceChanged or the slow-encode check
	 * reopens the camera.
	 */
	int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;

	/**
	 * Each flag flips on every click of its button, and its branch picks the icon shown.
	 */
	boolean volumeOn = false;
	boolean voiceOn = true;
	
	/**
	 * Accumulators for the slow-encode check; they reset only when that check reopens the camera,
	 * so it runs once per preview size.
	 */
	int frameCount = 0;
	int encodeTimeTotal = 0;
	boolean hangingUp = false;
	/**
	 * Asks the next encode for a key frame; set at start, on the first remote frame and on a
	 * camera switch, and cleared after one encode.
	 */
	boolean needKeyFrame = true;
	boolean remoteFrameSeen = false;

	DeviceCommands session = new DeviceCommands();
	DeviceInfo device;
	
	int callId = 0;
	
	@Override
	protected void initViews()
	{
		videoView = findViewById(R.id.videoView);
		videoView.setJVideoViewListener(this);
		
		surfaceView = findViewById(R.id.surfaceView);
		surfaceView.setZOrderMediaOverlay(true);
		surfaceHolder  = surfaceView.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(this);
        
		hangupButton = findViewById(R.id.button_hungup);
		hangupButton.setOnClickListener(this);
		
		volumeButton = findViewById(R.id.button_volume);
		volumeImage = findViewById(R.id.image_volume);
		volumeButton.setOnClickListener(this);
		
		voiceButton = findViewById(R.id.button_voice);
		voiceImage = findViewById(R.id.image_voice);
		voiceButton.setOnClickListener(this);

		cameraSwitchButton = findViewById(R.id.button_change_camera);
		cameraSwitchButton.setOnClickListener(this);

		CameraHelper.getInstance().resetSizes();

		// The cast keeps the low 32 bits of the clock, so the id can be negative.
		callId = (int)(System.currentTimeMillis() & 0xFFFFFFFF);

		session.setSendTimeout(2000);

		// call request: 0x00 0x01 followed by the big-endian call id
		byte[] data = new byte[6];
		data[0] = (byte)0x00;
		data[1] = (byte)0x01;
		// Shifts write the most significant byte first, e.g. callId 0x12345678 gives bytes 12 34
		// 56 78.
		data[2] = (byte)((callId >> 24) & 0xff);
		data[3] = (byte)((callId >> 16) & 0xff);
		data[4] = (byte)((callId >> 8) & 0xff);
		data[5] = (byte)(callId & 0xff);

		// Relies on device having been read from the intent, which initData does.
		session.sendDeviceCustomCommand(device.getDeviceId(), device.getPassword(), data, new DeviceCommands.CustomCommandCallback(){
			@Override
			public void onCustomCommand(String deviceId, int result, byte[] data){
				if (0 == result){
					JNat.getInstance().connectTo(device.getDeviceId(), device.getPassword(), 0);
				}else{
					ToastUtil.showShort(context, "对方繁忙，呼叫失败");
					finish();
				}
			}
		});
	}
	
	@Override
	protected void initData()
	{
		Window _window = getWindow(); 
        // Lets the call screen show over the lock screen, wake the display and keep it on.
        _window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        _window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		device = (DeviceInfo)getIntent().getSerializableExtra("device");
		
		setContentView(R.layout.activity_video_call);
	}

	@Override
	public void onSingleTap(JVideoView v, int audioChannel){
	}
	@Override
	public void onDoubleTap(JVideoView v, int a){
	}
	@Override
    public void onTimeUpdate(JVideoView v, long nTimeMs){
	}

	@Override
	public void onFrame(String deviceId, int audioChannel, int Chn_number, byte[] frameByteBuffer, int len)
	{
		// Only the first remote frame requests a key frame from the local encoder.
		if(!remoteFrameSeen){
			remoteFrameSeen = true;
			needKeyFrame = true;
		}

		ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		// Sizes the local preview to a third of the screen width at 16:9, e.g. 1080 px gives 360
		// by 202 (202.5 truncated).
		params.width = dm.widthPixels / 3;
		params.height = params.width * 9 / 16;
		surfaceView.setLayoutParams(params);
	}
	
	@Override
	public void onVisitorCountChanged(JVideoView v, String info, int visitor_count)
	{
	}
	
	@Override
	public void onDragged(JVideoView v, int f, int t, int dx)
	{
	}
	
	@Override
	public void onVideoSizeChanged(JVideoView v, String s, int f, int t, int ch)
	{
	}

	@Override
	public void onClick(View v){
		switch (v.getId()){
			case R.id.button_change_camera:
			{
				if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK){
					cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
				}else{
					cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
				}

				// Reopening restarts the encoded stream from a new camera, so a key frame is
				// requested below.
				CameraHelper.getInstance().openForSurface(surfaceHolder, cameraFacing, 0, ImageFormat.YV12);
				CameraHelper.getInstance().startPreview(previewCallback);

				needKeyFrame = true;
			}
			break;
			case R.id.button_hungup:
				hangUp();
				finish();
				break;
			case R.id.button_voice:
				if (!voiceOn){
					// Uses the same arguments as onResume, so toggling restores the same recording
					// set-up.
					SimplexAudioManager.getInstance().startRecording(context, 8000, 0);
					voiceImage.setImageResource(R.drawable.ic_voice_on);
				}else{
					SimplexAudioManager.getInstance().stopRecording();
					voiceImage.setImageResource(R.drawable.ic_voice_off);
				}
				voiceOn = !voiceOn;
				break;
			case R.id.button_volume:
				if (volumeOn){
					SimplexAudioManager.getInstance().startPlayout();
					volumeImage.setImageResource(R.drawable.ic_volume_on);
				}else{
					SimplexAudioManager.getInstance().stopPlayout();
					volumeImage.setImageResource(R.drawable.ic_volume_off);
				}
				volumeOn = !volumeOn;
				break;
		}
	}

	Camera.PreviewCallback previewCallback = new Camera.PreviewCallback(){
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// Read on every frame so the size follows any reopen at a smaller preview.
			int cw = CameraHelper.getInstance().getPreviewWidth();
			int ch = CameraHelper.getInstance().getPreviewHeight();
			int size0 = cw * ch;
			// YV12 is width*height*3/2 bytes, e.g. 640x480 gives 460800, so the buffer matches one
			// raw frame.
			byte[] outData = new byte[size0 * 3 / 2]; // encoder output buffer

			long timeStart = System.currentTimeMillis();
			// The return value is the encoded byte count; only a positive count is sent below.
			int size = JNat.getInstance().encodeYuvToH264(data, data.length, cw, ch, outData, cw, ch, 0, needKeyFrame);
			if(needKeyFrame){
				needKeyFrame = false;
			}

			long timeDiff = System.currentTimeMillis() - timeStart;
			++frameCount;

			encodeTimeTotal += timeDiff;
			if(frameCount <= 4){
				Log.e(logTag, "encode timeval:" + timeDiff + "ms");
			}

			// encoding too slow: reopen the camera with a smaller preview size
			if((frameCount == 4) && ((encodeTimeTotal/4) > 65) && (size0>(CameraHelper.getInstance().getMinWidth()*CameraHelper.getInstance().getMinHeight()))){
				frameCount = encodeTimeTotal = 0;
				CameraHelper.getInstance().setPreferredWidth(cw - 1);
				CameraHelper.getInstance().setPreferredHeight(ch - 1);
				CameraHelper.getInstance().openForSurface(surfaceHolder, cameraFacing, 0, ImageFormat.YV12);
				CameraHelper.getInstance().startPreview(previewCallback);
			}

			if(size > 0){
				bytesSent += size;

				JNat.getInstance().sendVideoBuffer(0, outData, size, cw, ch, 15, 1);
			}

			long curRateTime = System.currentTimeMillis();
			// Every five seconds logs bytesSent/5/1024 as KB per second, e.g. 512000 bytes logs
			// 100, then clears the counter.
			if((curRateTime - lastRateTime) > 5000){
				lastRateTime = curRateTime;
				Log.e(logTag, "net rate:" + (bytesSent/5/1024) + "KB");
				bytesSent = 0;
			}
		}
	};

	int bytesSent = 0;
	long lastRateTime = 0;
	
	@Override
    public void onDestroy(){
		super.onDestroy();
		// Stops both audio directions when the screen is destroyed, whatever the button flags say.
		videoView.setAudioChannel(0);
		SimplexAudioManager.getInstance().stopPlayout();
		SimplexAudioManager.getInstance().stopRecording();
	}
	
	@Override
    public void onPause(){
        super.onPause();

		// Pausing ends the call either way; keepAudioInBackground only decides whether audio is
		// stopped here first.
		if(!DensityUtil.keepAudioInBackground()){
			SimplexAudioManager.getInstance().stopPlayout();
			SimplexAudioManager.getInstance().stopRecording();
		}

		hangUp();
		finish();
    }
    
    @Override
    public void onResume(){
        super.onResume();

		SimplexAudioManager.getInstance().startRecording(context, 8000, 0);
		SimplexAudioManager.getInstance().startPlayout();
    }

	private void hangUp(){
    	// Both the hang-up button and onPause call this, so the flag keeps the notice to one send.
    	if(!hangingUp){
			hangingUp = true;
			// Resets the session and drops the connection before the notice is sent without
			// waiting for a reply.
			session.reset();
			JNat.getInstance().disconnectAll();

			// hang-up notice: 0x00 0x00 followed by the big-endian call id
			byte[] data = new byte[6];
			data[0] = (byte)0x00;
			data[1] = (byte)0x00;
			data[2] = (byte)((callId >> 24) & 0xff);
			data[3] = (byte)((callId >> 16) & 0xff);
			data[4] = (byte)((callId >> 8) & 0xff);
			data[5] = (byte)(callId & 0xff);

			session.sendDeviceCustomCommandNoReply(device.getDeviceId(), device.getPassword(), data);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// The camera opens only here, once the surface has a size, and surfaceDestroyed releases
		// it.
		CameraHelper.getInstance().openForSurface(surfaceHolder, cameraFacing, 0, ImageFormat.YV12);

		CameraHelper.getInstance().startPreview(previewCallback);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		CameraHelper.getInstance().releaseCamera();
	}

	@Override
	public void onMessage(String msg){
		// Hands the message to the video view as its play URL, then closes the call screen.
		videoView.setPlayUrl(msg);
		finish();
	}
}
