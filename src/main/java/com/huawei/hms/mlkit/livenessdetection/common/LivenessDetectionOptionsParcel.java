/*
 * Carries an optional Bundle and an integer detection type across Binder, using the safe-parcel
 * reader and writer, which tag each field with an id: 2 for the bundle and 3 for the type.
 */
package com.huawei.hms.mlkit.livenessdetection.common;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hms.base.common.AbstractSafeParcelable;
import com.huawei.hms.base.common.ParcelReader;
import com.huawei.hms.base.common.ParcelWriter;

public class LivenessDetectionOptionsParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<LivenessDetectionOptionsParcel> CREATOR = new Parcelable.Creator<LivenessDetectionOptionsParcel>() {
        @Override
        public LivenessDetectionOptionsParcel[] newArray(int size) {
            return new LivenessDetectionOptionsParcel[size];
        }

        @Override
        public LivenessDetectionOptionsParcel createFromParcel(Parcel in) {
            return new LivenessDetectionOptionsParcel(in);
        }

    };

    public Bundle bundle;
    public int type;

    /**
     * The type is left at Java's default of 0 here, whereas reading a parcel that lacks field 3
     * gives 1.
     */
    public LivenessDetectionOptionsParcel(Bundle bundle) {
        this.bundle = bundle;
    }

    public LivenessDetectionOptionsParcel(Parcel in) {
        ParcelReader reader = new ParcelReader(in);
        this.bundle = reader.readBundle(2, null);
        // The field ids must match those used in writeToParcel; a parcel without field 3 yields a
        // type of 1.
        this.type = reader.readInt(3, 1);
        reader.finish();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelWriter writer = new ParcelWriter(dest);
        // The header opened here wraps both fields and is closed by finishObjectHeader using the
        // returned position.
        int begin = writer.beginObjectHeader();
        writer.writeBundle(2, this.bundle, true);
        writer.writeInt(3, this.type);
        writer.finishObjectHeader(begin);
    }

}
