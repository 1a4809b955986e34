/*
 * User profile reply that also implements Parcelable, so it can be flattened into an Android
 * Parcel and rebuilt through CREATOR.
 */
package com.obdevex.kids.network.response;

import android.os.Parcel;
import android.os.Parcelable;

public class GetUserInfoResult extends BasicResult implements Parcelable {
    public String name;
    public String address;
    public String area;
    public String description;
    public int sex;
    public String pictureid;
    //未返回年龄时为 -1
    public int age = -1;

    public GetUserInfoResult() {
    }

    /**
     * Reads the seven profile fields in the order writeToParcel writes them; the inherited code
     * and desc are never written, so a rebuilt copy has code -1 and desc null.
     */
    protected GetUserInfoResult(Parcel in) {
        name = in.readString();
        address = in.readString();
        area = in.readString();
        description = in.readString();
        sex = in.readInt();
        pictureid = in.readString();
        age = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * age is written along with the rest, so a -1 survives the round trip unchanged.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(area);
        dest.writeString(description);
        dest.writeInt(sex);
        dest.writeString(pictureid);
        dest.writeInt(age);
    }

    public static final Creator<GetUserInfoResult> CREATOR = new Creator<GetUserInfoResult>() {
        @Override
        public GetUserInfoResult createFromParcel(Parcel in) {
            return new GetUserInfoResult(in);
        }

        @Override
        public GetUserInfoResult[] newArray(int size) {
            return new GetUserInfoResult[size];
        }
    };
}
