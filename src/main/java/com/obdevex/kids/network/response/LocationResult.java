/*
 * Reply listing device positions; each Data can be flattened into an Android Parcel and rebuilt
 * through CREATOR. The Parcel order starts with refreshTimeMillis and differs from the order the
 * fields are declared in, so changes must follow writeToParcel and not the field list. latLng is
 * nested inside as an AMap LatLng Parcelable.
 */
package com.obdevex.kids.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public class LocationResult extends BasicResult {

    public List<Data> result;

    public static class Data implements Parcelable {

        public int origilat;
        public int origilng;
        //谷歌坐标
        public int googleLat;
        public int googleLng;
        public String address;
        //gps 还是lbs
        public String mode;
        public int positiontype;
        public int status;
        public int batteryBar;
        public int battery;
        //GPS 定点时间
        public String datetime;
        public String terminalid;
        //当前系统时间
        public String curdatetime;

        public long refreshTimeMillis;
        //地图定位点
        public LatLng latLng;



        /**
         * The only constructor; it reads the 15 values in writeToParcel's order, and latLng needs
         * LatLng's class loader to be recreated.
         */
        protected Data(Parcel in) {
            refreshTimeMillis = in.readLong();
            battery = in.readInt();
            batteryBar = in.readInt();
            curdatetime = in.readString();
            datetime = in.readString();
            origilat = in.readInt();
            origilng = in.readInt();
            positiontype = in.readInt();
            status = in.readInt();
            terminalid = in.readString();
            googleLat = in.readInt();
            googleLng = in.readInt();
            address = in.readString();
            mode = in.readString();
            latLng = in.readParcelable(LatLng.class.getClassLoader());
        }

        /**
         * Returns 0 because nothing written here is a file descriptor.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(refreshTimeMillis);
            dest.writeInt(battery);
            dest.writeInt(batteryBar);
            dest.writeString(curdatetime);
            dest.writeString(datetime);
            dest.writeInt(origilat);
            dest.writeInt(origilng);
            dest.writeInt(positiontype);
            dest.writeInt(status);
            dest.writeString(terminalid);
            dest.writeInt(googleLat);
            dest.writeInt(googleLng);
            dest.writeString(address);
            dest.writeString(mode);
            // writeParcelable stores LatLng's class and then passes flags on to LatLng's own
            // writeToParcel.
            dest.writeParcelable(latLng, flags);
        }

        /**
         * Android calls createFromParcel to rebuild an entry; newArray only allocates an empty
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
