/*
 * Turns a time-ordered list of location fixes into a drawable track. First it filters the fixes
 * and chains them through pre/next, giving each a movement type and an address. Then every
 * consecutive pair gets in-between points: a road route from AMapCalculateObservable, a cached
 * route, or straight-line dummy points. Dummy points are used when the pair is not two GPS fixes,
 * is too far apart in time, or the route is missing or implausible. Route outcomes go into the
 * "locus" ACache under a key of move type plus both coordinates, so cache() and the lookup filter
 * must build the same string.
 */
package com.obdevex.kids.logic;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.obdevex.kids.entities.CalculateResult;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.response.LocusResult;
import com.obdevex.kids.utils.ACache;
import com.obdevex.kids.utils.MapUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("WeakerAccess")
public class CalculateLocus {

    public static final int MODE_UNKNOWN = 50;
    public static final int MODE_WALK = 51;
    public static final int MODE_DRIVE = 52;

    /**
     * Both intervals are milliseconds, compared with differences of timeMillis: 210000 ms is 3.5
     * minutes and 70000 ms is 70 seconds.
     */
    private static final int INTERVAL_WALK = 210000;
    private static final int INTERVAL_DRIVE = 70000;
    /**
     * Only MODE_DRIVE gets the shorter gap, while MODE_WALK and MODE_UNKNOWN share the walking
     * interval. So a 2-minute gap is routed for walking but filled with dummy points for driving.
     */
    private static int getInterval(int movetype) {
        if (movetype == MODE_DRIVE) {
            return INTERVAL_DRIVE;
        } else {
            return INTERVAL_WALK;
        }
    }
    /**
     *  两点之间插入的虚拟点数量
     */
    private static final int DUMMY_POINTS_COUNT = 5;

    /**
     *  算路距离与直线距离的 最大比例
     */
    private static final float RATIO = 1.5f;

    /**
     * The caller's list is modified in place: filtered points are removed from it, and its items
     * get pre, next, latLng and other fields written. The final map reads this same list rather
     * than the toList result, so routed, cached and dummy segments all come out in the original
     * order. Everything inside defer runs on subscribe, including one geocode call per point.
     */
    public static Observable<List<LocusResult.Data>> start(final List<LocusResult.Data> locusResults) {
        return Observable.defer(new Callable<ObservableSource<LocusResult.Data>>() {
            @Override
            public ObservableSource<LocusResult.Data> call() {
                // The loop walks a copy so that removals from locusResults do not shift the
                // indices being read.
                ArrayList<LocusResult.Data> locusResultsCopy = new ArrayList<>();
                locusResultsCopy.addAll(locusResults);
                for(int i = 0, size = locusResultsCopy.size(); i < size; i++){
                    LocusResult.Data locus = locusResultsCopy.get(i);
                    // A point whose positiontype is not 2 is always kept. A type 2 point survives
                    // only if its mode starts with M1 through M4 (M12 and M13 already match the M1
                    // test), and one with a null mode is removed.
                    if(locus.positiontype == 2 && (locus.mode == null || !(locus.mode.startsWith("M12") || locus.mode.startsWith("M13") || locus.mode.startsWith("M1")
                            || locus.mode.startsWith("M2") || locus.mode.startsWith("M3") || locus.mode.startsWith("M4")))){
                        locusResults.remove(locus);
                    }
                }
                GeocodeService geocodeService = GeocodeService.getInstance();
                //初始化上一个与下一个数据
                for (int i = 0, size = locusResults.size(); i < size; i++) {
                    LocusResult.Data item = locusResults.get(i);
                    // Only the first item gets latLng here; every later item had it set one step
                    // earlier as the previous item's next. The stored values are degrees times
                    // 1e6, so 31230416 becomes 31.230416.
                    if (i == 0) {
                        //初始化 LatLng 坐标值
                        item.latLng = new LatLng(item.googleLat / 1e6, item.googleLng / 1e6);
                    } else {
                        item.pre = locusResults.get(i - 1);
                    }
                    if (i != size - 1) {
                        item.next = locusResults.get(i + 1);
                        //初始化 LatLng 坐标值
                        item.next.latLng = new LatLng(item.next.googleLat / 1e6, item.next.googleLng / 1e6);
                    }
                    // next is assigned before this call so the distance fallback in modeToMoveType
                    // can use it. pre's movetype is already set because the loop runs forward,
                    // which an M9 point relies on.
                    item.movetype = modeToMoveType(item, item.pre);
                    item.address = geocodeService.aMapRegeocodeSearch(item.latLng.latitude, item.latLng.longitude);
                }

                return Observable.fromIterable(locusResults);
            }
        })
        .filter(new Predicate<LocusResult.Data>() {
            @Override
            public boolean test(@NonNull LocusResult.Data locusResult) throws Exception {
                // The last point has no successor, so no segment starts from it and its
                // polylinePoints stay null.
                return locusResult.next != null;
            }
        })
        .filter(new Predicate<LocusResult.Data>() {
            @Override
            public boolean test(@NonNull LocusResult.Data data) throws Exception {
                //非GPS点或相邻两点时间间隔过大时不算路，改为插入虚拟点
                //先筛选出不合要求的，对其初始化，并将其移除
                if (data.positiontype != 1 || data.next.positiontype != 1 || (formatTime(data.next) - formatTime(data) > getInterval(data.movetype))) {
                    init(data);
                    return false;
                }
                return true;
            }
        })
        .filter(new Predicate<LocusResult.Data>() {
            @Override
            public boolean test(@NonNull LocusResult.Data data) throws Exception {
                //用服务点去请求地图的缓存值
                String key = data.movetype + "#" + data.latLng.latitude + "," + data.latLng.longitude + "#" + data.next.latLng.latitude + "," + data.next.latLng.longitude;
                // A stored "ERROR" marks an earlier rejected route, so dummy points are used again
                // without asking the route service. Any other string is parsed back into a route.
                String cache = ACache.get("locus").getString(key);
                if (cache != null) {
                    //缓存为错误时插入虚拟点；否则使用缓存的算路结果
                    if (!"ERROR".equals(cache)) {
                        CalculateResult calculateResult = CalculateResult.fromString(cache);
                        init(data, calculateResult);
                    } else {
                        init(data);
                    }
                    return false;
                }
                return true;
            }
        })
        .flatMap(new Function<LocusResult.Data, ObservableSource<CalculateResult>>() {
            @Override
            public ObservableSource<CalculateResult> apply(@NonNull LocusResult.Data data) throws Exception {
                CalculateResult calculateResult = new CalculateResult();
                calculateResult.start = data;
                calculateResult.end = data.next;
                // Each request runs on NetworkClient.scheduler, and flatMap can emit results in
                // completion order; the final map restores order by walking locusResults.
                return Observable.create(new AMapCalculateObservable(calculateResult)).subscribeOn(NetworkClient.scheduler);
            }
        })
        .filter(new Predicate<CalculateResult>() {
            @Override
            public boolean test(@NonNull CalculateResult calculateResult) throws Exception {
                //路线点为 null 时只插入虚拟点
                //路线点为空时插入虚拟点并缓存为错误
                if(calculateResult.calculatePoints == null) {
                    init(calculateResult.start);
                }else if (calculateResult.calculatePoints.isEmpty()) {
                    init(calculateResult.start);
                    cache(calculateResult, "ERROR");
                }else{
                    return true;
                }

                return false;
            }
        })
        .filter(new Predicate<CalculateResult>() {
            @Override
            public boolean test(@NonNull CalculateResult calculateResult) throws Exception {
                //算路距离超过直线距离的 RATIO 倍，过滤掉(特殊情况：一条公路有隧道，上面为山)
                float distance = AMapUtils.calculateLineDistance(calculateResult.start.latLng, calculateResult.end.latLng);
                //noinspection SuspiciousNameCombination
                if (calculateResult.distance / distance > RATIO) {
                    init(calculateResult.start);
                    cache(calculateResult, "ERROR");
                    return false;
                }
                return true;
            }
        })
        .map(new Function<CalculateResult, LocusResult.Data>(){
            @Override
            public LocusResult.Data apply(@NonNull CalculateResult calculateResult) throws Exception {
                init(calculateResult.start, calculateResult);
                // The route is cached as its toString form, which CalculateResult.fromString reads
                // back in the cache filter.
                cache(calculateResult, calculateResult.toString());
                return calculateResult.start;
            }
        })
        .toList()
        .map(new Function<List<LocusResult.Data>, List<LocusResult.Data>>(){
            @Override
            public List<LocusResult.Data> apply(@NonNull List<LocusResult.Data> source) throws Exception {
                int size = locusResults.size();
                ArrayList<LocusResult.Data> locusResultCopy = new ArrayList<>(size * 8);
                for (int i = 0; i < size; i++) {
                    LocusResult.Data start = locusResults.get(i);
                    locusResultCopy.add(start);
                    if (start.polylinePoints != null) {
                        for (int j = 0, count = start.polylinePoints.size(); j < count; j++) {
                            LatLng dummyPoint = start.polylinePoints.get(j);
                            locusResultCopy.add(wrap(dummyPoint));
                        }
                    }
                }
                // This second pass relinks the expanded list, so pre and next now reach dummy and
                // route points too.
                for (int i = 0, count = locusResultCopy.size(); i < count; i++) {
                    LocusResult.Data item = locusResultCopy.get(i);
                    if (i != 0) {
                        item.pre = locusResultCopy.get(i - 1);
                    }
                    if (i != count - 1) {
                        item.next = locusResultCopy.get(i + 1);
                        //如果是虚拟点则不需要计算角度
                        if (!item.isDummy) {
                            item.rotate = MapUtil.getRotate(item.latLng.latitude, item.latLng.longitude, item.next.latLng.latitude, item.next.latLng.longitude);
                        }
                        /*
                         *  给下一个点的polylinePoints赋值
                         *  将自己的坐标点与下一个点的坐标点赋值给polylinePoints
                         */
                        item.next.polylinePoints = new ArrayList<>();
                        item.next.polylinePoints.add(item.latLng);
                        item.next.polylinePoints.add(item.next.latLng);
                    }
                }
                return locusResultCopy;
            }
        }).toObservable();
    }

    /**
     * dateTime is read as yyyyMMddHHmmss, so at least 14 digits are needed, and Calendar months
     * start at 0, hence the minus one. The parsed value is kept in timeMillis, so 0 means not yet
     * parsed.
     */
    private static long formatTime(LocusResult.Data data) {
        if (data.timeMillis == 0) {
            Calendar calendar = Calendar.getInstance();
            int year = Integer.parseInt(data.dateTime.substring(0, 4));
            int month = Integer.parseInt(data.dateTime.substring(4, 6)) - 1;
            int day = Integer.parseInt(data.dateTime.substring(6, 8));
            int hour = Integer.parseInt(data.dateTime.substring(8, 10));
            int min = Integer.parseInt(data.dateTime.substring(10, 12));
            int sec = Integer.parseInt(data.dateTime.substring(12, 14));
            calendar.set(year, month, day, hour, min, sec);
            data.timeMillis = calendar.getTimeInMillis();
        }
        return data.timeMillis;
    }

    /**
     * The key must match the one built in the lookup filter exactly, including movetype, or stored
     * results are never found.
     */
    private static void cache(CalculateResult calculateResult, String value){
        //暂存
        String key = calculateResult.start.movetype + "#" + calculateResult.start.latLng.latitude + "," + calculateResult.start.latLng.longitude + "#" + calculateResult.end.latLng.latitude + "," + calculateResult.end.latLng.longitude;
        ACache.get("locus").put(key, value);
    }



    //将坐标包装成一个虚拟的 LocusResult.Data，只保留坐标信息
    private static LocusResult.Data wrap(LatLng dummyPoint) {
        // Only isDummy and latLng are set; pre, next and polylinePoints are filled by the second
        // pass in start.
        LocusResult.Data locus = new LocusResult.Data();
        locus.isDummy = true;
        locus.latLng = dummyPoint;
        return locus;
    }

    public static void init(LocusResult.Data start, CalculateResult calculateResult) {
        // Stores the route's own point list, not a copy.
        start.polylinePoints = calculateResult.calculatePoints;
    }

    public static void init(LocusResult.Data data) {
        // Needs data.next with latLng set, and leaves polylinePoints null when the points are
        // close.
        data.polylinePoints = insertDummyPoint(data, data.next);
    }

    private static List<LatLng> insertDummyPoint(LocusResult.Data data, LocusResult.Data next) {
        // calculateLineDistance gives metres, and the cast drops fractions, so 99.9 m counts as
        // under 100 and gets no dummy points.
        int line = (int) AMapUtils.calculateLineDistance(data.latLng, next.latLng);
        List<LatLng> dummyPoints;
        if (line < 100) {
            //距离过近则不插入虚拟点
            dummyPoints = null;
        } else {
            dummyPoints = new ArrayList<>();
            double startlat = data.latLng.latitude;
            double startlng = data.latLng.longitude;
            // Dividing by DUMMY_POINTS_COUNT + 1 makes six equal steps, and the loop places the
            // five inner points without either end. Example: latitude 30.0 to 30.6 gives a step of
            // 0.1 and points at 30.1 through 30.5. The interpolation is linear in degrees.
            double latStep = (next.latLng.latitude - startlat) / (DUMMY_POINTS_COUNT + 1);
            double lngStep = (next.latLng.longitude - startlng) / (DUMMY_POINTS_COUNT + 1);
            for (int i = 0; i < DUMMY_POINTS_COUNT; i++) {
                double plat = startlat + latStep * (i + 1);
                double plng = startlng + lngStep * (i + 1);
                dummyPoints.add(new LatLng(plat, plng));
            }
        }
        return dummyPoints;
    }

    private static int modeToMoveType(@android.support.annotation.NonNull LocusResult.Data data, @Nullable LocusResult.Data pre) {
        int moveType = MODE_UNKNOWN;

        // An empty or null mode gives MODE_UNKNOWN. M9 copies the previous point's type, or stays
        // unknown on the first point. M7 is driving and M5 or M6 is walking. Any other mode is
        // driving only when the next point is over 1000 m away, and unknown otherwise.
        if (!TextUtils.isEmpty(data.mode)) {
            if (data.mode.startsWith("M9")) {
                if (pre != null) {
                    moveType = pre.movetype;
                }
            } else if (data.mode.startsWith("M7")) {
                moveType = MODE_DRIVE;
            } else if (data.mode.startsWith("M5") || data.mode.startsWith("M6")) {
                moveType = MODE_WALK;
            } else if (data.next != null && AMapUtils.calculateLineDistance(data.latLng, data.next.latLng) > 1000) {
                moveType = MODE_DRIVE;
            }
        }

        return moveType;
    }
}
