/*
 * Immutable pair of strings that can be written to and rebuilt from a Parcel.
 */
package com.obralio.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableTextPair implements Parcelable {
    private String first;
    private String second;

    public ParcelableTextPair(String firstText, String secondText) {
        this.first = firstText;
        this.second = secondText;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes first, then second; the Parcel constructor reads them back in that order, so changing
     * the order on one side alone swaps the fields.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(first);
        out.writeString(second);
    }

    /**
     * CREATOR is the static field Android looks up to rebuild instances from a Parcel; newArray
     * only allocates an empty array.
     */
    public static final Parcelable.Creator<ParcelableTextPair> CREATOR = new Parcelable.Creator<ParcelableTextPair>() {

        public ParcelableTextPair createFromParcel(Parcel in) {
            return new ParcelableTextPair(in);
        }

        public ParcelableTextPair[] newArray(int size) {
            return new ParcelableTextPair[size];
        }
    };

    protected ParcelableTextPair(Parcel in) {
        first = in.readString();
        second = in.readString();
    }
}
