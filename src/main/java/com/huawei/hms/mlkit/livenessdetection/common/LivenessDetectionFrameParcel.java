/*
 * Carries one camera frame to the liveness delegate as a Parcelable, written and read as five
 * fields tagged with ids 2 to 6 inside one object header. The capture worker fills bytes, width,
 * height and rotation and leaves bitmap null; the reading constructor restores each field from the
 * id writeToParcel gave it.
 */
package com.huawei.hms.mlkit.livenessdetection.common;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hms.base.common.AbstractSafeParcelable;
import com.huawei.hms.base.common.ParcelReader;
import com.huawei.hms.base.common.ParcelWriter;

/**
 * One frame sent to the delegate: NV21 bytes, or a bitmap that takes priority over them, their
 * size, and the rotation in quarter turns.
 */
public class LivenessDetectionFrameParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<LivenessDetectionFrameParcel> CREATOR = new Parcelable.Creator<LivenessDetectionFrameParcel>() {
        @Override
        public LivenessDetectionFrameParcel[] newArray(int size) {
            return new LivenessDetectionFrameParcel[size];
        }

        @Override
        public LivenessDetectionFrameParcel createFromParcel(Parcel in) {
            return new LivenessDetectionFrameParcel(in);
        }

    };

    public byte[] bytes;
    public Bitmap bitmap;
    public int width;
    public int height;
    /**
     * Quarter turns, not degrees: the capture worker divides the camera's image rotation by 90, so
     * 270 degrees is sent as 3.
     */
    public int rotation;

    public LivenessDetectionFrameParcel() {
    }

    /**
     * Fields are keyed by id: 2 bytes, 3 bitmap, 4 width, 5 height, 6 rotation.
     */
    public LivenessDetectionFrameParcel(Parcel in) {
        ParcelReader reader = new ParcelReader(in);
        this.bytes = reader.readByteArray(2, null);
        // The bitmap is read with Bitmap.CREATOR, the same Parcelable type that writeToParcel
        // stores under id 3.
        this.bitmap = reader.readParcelable(3, Bitmap.CREATOR, null);
        this.width = reader.readInt(4, 0);
        this.height = reader.readInt(5, 0);
        this.rotation = reader.readInt(6, 0);
        reader.finish();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelWriter writer = new ParcelWriter(dest);
        int begin = writer.beginObjectHeader();
        writer.writeByteArray(2, this.bytes, false);
        writer.writeParcelable(3, this.bitmap, flags, false);
        writer.writeInt(4, this.width);
        writer.writeInt(5, this.height);
        writer.writeInt(6, this.rotation);
        writer.finishObjectHeader(begin);
    }

}
