/*
 * Runs a liveness capture. start initializes the delegate if it is not running and makes this
 * worker the camera's preview callback; each frame is then wrapped in a frame parcel and detected
 * on a single background thread. The first ended answer is turned into a CaptureResult on the main
 * thread. The executor doubles as the running flag, since stop and a failed start leave it null,
 * and busy lets only one frame be in flight; stop queues destroy behind any detect already
 * running.
 */
package com.huawei.hms.mlsdk.livenessdetection.capture;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.huawei.hms.feature.dynamic.ObjectWrapper;
import com.huawei.hms.ml.camera.CameraManager;
import com.huawei.hms.ml.common.utils.SmartLog;
import com.huawei.hms.mlkit.livenessdetection.LivenessDetectionImpl;
import com.huawei.hms.mlkit.livenessdetection.common.IRemoteLiveDetectDelegate;
import com.huawei.hms.mlkit.livenessdetection.common.LivenessDetectionFrameParcel;
import com.huawei.hms.mlkit.livenessdetection.common.LivenessDetectionOptionsParcel;
import com.huawei.hms.mlkit.livenessdetection.common.LivenessDetectionParcel;
import com.huawei.hms.mlsdk.livenessdetection.LivenessController;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Feeds the camera's preview frames, one at a time on a thread of its own, through the liveness
 * delegate: initialize when started, detect each frame until the delegate says the capture has
 * ended, then destroy. The result, or an error, goes to captureListener on the main thread.
 * Frames that come while one is being detected are dropped.
 */
public class CaptureWorker implements Camera.PreviewCallback {

    private static final String LOG_TAG = CaptureWorker.class.getSimpleName();

    public CaptureListener captureListener;

    private final Context context;
    private final LivenessController controller;
    private final IRemoteLiveDetectDelegate delegate = LivenessDetectionImpl.getInstance();
    private final LivenessDetectionOptionsParcel options = new LivenessDetectionOptionsParcel(new Bundle());
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null before start, after a failed initialize and after stop; onPreviewFrame, stop and
     * complete all return early while it is null.
     */
    private ExecutorService executor;
    /**
     * Set on the thread that delivers frames and cleared on the executor thread, so it is
     * volatile.
     */
    private volatile boolean busy;

    public CaptureWorker(Activity activity, LivenessController controller) {
        this.context = activity.getApplicationContext();
        this.controller = controller;
    }

    /** Starts the engine once, then the camera's frames. */
    public void start() {
        if (executor == null) {
            int code;
            try {
                // Any exception from initialize counts as code -1; on any nonzero code executor
                // stays null, so frames are ignored and a later start tries again.
                code = delegate.initialize(ObjectWrapper.wrap(context), options);
            } catch (RemoteException | RuntimeException e) {
                code = -1;
            }
            if (code != 0) {
                reportError("liveness engine failed to start: " + code);
                return;
            }
            executor = Executors.newSingleThreadExecutor();
        }
        controller.getCameraManager().startPreview(this);
    }

    /** Stops the frames and destroys the engine once the frame in hand is done. */
    public void stop() {
        if (executor == null) {
            return;
        }
        // Frames are stopped first; destroy, queued on the single thread, runs only after a detect
        // already in progress, and shutdown still lets that queued work finish.
        controller.getCameraManager().stopFrames();
        executor.execute(() -> {
            try {
                delegate.destroy();
            } catch (RemoteException e) {
                SmartLog.e(LOG_TAG, "destroy failed");
            }
        });
        executor.shutdown();
        executor = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        CameraManager cameraManager = controller.getCameraManager();
        Point size = cameraManager.getPreviewSize();
        if (executor == null || busy || size == null) {
            return;
        }
        final LivenessDetectionFrameParcel frame = new LivenessDetectionFrameParcel();
        frame.bytes = data;
        frame.width = size.x;
        frame.height = size.y;
        // For example, an image rotation of 270 is sent as 3.
        frame.rotation = cameraManager.getImageRotation() / 90;
        // Set before queueing so that frames arriving meanwhile are dropped; the finally block
        // clears it even when detect throws.
        busy = true;
        executor.execute(() -> {
            try {
                final LivenessDetectionParcel result = delegate.detect(frame, options);
                if (result != null && result.isEnd) {
                    mainHandler.post(() -> complete(result));
                }
            } catch (RemoteException | RuntimeException e) {
                // A failed frame is reported but the worker keeps running, so the next frame is
                // still detected.
                mainHandler.post(() -> reportError("liveness detection failed: " + e));
            } finally {
                busy = false;
            }
        });
    }

    private void complete(LivenessDetectionParcel detected) {
        // Two ended answers can both be posted before the first is handled; stop nulls executor,
        // so only the first reaches the listener.
        if (executor == null) {
            return;
        }
        stop();
        CaptureListener.CaptureResult result = new CaptureListener.CaptureResult();
        result.isLive = detected.isLive;
        result.bitmap = detected.bitmap;
        result.score = detected.score;
        result.yaw = detected.yaw;
        result.pitch = detected.pitch;
        result.roll = detected.roll;
        if (captureListener != null) {
            captureListener.onCaptureCompleted(result);
        }
    }

    private void reportError(String message) {
        SmartLog.e(LOG_TAG, message);
        if (captureListener != null) {
            captureListener.onCaptureError(message);
        }
    }
}
