/*
 * Carries one detected face across a process boundary as an Android Parcelable: the face box
 * edges, its yaw, pitch and roll, and the frame's width, height and rotation. writeToParcel frames
 * the ten fields between an object header and its end, tagging each with an id from 2 to 11. The
 * Parcel constructor reads them back by the same ids, so the two lists must change together.
 */
package com.huawei.hms.mlkit.livenessdetection.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hms.base.common.AbstractSafeParcelable;
import com.huawei.hms.base.common.ParcelReader;
import com.huawei.hms.base.common.ParcelWriter;

/**
 * The face box and head pose the delegate found in a frame, with the frame's size and rotation.
 */
public class LivenessDetectionFaceInfoParcel extends AbstractSafeParcelable {
    /**
     * Android uses CREATOR to rebuild instances from a Parcel; createFromParcel hands the Parcel
     * to the reading constructor.
     */
    public static final Parcelable.Creator<LivenessDetectionFaceInfoParcel> CREATOR = new Parcelable.Creator<LivenessDetectionFaceInfoParcel>() {
        @Override
        public LivenessDetectionFaceInfoParcel[] newArray(int size) {
            return new LivenessDetectionFaceInfoParcel[size];
        }

        @Override
        public LivenessDetectionFaceInfoParcel createFromParcel(Parcel in) {
            return new LivenessDetectionFaceInfoParcel(in);
        }

    };

    public int left;
    public int top;
    public int right;
    public int bottom;
    public float yaw;
    public float pitch;
    public float roll;
    public int width;
    public int height;
    public int rotation;

    public LivenessDetectionFaceInfoParcel() {
    }

    /**
     * Fields are keyed by id, 2 to 11 in the order they are declared.
     */
    public LivenessDetectionFaceInfoParcel(Parcel in) {
        // Each read names the same id its field is written under in writeToParcel, so moving an id
        // on one side only would put values into the wrong fields.
        ParcelReader reader = new ParcelReader(in);
        this.left = reader.readInt(2, 0);
        this.top = reader.readInt(3, 0);
        this.right = reader.readInt(4, 0);
        this.bottom = reader.readInt(5, 0);
        this.yaw = reader.readFloat(6, 0f);
        this.pitch = reader.readFloat(7, 0f);
        this.roll = reader.readFloat(8, 0f);
        this.width = reader.readInt(9, 0);
        this.height = reader.readInt(10, 0);
        this.rotation = reader.readInt(11, 0);
        reader.finish();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelWriter writer = new ParcelWriter(dest);
        // begin holds what beginObjectHeader returns and is handed to finishObjectHeader once
        // every field has been written.
        int begin = writer.beginObjectHeader();
        writer.writeInt(2, this.left);
        writer.writeInt(3, this.top);
        writer.writeInt(4, this.right);
        writer.writeInt(5, this.bottom);
        writer.writeFloat(6, this.yaw);
        writer.writeFloat(7, this.pitch);
        writer.writeFloat(8, this.roll);
        writer.writeInt(9, this.width);
        writer.writeInt(10, this.height);
        writer.writeInt(11, this.rotation);
        writer.finishObjectHeader(begin);
    }

}
