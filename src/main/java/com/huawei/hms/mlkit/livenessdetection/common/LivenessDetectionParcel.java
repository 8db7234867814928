/*
 * Carries the delegate's answer for one frame back as a Parcelable, written and read as eleven
 * fields tagged with ids 2 to 12 inside one object header. The capture worker acts only when isEnd
 * is set, and then copies isLive, score, yaw, pitch, roll and bitmap into the result it hands its
 * listener. While isEnd is false the answer is dropped and the next frame is sent.
 */
package com.huawei.hms.mlkit.livenessdetection.common;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hms.base.common.AbstractSafeParcelable;
import com.huawei.hms.base.common.ParcelReader;
import com.huawei.hms.base.common.ParcelWriter;

/**
 * The delegate's answer for one frame: the face flags, whether the capture has ended and is
 * live, the score and head pose, and the captured picture once it has ended.
 */
public class LivenessDetectionParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<LivenessDetectionParcel> CREATOR = new Parcelable.Creator<LivenessDetectionParcel>() {
        @Override
        public LivenessDetectionParcel[] newArray(int size) {
            return new LivenessDetectionParcel[size];
        }

        @Override
        public LivenessDetectionParcel createFromParcel(Parcel in) {
            return new LivenessDetectionParcel(in);
        }

    };

    /**
     * Once true the capture is over: the worker stops feeding frames and destroys the engine.
     */
    public boolean isEnd;
    public boolean isLive;
    public boolean isBigFace;
    public boolean isPartFace;
    public boolean isFace;
    public boolean isSmallFace;
    public float score;
    public float yaw;
    public float pitch;
    public float roll;
    public Bitmap bitmap;

    public LivenessDetectionParcel() {
    }

    /**
     * Fields are keyed by id, 2 to 12 in the order they are declared.
     */
    public LivenessDetectionParcel(Parcel in) {
        // Ids here must match writeToParcel: isLive is written and read under 3 and score under 8,
        // so a new field needs the same id on both sides.
        ParcelReader reader = new ParcelReader(in);
        this.isEnd = reader.readBoolean(2, false);
        this.isLive = reader.readBoolean(3, false);
        this.isBigFace = reader.readBoolean(4, false);
        this.isPartFace = reader.readBoolean(5, false);
        this.isFace = reader.readBoolean(6, false);
        this.isSmallFace = reader.readBoolean(7, false);
        this.score = reader.readFloat(8, 0f);
        this.yaw = reader.readFloat(9, 0f);
        this.pitch = reader.readFloat(10, 0f);
        this.roll = reader.readFloat(11, 0f);
        this.bitmap = reader.readParcelable(12, Bitmap.CREATOR, null);
        reader.finish();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelWriter writer = new ParcelWriter(dest);
        int begin = writer.beginObjectHeader();
        writer.writeBoolean(2, this.isEnd);
        writer.writeBoolean(3, this.isLive);
        writer.writeBoolean(4, this.isBigFace);
        writer.writeBoolean(5, this.isPartFace);
        writer.writeBoolean(6, this.isFace);
        writer.writeBoolean(7, this.isSmallFace);
        writer.writeFloat(8, this.score);
        writer.writeFloat(9, this.yaw);
        writer.writeFloat(10, this.pitch);
        writer.writeFloat(11, this.roll);
        // The bitmap goes last, under id 12, with the same flags the caller passed to
        // writeToParcel.
        writer.writeParcelable(12, this.bitmap, flags, false);
        writer.finishObjectHeader(begin);
    }

}
