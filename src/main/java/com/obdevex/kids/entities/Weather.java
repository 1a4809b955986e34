/*
 * Parcelable bundle of one watch's forecast: the terminalid, the city names, the refresh time in
 * milliseconds and a list of forecast days. Fields are written and read in one fixed order, and
 * each day in the list is parceled through HFForecastWeather's own CREATOR.
 */
package com.obdevex.kids.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A watch's weather: the forecast of the city it is in (CoreService).
 */
public class Weather implements Parcelable {
    public String terminalid;
    public String cityName;
    public String cityAndDistrict;
    public long refreshTimeMillis;
    public List<HFForecastWeather> daily_forecast;

    public Weather() {
    }

    protected Weather(Parcel in) {
        terminalid = in.readString();
        cityName = in.readString();
        cityAndDistrict = in.readString();
        refreshTimeMillis = in.readLong();
        // createTypedArrayList returns null when a null list was written, so a missing
        // daily_forecast comes back as null, not as an empty list.
        daily_forecast = in.createTypedArrayList(HFForecastWeather.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(terminalid);
        dest.writeString(cityName);
        dest.writeString(cityAndDistrict);
        dest.writeLong(refreshTimeMillis);
        dest.writeTypedList(daily_forecast);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Weather> CREATOR = new Creator<Weather>() {
        @Override
        public Weather createFromParcel(Parcel in) {
            return new Weather(in);
        }

        @Override
        public Weather[] newArray(int size) {
            return new Weather[size];
        }
    };
}
