/*
 * Estimates calories and distance from height, weight and step count with fixed linear formulas,
 * truncated to one decimal.
 */
package com.obdevex.kids.utils;

/**
 * @describe : 计步器计算
 */

public class PedometerUtils {

    /** 获取热量 */
        public static float getCalorie(int height, int weight, int stepCount){

            if(stepCount == 0)
                return 0;
            // Example: height 170, weight 60, 1000 steps gives 90.1 + 34.8 + 40 - 135 = 29.9. The
            // value is cut toward zero to one decimal, and any result at or below 0 becomes 0.1.
            float calorie = 0.53f * height + 0.58f * weight + 0.04f * stepCount - 135.0f;
            int tenths= (int) (calorie *10);
            float truncated= (float) tenths / 10;
            return truncated > 0 ? truncated: 0.1f;
        };

    /** 获取距离 */
    public static float getDistance(float height, int stepCount){
        if(stepCount == 0)
            return 0;
        float distance;
        // Three height bands use different step factors: 16/42 below 154, 17/42 above 174, 11/28
        // in between. Example: height 170 and 10000 steps gives (66785.7 + 24.3) / 100000 = 0.668,
        // truncated to 0.6.
        if (height < 154)
        {
            distance = (stepCount * height * 16.0f / 42.0f + height / 7.0f) / 100000.0f;
            distance = (int)(distance * 10) / 10.0f;

        }else if(height > 174){
            distance = (stepCount * height * 17.0f / 42.0f + height / 7.0f) / 100000.0f;
            distance = (int)(distance * 10) / 10.0f;
        }else{
            distance = (stepCount * height * 11.0f / 28.0f + height / 7.0f) / 100000.0f;
            distance = (int)(distance * 10) / 10.0f;
        }
        return distance;
    }
}
