/*
 * Turns a start and end point into a sampled route for a CalculateResult. When subscribed, it runs
 * an AMap walk or drive route search, chosen from the start point's movetype, then folds the first
 * returned path back into the same CalculateResult it was given. The merge adds each step's
 * distance to calculateResult.distance. It keeps every third polyline point that lies at least
 * BLURRY metres from both ends. The search call blocks the subscribing thread until it returns,
 * and the mutated object is then emitted once, followed by completion.
 */
package com.obdevex.kids.logic;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.entities.CalculateResult;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

public class AMapCalculateObservable implements ObservableOnSubscribe<CalculateResult> {
    private static final int CALCULATE_METHOD_WALK = 1;
    private static final int CALCULATE_METHOD_DRIVE = 2;
    /**
     * Distance in metres, compared with AMapUtils.calculateLineDistance, within which a sampled
     * point counts as the start or end and is dropped.
     */
    private static final int BLURRY = 25; // 模糊范围
    /**
     * Keeps one polyline point in every WALK_SAMPLING, counted across all steps of the path rather
     * than restarting per step.
     */
    private static final int WALK_SAMPLING = 3;
    private static final int DRIVE_SAMPLING = 3;
    /**
     * Serves as both input and output: start and end supply coordinates and movetype, and merge
     * writes distance and calculatePoints back into the same object.
     */
    CalculateResult calculateResult;

    public AMapCalculateObservable(CalculateResult calculateResult) {
        this.calculateResult = calculateResult;
    }

    @Override
    public void subscribe(@NonNull ObservableEmitter<CalculateResult> e) throws Exception {
        RouteSearch routeSearch = new RouteSearch(MyApplication.getInstance());
        LatLonPoint fromlatLonPoint = new LatLonPoint(calculateResult.start.latLng.latitude
                , calculateResult.start.latLng.longitude);
        LatLonPoint tolatLonPoint = new LatLonPoint(calculateResult.end.latLng.latitude,
                calculateResult.end.latLng.longitude);
        // Only the drive mode takes the drive branch; every other movetype is searched as a walk.
        if (getCalculateMethod(calculateResult.start.movetype) == CALCULATE_METHOD_WALK) {
            WalkRouteResult walkRouteResult =
                    calculateWalk(fromlatLonPoint, tolatLonPoint, routeSearch);
            merge(walkRouteResult, calculateResult);
        } else {
            DriveRouteResult driveRouteResult =
                    calculateDrive(fromlatLonPoint, tolatLonPoint, routeSearch);
            merge(driveRouteResult, calculateResult);
        }
        // A failed search still reaches this point, and the result is then emitted with distance
        // and calculatePoints left as they were. Nothing is emitted once the subscriber has
        // disposed.
        if (!e.isDisposed()) {
            e.onNext(calculateResult);
            e.onComplete();
        }
    }

    /**
     * Returns null instead of throwing when the search fails, so subscribe never sees the search
     * exception; merge treats null as nothing to add.
     */
    private static WalkRouteResult calculateWalk(LatLonPoint mStartPoint, LatLonPoint mEndPoint, RouteSearch routeSearch) {
        WalkRouteResult walkRouteResult = null;
        try {
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mStartPoint, mEndPoint);
            RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
            walkRouteResult = routeSearch.calculateWalkRoute(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return walkRouteResult;
    }

    private static DriveRouteResult calculateDrive(LatLonPoint mStartPoint, LatLonPoint mEndPoint, RouteSearch routeSearch) {
        DriveRouteResult driveRouteResult = null;
        try {
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mStartPoint, mEndPoint);
            // The three nulls leave the remaining drive query options unset.
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, null);
            driveRouteResult = routeSearch.calculateDriveRoute(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return driveRouteResult;
    }

    /**
     * Only the first path is read. calculatePoints is replaced with a new list, but distance is
     * added to rather than reset, so any starting value in the caller's object carries into the
     * total.
     */
    private static void merge(WalkRouteResult walkRouteResult, CalculateResult calculateResult) {
        if (walkRouteResult != null) {
            int currentLoop = 0;
            calculateResult.calculatePoints = new ArrayList<>();
            List<WalkPath> paths = walkRouteResult.getPaths();
            if (paths != null && paths.size() > 0) {
                List<WalkStep> steps = paths.get(0).getSteps();
                for (int i = 0; i < steps.size(); i++) {
                    WalkStep walkStep = steps.get(i);
                    calculateResult.distance += walkStep.getDistance();
                    List<LatLonPoint> polylines = walkStep.getPolyline();
                    for (int j = 0; j < polylines.size(); j++) {
                        LatLonPoint point = polylines.get(j);
                        LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());
                        // currentLoop spans all steps. With steps of 4 and 5 points, overall
                        // points 3, 6 and 9 are candidates: the 3rd point of the first step and
                        // the 2nd and 5th of the second.
                        currentLoop++;
                        if ((currentLoop % WALK_SAMPLING == 0)) {
                            // A candidate near either end is skipped without being added; the
                            // counter has already advanced, so the next candidate is still three
                            // points further on.
                            if (AMapUtils.calculateLineDistance(calculateResult.start.latLng, latLng) < BLURRY) {
                                continue;
                            }
                            if (AMapUtils.calculateLineDistance(calculateResult.end.latLng, latLng) < BLURRY) {
                                continue;
                            }
                            calculateResult.calculatePoints.add(latLng);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same sampling and end-point filtering as the walk merge, read from driving steps with
     * DRIVE_SAMPLING.
     */
    private static void merge(DriveRouteResult driveRouteResult, CalculateResult calculateResult) {
        if (driveRouteResult != null) {
            int currentLoop = 0;
            calculateResult.calculatePoints = new ArrayList<>();
            List<DrivePath> paths = driveRouteResult.getPaths();
            if (paths != null && paths.size() > 0) {
                List<DriveStep> steps = paths.get(0).getSteps();
                for (int i = 0; i < steps.size(); i++) {
                    DriveStep driveStep = steps.get(i);
                    calculateResult.distance += driveStep.getDistance();
                    List<LatLonPoint> polylines = driveStep.getPolyline();
                    for (int j = 0; j < polylines.size(); j++) {
                        LatLonPoint point = polylines.get(j);
                        LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());
                        currentLoop++;

                        if ((currentLoop % DRIVE_SAMPLING == 0)) {
                            if (AMapUtils.calculateLineDistance(calculateResult.start.latLng, latLng) < BLURRY) {
                                continue;
                            }
                            if (AMapUtils.calculateLineDistance(calculateResult.end.latLng, latLng) < BLURRY) {
                                continue;
                            }
                            calculateResult.calculatePoints.add(latLng);
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps a movetype to one of the two search kinds; unknown values default to walking.
     */
    private static int getCalculateMethod(int movetype) {
        switch (movetype) {
            case CalculateLocus.MODE_WALK:
                return CALCULATE_METHOD_WALK;
            case CalculateLocus.MODE_DRIVE:
                return CALCULATE_METHOD_DRIVE;
            default:
                return CALCULATE_METHOD_WALK;
        }
    }
}
