package com.huawei.hms.mlsdk.livenessdetection.capture;

import android.graphics.Bitmap;

/**
 * Hears how a liveness capture ended. Both calls come on the main thread.
 */
public interface CaptureListener {

    void onCaptureCompleted(CaptureResult result);

    /**
     * message is the text the worker built, with the engine's code or the exception in it.
     */
    void onCaptureError(String message);

    /**
     * A finished capture: whether the face is live, the picture taken, the score and the head pose.
     */
    class CaptureResult {
        /**
         * These fields are copied from the delegate's final answer, the one with isEnd set.
         */
        public boolean isLive;
        public Bitmap bitmap;
        public float score;
        public float yaw;
        public float pitch;
        public float roll;

        @Override
        public String toString() {
            return "CaptureResult{isLive=" + isLive + ", score=" + score + ", yaw=" + yaw + ", pitch=" + pitch
                    + ", roll=" + roll + '}';
        }
    }
}
