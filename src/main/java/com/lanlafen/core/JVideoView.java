/*
 * Displays video rendered by the JNat native layer in a GLSurfaceView and stacks two overlays on
 * it: a grid of tappable cells for multi-channel modes and a view that draws a drag guide. On each
 * frame the GL thread asks JNat to render, parses the per-channel status text it returns, and
 * posts size, visitor-count and timestamp changes to the listener on the main thread. Touch input
 * drives pinch zoom, one-finger panning and a one-finger drag gesture; zoom and pan end up as a
 * viewport rectangle passed to JNat.setViewport. setRenderMode resets channel state, the native
 * channel map, the full-screen index and the page before rebuilding the grid, so layout switches
 * go through it.
 */
package com.lanlafen.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lanlafen.util.DensityUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer callbacks run on the GL thread while touch and layout code runs on the UI thread. The
 * channels list is the one lock used; it guards the channel slots and the two per-device maps
 * during parsing and during setRenderMode.
 */
public class JVideoView extends ViewGroup {
    private GLSurfaceView glView;
    private VideoViewListener listener;
    /**
     * Scratch buffer for Matrix.getValues, which fills only the first nine entries. It is static,
     * so every instance shares it, and only touch handling writes to it.
     */
    private static float[] matrixValues = new float[16];
    /**
     * Renderer callbacks run on the GL thread, so listener calls from there are posted through
     * this handler to run on the main thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Grid overlay, hidden unless a grid mode is active and no channel is shown full screen.
     */
    GridLayer gridView;
    /**
     * Drag-guide overlay, redrawn by invalidate() calls from touch handling.
     */
    DragOverlay dragOverlay;
    /**
     * Current size of the zoomed viewport in pixels. It equals baseWidth/baseHeight when not
     * zoomed, and ACTION_DOWN uses that equality to decide whether a drag may start.
     */
    int scaledWidth, scaledHeight;
    /**
     * Unzoomed surface size, set in onSurfaceChanged. Zoom keeps the scaled size between this and
     * maxZoom times it.
     */
    int baseWidth, baseHeight;
    /**
     * Translation that a maxZoom viewport would need around the last zoom-out pivot. It is
     * restored when double zoom drops from full-screen index 1 back to 0.
     */
    int offsetX, offsetY;
    /**
     * Receives every touch first; its tap callbacks report to the listener.
     */
    GestureDetector gestureDetector;
    /**
     * True from the moment a second finger goes down until a finger lifts. One-finger panning only
     * runs while it is false.
     */
    boolean pinching = false;
    /**
     * Last anchor positions of the two pointers, with y counted from the bottom (see toGlY). Pinch
     * steps compare the current pointers against these anchors to find which finger moved.
     */
    float touchX0, touchY0, touchX1, touchY1;
    /**
     * Pointer distance at the last applied zoom step. A new step needs the span to differ from it
     * by more than 10 px.
     */
    float lastSpan = 0;
    /**
     * Each zoom step adds or removes this fraction of the base size. For example, 0.04 × 1080 =
     * 43.2 px, so a width of 1080 becomes 1123.
     */
    float zoomStep = 0.04f;
    float maxZoom = 3;
    /**
     * Viewport origin. clampTranslation keeps it between (base size − scaled size) and 0, so the
     * zoomed video always covers the view.
     */
    int translateX = 0, translateY = 0;
    boolean zoomEnabled = true;
    boolean doubleZoomEnabled = false;
    /**
     * Starts at -1 so the constructor's setRenderMode(0) always passes the changed-value check.
     */
    int renderMode = -1;
    /**
     * -1 means no channel is shown full screen; the grid is only made visible in that state.
     */
    int fullScreenIndex = -1;
    Context context;
    /**
     * One slot per record position in the renderer's status text, 16 in all. The list also serves
     * as the lock shared with setRenderMode.
     */
    List<ChannelInfo> channels = new ArrayList<>();
    /**
     * Last reported visitor count and timestamp for each device, kept so the listener only hears
     * about changes.
     */
    Map<String, Integer> visitorCounts = new HashMap<>();
    Map<String, Long> timestamps = new HashMap<>();
    /**
     * Threshold in dp. A one-finger move must exceed it on either axis before the press counts as
     * a drag.
     */
    final int dragThreshold = 20;
    /**
     * Off by default. When it is off, DragOverlay draws nothing and ACTION_UP reports nothing,
     * while the drag fields are still tracked.
     */
    boolean dragEnabled = false;
    /**
     * dragPending is armed by ACTION_DOWN at base size; dragging becomes true once the threshold
     * is crossed. DragOverlay draws, and ACTION_UP reports, only when both are set.
     */
    boolean dragPending = false;
    boolean dragging = false;
    /**
     * downX/downY hold the raw finger-down position and lastX/lastY the latest move. Both are in
     * view coordinates with y pointing down, unlike touchX0/touchY0.
     */
    int downX = 0, downY = 0;
    int lastX = 0, lastY = 0;
    /**
     * Passed with every JNat call that takes a render index.
     */
    int renderIndex = 0;

    private GLSurfaceView.Renderer renderer = new GLSurfaceView.Renderer() {

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            Log.e("qq", "glInit");
            // Initialises native GL state for the current renderIndex with the view's current
            // size.
            JNat.getInstance().initGl(JVideoView.this.getWidth(), JVideoView.this.getHeight(), renderIndex);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            Log.e("JVideoView", "onSurfaceChanged");
            // A new surface size discards any zoom: scaled and base sizes both become the surface
            // size and the native viewport is reset to it. translateX/translateY keep their
            // values.
            scaledWidth = width;
            scaledHeight = height;
            baseWidth = width;
            baseHeight = height;
            JNat.getInstance().setViewport(0, 0, width, height, renderIndex);

        }

        @Override
        public void onDrawFrame(GL10 gl) {
            try {
                // JNat fills this buffer. The first two bytes hold the text length big-endian,
                // followed by that many UTF-8 bytes; for example, bytes 0x01 and 0x2C give 256 +
                // 44 = 300.
                byte[] data = new byte[2048];
                JNat.getInstance().renderGl(data, renderIndex);
                int len = data[0] << 8 | data[1] & 0xFF;
                // len must fit in the 2046 bytes after the header; otherwise the String
                // constructor throws, and only the encoding exception is caught here.
                String info = new String(data, 2, len, "utf-8");
                // Records are separated by '|' and fields by '_': device, width, height, visitor
                // count, timestamp. An empty text still yields one empty record, which the device
                // check below ignores.
                String[] videoInfos = info.split("\\|");
                // The lock is held for the whole parse so setRenderMode on the UI thread cannot
                // clear slots or maps midway.
                synchronized (channels) {
                for (int i = 0; i < videoInfos.length; i++) {
                    String[] videoInfo = videoInfos[i].split("_");
                    String device = videoInfo[0];
                    int width = 0, height = 0;
                    int number = 0;
                    long time = 0;
                    // A short or non-numeric record throws here and keeps the fields parsed so
                    // far. For example, "cam_640_480" fails at the fourth field, leaving width
                    // 640, height 480, number 0 and time 0, and it still goes through the size
                    // branch below.
                    try {
                        width = Integer.parseInt(videoInfo[1]);
                        height = Integer.parseInt(videoInfo[2]);
                        number = Integer.parseInt(videoInfo[3]);
                        time = Long.parseLong(videoInfo[4]);
                    } catch (Exception e) {
                        Log.e("JVideoView", "warn JVideoView parse video info data");
                    }

                    // The record's position, not its device, picks the slot, so a 17th record
                    // would index past the 16 slots and throw.
                    ChannelInfo channelInfo = channels.get(i);
                    // A live video with a named device: update the slot and fire a callback for
                    // each value that differs from the last one seen. Records with only one
                    // dimension at 0 match neither branch and are skipped.
                    if (width > 0 && height > 0 && !"".equals(device)) {
                        channelInfo.device = device;
                        if (channelInfo.width != width || channelInfo.height != height) {
                            channelInfo.width = width;
                            channelInfo.height = height;
                            // Copies for the posted Runnable, which runs later on the main thread
                            // and must not see the loop variables change.
                            final int channelID = i;
                            final int finalWidth = width;
                            final int finalHeight = height;
                            Log.i("JVideoView", "device:" + device + " channelID:" + i + " video size change:" + width + " " + height);
                            if (listener != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onVideoSizeChanged(JVideoView.this, device, channelID, finalWidth, finalHeight);
                                    }
                                });
                            }
                        }

                        Integer visitors = visitorCounts.get(device);
                        // A missing entry counts as a change, so the first report for a device
                        // always notifies, even with 0 visitors.
                        if (visitors == null || visitors != number) {
                            visitorCounts.put(device, number);
                            final int finalNumber = number;
                            Log.i("JVideoView", "device:" + device + " video visitor number change:" + number);
                            if (listener != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onVisitorCountChanged(JVideoView.this, device, finalNumber);
                                    }
                                });
                            }
                        }

                        Long localTime = timestamps.get(device);
                        // Fires whenever the timestamp differs from the cached one, so a stream
                        // whose time advances every frame posts every frame. The callback carries
                        // no device.
                        if (localTime == null || localTime != time) {
                            timestamps.put(device, time);
                            final long finalTime = time;
                            if (listener != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onTimeUpdate(JVideoView.this, finalTime);
                                    }
                                });

                            }
                        }
                    } else if (width == 0 && height == 0 && !"".equals(device)) {
                        channelInfo.width = width;
                        channelInfo.height = height;
                        if (visitorCounts.containsKey(device)) {
                            visitorCounts.remove(device);
                        }
                        if (timestamps.containsKey(device)) {
                            timestamps.remove(device);
                        }
                    }
                }
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();

            }

        }
    };

    /**
     * In renderMode 0, taps are reported as index 0; in other modes they are reported as
     * fullScreenIndex. In grid mode the clickable cells on top receive taps and report their own
     * index.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent downMotionEvent, MotionEvent upMotionEvent, float velocityX, float velocityY) {

            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {

            if (listener != null) {
                if (renderMode == 0) {
                    listener.onDoubleTap(JVideoView.this, 0);
                } else {
                    listener.onDoubleTap(JVideoView.this, fullScreenIndex);
                }
            }

            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (listener != null) {
                if (renderMode == 0) {
                    listener.onSingleTap(JVideoView.this, 0);
                } else {
                    listener.onSingleTap(JVideoView.this, fullScreenIndex);
                }
            }

            return false;
        }
    };

    /**
     * Builds the GL view with an OpenGL ES 2 context, then stacks the hidden grid and the drag
     * overlay on top. setRenderMode(0) runs before the 16 channel slots are added, so its reset
     * loop finds an empty list.
     */
    public JVideoView(Context context) {
        super(context);
        setClickable(true);
        setWillNotDraw(false);
        this.context = context;
        glView = new VideoGLSurfaceView(context);
        glView.setEGLContextClientVersion(2);
        glView.setRenderer(renderer);
        // Only this constructor places the surface in media-overlay Z order; the XML constructor
        // leaves the default.
        glView.setZOrderMediaOverlay(true);
        gestureDetector = new GestureDetector(gestureListener);
        // Children added later draw on top: video, then grid, then drag overlay.
        addView(glView);
        addView(gridView = new GridLayer(context));
        gridView.setVisibility(View.GONE);
        gridView.setClickable(true);
        addView(dragOverlay = new DragOverlay(context));
        setRenderMode(0);
        for (int i = 0; i < 16; i++) {
            ChannelInfo channel = new ChannelInfo();
            channels.add(channel);
        }
    }

    /**
     * Used when the view is inflated from layout XML. The setup matches the context-only
     * constructor apart from the media-overlay Z order.
     */
    public JVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setWillNotDraw(false);
        this.context = context;
        glView = new VideoGLSurfaceView(context);
        glView.setEGLContextClientVersion(2);
        glView.setRenderer(renderer);
        gestureDetector = new GestureDetector(gestureListener);
        addView(glView);
        addView(gridView = new GridLayer(context));
        gridView.setVisibility(View.GONE);
        gridView.setClickable(true);
        addView(dragOverlay = new DragOverlay(context));
        setRenderMode(0);
        for (int i = 0; i < 16; i++) {
            ChannelInfo channel = new ChannelInfo();
            channels.add(channel);
        }
    }


    /**
     * Keeps the scaled rectangle covering the view, so translateX ends within [baseWidth −
     * scaledWidth, 0]. With base 1080 and scaled 1500, an x of 50 becomes 0 and -600 becomes -420.
     * If the scaled size is smaller than the base, the lower bound wins and the translation
     * becomes positive.
     */
    private void clampTranslation(int scaledWidth, int scaledHeight) {
        if (translateX > 0) {
            translateX = 0;
        }
        if (translateY > 0) {
            translateY = 0;
        }
        if (translateX + scaledWidth < baseWidth) {
            translateX = baseWidth - scaledWidth;
        }
        if (translateY + scaledHeight < baseHeight) {
            translateY = baseHeight - scaledHeight;
        }
    }

    /**
     * Same bounds as clampTranslation, but for offsetX/offsetY, which callers always clamp against
     * the maxZoom size. For example, base 1080 gives the range [-2160, 0].
     */
    private void clampOffset(int scaledWidth, int scaledHeight) {
        if (offsetX > 0) {
            offsetX = 0;
        }
        if (offsetY > 0) {
            offsetY = 0;
        }
        if (offsetX + scaledWidth < baseWidth) {
            offsetX = baseWidth - scaledWidth;
        }
        if (offsetY + scaledHeight < baseHeight) {
            offsetY = baseHeight - scaledHeight;
        }
    }

    /**
     * Flips a pointer's y so it counts up from the bottom edge of the base height; every y stored
     * in touchY0/touchY1 and used as a pivot is in this frame. With baseHeight 1920, a touch at y
     * 100 becomes 1820.
     */
    private int toGlY(MotionEvent event, int i) {
        return baseHeight - (int) event.getY(i);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // All three children share glView's measured size and origin, so the grid cells and drag
        // guide line up with the video.
        glView.layout(0, 0, glView.getMeasuredWidth(), glView.getMeasuredHeight());
        gridView.layout(0, 0, glView.getMeasuredWidth(), glView.getMeasuredHeight());
        dragOverlay.layout(0, 0, glView.getMeasuredWidth(), glView.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each child is forced to exactly this view's measured size.
        glView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        gridView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        dragOverlay.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    /**
     * Empty ids are ignored; any other id is bound to the given screen channel through JNat.
     */
    public void setChannelDevice(final String deviceID, int channelID) {
        if (deviceID.equals("")) {
            return;
        }
        JNat.getInstance().bindMultiDeviceToScreenChannel(deviceID, channelID);
    }

    public void setAudioChannel(int channelID) {
        JNat.getInstance().clearChannelScreenData(channelID);
    }

    public void setPlayUrl(String url) {
        JNat.getInstance().clearDeviceScreenData(url);
    }

    public int getChannelState(int channelID) {
        return JNat.getInstance().getScreenChannelMap(channelID);
    }

    public int getFullScreenIndex() {
        return this.fullScreenIndex;
    }

    public int getRenderIndex() {
        return this.renderIndex;
    }

    public int getRenderMode() {
        return this.renderMode;
    }

    /**
     * Touches reach zoom, pan and drag only when three conditions hold: the gesture detector did
     * not claim the event, zoom is enabled, and the view shows a single picture (renderMode 0 or
     * some channel full screen). Cases that break out of the switch fall through to the default
     * handling at the end.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        event.getPointerCount();
        if (gestureDetector.onTouchEvent(event)) {
            return super.onTouchEvent(event);
        } else if (!zoomEnabled) {
            return super.onTouchEvent(event);
        } else if (!(renderMode == 0 || fullScreenIndex != -1)) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            // A second finger cancels any drag and starts a pinch, with both pointers as anchors
            // and their distance as the reference span. A third finger only cancels the drag.
            case MotionEvent.ACTION_POINTER_DOWN: {
                dragPending = false;
                dragging = false;
                dragOverlay.invalidate();
                if (event.getPointerCount() == 2) {
                    float x = event.getX(0) - event.getX(1);
                    float y = toGlY(event, 0) - toGlY(event, 1);
                    lastSpan = (float) Math.sqrt(x * x + y * y);

                    touchX0 = event.getX(0);
                    touchY0 = toGlY(event, 0);
                    touchX1 = event.getX(1);
                    touchY1 = toGlY(event, 1);
                    pinching = true;
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                dragPending = false;
                dragging = false;
                dragOverlay.invalidate();
                if (event.getPointerCount() == 2) {
                    pinching = false;
                    // The pointer count still includes the finger being lifted, so 2 means one
                    // finger remains. That finger becomes the pan anchor so the picture does not
                    // jump when panning resumes.
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    touchX0 = event.getX(remaining);
                    touchY0 = toGlY(event, remaining);
                    clampTranslation(scaledWidth, scaledHeight);
                    JNat.getInstance().setViewport(translateX, translateY, scaledWidth, scaledHeight, renderIndex);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // While a drag is armed, moves only update the drag position and never zoom or
                // pan.
                if (dragPending) {
                    lastX = (int) event.getX();
                    lastY = (int) event.getY();
                    if (!dragging) {
                        int deltaX = Math.abs(lastX - downX);
                        int deltaY = Math.abs(lastY - downY);
                        // Either axis past the threshold turns the press into a drag. For example,
                        // where 20 dp is 60 px, a horizontal move of 61 px qualifies.
                        if (deltaX > DensityUtil.dpToPx(context, dragThreshold) || deltaY > DensityUtil.dpToPx(context, dragThreshold)) {
                            dragging = true;
                        }
                    }
                    if (dragging) {
                        dragOverlay.invalidate();
                    }
                    return true;
                }
                // Pinch step: spreading by more than 10 px zooms in and squeezing by more than 10
                // px zooms out. Smaller changes are ignored without moving lastSpan, so slow
                // motion accumulates until it crosses the threshold.
                if (pinching && event.getPointerCount() == 2) {
                    float x = event.getX(0) - event.getX(1);
                    float y = toGlY(event, 0) - toGlY(event, 1);
                    float span = (float) Math.sqrt(x * x + y * y);
                    float delta = 10;
                    if (span - lastSpan > delta) {
                        // Zooming in is allowed up to maxZoom. At exactly the limit, the new size
                        // is clamped to the same value and the scale is 1.
                        if (scaledWidth <= baseWidth * maxZoom) {
                            // x0 and x1 are how far each finger has moved since its anchor. The
                            // zoom pivots on the finger that stayed put, or on a point between
                            // them when both moved. If neither moved more than 5 px, no branch
                            // applies, but lastSpan still advances.
                            float x0 = (float) Math.sqrt((event.getX(0) - touchX0) * (event.getX(0) - touchX0) + (toGlY(event, 0) - touchY0) * (toGlY(event, 0) - touchY0));
                            float x1 = (float) Math.sqrt((event.getX(1) - touchX1) * (event.getX(1) - touchX1) + (toGlY(event, 1) - touchY1) * (toGlY(event, 1) - touchY1));

                            // The new size grows by zoomStep of the base, then is capped at
                            // maxZoom × base. For example, 1080 becomes 1123 and 1920 becomes 1996
                            // (1920 × 0.04 = 76.8), with caps of 3240 × 5760.
                            int newWidth = (int) (scaledWidth + baseWidth * zoomStep);
                            int newHeight = (int) (scaledHeight + baseHeight * zoomStep);
                            if (newWidth > baseWidth * maxZoom) {
                                newWidth = (int) (baseWidth * maxZoom);
                            }
                            if (newHeight > baseHeight * maxZoom) {
                                newHeight = (int) (baseHeight * maxZoom);
                            }
                            // Scale factor of this step, for example 1123 / 1080 ≈ 1.0398.
                            float scale = (float) newWidth / scaledWidth;
                            if (x0 > 5 && x1 < 5) {
                                // Starting from the current translation, scaling about pivot p
                                // gives t' = s·(t − p) + p. With t = 0, p = 540 and s = 1.0398,
                                // this is about -21.5, cast to -21, so the pixel under the still
                                // finger stays in place.
                                Matrix matrix = new Matrix();
                                matrix.preTranslate(translateX, translateY);
                                matrix.postScale(scale, scale, event.getX(1), toGlY(event, 1));
                                matrix.getValues(matrixValues);
                                translateX = (int) (matrixValues[Matrix.MTRANS_X]);
                                translateY = (int) (matrixValues[Matrix.MTRANS_Y]);
                                // Clamped against the new size before that size is stored in
                                // scaledWidth/scaledHeight.
                                clampTranslation(newWidth, newHeight);
                                JNat.getInstance().setViewport(translateX, translateY, newWidth, newHeight, renderIndex);
                                touchX0 = event.getX(0);
                                touchY0 = toGlY(event, 0);
                                scaledWidth = newWidth;
                                scaledHeight = newHeight;
                            } else if (x0 < 5 && x1 > 5) {
                                Matrix matrix = new Matrix();
                                matrix.preTranslate(translateX, translateY);
                                matrix.postScale(scale, scale, event.getX(0), toGlY(event, 0));
                                matrix.getValues(matrixValues);
                                translateX = (int) matrixValues[Matrix.MTRANS_X];
                                translateY = (int) matrixValues[Matrix.MTRANS_Y];
                                clampTranslation(newWidth, newHeight);
                                JNat.getInstance().setViewport(translateX, translateY, newWidth, newHeight, renderIndex);
                                touchX1 = event.getX(1);
                                touchY1 = toGlY(event, 1);
                                scaledWidth = newWidth;
                                scaledHeight = newHeight;
                            } else if (x0 > 5 && x1 > 5) {
                                Matrix matrix = new Matrix();
                                matrix.preTranslate(translateX, translateY);
                                // |Δ| plus the smaller coordinate makes the pivot the larger x and
                                // the larger y of the two pointers.
                                int xx = (int)(event.getX(1) - event.getX(0));
                                int yy = toGlY(event, 1) - toGlY(event, 0);
                                if(xx < 0){
                                    xx = -xx;
                                }
                                if(yy < 0 ){
                                    yy = -yy;
                                }
                                matrix.postScale(scale, scale, (int) (xx + Math.min(event.getX(0), event.getX(1))), (yy + Math.min(toGlY(event, 0), toGlY(event, 1))) );
                                matrix.getValues(matrixValues);
                                translateX = (int) matrixValues[Matrix.MTRANS_X];
                                translateY = (int) matrixValues[Matrix.MTRANS_Y];
                                clampTranslation(newWidth, newHeight);
                                JNat.getInstance().setViewport(translateX, translateY, newWidth, newHeight, renderIndex);
                                touchX0 = event.getX(0);
                                touchY0 = toGlY(event, 0);
                                touchX1 = event.getX(1);
                                touchY1 = toGlY(event, 1);
                                scaledWidth = newWidth;
                                scaledHeight = newHeight;
                            }

                        } else {
                            return true;
                        }
                        lastSpan = span;
                        // With double zoom on, reaching maxZoom while channel 0 is full screen
                        // switches to channel 1 full screen at base size. setFullScreenIndex
                        // resets the viewport, then the sizes are set back to base before the
                        // shared setViewport call below applies them. Otherwise the step is
                        // already applied and the event is consumed.
                        if (doubleZoomEnabled && scaledWidth >= baseWidth * maxZoom && getFullScreenIndex() == 0) {
                            setFullScreenIndex(1);
                            scaledWidth = baseWidth;
                            scaledHeight = baseHeight;
                        } else {
                            return true;
                        }

                    } else if (lastSpan - span > delta) {
                        // Zooming out runs only while at or above base size. Each step removes
                        // zoomStep of the base and clamps at base; for example, 1123 − 43.2 =
                        // 1079.8, cast to 1079, then raised to 1080.
                        if (scaledWidth >= baseWidth) {
                            float x0 = (float) Math.sqrt((event.getX(0) - touchX0) * (event.getX(0) - touchX0) + (toGlY(event, 0) - touchY0) * (toGlY(event, 0) - touchY0));
                            float x1 = (float) Math.sqrt((event.getX(1) - touchX1) * (event.getX(1) - touchX1) + (toGlY(event, 1) - touchY1) * (toGlY(event, 1) - touchY1));

                            int newWidth = (int) (scaledWidth - baseWidth * zoomStep);
                            int newHeight = (int) (scaledHeight - baseHeight * zoomStep);
                            if (newWidth < baseWidth) {
                                newWidth = baseWidth;
                            }
                            if (newHeight < baseHeight) {
                                newHeight = baseHeight;
                            }
                            float scale = (float) newWidth / scaledWidth;
                            if (x0 > 5 && x1 < 5) {
                                Matrix matrix = new Matrix();
                                matrix.preTranslate(translateX, translateY);
                                matrix.postScale(scale, scale, event.getX(1), toGlY(event, 1));
                                matrix.getValues(matrixValues);
                                translateX = (int) (matrixValues[Matrix.MTRANS_X]);
                                translateY = (int) (matrixValues[Matrix.MTRANS_Y]);
                                // A second pass computes offsetX/offsetY as the translation a
                                // maxZoom view would need pivoted at the same point: offset = p −
                                // 3p = −2p. For example, pivot x 300 gives -600, which is then
                                // clamped to [-2·base, 0]. The values are kept for the double-zoom
                                // return to channel 0.
                                matrix.reset();
                                matrix.preTranslate(0, 0);
                                matrix.postScale(maxZoom, maxZoom, event.getX(1), toGlY(event, 1));
                                matrix.getValues(matrixValues);
                                offsetX = (int) (matrixValues[Matrix.MTRANS_X]);
                                offsetY = (int) (matrixValues[Matrix.MTRANS_Y]);
                                clampTranslation(newWidth, newHeight);
                                clampOffset((int) (baseWidth * maxZoom), (int) (baseHeight * maxZoom));

                                JNat.getInstance().setViewport(translateX, translateY, newWidth, newHeight, renderIndex);
                                touchX0 = event.getX(0);
                                touchY0 = toGlY(event, 0);
                                scaledWidth = newWidth;
                                scaledHeight = newHeight;
                            } else if (x0 < 5 && x1 > 5) {
                                Matrix matrix = new Matrix();
                                matrix.preTranslate(translateX, translateY);
                                matrix.postScale(scale, scale, event.getX(0), toGlY(event, 0));
                                matrix.getValues(matrixValues);
                                translateX = (int) matrixValues[Matrix.MTRANS_X];
                                translateY = (int) matrixValues[Matrix.MTRANS_Y];
                                matrix.reset();
                                matrix.preTranslate(0, 0);
                                matrix.postScale(maxZoom, maxZoom, event.getX(0), toGlY(event, 0));
                                matrix.getValues(matrixValues);
                                offsetX = (int) (matrixValues[Matrix.MTRANS_X]);
                                offsetY = (int) (matrixValues[Matrix.MTRANS_Y]);
                                clampTranslation(newWidth, newHeight);
                                clampOffset((int) (baseWidth * maxZoom), (int) (baseHeight * maxZoom));
                                JNat.getInstance().setViewport(translateX, translateY, newWidth, newHeight, renderIndex);
                                touchX1 = event.getX(1);
                                touchY1 = toGlY(event, 1);
                                scaledWidth = newWidth;
                                scaledHeight = newHeight;
                            } else if (x0 > 5 && x1 > 5) {
                                Matrix matrix = new Matrix();
                                matrix.preTranslate(translateX, translateY);
                                int xx = (int)(event.getX(1) - event.getX(0));
                                int yy = toGlY(event, 1) - toGlY(event, 0);
                                if(xx < 0){
                                    xx = -xx;
                                }
                                if(yy < 0 ){
                                    yy = -yy;
                                }

                                // Same pivot rule as zooming in: the larger x and the larger y of
                                // the two pointers.
                                int centerX = (int)(xx + Math.min(event.getX(0), event.getX(1)));
                                int centerY = yy + Math.min(toGlY(event, 0), toGlY(event, 1));
                                matrix.postScale(scale, scale,centerX, centerY );
                                matrix.getValues(matrixValues);
                                translateX = (int) matrixValues[Matrix.MTRANS_X];
                                translateY = (int) matrixValues[Matrix.MTRANS_Y];
                                matrix.reset();
                                matrix.preTranslate(0, 0);
                                matrix.postScale(maxZoom, maxZoom, centerX, centerY);
                                matrix.getValues(matrixValues);
                                offsetX = (int) (matrixValues[Matrix.MTRANS_X]);
                                offsetY = (int) (matrixValues[Matrix.MTRANS_Y]);
                                clampTranslation(newWidth, newHeight);
                                clampOffset((int) (baseWidth * maxZoom), (int) (baseHeight * maxZoom));
                                JNat.getInstance().setViewport(translateX, translateY, newWidth, newHeight, renderIndex);
                                touchX0 = event.getX(0);
                                touchY0 = toGlY(event, 0);
                                touchX1 = event.getX(1);
                                touchY1 = toGlY(event, 1);
                                scaledWidth = newWidth;
                                scaledHeight = newHeight;
                            }

                        } else {
                            return true;
                        }
                        lastSpan = span;
                        // With double zoom on, shrinking channel 1's full-screen view to base size
                        // returns to channel 0 at maxZoom, positioned by the offsets computed
                        // above. setFullScreenIndex(0) zeroes the translation through resetView,
                        // so the translation and sizes are set after it.
                        if ( doubleZoomEnabled && scaledWidth <= baseWidth && getFullScreenIndex() == 1) {
                            setFullScreenIndex(0);
                            translateX = offsetX;
                            translateY = offsetY;
                            scaledWidth = (int) (baseWidth * maxZoom);
                            scaledHeight = (int) (baseHeight * maxZoom);
                        } else {
                            return true;
                        }

                    } else {
                        return true;
                    }
                    // Reached only after a double-zoom switch, to apply the restored viewport.
                    JNat.getInstance().setViewport(translateX, translateY, scaledWidth, scaledHeight, renderIndex);
                    return true;
                } else if (!pinching && scaledWidth > baseWidth) {


                    int deltaX = (int) (event.getX(0) - touchX0);
                    int deltaY = (int) (toGlY(event, 0) - touchY0);
                    // Each axis moves only once it drifts more than 5 px from its anchor, and only
                    // that axis re-anchors. A slow drift of 3 px per event therefore builds up
                    // until the total passes 5.
                    if (deltaX > 5 || deltaX < -5) {
                        translateX += deltaX;
                        touchX0 = event.getX(0);

                    }
                    if (deltaY > 5 || deltaY < -5) {
                        translateY += deltaY;
                        touchY0 = toGlY(event, 0);
                    }
                    clampTranslation(scaledWidth, scaledHeight);
                    JNat.getInstance().setViewport(translateX, translateY, scaledWidth, scaledHeight, renderIndex);
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                if (event.getPointerCount() == 1) {
                    touchX0 = event.getX(0);
                    touchY0 = toGlY(event, 0);
                    // Exact equality is required, so any zoom, even one step, prevents a drag for
                    // this press.
                    if (scaledWidth == baseWidth) {
                        dragPending = true;
                        dragging = false;
                        downX = (int) event.getX();
                        downY = (int) event.getY();
                        lastX = (int) event.getX();
                        lastY = (int) event.getY();
                        dragOverlay.invalidate();
                    }

                }
                break;
            }
            // A drag is reported only if it crossed the threshold and drag is enabled. The
            // distance is sent in dp and, unlike the overlay label, is not raised to 100.
            case MotionEvent.ACTION_UP: {
                if (dragPending && dragging) {
                    if (dragEnabled) {
                        int dx = Math.abs(lastX - downX);
                        int dy = Math.abs(lastY - downY);
                        int distanceX = DensityUtil.dpToPx(context, 30);
                        int distanceY = DensityUtil.dpToPx(context, 10);
                        int direction = 0;
                        int distance = 0;
                        // The dominant axis sets the direction; equal movement counts as
                        // horizontal.
                        if (dx >= dy) {
                            if (lastX > downX) {
                                direction = 3; // 右
                                distance = dx;
                                Log.e("JVideoView", "drag:"+direction+" distance:"+DensityUtil.pxToDp(context, distance));
                            } else {
                                direction = 2; // 左
                                distance = dx;
                                Log.e("JVideoView", "drag:"+direction+" distance:"+DensityUtil.pxToDp(context, distance));
                            }
                        } else {
                            if (lastY > downY) {
                                direction = 1; // 下
                                distance = dy;
                                Log.e("JVideoView", "drag:"+direction+" distance:"+DensityUtil.pxToDp(context, distance));
                            } else {
                                direction = 0; // 上
                                distance = dy;
                                Log.e("JVideoView", "drag:"+direction+" distance:"+DensityUtil.pxToDp(context, distance));
                            }
                        }
                        if (listener != null) {
                            if (renderMode == 0) {
                                listener.onDragged(JVideoView.this, 0, direction, DensityUtil.pxToDp(context, distance));
                            } else {
                                listener.onDragged(JVideoView.this, fullScreenIndex, direction, DensityUtil.pxToDp(context, distance));
                            }

                        }
                    }

                }
                // Every release clears the armed drag and redraws the overlay so the guide
                // disappears. When the last finger lifts, the pinch ends and the viewport is
                // clamped and reapplied.
                dragPending = false;
                dragOverlay.invalidate();
                if (event.getPointerCount() == 1) {
                    pinching = false;
                    clampTranslation(scaledWidth, scaledHeight);
                    JNat.getInstance().setViewport(translateX, translateY, scaledWidth, scaledHeight, renderIndex);
                }
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Restores an unzoomed viewport at the view's current size; baseWidth/baseHeight are not
     * touched. Before the first layout getWidth() is 0, so the scaled sizes stay 0 until
     * onSurfaceChanged sets them.
     */
    public void resetView() {
        translateX = 0;
        translateY = 0;
        scaledWidth = this.getWidth();
        scaledHeight = this.getHeight();
        JNat.getInstance().setViewport(0, 0, this.getWidth(), this.getHeight(), renderIndex);
    }


    /**
     * Updates JNat's screen channel map; setRenderMode rewrites entries 0–15 to map to themselves.
     */
    public void setChannelSize(int channelSize, int windowSize) {
        JNat.getInstance().setScreenChannelMap(channelSize, windowSize);
    }

    /**
     * The page is sent together with renderIndex; setRenderMode resets it to 0.
     */
    public void setChannelPage(int page) {
        JNat.getInstance().setFHDScreenChannelCount(page, renderIndex);
    }

    /**
     * Enables switching between full-screen channels 0 and 1 at the zoom limits during a pinch.
     */
    public void setDoubleZoomEnable(boolean enable) {
        this.doubleZoomEnabled = enable;
    }

    public void setDragEnable(boolean enable) {
        this.dragEnabled = enable;
    }

    /**
     * The grid is hidden first and shown again only when no channel is full screen in a mode other
     * than 0 or 5. resetView runs before JNat switches, so the new view starts unzoomed, and the
     * field is stored after the native call.
     */
    public void setFullScreenIndex(int fullScreenIndex) {
        if (fullScreenIndex != -1 || renderMode == 0 || renderMode == 5) {
            gridView.setVisibility(View.GONE);
        }
        resetView();
        JNat.getInstance().setFullScreen(fullScreenIndex, renderIndex);
        this.fullScreenIndex = fullScreenIndex;
        if (fullScreenIndex == -1 && renderMode != 0 && renderMode != 5) {
            gridView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Callback sites check for null before calling or posting.
     */
    public void setJVideoViewListener(VideoViewListener listener) {
        this.listener = listener;
    }

    /**
     * Changing the target index resets the viewport for it.
     */
    public void setRenderIndex(int renderIndex){
        this.renderIndex = renderIndex;
        this.resetView();
    }

    /**
     * Runs only when the mode changes. Under the channels lock, every slot and per-device cache is
     * cleared so the GL thread sees no stale data. Then the 16 screen channels are mapped back to
     * themselves, the mode is sent to JNat, full screen is cleared and page 0 is selected.
     * renderMode is stored before setFullScreenIndex and rebuildCells because both read it to
     * choose grid visibility and cell count.
     */
    public void setRenderMode(int renderMode) {
        if (renderMode != this.renderMode) {
            synchronized (channels) {
                for (ChannelInfo channelInfo : channels) {
                    channelInfo.device = "";
                    channelInfo.width = 0;
                    channelInfo.height = 0;
                }
                visitorCounts.clear();
                timestamps.clear();
            }
            this.renderMode = renderMode;
            this.resetView();
            for(int i=0;i<16;i++){
                JNat.getInstance().setScreenChannelMap(i, i);
            }
            JNat.getInstance().setRenderMode(renderMode, renderIndex);
            setFullScreenIndex(-1);
            setChannelPage(0);
            gridView.rebuildCells(context);
        }

    }

    /**
     * When off, touches skip zoom, pan and drag and go straight to the default handling.
     */
    public void setZoomEnable(boolean enable) {
        this.zoomEnabled = enable;
    }

    /**
     * Renderer callbacks arrive posted to the main thread; tap and drag callbacks come straight
     * from touch handling on the UI thread. Index arguments are 0 in renderMode 0, the full-screen
     * index in other modes, or a grid cell's index.
     */
    public interface VideoViewListener {
        void onTimeUpdate(JVideoView view, long timestamp);

        /**
         * distance is in dp.
         */
        void onDragged(JVideoView view, int fullScreenIndex, int direction, int distance);

        void onDoubleTap(JVideoView view, int fullScreenIndex);

        void onSingleTap(JVideoView view, int fullScreenIndex);

        void onVideoSizeChanged(JVideoView view, String device, int channelID, int width, int height);

        void onVisitorCountChanged(JVideoView view, String device, int visitorCount);
    }


    /**
     * Last size and device seen at one record position; width and height of 0 mean no live video.
     */
    private class ChannelInfo {
        public String device = "";
        public int width = 0;
        public int height = 0;

        public ChannelInfo() {
        }
    }

    /**
     * One tappable grid cell. It feeds its own gesture detector and reports taps with its cell
     * index, independent of the parent's detector.
     */
    private class ChannelCell extends RelativeLayout implements View.OnClickListener {
        int channelIndex = 0;
        GestureDetector gestureDetector;
        private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                if (listener != null) {
                    listener.onDoubleTap(getJVideoView(), channelIndex);
                }
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) {
                    listener.onSingleTap(getJVideoView(), channelIndex);
                }
                return false;
            }
        };

        public ChannelCell(Context context) {
            super(context);
            setWillNotDraw(false);
            gestureDetector = new GestureDetector(gestureListener);
            setClickable(true);
        }

        public void setChannelIndex(int index) {
            channelIndex = index;
        }

        @Override
        public void onClick(View v) {
        }

        /**
         * The detector's result is ignored and the event always continues to RelativeLayout
         * handling, which consumes it because the cell is clickable.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            gestureDetector.onTouchEvent(event);
            return super.onTouchEvent(event);
        }

        final JVideoView getJVideoView(){
            return JVideoView.this;
        }
    }

    /**
     * Transparent layer shown over the video in grid modes. It sizes the cells for the current
     * renderMode and draws the separating lines.
     */
    private class GridLayer extends ViewGroup {

        public GridLayer(Context context) {
            super(context);
            setWillNotDraw(false);
        }

        List<ChannelCell> cells = new ArrayList<>();

        /**
         * Cell count is 4 for modes 1 and 4, 9 for mode 2, 16 for mode 3, and 4 for any other
         * mode. Cells are recreated with indexes 0 to count − 1.
         */
        public void rebuildCells(Context context) {
            removeAllViews();
            cells.clear();
            int count = renderMode == 1 || renderMode == 4 ? 4 : renderMode == 2 ? 9 : renderMode == 3 ? 16 : 4;
            for (int i = 0; i < count; i++) {
                ChannelCell cell = new ChannelCell(context);
                cells.add(cell);
                cell.setChannelIndex(i);
                addView(cell);

            }
            requestLayout();
        }


        /**
         * Cell size leaves room for 1 dp gaps: two columns lose 1 dp, three and four columns lose
         * 2 dp. For example, a width of 1080 with 1 dp = 3 px gives (1080 − 3) / 2 = 538 for 2×2.
         * Other modes leave the cells at 0×0.
         */
        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int cellWidth = 0;
            int cellHeight = 0;
            if (renderMode == 1 || renderMode == 4) {
                cellWidth = (getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 1)) / 2;
                cellHeight = (getMeasuredHeight() - DensityUtil.dpToPx(getContext(), 1)) / 2;
            } else if (renderMode == 2) {
                cellWidth = (getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 2)) / 3;
                cellHeight = (getMeasuredHeight() - DensityUtil.dpToPx(getContext(), 2)) / 3;
            } else if (renderMode == 3) {
                cellWidth = (getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 2)) / 4;
                cellHeight = (getMeasuredHeight() - DensityUtil.dpToPx(getContext(), 2)) / 4;
            }
            for (int i = 0; i < cells.size(); i++) {
                cells.get(i).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
            }
        }


        /**
         * Cells are placed from their measured size. In 2×2 they are pinned to the four corners,
         * so the leftover width forms the gap. In the other grids, cell i starts at column × (size
         * + 1 dp) and row × (size + 1 dp), with the column taken as i modulo the grid's width.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int distance = DensityUtil.dpToPx(getContext(), 1);
            if (renderMode == 1 || renderMode == 4) {
                int cellWidth = (getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 1)) / 2;
                int cellHeight = (getMeasuredHeight() - DensityUtil.dpToPx(getContext(), 1)) / 2;
                for (int i = 0; i < cells.size(); i++) {
                    ChannelCell cell = cells.get(i);
                    if (i == 0) {
                        cell.layout(0, 0, cell.getMeasuredWidth(), cell.getMeasuredHeight());
                    } else if (i == 1) {
                        cell.layout(getMeasuredWidth() - cell.getMeasuredWidth(), 0, getMeasuredWidth(), cell.getMeasuredHeight());
                    } else if (i == 2) {
                        cell.layout(0, getMeasuredHeight() - cell.getMeasuredHeight(), cell.getMeasuredWidth(), getMeasuredHeight());
                    } else if (i == 3) {
                        cell.layout(getMeasuredWidth() - cell.getMeasuredWidth(), getMeasuredHeight() - cell.getMeasuredHeight(), getMeasuredWidth(), getMeasuredHeight());
                    }
                }
            } else if (renderMode == 2) {
                int cellWidth = (getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 2)) / 3;
                int cellHeight = (getMeasuredHeight() - DensityUtil.dpToPx(getContext(), 2)) / 3;
                for (int i = 0; i < cells.size(); i++) {
                    ChannelCell cell = cells.get(i);
                    if (i == 0) {
                        cell.layout(0, 0, cell.getMeasuredWidth(), cell.getMeasuredHeight());
                    } else if (i == 1) {
                        cell.layout(cell.getMeasuredWidth() + distance, 0, cell.getMeasuredWidth() + distance + cell.getMeasuredWidth(), cell.getMeasuredHeight());
                    } else if (i == 2) {
                        cell.layout(cell.getMeasuredWidth() * 2 + distance * 2, 0, cell.getMeasuredWidth() * 2 + distance * 2 + cell.getMeasuredWidth(), cell.getMeasuredHeight());
                    } else if (i == 3) {
                        cell.layout(0, cell.getMeasuredHeight() + distance, cell.getMeasuredWidth(), cell.getMeasuredHeight() + distance + cell.getMeasuredHeight());
                    } else if (i == 4) {
                        cell.layout(cell.getMeasuredWidth() + distance, cell.getMeasuredHeight() + distance, cell.getMeasuredWidth() + distance + cell.getMeasuredWidth(), cell.getMeasuredHeight() + distance + cell.getMeasuredHeight());
                    } else if (i == 5) {
                        cell.layout(cell.getMeasuredWidth() * 2 + distance * 2, cell.getMeasuredHeight() + distance, cell.getMeasuredWidth() * 2 + distance * 2 + cell.getMeasuredWidth(), cell.getMeasuredHeight() + distance + cell.getMeasuredHeight());
                    } else if (i == 6) {
                        cell.layout(0, cell.getMeasuredHeight() * 2 + distance * 2, cell.getMeasuredWidth(), cell.getMeasuredHeight() * 2 + distance * 2 + cell.getMeasuredHeight());
                    } else if (i == 7) {
                        cell.layout(cell.getMeasuredWidth() + distance, cell.getMeasuredHeight() * 2 + distance * 2, cell.getMeasuredWidth() + distance + cell.getMeasuredWidth(), cell.getMeasuredHeight() * 2 + distance * 2 + cell.getMeasuredHeight());
                    } else if (i == 8) {
                        cell.layout(cell.getMeasuredWidth() * 2 + distance * 2, cell.getMeasuredHeight() * 2 + distance * 2, cell.getMeasuredWidth() * 2 + distance * 2 + cell.getMeasuredWidth(), cell.getMeasuredHeight() * 2 + distance * 2 + cell.getMeasuredHeight());
                    }
                }
            } else if (renderMode == 3) {
                int cellWidth = (getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 2)) / 3;
                int cellHeight = (getMeasuredHeight() - DensityUtil.dpToPx(getContext(), 2)) / 3;
                for (int i = 0; i < cells.size(); i++) {
                    ChannelCell cell = cells.get(i);
                    if (i == 0) {
                        cell.layout(0, 0, cell.getMeasuredWidth(), cell.getMeasuredHeight());
                    } else if (i == 1) {
                        cell.layout(cell.getMeasuredWidth() + distance, 0, cell.getMeasuredWidth() + distance + cell.getMeasuredWidth(), cell.getMeasuredHeight());
                    } else if (i == 2) {
                        cell.layout(cell.getMeasuredWidth() * 2 + distance * 2, 0, cell.getMeasuredWidth() * 2 + distance * 2 + cell.getMeasuredWidth(), cell.getMeasuredHeight());
                    } else if (i == 3) {
                        cell.layout(cell.getMeasuredWidth() * 3 + distance * 3, 0, cell.getMeasuredWidth() * 3 + distance * 3 + cell.getMeasuredWidth(), cell.getMeasuredHeight());
                    } else if (i == 4) {
                        cell.layout(0, cell.getMeasuredHeight() + distance, cell.getMeasuredWidth(), cell.getMeasuredHeight() + distance + cell.getMeasuredHeight());
                    } else if (i == 5) {
                        cell.layout(cell.getMeasuredWidth() + distance, cell.getMeasuredHeight() + distance, cell.getMeasuredWidth() + distance + cell.getMeasuredWidth(), cell.getMeasuredHeight() + distance + cell.getMeasuredHeight());
                    } else if (i == 6) {
                        cell.layout(cell.getMeasuredWidth() * 2 + distance * 2, cell.getMeasuredHeight() + distance, cell.getMeasuredWidth() * 2 + distance * 2 + cell.getMeasuredWidth(), cell.getMeasuredHeight() + distance + cell.getMeasuredHeight());
                    } else if (i == 7) {
                        cell.layout(cell.getMeasuredWidth() * 3 + distance * 3, cell.getMeasuredHeight() + distance, cell.getMeasuredWidth() * 3 + distance * 3 + cell.getMeasuredWidth(), cell.getMeasuredHeight() + distance + cell.getMeasuredHeight());
                    } else if (i == 8) {
                        cell.layout(0, cell.getMeasuredHeight() * 2 + distance * 2, cell.getMeasuredWidth(), cell.getMeasuredHeight() * 2 + distance * 2 + cell.getMeasuredHeight());
                    } else if (i == 9) {
                        cell.layout(cell.getMeasuredWidth() + distance, cell.getMeasuredHeight() * 2 + distance * 2, cell.getMeasuredWidth() + distance + cell.getMeasuredWidth(), cell.getMeasuredHeight() * 2 + distance * 2 + cell.getMeasuredHeight());
                    } else if (i == 10) {
                        cell.layout(cell.getMeasuredWidth() * 2 + distance * 2, cell.getMeasuredHeight() * 2 + distance * 2, cell.getMeasuredWidth() * 2 + distance * 2 + cell.getMeasuredWidth(), cell.getMeasuredHeight() * 2 + distance * 2 + cell.getMeasuredHeight());
                    } else if (i == 11) {
                        cell.layout(cell.getMeasuredWidth() * 3 + distance * 3, cell.getMeasuredHeight() * 2 + distance * 2, cell.getMeasuredWidth() * 3 + distance * 3 + cell.getMeasuredWidth(), cell.getMeasuredHeight() * 2 + distance * 2 + cell.getMeasuredHeight());
                    } else if (i == 12) {
                        cell.layout(0, cell.getMeasuredHeight() * 3 + distance * 3, cell.getMeasuredWidth(), cell.getMeasuredHeight() * 3 + distance * 3 + cell.getMeasuredHeight());
                    } else if (i == 13) {
                        cell.layout(cell.getMeasuredWidth() + distance, cell.getMeasuredHeight() * 3 + distance * 3, cell.getMeasuredWidth() + distance + cell.getMeasuredWidth(), cell.getMeasuredHeight() * 3 + distance * 3 + cell.getMeasuredHeight());
                    } else if (i == 14) {
                        cell.layout(cell.getMeasuredWidth() * 2 + distance * 2, cell.getMeasuredHeight() * 3 + distance * 3, cell.getMeasuredWidth() * 2 + distance * 2 + cell.getMeasuredWidth(), cell.getMeasuredHeight() * 3 + distance * 3 + cell.getMeasuredHeight());
                    } else if (i == 15) {
                        cell.layout(cell.getMeasuredWidth() * 3 + distance * 3, cell.getMeasuredHeight() * 3 + distance * 3, cell.getMeasuredWidth() * 3 + distance * 3 + cell.getMeasuredWidth(), cell.getMeasuredHeight() * 3 + distance * 3 + cell.getMeasuredHeight());
                    }
                }
            }

        }

        /**
         * Draws the dividing lines at equal fractions of the view, 1 dp wide in black. For
         * example, a 1080-wide 3×3 grid gets vertical lines at 360 and 720. Modes without a grid
         * draw nothing.
         */
        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0xff000000);
            if (renderMode == 1 || renderMode == 4) {
                paint.setStrokeWidth(DensityUtil.dpToPx(getContext(), 1));
                canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, paint);
                paint.setStrokeWidth(DensityUtil.dpToPx(getContext(), 1));
                canvas.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight(), paint);
            } else if (renderMode == 2) {
                paint.setStrokeWidth(DensityUtil.dpToPx(getContext(), 1));
                canvas.drawLine(0, getHeight() / 3, getWidth(), getHeight() / 3, paint);
                paint.setStrokeWidth(DensityUtil.dpToPx(getContext(), 1));
                canvas.drawLine(0, getHeight() / 3 * 2, getWidth(), getHeight() / 3 * 2, paint);
                paint.setStrokeWidth(DensityUtil.dpToPx(getContext(), 1));
                canvas.drawLine(getWidth() / 3, 0, getWidth() / 3, getHeight(), paint);
                paint.setStrokeWidth(DensityUtil.dpToPx(getContext(), 1));
                canvas.drawLine(getWidth() / 3 * 2, 0, getWidth() / 3 * 2, getHeight(), paint);
            } else if (renderMode == 3) {
                paint.setStrokeWidth(DensityUtil.dpToPx(getContext(), 1));
                canvas.drawLine(0, getHeight() / 4, getWidth(), getHeight() / 4, paint);
                paint.setStrokeWidth(DensityUtil.dpToPx(getContext(), 1));
                canvas.drawLine(0, getHeight() / 4 * 2, getWidth(), getHeight() / 4 * 2, paint);
                paint.setStrokeWidth(DensityUtil.dpToPx(getContext(), 1));
                canvas.drawLine(0, getHeight() / 4 * 3, getWidth(), getHeight() / 4 * 3, paint);
                paint.setStrokeWidth(DensityUtil.dpToPx(getContext(), 1));
                canvas.drawLine(getWidth() / 4, 0, getWidth() / 4, getHeight(), paint);
                paint.setStrokeWidth(DensityUtil.dpToPx(getContext(), 1));
                canvas.drawLine(getWidth() / 4 * 2, 0, getWidth() / 4 * 2, getHeight(), paint);
                paint.setStrokeWidth(DensityUtil.dpToPx(getContext(), 1));
                canvas.drawLine(getWidth() / 4 * 3, 0, getWidth() / 4 * 3, getHeight(), paint);
            }
        }
    }

    /**
     * Draws the drag guide from JVideoView's drag fields whenever it is invalidated during an
     * enabled drag. It is created disabled.
     */
    private class DragOverlay extends View {
        public DragOverlay(Context context) {
            super(context);
            setEnabled(false);
        }

        @Override
        public void onDraw(Canvas canvas) {
            // Draws only while a drag is both armed and past the threshold; the invalidate() on
            // release then clears it.
            if (dragging && dragPending) {
                if (dragEnabled) {
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setColor(0x9fffffff);
                    paint.setStrokeWidth(DensityUtil.dpToPx(context, 3));
                    paint.setStyle(Paint.Style.FILL);
                    paint.setTextSize(DensityUtil.spToPx(context, 16));

                    // Guide geometry in px: gap (30 dp) offsets the guide line from the finger,
                    // and distance (10 dp) shifts its ends.
                    int dx = Math.abs(lastX - downX);
                    int dy = Math.abs(lastY - downY);
                    int gap = DensityUtil.dpToPx(context, 30);
                    int distance = DensityUtil.dpToPx(context, 10);

                    String str;
                    Rect rect;
                    Rect area;
                    if (dx >= dy) {
                        int length1 = downX + distance;
                        int length2 = downY - gap;
                        int length3 = lastX + distance;
                        int length4 = downY - gap;
                        canvas.drawLine(length1, length2, length3, length4, paint);

                        RectF rectF = new RectF(downX + distance - DensityUtil.dpToPx(context, 5), downY - gap - DensityUtil.dpToPx(context, 5), downX + distance + DensityUtil.dpToPx(context, 5), downY - gap + DensityUtil.dpToPx(context, 5));
                        canvas.drawArc(rectF, 0, 360, true, paint);
                        Path path = new Path();
                        path.moveTo((float) lastX + distance, (float) (downY - gap - DensityUtil.dpToPx(context, 6)));
                        path.lineTo((float) lastX + distance, (float) (downY - gap + DensityUtil.dpToPx(context, 6)));
                        float endX;
                        if (lastX > downX) {
                            endX = lastX + distance + DensityUtil.dpToPx(context, 10);
                        } else {
                            endX = lastX + distance - DensityUtil.dpToPx(context, 10);
                        }
                        float endY = downY - gap;
                        path.lineTo(endX, endY);
                        path.close();
                        canvas.drawPath(path, paint);
                        // The label shows the drag length in dp, but never less than 100.
                        int absDistance = DensityUtil.pxToDp(context, dx);
                        if (absDistance < 100) {
                            absDistance = 100;
                        }

                        str = String.valueOf(absDistance);
                        rect = new Rect();
                        paint.getTextBounds(str, 0, str.length(), rect);

                        // The label box is 100 dp wide, centred on the start of the line, and its
                        // bottom edge sits on the line.
                        area = new Rect(downX + distance-DensityUtil.dpToPx(context, 50), downY - gap-DensityUtil.dpToPx(getContext(), 50), downX + distance+DensityUtil.dpToPx(context, 50), downY-gap);

                    } else {

                        // Vertical drag: the same guide turned on its side, placed 30 dp left of
                        // the press and running to the current y.
                        int length1 = downX - gap;
                        int length2 = downY + distance;
                        int length3 = downX - gap;
                        int length4 = lastY + distance;
                        canvas.drawLine(length1, length2, length3, length4, paint);
                        RectF rectF = new RectF(downX - gap - DensityUtil.dpToPx(context, 5), downY + distance - DensityUtil.dpToPx(context, 5), downX - gap + DensityUtil.dpToPx(context, 5), downY + distance + DensityUtil.dpToPx(context, 5));
                        canvas.drawArc(rectF, 0, 360, true, paint);
                        Path path = new Path();
                        path.moveTo((float) downX - gap - DensityUtil.dpToPx(context, 6), (float) (lastY + distance));
                        path.lineTo((float) downX - gap + DensityUtil.dpToPx(context, 6), (float) (lastY + distance));
                        float endY;
                        if (lastY > downY) {
                            endY = lastY + distance + DensityUtil.dpToPx(context, 10);
                        } else {
                            endY = lastY + distance - DensityUtil.dpToPx(context, 10);
                        }
                        float endX = downX - gap;
                        path.lineTo(endX, endY);
                        path.close();
                        canvas.drawPath(path, paint);
                        int absDistance = DensityUtil.pxToDp(context, dy);
                        if (absDistance < 100) {
                            absDistance = 100;
                        }
                        str = String.valueOf(absDistance);
                        rect = new Rect();
                        paint.getTextBounds(str, 0, str.length(), rect);

                        // The label box sits left of the line, 100 dp tall and centred on its
                        // start.
                        area = new Rect(downX - gap-DensityUtil.dpToPx(context, 50), downY + distance-DensityUtil.dpToPx(getContext(), 50), downX - gap, downY + distance+DensityUtil.dpToPx(context, 50));
                    }

                    Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
                    // Centres the text vertically in the box. With box top 0, bottom 300, font top
                    // -40 and font bottom 10, baseline = (300 − 10 + 40) / 2 = 165.
                    int baseline = (area.bottom + area.top - fontMetrics.bottom - fontMetrics.top) / 2;
                    // The label is drawn as a 1 dp white outline, replacing the translucent fill
                    // used for the guide shapes.
                    paint.setColor(0xffffffff);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(DensityUtil.dpToPx(getContext(), 1));
                    // 下面这行是实现水平居中，baseline已经在上面设置为垂直居中

                    canvas.drawText(str, area.centerX() - rect.width() / 2, baseline, paint);

                }
            }


        }
    }

    /**
     * GLSurfaceView subclass whose only override defers to the base class.
     */
    private class VideoGLSurfaceView extends GLSurfaceView {
        public VideoGLSurfaceView(Context context) {
            super(context);

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            super.surfaceDestroyed(holder);

        }


    }


}
