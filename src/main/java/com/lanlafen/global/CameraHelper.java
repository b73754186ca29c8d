/*
 * Wraps the legacy Camera API as a singleton that opens a camera by id, sets preview format, size,
 * frame rate, focus and display orientation, and attaches a SurfaceHolder. Callers run
 * openForSurface, then startPreview, then releaseCamera. The preview size is picked from five
 * listed resolutions, taking the largest not above the preferred size. The preferred and minimum
 * sizes persist across opens until resetSizes restores them.
 */
package com.lanlafen.global;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CameraHelper {
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private int previewWidth;
    private int previewHeight;
    /**
     * Cleared and rebuilt on each selectPreviewSize call.
     */
    List<PreviewSize> sizeCandidates = new ArrayList<>();
    int preferredWidth = 1280;
    int preferredHeight = 720;
    /**
     * Smallest-area listed size seen so far; selectPreviewSize only lowers it and resetSizes
     * restores it to 1280x720.
     */
    int minWidth = 1280;
    int minHeight = 720;
    int extraWidth = 0;
    int extraHeight = 0;

    private static CameraHelper instance;

    public static CameraHelper getInstance() {
        if (instance == null) {
            synchronized (CameraHelper.class) {
                if (instance == null) {
                    instance = new CameraHelper();
                }
            }
        }
        return instance;
    }

    private static class PreviewSize implements Comparable {
        public int width;
        public int height;

        public PreviewSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        // Orders by area, largest first
        @Override
        public int compareTo(Object o) {
            PreviewSize psize = (PreviewSize) o;
            // 1280x720 (921600) against 640x480 (307200) returns -1, so the larger size sorts
            // first.
            return (width * height >= psize.width * psize.height) ? -1 : 1;
        }
    }

    private CameraHelper() {
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public int getMinWidth() {
        return minWidth;
    }

    /**
     * facing is passed to Camera.open as the camera id, rotate goes to setDisplayOrientation in
     * degrees, and format is the preview format constant.
     */
    public void openForSurface(SurfaceHolder holder, int facing, int rotate, int format) {
        surfaceHolder = holder;
        openCamera(holder, null, facing, rotate, format);
    }

    private void openCamera(SurfaceHolder holder, SurfaceTexture surfaceTexture, int facing, int rotate, int format) {
        try {
            // Any camera already open is released first, since a second open would fail while the
            // old handle is held.
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
            // If opening throws, camera stays null and startPreview later does nothing.
            camera = Camera.open(facing);
            if (camera != null) {
                final Camera.Parameters params = camera.getParameters();
                params.setRecordingHint(true);
                params.setPreviewFormat(format);
                // Size and fps go into params before setParameters applies them together below.
                selectPreviewSize(params, preferredWidth, preferredHeight);
                applyFpsRange(params);
                final List<String> focusModes = params.getSupportedFocusModes();
                if (focusModes != null) {
                    // On a few listed device models continuous-picture focus is preferred;
                    // otherwise continuous video, then fixed, else the device default stays.
                    if ((Build.MODEL.startsWith("GT-I950") || Build.MODEL.endsWith("SCH-I959") || Build.MODEL.endsWith("MEIZU MX3")) && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
                    }
                }
                camera.setDisplayOrientation(rotate);
                camera.setParameters(params);
                // Read back from params so callers get the chosen size, or the device default when
                // no listed size matched.
                previewWidth = params.getPreviewSize().width;
                previewHeight = params.getPreviewSize().height;
                Log.e("CameraHelper", "finally camera param->> " + previewWidth + ":" + previewHeight + " format:" + params.getPreviewFormat());
                // openForSurface always passes a null texture, so the holder branch is taken
                // there.
                if (surfaceTexture != null) {
                    camera.setPreviewTexture(surfaceTexture);
                } else {
                    camera.setPreviewDisplay(holder);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("CameraHelper", "error:" + e.getMessage());
        }
    }

    /**
     * A null callback leaves any earlier callback in place; with no open camera the call does
     * nothing.
     */
    public void startPreview(Camera.PreviewCallback callback) {
        if (camera != null) {
            try {
                if (callback != null) {
                    camera.setPreviewCallback(callback);
                }
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("CameraHelper", "error:" + e.getMessage());
                return;
            }

        }
    }

    public void releaseCamera() {
        if (camera != null) {
            // The callback is cleared before stopping so no frame arrives after release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * With supported 1920x1080, 1280x720 and 640x480 and a preferred 1280x720, sorting gives 1920,
     * 1280, 640; 1920 is dropped as too large and 1280x720 is set. If none of the five listed
     * sizes is supported, the preview size is left unchanged.
     */
    private void selectPreviewSize(Camera.Parameters camParas, int width, int height) {
        sizeCandidates.clear();

        List<Camera.Size> support = camParas.getSupportedPreviewSizes();
        if (null == support) {
            return;
        }

        if (support.size() > 0) {
            for (int i = 0; i < support.size(); ++i) {
                Camera.Size size = support.get(i);
                boolean flag = false;
                Log.e("qq", size.width + " " + size.height);

                if (size.width == 1920 && size.height == 1080) {
                    flag = true;
                    sizeCandidates.add(new PreviewSize(size.width, size.height));
                } else if (size.width == 1280 && size.height == 720) {
                    flag = true;
                    sizeCandidates.add(new PreviewSize(size.width, size.height));
                } else if (size.width == 800 && size.height == 600) {
                    flag = true;
                    sizeCandidates.add(new PreviewSize(size.width, size.height));
                }
                else if (size.width == 640 && size.height == 480)
                {
                    flag = true;
                    sizeCandidates.add(new PreviewSize(size.width, size.height));
                }
                else if (size.width == 640 && size.height == 360) {
                    flag = true;
                    sizeCandidates.add(new PreviewSize(size.width, size.height));
                }

                if (flag) {
                    // Compared against the value kept from earlier calls, so the minimum can carry
                    // over from a previous camera.
                    if (minWidth * minHeight > size.width * size.height) {
                        minWidth = size.width;
                        minHeight = size.height;
                    }
                }
            }

            if (sizeCandidates.size() > 0) {
                Collections.sort(sizeCandidates);
                List<PreviewSize> candidates = new ArrayList<>();
                for (PreviewSize ps : sizeCandidates) {
                    if (ps.width * ps.height > width * height) {
                        Log.e("CameraHelper", "support remove " + ps.width + ":" + ps.height);
                        continue;
                    }
                    Log.e("CameraHelper", "support add " + ps.width + ":" + ps.height);
                    candidates.add(ps);
                }
                Collections.sort(candidates);
                // When every listed size exceeds the preferred area, the smallest one, last after
                // the descending sort, is used.
                PreviewSize ps = candidates.isEmpty() ? sizeCandidates.get(sizeCandidates.size() - 1) : candidates.get(0);
                Log.e("CameraHelper", "set framesize " + ps.width + ":" + ps.height);
                camParas.setPreviewSize(ps.width, ps.height);
            }
        }
    }

    /**
     * Keeps only ranges whose upper bound is 15000, which is 15 fps in the API's fps×1000 units,
     * and picks the lowest lower bound. For example, [7000,15000] and [15000,15000] give 7000 to
     * 15000; with no match the default range stays.
     */
    private void applyFpsRange(Camera.Parameters camParas) {
        Map<Integer, Integer> mapRanges = new HashMap<Integer, Integer>();
        List<int[]> fpsRanges = camParas.getSupportedPreviewFpsRange();

        for (int i = 0; i < fpsRanges.size(); ++i) {
            int[] ranges = fpsRanges.get(i);
            Log.e("CameraHelper", "fps  " + ranges[0] + "  " + ranges[1]);
            if (ranges[1] == 15000) {
                mapRanges.put(ranges[0], ranges[1]);
            }
        }

        int minFPS = Integer.MAX_VALUE;
        Set<Integer> set = mapRanges.keySet();
        for (int key : set) {
            if (minFPS > key) {
                minFPS = key;
            }
        }
        if (minFPS == Integer.MAX_VALUE) {
            return;
        }
        camParas.setPreviewFpsRange(minFPS, 15000);
        Log.e("CameraHelper", "set camera fps:" + minFPS + "---" + 15000);
    }

    /**
     * Needed before reusing the helper for another camera, since the minimum otherwise only ever
     * decreases.
     */
    public void resetSizes() {
        minWidth = 1280;
        minHeight = 720;
        preferredWidth = 1280;
        preferredHeight = 720;
    }

    public void setPreferredHeight(int ph) {
        this.preferredHeight = ph;
    }

    public void setPreferredWidth(int pw) {
        this.preferredWidth = pw;
    }
}
