package com.huawei.hms.base.common;

import android.os.Parcelable;

/**
 * Stand-in for the HMS safe-parcel base class: a Parcelable written with ParcelWriter's
 * id-keyed fields, so that either side may add or drop fields.
 */
public abstract class AbstractSafeParcelable implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }
}
