/*
 * Reply listing track points; each Data can refer to neighbouring points through next and pre,
 * which this class never assigns.
 */
package com.obdevex.kids.network.response;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public class LocusResult extends BasicResult{

    public List<Data> result;

    public static class Data {
        public String dateTime;
        public long timeMillis;
        public String address;
        public float rotate;
        public int movetype;
        public int positiontype;
        public String mode;
        //不降噪的坐标
        public int origilat;
        public int origilng;

        //谷歌坐标
        public int googleLat;
        public int googleLng;
        //地图定位点
        public LatLng latLng;

        public Data next;
        public Data pre;

        //是否是凑数据,从小格子中取到大的后,小格子就是凑数据吧
        public boolean isDummy;

        public int battery;
        public int batteryBar;

        public List<LatLng> polylinePoints;

        /**
         * rotate starts at 361.0F instead of the float default 0, so a rotation that was never set
         * differs from 0.
         */
        public Data() {
            rotate=361.0F;
        }
    }
}
