package com.huawei.hms.ml.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Stand-in for the HMS ML camera manager, on android.hardware.Camera: opens the configured
 * camera on a surface with the supported NV21 preview size nearest the one expected, then runs
 * the preview and hands its frames to a callback.
 */
public class CameraManager {

    public enum CameraState {
        CAMERA_CLOSED, CAMERA_INITIALED, PREVIEW_STARTED
    }

    public interface CameraSizeListener {
        void postPreviewSize(Point size);
    }

    private final CameraConfig config;
    private CameraSizeListener sizeListener;
    private Camera camera;
    private CameraState state = CameraState.CAMERA_CLOSED;
    private Point previewSize;
    private int imageRotation;

    public CameraManager(Context context, CameraConfig config) {
        this.config = config;
    }

    public void setCameraSizeListener(CameraSizeListener listener) {
        this.sizeListener = listener;
    }

    /**
     * Opens the camera and shows its picture on the holder's surface, ready for startPreview.
     *
     * @throws IOException when no camera faces the configured way or the surface cannot be used
     */
    public synchronized void initCamera(SurfaceHolder holder) throws IOException {
        release();
        Camera.CameraInfo info = new Camera.CameraInfo();
        int id = -1;
        for (int i = 0; i < Camera.getNumberOfCameras() && id < 0; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == config.cameraFacing) {
                id = i;
            }
        }
        if (id < 0) {
            throw new IOException("no camera facing " + config.cameraFacing);
        }
        camera = Camera.open(id);
        imageRotation = info.orientation;
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (best == null || distance(size) < distance(best)) {
                best = size;
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
        }
        parameters.setPreviewFormat(ImageFormat.NV21);
        parameters.setRecordingHint(config.recordingHint);
        camera.setParameters(parameters);
        Camera.Size used = camera.getParameters().getPreviewSize();
        previewSize = new Point(used.width, used.height);
        camera.setDisplayOrientation(config.cameraOrientation);
        camera.setPreviewDisplay(holder);
        state = CameraState.CAMERA_INITIALED;
        if (sizeListener != null) {
            sizeListener.postPreviewSize(new Point(previewSize));
        }
    }

    private int distance(Camera.Size size) {
        return Math.abs(size.width - config.cameraExpectSize.x) + Math.abs(size.height - config.cameraExpectSize.y);
    }

    /** Starts the preview, each frame going to the callback. */
    public synchronized void startPreview(Camera.PreviewCallback callback) {
        if (camera == null) {
            return;
        }
        camera.setPreviewCallback(callback);
        camera.startPreview();
        state = CameraState.PREVIEW_STARTED;
    }

    /** Stops sending frames; the preview goes on. */
    public synchronized void stopFrames() {
        if (camera != null) {
            camera.setPreviewCallback(null);
        }
    }

    public CameraState getCameraState() {
        return state;
    }

    /** The frames' size, once the camera is open. */
    public Point getPreviewSize() {
        return previewSize;
    }

    /** Degrees the frames must turn to stand upright, as the camera's sensor is mounted. */
    public int getImageRotation() {
        return imageRotation;
    }

    public void onPause() {
        release();
    }

    public void onDestroy() {
        release();
    }

    private synchronized void release() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        state = CameraState.CAMERA_CLOSED;
    }
}
