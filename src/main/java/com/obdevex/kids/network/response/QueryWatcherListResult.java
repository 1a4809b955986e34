/*
 * Carries the guardian list of a querywatcherlist reply on top of BasicResult's fields. Each Data
 * entry is a Parcelable record of three strings and an int, so entries can be written to and
 * rebuilt from a Parcel.
 */
package com.obdevex.kids.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Reply of querywatcherlist: the guardians of a watch.
 */
public class QueryWatcherListResult extends BasicResult {
    public List<Data> result;

    public static class Data implements Parcelable {
        public String username;
        public String careuserid;
        public String careuserkey;
        public int isowner;

        public Data() {
        }

        /**
         * Reads the fields in the same order writeToParcel writes them; changing either order
         * alone would put values into the wrong fields.
         */
        protected Data(Parcel in) {
            username = in.readString();
            careuserid = in.readString();
            careuserkey = in.readString();
            isowner = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(username);
            dest.writeString(careuserid);
            dest.writeString(careuserkey);
            dest.writeInt(isowner);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android looks up this static CREATOR to rebuild Data objects and arrays from a Parcel.
         */
        public static final Creator<Data> CREATOR = new Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel in) {
                return new Data(in);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };
    }
}
