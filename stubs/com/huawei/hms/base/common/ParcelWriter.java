package com.huawei.hms.base.common;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the HMS safe-parcel writer. The format: an object header (the int
 * {@link #OBJECT_HEADER}, then the length of what follows), then fields, each an int id, an int
 * payload length (-1 for a null written on purpose) and the payload. ParcelReader reads it back.
 */
public class ParcelWriter {

    static final int OBJECT_HEADER = 0x4f42;
    static final int NULL_LENGTH = -1;

    private final Parcel parcel;

    public ParcelWriter(Parcel parcel) {
        this.parcel = parcel;
    }

    /** Writes the header and returns where its length goes, for finishObjectHeader. */
    public int beginObjectHeader() {
        parcel.writeInt(OBJECT_HEADER);
        int lengthPosition = parcel.dataPosition();
        parcel.writeInt(0);
        return lengthPosition;
    }

    public void finishObjectHeader(int lengthPosition) {
        patchLength(lengthPosition);
    }

    public void writeInt(int id, int value) {
        int lengthPosition = beginField(id);
        parcel.writeInt(value);
        patchLength(lengthPosition);
    }

    public void writeFloat(int id, float value) {
        int lengthPosition = beginField(id);
        parcel.writeFloat(value);
        patchLength(lengthPosition);
    }

    public void writeBoolean(int id, boolean value) {
        writeInt(id, value ? 1 : 0);
    }

    public void writeBundle(int id, Bundle value, boolean writeNull) {
        if (value == null) {
            writeNull(id, writeNull);
            return;
        }
        int lengthPosition = beginField(id);
        parcel.writeBundle(value);
        patchLength(lengthPosition);
    }

    public void writeByteArray(int id, byte[] value, boolean writeNull) {
        if (value == null) {
            writeNull(id, writeNull);
            return;
        }
        int lengthPosition = beginField(id);
        parcel.writeByteArray(value);
        patchLength(lengthPosition);
    }

    public void writeParcelable(int id, Parcelable value, int flags, boolean writeNull) {
        if (value == null) {
            writeNull(id, writeNull);
            return;
        }
        int lengthPosition = beginField(id);
        value.writeToParcel(parcel, flags);
        patchLength(lengthPosition);
    }

    private void writeNull(int id, boolean writeNull) {
        if (writeNull) {
            parcel.writeInt(id);
            parcel.writeInt(NULL_LENGTH);
        }
    }

    private int beginField(int id) {
        parcel.writeInt(id);
        int lengthPosition = parcel.dataPosition();
        parcel.writeInt(0);
        return lengthPosition;
    }

    /** Writes at lengthPosition how many bytes follow it, and comes back to the end. */
    private void patchLength(int lengthPosition) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(lengthPosition);
        parcel.writeInt(end - lengthPosition - 4);
        parcel.setDataPosition(end);
    }
}
