/*
 * Grabs the current decoded frame of a video channel from the native player, turns it into a
 * bitmap and stores it as a device thumbnail, a preset image or a timestamped snapshot. It also
 * tears down playback, slides control panels in and out, and turns on-screen camera button events
 * into pan, zoom and focus commands. Each capture method starts a worker thread and calls
 * JNat.getArgbData to fill an int buffer and a two-element size array. It then builds an ARGB_8888
 * bitmap, hands it to AppStorage and recycles it. The only shared state is four lazily loaded
 * static animations, used by the panel helper.
 */
package com.lanlafen.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.lanlafen.core.DeviceCommands;
import com.lanlafen.core.JNat;
import com.lanlafen.core.JVideoView;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.global.AppStorage;
import com.lanlafen.global.Broadcasts;
import com.lanlafen.global.DeviceFeatures;
import com.lanlafen.util.ToastUtil;
import com.lanlafen.video.widget.DeviceControlView;
import com.lanlafen.widget.FlickerView;
import com.lanlafen.widget.ZoomView;
import com.x.ifhome.R;

/**
 * Holds only static helpers and two nested listener classes, so there is nothing to construct; the
 * static animation fields are the only state shared between callers.
 */
public class VideoUtils {

    /**
     * 截图，获取指定视频通道的视频流的ARGB数据，保存到本地。
     */
    public static void takeScreenshot(final String deviceID, final int channel, final int deviceType, final int streamID) {
        // The capture runs on a new thread so the native copy and the file write stay off the
        // caller's thread; the method returns at once and reports success only through the
        // broadcast below.
        new Thread() {
            @Override
            public void run() {
                Log.e("VideoUtils", "capture header deviceID:" + deviceID + " channelID:" + channel);

                // Device types 4, 13, 6, 14 and 16 take the per-channel path with a 1280*720 pixel
                // buffer; any other type uses the larger buffer and one file per device.
                if (deviceType == 4 || deviceType == 13 || deviceType == 6 || deviceType == 14 || deviceType == 16) {
                    int[] size = new int[2];
                    // size receives width in size[0] and height in size[1] from the native call;
                    // the buffer length is also passed as its capacity so the native side knows
                    // how many pixels it may write.
                    int[] argb = new int[1280 * 720];
                    // A false return means no frame could be read; only a log line is written, and
                    // no file or broadcast follows.
                    if (JNat.getInstance().getArgbData(channel, argb, 1280 * 720, size, streamID)) {
                        // The bitmap is built from the buffer using the reported dimensions, so
                        // size[0]*size[1] must not exceed the pixels actually written.
                        Bitmap bitmap = Bitmap.createBitmap(argb, size[0], size[1], Bitmap.Config.ARGB_8888);
                        // The thumbnail is keyed by device and channel, e.g. device "A1" on
                        // channel 2 is saved as "A1_2.cache", so each channel of these device
                        // types keeps its own image.
                        AppStorage.saveHeader(bitmap, deviceID + "_" + channel + ".cache");
                        // The bitmap is recycled right after saving to free its pixel memory,
                        // since a frame this size is large and capture may be repeated.
                        bitmap.recycle();

                        // Tells listeners that this device's thumbnail changed; the device id is
                        // the only extra, so receivers must look the image up themselves.
                        Intent intent = new Intent(Broadcasts.Actions.refreshDeviceAction);
                        intent.putExtra("deviceID", deviceID);
                        Broadcasts.broadcast(intent);


                        Log.e("VideoUtils", "screenshot success");
                    } else {
                        Log.e("VideoUtils", "screenshot failed");
                    }
                } else {
                    int[] size = new int[2];
                    // Same capture as above but with a larger buffer, matching the capacity value
                    // passed on the next line.
                    int[] argb = new int[8355840];
                    if (JNat.getInstance().getArgbData(channel, argb, 8355840, size, streamID)) {
                        Bitmap bitmap = Bitmap.createBitmap(argb, size[0], size[1], Bitmap.Config.ARGB_8888);
                        // Here the file name has no channel part, e.g. "A1.cache", so every
                        // channel of such a device writes the same thumbnail and the last capture
                        // wins.
                        AppStorage.saveHeader(bitmap, deviceID + ".cache");
                        bitmap.recycle();

                        Intent intent = new Intent(Broadcasts.Actions.refreshDeviceAction);
                        intent.putExtra("deviceID", deviceID);
                        Broadcasts.broadcast(intent);


                        Log.e("VideoUtils", "screenshot success");
                    } else {
                        Log.e("VideoUtils", "screenshot failed");
                    }
                }

            }
        }.start();
    }

    //预置拍照
    public static void takePresetScreenshot(final String deviceID, final int channel, final int index, final int streamID, final PresetCaptureCallback callback) {
        // Runs on its own thread; the callback below is therefore invoked on that worker thread,
        // not on the thread that called this method.
        new Thread() {
            @Override
            public void run() {
                Log.e("VideoUtils", "capture preset deviceID:" + deviceID + " index:" + index);


                int[] size = new int[2];
                // 2880*2880 = 8294400 pixels; this is the capacity handed to the native call, and
                // frames must fit within it.
                int[] argb = new int[2880 * 2880];
                if (JNat.getInstance().getArgbData(channel, argb, 2880 * 2880, size, streamID)) {
                    Bitmap bitmap = Bitmap.createBitmap(argb, size[0], size[1], Bitmap.Config.ARGB_8888);
                    // Preset images are keyed by device, channel and preset index, e.g. device
                    // "A1", channel 0, index 3 gives "A1_0_3.jpg", so saving the same index again
                    // replaces the earlier image.
                    AppStorage.savePreset(bitmap, deviceID + "_" + channel + "_" + index + ".jpg");
                    bitmap.recycle();

                    Log.e("VideoUtils", "screenshot success:" + size[0] + " " + size[1]);

                    // A null callback is allowed; the capture and save still happen, but nobody is
                    // told the outcome.
                    if (callback != null ) {
                        callback.onResult(true);
                    }
                } else {
                    Log.e("VideoUtils", "screenshot failed");
                    if (callback != null ) {
                        callback.onResult(false);
                    }
                }

            }
        }.start();
    }

    /**
     * Saves a user snapshot with a timestamped name, so captures never overwrite each other; some
     * frame sizes are rescaled first. Like the other captures it works on a new thread and reports
     * through the callback on that thread.
     */
    public static void saveSnapshot(final String deviceID, final int channel, final int deviceType, final int streamID, final CaptureCallback callback) {
        new Thread() {
            @Override
            public void run() {

                int[] size = new int[2];
                // Buffer length and the capacity passed on the next line must stay equal,
                // otherwise the native side could be told it has more room than exists.
                int[] argb = new int[8355840];
                if (JNat.getInstance().getArgbData(channel, argb, 8355840, size, streamID)) {
                    Bitmap bitmap = Bitmap.createBitmap(argb, size[0], size[1], Bitmap.Config.ARGB_8888);

                    // For types 4, 13, 6 and 14 the frame is saved unchanged; type 16 is not in
                    // this list, so it falls through to the size checks below.
                    if ((deviceType == 4) || (deviceType == 13) || (deviceType == 6) || (deviceType == 14)) {
                        // The file name is device id plus the current time in milliseconds, e.g.
                        // "A1_1700000000000.jpg"; two snapshots in the same millisecond would
                        // share a name.
                        AppStorage.saveScreenshot(bitmap, deviceID + "_" + System.currentTimeMillis() + ".jpg");
                        bitmap.recycle();
                    } else {
                        // A 640x480 frame is redrawn into a 640x360 bitmap: the full source
                        // rectangle is scaled into the smaller destination, so the image is
                        // squeezed vertically rather than cropped.
                        if (size[0] == 640 && size[1] == 480) {
                            Paint paint = new Paint();
                            Bitmap target = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(target);
                            Rect src = new Rect(0, 0, 640, 480);
                            Rect dst = new Rect(0, 0, 640, 360);
                            // drawBitmap with a source and destination Rect scales the whole
                            // source to fill the destination; the default Paint applies no
                            // filtering.
                            canvas.drawBitmap(bitmap, src, dst, paint);


                            AppStorage.saveScreenshot(target, deviceID + "_" + System.currentTimeMillis() + ".jpg");
                            // Both the source frame and the scaled copy are recycled once the copy
                            // is saved, since the copy is a separate bitmap.
                            bitmap.recycle();
                            target.recycle();

                        } else if (size[0] == 2560 && size[1] == 1920) {
                            // For a 2560x1920 frame, device ids starting with "PQ" get a different
                            // output size from all other devices.
                            if (deviceID.startsWith("PQ")) {
                                Paint paint = new Paint();
                                // 2560x1920 is stretched to 3840x2160, scaling width by 1.5 and
                                // height by 1.125.
                                Bitmap target = Bitmap.createBitmap(3840, 2160, Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(target);
                                Rect src = new Rect(0, 0, 2560, 1920);
                                Rect dst = new Rect(0, 0, 3840, 2160);
                                canvas.drawBitmap(bitmap, src, dst, paint);


                                AppStorage.saveScreenshot(target, deviceID + "_" + System.currentTimeMillis() + ".jpg");
                                bitmap.recycle();
                                target.recycle();

                            } else {
                                Paint paint = new Paint();
                                // Other devices keep the 1920 rows and widen 2560 to 3414 columns,
                                // a width to height ratio of about 1.78.
                                Bitmap target = Bitmap.createBitmap(3414, 1920, Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(target);
                                Rect src = new Rect(0, 0, 2560, 1920);
                                Rect dst = new Rect(0, 0, 3414, 1920);
                                canvas.drawBitmap(bitmap, src, dst, paint);


                                AppStorage.saveScreenshot(target, deviceID + "_" + System.currentTimeMillis() + ".jpg");
                                bitmap.recycle();
                                target.recycle();

                            }

                        } else {
                            // Any other frame size is saved exactly as captured, with no
                            // rescaling.
                            AppStorage.saveScreenshot(bitmap, deviceID + "_" + System.currentTimeMillis() + ".jpg");
                            bitmap.recycle();
                        }
                    }

                    // Success is reported only after the save call returns; the callback gets no
                    // file name, only the outcome.
                    if (callback != null) {
                        callback.onResult(true);
                    }
                } else {
                    // Reached only when the native frame read fails; nothing is written in that
                    // case.
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }

            }
        }.start();
    }


    /**
     * Receives the outcome of a preset capture; it is called on the capture's worker thread, so UI
     * work inside it needs to move to the main thread.
     */
    public interface PresetCaptureCallback {
        public void onResult(boolean success);
    }

    /**
     * Receives the outcome of a timestamped snapshot; like the preset callback, it runs on the
     * worker thread that did the capture.
     */
    public interface CaptureCallback {
        public void onResult(boolean success);
    }

    /**
     * Stops the flicker animation, hides the panel, then stops recording and disconnects before
     * resetting the view's play url to the device id.
     */
    public static void stopPlayback(DeviceInfo device, JVideoView videoView, FlickerView flickerView, LinearLayout videoPanel) {
        flickerView.stop();
        videoPanel.setVisibility(View.GONE);

        // Calls stop on channel indices 0 to 31 for this device, whether or not a recording is
        // active on each.
        for (int i = 0; i < 32; i++) {
            JNat.getInstance().stopRecordMp4(device.getDeviceId(), i);
        }
        // Drops every native connection, not only this device's, so any other stream open at the
        // time is closed as well.
        JNat.getInstance().disconnectAll();
        // The view's play url is set back to the bare device id after the disconnect.
        videoView.setPlayUrl(device.getDeviceId());
    }

    /**
     * Same teardown as stopPlayback, but also stops a second flicker view and hides a second panel
     * before recordings and connections are closed.
     */
    public static void stopPlaybackWithPanels(DeviceInfo device, JVideoView videoView, FlickerView flickerView, LinearLayout videoPanel, FlickerView flickerView2, LinearLayout videoPanel2) {
        flickerView.stop();
        videoPanel.setVisibility(View.GONE);
        flickerView2.stop();
        videoPanel2.setVisibility(View.GONE);

        for (int i = 0; i < 32; i++) {
            JNat.getInstance().stopRecordMp4(device.getDeviceId(), i);
        }
        JNat.getInstance().disconnectAll();
        videoView.setPlayUrl(device.getDeviceId());
    }

    /**
     * Loaded once on the first animateLayoutVisibility call and reused by every later call,
     * whatever context it passes.
     */
    private static Animation slideInBottom = null;
    private static Animation slideOutBottom = null;
    private static Animation slideInTop = null;
    private static Animation slideOutTop = null;


    /**
     * Shows a layout with a slide-in from the bottom or hides it with a slide-out; calls that
     * would not change visibility do nothing, so repeated calls don't restart the animation.
     */
    public static void animateLayoutVisibility(Context context, boolean visible, LinearLayout layoutToAnimate) {
        // 检查是否已经初始化了动画
        if (slideInBottom == null) {
            // The animations are loaded from the context passed on the first call only; later
            // contexts are not used for loading.
            slideInBottom = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
            slideOutBottom = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom);
            slideInTop = AnimationUtils.loadAnimation(context, R.anim.slide_in_top);
            slideOutTop = AnimationUtils.loadAnimation(context, R.anim.slide_out_top);
        }

        // 如果是要显示布局
        if (visible) {
            // The slide-in only runs when the layout is GONE; an INVISIBLE layout is left as it
            // is.
            if (layoutToAnimate.getVisibility() == View.GONE) {
                layoutToAnimate.setVisibility(View.VISIBLE);
                layoutToAnimate.startAnimation(slideInBottom);
            }
        } else { // 如果是要隐藏布局
            // The slide-out only runs when the layout is currently VISIBLE; the layout is set to
            // GONE at once rather than when the animation ends.
            if (!visible && layoutToAnimate.getVisibility() == View.VISIBLE) {
                layoutToAnimate.startAnimation(slideOutBottom);
                layoutToAnimate.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Maps each button event of the device control view to a camera command; all handlers follow
     * one pattern: pick the screen index, then send a pan, zoom or focus command for this device
     * with its password.
     */
    public static class DeviceControlListener implements DeviceControlView.DeviceControlListener {
        /**
         * The device the commands go to; its type decides how the screen index is chosen and its
         * model decides the pan power.
         */
        DeviceInfo channel = null;
        JVideoView videoView;
        DeviceCommands controller;
        Context context;

        public DeviceControlListener(Context context, DeviceInfo channel, JVideoView videoView, DeviceCommands controller) {
            this.channel = channel;
            this.videoView = videoView;
            this.controller = controller;
            this.context = context;
        }

        /**
         * Lets the owner react to the voice button: onStart on press, onStop on release.
         */
        public static interface ControlCallback {
            void onStart();

            void onStop();
        }

        /**
         * Optional; when null, voice press and release events are ignored.
         */
        private ControlCallback listener;

        public void setListener(ControlCallback listener) {
            this.listener = listener;
        }

        /**
         * Voice press does not send any device command here; it only notifies the registered
         * ControlCallback.
         */
        @Override
        public void onVoicePress() {

            if (listener != null) {
                listener.onStart();
            }
        }

        /**
         * Pairs with onVoicePress; the callback's onStop is invoked so the owner can end what it
         * started.
         */
        @Override
        public void onVoiceRelease() {
            if (listener != null) {
                listener.onStop();
            }
        }

        /**
         * For device types 13, 4, 6 and 14 the command targets the view's full-screen index, e.g.
         * type 4 with full-screen index 2 gives screenID 2; any other type always uses 0.
         */
        @Override
        public void onPanTopClick() {
            int screenID = channel.getDeviceType() == 13 || channel.getDeviceType() == 4 || channel.getDeviceType() == 6 || channel.getDeviceType() == 14 ? videoView.getFullScreenIndex() : 0;
            // A short click sends code 0 with the maximum power that DeviceFeatures reports for
            // this model; the move result is ignored.
            controller.moveCameraWithTime(channel.getDeviceId(), channel.getPassword(), screenID, 0, DeviceFeatures.getInstance().getMaxPower(channel.getModel()), new DeviceCommands.MoveCameraCallback() {
                @Override
                public void onMoveCameraResult(String uuid, int ptz) {
                }
            });
        }

        /**
         * A long press on top sends code 4 with power 0 instead of the click's max-power step.
         */
        @Override
        public void onPanTopLongClick() {
            int screenID = channel.getDeviceType() == 13 || channel.getDeviceType() == 4 || channel.getDeviceType() == 6 || channel.getDeviceType() == 14 ? videoView.getFullScreenIndex() : 0;
            controller.moveCameraWithTime(channel.getDeviceId(), channel.getPassword(), screenID, 4, 0, new DeviceCommands.MoveCameraCallback() {
                @Override
                public void onMoveCameraResult(String uuid, int ptz) {
                    // do nothing
                }
            });
        }

        /**
         * Release sends code 8 with power 0; each pan release, whatever the direction, uses this
         * same code.
         */
        @Override
        public void onPanTopRelease() {
            int screenID = channel.getDeviceType() == 13 || channel.getDeviceType() == 4 || channel.getDeviceType() == 6 || channel.getDeviceType() == 14 ? videoView.getFullScreenIndex() : 0;
            controller.moveCameraWithTime(channel.getDeviceId(), channel.getPassword(), screenID, 8, 0, new DeviceCommands.MoveCameraCallback() {
                @Override
                public void onMoveCameraResult(String uuid, int ptz) {
                    // do nothing
                }
            });
        }

        /**
         * Right click sends code 3 with the model's maximum power.
         */
        @Override
        public void onPanRightClick() {
            int screenID = channel.getDeviceType() == 13 || channel.getDeviceType() == 4 || channel.getDeviceType() == 6 || channel.getDeviceType() == 14 ? videoView.getFullScreenIndex() : 0;
            controller.moveCameraWithTime(channel.getDeviceId(), channel.getPassword(), screenID, 3, DeviceFeatures.getInstance().getMaxPower(channel.getModel()), new DeviceCommands.MoveCameraCallback() {
                @Override
                public void onMoveCameraResult(String uuid, int ptz) {
                }
            });
        }

        /**
         * A long press on right sends code 7 with power 0, ended by the release handler below.
         */
        @Override
        public void onPanRightLongClick() {
            int screenID = channel.getDeviceType() == 13 || channel.getDeviceType() == 4 || channel.getDeviceType() == 6 || channel.getDeviceType() == 14 ? videoView.getFullScreenIndex() : 0;
            controller.moveCameraWithTime(channel.getDeviceId(), channel.getPassword(), screenID, 7, 0, new DeviceCommands.MoveCameraCallback() {
                @Override
                public void onMoveCameraResult(String uuid, int ptz) {
                    // do nothing
                }
            });
        }

        /**
         * Right release sends the same code 8 as the other pan releases.
         */
        @Override
        public void onPanRightRelease() {
            int screenID = channel.getDeviceType() == 13 || channel.getDeviceType() == 4 || channel.getDeviceType() == 6 || channel.getDeviceType() == 14 ? videoView.getFullScreenIndex() : 0;
            controller.moveCameraWithTime(channel.getDeviceId(), channel.getPassword(), screenID, 8, 0, new DeviceCommands.MoveCameraCallback() {
                @Override
                public void onMoveCameraResult(String uuid, int ptz) {
                    // do nothing
                }
            });
        }

        /**
         * Bottom click sends code 1 with the model's maximum power.
         */
        @Override
        public void onPanBottomClick() {
            int screenID = channel.getDeviceType() == 13 || channel.getDeviceType() == 4 || channel.getDeviceType() == 6 || channel.getDeviceType() == 14 ? videoView.getFullScreenIndex() : 0;
            controller.moveCameraWithTime(channel.getDeviceId(), channel.getPassword(), screenID, 1, DeviceFeatures.getInstance().getMaxPower(channel.getModel()), new DeviceCommands.MoveCameraCallback() {
                @Override
                public void onMoveCameraResult(String uuid, int ptz) {
                }
            });
        }

        /**
         * A long press on bottom sends code 5 with power 0.
         */
        @Override
        public void onPanBottomLongClick() {
            int screenID = channel.getDeviceType() == 13 || channel.getDeviceType() == 4 || channel.getDeviceType() == 6 || channel.getDeviceType() == 14 ? videoView.getFullScreenIndex() : 0;
            controller.moveCameraWithTime(channel.getDeviceId(), channel.getPassword(), screenID, 5, 0, new DeviceCommands.MoveCameraCallback() {
                @Override
                public void onMoveCameraResult(String uuid, int ptz) {
                    // do nothing
                }
            });
        }

        /**
         * Bottom release sends code 8, the common pan release code.
         */
        @Override
        public void onPanBottomRelease() {
            int screenID = channel.getDeviceType() == 13 || channel.getDeviceType() == 4 || channel.getDeviceType() == 6 || channel.getDeviceType() == 14 ? videoView.getFullScreenIndex() : 0;
            controller.moveCameraWithTime(channel.getDeviceId(), channel.getPassword(), screenID, 8, 0, new DeviceCommands.MoveCameraCallback() {
                @Override
                public void onMoveCameraResult(String uuid, int ptz) {
                    // do nothing
                }
            });
        }

        /**
         * Left click sends code 2 with the model's maximum power.
         */
        @Override
        public void onPanLeftClick() {
            int screenID = channel.getDeviceType() == 13 || channel.getDeviceType() == 4 || channel.getDeviceType() == 6 || channel.getDeviceType() == 14 ? videoView.getFullScreenIndex() : 0;
            controller.moveCameraWithTime(channel.getDeviceId(), channel.getPassword(), screenID, 2, DeviceFeatures.getInstance().getMaxPower(channel.getModel()), new DeviceCommands.MoveCameraCallback() {
                @Override
                public void onMoveCameraResult(String uuid, int ptz) {
                }
            });
        }

        /**
         * A long press on left sends code 6 with power 0.
         */
        @Override
        public void onPanLeftLongClick() {
            int screenID = channel.getDeviceType() == 13 || channel.getDeviceType() == 4 || channel.getDeviceType() == 6 || channel.getDeviceType() == 14 ? videoView.getFullScreenIndex() : 0;
            controller.moveCameraWithTime(channel.getDeviceId(), channel.getPassword(), screenID, 6, 0, new DeviceCommands.MoveCameraCallback() {
                @Override
                public void onMoveCameraResult(String uuid, int ptz) {
                    // do nothing
                }
            });
        }

        /**
         * Left release sends code 8, like the other three directions.
         */
        @Override
        public void onPanLeftRelease() {
            int screenID = channel.getDeviceType() == 13 || channel.getDeviceType() == 4 || channel.getDeviceType() == 6 || channel.getDeviceType() == 14 ? videoView.getFullScreenIndex() : 0;
            controller.moveCameraWithTime(channel.getDeviceId(), channel.getPassword(), screenID, 8, 0, new DeviceCommands.MoveCameraCallback() {
                @Override
                public void onMoveCameraResult(String uuid, int ptz) {
                    // do nothing
                }
            });
        }

        /**
         * Zoom-in click sends zoom code 0 with a value of 200; unlike the pan callbacks, the zoom
         * result is checked.
         */
        @Override
        public void onZoomInClick() {
            int screenID = channel.getDeviceType() == 13 || channel.getDeviceType() == 4 || channel.getDeviceType() == 6 || channel.getDeviceType() == 14 ? videoView.getFullScreenIndex() : 0;
            controller.zoomCameraWithTime(channel.getDeviceId(), channel.getPassword(), screenID, 0, 200, new DeviceCommands.ZoomCameraCallback() {
                @Override
                public void onZoomCamera(String uuid, int ptz) {
                    // A result of 8 shows the no-permission toast; any other result is ignored.
                    if (ptz == 8) {
                        ToastUtil.showShort(context, R.string.no_permission);
                    }
                }
            });
        }

        /**
         * A long press sends zoom code 2 with value 0; the matching release handler sends code 4.
         */
        @Override
        public void onZoomInLongClick() {
            int screenID = channel.getDeviceType() == 13 || channel.getDeviceType() == 4 || channel.getDeviceType() == 6 || channel.getDeviceType() == 14 ? videoView.getFullScreenIndex() : 0;
            controller.zoomCameraWithTime(channel.getDeviceId(), channel.getPassword(), screenID, 2, 0, new DeviceCommands.ZoomCameraCallback() {
                @Override
                public void onZoomCamera(String uuid, int ptz) {
                    if (ptz == 8) {
                        ToastUtil.showShort(context, R.string.no_permission);
                    }
                }
            });
        }

        /**
         * Zoom-in release sends code 4, the same code the zoom-out release uses.
         */
        @Override
        public void onZoomInRelease() {
            int screenID = channel.getDeviceType() == 13 || channel.getDeviceType() == 4 || channel.getDeviceType() == 6 || channel.getDeviceType() == 14 ? videoView.getFullScreenIndex() : 0;
            controller.zoomCameraWithTime(channel.getDeviceId(), channel.getPassword(), screenID, 4, 0, new DeviceCommands.ZoomCameraCallback() {
                @Override
                public void onZoomCamera(String uuid, int ptz) {
                    if (ptz == 8) {
                        ToastUtil.showShort(context, R.string.no_permission);
                    }
                }
            });
        }

        /**
         * Zoom-out click sends zoom code 1 with value 200, mirroring the zoom-in click.
         */
        @Override
        public void onZoomOutClick() {
            int screenID = channel.getDeviceType() == 13 || channel.getDeviceType() == 4 || channel.getDeviceType() == 6 || channel.getDeviceType() == 14 ? videoView.getFullScreenIndex() : 0;
            controller.zoomCameraWithTime(channel.getDeviceId(), channel.getPassword(), screenID, 1, 200, new DeviceCommands.ZoomCameraCallback() {
                @Override
                public void onZoomCamera(String uuid, int ptz) {
                    if (ptz == 8) {
                        ToastUtil.showShort(context, R.string.no_permission);
                    }
                }
            });
        }

        /**
         * A long press on zoom-out sends code 3 with value 0.
         */
        @Override
        public void onZoomOutLongClick() {
            int screenID = channel.getDeviceType() == 13 || channel.getDeviceType() == 4 || channel.getDeviceType() == 6 || channel.getDeviceType() == 14 ? videoView.getFullScreenIndex() : 0;
            controller.zoomCameraWithTime(channel.getDeviceId(), channel.getPassword(), screenID, 3, 0, new DeviceCommands.ZoomCameraCallback() {
                @Override
                public void onZoomCamera(String uuid, int ptz) {
                    if (ptz == 8) {
                        ToastUtil.showShort(context, R.string.no_permission);
                    }
                }
            });
        }

        /**
         * Zoom-out release sends code 4, identical to the zoom-in release command.
         */
        @Override
        public void onZoomOutRelease() {
            int screenID = channel.getDeviceType() == 13 || channel.getDeviceType() == 4 || channel.getDeviceType() == 6 || channel.getDeviceType() == 14 ? videoView.getFullScreenIndex() : 0;
            controller.zoomCameraWithTime(channel.getDeviceId(), channel.getPassword(), screenID, 4, 0, new DeviceCommands.ZoomCameraCallback() {
                @Override
                public void onZoomCamera(String uuid, int ptz) {
                    if (ptz == 8) {
                        ToastUtil.showShort(context, R.string.no_permission);
                    }
                }
            });
        }

        /**
         * Focus-in click sends focus code 0 with value 100, half the value the zoom clicks use.
         */
        @Override
        public void onFocusInClick() {
            int screenID = channel.getDeviceType() == 13 || channel.getDeviceType() == 4 || channel.getDeviceType() == 6 || channel.getDeviceType() == 14 ? videoView.getFullScreenIndex() : 0;
            controller.focusCameraWithTime(channel.getDeviceId(), channel.getPassword(), screenID, 0, 100, new DeviceCommands.FocusCameraCallback() {
                @Override
                public void onResult(String uuid, int ptz) {
                    // As with zoom, a focus result of 8 shows the no-permission toast.
                    if (ptz == 8) {
                        ToastUtil.showShort(context, R.string.no_permission);
                    }
                }
            });
        }

        /**
         * A long press on focus-in sends focus code 2 with value 0.
         */
        @Override
        public void onFocusInLongClick() {
            int screenID = channel.getDeviceType() == 13 || channel.getDeviceType() == 4 || channel.getDeviceType() == 6 || channel.getDeviceType() == 14 ? videoView.getFullScreenIndex() : 0;
            controller.focusCameraWithTime(channel.getDeviceId(), channel.getPassword(), screenID, 2, 0, new DeviceCommands.FocusCameraCallback() {
                @Override
                public void onResult(String uuid, int ptz) {
                    if (ptz == 8) {
                        ToastUtil.showShort(context, R.string.no_permission);
                    }
                }
            });
        }

        /**
         * Focus-in release sends focus code 4, shared with the focus-out release.
         */
        @Override
        public void onFocusInRelease() {
            int screenID = channel.getDeviceType() == 13 || channel.getDeviceType() == 4 || channel.getDeviceType() == 6 || channel.getDeviceType() == 14 ? videoView.getFullScreenIndex() : 0;
            controller.focusCameraWithTime(channel.getDeviceId(), channel.getPassword(), screenID, 4, 0, new DeviceCommands.FocusCameraCallback() {
                @Override
                public void onResult(String uuid, int ptz) {
                    if (ptz == 8) {
                        ToastUtil.showShort(context, R.string.no_permission);
                    }
                }
            });
        }

        /**
         * Focus-out click sends focus code 1 with value 100.
         */
        @Override
        public void onFocusOutClick() {
            int screenID = channel.getDeviceType() == 13 || channel.getDeviceType() == 4 || channel.getDeviceType() == 6 || channel.getDeviceType() == 14 ? videoView.getFullScreenIndex() : 0;
            controller.focusCameraWithTime(channel.getDeviceId(), channel.getPassword(), screenID, 1, 100, new DeviceCommands.FocusCameraCallback() {
                @Override
                public void onResult(String uuid, int ptz) {
                    if (ptz == 8) {
                        ToastUtil.showShort(context, R.string.no_permission);
                    }
                }
            });
        }

        /**
         * A long press on focus-out sends focus code 3 with value 0.
         */
        @Override
        public void onFocusOutLongClick() {
            int screenID = channel.getDeviceType() == 13 || channel.getDeviceType() == 4 || channel.getDeviceType() == 6 || channel.getDeviceType() == 14 ? videoView.getFullScreenIndex() : 0;
            controller.focusCameraWithTime(channel.getDeviceId(), channel.getPassword(), screenID, 3, 0, new DeviceCommands.FocusCameraCallback() {
                @Override
                public void onResult(String uuid, int ptz) {
                    if (ptz == 8) {
                        ToastUtil.showShort(context, R.string.no_permission);
                    }
                }
            });
        }

        /**
         * Focus-out release sends focus code 4, the same as the focus-in release.
         */
        @Override
        public void onFocusOutRelease() {
            int screenID = channel.getDeviceType() == 13 || channel.getDeviceType() == 4 || channel.getDeviceType() == 6 || channel.getDeviceType() == 14 ? videoView.getFullScreenIndex() : 0;
            controller.focusCameraWithTime(channel.getDeviceId(), channel.getPassword(), screenID, 4, 0, new DeviceCommands.FocusCameraCallback() {
                @Override
                public void onResult(String uuid, int ptz) {
                    if (ptz == 8) {
                        ToastUtil.showShort(context, R.string.no_permission);
                    }
                }
            });
        }
    }

    /**
     * Handles the zoom view's buttons using the same screen-index rule and codes as
     * DeviceControlListener: its fine zoom handlers send zoom commands, and its zoom-in and
     * zoom-out handlers send focus commands.
     */
    public static class ZoomControlListener implements ZoomView.ZoomListener {
        DeviceInfo channel = null;
        JVideoView videoView;
        DeviceCommands controller;
        Context context;

        public ZoomControlListener(Context context, DeviceInfo channel, JVideoView videoView, DeviceCommands controller) {
            this.channel = channel;
            this.videoView = videoView;
            this.controller = controller;
            this.context = context;
        }

        /**
         * Sends the same zoom command as DeviceControlListener.onZoomInClick: zoom code 0 with
         * value 200.
         */
        @Override
        public void onFineZoomInClick() {
            int screenID = channel.getDeviceType() == 13 || channel.getDeviceType() == 4 || channel.getDeviceType() == 6 || channel.getDeviceType() == 14 ? videoView.getFullScreenIndex() : 0;
            controller.zoomCameraWithTime(channel.getDeviceId(), channel.getPassword(), screenID, 0, 200, new DeviceCommands.ZoomCameraCallback() {
                @Override
                public void onZoomCamera(String uuid, int ptz) {
                    if (ptz == 8) {
                        ToastUtil.showShort(context, R.string.no_permission);
                    }
                }
            });
        }

        /**
         * Long press sends zoom code 2 with value 0, released by code 4 in the next handler.
         */
        @Override
        public void onFineZoomInLongPress() {
            int screenID = channel.getDeviceType() == 13 || channel.getDeviceType() == 4 || channel.getDeviceType() == 6 || channel.getDeviceType() == 14 ? videoView.getFullScreenIndex() : 0;
            controller.zoomCameraWithTime(channel.getDeviceId(), channel.getPassword(), screenID, 2, 0, new DeviceCommands.ZoomCameraCallback() {
                @Override
                public void onZoomCamera(String uuid, int ptz) {
                    if (ptz == 8) {
                        ToastUtil.showShort(context, R.string.no_permission);
                    }
                }
            });
        }

        /**
         * Release sends zoom code 4, the same stop code both zoom directions use.
         */
        @Override
        public void onFineZoomInRelease() {
            int screenID = channel.getDeviceType() == 13 || channel.getDeviceType() == 4 || channel.getDeviceType() == 6 || channel.getDeviceType() == 14 ? videoView.getFullScreenIndex() : 0;
            controller.zoomCameraWithTime(channel.getDeviceId(), channel.getPassword(), screenID, 4, 0, new DeviceCommands.ZoomCameraCallback() {
                @Override
                public void onZoomCamera(String uuid, int ptz) {
                    if (ptz == 8) {
                        ToastUtil.showShort(context, R.string.no_permission);
                    }
                }
            });
        }

        /**
         * This handler calls focusCameraWithTime, not zoomCameraWithTime: focus code 0 with value
         * 100, matching DeviceControlListener.onFocusInClick.
         */
        @Override
        public void onZoomInClick() {
            int screenID = channel.getDeviceType() == 13 || channel.getDeviceType() == 4 || channel.getDeviceType() == 6 || channel.getDeviceType() == 14 ? videoView.getFullScreenIndex() : 0;
            controller.focusCameraWithTime(channel.getDeviceId(), channel.getPassword(), screenID, 0, 100, new DeviceCommands.FocusCameraCallback() {
                @Override
                public void onResult(String uuid, int ptz) {
                    if (ptz == 8) {
                        ToastUtil.showShort(context, R.string.no_permission);
                    }
                }
            });
        }

        /**
         * Long press sends focus code 2 with value 0.
         */
        @Override
        public void onZoomInLongPress() {
            int screenID = channel.getDeviceType() == 13 || channel.getDeviceType() == 4 || channel.getDeviceType() == 6 || channel.getDeviceType() == 14 ? videoView.getFullScreenIndex() : 0;
            controller.focusCameraWithTime(channel.getDeviceId(), channel.getPassword(), screenID, 2, 0, new DeviceCommands.FocusCameraCallback() {
                @Override
                public void onResult(String uuid, int ptz) {
                    if (ptz == 8) {
                        ToastUtil.showShort(context, R.string.no_permission);
                    }
                }
            });
        }

        /**
         * Release sends focus code 4, ending the focus started by the long press.
         */
        @Override
        public void onZoomInRelease() {
            int screenID = channel.getDeviceType() == 13 || channel.getDeviceType() == 4 || channel.getDeviceType() == 6 || channel.getDeviceType() == 14 ? videoView.getFullScreenIndex() : 0;
            controller.focusCameraWithTime(channel.getDeviceId(), channel.getPassword(), screenID, 4, 0, new DeviceCommands.FocusCameraCallback() {
                @Override
                public void onResult(String uuid, int ptz) {
                    if (ptz == 8) {
                        ToastUtil.showShort(context, R.string.no_permission);
                    }
                }
            });
        }

        /**
         * Fine zoom-out sends zoom code 1 with value 200, mirroring the fine zoom-in click.
         */
        @Override
        public void onFineZoomOutClick() {
            int screenID = channel.getDeviceType() == 13 || channel.getDeviceType() == 4 || channel.getDeviceType() == 6 || channel.getDeviceType() == 14 ? videoView.getFullScreenIndex() : 0;
            controller.zoomCameraWithTime(channel.getDeviceId(), channel.getPassword(), screenID, 1, 200, new DeviceCommands.ZoomCameraCallback() {
                @Override
                public void onZoomCamera(String uuid, int ptz) {
                    if (ptz == 8) {
                        ToastUtil.showShort(context, R.string.no_permission);
                    }
                }
            });
        }

        /**
         * Long press sends zoom code 3 with value 0.
         */
        @Override
        public void onFineZoomOutLongPress() {
            int screenID = channel.getDeviceType() == 13 || channel.getDeviceType() == 4 || channel.getDeviceType() == 6 || channel.getDeviceType() == 14 ? videoView.getFullScreenIndex() : 0;
            controller.zoomCameraWithTime(channel.getDeviceId(), channel.getPassword(), screenID, 3, 0, new DeviceCommands.ZoomCameraCallback() {
                @Override
                public void onZoomCamera(String uuid, int ptz) {
                    if (ptz == 8) {
                        ToastUtil.showShort(context, R.string.no_permission);
                    }
                }
            });
        }

        /**
         * Release sends zoom code 4, the same as the fine zoom-in release.
         */
        @Override
        public void onFineZoomOutRelease() {
            int screenID = channel.getDeviceType() == 13 || channel.getDeviceType() == 4 || channel.getDeviceType() == 6 || channel.getDeviceType() == 14 ? videoView.getFullScreenIndex() : 0;
            controller.zoomCameraWithTime(channel.getDeviceId(), channel.getPassword(), screenID, 4, 0, new DeviceCommands.ZoomCameraCallback() {
                @Override
                public void onZoomCamera(String uuid, int ptz) {
                    if (ptz == 8) {
                        ToastUtil.showShort(context, R.string.no_permission);
                    }
                }
            });
        }

        /**
         * Sends focus code 1 with value 100, matching DeviceControlListener.onFocusOutClick.
         */
        @Override
        public void onZoomOutClick() {
            int screenID = channel.getDeviceType() == 13 || channel.getDeviceType() == 4 || channel.getDeviceType() == 6 || channel.getDeviceType() == 14 ? videoView.getFullScreenIndex() : 0;
            controller.focusCameraWithTime(channel.getDeviceId(), channel.getPassword(), screenID, 1, 100, new DeviceCommands.FocusCameraCallback() {
                @Override
                public void onResult(String uuid, int ptz) {
                    if (ptz == 8) {
                        ToastUtil.showShort(context, R.string.no_permission);
                    }
                }
            });
        }

        /**
         * Long press sends focus code 3 with value 0.
         */
        @Override
        public void onZoomOutLongPress() {
            int screenID = channel.getDeviceType() == 13 || channel.getDeviceType() == 4 || channel.getDeviceType() == 6 || channel.getDeviceType() == 14 ? videoView.getFullScreenIndex() : 0;
            controller.focusCameraWithTime(channel.getDeviceId(), channel.getPassword(), screenID, 3, 0, new DeviceCommands.FocusCameraCallback() {
                @Override
                public void onResult(String uuid, int ptz) {
                    if (ptz == 8) {
                        ToastUtil.showShort(context, R.string.no_permission);
                    }
                }
            });
        }

        /**
         * Release sends focus code 4, the same stop code used by onZoomInRelease in this listener.
         */
        @Override
        public void onZoomOutRelease() {
            int screenID = channel.getDeviceType() == 13 || channel.getDeviceType() == 4 || channel.getDeviceType() == 6 || channel.getDeviceType() == 14 ? videoView.getFullScreenIndex() : 0;
            controller.focusCameraWithTime(channel.getDeviceId(), channel.getPassword(), screenID, 4, 0, new DeviceCommands.FocusCameraCallback() {
                @Override
                public void onResult(String uuid, int ptz) {
                    if (ptz == 8) {
                        ToastUtil.showShort(context, R.string.no_permission);
                    }
                }
            });
        }
    }
}
