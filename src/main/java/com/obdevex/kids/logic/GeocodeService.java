/*
 * Turns coordinates into addresses and city names with AMap's GeocodeSearch, using its synchronous
 * getFromLocation call. Results are kept in two process-wide LruCaches keyed by the
 * "latitude,longitude" text. One lookup in aMapRegeocodeSearch fills both caches, so a later
 * getCity for the same coordinates needs no new request. getCity on a cache miss fills only the
 * city cache.
 */
package com.obdevex.kids.logic;

import android.content.Context;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.obdevex.kids.components.MyApplication;

/**
 * 反地理编码辅助类
 */

public class GeocodeService {
    /**
     * Default LruCache sizing counts entries, so each cache holds at most 128 coordinate keys.
     * Keys come from the exact text of the doubles: 22.5 and 113.9 give "22.5,113.9", and any tiny
     * difference in a coordinate makes a separate entry.
     */
    private static final LruCache<String, String> addressCache = new LruCache<>(128);
    private static final LruCache<String, String[]> cityCache = new LruCache<>(128);

    private static GeocodeService instance;
    private GeocodeSearch geocodeSearch;

    /**
     * The single instance is created on the first call and is built with the application object,
     * so the GeocodeSearch does not hold on to an activity.
     */
    public static GeocodeService getInstance() {
        if (instance == null) {
            synchronized (GeocodeService.class) {
                if (instance == null) {
                    instance = new GeocodeService(MyApplication.getInstance());
                }
            }
        }

        return instance;
    }

    private GeocodeService(Context context) {
        geocodeSearch = new GeocodeSearch(context);
    }

    public String aMapRegeocodeSearch(double latitude, double longitude) {
        String key = latitude + "," + longitude;
        String address = addressCache.get(key);
        if (address == null) {
            // 请求对象
            RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latitude, longitude), 200.0F, "autonavi");
            try {
                RegeocodeAddress result = geocodeSearch.getFromLocation(query);
                if (result != null) {
                    address = result.getFormatAddress();
                    // Only a non-empty address is cached, so an empty one is looked up again on
                    // the next call. The city pair below is cached either way.
                    if (!TextUtils.isEmpty(address)) {
                        addressCache.put(key, address);
                    }

                    String cityName = result.getDistrict();
                    String parentName = result.getCity();
                    // When the city is empty, the province takes the parent slot instead.
                    if (TextUtils.isEmpty(parentName))
                        parentName = result.getProvince();
                    // replace removes every 市 in the name, not only the trailing one; for example,
                    // 广州市 becomes 广州.
                    if (parentName.endsWith("市"))
                        parentName = parentName.replace("市", "");

                    // The array order is {parent city or province, district}, which is the same
                    // order getCity returns.
                    cityCache.put(key, new String[]{parentName, cityName});
                }
            } catch (AMapException e) {
                // On AMapException nothing is cached, so the method returns null and the next call
                // tries again.
                e.printStackTrace();
            }
        }

        return address;
    }

    public String[] getCity(double latitude, double longitude) {
        String key = latitude + "," + longitude;
        String[] cityInfo = cityCache.get(key);
        // A cache miss here repeats the lookup but stores only the city pair, not the address.
        if (cityInfo == null) {
            // 请求对象
            RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latitude, longitude), 200.0F, "autonavi");
            try {
                RegeocodeAddress result = geocodeSearch.getFromLocation(query);
                if (result != null) {
                    String cityName = result.getDistrict();
                    String parentName = result.getCity();
                    if (TextUtils.isEmpty(parentName))
                        parentName = result.getProvince();
                    if (parentName.endsWith("市"))
                        parentName = parentName.replace("市", "");

                    cityInfo = new String[]{parentName, cityName};
                    cityCache.put(key, cityInfo);
                }
            } catch (AMapException e) {
                e.printStackTrace();
            }
        }

        // Returns null when the lookup throws or returns no result.
        return cityInfo;
    }
}
