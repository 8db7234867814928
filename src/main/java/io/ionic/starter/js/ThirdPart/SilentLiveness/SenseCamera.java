/*
 * Wraps one android.hardware.Camera for the liveness screen, built through Builder with a facing
 * and a requested preview size. start opens the first camera facing that way, sets the supported
 * preview size nearest the request, the NV21 format and the display orientation, attaches the
 * stored frame callback and starts the preview on the given surface; release frees the camera. The
 * size and rotation it settles on are kept for mapping screen rectangles onto the picture. start,
 * stop, release and setOnPreviewFrameCallback are synchronized on the instance, so they never
 * interleave.
 */
package io.ionic.starter.js.ThirdPart.SilentLiveness;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;

/**
 * The liveness screen's camera, on android.hardware.Camera: opens the camera that faces the
 * requested way, picks the supported NV21 preview size nearest the requested one and feeds the
 * preview frames to the callback.
 */
public class SenseCamera {

    private final Context context;
    private final int facing;
    private final int requestedWidth;
    private final int requestedHeight;

    /**
     * Non-null from a successful start until release; start does nothing while it is set, so after
     * stop the camera must be released before it can start again.
     */
    private Camera camera;
    private Size previewSize;
    private int rotationDegrees;
    /**
     * Kept so that a callback set before start is attached when the camera opens.
     */
    private Camera.PreviewCallback previewCallback;

    private SenseCamera(Builder builder) {
        this.context = builder.context;
        this.facing = builder.facing;
        this.requestedWidth = builder.requestedWidth;
        this.requestedHeight = builder.requestedHeight;
    }

    /**
     * Opens the camera and starts its preview on the holder's surface.
     *
     * @throws IOException when no camera faces that way or the preview cannot be shown
     */
    synchronized void start(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        int id = -1;
        for (int i = 0; i < Camera.getNumberOfCameras() && id < 0; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                id = i;
            }
        }
        if (id < 0) {
            throw new IOException("no camera facing " + facing);
        }
        camera = Camera.open(id);
        try {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size best = null;
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                // Nearest means the smallest sum of width and height differences, with earlier
                // sizes winning ties: with 640x480 requested, 800x600 (160 + 120 = 280) beats
                // 1280x720 (640 + 240 = 880).
                if (best == null || distance(size) < distance(best)) {
                    best = size;
                }
            }
            if (best != null) {
                parameters.setPreviewSize(best.width, best.height);
            }
            parameters.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(parameters);
            // Read back so that previewSize holds the size the camera accepted.
            Camera.Size used = camera.getParameters().getPreviewSize();
            previewSize = new Size(used.width, used.height);

            int displayDegrees = 90 * displayRotation();
            // For example, a front camera with orientation 270 on an unrotated display gives 270
            // and a display orientation of 90; a back camera with orientation 90 on a display
            // turned once (90) gives 0.
            rotationDegrees = facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? (info.orientation + displayDegrees) % 360
                    : (info.orientation - displayDegrees + 360) % 360;
            // the front camera's picture is mirrored on screen
            camera.setDisplayOrientation(facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? (360 - rotationDegrees) % 360 : rotationDegrees);
            camera.setPreviewCallback(previewCallback);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // Closing the camera here leaves it null, so a later start can try again; runtime
            // failures are rethrown wrapped in an IOException.
            release();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
    }

    private int distance(Camera.Size size) {
        return Math.abs(size.width - requestedWidth) + Math.abs(size.height - requestedHeight);
    }

    private int displayRotation() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a window manager the display is taken as unrotated.
        return windowManager == null ? Surface.ROTATION_0 : windowManager.getDefaultDisplay().getRotation();
    }

    synchronized void stop() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
    }

    /**
     * previewSize and rotationDegrees keep their last values after release.
     */
    synchronized void release() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    /** The preview size in use, or the requested one before the camera started. */
    public Size getPreviewSize() {
        return previewSize != null ? previewSize : new Size(requestedWidth, requestedHeight);
    }

    /** How far the frames must turn to stand upright on this display. */
    public int getRotationDegrees() {
        return rotationDegrees;
    }

    public synchronized void setOnPreviewFrameCallback(Camera.PreviewCallback callback) {
        previewCallback = callback;
        if (camera != null) {
            camera.setPreviewCallback(callback);
        }
    }

    public static class Builder {
        private final Context context;
        private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        private int requestedWidth = 640;
        private int requestedHeight = 480;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setFacing(int facing) {
            this.facing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            this.requestedWidth = width;
            this.requestedHeight = height;
            return this;
        }

        public SenseCamera build() {
            return new SenseCamera(this);
        }
    }
}
