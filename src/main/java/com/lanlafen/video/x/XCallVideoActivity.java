/*
 * Shows a live view of one device and can stream this phone's camera back to it as a two-way video
 * call. initData reads the DeviceInfo from the launching intent and sets the layout, and initViews
 * relies on both as it wires the top list widget, tool bar, two button rows, two voice buttons and
 * the movable camera preview. onResume connects through playDevice and onPause stops playback
 * again. Callbacks from the video view and the base activity (onFrame, onMessage,
 * onDeviceInfoChanged and the cloud list events) update the UI from the connection state. Device
 * commands go through six DeviceCommands holders that onDestroy resets, and camera frames are
 * encoded in previewCallback and sent with JNat.sendVideoBuffer while fullScreenMoveMode is on.
 */
package com.lanlafen.video.x;

import com.tbruyelle.rxpermissions2.RxPermissions;

import com.tbruyelle.rxpermissions2.Permission;

import com.jaeger.library.StatusBarUtil;

import com.baoyz.actionsheet.ActionSheet;

import com.afollestad.materialdialogs.MaterialDialog;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.lanlafen.DeviceActivity;
import com.lanlafen.PlaybackListActivity;
import com.lanlafen.adapter.CloudListAdapter;
import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.DeviceCommands;
import com.lanlafen.core.JNat;
import com.lanlafen.core.JVideoView;
import com.lanlafen.core.device.CloudTokenInfo;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.core.device.DeviceManager;
import com.lanlafen.device.settings.DeviceSettingsActivity;
import com.lanlafen.global.AppStorage;
import com.lanlafen.global.Broadcasts;
import com.lanlafen.global.CameraHelper;
import com.lanlafen.global.DeviceFeatures;
import com.lanlafen.global.DevicePowerMonitor;
import com.lanlafen.global.SimplexAudioManager;
import com.lanlafen.model.AppPreferences;
import com.lanlafen.model.PresetDb;
import com.lanlafen.util.AuthUtils;
import com.lanlafen.util.DensityUtil;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.util.PermissionUtils;
import com.lanlafen.util.ToastUtil;
import com.lanlafen.video.VideoUtils;
import com.lanlafen.video.widget.JTopRecyclerView;
import com.lanlafen.video.widget.JVideoToolsView;
import com.lanlafen.video.widget.MoveSurfaceView;
import com.lanlafen.video.widget.PresetView;
import com.lanlafen.video.widget.VoiceCallView;
import com.lanlafen.widget.FlickerView;
import com.lanlafen.widget.JLoadingView;
import com.lanlafen.widget.JTopBar;
import com.lanlafen.widget.PowerView;
import com.lanlafen.widget.SignalView;
import com.lanlafen.widget.VideoModeView;
import com.x.ifhome.R;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Serves as its own video-view listener, power listener and SurfaceHolder callback for the camera
 * preview. onClick is the shared handler for every layout registered with
 * setOnClickListener(this).
 */
public class XCallVideoActivity extends BaseActivity implements JVideoView.VideoViewListener, DevicePowerMonitor.PowerListener, SurfaceHolder.Callback {

    JVideoView videoView;
    private Animation hideAnimation;

    /**
     * Set only while an add-preset request waits for the device's reply, and cleared when that
     * reply arrives.
     */
    MaterialDialog loadingDialog;
    LinearLayout recordStateLayout;
    FlickerView recordFlicker;
    /**
     * Holds the player, the cloud list and the voice, control, preset and light panels that the
     * code below reaches through its getters.
     */
    JTopRecyclerView topRecyclerView;
    CloudListAdapter adapter;
    GridLayoutManager layoutManager;
    RelativeLayout fullScreenLayout;
    RelativeLayout modeLayout;
    RelativeLayout flipLayout;
    RelativeLayout recordLayout;
    RelativeLayout captureLayout;
    RelativeLayout volumeLayout;
    RelativeLayout fullScreenLayout2;
    RelativeLayout modeLayout2;
    RelativeLayout flipLayout2;
    RelativeLayout recordLayout2;
    RelativeLayout captureLayout2;
    RelativeLayout volumeLayout2;
    ImageView flipImage;
    ImageView volumeImage;
    ImageView flipImage2;
    ImageView volumeImage2;
    TextView modeText;
    TextView modeText2;
    JVideoToolsView toolsView;
    LinearLayout pageTopLayout;
    LinearLayout pageTop2Layout;
    HorizontalScrollView pageBottomScroll;
    VideoModeView videoModeView;
    VideoUtils.DeviceControlListener deviceControlListener;
    RelativeLayout connectFailLayout;
    TextView connectFailText;
    VoiceCallView voiceCallView;
    PowerView powerView;
    SignalView signalView;
    MoveSurfaceView moveSurfaceView;
    SurfaceHolder surfaceHolder;
    JTopBar topBar;
    DeviceInfo device;
    JLoadingView loadingView;
    RelativeLayout videoLayout;
    private Animation showAnimation;
	
    /**
     * Index passed to CameraHelper.openForSurface. Its value 1 equals
     * Camera.CameraInfo.CAMERA_FACING_FRONT, so the preview starts on the front camera; tapping
     * the preview swaps it.
     */
    int cameraIndex = 1;
    /**
     * Set whenever the screen is leaving (pause, back, cancelled dialogs, disconnect). onMessage
     * will not reconnect while it is true, and onResume clears it.
     */
    boolean exiting = false;
    /**
     * Follows the volume buttons. hideLoadingTask and onResume restart playout only when this is
     * false.
     */
    boolean volumeMuted = false;
    /**
     * Separate holders for device requests. onDestroy resets all six, and pendingLiveRequest is
     * also reset each time playback stops.
     */
    DeviceCommands pendingLiveRequest = new DeviceCommands();
    DeviceCommands pendingRecordRequest = new DeviceCommands();
    DeviceCommands pendingFlipRequest = new DeviceCommands();
    DeviceCommands pendingPresetRequest = new DeviceCommands();
    DeviceCommands pendingBrightnessRequest = new DeviceCommands();
    DeviceCommands pendingLightRequest = new DeviceCommands();


    /**
     * True while the local camera preview is shown and streamed. Tool item 6 toggles it, onMessage
     * forces it off, and surfaceChanged and onConfigurationChanged read it.
     */
    boolean fullScreenMoveMode = false;
    /**
     * Runs on the main looper, so hideLoadingTask runs on the UI thread and onSpeakStart can still
     * remove it with removeCallbacks.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs after a push-to-talk ends. In half-duplex mode it stops the microphone and restarts
     * playout unless the user muted it, so only one audio direction is active at a time. In
     * full-duplex mode it does nothing.
     */
    private Runnable hideLoadingTask = new Runnable() {
		@Override
		public void run() {
			if(!DensityUtil.isFullDuplex()) {
				SimplexAudioManager.getInstance().stopRecording();
				if(!volumeMuted) {
					SimplexAudioManager.getInstance().startPlayout();
				}
			}
		}
	};
	
    @Override
    protected IntentFilter createIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Broadcasts.Actions.videoViewChangeAction);
		return filter;
    }
    
    @Override
    protected void initViews() {
		loadingView = findViewById(R.id.loadingView);
		recordStateLayout = findViewById(R.id.layout_record_state);
		recordStateLayout.setVisibility(View.GONE);
		recordFlicker = findViewById(R.id.flickerView);
		
		topBar = findViewById(R.id.topBar);
		topBar.setTitle(device.getName());
		topBar.setRightButtonHidden(true);
		// The settings button stays hidden until refreshDeviceState finds access level 1 or 2. It
		// passes DeviceManager's current copy of the device, not this screen's field.
		topBar.setOnRightButtonClickListener(new JTopBar.TopBarClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, DeviceSettingsActivity.class);
				intent.putExtra("device", DeviceManager.getInstance().getDevice(device.getDeviceId()));
				intent.putExtra("accessLevel", device.getAccessLevel());
				context.startActivity(intent);
			}
		});
		
		layoutManager = new GridLayoutManager(context, 1);
		topRecyclerView = findViewById(R.id.topRecyclerView);
		// 设置RecyclerView布局管理器为单列布局
		topRecyclerView.getRecyclerView().setLayoutManager(layoutManager);
		// 设置RecyclerView适配器
		adapter = new CloudListAdapter(context, device);
		topRecyclerView.getRecyclerView().setAdapter(adapter);
		
		// The video layout and view are looked up inside topRecyclerView, so the player is part of
		// the list widget.
		videoLayout = topRecyclerView.findViewById(R.id.layout_video);
		videoView = topRecyclerView.findViewById(R.id.videoView);
		videoView.setJVideoViewListener(this);
		ViewGroup.LayoutParams lp = videoLayout.getLayoutParams();
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		// Keeps the player at 16:9 of the screen width, using integer division. A 1080 px wide
		// screen gives 9 * 1080 / 16 = 607 px.
		lp.height = 9 * dm.widthPixels / 16;
		videoLayout.setLayoutParams(lp);
		
		// The lower bound is the player height plus 140 dp, and the upper bound is half the screen
		// height plus 60 dp. onConfigurationChanged sets the same values again in portrait and
		// collapses both bounds to the player height in landscape.
		topRecyclerView.setOffsetRange(lp.height + DensityUtil.dp2px(context, 140), dm.heightPixels / 2 + DensityUtil.dp2px(context, 60));
		// Stays hidden until the device has cloud service with a token entity (checked at the end
		// of this method) or a cloud callback arrives.
		topRecyclerView.getRecyclerView().setVisibility(View.INVISIBLE);
		
		toolsView = findViewById(R.id.videoToolsView);
		
		pageTopLayout = findViewById(R.id.layout_page_top);
		pageTop2Layout = findViewById(R.id.layout_page_top2);
		pageBottomScroll = findViewById(R.id.layout_page_bottom);
		videoModeView = findViewById(R.id.videoModeView);
		// Starts at mode 0. onFrame picks the real mode for the product once connected.
		videoModeView.setMode(0);
		// Choosing a mode hides the picker and stores the mode in AuthUtils under the device id.
		// It then sends the mode to the device, with 0 and the mode as the last two arguments of
		// sendDeviceOption.
		videoModeView.setOnVideoModeClickListener(new VideoModeView.VideoModeClickListener() {
			@Override
			public void onModeSelected(View view, int mode) {
				videoModeView.setVisibility(View.GONE);
				AuthUtils.put(device.getDeviceId(), mode);
				
				DeviceCommands.sendDeviceOption(device.getDeviceId(), device.getPassword(), 0, mode);
			}
		});
		// Item 5 opens the playback list and item 6 toggles the local camera stream. Any other
		// index opens the matching control panel of topRecyclerView.
		toolsView.setOnToolsItemClickListener(new JVideoToolsView.ToolsItemClickListener() {
			@Override
			public void onToolsItemClick(View view, int index) {
				if(index == 5) {
					Intent intent = new Intent(context, PlaybackListActivity.class);
					intent.putExtra("device", device);
					context.startActivity(intent);
				} else if(index == 6) {
					// While camera permission still has to be requested, item 6 only asks for it,
					// on Android 6.0 and later, and the preview is not started from this path.
					// Below 6.0 nothing happens.
					if (PermissionUtils.shouldRequestPermission(XCallVideoActivity.this, Manifest.permission.CAMERA)){
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							// Uses the RxPermissions instance held statically by DeviceActivity.
							final RxPermissions permissionRequester = DeviceActivity.permissionUtil;
							DialogUtils.showConfirmTextDialogWithCancel(context, context.getString(R.string.request_permission_title), context.getString(R.string.app_name)+context.getString(R.string.request_permission3), context.getString(R.string.sure), context.getString(R.string.cancel), new DialogUtils.ConfirmListener() {
								@Override
								public void onConfirm() {
									// requestEach emits one Permission per name. Each outcome is
									// recorded with grantPermission, and the three log lines
									// separate granted, denied with the rationale flag set, and
									// denied without it.
									permissionRequester.requestEach(Manifest.permission.CAMERA).subscribe((Permission permResult) -> {
										AppPreferences.getInstance().grantPermission(context, permResult.name);
										if(permResult.granted) {
											Log.e("qq", permResult.name + " granted");
										} else if(permResult.shouldShowRequestPermissionRationale) {
											Log.e("qq", permResult.name + " Denied1");
										} else {
											Log.e("qq", permResult.name + " Denied2");
										}
									});
								}
							}, new DialogUtils.CancelListener() {
								@Override
								public void onCancel() {
								}
							});
						}
					} else {
						// Turning the stream off hides the preview and releases the camera.
						// Turning it on shows the preview, flags the next encode as the first
						// frame, and opens the camera with rotation 0 in landscape or 90 in
						// portrait. YV12 frames then go to previewCallback.
						if(fullScreenMoveMode) {
							moveSurfaceView.setVisibility(View.GONE);
							moveSurfaceView.getSurfaceView().setVisibility(View.GONE);
							CameraHelper.getInstance().releaseCamera();
						} else {
							moveSurfaceView.getSurfaceView().setVisibility(View.VISIBLE);
							moveSurfaceView.setVisibility(View.VISIBLE);
							firstFrame = true;
							if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
								CameraHelper.getInstance().openForSurface(surfaceHolder, cameraIndex, 0, ImageFormat.YV12);
							} else {
								CameraHelper.getInstance().openForSurface(surfaceHolder, cameraIndex, 90, ImageFormat.YV12);
							}
							CameraHelper.getInstance().startPreview(previewCallback);
						}
						// The flag is toggled after the branch, so the branch tests the previous
						// state.
						fullScreenMoveMode = !fullScreenMoveMode;
					}
				} else {
					topRecyclerView.showControl(device.getDeviceId(), index);
				}
			}
		});
		moveSurfaceView = findViewById(R.id.moveSurfaceView);
		// The preview can be dragged, and setZOrderMediaOverlay draws it above the video surface.
		moveSurfaceView.setMoveEnable(true);
		moveSurfaceView.getSurfaceView().setZOrderMediaOverlay(true);
		surfaceHolder = moveSurfaceView.getSurfaceView().getHolder();
		// surfaceChanged and surfaceDestroyed in this activity reopen and release the camera as
		// the surface changes.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.addCallback(this);
		moveSurfaceView.setVisibility(View.GONE);
		// Tapping the preview swaps between the front and back camera. It then reopens the camera
		// with the same rotation rule as tool item 6.
		moveSurfaceView.setOnMoveSurfaceViewlistener(new MoveSurfaceView.SurfaceClickListener() {
			// 点击,切换前后摄像头
			@Override
			public void onSurfaceClick() {
				if(cameraIndex == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					cameraIndex = Camera.CameraInfo.CAMERA_FACING_BACK;
				} else {
					cameraIndex = Camera.CameraInfo.CAMERA_FACING_FRONT;
				}
		        // Must be set before startPreview, so the first frame from the new camera is
		        // passed to the H.264 encoder with the first-frame flag.
		        firstFrame = true;
				if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					CameraHelper.getInstance().openForSurface(surfaceHolder, cameraIndex, 0, ImageFormat.YV12);
				} else {
					CameraHelper.getInstance().openForSurface(surfaceHolder, cameraIndex, 90, ImageFormat.YV12);
				}
				CameraHelper.getInstance().startPreview(previewCallback);
			}
		});
		ViewGroup.LayoutParams lp1 = moveSurfaceView.getLayoutParams();
		// Gives the camera preview the same 16:9 height as the player.
		lp1.height = 9 * dm.widthPixels / 16;
		moveSurfaceView.setLayoutParams(lp1);
		
        // Clears the preview size choice and asks for 640 x 640. surfaceChanged sets the same
        // preference again before it reopens the camera.
        CameraHelper.getInstance().resetSizes();
        CameraHelper.getInstance().setPreferredWidth(640);
        CameraHelper.getInstance().setPreferredHeight(640);
		
        captureLayout = findViewById(R.id.layout_button_capture);
        modeLayout = findViewById(R.id.layout_button_mode);
        volumeLayout = findViewById(R.id.layout_button_volume);
        recordLayout = findViewById(R.id.layout_button_record);
        flipLayout = findViewById(R.id.layout_button_flip);
        fullScreenLayout = findViewById(R.id.layout_full_screen);
        captureLayout2 = findViewById(R.id.layout_button_capture2);
        modeLayout2 = findViewById(R.id.layout_button_mode2);
        volumeLayout2 = findViewById(R.id.layout_button_volume2);
        recordLayout2 = findViewById(R.id.layout_button_record2);
        flipLayout2 = findViewById(R.id.layout_button_flip2);
        fullScreenLayout2 = findViewById(R.id.layout_full_screen2);
        flipImage = findViewById(R.id.image_flip);
        volumeImage = findViewById(R.id.image_volume);
        flipImage2 = findViewById(R.id.image_flip2);
        volumeImage2 = findViewById(R.id.image_volume2);
        
        // Both button rows share onClick, where each button and its counterpart ending in 2 fall
        // into the same case.
        captureLayout.setOnClickListener(this);
        volumeLayout.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
        modeLayout.setOnClickListener(this);
        flipLayout.setOnClickListener(this);
        fullScreenLayout.setOnClickListener(this);
        
        captureLayout2.setOnClickListener(this);
        volumeLayout2.setOnClickListener(this);
        recordLayout2.setOnClickListener(this);
        modeLayout2.setOnClickListener(this);
        flipLayout2.setOnClickListener(this);
        fullScreenLayout2.setOnClickListener(this);
		
        modeText = findViewById(R.id.text_mode);
        modeText2 = findViewById(R.id.text_mode2);
        powerView = findViewById(R.id.powerView);
        signalView = findViewById(R.id.signalView);
        // Power and signal stay hidden until onPowerChanged reports values above 0.
        powerView.setVisibility(View.GONE);
        signalView.setVisibility(View.GONE);
        
        connectFailLayout = findViewById(R.id.layout_connect_fail);
        connectFailText = findViewById(R.id.text_connect_fail);
        // Tapping the failure message retries the connection, through the layout_connect_fail case
        // in onClick.
        connectFailLayout.setOnClickListener(this);
		
		// The control panel listener shares pendingPresetRequest with the drag, bind and
		// add-preset code in this class.
		deviceControlListener = new VideoUtils.DeviceControlListener(context, device, videoView, pendingPresetRequest);
		// onUnmute starts both playout and recording, whatever the duplex mode. onSpeakStart
		// removes any queued hideLoadingTask and, in half-duplex mode, swaps playout for
		// recording. onSpeakStop queues hideLoadingTask to swap back.
		topRecyclerView.getVoiceCallView().setVoiceCallViewListener(new VoiceCallView.VoiceCallListener() {
			@Override
			public void onCallStart() {
			}
			@Override
			public void onUnmute() {
			    SimplexAudioManager.getInstance().startPlayout();
	            SimplexAudioManager.getInstance().startRecording(context, 8000, 0);
			}
			@Override
			public void onSpeakStart() {
				handler.removeCallbacks(hideLoadingTask);
				if(!DensityUtil.isFullDuplex()) {
					SimplexAudioManager.getInstance().stopPlayout();
					SimplexAudioManager.getInstance().startRecording(context, 8000, 0);
				}
			}
			@Override
			public void onSpeakStop() {
				// Posting instead of calling lets a following onSpeakStart remove the task if it
				// has not run yet.
				handler.postDelayed(hideLoadingTask, 0);
			}
			@Override
			public void onMute() {
				SimplexAudioManager.getInstance().stopRecording();
			}
			@Override
			public void onCallEnd() {
			}
		});
        
        // A second voice button over the video, hidden until landscape. Its listener repeats the
        // one above, so both buttons drive audio the same way, and onConfigurationChanged copies
        // the call state between them.
        voiceCallView = findViewById(R.id.voiceCallView);
        voiceCallView.setSizes(50, 40, 10, true);
        voiceCallView.setTextStyle(R.dimen.text_size_press, 0xFFEEEEEE);
        voiceCallView.setVisibility(View.INVISIBLE);
        
        voiceCallView.setVoiceCallViewListener(new VoiceCallView.VoiceCallListener() {
			@Override
			public void onCallStart() {
			}
			@Override
			public void onUnmute() {
			    SimplexAudioManager.getInstance().startPlayout();
	            SimplexAudioManager.getInstance().startRecording(context, 8000, 0);
			}
			@Override
			public void onSpeakStart() {
				handler.removeCallbacks(hideLoadingTask);
				if(!DensityUtil.isFullDuplex()) {
					SimplexAudioManager.getInstance().stopPlayout();
					SimplexAudioManager.getInstance().startRecording(context, 8000, 0);
				}
			}
			@Override
			public void onSpeakStop() {
				handler.postDelayed(hideLoadingTask, 0);
			}
			@Override
			public void onMute() {
				SimplexAudioManager.getInstance().stopRecording();
			}
			@Override
			public void onCallEnd() {
			}
		});

        topRecyclerView.getDeviceControlView().setDeviceControlViewListener(deviceControlListener);
        topRecyclerView.getPresetView().setOnPresetViewListener(new PresetListener());

		videoView.setDragEnable(true);
		videoView.setRenderMode(0);
       
        // Shows the cloud list at once only when the device has cloud service and DeviceManager
        // already holds its token entity.
        if(device.hasCloudService() && DeviceManager.getInstance().getDeviceEntity(device.getDeviceId()) != null) {
            topRecyclerView.getRecyclerView().setVisibility(View.VISIBLE);
        }
        refreshDeviceState();
    }

    /**
     * Enables the preset item only for version 9.1.1 or later with access level 1, and shows the
     * settings button only for access levels 1 and 2. For example, level 2 gets settings but no
     * presets. With level -1 these checks wait for a version query that answers with result 0.
     * Light controls follow for models that support a light.
     */
    private void refreshDeviceState() {
        if(device.getAccessLevel() == -1) {
			pendingRecordRequest.getDeviceVersion(device.getDeviceId(), device.getPassword(), new DeviceCommands.DeviceVersionCallback() {
				@Override
				public void onResult(String deviceID, int result, int errorCode, String version, int state, boolean bindOld, long expires) {
					if(result == 0) {
						DeviceManager.getInstance().setDeviceValue(device.getDeviceId(), JNat.getInstance().parseVersion(version));
						DeviceManager.getInstance().setDeviceExpiry(device.getDeviceId(), expires);
						DeviceManager.getInstance().setDeviceState(device.getDeviceId(), state);
			            // Replaces this screen's device with DeviceManager's updated copy, so
			            // later playDevice calls and commands use it.
			            device = DeviceManager.getInstance().getDevice(deviceID);
			            if(device.getVersion() >= JNat.getInstance().parseVersion("9.1.1") && device.getAccessLevel() == 1) {
			            	toolsView.setPresetItemEnabled(true);
			            } else {
			            	toolsView.setPresetItemEnabled(false);
			            }
						if(device.getAccessLevel() == 1
								|| device.getAccessLevel() == 2) {
							topBar.setRightButtonHidden(false);
						} else {
							topBar.setRightButtonHidden(true);
						}
					}
				}
			});
        } else {
            if(device.getVersion() >= JNat.getInstance().parseVersion("9.1.1") && device.getAccessLevel() == 1) {
            	toolsView.setPresetItemEnabled(true);
            } else {
            	toolsView.setPresetItemEnabled(false);
            }
			if(device.getAccessLevel() == 1
					|| device.getAccessLevel() == 2) {
				topBar.setRightButtonHidden(false);
			} else {
				topBar.setRightButtonHidden(true);
			}
        }
        
        if(DeviceFeatures.getInstance().supportsLight(device.getModel())) {
            // Reads the current light mode and shows it in the list widget.
            pendingLightRequest.getHumaniodLightState(device.getDeviceId(), device.getPassword(), 0, new DeviceCommands.HumaniodLightStateCallback() {
				@Override
				public void onLightState(String deviceID, int result, int errorCode, int lightMode) {
					topRecyclerView.setLightMode(lightMode);
				}
			});
            // Models with fixed brightness get no brightness panel; the others load the current
            // value first.
            if(!DeviceFeatures.getInstance().hasFixedBrightness(device.getModel())) {
	            pendingBrightnessRequest.getWhiteLightBrightness(device.getDeviceId(), device.getPassword(), 0, new DeviceCommands.BrightnessCallback() {
					@Override
					public void onWhiteLightBrightnessResult(String deviceID, int result, int errorCode, int data) {
						topRecyclerView.setLightBrightness(data);
					}
				});
            } else {
            	topRecyclerView.hideBrightnessPanel();
            }
            // User choices go to the device. A new light mode is shown only from the device's
            // reply, and brightness replies are ignored.
            topRecyclerView.setOnLightControlListener(new JTopRecyclerView.OnLightControlListener() {
				@Override
				public void onLightModeSelected(int mode) {
					pendingLightRequest.setDeviceHumaniodLightState(device.getDeviceId(), device.getPassword(), mode, 0, new DeviceCommands.HumanoidLightListener() {
						@Override
						public void onResult(String deviceID, int result, int errorCode, int lightMode) {
							topRecyclerView.setLightMode(lightMode);
						}
					});
				}
	
				@Override
				public void onBrightnessChanged(int brightness) {
					pendingBrightnessRequest.setDeviceWhiteLightBrightness(device.getDeviceId(), device.getPassword(), brightness, 0, new DeviceCommands.SetBrightnessCallback() {
						@Override
						public void onResult(String deviceID, int result, int errorCode, int data) {
						}
					});
				}
			});
        }
    }
    
    @Override
    protected void initData() {
		Window win = getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AuthUtils.clear();
        
        // The extra must hold a DeviceInfo, since every other method here uses this field without
        // a null check.
        device = (DeviceInfo)getIntent().getSerializableExtra("device");
        setContentView(R.layout.activity_video_x_call);
        StatusBarUtil.setColor(this, 0xFF111111);

        requestRecordPermission();
    }

    @Override
    protected void onEventData(int eventType, long t1, String deviceID) {
		Log.e("Video", "onListCloudError:" + eventType + " device:" + deviceID + " endTime:" + DensityUtil.formatTime(context, t1));
		topRecyclerView.getRecyclerView().setVisibility(View.VISIBLE);
		adapter.notifyDataSetChanged();
		
		if(eventType == 3 || eventType == 4) {
			// 隐藏列表
			topRecyclerView.getRecyclerView().setVisibility(View.INVISIBLE);
		}
	}
    
    @Override
    protected void onCloudVideosListed(String deviceId, String date, List<String> list) {
		topRecyclerView.getRecyclerView().setVisibility(View.VISIBLE);
        CloudTokenInfo tokenInfo = DeviceManager.getInstance().getDeviceEntity(device.getDeviceId());
        if (tokenInfo != null) {
            DeviceManager.getInstance().updateCloudToken(device.getDeviceId(), tokenInfo.mergeRecentFiles(list));
        }
		adapter.notifyDataSetChanged();
    }
    
    @Override
	public void onPowerChanged() {
		Log.e("Video", "onPowerChange");
    	if(DevicePowerMonitor.getInstance().getPower(0) > 0) {
    		powerView.setVisibility(View.VISIBLE);
    		if(DevicePowerMonitor.getInstance().getChargeState(0) == 1) {
        		powerView.setCharge(true);
        	} else {
        		powerView.setCharge(false);
        	}
        	powerView.setPower(DevicePowerMonitor.getInstance().getPower(0));
    	} else {
    		powerView.setVisibility(View.GONE);
    	}
    	if(DevicePowerMonitor.getInstance().getSignal(0) > 0) {
    		signalView.setVisibility(View.VISIBLE);
    		signalView.setSignal(DevicePowerMonitor.getInstance().getSignal(0));
    	} else {
    		signalView.setVisibility(View.GONE);
    	}
	}
    
	@Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
		if(intent.getAction().equals(Broadcasts.Actions.videoViewChangeAction)) {
			intent.getStringExtra("deviceID");
			finish();
		}
    }

	@Override
	public void onSingleTap(JVideoView v, int channel) {
		if(videoModeView.getVisibility() == View.VISIBLE) {
			videoModeView.setVisibility(View.GONE);
		} else {
			if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setFullScreenAnimation(pageTop2Layout.getVisibility() == View.GONE);
			}
		}
	}

	@Override
	public void onTimeUpdate(JVideoView v, long time) {
	}

	@Override
	public void onDoubleTap(JVideoView v, int channel) {
		v.resetView();
	}

	@Override
	public void onVisitorCountChanged(JVideoView v, String deviceID, int event) {
	}

	@Override
	public void onVideoSizeChanged(JVideoView v, String deviceID, int channel, int width, int height) {
		if(height >= 1920) {
			if(deviceID.startsWith("PQ")) {
				modeText.setText("2160P");
			} else {
				modeText.setText("1920P");
			}
		} else if(height >= 1440) {
			modeText.setText("1440P");
		} else if(height >= 1296) {
			modeText.setText("1296P");
		} else if(height >= 1080) {
			modeText.setText("1080P");
		} else if(height >= 720) {
			modeText.setText("720P");
		} else {
			if(height >= 360) {
				modeText.setText("360P");
			} else {
				modeText.setText("SD");
			}
			modeText2.setText("SD");
			return;
		}
		modeText2.setText("HD");
	}

	@Override
	public void onDragged(JVideoView v, int lastX, int lastY, int lastEventTime) {
		// Maps lastEventTime to the t value sent with moveCameraWithTime, rising in steps. Up to 100 gives
		// 150, 150 gives 250, 250 gives 500, 350 gives 1000 and 500 gives 2100.
		int t = 150;
		if(lastEventTime <= 100) {
			t = 150;
		} else if(lastEventTime > 100 && lastEventTime <= 200) {
			t = 150 + (lastEventTime - 100) * 2;
		} else if (lastEventTime > 200 && lastEventTime <= 300) {
			t = 300 + (lastEventTime - 200) * 4;
		} else if (lastEventTime > 300 && lastEventTime <= 400) {
			t = 700 + (lastEventTime - 300) * 6;
		} else {
			t = 1300 + (lastEventTime - 400) * 8;
		}
		Log.e("Video", "fling timeout:" + t + " distance:" + lastEventTime);
    	// Sends lastY and the computed t. A result of 8 shows the no-permission toast.
    	pendingPresetRequest.moveCameraWithTime(device.getDeviceId(), device.getPassword(), 0, lastY, t, new DeviceCommands.MoveCameraCallback() {
			@Override
			public void onMoveCameraResult(String deviceID, int result) {
				if(result == 8) {
					ToastUtil.showShort(context, R.string.no_permission);
				}
			}
		});
	}
	
	@Override
	public void onDeviceInfoChanged(String deviceID, int errCode) {
		if(errCode == 8) {
			loadingView.setVisibility(View.GONE);
			DialogUtils.showInputDialogWithCancel(context, context.getString(R.string.error_device_password), context.getString(R.string.input_correct_device_password), "", new DialogUtils.InputConfirmListener() {
				@Override
				public void onInputConfirmed(String editText) {
					// The new password is saved through DeviceManager before playDevice retries
					// with it.
					device.setPassword(editText);
					DeviceManager.getInstance().updateDevice(device);
					
			        loadingView.setVisibility(View.VISIBLE);
					playDevice(device);
					refreshDeviceState();
				}
			}, new DialogUtils.CancelListener() {
				@Override
				public void onCancel() {
					// Cancelling stops the screen the same way as a back press in portrait. It
					// sets exiting so onMessage will not reconnect, drops the live request, stops
					// playback and finishes.
					exiting = true;
					pendingLiveRequest.reset();
					VideoUtils.stopPlayback(device, videoView, recordFlicker, recordStateLayout);
					finish();
				}
			});
		} else if(errCode == 11) {
			loadingView.setVisibility(View.GONE);
			connectFailLayout.setVisibility(View.VISIBLE);
			connectFailText.setText(R.string.error_client_version_low);
		} else if(errCode == 12) {
			loadingView.setVisibility(View.GONE);
	        DialogUtils.showPromptDialog(context, R.string.no_permission, new DialogUtils.ConfirmListener() {
					@Override
					public void onConfirm() {
						exiting = true;
						finish();
					}
	        });
		} else if(errCode == 14) {
			loadingView.setVisibility(View.GONE);
			DialogUtils.showInputDialogWithCancel(context, context.getString(R.string.bind_device), context.getString(R.string.prompt_bind_device), "", new DialogUtils.InputConfirmListener() {
				@Override
				public void onInputConfirmed(final String editText) {
					// The entered text is sent as the bind password and kept as the device
					// password only when binding returns result 0.
					pendingPresetRequest.bindDevice(device.getDeviceId(), editText, new DeviceCommands.BindDeviceCallback() {
						@Override
						public void onBindDeviceResult(String deviceID, int result, int state, int errorCode) {
							if(result == 0) {
								device.setPassword(editText);
								DeviceManager.getInstance().updateDevice(device);
								
								refreshDeviceState();
						        loadingView.setVisibility(View.VISIBLE);
								playDevice(device);
								
								// The state from the bind reply is stored after playDevice has
								// started.
								DeviceManager.getInstance().setDeviceState(device.getDeviceId(), state);
							} else {
								// Result 2 shows the password error and any other failure shows a
								// generic message; either way the screen closes.
								ToastUtil.showShort(context, (result == 2) ? R.string.error_device_password : R.string.operator_failed);
								exiting = true;
								finish();
							}
						}
					});
				}
			}, new DialogUtils.CancelListener() {
				@Override
				public void onCancel() {
					exiting = true;
					finish();
				}
			});
		} else if(errCode == 13) {
		} else {
			loadingView.setVisibility(View.GONE);
			connectFailLayout.setVisibility(View.VISIBLE);
			connectFailText.setText(context.getString(R.string.connect_failed) + ":" + errCode);
		}
	}
	
	@Override
	public void onFileResult(String deviceId, int errorCode) {
		if(device.getDeviceId().equals(deviceId)) {
			VideoUtils.takeScreenshot(deviceId, errorCode, device.getProductType(), videoView.getRenderIndex());
		}
		loadingView.setVisibility(View.GONE);
	}
	
	/**
	 * frameCount, firstFrame and netBytes are shared by both encoding paths in previewCallback.
	 * Because lastRateTime starts at 0, the first frame logs a rate at once.
	 */
	int frameCountSec = 0;
	long lastRateTime = 0;
	int frameCount = 0;
	boolean firstFrame = true;
	int netBytes = 0;
    /**
     * Encodes each camera frame and sends it with sendVideoBuffer. For the device type tested
     * first, frames where frameCount is not a multiple of 4 are encoded to H.264 at 240 x 320,
     * which is 3 of every 4. Other types encode every frame to MJPEG at 240 x 320 but send only
     * every third. The argument after 240, 320 is 0 in landscape and, in portrait, 3 for camera
     * index 1 and 1 otherwise.
     */
    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			if(device.getDeviceType() == 240000007880L) {
				int width = CameraHelper.getInstance().getPreviewWidth();
		        int height = CameraHelper.getInstance().getPreviewHeight();
		        long start = System.currentTimeMillis();
		        
		        frameCount++;
		        long t1 = System.currentTimeMillis();
		        if(frameCount % 4 != 0) {
	                // Sized as one YV12 frame, width * height * 3 / 2; a 640 x 480 preview gives
	                // 460800 bytes.
	                byte[] buffer = new byte[width*height*3/2];
	                int size = 0;
	        		if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	            		// 横屏
	                    size = JNat.getInstance().encodeYuvToH264(data, data.length, width, height, 
	                    		buffer, 240, 320, 0, firstFrame);
	                } else {
	                    if(cameraIndex == 1) {
	                        size = JNat.getInstance().encodeYuvToH264(data, data.length, width, height, 
	                        		buffer, 240, 320, 3, firstFrame);
	                    } else {
	                        size = JNat.getInstance().encodeYuvToH264(data, data.length, width, height, 
	                        		buffer, 240, 320, 1, firstFrame);
	                    }
	                }
	        		// Only the first encode after each camera open gets firstFrame as true.
	        		if(firstFrame) {
	                	firstFrame = false;
	                }
					// A size of 0 or less sends nothing; sent bytes feed the rate log.
					if(size > 0) {
						netBytes += size;
						JNat.getInstance().sendVideoBuffer(0, buffer, size, 
								width, height, 15, 1); 
		    		}
		        }
		        start = System.currentTimeMillis();
		        // Every 5 s the log shows netBytes / 5 / 1024. For example, 512000 bytes sent in
		        // the window logs 100 KB, and the count then starts again.
		        if(start - lastRateTime > 5000) {
					lastRateTime = start;
					Log.e("Video", "net rate:" + netBytes / 5 / 1024 + "KB");
					netBytes = 0;
				}
			} else {
				int width = CameraHelper.getInstance().getPreviewWidth();
		        int height = CameraHelper.getInstance().getPreviewHeight();
		        long start = System.currentTimeMillis();
		        int size = 0;
	            // Holds width * height bytes of MJPEG output, which is 307200 bytes for 640 x 480.
	            byte[] buffer = new byte[width*height];
	    		if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	        		// 横屏
	                size = JNat.getInstance().encodeYuvToMjpeg(data, data.length, width, height, 
	                		buffer, 240, 320, 0);
	            } else {
	                if(cameraIndex == 1) {
	                    size = JNat.getInstance().encodeYuvToMjpeg(data, data.length, width, height, 
	                    		buffer, 240, 320, 3);
	                } else {
	                    size = JNat.getInstance().encodeYuvToMjpeg(data, data.length, width, height, 
	                    		buffer, 240, 320, 1);
	                }
	            }
				frameCount++;
				// Every frame is encoded, but only frames 3, 6, 9 and so on are sent.
				if(frameCount % 3 == 0) {
					netBytes += size;
					JNat.getInstance().sendVideoBuffer(0, buffer, size, 
							240, 320, 5, 3); 
				}
		        start = System.currentTimeMillis();
		        if(start - lastRateTime > 5000) {
					lastRateTime = start;
					Log.e("Video", "net rate:" + netBytes / 5 / 1024 + "KB");
					netBytes = 0;
				}
			}
		}
    };

	/**
	 * testStreamRunning is set by onFrame and cleared when the task ends. testStreamRestart makes
	 * the task reopen the asset from the start on its next byte.
	 */
	boolean testStreamRunning = false;
	boolean testStreamRestart = false;
	// 从assets读取H.264测试文件,按起始码拆分后逐帧发送
	public Runnable testStreamTask = new Runnable() {
		@Override
		public void run() {
			// Splits the asset at 00 00 00 01 start codes by shifting each byte into a four-byte
			// window. After a match the window is refilled with 9, so the next match cannot reuse
			// those bytes. Each unit is sent with its own start code in front, 400 ms apart. The
			// first match, at the start of the file, has no payload and is skipped. Any exception
			// from the stream or the sleep ends the task.
			try {
				InputStream stream = context.getResources().getAssets().open("test640_360.h264");
				// Holds the bytes of one unit followed by the start code that ends it, and is
				// cleared after each unit.
				byte[] nalBuffer = new byte[2073600];
				byte[] startCode = {9, 9, 9, 9};
				byte[] spsBuffer = new byte[1024];
				byte[] ppsBuffer = new byte[1024];
				int nalLength = 0;
				int spsLength = 0;
				int ppsLength = 0;
				while(testStreamRunning) {
					int read = stream.read();
					if(read < 0) {
						break;
					}
					if(testStreamRestart) {
						testStreamRestart = false;
						stream.close();
						stream = context.getResources().getAssets().open("test640_360.h264");
						continue;
					}
					byte value = nalBuffer[nalLength] = (byte)read;
					nalLength++;
					startCode[0] = startCode[1];
					startCode[1] = startCode[2];
					startCode[2] = startCode[3];
					startCode[3] = value;
					if(startCode[0] == 0 && startCode[1] == 0 && startCode[2] == 0 && startCode[3] == 1) {
						startCode[0] = 9;
						startCode[1] = 9;
						startCode[2] = 9;
						startCode[3] = 9;
						// nalBuffer ends with the 4 start-code bytes just matched, so the unit
						// itself is nalLength - 4 bytes long.
						int payloadLength = nalLength - 4;
						if(payloadLength > 0) {
							// SPS and PPS units are only stored, each with a start code in front,
							// so spsLength and ppsLength equal the nalLength they arrived with.
							if(nalBuffer[0] == 103) {
								// SPS
								Arrays.fill(spsBuffer, (byte)0);
								spsBuffer[0] = 0;
								spsBuffer[1] = 0;
								spsBuffer[2] = 0;
								spsBuffer[3] = 1;
								System.arraycopy(nalBuffer, 0, spsBuffer, 4, payloadLength);
								spsLength = nalLength;
							} else if(nalBuffer[0] == 104) {
								// PPS
								Arrays.fill(ppsBuffer, (byte)0);
								ppsBuffer[0] = 0;
								ppsBuffer[1] = 0;
								ppsBuffer[2] = 0;
								ppsBuffer[3] = 1;
								System.arraycopy(nalBuffer, 0, ppsBuffer, 4, payloadLength);
								ppsLength = nalLength;
							} else if(nalBuffer[0] == 101) {
								// IDR帧,前面拼接SPS和PPS
								byte[] frame = new byte[nalLength + spsLength + ppsLength];
								System.arraycopy(spsBuffer, 0, frame, 0, spsLength);
								System.arraycopy(ppsBuffer, 0, frame, spsLength, ppsLength);
								int offset = spsLength + ppsLength;
								frame[offset] = 0;
								frame[offset + 1] = 0;
								frame[offset + 2] = 0;
								frame[offset + 3] = 1;
								System.arraycopy(nalBuffer, 0, frame, offset + 4, payloadLength);
								JNat.getInstance().sendVideoBuffer(0, frame, offset + nalLength, 640, 360, 5, 1);
								Log.e("www", (int)frame[0] + " " + (int)frame[1] + " " + (int)frame[2] + " " + (int)frame[3] + " " + (int)frame[4]);
								Thread.sleep(400);
							} else {
								// Other units are sent alone with a start code in front, nalLength
								// bytes in total.
								byte[] frame = new byte[nalLength];
								frame[0] = 0;
								frame[1] = 0;
								frame[2] = 0;
								frame[3] = 1;
								System.arraycopy(nalBuffer, 0, frame, 4, payloadLength);
								JNat.getInstance().sendVideoBuffer(0, frame, nalLength, 640, 360, 5, 1);
								Log.e("www", (int)frame[0] + " " + (int)frame[1] + " " + (int)frame[2] + " " + (int)frame[3] + " " + (int)frame[4]);
								Thread.sleep(400);
							}
						}
						Arrays.fill(nalBuffer, (byte)0);
						nalLength = 0;
					}
				}
				stream.close();
				testStreamRunning = false;
			} catch(Exception e) {
			}
		}
	};
    
	@Override
	public void onMessage(String deviceID) {
		moveSurfaceView.setVisibility(View.GONE);
		moveSurfaceView.getSurfaceView().setVisibility(View.GONE);
		CameraHelper.getInstance().releaseCamera();
		fullScreenMoveMode = false;

		videoModeView.setVisibility(View.GONE);
		
		videoView.setPlayUrl(deviceID);
    	if(!exiting && device.getDeviceId().equals(deviceID)) {
    		int state = JNat.getInstance().getConnectedSize();
    		if(state == 0) {
    	        loadingView.setVisibility(View.VISIBLE);
    	        playDevice(device);
    		}
    	}
	}
	
	@Override
	public void onFrame(String deviceID, int state, int arg, byte[] data, int length) {
		testStreamRunning = true;
		// The tests run in this order, so a model matched by more than one gets the first match,
		// and mode 1 is the fallback.
		if(DeviceFeatures.getInstance().usesVideoMode2(device.getModel())) {
			videoModeView.setMode(2);
		} else if(DeviceFeatures.getInstance().usesVideoMode3(device.getModel())) {
			videoModeView.setMode(3);
		} else if(DeviceFeatures.getInstance().usesVideoMode4(device.getModel())) {
			videoModeView.setMode(4);
		} else if(DeviceFeatures.getInstance().usesVideoMode0(device.getModel())) {
			videoModeView.setMode(0);
		} else {
			videoModeView.setMode(1);
		}
		
		device.setDeviceData(data, length);
		toolsView.setCallCameraItemEnabled(true);
		toolsView.setPanItemEnabled(device.supportsPan(0));
		toolsView.setVoiceItemEnabled(device.supportsVoice(0));
		toolsView.setZoomItemEnabled(device.supportsZoom(0));
		toolsView.setLightItemEnabled(DeviceFeatures.getInstance().supportsLight(device.getModel()));
		
		SimplexAudioManager.getInstance().setPlayStreamId(0);
		connectFailLayout.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		
		if(DeviceFeatures.getInstance().hasBatteryInfo(device.getModel())) {
			// Power monitoring starts only for products with battery info, and onDestroy stops
			// it.
			DevicePowerMonitor.getInstance().setListener(this);
			DevicePowerMonitor.getInstance().start(device.getDeviceId(), device.getPassword(), 0);
		}
		
		device.supportsVoice(0);
		volumeLayout.setVisibility(View.VISIBLE);
		
		// Models on mode list 0 below version 9.23.1 lose the mode button.
		if(DeviceFeatures.getInstance().usesVideoMode0(device.getModel()) && device.getVersion() < JNat.getInstance().parseVersion("9.23.1")) {
			modeLayout.setVisibility(View.GONE);
		}

		if(state == 1) {
			topBar.getIconRightView().animate().setDuration(0).rotation(30);
		} else if (state == 2) {
			topBar.getIconRightView().animate().setDuration(0).rotation(0);
		} else if (state == 3) {
			topBar.getIconRightView().animate().setDuration(0).rotation(50);
		}
	}

    @Override
	public void onResume() {
		super.onResume();
		exiting = false;
		if(device.hasCloudService()) {
			if(System.currentTimeMillis() - lastResumeTime > 1000) {
				lastResumeTime = System.currentTimeMillis();
				postDelayedOnUi(new Runnable() {
					@Override
					public void run() {
						CloudTokenInfo tokenInfo = DeviceManager.getInstance().getDeviceEntity(device.getDeviceId());
						if(tokenInfo == null || System.currentTimeMillis() - tokenInfo.getRecentTimestamp() > 30000) {
							JNat.getInstance().listCloudVideos(device.getDeviceId(), DensityUtil.formatDate(System.currentTimeMillis()));
						} else {
							adapter.notifyDataSetChanged();
						}
					}
				}, 500);
			}
		}
		adapter.notifyDataSetChanged();
		connectFailLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
		playDevice(device);
		if(!DensityUtil.isFullDuplex() && !volumeMuted) {
			SimplexAudioManager.getInstance().startPlayout();
		}
	}
	/**
	 * Time of the last resume that scheduled a cloud refresh; its starting value of 0 lets the
	 * first resume through.
	 */
	long lastResumeTime = 0;
	
	/**
	 * Opens the live connection with connectToV2, passing AuthUtils.get for the device and its
	 * product type. Models that need a version query first send getDeviceVersion with a send
	 * timeout of 1000 and a retry count of 30000. They connect once any reply arrives, whatever
	 * its result, and a disconnect there sets exiting and shows the failure layout.
	 */
	public void playDevice(final DeviceInfo device) {
		if(DeviceFeatures.getInstance().needsVersionQuery(device.getModel())) {
			pendingLiveRequest.setSendTimeout(1000);
			pendingLiveRequest.setRetryCount(30000);
			pendingLiveRequest.setReadyCallback(new DeviceCommands.DisconnectListener() {
				@Override
				public void onDisconnect() {
					exiting = true;
					connectFailLayout.setVisibility(View.VISIBLE);
					connectFailText.setText(context.getString(R.string.connect_failed));
				}
			});
			pendingLiveRequest.getDeviceVersion(device.getDeviceId(), device.getPassword(), new DeviceCommands.DeviceVersionCallback() {
				@Override
				public void onResult(String deviceID, int result, int errorCode, String version, int state, boolean bindOld, long longValue) {
					JNat.getInstance().connectToV2(device.getDeviceId(), device.getPassword(), AuthUtils.get(device.getDeviceId(), device.getProductType()), false);
				}
			});
		} else {
			JNat.getInstance().connectToV2(device.getDeviceId(), device.getPassword(), AuthUtils.get(device.getDeviceId(), device.getProductType()), false);
		}
    }

	@Override
	public void onClick(View view) {
		// Each case handles a button and its counterpart ending in 2; layout_top_half_screen also
		// returns to portrait. The layout work for a new orientation happens in
		// onConfigurationChanged.
		switch(view.getId()) {
			case R.id.layout_top_half_screen:
			case R.id.layout_full_screen2:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case R.id.layout_full_screen:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			case R.id.layout_button_capture:
			case R.id.layout_button_capture2:
				// Both outcomes go through postOnUi before showing a toast; success also sets the
				// local image unread count to 1.
				VideoUtils.saveSnapshot(device.getDeviceId(), 0, device.getProductType(), 
						videoView.getRenderIndex(), new VideoUtils.CaptureCallback() {
							@Override
							public void onResult(boolean success) {
								if(success) {
									postOnUi(new Runnable() {
										@Override
										public void run() {
							        		AppPreferences.getInstance().setLocalImageUnreadCount(context, device.getDeviceId(), 1);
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
						});
				break;
			case R.id.layout_button_record:
			case R.id.layout_button_record2:
				// Toggles MP4 recording for the device into AppStorage's local record directory.
				// The state layout and flicker start only when startRecordMp4 returns true.
				if(JNat.getInstance().isRecordingMp4(device.getDeviceId(), 0)) {
					recordFlicker.stop();
					recordStateLayout.setVisibility(View.GONE);
					JNat.getInstance().stopRecordMp4(device.getDeviceId(), 0);
				} else {
					if(JNat.getInstance().startRecordMp4(device.getDeviceId(), 0, AppStorage.getLocalRecordDir(), device.getDeviceId())) {
		        		AppPreferences.getInstance().setLocalRecordUnreadCount(context, device.getDeviceId(), 1);
						recordStateLayout.setVisibility(View.VISIBLE);
						recordFlicker.start();
					}
				}
				break;
			case R.id.layout_button_volume:
			case R.id.layout_button_volume2:
	            // Switches playout and both icons, then flips volumeMuted, which hideLoadingTask
	            // and onResume read.
	            if (volumeMuted) {
	                SimplexAudioManager.getInstance().startPlayout();
	                volumeImage.setImageResource(R.drawable.ic_volume_on);
	                volumeImage2.setImageResource(R.drawable.ic_volume_on);
	            } else {
	                SimplexAudioManager.getInstance().stopPlayout();
	                volumeImage.setImageResource(R.drawable.ic_volume_off);
	                volumeImage2.setImageResource(R.drawable.ic_volume_off);
	            }
	            volumeMuted = !volumeMuted;
				break;
			case R.id.layout_button_flip:
			case R.id.layout_button_flip2:
				// The new angle is read from flipImage alone, 0 turning to 180 and anything else
				// to 0, so both icons stay in step.
				float rotation = 0;
				if(flipImage.getRotation() == 0) {
					rotation = 180;
				} else {
					rotation = 0;
				}
				flipImage.animate().rotation(rotation);
				flipImage2.animate().rotation(rotation);
				// Product types 4, 13, 6 and 14 flip the index from getFullScreenIndex() and send
				// nothing when it is -1; other types send 0. A result of 8 shows the no-permission
				// toast.
				if(device.getProductType() == 4 || device.getProductType() == 13
						|| device.getProductType() == 6 || device.getProductType() == 14) {
					if(videoView.getFullScreenIndex() == -1) {
						break;
					}
					pendingFlipRequest.flipDeviceVideoFrame(device.getDeviceId(), device.getPassword(), videoView.getFullScreenIndex(), new DeviceCommands.FlipFrameCallback() {
						@Override
						public void onFlipFrameResult(String deviceID, int result) {
							if(result == 8) {
								ToastUtil.showShort(context, R.string.no_permission);
							}
						}
					});
				} else {
					pendingFlipRequest.flipDeviceVideoFrame(device.getDeviceId(), device.getPassword(), 0, new DeviceCommands.FlipFrameCallback() {
						@Override
						public void onFlipFrameResult(String deviceID, int result) {
							if(result == 8) {
								ToastUtil.showShort(context, R.string.no_permission);
							}
						}
					});
				}
				break;
			case R.id.layout_button_mode:
			case R.id.layout_button_mode2:
				// Shows the picker if it is GONE and hides it otherwise; onSingleTap, onMessage
				// and choosing a mode also close it.
				if(videoModeView.getVisibility() == View.GONE) {
					videoModeView.setVisibility(View.VISIBLE);
				} else {
					videoModeView.setVisibility(View.GONE);
				}
				break;
			case R.id.layout_connect_fail:
				// Retries a connection after a failure shown by connectFailLayout.
				loadingView.setVisibility(View.VISIBLE);
				connectFailLayout.setVisibility(View.GONE);
		        playDevice(device);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Shows or hides the overlay row pageTop2Layout together with voiceCallView. Showing starts
	 * only from GONE, with a 200 ms fade in. Hiding starts only from VISIBLE, with a 100 ms fade
	 * out, and both views become GONE only when the row's fade ends, so onSingleTap still sees the
	 * row as visible until then.
	 */
	public void setFullScreenAnimation(boolean fullScreen) {
		if(showAnimation == null) {
			showAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_scale_in);
			hideAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_scale_out);
		}
		
        if(fullScreen) {
            if(pageTop2Layout.getVisibility() == View.GONE) {
            	pageTop2Layout.setVisibility(View.VISIBLE);
            	voiceCallView.setVisibility(View.VISIBLE);
        		ObjectAnimator anim1 = ObjectAnimator.ofFloat(pageTop2Layout, "alpha", 0f, 1f).setDuration(200);
        		anim1.start();
        		ObjectAnimator anim2 = ObjectAnimator.ofFloat(voiceCallView, "alpha", 0f, 1f).setDuration(200);
        		anim2.start();
            }
            
        } else {
            if(pageTop2Layout.getVisibility() == View.VISIBLE) {
        		ObjectAnimator anim3 = ObjectAnimator.ofFloat(pageTop2Layout, "alpha", 1f, 0f).setDuration(100);
        		ObjectAnimator anim4 = ObjectAnimator.ofFloat(voiceCallView, "alpha", 1f, 0f).setDuration(100);
        		anim4.start();
        		anim3.addListener(new Animator.AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animator animation) {
					}
					
					@Override
					public void onAnimationEnd(Animator animation) {
						pageTop2Layout.setVisibility(View.GONE);
						voiceCallView.setVisibility(View.GONE);
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});
        		anim3.start();
            }
        }
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay();
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(getWindow().getAttributes());  
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            topBar.setVisibility(View.GONE);
            
            ViewGroup.LayoutParams lp = videoLayout.getLayoutParams();
    		DisplayMetrics dm = new DisplayMetrics();
    		dm = getResources().getDisplayMetrics();
    		lp.height = dm.heightPixels;
    		videoLayout.setLayoutParams(lp);
    		
    		topRecyclerView.setOffsetRange(lp.height, lp.height);
    		pageTopLayout.setVisibility(View.GONE);
    		pageBottomScroll.setVisibility(View.GONE);
    		
    		ViewGroup.LayoutParams lp1 = moveSurfaceView.getLayoutParams();
    		lp1.height = dm.heightPixels;
    		moveSurfaceView.setLayoutParams(lp1);
    		
    		// Called before the voice check below, which then sets the voice button's own
    		// visibility.
    		setFullScreenAnimation(true);
    		if(device.supportsVoice(0)) {
    			voiceCallView.setVisibility(View.VISIBLE);
    		} else {
    			voiceCallView.setVisibility(View.GONE);
    		}
    		voiceCallView.setCallState(topRecyclerView.getVoiceCallView().isCalling(), topRecyclerView.getVoiceCallView().isMuted());
    		
    		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams)voiceCallView.getLayoutParams();
    		lp2.height = dm.heightPixels / 2;
    		voiceCallView.setLayoutParams(lp2);
		} else {
			getWindow().getAttributes().flags &=(~WindowManager.LayoutParams.FLAG_FULLSCREEN);  
            getWindow().setAttributes(getWindow().getAttributes());  
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);  
            topBar.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams lp = videoLayout.getLayoutParams();
    		DisplayMetrics dm = new DisplayMetrics();
    		dm = getResources().getDisplayMetrics();
    		lp.height = 9 * dm.widthPixels / 16;
    		videoLayout.setLayoutParams(lp);

    		topRecyclerView.setOffsetRange(lp.height + DensityUtil.dp2px(context, 140), dm.heightPixels / 2 + DensityUtil.dp2px(context, 60));
    		pageTopLayout.setVisibility(View.VISIBLE);
    		pageBottomScroll.setVisibility(View.VISIBLE);
    		setFullScreenAnimation(false);

    		ViewGroup.LayoutParams lp1 = moveSurfaceView.getLayoutParams();
    		lp1.height = 9 * dm.widthPixels / 16;
    		moveSurfaceView.setLayoutParams(lp1);

    		voiceCallView.setVisibility(View.GONE);
    		topRecyclerView.getVoiceCallView().setCallState(voiceCallView.isCalling(), voiceCallView.isMuted());
		}
		// The camera preview follows the new orientation but stays hidden unless streaming is on.
		moveSurfaceView.setOrientation(context.getResources().getConfiguration().orientation);
		if(!fullScreenMoveMode) {
			moveSurfaceView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onDestroy() {
        super.onDestroy();
	    // Stops the monitor that onFrame may have started with this activity as listener.
	    DevicePowerMonitor.getInstance().stop();
        // Resets all six command holders, including the ones onPause leaves alone.
        pendingLiveRequest.reset();
        pendingRecordRequest.reset();
        pendingFlipRequest.reset();
        pendingPresetRequest.reset();
        pendingBrightnessRequest.reset();
        pendingLightRequest.reset();
	}
	
	@Override
	public void onBackPressed() {
		if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			exiting = true;
	        pendingLiveRequest.reset();
	        VideoUtils.stopPlayback(device, videoView, recordFlicker, recordStateLayout);
			finish();
		}
	}
    
    @Override
    public void onPause() {
    	super.onPause();
        if(!DensityUtil.isFullDuplex()) {
        	SimplexAudioManager.getInstance().stopPlayout();
        	SimplexAudioManager.getInstance().stopRecording();
        }
		voiceCallView.setCallState(false, false);
		topRecyclerView.getVoiceCallView().setCallState(false, false);
    	exiting = true;
        pendingLiveRequest.reset();
        VideoUtils.stopPlayback(device, videoView, recordFlicker, recordStateLayout);
    }
    
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if(fullScreenMoveMode) {
	        CameraHelper.getInstance().setPreferredWidth(640);
	        CameraHelper.getInstance().setPreferredHeight(640);
	        firstFrame = true;
			if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				CameraHelper.getInstance().openForSurface(surfaceHolder, cameraIndex, 0, ImageFormat.YV12);
			} else {
				CameraHelper.getInstance().openForSurface(surfaceHolder, cameraIndex, 90, ImageFormat.YV12);
			}
			CameraHelper.getInstance().startPreview(previewCallback);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		CameraHelper.getInstance().releaseCamera();
	}

	/**
	 * Keeps local PresetDb rows, keyed by login user, device and 0, next to presets sent to the
	 * device with setDevicePreset. That call's fourth argument is 0 for set and add, 1 for call
	 * and 2 for clear. Every handler returns false.
	 */
	private class PresetListener implements PresetView.PresetViewListener {
		@Override
		public boolean onPresetLongClick(final int presetId, final PresetDb.PresetEntry preset) {
			ActionSheet.createBuilder(context, XCallVideoActivity.this.getSupportFragmentManager())
			.setCancelButtonTitle(R.string.cancel)
			.setOtherButtonTitles(
					context.getString(R.string.set_preset),
					context.getString(R.string.delete_preset))
					.setCancelableOnTouchOutside(true)
					.setListener(new ActionSheet.ActionSheetListener() {
						@Override
						public void onOtherButtonClick(ActionSheet dialog, int which) {
							// Option 0 takes a new preset screenshot, reloads the panel when it
							// finishes, and sends setDevicePreset with 0, toasting on the result.
							// Option 1 deletes only the local row by its stored presetId and sends
							// nothing to the device.
							if(which == 0) {
				            	VideoUtils.takePresetScreenshot(device.getDeviceId(), 0, presetId, videoView.getRenderIndex(), new VideoUtils.PresetCaptureCallback() {
									@Override
									public void onResult(boolean success) {
				                		postOnUi(new Runnable() {
											@Override
											public void run() {
							            		topRecyclerView.getPresetView().loadPresets(device.getDeviceId());
											}
				                		});
									}
								});
								pendingRecordRequest.setDevicePreset(device.getDeviceId(), device.getPassword(), presetId, 0, 0, new DeviceCommands.FiveValueCallback() {
									@Override
									public void onResult(String deviceID, int result, int value1, int value2, int value3) {
										ToastUtil.showShort(context, (result == 0) ? R.string.operator_success : R.string.operator_failed);
									}
								});
							} else if(which == 1) {
								PresetDb db = new PresetDb(context);
								db.deleteById(preset.presetId);
			            		topRecyclerView.getPresetView().loadPresets(device.getDeviceId());
							}
						}
						@Override
						public void onDismiss(ActionSheet dialog, boolean isNeutral) {
						}
					})
					.show();
			return false;
		}
		@Override
		public boolean onPresetCall(int presetId) {
			// Sends the preset id with 1 and ignores the reply.
			pendingRecordRequest.setDevicePreset(device.getDeviceId(), device.getPassword(), presetId, 1, 0, new DeviceCommands.FiveValueCallback() {
				@Override
				public void onResult(String deviceID, int result, int value1, int value2, int value3) {
				}
			});
			return false;
		}
		@Override
		public boolean onAddPreset() {
			// Input must parse as an integer from 1 to 255; other input closes the dialog with no
			// message. An index already stored locally gives a warning with the index, such as
			// ":7". Otherwise the device is asked to store the index while a loading dialog is
			// open, and only a reply of 0 adds the local row and starts the screenshot.
			DialogUtils.showInputDialog(context, context.getString(R.string.input_preset_index), "", "1~255", new DialogUtils.InputConfirmListener() {
				@Override
				public void onInputConfirmed(String editText) {
					int cmd;
					try {
						cmd = Integer.parseInt(editText);
					} catch(NumberFormatException e) {
						return;
					}
					if(cmd > 0 && cmd <= 255) {
						final PresetDb db = new PresetDb(context);
						if(db.findPreset(AppPreferences.getInstance().getRecentLoginUserId(context), device.getDeviceId(), 0, cmd) == null) {
			                loadingDialog = DialogUtils.showLoadingDialog(context);
							pendingPresetRequest.setDevicePreset(device.getDeviceId(), device.getPassword(),
									cmd, 0, 0, new DeviceCommands.FiveValueCallback() {
										@Override
										public void onResult(String deviceID, int result, int value1, int value2, int value3) {
							                // The loading dialog is dismissed for any reply,
							                // success or not.
							                if(loadingDialog != null) {
							                    loadingDialog.dismiss();
							                    loadingDialog = null;
							                }
											if(result == 0) {
								            	VideoUtils.takePresetScreenshot(device.getDeviceId(), 0, cmd, videoView.getRenderIndex(), new VideoUtils.PresetCaptureCallback() {
													@Override
													public void onResult(boolean success) {
								                		postOnUi(new Runnable() {
															@Override
															public void run() {
											            		topRecyclerView.getPresetView().loadPresets(device.getDeviceId());
															}
								                		});
													}
												});
												// The row is inserted with an empty name. The panel
												// reloads now and again once the screenshot
												// finishes.
												db.insertPreset(AppPreferences.getInstance().getRecentLoginUserId(context), device.getDeviceId(), 0, "", cmd);
							            		topRecyclerView.getPresetView().loadPresets(device.getDeviceId());
							            		ToastUtil.showShort(context, R.string.operator_success);
											} else {
							            		ToastUtil.showShort(context, R.string.operator_failed);
											}
										}
									});
						} else {
							ToastUtil.showShort(context, context.getString(R.string.warn_preset_index_already_exist)+":"+cmd);
						}
					}
				}
			}).getInputEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
			return false;
		}

		@Override
		public boolean onClearPresets() {
			DialogUtils.showConfirmDialog(context, R.string.clear_preset, R.string.sure_clear_preset, R.string.sure, R.string.cancel, new DialogUtils.ConfirmListener() {
				@Override
				public void onConfirm() {
					// Clears this device's local rows first, then sends index 0 with 2 to the
					// device and ignores the reply.
					PresetDb db = new PresetDb(context);
					db.deleteAll(AppPreferences.getInstance().getRecentLoginUserId(context), device.getDeviceId(), 0);
            		topRecyclerView.getPresetView().loadPresets(device.getDeviceId());
            		pendingRecordRequest.setDevicePreset(device.getDeviceId(), device.getPassword(), 0, 2, 0, new DeviceCommands.FiveValueCallback() {
						@Override
						public void onResult(String deviceID, int result, int value1, int value2, int value3) {
						}
					});
				}
			});
			return false;
		}
	}
}
