/*
 * Parcelable image entry with a path, a time in milliseconds and a checked flag.
 */
package com.obdevex.kids.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class GrowUpImage implements Parcelable {
    /**
     * Not written to the parcel, so an instance rebuilt through CREATOR always has isChecked
     * false.
     */
    public boolean isChecked;
    public String path;
    public long timeMillis;

    public GrowUpImage(String path, long timeMillis) {
        this.path = path;
        this.timeMillis = timeMillis;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor: path first, then
        // timeMillis.
        dest.writeString(path);
        dest.writeLong(timeMillis);
    }

    protected GrowUpImage(Parcel in) {
        this.path = in.readString();
        this.timeMillis = in.readLong();
    }

    public static final Parcelable.Creator<GrowUpImage> CREATOR = new Parcelable.Creator<GrowUpImage>() {
        @Override
        public GrowUpImage createFromParcel(Parcel source) {
            return new GrowUpImage(source);
        }

        @Override
        public GrowUpImage[] newArray(int size) {
            return new GrowUpImage[size];
        }
    };
}
