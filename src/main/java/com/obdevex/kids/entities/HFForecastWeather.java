/*
 * Carries one forecast day between components as a Parcelable. The nested Cond and Tmp hold the
 * condition and temperature strings, and the parcel stores them flattened as seven strings in a
 * fixed order. writeToParcel and the Parcel constructor must both use the order date, four
 * condition fields, max, min, or values land in the wrong fields.
 */
package com.obdevex.kids.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One day of a forecast: date, day/night condition codes and texts, min/max temperature.
 */
public class HFForecastWeather implements Parcelable {
    public String date;
    public Cond cond;
    public Tmp tmp;

    public static class Cond {
        public String code_d;
        public String code_n;
        public String txt_d;
        public String txt_n;
    }

    public static class Tmp {
        public String max;
        public String min;
    }

    /**
     * Reading always builds a non-null Cond and Tmp, so a day written with a null cond or tmp
     * comes back with objects whose fields are null.
     */
    protected HFForecastWeather(Parcel in) {
        date = in.readString();
        cond = new Cond();
        cond.code_d = in.readString();
        cond.code_n = in.readString();
        cond.txt_d = in.readString();
        cond.txt_n = in.readString();
        tmp = new Tmp();
        tmp.max = in.readString();
        tmp.min = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(cond == null ? null : cond.code_d);
        dest.writeString(cond == null ? null : cond.code_n);
        dest.writeString(cond == null ? null : cond.txt_d);
        dest.writeString(cond == null ? null : cond.txt_n);
        dest.writeString(tmp == null ? null : tmp.max);
        dest.writeString(tmp == null ? null : tmp.min);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    public static final Creator<HFForecastWeather> CREATOR = new Creator<HFForecastWeather>() {
        @Override
        public HFForecastWeather createFromParcel(Parcel in) {
            return new HFForecastWeather(in);
        }

        @Override
        public HFForecastWeather[] newArray(int size) {
            return new HFForecastWeather[size];
        }
    };
}
