package com.huawei.hms.mlsdk.livenessdetection;

import android.app.Activity;

import com.huawei.hms.ml.camera.CameraManager;
import com.huawei.hms.mlsdk.livenessdetection.capture.CaptureListener;
import com.huawei.hms.mlsdk.livenessdetection.capture.CaptureWorker;

import java.lang.ref.WeakReference;

/**
 * Ties the capture screen, its camera and the capture worker together. The screen creates the
 * worker and hands it the listener; startCapture and release then run it.
 */
public class LivenessController {

    /**
     * This is held weakly, so the controller does not keep a finished screen from being collected.
     */
    final WeakReference<Activity> activityReference;

    final CaptureListener captureListener;

    /**
     * The screen sets this inside the package. Until it does, startCapture and release do nothing.
     */
    CaptureWorker captureWorker;

    private final CameraManager cameraManager;

    public LivenessController(Activity activity, CameraManager cameraManager, CaptureListener captureListener) {
        this.activityReference = new WeakReference<>(activity);
        this.cameraManager = cameraManager;
        this.captureListener = captureListener;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /** Starts feeding the camera's frames to the detector; the camera must be initialised. */
    public void startCapture() {
        if (captureWorker != null) {
            captureWorker.start();
        }
    }

    /**
     * Calling this again does nothing more, because the worker's stop returns early once it has
     * stopped.
     */
    public void release() {
        if (captureWorker != null) {
            captureWorker.stop();
        }
    }
}
