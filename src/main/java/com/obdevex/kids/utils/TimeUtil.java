/*
 * Formats and compares times for display and queries. getTodayStartAndEndTime builds the day's
 * bounds as compact strings, compareDate compares "H:mm" values, and getTimeLine turns a timestamp
 * into a relative label using getSeconds to parse it.
 */
package com.obdevex.kids.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /** 获取当天起始时间和结束时间 */
    public static String[] getTodayStartAndEndTime() {

        return getTodayStartAndEndTime(new Date());
    }

    /** 获取当天起始时间和结束时间 */
    public static String[] getTodayStartAndEndTime(Date date) {

        String endTime;
        String startTime;
        // Digits are not pattern letters, so the zeros are copied as they are, giving
        // "yyyyMMdd000000"; the default time zone decides which day the date falls on.
        SimpleDateFormat startFormat = new SimpleDateFormat("yyyyMMdd" + "000000", Locale.getDefault());
        startTime = startFormat.format(date);

        SimpleDateFormat endFormat = new SimpleDateFormat("yyyyMMdd" + "235959", Locale.getDefault());
        endTime = endFormat.format(date);

        String[] times = new String[2];
        times[0] = startTime;
        times[1] = endTime;
        return times;

    }

    /**
     * 比较两个时间的大小
     * @return 仅计算时分,前面小返回true,前面大或相等返回false
     */
    public static boolean compareDate(String one,String two){
        // Both strings must be "hours:minutes" with numeric parts, otherwise this throws; "08:30"
        // against "09:05" returns true, and equal times return false.
        int[] first=new int[]{Integer.valueOf(one.split(":")[0]),Integer.valueOf(one.split(":")[1])};
        int[] second=new int[]{Integer.valueOf(two.split(":")[0]),Integer.valueOf(two.split(":")[1])};
        if(first[0]<second[0]){
            return true;
        }else if(first[0]==second[0]){
            if(first[1]<second[1]){
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

    /**
     * diff is in seconds. Under one hour gives whole minutes, or the "just now" text under 60
     * seconds; under nine hours gives whole hours; anything older returns characters 5 to 15 of
     * the input, so "yyyy-MM-dd HH:mm:ss" becomes "MM-dd HH:mm". A future time gives a negative
     * diff that also lands in the first branch, and input shorter than 16 characters throws.
     */
    public static String getTimeLine(String datetime) {
        if (TextUtils.isEmpty(datetime)) return "";

        long currentTime = System.currentTimeMillis() / 1000;
        long diff = currentTime - getSeconds(datetime);

        //一小时内
        if (diff < 1 * 60 * 60) {
            long minutes = (diff / 60);
            if (minutes == 0)
                return "刚刚";
            else return minutes + "分钟前";
        }//9个小时内
        else if (diff < 9 * 60 * 60) {
            long hour = (diff / 60 / 60);
            return hour + "小时前";
        }
        return datetime.substring(5, 16);
    }

    public static long getSeconds(String expireDate) {
        if (TextUtils.isEmpty(expireDate)) return 0;
        long seconds = 0;
        String expireFormat;
        // A full 19-character timestamp is cut to minutes, so seconds are ignored.
        if ("yyyy-MM-dd HH:mm:ss".length() == expireDate.length())
            expireDate = expireDate.substring(0, "yyyy-MM-dd HH:mm".length());
        if (expireDate.contains("-"))
            expireFormat = "yyyy-MM-dd HH:mm";
        else if (expireDate.contains("/"))
            expireFormat = "yyyy/MM/dd HH:mm";
        else
            expireFormat = "yyyy-MM-dd HH:mm";
        // Parses in the default time zone; on a parse failure the method returns 0, which makes
        // getTimeLine fall through to the substring branch.
        SimpleDateFormat sdf = new SimpleDateFormat(expireFormat);
        try {
            Date date = sdf.parse(expireDate);
            seconds = date.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return seconds;
    }
}
