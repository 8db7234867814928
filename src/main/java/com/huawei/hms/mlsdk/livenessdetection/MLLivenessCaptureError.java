package com.huawei.hms.mlsdk.livenessdetection;

/**
 * detect error types
 */
public final class MLLivenessCaptureError {
    /**
     * No Camera Permission
     */
    public static final int CAMERA_NO_PERMISSION = 11401;

    /**
     * Camera Start Failed
     */
    public static final int CAMERA_START_FAILED = 11402;

    /**
     * User Cancel Detection
     */
    public static final int USER_CANCEL = 11403;
}
