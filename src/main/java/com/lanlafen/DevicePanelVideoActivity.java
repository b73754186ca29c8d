/*
 * Shows up to four device video streams in one split view and lets the user expand one slot to
 * full screen. The slot list arrives as a serialized extra. Each slot whose device is known is
 * bound to channel 0–3 of the JVideoView and connected through JNat. Callbacks from JVideoView and
 * from the DevicePanelVideoView overlay are routed back to a slot by finding the device id's
 * position in that list. In split view, per-slot buttons drive capture, record, flip and
 * reconnect; in full screen, a bottom bar and a quality menu act on the slot at
 * getFullScreenIndex(). Entering full screen disconnects the other slots and leaving it reconnects
 * them, while pausing, pressing back or a token-expired broadcast all funnel into
 * closeAllChannels.
 */
package com.lanlafen;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.DeviceCommands;
import com.lanlafen.core.JNat;
import com.lanlafen.core.JVideoView;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.core.device.DeviceManager;
import com.lanlafen.global.AppStorage;
import com.lanlafen.global.Broadcasts;
import com.lanlafen.global.DeviceFeatures;
import com.lanlafen.global.JNatGuard;
import com.lanlafen.model.AppPreferences;
import com.lanlafen.model.StringSlots;
import com.lanlafen.util.ToastUtil;
import com.lanlafen.widget.DevicePanelVideoView;
import com.lanlafen.widget.FlickerView;
import com.lanlafen.widget.JLoadingView;
import com.x.ifhome.R;

public class DevicePanelVideoActivity extends BaseActivity
		implements JVideoView.VideoViewListener, DevicePanelVideoView.PanelActionListener {
	/**
	 * Renders all four channels; its full-screen index is -1 in split view, and otherwise names
	 * the slot that every bottom-bar button in onClick acts on.
	 */
	JVideoView videoView;
	/**
	 * Four device ids in slot order, where an empty string marks an empty slot; indexOf maps a
	 * callback's device id back to its channel index and gives -1 for devices not on this panel.
	 */
	StringSlots devicePanel;
	DevicePanelVideoView panelView;
	JLoadingView loadingView;
	RelativeLayout backLayout;
	LinearLayout bottomBarLayout;
	LinearLayout videoModeLayout;
	LinearLayout videoModeLayout2;
	RelativeLayout flipLayout;
	TextView modeText;
	LinearLayout recordStateLayout;
	FlickerView recordFlicker;
	// 1 = channel is being reconnected after a disconnect request
	byte[] channelPlayFlags = {0, 0, 0, 0};
	/**
	 * Latch set by closeAllChannels, so back, onPause and the token-expired broadcast tear the
	 * screen down only once between them.
	 */
	boolean channelsClosed;
	/**
	 * Sends flip commands from both the split-view and full-screen flip buttons; it is reset in
	 * onDestroy.
	 */
	DeviceCommands playController = new DeviceCommands();
	Animation slideInBottomAnim;
	Animation slideOutBottomAnim;
	Animation slideInTopAnim;
	Animation slideOutTopAnim;

	@Override
	protected IntentFilter createIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Broadcasts.Actions.tokenExpiredAction);
		return intentFilter;
	}

	@Override
	protected void initViews() {
		slideInBottomAnim = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
		slideOutBottomAnim = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom);
		slideInTopAnim = AnimationUtils.loadAnimation(context, R.anim.slide_in_top);
		slideOutTopAnim = AnimationUtils.loadAnimation(context, R.anim.slide_out_top);

		videoView = findViewById(R.id.surfaceView);
		videoView.setRenderMode(4);
		// Binds each slot's device id to the channel of the same index, so channel i in later
		// callbacks and in getArgbData means devicePanel slot i.
		videoView.setChannelDevice(devicePanel.get(0), 0);
		videoView.setChannelDevice(devicePanel.get(1), 1);
		videoView.setChannelDevice(devicePanel.get(2), 2);
		videoView.setChannelDevice(devicePanel.get(3), 3);
		videoView.setJVideoViewListener(this);
		loadingView = findViewById(R.id.loadingView);

		panelView = findViewById(R.id.panelVideoView);
		panelView.setDevicePanelVideoViewListener(this);
		// Slots holding a device id start with a spinner, which onFrame, onMessage or
		// onDeviceInfoChanged later hides; empty slots show none.
		for (int index = 0; index < 4; index++) {
			if (!devicePanel.get(index).equals("")) {
				panelView.setLoadingVisible(true, index);
			} else {
				panelView.setLoadingVisible(false, index);
			}
		}

		backLayout = findViewById(R.id.layout_back);
		backLayout.setOnClickListener(this);
		bottomBarLayout = findViewById(R.id.layout_bottom_bar);
		// Made clickable so taps on the bar's background are consumed by the bar.
		bottomBarLayout.setClickable(true);
		// The bottom bar belongs to full-screen mode and stays hidden until enterFullScreen or the
		// first full-screen frame shows it.
		bottomBarLayout.setVisibility(View.GONE);
		findViewById(R.id.layout_half_screen).setOnClickListener(this);
		findViewById(R.id.layout_button_capture).setOnClickListener(this);
		findViewById(R.id.layout_button_mode).setOnClickListener(this);
		findViewById(R.id.text_sd).setOnClickListener(this);
		findViewById(R.id.text_hd).setOnClickListener(this);
		findViewById(R.id.text_480).setOnClickListener(this);
		findViewById(R.id.text_720).setOnClickListener(this);
		findViewById(R.id.text_1080).setOnClickListener(this);
		findViewById(R.id.text_1296).setOnClickListener(this);
		findViewById(R.id.layout_button_mode).setOnClickListener(this);
		findViewById(R.id.layout_button_record).setOnClickListener(this);
		flipLayout = findViewById(R.id.layout_button_flip);
		flipLayout.setOnClickListener(this);

		// Two quality menus exist: videoModeLayout2 for models where isInGroupM is true,
		// videoModeLayout for the rest; the mode button toggles the matching one.
		videoModeLayout = findViewById(R.id.layout_video_mode);
		videoModeLayout2 = findViewById(R.id.layout_video_mode2);
		modeText = findViewById(R.id.text_mode);

		recordStateLayout = findViewById(R.id.layout_record_state);
		// Record indicator for full-screen mode only; it is shown when recording starts there or
		// when entering full screen on a slot that is already recording.
		recordStateLayout.setVisibility(View.GONE);
		recordFlicker = findViewById(R.id.flickerView);
	}

	@Override
	protected void initData() {
		Window window = getWindow();
		// show over the lock screen, wake the device and keep the screen on
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The extra is read before the slot loop below, which reads indices 0 to 3.
		devicePanel = (StringSlots) getIntent().getSerializableExtra("devicePanel");
		setContentView(R.layout.activity_multilink_video);
		// Slots whose id resolves to a known device are connected; for every other slot the panel
		// is marked closed.
		for (int i = 0; i < 4; i++) {
			DeviceInfo deviceInfo = DeviceManager.getInstance().getDevice(devicePanel.get(i));
			if (deviceInfo != null) {
				JNat.getInstance().connectTo(deviceInfo.getDeviceId(), deviceInfo.getDeviceIp(), 1);
			} else {
				panelView.setPanelClosed(i, true);
			}
		}
	}

	@Override
	protected void onReceiveBroadcast(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Broadcasts.Actions.tokenExpiredAction)) {
			closeAllChannels();
		}
	}

	@Override
	public void onMessage(String deviceId) {
		int channelId = devicePanel.indexOf(deviceId);
		if (channelId != -1) {
			videoView.setAudioChannel(channelId);
			if (channelPlayFlags[channelId] == 1) {
				channelPlayFlags[channelId] = 0;
				DeviceInfo deviceInfo = DeviceManager.getInstance().getDevice(deviceId);
				JNat.getInstance().connectTo(deviceInfo.getDeviceId(), deviceInfo.getDeviceIp(), 1);
			} else {
				panelView.setLoadingVisible(false, channelId);
				panelView.setPanelDisconnectHidden(channelId, false);
			}
		}
	}

	@Override
	public void onDeviceInfoChanged(String deviceId, int errorNo) {
		int channelIndex = devicePanel.indexOf(deviceId);
		if (channelIndex != -1) {
			if (channelPlayFlags[channelIndex] == 1) {
				channelPlayFlags[channelIndex] = 0;
				DeviceInfo deviceInfo = DeviceManager.getInstance().getDevice(deviceId);
				JNat.getInstance().connectTo(deviceInfo.getDeviceId(), deviceInfo.getDeviceIp(), 1);
			} else {
				panelView.setLoadingVisible(false, channelIndex);
				panelView.setPanelDisconnectHidden(channelIndex, false);
			}
		}
	}

	@Override
	public void onVisitorCountChanged(JVideoView view, String deviceId, int count) {
	}

	@Override
	public void onVideoSizeChanged(JVideoView view, String deviceId, int channelIndex, int newWidth, int newHeight) {
		// The label follows frame width alone: 1920x1080 reads HD, while 640x480 or 1279 pixels
		// wide reads SD.
		if (newWidth < 1280) {
			modeText.setText(R.string.sd);
		} else {
			modeText.setText(R.string.hd);
		}
	}

	@Override
	public void onSingleTap(JVideoView view, int channelIndex) {
		if (videoView.getFullScreenIndex() != -1) {
			videoModeLayout.setVisibility(View.GONE);
			videoModeLayout2.setVisibility(View.GONE);
			showBottomBar(bottomBarLayout.getVisibility() == View.GONE);
		} else {
			panelView.setPanelBottomVisible(channelIndex, !panelView.isPanelBottomVisible(channelIndex));
		}
	}

	@Override
	public void onDoubleTap(JVideoView view, int channelIndex) {
		// Double tap toggles between split view and full screen on the tapped channel.
		if (videoView.getFullScreenIndex() != -1) {
			exitFullScreen();
		} else {
			enterFullScreen(channelIndex);
		}
	}

	@Override
	public void onFrame(String deviceId, int channel, int mediaFrameFlag, byte[] buf, int length) {
		// Frames from devices not on this panel give -1 and are ignored.
		int channelIndex = devicePanel.indexOf(deviceId);
		if (channelIndex != -1) {
			// The first frame for a slot proves the stream is live. That hides the disconnect
			// overlay and both loading views. Only the first frame shows the bottom bar, so a
			// tap that hides it is not undone by later frames.
			panelView.setPanelDisconnectHidden(channelIndex, true);
			boolean firstFrame = loadingView.getVisibility() != View.GONE;
			loadingView.setVisibility(View.GONE);
			panelView.setLoadingVisible(false, channelIndex);
			if (firstFrame && videoView.getFullScreenIndex() != -1) {
				showBottomBar(true);
			}
		}
	}

	@Override
	public void onDragged(JVideoView view, int channelIndex, int fingerCount, int direction) {

	}

	@Override
	public void onTimeUpdate(JVideoView view, long recordTimestamp) {

	}

	@Override
	public void onFullScreenClick(int channelIndex) {
		enterFullScreen(channelIndex);
	}

	@Override
	public void onFlipClick(int channelIndex) {
		DeviceInfo deviceInfo = DeviceManager.getInstance().getDevice(devicePanel.get(channelIndex));
		if (deviceInfo != null) {
			playController.flipDeviceVideoFrame(deviceInfo.getDeviceId(), deviceInfo.getDeviceIp(), 0, new DeviceCommands.FlipFrameCallback() {
				@Override
				public void onFlipFrameResult(String deviceId, int resultCode) {

				}
			});
		}
	}

	@Override
	public void onRecordClick(int channelIndex) {
		DeviceInfo deviceInfo = DeviceManager.getInstance().getDevice(devicePanel.get(channelIndex));
		if (JNatGuard.getInstance().isRecording(deviceInfo.getDeviceId(), 0)) {
			panelView.setPanelRecording(channelIndex, false);
			JNatGuard.getInstance().stopRecording(deviceInfo.getDeviceId(), 0);
		} else if (JNatGuard.getInstance().startRecording(deviceInfo.getDeviceId(), 0, deviceInfo.getDeviceId())) {
			AppPreferences.getInstance().setLocalRecordUnreadCount(context, deviceInfo.getDeviceId(), 1);
			panelView.setPanelRecording(channelIndex, true);
		}
	}

	@Override
	public void onCaptureClick(int channelIndex) {
		DeviceInfo deviceInfo = DeviceManager.getInstance().getDevice(devicePanel.get(channelIndex));
		if (deviceInfo != null) {
			captureSnapshot(channelIndex, deviceInfo.getDeviceId());
		}
	}

	@Override
	public void onChannelChangeClick(int channelIndex) {
		DeviceInfo deviceInfo = DeviceManager.getInstance().getDevice(devicePanel.get(channelIndex));
		if (deviceInfo != null) {
			channelPlayFlags[channelIndex] = 1;
			panelView.setLoadingVisible(true, channelIndex);
			JNat.getInstance().disconnectDevice(devicePanel.get(channelIndex));
		}
	}

	@Override
	public void onDisconnectClick(int channelIndex) {
		DeviceInfo deviceInfo = DeviceManager.getInstance().getDevice(devicePanel.get(channelIndex));
		if (deviceInfo != null) {
			videoView.setAudioChannel(channelIndex);
			panelView.setLoadingVisible(true, channelIndex);
			panelView.setPanelDisconnectHidden(channelIndex, true);
			JNat.getInstance().connectTo(deviceInfo.getDeviceId(), deviceInfo.getDeviceIp(), 1);
		}
	}

	@Override
	public void onClick(View view) {
		String deviceId;
		String deviceIp;
		// Quality codes passed to sendDeviceOption: SD and 480 both send 1, HD sends 0, 720 sends
		// 8, 1080 sends 7 and 1296 sends 6.
		int qualityCode = -1;
		switch (view.getId()) {
			case R.id.layout_back:
				closeAllChannels();
				break;
			case R.id.layout_button_capture:
				videoModeLayout.setVisibility(View.GONE);
				videoModeLayout2.setVisibility(View.GONE);
				DeviceInfo deviceInfo2 = DeviceManager.getInstance().getDevice(devicePanel.get(videoView.getFullScreenIndex()));
				captureSnapshot(videoView.getFullScreenIndex(), deviceInfo2.getDeviceId());
				break;
			case R.id.layout_half_screen:
				exitFullScreen();
				break;
			case R.id.layout_button_record:
				videoModeLayout.setVisibility(View.GONE);
				videoModeLayout2.setVisibility(View.GONE);
				DeviceInfo fullScreenDevice = DeviceManager.getInstance().getDevice(devicePanel.get(videoView.getFullScreenIndex()));
				// Mirrors onRecordClick but drives the full-screen indicator and its flicker
				// instead of the panel marker.
				if (JNatGuard.getInstance().isRecording(fullScreenDevice.getDeviceId(), 0)) {
					recordFlicker.stop();
					recordStateLayout.setVisibility(View.GONE);
					JNatGuard.getInstance().stopRecording(fullScreenDevice.getDeviceId(), 0);
				} else {
					if (JNatGuard.getInstance().startRecording(fullScreenDevice.getDeviceId(), 0, fullScreenDevice.getDeviceId())) {
						AppPreferences.getInstance().setLocalRecordUnreadCount(context, fullScreenDevice.getDeviceId(), 1);
						recordStateLayout.setVisibility(View.VISIBLE);
						recordFlicker.start();
					}
				}
				break;
			case R.id.layout_button_flip:
				videoModeLayout.setVisibility(View.GONE);
				videoModeLayout2.setVisibility(View.GONE);
				// The icon swaps between two angles: at 0 it animates to 180, and at any other
				// angle it animates back to 0.
				float rotateAngle = flipLayout.getRotation() == 0 ? 180 : 0;
				flipLayout.animate().rotation(rotateAngle);
				DeviceInfo deviceInfo = DeviceManager.getInstance().getDevice(devicePanel.get(videoView.getFullScreenIndex()));
				playController.flipDeviceVideoFrame(deviceInfo.getDeviceId(), deviceInfo.getDeviceIp(), 0, new DeviceCommands.FlipFrameCallback() {
					@Override
					public void onFlipFrameResult(String deviceId, int resultCode) {

					}
				});
				break;
			case R.id.layout_button_mode:
				DeviceInfo deviceInfo1 = DeviceManager.getInstance().getDevice(devicePanel.get(videoView.getFullScreenIndex()));
				// Each branch toggles only its own menu, so the menu of the other model group
				// stays as it was.
				if(DeviceFeatures.getInstance().isInGroupM(deviceInfo1.getModel())) {
					if(videoModeLayout2.getVisibility() == View.GONE) {
						videoModeLayout2.setVisibility(View.VISIBLE);
					}else {
						videoModeLayout2.setVisibility(View.GONE);
					}
				} else {
					if(videoModeLayout.getVisibility() == View.GONE) {
						videoModeLayout.setVisibility(View.VISIBLE);
					}else {
						videoModeLayout.setVisibility(View.GONE);
					}
				}
			    break;
			case R.id.text_sd:
				videoModeLayout.setVisibility(View.GONE);
				videoModeLayout2.setVisibility(View.GONE);
				DeviceInfo deviceInfo4 = DeviceManager.getInstance().getDevice(devicePanel.get(videoView.getFullScreenIndex()));
				deviceId = deviceInfo4.getDeviceId();
				deviceIp = deviceInfo4.getDeviceIp();
				qualityCode = 1;
				DeviceCommands.sendDeviceOption(deviceId, deviceIp, 0, qualityCode);
				break;
			case R.id.text_hd:
				videoModeLayout.setVisibility(View.GONE);
				videoModeLayout2.setVisibility(View.GONE);
				DeviceInfo deviceInfo5 = DeviceManager.getInstance().getDevice(devicePanel.get(videoView.getFullScreenIndex()));
				deviceId = deviceInfo5.getDeviceId();
				deviceIp = deviceInfo5.getDeviceIp();
				qualityCode = 0;
				DeviceCommands.sendDeviceOption(deviceId, deviceIp, 0, qualityCode);
				break;
			case R.id.text_480:
				videoModeLayout.setVisibility(View.GONE);
				videoModeLayout2.setVisibility(View.GONE);
				DeviceInfo deviceInfo6 = DeviceManager.getInstance().getDevice(devicePanel.get(videoView.getFullScreenIndex()));
				deviceId = deviceInfo6.getDeviceId();
				deviceIp = deviceInfo6.getDeviceIp();
				qualityCode = 1;
				DeviceCommands.sendDeviceOption(deviceId, deviceIp, 0, qualityCode);
				break;
			case R.id.text_720:
				videoModeLayout.setVisibility(View.GONE);
				videoModeLayout2.setVisibility(View.GONE);
				DeviceInfo deviceInfo7 = DeviceManager.getInstance().getDevice(devicePanel.get(videoView.getFullScreenIndex()));
				deviceId = deviceInfo7.getDeviceId();
				deviceIp = deviceInfo7.getDeviceIp();
				qualityCode = 8;
				DeviceCommands.sendDeviceOption(deviceId, deviceIp, 0, qualityCode);
				break;
			case R.id.text_1080:
				videoModeLayout.setVisibility(View.GONE);
				videoModeLayout2.setVisibility(View.GONE);
				DeviceInfo deviceInfo8 = DeviceManager.getInstance().getDevice(devicePanel.get(videoView.getFullScreenIndex()));
				deviceId = deviceInfo8.getDeviceId();
				deviceIp = deviceInfo8.getDeviceIp();
				qualityCode = 7;
				DeviceCommands.sendDeviceOption(deviceId, deviceIp, 0, qualityCode);
				break;
			case R.id.text_1296:
				videoModeLayout.setVisibility(View.GONE);
				videoModeLayout2.setVisibility(View.GONE);
				DeviceInfo deviceInfo9 = DeviceManager.getInstance().getDevice(devicePanel.get(videoView.getFullScreenIndex()));
				deviceId = deviceInfo9.getDeviceId();
				deviceIp = deviceInfo9.getDeviceIp();
				qualityCode = 6;
				DeviceCommands.sendDeviceOption(deviceId, deviceIp, 0, qualityCode);
				break;
			default:
				break;
		}
	}

	/**
	 * Single teardown path for back, onPause and token expiry; the latch makes later calls return
	 * at once.
	 */
	private void closeAllChannels() {
		if (channelsClosed) {
			return;
		}
		channelsClosed = true;
		for (int i = 0; i < 4; i++) {
			videoView.setAudioChannel(i);
		}
		JNat.getInstance().disconnectAll();
		// finish() returns immediately, so the snapshot save below still runs and starts its
		// background thread.
		finish();
		saveSnapshotsToCache();
	}

	private void saveSnapshotsToCache() {
		// Worker thread that grabs each non-empty slot's current frame from JNat as ARGB and saves
		// it as "<deviceId>.cache". A device refresh is broadcast after each successful save.
		new Thread() {
			@Override
			public void run() {
				for (int i = 0; i < 4; i++) {
					if (!devicePanel.get(i).equals("")) {
						// Buffers of 4*1920*1088 ints are allocated per slot; getArgbData fills
						// results with width then height, and those size the bitmap.
						int[] socketSrc = new int[4 * 1920 * 1088];
						int[] results = new int[2];
						if (JNat.getInstance().getArgbData(i, socketSrc, 4 * 1920 * 1088, results, 0)) {
							Bitmap bitmap = Bitmap.createBitmap(socketSrc, results[0], results[1], Bitmap.Config.ARGB_8888);
							AppStorage.saveHeader(bitmap, devicePanel.get(i) + ".cache");
							// Recycled once saved, since the bitmap is not used after the write.
							bitmap.recycle();
							Broadcasts.broadcastAction(Broadcasts.Actions.refreshDeviceAction);
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Same ARGB grab as saveSnapshotsToCache, but saved as a timestamped JPEG; for example, device
	 * "cam1" at 1700000000000 ms gives "cam1_1700000000000.jpg". It also raises the unread-image
	 * count.
	 */
	private void captureSnapshot(final int channelIndex, final String deviceId) {
		new Thread() {
			@Override
			public void run() {
				int[] socketSrc = new int[4 * 1920 * 1088];
				int[] results = new int[2];
				if (JNat.getInstance().getArgbData(channelIndex, socketSrc, 4 * 1920 * 1088, results, 0)) {
					Bitmap bitmap = Bitmap.createBitmap(socketSrc, results[0], results[1], Bitmap.Config.ARGB_8888);
					String fileName = deviceId + "_" + System.currentTimeMillis() + ".jpg";
					AppStorage.saveScreenshot(bitmap, fileName);
					bitmap.recycle();
					AppPreferences.getInstance().setLocalImageUnreadCount(context, deviceId, 1);
					// Toasts go through postOnUi because this code runs on the worker thread.
					postOnUi(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showShort(context, R.string.capture_success);
						}
					});
				} else {
					postOnUi(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showShort(context, R.string.capture_failed);
						}
					});
				}
			}
		}.start();
	}

	private void enterFullScreen(int channelIndex) {
		// Requests for empty slots are ignored. Otherwise panel recordings are stopped and
		// split-view controls hidden, and every other known slot has its recording stopped and is
		// disconnected, so only the chosen stream keeps running.
		if (!"".equals(devicePanel.get(channelIndex))) {
			panelView.stopAllRecording();
			backLayout.setVisibility(View.GONE);
			panelView.setVisibility(View.GONE);
			videoView.setFullScreenIndex(channelIndex);
			for (int i = 0; i < 4; i++) {
				if (i != channelIndex) {
					DeviceInfo tmp = DeviceManager.getInstance().getDevice(devicePanel.get(i));
					if (tmp != null) {
						JNatGuard.getInstance().stopRecording(tmp.getDeviceId(), 0);
						JNat.getInstance().disconnectDevice(tmp.getDeviceId());
					}
				}
			}
			DeviceInfo deviceInfo = DeviceManager.getInstance().getDevice(devicePanel.get(channelIndex));
			// If the chosen slot is still recording, the full-screen indicator and its flicker are
			// shown.
			if (JNatGuard.getInstance().isRecording(deviceInfo.getDeviceId(), 0)) {
				recordStateLayout.setVisibility(View.VISIBLE);
				recordFlicker.start();
			}
			showBottomBar(true);
		}
	}

	private void exitFullScreen() {
		// Restores split view. Every known slot other than the full-screen one is disconnected and
		// reconnected with its spinner shown. The full-screen slot keeps its connection, gets its
		// record marker back if still recording, and is sent quality code 1, matching the SD label
		// set below.
		panelView.setVisibility(View.VISIBLE);
		for (int i = 0; i < 4; i++) {
			DeviceInfo deviceInfo = DeviceManager.getInstance().getDevice(devicePanel.get(i));
			if (deviceInfo != null) {
				if (i != videoView.getFullScreenIndex()) {
					JNat.getInstance().disconnectDevice(deviceInfo.getDeviceId());
					panelView.setPanelDisconnectHidden(i, true);
					panelView.setLoadingVisible(true, i);
					JNat.getInstance().connectTo(deviceInfo.getDeviceId(), deviceInfo.getDeviceIp(), 1);
				} else {
					if (JNatGuard.getInstance().isRecording(deviceInfo.getDeviceId(), 0)) {
						panelView.setPanelRecording(i, true);
					}
					DeviceCommands.sendDeviceOption(deviceInfo.getDeviceId(), deviceInfo.getDeviceIp(), 0, 1);
				}
			}
		}
		// Cleared only after the loop, which needs the old index to tell the kept slot from the
		// others.
		videoView.setFullScreenIndex(-1);
		videoModeLayout.setVisibility(View.GONE);
		videoModeLayout2.setVisibility(View.GONE);
		bottomBarLayout.setVisibility(View.GONE);
		modeText.setText(R.string.sd);
		backLayout.setVisibility(View.VISIBLE);
		recordFlicker.stop();
		recordStateLayout.setVisibility(View.GONE);
	}

	private void showBottomBar(boolean visible) {
		// Visibility changes only on a real transition, so repeated calls neither restart nor
		// replay the slide animation.
		if (visible) {
			if (bottomBarLayout.getVisibility() == View.GONE) {
				bottomBarLayout.setVisibility(View.VISIBLE);
				bottomBarLayout.startAnimation(slideInBottomAnim);
			}
		} else if (!visible) {
			if (bottomBarLayout.getVisibility() == View.VISIBLE) {
				bottomBarLayout.startAnimation(slideOutBottomAnim);
				bottomBarLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		playController.reset();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen tears down every stream and finishes; the latch in closeAllChannels
		// makes this a no-op if back already did it.
		closeAllChannels();
	}
}
