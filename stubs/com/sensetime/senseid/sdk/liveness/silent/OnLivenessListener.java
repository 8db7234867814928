package com.sensetime.senseid.sdk.liveness.silent;

import android.graphics.Rect;

import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;

import java.util.List;

/**
 * Stand-in for the SenseTime silent liveness SDK's listener.
 */
public interface OnLivenessListener {

    void onInitialized();

    void onFaceStatusChanged(int status, FaceOcclusion faceOcclusion, int distanceStatus, boolean isLightTooDark);

    void onFailure(ResultCode resultCode, byte[] protobufData, List imageData, List<Rect> faceRects);

    void onSuccess(byte[] protobufData, List imageData, List<Rect> faceRects);
}
