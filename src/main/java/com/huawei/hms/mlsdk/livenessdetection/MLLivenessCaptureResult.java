package com.huawei.hms.mlsdk.livenessdetection;

import android.graphics.Bitmap;

/**
 * Face  result
 */
public final class MLLivenessCaptureResult {
    /**
     * Liveness detection result
     */
    boolean isLive;

    /**
     * valid image from video stream, can used to compare with identity photo
     */
    Bitmap bitmap;

    /**
     * score to indicate liveness
     */
    float score;

    /**
     * Euler angle of face. Y axis rotate.
     */
    float yaw;

    /**
     * Euler angle of face. X axis rotate
     */
    float pitch;

    /**
     * Euler angle of face. Z axis rotate
     */
    float roll;

    /**
     * Package-private, so results are only built inside this package.
     */
    MLLivenessCaptureResult() {
    }

    /**
     * Describes whether the detected object is a real person.
     *
     * @return true if the detected object is a real person;
     * return false if the detected object is not a real person.
     */
    public boolean isLive() {
        return this.isLive;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getScore() {
        return score;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public float getRoll() {
        return roll;
    }

    @Override
    public String toString() {
        return "MLLivenessCaptureResult{"
                + "isLive=" + isLive
                + ", score=" + score
                + ", yaw=" + yaw
                + ", pitch=" + pitch
                + ", roll=" + roll
                +'}';
    }

    /**
     * MLLivenessCaptureResult builder.
     *
     */
    public static final class Builder {
        /**
         * Liveness detection result
         */
        boolean isLive;

        /**
         * valid image from video stream, can used to compare with identity photo
         */
        Bitmap bitmap;

        /**
         * score to indicate liveness
         */
        float score;

        /**
         * Euler angle of face. Y axis rotate.
         */
        float yaw;

        /**
         * Euler angle of face. X axis rotate
         */
        float pitch;

        /**
         * Euler angle of face. Z axis rotate
         */
        float roll;
    }
}
