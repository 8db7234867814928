/*
 * Runs liveness and face-pose detection on frames sent over a Binder interface, using a native
 * engine built from three model assets. initialize must run first: it stores the Context, begins
 * an analytics log when options carry a bundle, reads the models and passes them to
 * Livenessing.initialize. getFaceInfo and detect each turn the incoming frame into ImageData, open
 * an analytics log, call the native engine, copy its result fields into a parcel and close the
 * log. destroy flushes analytics, releases the native engine and drops the cached bitmap
 * converter, so the next detect that needs a bitmap builds a new one.
 */
package com.huawei.hms.mlkit.livenessdetection;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.huawei.hms.feature.dynamic.IObjectWrapper;
import com.huawei.hms.feature.dynamic.ObjectWrapper;
import com.huawei.hms.ml.common.utils.ImageConvertUtils;
import com.huawei.hms.ml.common.utils.NV21ToBitmapConverter1;
import com.huawei.hms.ml.common.utils.SmartLog;
import com.huawei.hms.ml.common.utils.StreamUtils;
import com.huawei.hms.mlkit.common.ha.HianalyticsLog;
import com.huawei.hms.mlkit.common.ha.HianalyticsLogProvider;
import com.huawei.hms.mlkit.livenessdetection.common.IRemoteLiveDetectDelegate;
import com.huawei.hms.mlkit.livenessdetection.common.LivenessDetectionFaceInfoParcel;
import com.huawei.hms.mlkit.livenessdetection.common.LivenessDetectionFrameParcel;
import com.huawei.hms.mlkit.livenessdetection.common.LivenessDetectionOptionsParcel;
import com.huawei.hms.mlkit.livenessdetection.common.LivenessDetectionParcel;

import huawei.Mliveness.DetectOptions;
import huawei.Mliveness.FaceInfo;
import huawei.Mliveness.ImageData;
import huawei.Mliveness.LivenessResult;
import huawei.Mliveness.Livenessing;

import java.io.IOException;
import java.io.InputStream;

/**
 * Binder-side delegate that runs the native liveness engine. One shared instance serves every
 * caller, so the engine and converter are shared between them; each request ends the analytics
 * log it began.
 */
public class LivenessDetectionImpl extends IRemoteLiveDetectDelegate.Stub {
    /**
     * Built on first need inside detect with the stored Context, and set back to null by destroy.
     */
    private NV21ToBitmapConverter1 converter;
    /**
     * Stays null until initialize runs; every later request uses whichever Context the most recent
     * initialize call stored.
     */
    private Context context = null;
    /**
     * Reassigned by every beginLog call, which getFaceInfo and detect both make before calling
     * logEnd on this field.
     */
    private HianalyticsLogProvider hianalyticsProvider = null;

    /**
     * The JVM runs this holder's static initializer once, on first access from getInstance, so the
     * single instance is created lazily.
     */
    static final class InstanceHolder {
        private static LivenessDetectionImpl INSTANCE = new LivenessDetectionImpl();

    }

    public static LivenessDetectionImpl getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Private so that getInstance is the only way to obtain the instance.
     */
    private LivenessDetectionImpl() {
    }

    @Override
    public int initialize(IObjectWrapper wrapper, LivenessDetectionOptionsParcel optionsParcel) {
        Context context = (Context) ObjectWrapper.unwrap(wrapper);
        return initialize(context, optionsParcel);
    }

    /**
     * The analytics log is begun only when both options and their bundle are non-null. A missing
     * or unreadable asset reaches the native call as an empty array rather than as an exception,
     * and the native status code is returned unchanged.
     */
    public int initialize(Context context, LivenessDetectionOptionsParcel optionsParcel) {
        this.context = context;
        if (optionsParcel != null && optionsParcel.bundle != null) {
            beginLog(this.context, optionsParcel.bundle);
        }
        byte[] modelLandMark = readAsset(this.context, "ml_liveness_landmark.ms");
        byte[] modelNetwork = readAsset(this.context, "ml_liveness.ms");
        byte[] modelPose = readAsset(this.context, "ml_liveness_pose.ms");
        SmartLog.i("MLKitLivenessDetection", "loadModels...");
        int result = Livenessing.initialize(modelLandMark, modelNetwork, modelPose);
        SmartLog.i("MLKitLivenessDetection", "initialize...result:" + result);
        return result;
    }

    @Override
    public LivenessDetectionFaceInfoParcel getFaceInfo(LivenessDetectionFrameParcel frame,
            LivenessDetectionOptionsParcel optionsParcel) {
        // Through the Binder stub, a null here means the caller wrote a 0 presence flag for that
        // argument.
        if (optionsParcel == null || frame == null) {
            throw new IllegalArgumentException("Argument:frame must be mandatory");
        }
        ImageData imageData = toImageData(frame);
        // Each request ends the log it began, even when another caller begins one meanwhile.
        HianalyticsLog log = beginLog(context, optionsParcel.bundle);
        FaceInfo faceInfo = Livenessing.runDetectionPose(imageData);
        LivenessDetectionFaceInfoParcel lvnDetectionFaceInfoParcel = new LivenessDetectionFaceInfoParcel();
        lvnDetectionFaceInfoParcel.left = faceInfo.left;
        lvnDetectionFaceInfoParcel.top = faceInfo.top;
        lvnDetectionFaceInfoParcel.right = faceInfo.right;
        lvnDetectionFaceInfoParcel.bottom = faceInfo.bottom;
        lvnDetectionFaceInfoParcel.yaw = faceInfo.yaw;
        lvnDetectionFaceInfoParcel.pitch = faceInfo.pitch;
        lvnDetectionFaceInfoParcel.roll = faceInfo.roll;
        // When the native result carries no frame data, width, height and rotation keep the
        // parcel's default values.
        if (faceInfo.data != null) {
            lvnDetectionFaceInfoParcel.width = faceInfo.data.width;
            lvnDetectionFaceInfoParcel.height = faceInfo.data.height;
            lvnDetectionFaceInfoParcel.rotation = faceInfo.data.rotation;
        }
        SmartLog.i("DFX", "face detection: ");
        hianalyticsProvider.logEnd(log);
        return lvnDetectionFaceInfoParcel;
    }

    @Override
    public LivenessDetectionParcel detect(LivenessDetectionFrameParcel frame,
            LivenessDetectionOptionsParcel optionsParcel) {
        // Same null rule as getFaceInfo, whichever of the two arguments is missing.
        if (optionsParcel == null || frame == null) {
            throw new IllegalArgumentException("Argument:bundle and frame must be mandatory");
        }
        ImageData frameArgument = toImageData(frame);
        // The type reaches this point as 1 when the incoming parcel lacked field 3 and as 0 when
        // the options object was built with its Bundle constructor.
        DetectOptions detectOptions = new DetectOptions(optionsParcel.type);
        HianalyticsLog log = beginLog(context, optionsParcel.bundle);
        LivenessResult livenessResult = Livenessing.runLivenessDectect(frameArgument, detectOptions);
        // Rotation here is already in degrees, because toImageData multiplied the frame's
        // quarter-turn count by 90, and it is passed on to the converter.
        int rotateAdd = frameArgument.rotation;
        LivenessDetectionParcel livenessDetectionParcel = new LivenessDetectionParcel();
        livenessDetectionParcel.isEnd = livenessResult.isEnd;
        livenessDetectionParcel.isLive = livenessResult.isLive;
        livenessDetectionParcel.isBigFace = livenessResult.isBigFace;
        livenessDetectionParcel.isPartFace = livenessResult.isPartFace;
        livenessDetectionParcel.isFace = livenessResult.isFace;
        livenessDetectionParcel.isSmallFace = livenessResult.isSmallFace;
        livenessDetectionParcel.score = livenessResult.score;
        livenessDetectionParcel.yaw = livenessResult.yaw;
        livenessDetectionParcel.pitch = livenessResult.pitch;
        livenessDetectionParcel.roll = livenessResult.roll;
        // Whether to convert to bitmap
        if (livenessDetectionParcel.isEnd && livenessDetectionParcel.isFace) {
            if (converter == null) {
                converter = new NV21ToBitmapConverter1(this.context);
            }
            // The bitmap is filled only for a final result that contains a face; in every other
            // case it stays unset in the returned parcel.
            livenessDetectionParcel.bitmap = converter.convert(livenessResult.data.buffer, livenessResult.data.width,
                    livenessResult.data.height, livenessResult.data.height, livenessResult.data.width, rotateAdd, true,
                    false, false);
        }
        SmartLog.i("DFX", "liveness detection APK");
        hianalyticsProvider.logEnd(log);
        return livenessDetectionParcel;
    }

    @Override
    public void destroy() throws RemoteException {
        // Reporting runs through the provider singleton directly, so it works even if no request
        // ever set the field. The stored Context is kept, and only the engine and converter are
        // released.
        HianalyticsLogProvider.getInstance().reportAndCancelTimer("MLKitLivenessDetection");
        SmartLog.i("MLKitLivenessDetection", "destroy...");
        Livenessing.release();
        this.converter = null;
    }

    /**
     * Refreshes the provider field from the singleton, then tags the new log with the API name,
     * module name and APK version.
     */
    private HianalyticsLog beginLog(Context context, Bundle bundle) {
        hianalyticsProvider = HianalyticsLogProvider.getInstance();
        return hianalyticsProvider.logBegin(context, bundle).setApiName("MLKitLivenessDetection")
                .setModuleName("MLKitLivenessDetection").setApkVersion("2.0.2.300");
    }

    /**
     * Sizes the buffer from available() and fills it with one read call. A zero-length asset gives
     * a zero-length buffer, read returns 0, and the empty-array branch is taken. A failed open or
     * read is logged and also yields an empty array.
     */
    private static byte[] readAsset(Context context, String fileName) {
        InputStream inputStream = null;
        try {
            byte[] buffer = null;
            inputStream = context.getAssets().open(fileName);
            int size = inputStream.available();
            buffer = new byte[size];
            int len = inputStream.read(buffer);
            if (len > 0) {
                return buffer;
            }
            return new byte[0];
        } catch (IOException e) {
            SmartLog.e("MLKitLivenessDetection", "load error with IOException.");
            return new byte[0];
        } finally {
            // The stream is still null when open itself threw, so there is nothing to close.
            if (inputStream != null) {
                StreamUtils.closeStreams(inputStream);
            }
        }
    }

    /**
     * A null bitmap means the frame's raw bytes are used as the buffer directly; otherwise the
     * bitmap is converted to NV21 at the frame's width and height. Rotation arrives as a count of
     * quarter turns, so 3 becomes 270.
     */
    private static ImageData toImageData(LivenessDetectionFrameParcel input) {
        ImageData data = new ImageData();
        if (input.bitmap == null) {
            data.buffer = input.bytes;
        } else {
            data.buffer = ImageConvertUtils.bitmapToNv21(input.bitmap, input.width, input.height);
        }
        data.width = input.width;
        data.height = input.height;
        data.rotation = input.rotation * 90;

        return data;
    }

}
