/*
 * Holds a watch's family group members. Each Data is Parcelable so a member can be passed between
 * screens in an Intent or Bundle, with writeToParcel and the Parcel constructor forming a matched
 * pair.
 */
package com.obdevex.kids.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Reply of querygroupchatinfohandler: the members of a watch's family group.
 */
public class QueryGroupInfoResult extends BasicResult {
    public List<Data> result;

    public static class Data implements Parcelable {
        public String openuserid;
        public String openuserkey;
        public String openuserterminalid;
        public String relation;
        public String openuserimageurl;
        public int isowner;

        /**
         * Needed alongside the Parcel constructor so instances can still be built empty and filled
         * field by field.
         */
        public Data() {
        }

        /**
         * Reads the fields in the exact order writeToParcel writes them: five strings, then
         * isowner. Adding or reordering a field in one place without the other shifts every value
         * read after it.
         */
        protected Data(Parcel in) {
            openuserid = in.readString();
            openuserkey = in.readString();
            openuserterminalid = in.readString();
            relation = in.readString();
            openuserimageurl = in.readString();
            isowner = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(openuserid);
            dest.writeString(openuserkey);
            dest.writeString(openuserterminalid);
            dest.writeString(relation);
            dest.writeString(openuserimageurl);
            dest.writeInt(isowner);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Parcelable requires this static CREATOR to rebuild Data and its arrays when read back.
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
