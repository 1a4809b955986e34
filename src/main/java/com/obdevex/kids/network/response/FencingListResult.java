/*
 * Reply holding a list of fence entries, each of which can be flattened into an Android Parcel.
 * writeToParcel writes every field of Data, the Parcel constructor reads them back, and CREATOR
 * calls that constructor, so the write and read sequences must match value for value.
 */
package com.obdevex.kids.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class FencingListResult extends BasicResult{

    public List<Data> result;

    /**
     * One fence, stored in the Parcel as 14 values in a fixed order, with notice and relationId
     * placed between fencingtype and maptype.
     */
    public static class Data implements Parcelable {
        /**
         * fencingcode : 1
         * fencingdesc : 地址描述
         * fencingid : 574f25b5-d17c-44ab-88be-1d6a5452ede5
         * fencingname : 围栏名
         * fencingtype : 1
         * maptype : 2
         * radius : 2000
         * width : 50
         * height : 50
         */

        public int fencingcode;
        public String fencingdesc;
        public String fencingid;
        public String fencingname;
        public int fencingtype;
        //0 不接受  1 接受
        public int notice;//接受 不接受推送
        public String relationId;//设备id 可为空

        public int maptype;
        public String address;
        public int radius;
        public int width;
        public int height;

        public double centerLat;
        public double centerLng;

        /**
         * Lets entries be built one field at a time, because the only other constructor needs a
         * Parcel.
         */
        public Data() {
        }

        /**
         * Reads in exactly the order writeToParcel writes; a new field needs its read and its
         * write at the same position in both methods.
         */
        protected Data(Parcel in) {
            fencingcode = in.readInt();
            fencingdesc = in.readString();
            fencingid = in.readString();
            fencingname = in.readString();
            fencingtype = in.readInt();
            notice=in.readInt();
            relationId=in.readString();
            maptype = in.readInt();
            address = in.readString();
            radius = in.readInt();
            width = in.readInt();
            height = in.readInt();
            centerLat=in.readDouble();
            centerLng=in.readDouble();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(fencingcode);
            dest.writeString(fencingdesc);
            dest.writeString(fencingid);
            dest.writeString(fencingname);
            dest.writeInt(fencingtype);
            dest.writeInt(notice);
            dest.writeString(relationId);
            dest.writeInt(maptype);
            dest.writeString(address);
            dest.writeInt(radius);
            dest.writeInt(width);
            dest.writeInt(height);
            dest.writeDouble(centerLat);
            dest.writeDouble(centerLng);
        }

        /**
         * Returns 0 because no file descriptors are written.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android calls createFromParcel to rebuild an entry and newArray to allocate an empty
         * array of the given size.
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
