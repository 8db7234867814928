package com.sensetime.senseid.sdk.liveness.silent;

import android.content.Context;
import android.graphics.Rect;

import com.sensetime.senseid.sdk.liveness.silent.common.type.PixelFormat;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import com.sensetime.senseid.sdk.liveness.silent.common.type.Size;

import java.io.File;

/**
 * Stand-in for the SenseTime silent liveness SDK (a face engine that is not rebuilt here). Its
 * licence check stays in force: no licence ships and none is made, so init always reports the
 * licence failure through onFailure, STID_E_LICENSE_FILE_NOT_FOUND when the file is missing and
 * STID_E_LICENSE_INVALID for any file. The engine is never initialized, so the calls that follow
 * init have nothing to act on.
 */
public final class SilentLivenessApi {

    private SilentLivenessApi() {
    }

    public static void init(Context context, String licensePath, String detectionModelPath,
            String alignmentModelPath, String qualityModelPath, String frameSelectorModelPath,
            String antiSpoofingModelPath, OnLivenessListener listener) {
        ResultCode licence = licensePath != null && new File(licensePath).isFile()
                ? ResultCode.STID_E_LICENSE_INVALID : ResultCode.STID_E_LICENSE_FILE_NOT_FOUND;
        if (listener != null) {
            listener.onFailure(licence, null, null, null);
        }
    }

    public static void setFaceDistanceRate(float closeRate, float farRate) {
    }

    public static void start() {
    }

    public static void stop() {
    }

    public static void release() {
    }

    public static void inputData(byte[] data, PixelFormat format, Size size, Rect region, boolean isFaceFront,
            int rotation) {
    }
}
