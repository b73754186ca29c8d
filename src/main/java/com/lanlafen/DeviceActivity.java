/*
 * Drives the main device screen. It shows the account's devices from DeviceManager in one
 * RecyclerView, which switches between a one-column list adapter and a two-column grid adapter,
 * filters them by a search keyword, and routes item taps to player, settings, playback, call or
 * offline screens. A left sliding menu holds account and app settings bars, and most of their
 * clicks go through barClickListener. Device refreshes, display-mode changes and token expiry
 * arrive as broadcasts and update the same adapters. The shared loadingDialog field marks a
 * pending asynchronous request, and each reply handler dismisses it and sets it back to null. Both
 * startup and resume send a logged-out user to the login screen.
 */
package com.lanlafen;

import com.tbruyelle.rxpermissions2.RxPermissions;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.lanlafen.adapter.DeviceGridAdapter;
import com.lanlafen.adapter.DeviceListAdapter;
import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.DeviceCommands;
import com.lanlafen.core.JNat;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.core.device.DeviceManager;
import com.lanlafen.device.settings.DeviceSettingsActivity;
import com.lanlafen.global.App;
import com.lanlafen.global.AppStorage;
import com.lanlafen.global.AppUpdateManager;
import com.lanlafen.global.Broadcasts;
import com.lanlafen.model.AppPreferences;
import com.lanlafen.model.BaseDatabase;
import com.lanlafen.util.DensityUtil;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.util.PermissionUtils;
import com.lanlafen.util.StringCodec;
import com.lanlafen.util.ToastUtil;
import com.lanlafen.lib.slidingmenu.SlidingMenu;
import com.lanlafen.lib.widget.PullRefreshLayout;
import com.lanlafen.video.Cut2VideoActivity;
import com.lanlafen.video.Nvr32VideoActivity;
import com.lanlafen.video.NvrVideoActivity;
import com.lanlafen.video.R4VideoActivity;
import com.lanlafen.video.x.XCallVideoActivity;
import com.lanlafen.video.x.XIpcVideoActivity;
import com.lanlafen.video.x.XReal2VideoActivity;
import com.lanlafen.widget.JBar;
import com.lanlafen.widget.JEdit;
import com.lanlafen.widget.JSwitch;
import com.lanlafen.widget.JTopBar;
import com.lanlafen.util.QrCodeUtils;
import com.x.ifhome.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Both adapters report item actions to this activity, so list and grid items share the handlers
 * below. The activity is also the click listener for the popup menu views.
 */
public class DeviceActivity extends BaseActivity  implements DeviceListAdapter.DeviceActionListener {
	/**
	 * Created in initData for this activity; requestStoragePermission uses it to ask for storage
	 * access.
	 */
	public static RxPermissions permissionUtil;
	DeviceGridAdapter gridDeviceAdapter;
	JTopBar topBar;
	Animation scaleInAnim, scaleOutAnim;
	/**
	 * Shared by the settings query, the QR code, the update check and the QR login. A non-null
	 * value means a reply is still awaited, and each handler dismisses it and sets it back to
	 * null.
	 */
	MaterialDialog loadingDialog;
	/**
	 * Kept so that onResume does not open a second notification prompt while one is still showing.
	 */
	MaterialDialog notificationDialog;
	/**
	 * Device whose settings were requested; onDeviceLoginResult compares each reply's device id
	 * against it.
	 */
	DeviceInfo selectedDevice;
	PullRefreshLayout refreshLayout;
	LinearLayout noDeviceView;
	JEdit searchEdit;
	SlidingMenu slidingMenu;
	
	LinearLayout menuLayout;
	RelativeLayout menuMask;
	TextView menuItem1;
	TextView menuItem2;
	TextView menuItem3;
	TextView menuItem4;
	
	JSwitch gridSwitch;
	JSwitch hardwareSwitch;
	JBar idBar;
	JBar emailBar;
	JBar updateBar;
	JBar logoutBar;
	JBar qrcodeBar;
	JBar feedbackBar;
	JBar securityBar;
	
	RecyclerView recyclerView;
	GridLayoutManager gridLayoutManager;
	DeviceListAdapter deviceAdapter;
	/**
	 * bindClient serves the bind flow and connectClient serves the version query. Each one is
	 * reset when its own loading dialog closes.
	 */
	DeviceCommands bindClient = new DeviceCommands();
	DeviceCommands connectClient = new DeviceCommands();
	/**
	 * hideMenu only animates the menu out while this is true, and clears it when it does.
	 */
	boolean menuOpen = false;
	
	@Override
	protected IntentFilter createIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Broadcasts.Actions.refreshDeviceAction);
		intentFilter.addAction(Broadcasts.Actions.deviceShowModeChangeAction);
		intentFilter.addAction(Broadcasts.Actions.tokenExpiredAction);
		return intentFilter;
	}

	@Override
	protected void initViews() {
		recyclerView = findViewById(R.id.recyclerView);
		// Starts at span count 1 and is set to 2 below when the grid preference is on. One layout
		// manager serves both adapters.
		gridLayoutManager = new GridLayoutManager(this, 1);  
		recyclerView.setLayoutManager(gridLayoutManager);
		recyclerView.addItemDecoration(new DeviceOffsetDecoration());
		deviceAdapter = new DeviceListAdapter(context);
		deviceAdapter.setDeviceActionListener(this);
		
		gridDeviceAdapter = new DeviceGridAdapter(context);
		gridDeviceAdapter.setDeviceActionListener(this);
		
		// Picks the adapter from the stored preference; onReceiveBroadcast makes the same choice
		// again when the display mode changes.
		if(AppPreferences.getInstance().isGridShow(context)) {
			recyclerView.setAdapter(gridDeviceAdapter);
			gridLayoutManager.setSpanCount(2);
		}
		else {
			recyclerView.setAdapter(deviceAdapter);
			gridLayoutManager.setSpanCount(1);
		}
		
		refreshLayout = findViewById(R.id.layout_refresh);
		refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
		    @Override
		    public void onRefresh() {
		    	// If refreshDeviceStatus(true) returns false, the spinner stops at once. Otherwise
		    	// it stops after at most 5000 ms, or earlier when onDeviceRefreshed clears it.
		    	if(!DeviceManager.getInstance().refreshDeviceStatus(true))
		    		refreshLayout.setRefreshing(false);
		    	else {
					postDelayedOnUi(new Runnable() {
						@Override
						public void run() {
							refreshLayout.setRefreshing(false);
						}
					}, 5000);
		    	}
		    }
		});
		
		topBar = findViewById(R.id.topBar);
		topBar.setOnRightButtonClickListener(new JTopBar.TopBarClickListener() {
			@Override
			public void onClick(View view) {
				startActivityOf(AddDeviceFirstActivity.class);
			}
		});
		
		topBar.setOnRightButton2ClickListener(new JTopBar.TopBarClickListener() {
			@Override
			public void onClick(View view) {
				// The panel screen needs at least two devices; with 0 or 1 a toast is shown
				// instead.
				if(DeviceManager.getInstance().getSortedDevices().size()<2) {
					ToastUtil.showShort(context, R.string.need_more_two_device_go);
				}
				else
					startActivityOf(DevicePanelAcitvity.class);
			}
		});
		
		topBar.setOnLeftButtonClickListener(new JTopBar.TopBarClickListener() {
			@Override
			public void onClick(View view) {
				slidingMenu.toggle();
			}
		});
		
		topBar.setOnLeftButton2ClickListener(new JTopBar.TopBarClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, QRScanActivity.class);
				// onActivityResult checks for request code 1 to handle the scanned text.
				startActivityForResult(intent, 1);
			}
		});
		
		menuLayout = findViewById(R.id.layout_menu);
		menuMask = findViewById(R.id.layout_menu_mask);
		menuItem1 = findViewById(R.id.text_menu1);
		menuItem2 = findViewById(R.id.text_menu2);
		menuItem3 = findViewById(R.id.text_menu3);
		menuItem4 = findViewById(R.id.text_menu4);
		
		scaleInAnim = AnimationUtils.loadAnimation(context, R.anim.anim_scale_in);
        scaleOutAnim = AnimationUtils.loadAnimation(context, R.anim.anim_scale_out);
		
		// These clicks reach onClick below. A tap on menuLayout itself falls to the default branch
		// there and does nothing.
		menuMask.setOnClickListener(this);
		menuLayout.setOnClickListener(this);
		menuItem1.setOnClickListener(this);
		menuItem2.setOnClickListener(this);
		menuItem3.setOnClickListener(this);
		menuItem4.setOnClickListener(this);
		
		noDeviceView = findViewById(R.id.layout_no_device);
		noDeviceView.setOnClickListener(this);
		

		// The adapters are filled here only when the stored recent user id is empty. Otherwise the
		// lists are filled by filterDevices in onResume or by onDeviceRefreshed.
		if(AppPreferences.getInstance().getRecentLoginUserId(context).equals("")) {
			deviceAdapter.setDevices(DeviceManager.getInstance().getSortedDevices());
			gridDeviceAdapter.setDevices(DeviceManager.getInstance().getSortedDevices());
		}
		
		searchEdit = findViewById(R.id.edit_search);
		searchEdit.setOnTextChangeListener(new JEdit.OnTextChangeListener() {
			@Override
			public void onTextChange(JEdit editText) {
				filterDevices();
			}
		});
	}
	
	/**
	 * Rebuilds both adapters from DeviceManager's sorted list. An empty keyword shows every
	 * device. Any other keyword keeps devices whose name contains it as a case-sensitive
	 * substring, then sorts the matches by DeviceInfo's natural order; for example, "Door" keeps
	 * "Front Door" but not "front door". noDeviceView is shown when the result is empty and hidden
	 * otherwise.
	 */
	private void filterDevices() {
		String keyword = searchEdit.getText().toString();

		if (keyword.equals("")) {
			deviceAdapter.setDevices(DeviceManager.getInstance().getSortedDevices());
			gridDeviceAdapter.setDevices(DeviceManager.getInstance().getSortedDevices());

			if (DeviceManager.getInstance().getSortedDevices().size() == 0) {
				noDeviceView.setVisibility(View.VISIBLE);
				return;
			}
		} else {
			List<DeviceInfo> matches = new ArrayList<>();
			List<DeviceInfo> list = DeviceManager.getInstance().getSortedDevices();

			for (DeviceInfo info : list) {
				if (info.getDeviceName().contains(keyword))
					matches.add(info);
			}

			Collections.sort(matches);

			deviceAdapter.setDevices(matches);
			gridDeviceAdapter.setDevices(matches);

			if (matches.size() == 0) {
				noDeviceView.setVisibility(View.VISIBLE);
				return;
			}
		}

		noDeviceView.setVisibility(View.GONE);
	}
	
	/**
	 * Does nothing while menuOpen is false. Otherwise it plays the scale-out animation, and only
	 * when the animation ends does it hide the mask and run the action, so the next screen opens
	 * once the menu is gone. A null action just closes the menu.
	 */
	private void hideMenu(final MenuAction action) {
		if(menuOpen) {
	        menuOpen = !menuOpen;
	        
	        // The listener is replaced on each call, so only the latest action runs when the
	        // shared animation ends.
	        scaleOutAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					menuMask.setVisibility(View.GONE);
					if(action!=null)
						action.onSelected();
				}
	        });
	        menuLayout.startAnimation(scaleOutAnim);
		}
	}
	
	@Override
	protected void initData() {
		// This layout holds the views that initViews and onResume look up with findViewById.
		setContentView(R.layout.activity_main);
		permissionUtil = new RxPermissions(this);
		
        slidingMenu = new SlidingMenu(this);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setShadowDrawable(R.drawable.shadow);        
        slidingMenu.setShadowWidth(DensityUtil.dp2px(this, 5));
        // The offset is a seventh of the display width in pixels. A 1080 px wide display gives
        // 1080/7 = 154 after integer division.
        slidingMenu.setBehindOffset(getWindowManager().getDefaultDisplay().getWidth()/7);
        slidingMenu.setFadeEnabled(true);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.setMenu(R.layout.activity_settings);
        slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				JBar barCloudCache = slidingMenu.findViewById(R.id.bar_cloud_cache);
				// The directory size is treated as bytes and divided twice by 1024 to get
				// megabytes. Above 1024 MB it is shown in gigabytes with one decimal. For example,
				// 2,147,483,648 bytes is 2048 MB, shown as "2.0GB", while 524,288,000 bytes shows
				// as "500.0MB".
				float size = (float)DensityUtil.getFileSize(new File(AppStorage.getCloudRecordDir()))/1024.0f/1024.0f;
				
				if(size>1024)
					barCloudCache.setDetailText(new DecimalFormat("0.0").format(size/1024.0f)+"GB");
				else
					barCloudCache.setDetailText(new DecimalFormat("0.0").format(size)+"MB");
			}
        });
        // The bars are wired before the login check, so the menu is set up even when the activity
        // is about to finish.
        initBars();

		// A logged-out user goes to the login screen, and this activity finishes before the
		// database, account binding and device refresh below run.
		if (!JNat.getInstance().isLoggedIn()) {
			startActivityOf(LoginActivity.class);
			finish();
			return;
		}

		//初始化数据库
		new BaseDatabase(context).close();
		// Binds the account of the stored recent user id, the same id that the menu's id bar
		// shows.
		App.instance.bindAccount(AppPreferences.getInstance().getRecentLoginUserId(context));
		
		// Passes false here, while the pull-to-refresh and offline-prompt paths pass true.
		DeviceManager.getInstance().refreshDeviceStatus(false);
		
		requestStoragePermission();
	}
	
	/**
	 * From API 30 this method only calls isExternalStorageManager and shows no dialog. From API 23
	 * to 29 it shows an explanation dialog, and only when PermissionUtils.shouldRequestPermission
	 * returns true. Confirming that dialog starts the runtime request.
	 */
	private void requestStoragePermission() {
		Log.e("www", ""+permissionUtil.isGranted("android.permission.WRITE_EXTERNAL_STORAGE"));
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			//android 11
			Environment.isExternalStorageManager();
		}
		else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PermissionUtils.shouldRequestPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
			DialogUtils.showConfirmTextDialogWithCancel(context,
					context.getString(R.string.request_permission_title),
					context.getString(R.string.app_name)+context.getString(R.string.request_permission1),
					context.getString(R.string.sure), context.getString(R.string.cancel),
					new DialogUtils.ConfirmListener() {
						@Override
						public void onConfirm() {
							// requestEach emits one result per permission, so this block runs once
							// for read and once for write. Each outcome, granted or denied, is
							// recorded with grantPermission under that permission's name.
							permissionUtil.requestEach("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE").subscribe(permissionResult -> {
								if (permissionResult.granted)  {
									AppPreferences.getInstance().grantPermission(context, permissionResult.name);
									Log.e("qq", ""+permissionResult.name+" granted");
								} else if (permissionResult.shouldShowRequestPermissionRationale){
									AppPreferences.getInstance().grantPermission(context, permissionResult.name);
									Log.e("qq", ""+permissionResult.name+" Denied1");
								} else {
									AppPreferences.getInstance().grantPermission(context, permissionResult.name);
									Log.e("qq", ""+permissionResult.name+" Denied2");
								}
							});
						}},new DialogUtils.CancelListener() {
						@Override
						public void onCancel() {
						}
					});
		}
	}
	
	@Override
	protected void onDeviceRefreshed() {
		refreshLayout.setRefreshing(false);
		
		String keyword = searchEdit.getText().toString();
		
		if(keyword.equals("")) {
			deviceAdapter.setDevices(DeviceManager.getInstance().getSortedDevices());
			gridDeviceAdapter.setDevices(DeviceManager.getInstance().getSortedDevices());
			
			if(DeviceManager.getInstance().getSortedDevices().size()==0) {
				noDeviceView.setVisibility(View.VISIBLE);			
				return;
			}
		}
		else {
			List<DeviceInfo> matches = new ArrayList<DeviceInfo>();
			List<DeviceInfo> list = DeviceManager.getInstance().getSortedDevices();
			
			for(DeviceInfo info:list) {
				if(info.getDeviceName().contains(keyword))
					matches.add(info);
			}
			
			Collections.sort(matches);
			
			deviceAdapter.setDevices(matches);
			gridDeviceAdapter.setDevices(matches);
			
			if(matches.size()==0) {
				noDeviceView.setVisibility(View.VISIBLE);			
				return;
			}
		}
		
		noDeviceView.setVisibility(View.GONE);
	}

	@Override
	protected void onReceiveBroadcast(Context context, Intent intent) {
		// Applies the current search keyword again to the latest device list.
		if(intent.getAction().equals(Broadcasts.Actions.refreshDeviceAction)) {
			filterDevices();
		}
		
		else if(intent.getAction().equals(Broadcasts.Actions.deviceShowModeChangeAction)) {
			// The menu's grid switch sends this after flipping the preference. Swapping the
			// adapter and span count here keeps the list in step with the stored mode.
			if(AppPreferences.getInstance().isGridShow(this.context)) {
				recyclerView.setAdapter(gridDeviceAdapter);
				gridLayoutManager.setSpanCount(2);				
			}
			else {
				recyclerView.setAdapter(deviceAdapter);
				gridLayoutManager.setSpanCount(1);
			}
		}
		
		else if(intent.getAction().equals(Broadcasts.Actions.tokenExpiredAction)) {
			// Unbinds the account, replaces this screen with the login screen, and then shows a
			// toast about the expired token.
			App.instance.unbindAccount();
			startActivityOf(LoginActivity.class);
			finish();
			ToastUtil.showLong(this.context,R.string.prompt_token_expired);
		}
	}
	
	@Override
	public void onEditClick(DeviceInfo device, int position) {
		Intent intent = new Intent(context,ModifyDeviceActivity.class);
		intent.putExtra("device", device);
		context.startActivity(intent);
	}
	
	@Override
	public void onSettingClick(DeviceInfo device, int position) {
		// An online device is queried for version and access level first, and onDeviceLoginResult
		// decides which screen follows. loadingDialog and selectedDevice are set before the
		// request so that its reply passes the checks there.
		if(device.isOnline()) {
			loadingDialog = DialogUtils.showLoadingDialog(context);
			selectedDevice = device;
			connectClient.getDeviceVersion(device.getDeviceId(), device.getPassword(), new DeviceCommands.DeviceVersionCallback() {
				@Override
				public void onResult(String deviceID, int ret, int deviceType, String version, int accessLevel, boolean bound, long expiredTime) {
					onDeviceLoginResult(deviceID, ret, deviceType, version, accessLevel, bound, expiredTime);
				}
			});
			// Closing the wait dialog resets connectClient. This also happens when
			// onDeviceLoginResult dismisses the dialog after a reply.
			loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					connectClient.reset();
				}
			});
		}
		else {
			// An offline device gets a two-button prompt. The first button refreshes device status
			// with the spinner; the second opens DeviceOfflineActivity for this device.
			DialogUtils.showConfirmDialogWithCancel(context,
					R.string.prompt, R.string.prompt_offline_to_set_wifi,
					R.string.refresh_device_state, R.string.repair_network,
						new DialogUtils.ConfirmListener() {
						@Override
						public void onConfirm() {
							refreshLayout.setRefreshing(true);
				
					    	if(!DeviceManager.getInstance().refreshDeviceStatus(true))
					    		refreshLayout.setRefreshing(false);
					    	else {
								postDelayedOnUi(new Runnable() {
									@Override
									public void run() {
										refreshLayout.setRefreshing(false);
									}
								}, 5000);
					    	}
						}
					},
					new DialogUtils.CancelListener() {
						@Override
						public void onCancel() {
							Intent intent = new Intent(DeviceActivity.this.context, DeviceOfflineActivity.class);
							intent.putExtra("device", device);
							startActivity(intent);
						}
					});
		}
	}
	
	@Override
	public void onItemClick(DeviceInfo device, int position) {
		// Picks the player screen from the numeric device type. Types 15, 19 and 18 each have
		// their own screen, 4, 6 and 14 share NvrVideoActivity, 13, 16 and 17 map to their own
		// screens, and every other type opens XIpcVideoActivity. For example, type 6 opens
		// NvrVideoActivity with the default transition, while type 19 opens XCallVideoActivity
		// sliding in from the bottom.
		if(device.isOnline()) {
			Intent intent = null;
			// only the X-series players slide in from the bottom
			boolean slideFromBottom = false;
			if(device.getDeviceType()==15)
				intent = new Intent(context, VideoMonitorActivity.class);
			else if(device.getDeviceType()==19) {
				intent = new Intent(context, XCallVideoActivity.class);
				slideFromBottom = true;
			}
			else if(device.getDeviceType()==18) {
				intent = new Intent(context, XReal2VideoActivity.class);
				slideFromBottom = true;
			}
			else if(device.getDeviceType()==4||device.getDeviceType()==13||device.getDeviceType()==6||device.getDeviceType()==14||device.getDeviceType()==16||device.getDeviceType()==17)
			{
				if(device.getDeviceType()==4||device.getDeviceType()==6||device.getDeviceType()==14)
				{
					intent = new Intent(context, NvrVideoActivity.class);
				}
				else
				{
					if(device.getDeviceType()==13)
						intent = new Intent(context, R4VideoActivity.class);
					else if(device.getDeviceType()==16)
						intent = new Intent(context, Nvr32VideoActivity.class);
						else if(device.getDeviceType()==17)
							intent = new Intent(context, Cut2VideoActivity.class);
							else
								intent = new Intent(context, XVideoActivity.class);
				}
			}
			else {
				intent = new Intent(context, XIpcVideoActivity.class);
				slideFromBottom = true;
			}
			
			// The device travels as the "device" extra, the same key used for the other device
			// screens launched here.
			intent.putExtra("device", device);
			context.startActivity(intent);		
			// overridePendingTransition must follow startActivity directly to apply to this
			// launch.
			if(slideFromBottom)
				overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
		}
		else {
			// The same offline prompt as in onSettingClick: refresh, or open the offline screen.
			DialogUtils.showConfirmDialogWithCancel(context,
					R.string.prompt, R.string.prompt_offline_to_set_wifi,
					R.string.refresh_device_state, R.string.repair_network,
						new DialogUtils.ConfirmListener() {
						@Override
						public void onConfirm() {
							refreshLayout.setRefreshing(true);
				
					    	if(!DeviceManager.getInstance().refreshDeviceStatus(true))
					    		refreshLayout.setRefreshing(false);
					    	else {
								postDelayedOnUi(new Runnable() {
									@Override
									public void run() {
										refreshLayout.setRefreshing(false);
									}
								}, 5000);
					    	}
						}
					},
					new DialogUtils.CancelListener() {
						@Override
						public void onCancel() {
							Intent intent = new Intent(DeviceActivity.this.context, DeviceOfflineActivity.class);
							intent.putExtra("device", device);
							startActivity(intent);
						}
					});
		}
	}
	
	@Override
	public void onCallClick(DeviceInfo device, int position) {
		Intent intent = new Intent(context, VideoCallActivity.class);
		intent.putExtra("device", device);
		context.startActivity(intent);
	}
	
	/**
	 * Wires the sliding menu's bars. Each switch's final listener is the dedicated one set after
	 * it, and the other bars use barClickListener.
	 */
	public void initBars() {
		slidingMenu.findViewById(R.id.bar_cloud_cache).setOnClickListener(barClickListener);
		
		gridSwitch = ((JBar)slidingMenu.findViewById(R.id.bar_switch_grid)).getSwitch();
		gridSwitch.setOnClickListener(barClickListener);
		
		// The switch starts from the stored grid preference.
		if(AppPreferences.getInstance().isGridShow(context))
			gridSwitch.setSwitch(true);
		else
			gridSwitch.setSwitch(false);
		
		gridSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Flips the stored preference and the switch, then broadcasts
				// deviceShowModeChangeAction, which onReceiveBroadcast handles by swapping the
				// adapter. For example, with grid on, a tap stores false, turns the switch off and
				// leads to the one-column list adapter.
				boolean isGridShow = AppPreferences.getInstance().isGridShow(DeviceActivity.this.context);
				if(isGridShow)
					AppPreferences.getInstance().setGridShow(DeviceActivity.this.context, false);
				else
					AppPreferences.getInstance().setGridShow(DeviceActivity.this.context, true);
				gridSwitch.setSwitch(!isGridShow);
				Broadcasts.broadcastAction(Broadcasts.Actions.deviceShowModeChangeAction);
			}
		});
		
		hardwareSwitch = ((JBar)slidingMenu.findViewById(R.id.bar_hardware)).getSwitch();
		hardwareSwitch.setOnClickListener(barClickListener);
		
		if(AppPreferences.getInstance().isHardwareDecodeEnabled(context))
			hardwareSwitch.setSwitch(true);
		else
			hardwareSwitch.setSwitch(false);
		
		hardwareSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Asks JNat for the opposite of the stored state and stores the call's return
				// value, not the requested value. The switch therefore turns on only when enabling
				// succeeds. For example, stored false leads to a request for true; if the call
				// returns false, false is stored and the switch stays off.
				boolean isHardwareDecodeEnable = AppPreferences.getInstance().isHardwareDecodeEnabled(context);
		
				boolean enableSuccess = JNat.getInstance().setHardwareDecodeEnable(!isHardwareDecodeEnable);
				AppPreferences.getInstance().setHardwareDecodeEnabled(DeviceActivity.this.context, enableSuccess);
			
				if(AppPreferences.getInstance().isHardwareDecodeEnabled(context))
					hardwareSwitch.setSwitch(true);
				else
					hardwareSwitch.setSwitch(false);
			}
		});
		
		idBar = slidingMenu.findViewById(R.id.bar_id);
		// With a nickname, the id bar reads "userId(nickname)", for example "1001(nick)", and the
		// email bar is hidden. Without one, only the user id is shown and the email bar stays
		// visible.
		if(!"".equals(AppPreferences.getInstance().getRecentLoginNickname(context)))
			idBar.setDetailText(AppPreferences.getInstance().getRecentLoginUserId(context) + "("+AppPreferences.getInstance().getRecentLoginNickname(context)+")");
		else
			idBar.setDetailText(AppPreferences.getInstance().getRecentLoginUserId(context));
		emailBar = slidingMenu.findViewById(R.id.bar_email);
		emailBar.setDetailText(AppPreferences.getInstance().getRecentLoginEmail(context));

		if(!"".equals(AppPreferences.getInstance().getRecentLoginNickname(context)))
			emailBar.setVisibility(View.GONE);

		updateBar = slidingMenu.findViewById(R.id.bar_update);
		updateBar.setOnClickListener(barClickListener);
		updateBar.setDetailText("V24.6.18");
		
		logoutBar = slidingMenu.findViewById(R.id.bar_log_out);
		logoutBar.setOnClickListener(barClickListener);
		
		qrcodeBar = slidingMenu.findViewById(R.id.bar_qrcode);
		qrcodeBar.setOnClickListener(barClickListener);
		
		feedbackBar = slidingMenu.findViewById(R.id.bar_feedback);
		feedbackBar.setOnClickListener(barClickListener);
		
		securityBar = slidingMenu.findViewById(R.id.bar_security);
		securityBar.setOnClickListener(barClickListener);
	}
	
	private long lastClickTime = 0;
	/**
	 * Handles the menu bars by view id; ids not listed here do nothing.
	 */
	private View.OnClickListener barClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch(view.getId()) {
			case R.id.bar_cloud_cache:
				startActivityOf(CloudCacheActivity.class);
				break;
			case R.id.bar_log_out:
				// Logout order: unbind the account, log out in JNat, then open the login screen
				// and finish this one.
				App.instance.unbindAccount();
				JNat.getInstance().logout();
				startActivityOf(LoginActivity.class);
				finish();
				break;
			case R.id.bar_qrcode:
				loadingDialog = DialogUtils.showLoadingDialog(context);
				JNat.getInstance().getUserInfo(new JNat.UserInfoCallback() {
					@Override
					public void onSuccess(String accountName,long accountID) {
						if(loadingDialog!=null) {
							loadingDialog.dismiss();
							loadingDialog = null;
						}
						// Before encoding, the content is "share+", the account name, "+" and the
						// stored recent user id, for example "share+acct+1001". Its UTF-8 bytes
						// are then encoded with StringCodec; if getBytes threw, the plain text
						// would be kept.
						String codeContent="share+"+accountName+"+"+AppPreferences.getInstance().getRecentLoginUserId(context);
						try {
							codeContent = StringCodec.encode(codeContent.getBytes("utf-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// Rendered at size 300, with the decoded launcher icon also passed to
						// createQrCodeBitmap.
						Bitmap qrCode = QrCodeUtils.createQrCodeBitmap(codeContent, 300,
								BitmapFactory.decodeResource(DeviceActivity.this.getResources(), R.drawable.ic_launcher));					
						MaterialDialog dialog = new MaterialDialog.Builder(context)
					    .limitIconToDefaultSize().title(R.string.my_qrcode)
					    .customView(R.layout.dialog_qrcode, true)
					    .positiveText(R.string.close)   
					    .callback(new MaterialDialog.ButtonCallback(){
						    @Override
						    public void onNegative(MaterialDialog dialog) {
						    }
						    @Override
						    public void onNeutral(MaterialDialog dialog) {
						    }

						    @Override
						    public void onPositive(MaterialDialog dialog) {
						    }
					    })
					    .build();

						// The dialog_qrcode layout supplies the image and text views; the text is
						// cleared and only the code image is shown.
						ImageView codeImageView = dialog.getCustomView().findViewById(R.id.imageView);
						TextView codeTextView = dialog.getCustomView().findViewById(R.id.textView);
						codeImageView.setImageBitmap(qrCode);
						codeTextView.setText("");
						dialog.show();
					}
					@Override
					public void onError(int ret) {
						if(loadingDialog!=null) {
							loadingDialog.dismiss();
							loadingDialog = null;
						}
						// On failure, the JNat return code follows the failure message after a
						// colon.
						ToastUtil.showShort(context, context.getString(R.string.operator_failed)+":"+ret);
					}
				});
				break;
			case R.id.bar_feedback:
				startActivityOf(FeedbackActivity.class);
				break;
			case R.id.bar_security:
				startActivityOf(SecurityActivity.class);
				break;
			case R.id.bar_update:
				// This wait dialog stays set until onUpdateChecked, which uses its presence to
				// decide whether to show the up-to-date toast.
				loadingDialog = DialogUtils.showLoadingDialog(context);
				AppUpdateManager.getInstance().checkForUpdate();
				break;
			}
		}
	};
	
	/**
	 * Handles the getDeviceVersion reply for the settings flow. A null loadingDialog means the
	 * wait was dismissed or cancelled, so a late reply is dropped. A reply for any device other
	 * than selectedDevice is ignored as well. Both checks must run before the dialog is dismissed
	 * below.
	 */
	protected void onDeviceLoginResult(String deviceID, int ret, int deviceType, String version, int accessLevel, boolean bound, long expiredTime) {
		if(loadingDialog==null)
			return;
			
		if(!selectedDevice.getDeviceId().equals(deviceID))
			return;
		
		if(loadingDialog!=null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		
		// ret 0: the parsed version, expiry and access level are stored in DeviceManager first.
		// The device is then read back from DeviceManager, so the settings screen gets the updated
		// record. The access level is passed on as "accessLevel".
		if(ret==0) {
			DeviceManager.getInstance().setDeviceValue(selectedDevice.getDeviceId(), JNat.getInstance().parseVersion(version));
			DeviceManager.getInstance().setDeviceExpiry(selectedDevice.getDeviceId(), expiredTime);
			DeviceManager.getInstance().setDeviceState(selectedDevice.getDeviceId(), accessLevel);
			Intent intent = new Intent(context, DeviceSettingsActivity.class);
			selectedDevice.setDeviceType(deviceType);
			intent.putExtra("device", DeviceManager.getInstance().getDevice(deviceID));
			intent.putExtra("accessLevel", accessLevel);
			context.startActivity(intent);	
		}
		else if(ret==2) {
			// A reply of ret 2 opens the wrong-password prompt. The typed password is saved to the
			// device record and the same query is sent again, with its reply routed back here. The
			// prompt therefore returns for as long as the reply is 2.
			DialogUtils.showInputDialog(context, context.getString(R.string.error_device_password),
					context.getString(R.string.input_correct_device_password),"", new DialogUtils.InputConfirmListener() {				
				@Override
				public void onInputConfirmed(String password) {
					selectedDevice.setPassword(password);
					DeviceManager.getInstance().updateDevice(selectedDevice);
					
					// Setting loadingDialog again before the request lets the retried reply pass
					// the null check at the top.
					loadingDialog = DialogUtils.showLoadingDialog(context);
					connectClient.getDeviceVersion(selectedDevice.getDeviceId(), selectedDevice.getPassword(), new DeviceCommands.DeviceVersionCallback() {
						@Override
						public void onResult(String deviceID, int ret, int deviceType, String version, int accessLevel, boolean bound, long expiredTime) {
							onDeviceLoginResult(deviceID, ret, deviceType, version, accessLevel, bound, expiredTime);
						}
					});
					loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialogInterface) {
							connectClient.reset();
						}
					});
				}
			});
		}
		else if(ret==8) {
			// For ret 8, an unbound device gets a bind dialog whose input is sent to bindDevice,
			// and a bound one gets the no_permission prompt.
			if(!bound) {
				DialogUtils.showInputDialog(context, context.getString(R.string.bind_device),
						context.getString(R.string.prompt_bind_device),"", new DialogUtils.InputConfirmListener() {				
					@Override
					public void onInputConfirmed(String password) {
						loadingDialog = DialogUtils.showLoadingDialog(context);
						// Dismissing this wait, by the user or after the bind reply, resets
						// bindClient.
						loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialogInterface) {
								bindClient.reset();
							}
						});
						bindClient.bindDevice(deviceID, password, new DeviceCommands.BindDeviceCallback() {
							@Override
							public void onBindDeviceResult(String deviceId, final int ret, int subret, int index) {
								if(loadingDialog!=null) {
									loadingDialog.dismiss();
									loadingDialog = null;
								}
								
								// Bind results: 0 shows success, 2 shows the wrong device password
								// message, and any other value shows a generic failure toast.
								if(ret==0)
									ToastUtil.showShort(context, R.string.operator_success);
								else if(ret==2)
									ToastUtil.showShort(context, R.string.error_device_password);
								else
									ToastUtil.showShort(context, R.string.operator_failed);
							}
						});				
					}
				});
			}
			else {
				DialogUtils.showPromptDialog(DeviceActivity.this.context, R.string.no_permission, null);
			}
		}
		else {
			// Any other ret gives a generic failure toast.
			ToastUtil.showShort(context, R.string.operator_failed);
		}
	}

	@Override
	public void onPlaybackClick(DeviceInfo device, int position) {
		Intent intent = new Intent(context, PlaybackListActivity.class);
		intent.putExtra("device", device);
		context.startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes from both QR scan launches: the top bar's second left button and
		// the third menu item.
		if(requestCode==1) {
			if(data!=null) {
				String id = data.getStringExtra("scanID");
				Log.e("my", "scan:"+id);
				// The scanned text is split on "_". Exactly two parts with "pcwinlogin" or
				// "tvlogin" first mean a login code; for example, "tvlogin_ab12" logs in with
				// "ab12". Anything else, such as "a_b_c" with three parts, is checked as a device
				// id and, if valid, opens AddDeviceFirstActivity with it as "deviceID".
				String[] sp = id.split("_");
				if (sp.length == 2 && (sp[0].equals("pcwinlogin")||sp[0].equals("tvlogin"))) {
					loadingDialog = DialogUtils.showLoadingDialog(context);
					JNat.getInstance().qrCodeLogin(sp[1], new JNat.QrCodeLoginCallback() {
						@Override
						public void onSuccess() {
							if(loadingDialog!=null) {
								loadingDialog.dismiss();
								loadingDialog = null;
							}
							ToastUtil.showShort(context, R.string.login_success);
						}
						@Override
						public void onError(int ret) {
							if(loadingDialog!=null) {
								loadingDialog.dismiss();
								loadingDialog = null;
							}
							// Return code 124 gets the expired-code message and other codes get
							// the generic login failure, each followed by the code.
							if(ret == 124)
								loadingDialog = DialogUtils.showPromptMessageDialog(context, context.getString(R.string.error_qrcode_expired)+":"+ret, new DialogUtils.ConfirmListener() {
									@Override
									public void onConfirm() {
									}
								});
							else
								loadingDialog = DialogUtils.showPromptMessageDialog(context, context.getString(R.string.login_failed)+":"+ret, new DialogUtils.ConfirmListener() {
									@Override
									public void onConfirm() {
									}
								});
						}

					});
				}
				else {
					if(DensityUtil.isDeviceId(id)) {
						Intent intent = new Intent(context, AddDeviceFirstActivity.class);
						intent.putExtra("deviceID", id);
						context.startActivity(intent);	
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		MenuAction action = null;
		switch(view.getId()) {
		case R.id.layout_menu_mask:
			break;
		case R.id.text_menu1:
			action = new MenuAction() {
				@Override
				public void onSelected() {
					startActivityOf(AddDeviceFirstActivity.class);			
				}
			};
			break;
		case R.id.text_menu2:
			action = new MenuAction() {
				@Override
				public void onSelected() {
					startActivityOf(APSearchActivity.class);			
				}
			};
			break;
		case R.id.text_menu3:
			action = new MenuAction() {
				@Override
				public void onSelected() {
					Intent intent = new Intent(context, QRScanActivity.class);
					startActivityForResult(intent, 1);
				}
			};
			break;
		case R.id.text_menu4:
			action = new MenuAction() {
				@Override
				public void onSelected() {
					startActivityOf(QRSetWifiActivity.class);
				}
			};
			break;
		case R.id.layout_no_device:
			startActivityOf(AddDeviceFirstActivity.class);
			return;
		default:
			return;
		}
		hideMenu(action);
	}
	
	private interface MenuAction {
		void onSelected();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();

		JBar barCloudCache = slidingMenu.findViewById(R.id.bar_cloud_cache);
		barCloudCache.setVisibility(View.GONE);
		// The same bytes-to-MB/GB calculation as in the menu's opened listener.
		float size = (float)DensityUtil.getFileSize(new File(AppStorage.getCloudRecordDir()))/1024.0f/1024.0f;
		
		if(size>1024)
			barCloudCache.setDetailText(new DecimalFormat("0.0").format(size/1024.0f)+"GB");
		else
			barCloudCache.setDetailText(new DecimalFormat("0.0").format(size)+"MB");

		long currentTime = System.currentTimeMillis();
		// 60*1000*60 is 3,600,000 ms, one hour. The current time is stored before the check
		// starts, so a resume 30 minutes later skips it.
		if(currentTime-AppPreferences.getInstance().getLastCheckAppUpdateTime(context)>60*1000*60) {
			AppPreferences.getInstance().setLastCheckAppUpdateTime(context, currentTime);
			AppUpdateManager.getInstance().checkForUpdate();
		}

		filterDevices();
		
		if (!JNat.getInstance().isLoggedIn()) {
			startActivityOf(LoginActivity.class);
			finish();
			return;
		}

		// Prompts only when ensureNotificationChannel returns false, and not while an earlier
		// prompt is still showing, so repeated resumes don't stack dialogs.
		if (!App.ensureNotificationChannel()) {
			if (notificationDialog == null || !notificationDialog.isShowing()) {
				notificationDialog = DialogUtils.showConfirmDialogWithCancel(context,
						R.string.prompt, R.string.prompt_enable_notification,
						R.string.sure, R.string.cancel,
						new DialogUtils.ConfirmListener() {
							@Override
							public void onConfirm() {
								try {
									Intent intent = new Intent();
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									// The settings screen depends on the API level: app details
									// from API 26, app notification settings with package and uid
									// extras from API 21, and app details again from API 9.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
										intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
										intent.setData(Uri.fromParts("package", context.getPackageName(), null));
										context.startActivity(intent);
									} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
										intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
										intent.putExtra("app_package", context.getPackageName());
										intent.putExtra("app_uid", context.getApplicationInfo().uid);
										context.startActivity(intent.putExtra("android.provider.extra.APP_PACKAGE", DeviceActivity.this.getPackageName()));
									} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
										intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.setData(Uri.fromParts("package", getPackageName(), null));
										context.startActivity(intent);
									}
								} catch (Exception e) {
								}
							}
						},
						new DialogUtils.CancelListener() {
							@Override
							public void onCancel() {
							}
						});
			}
		}
	}

	@Override
	public void onUpdateChecked(boolean hasUpdate, String version, String detail) {
		if(loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
			if(!hasUpdate)
				ToastUtil.showShort(DeviceActivity.this, R.string.current_is_latest_version);
		}
		super.onUpdateChecked(hasUpdate, version, detail);
	}

	/**
	 * Adds spacing around each item. It reads the grid preference on every layout pass, so the
	 * spacing matches the adapter currently shown.
	 */
	public class DeviceOffsetDecoration extends RecyclerView.ItemDecoration{

		@Override
		public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
			super.getItemOffsets(rect, view, recyclerView, state);

			int itemPosition = recyclerView.getChildAdapterPosition(view);
			if(AppPreferences.getInstance().isGridShow(context)) {
				recyclerView.getChildAdapterPosition(view);
				
				rect.top = DensityUtil.dp2px(context, 5);
			    // In grid mode with two columns, even positions sit in the left column and get 5
			    // dp on the left and 2 dp on the right; odd positions mirror that. Columns are
			    // therefore 4 dp apart, with 5 dp at the screen edges. For example, position 3 is
			    // odd: left 2 dp, right 5 dp.
			    if(itemPosition%2==0) {
				    rect.left = DensityUtil.dp2px(context, 5);
				    rect.right = DensityUtil.dp2px(context, 2);
			    } else {
				    rect.left = DensityUtil.dp2px(context,2);
				    rect.right = DensityUtil.dp2px(context, 5);
			    }
			}
			else {
			    // List mode: 6 dp above each row and 5 dp on both sides.
			    rect.top = DensityUtil.dp2px(context,6);
			    rect.left = DensityUtil.dp2px(context,5);
			    rect.right = DensityUtil.dp2px(context,5);
			}
	    }
	}
}
