package com.huawei.hms.mlsdk.livenessdetection;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.huawei.hms.ml.common.utils.SmartLog;

/**
 * Entry point of liveness detection
 */
public final class MLLivenessCapture {

    /**
     * Process-wide singleton: the config and callback hold whatever the last caller set.
     */
    private static final String LOG_TAG = MLLivenessCapture.class.getSimpleName();

    private MLLivenessCapture() {
        LivenessConfig.Builder builder = new LivenessConfig.Builder();
        this.config = builder.create();
    }

    /**
     * Config used when starting detecting
     */
    public LivenessConfig config;

    /**
     * Static inner class initializes instance. When the getInstance () method is first called,
     * use InstanceHolder to create a single instance
     */
    private static final class InstanceHolder {
        /**
         * Created on the first access to the holder class, which the JVM performs lazily and
         * thread-safely.
         */
        private static MLLivenessCapture mInstance = new MLLivenessCapture();
    }

    /**
     * Callback listener for detection result
     */
    Callback callback;

    /**
     * Obtain detection analyzer instance
     *
     * @return MLLivenessCapture instance
     */
    public static synchronized MLLivenessCapture getInstance() {
        return InstanceHolder.mInstance;
    }

    /**
     * Config overwrite the config when starting detecting
     *
     * @param config config
     */
    public void setConfig(LivenessConfig config) {
        this.config = config;
    }

    /**
     * Start detecting
     *
     * @param activity       activity
     * @param callbackInput result callback
     */
    public void startDetect(Activity activity, Callback callbackInput) {
        callback = callbackInput;
        Context context = activity.getBaseContext();
        String[] permissions = new String[] {Manifest.permission.CAMERA};
        boolean granted = permissions.length > 0;
        for (int i = 0; i < permissions.length && granted; i++) {
            int grantResult = context.getPackageManager().checkPermission(permissions[i], context.getPackageName());
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                granted = false;
            }
        }
        if (!granted) {
            SmartLog.e(LOG_TAG, "need CAMERA permission");
            // A null callback is allowed: the failure is then only logged.
            if (callbackInput != null) {
                callback.onFailure(MLLivenessCaptureError.CAMERA_NO_PERMISSION);
            }
            return;
        }
        activity.startActivity(new Intent(activity, LivenessDetectActivity.class));
    }

    /**
     * Does nothing when no callback is registered.
     */
    public void notifyFailure(int errorId) {
        if (callback != null) {
            callback.onFailure(errorId);
        }
    }

    /**
     * Callback that the developer passed in when starting detection
     */
    public interface Callback {
        /**
         * Called when the capture succeeds
         *
         * @param result capture result
         */
        void onSuccess(MLLivenessCaptureResult result);

        /**
         * Called when the capture fails
         *
         * @param errorId error id, see MLLivenessCaptureError
         */
        void onFailure(int errorId);
    }
}
