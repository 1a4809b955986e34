/*
 * Holds one watch's daily step counts and, alongside them, today's step count and a refresh time.
 * Both Data and each StepItem are Parcelable, so the reply can be passed whole between screens;
 * Data writes its day list with writeTypedList, and reading it back depends on StepItem.CREATOR.
 */
package com.obdevex.kids.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Reply of querystepdaylist: a watch's step count per day.
 */
public class QueryStepDayListResult extends BasicResult {
    public Data result;

    public static class Data implements Parcelable {
        public List<StepItem> daylist;
        public String terminalid;
        public String endtime;
        public int todayStep;
        public long refreshTimeMillis;

        public Data() {
        }

        /**
         * Field order must match writeToParcel exactly: list, two strings, an int, then a long.
         */
        protected Data(Parcel in) {
            // Mirrors writeTypedList below: each StepItem is rebuilt through StepItem.CREATOR, and
            // a null list, written as length -1, reads back as null.
            daylist = in.createTypedArrayList(StepItem.CREATOR);
            terminalid = in.readString();
            endtime = in.readString();
            todayStep = in.readInt();
            refreshTimeMillis = in.readLong();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(daylist);
            dest.writeString(terminalid);
            dest.writeString(endtime);
            dest.writeInt(todayStep);
            dest.writeLong(refreshTimeMillis);
        }

        @Override
        public int describeContents() {
            return 0;
        }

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

    public static class StepItem implements Parcelable {
        /**
         * The day, yyyy-MM-dd.
         */
        public String time;
        public int stepcount;

        /**
         * StepItem declares only this constructor, so it has no no-arg constructor and is built
         * only from a Parcel.
         */
        protected StepItem(Parcel in) {
            time = in.readString();
            stepcount = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(time);
            dest.writeInt(stepcount);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Used by createTypedArrayList in Data to rebuild each day.
         */
        public static final Creator<StepItem> CREATOR = new Creator<StepItem>() {
            @Override
            public StepItem createFromParcel(Parcel in) {
                return new StepItem(in);
            }

            @Override
            public StepItem[] newArray(int size) {
                return new StepItem[size];
            }
        };
    }
}
