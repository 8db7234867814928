package com.huawei.hms.base.common;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the HMS safe-parcel reader, for ParcelWriter's format: it indexes the object's
 * fields by id, so they may be read in any order, and a field that is absent gives the default.
 */
public class ParcelReader {

    private final Parcel parcel;
    private final int end;
    /** Field id to the position of its length. */
    private final Map<Integer, Integer> fields = new HashMap<>();

    public ParcelReader(Parcel parcel) {
        this.parcel = parcel;
        if (parcel.readInt() != ParcelWriter.OBJECT_HEADER) {
            throw new IllegalArgumentException("not a safe parcel object");
        }
        int length = parcel.readInt();
        end = parcel.dataPosition() + length;
        if (length < 0 || end > parcel.dataSize()) {
            throw new IllegalArgumentException("bad safe parcel length " + length);
        }
        while (parcel.dataPosition() < end) {
            int id = parcel.readInt();
            int lengthPosition = parcel.dataPosition();
            int fieldLength = parcel.readInt();
            fields.put(id, lengthPosition);
            parcel.setDataPosition(parcel.dataPosition() + Math.max(0, fieldLength));
        }
    }

    public int readInt(int id, int defaultValue) {
        return seek(id) ? parcel.readInt() : defaultValue;
    }

    public float readFloat(int id, float defaultValue) {
        return seek(id) ? parcel.readFloat() : defaultValue;
    }

    public boolean readBoolean(int id, boolean defaultValue) {
        return seek(id) ? parcel.readInt() != 0 : defaultValue;
    }

    public Bundle readBundle(int id, Bundle defaultValue) {
        if (!fields.containsKey(id)) {
            return defaultValue;
        }
        return seek(id) ? parcel.readBundle(getClass().getClassLoader()) : null;
    }

    public byte[] readByteArray(int id, byte[] defaultValue) {
        if (!fields.containsKey(id)) {
            return defaultValue;
        }
        return seek(id) ? parcel.createByteArray() : null;
    }

    public <T> T readParcelable(int id, Parcelable.Creator<T> creator, T defaultValue) {
        if (!fields.containsKey(id)) {
            return defaultValue;
        }
        return seek(id) ? creator.createFromParcel(parcel) : null;
    }

    /** Leaves the parcel after the object, past any field nobody read. */
    public void finish() {
        parcel.setDataPosition(end);
    }

    /** Moves to the field's payload; false when it is absent or null. */
    private boolean seek(int id) {
        Integer lengthPosition = fields.get(id);
        if (lengthPosition == null) {
            return false;
        }
        parcel.setDataPosition(lengthPosition);
        return parcel.readInt() != ParcelWriter.NULL_LENGTH;
    }
}
