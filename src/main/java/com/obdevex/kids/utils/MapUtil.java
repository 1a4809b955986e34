/*
 * Prepares device track data and draws fences, device and phone locations, and track points on an
 * AMap map. processLocusData links each track point to its neighbours, turns millionth-of-a-degree
 * coordinates into LatLng values, works out a heading and a two-point segment for each step, and
 * reverse-geocodes every point. drawLocus then draws one prepared point per call, choosing icon,
 * anchor and z-index by the point's place in the chain and panning the camera when the point
 * leaves a given screen rectangle. Middle points share the mutable static OTHER_POINT_Z_INDEX,
 * which grows by one per point so later points stack above earlier ones.
 */
package com.obdevex.kids.utils;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.obdevex.kids.R;
import com.obdevex.kids.logic.GeocodeService;
import com.obdevex.kids.network.response.FencingListResult;
import com.obdevex.kids.network.response.LocationResult;
import com.obdevex.kids.network.response.LocusResult;

import java.util.ArrayList;
import java.util.List;

public class MapUtil {

    private static final int END_POINT_Z_INDEX = 1000;
    private static final int START_POINT_Z_INDEX = 999;
    /**
     * Pi scaled by 3000/180, used only as the frequency of the small sine and cosine terms in
     * gcj2bd.
     */
    public static double x_pi = 3.14159265358979324 * 3000.0 / 180.0;

    /**
     * Works in polar form: the radius z and angle theta of (lon, lat) each get a small periodic
     * term, then fixed offsets are added back in Cartesian form; the result is returned latitude
     * first, like the arguments.
     */
    public static double[] gcj2bd(double lat, double lon) {
        double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * x_pi);
        double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * x_pi);
        double bd_lon = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;
        return new double[] { bd_lat, bd_lon };
    }

    /**
     * Same colour as the border at 20% opacity; integer arithmetic gives alpha 255*20/100 = 51.
     */
    private static int fencingBg = Color.argb(255*20/100, 64, 186, 255);
    private static int fencingBorder = Color.rgb(64,186,255);

    /**
     * Mode 0 is a flat normal map, 1 a normal map tilted 45 degrees, 2 a flat satellite map; any
     * other value leaves type and tilt as they are but still applies the control settings below.
     */
    public static void setupMap(AMap aMap, int mapUISettings) {
        switch (mapUISettings){
            case 0:
                aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                aMap.moveCamera(CameraUpdateFactory.changeTilt(0));
                break;
            case 1:
                aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                aMap.moveCamera(CameraUpdateFactory.changeTilt(45));
                break;
            case 2:
                aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                aMap.moveCamera(CameraUpdateFactory.changeTilt(0));
                break;
        }
        //set scale view
        UiSettings uiSettings = aMap.getUiSettings();
        // Zoom buttons are hidden and the scale bar shown in every mode.
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setScaleControlsEnabled(true);
    }

    /**
     * Updates the list in place and returns the same list; an empty list is returned untouched.
     * Coordinates arrive in millionths of a degree, so 22543096 becomes 22.543096. Point 0 gets
     * its LatLng at i == 0 and every later point gets it while its predecessor is handled, so
     * latLng is always set before the geocode call at the end of each pass. A one-element list
     * gets a LatLng and an address but no pre, next or rotate.
     */
    public static List<LocusResult.Data> processLocusData(List<LocusResult.Data> locusResult) {
        GeocodeService geocodeService = GeocodeService.getInstance();
        for (int i = 0, size = locusResult.size(); i < size; i++) {
            LocusResult.Data current = locusResult.get(i);
            if (i == 0) {
                current.latLng = new LatLng(current.googleLat / 1000000.0, current.googleLng / 1000000.0);
            } else {
                current.pre = locusResult.get(i - 1);
            }
            if (i != size -1) {
                current.next = locusResult.get(i + 1);
                // The heading uses the origilat/origilng fields, not the converted coordinates;
                // the last point keeps its default rotate.
                current.rotate = getRotate(current.origilat, current.origilng, current.next.origilat, current.next.origilng);
                current.next.latLng = new LatLng(current.next.googleLat / 1000000.0, current.next.googleLng / 1000000.0);
                // The segment from point i to point i+1 is stored on point i+1, so the first point
                // never has polylinePoints; drawLocus only draws a line when pre is set, which
                // matches this.
                current.next.polylinePoints = new ArrayList<>();
                current.next.polylinePoints.add(current.latLng);
                current.next.polylinePoints.add(current.next.latLng);
            }
            // One reverse-geocode request per point, made on the calling thread.
            current.address = geocodeService.aMapRegeocodeSearch(current.latLng.latitude, current.latLng.longitude);
        }
        return locusResult;
    }


    /**
     * Treats the longitude change as x and the latitude change as y; asin gives an angle from -90
     * to 90 degrees, rounded to a whole number, and a westward move (dx > 0) is mirrored with
     * -rotate - 180. From (0,0) to (1,0) gives 90; to (0,1) gives 0; from (0,1) to (0,0) gives
     * -180. Equal points divide by zero, asin yields NaN and Math.round turns it into 0.
     */
    public static float getRotate(double fromLat, double fromLng, double toLat, double toLng) {
        double dx = fromLng - toLng;
        double dy = toLat - fromLat;
        double distance = Math.sqrt(dx * dx + dy * dy);
        long rotate = Math.round(Math.asin(dy / distance) / Math.PI * 180);
        if (dx > 0) {
            rotate = -rotate - 180;
        }
        return rotate;
    }

    /**
     * fencingtype 1 draws a circle around centerLat/centerLng, used as degrees without scaling;
     * any other type draws a polygon from fencingdesc. Both cases add a centred marker at the
     * centre point.
     */
    public static void drawFencing(AMap aMap, FencingListResult.Data fencing) {
        LatLng latLng = new LatLng(fencing.centerLat, fencing.centerLng);
        if (fencing.fencingtype == 1) {
            aMap.addCircle(new CircleOptions().center(latLng).radius(fencing.radius)
                    .fillColor(fencingBg).strokeWidth(2).strokeColor(fencingBorder));
        } else {
            //多边形
            PolygonOptions polygonOptions = new PolygonOptions().fillColor(fencingBg).strokeWidth(2).strokeColor(fencingBorder);
            // fencingdesc is read as "lat,lng;lat,lng;..." in millionths of a degree; an entry
            // with fewer than two comma fields or a non-numeric field throws before the polygon is
            // added.
            String[] descs = fencing.fencingdesc.split(";");
            for (String desc : descs) {
                String[] source = desc.split(",");
                double lat = Double.parseDouble(source[0]) / 1000000.0;
                double lng = Double.parseDouble(source[1]) / 1000000.0;
                polygonOptions.add(new LatLng(lat, lng));
            }
            aMap.addPolygon(polygonOptions);
        }
        BitmapDescriptor bitmapDescriptor;
        // fencingcode 1 gets the school icon, 2 the home icon, and any other code the generic one.
        if (fencing.fencingcode == 1) {
            bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.marker_fencing_school);
        } else if (fencing.fencingcode == 2) {
            bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.marker_fencing_home);
        } else {
            bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.marker_fencing_n);
        }
        MarkerOptions markerOptions = new MarkerOptions().position(latLng).anchor(0.5f,0.5f).icon(bitmapDescriptor);
        aMap.addMarker(markerOptions);
    }

    public static void setMapCenter(AMap aMap, double lat, double lng) {
        setMapCenter(aMap, new LatLng(lat, lng));
    }

    public static void setMapCenter(AMap aMap, LatLng latLng) {
        // Jumps at once to zoom level 15 with no animation.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
    }

    /**
     * Anchor y 0.9 puts a point near the bottom of the icon on the position; setObject attaches
     * the data so a marker click can read it back. The LatLng overload below draws the same marker
     * without attaching data.
     */
    public static Marker drawLocation(AMap aMap, LocationResult.Data location) {
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.marker_terminal_location2);
        MarkerOptions markerOptions = new MarkerOptions().position(location.latLng).anchor(0.5f,0.9f).icon(bitmapDescriptor).zIndex(END_POINT_Z_INDEX);
        Marker marker = aMap.addMarker(markerOptions);
        marker.setObject(location);
        return marker;
    }
    public static Marker drawLocation(AMap aMap, LatLng location) {
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.marker_terminal_location2);
        MarkerOptions markerOptions = new MarkerOptions().position(location).anchor(0.5f,0.9f).icon(bitmapDescriptor).zIndex(END_POINT_Z_INDEX);
        return aMap.addMarker(markerOptions);
    }

    /**
     * z-index 3 puts the phone marker above track lines (1) and below start and end markers (999
     * and 1000).
     */
    public static Marker drawPhoneLocation(AMap aMap, LatLng location) {
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.marker_phone_location);
        MarkerOptions markerOptions = new MarkerOptions().position(location).anchor(0.5f,0.5f).icon(bitmapDescriptor).zIndex(PHONE_LOCATION_Z_INDEX);
        return aMap.addMarker(markerOptions);
    }

    private static int POLYLINE_COLOR = Color.rgb(255, 65, 65);
    private static final int POLYLINE_Z_INDEX = 1;
    private static final int PHONE_LOCATION_Z_INDEX = 3;
    /**
     * Public and never reset here; each middle track point takes the current value and raises it
     * by one.
     */
    public static int OTHER_POINT_Z_INDEX = 2;
    /**
     * A dummy point draws only its segment, with no marker. For a real point the end check comes
     * before the start check, so a point with neither neighbour gets the end icon; middle points
     * use the GPS icon when positiontype is 1, otherwise the LBS icon, and are rotated by their
     * heading. In both cases the camera recentres on the point at the current zoom if it lies
     * outside rect.
     */
    public static void drawLocus(AMap aMap, LocusResult.Data current, boolean drawPolyline, int polyLineWidth, Rect rect) {
        if (current.isDummy) {
            drawPolyLine(aMap, current, polyLineWidth);
            if (isOutOfScreen(aMap, current.latLng, rect)) {
                float zoom = aMap.getCameraPosition().zoom;
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(current.latLng, zoom));
            }
        } else {
            int zIndex;
            float anchorx, anchory;
            float rotate = 0.0f;
            BitmapDescriptor bitmapDescriptor;
            if (current.next == null) {
                zIndex = END_POINT_Z_INDEX;
                anchorx = 0.5f;
                anchory = 0.826f;
                bitmapDescriptor = getEndPoint();
            } else if (current.pre == null) {
                zIndex = START_POINT_Z_INDEX;
                anchorx = 0.5f;
                anchory = 0.826f;
                bitmapDescriptor = getStartPoint();
            } else {
                anchorx = anchory = 0.5f;
                // Post-increment: this marker gets the current value and the next middle point one
                // more.
                zIndex = OTHER_POINT_Z_INDEX++;
                if(current.positiontype == 1){
                    bitmapDescriptor = getGpsPoint();
                }else{
                    bitmapDescriptor = getLbsPoint();
                }
                rotate = current.rotate;
            }
            // The camera moves before the marker is added, keeping the current zoom.
            if (isOutOfScreen(aMap, current.latLng, rect)) {
                float zoom = aMap.getCameraPosition().zoom;
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(current.latLng, zoom));
            }
            Marker marker = drawPoint(aMap, current.latLng, bitmapDescriptor, zIndex, anchorx, anchory);
            marker.setObject(current);
            marker.setRotateAngle(rotate);
            // The start point has no segment; segments come from polylinePoints set by
            // processLocusData, so that must run first.
            if (drawPolyline && current.pre != null)
                drawPolyLine(aMap, current, polyLineWidth);
        }
    }

    /**
     * rect is in screen pixels; if projecting the point throws, the method reports false, so the
     * camera is left where it is.
     */
    private static boolean isOutOfScreen(AMap aMap, LatLng latLng, Rect rect){
        try{
            Point point = aMap.getProjection().toScreenLocation(latLng);
            return !rect.contains(point.x, point.y);
        }catch (Exception e){
           e.printStackTrace();
        }
        return false;
    }

    private static Marker drawPoint(AMap aMap, LatLng latLng, BitmapDescriptor bitmapDescriptor, int zIndex, float anchorx,float anchory) {
        MarkerOptions markerOptions = new MarkerOptions().position(latLng).zIndex(zIndex)
                .anchor(anchorx,anchory).icon(bitmapDescriptor);
        return aMap.addMarker(markerOptions);
    }

    private static Polyline drawPolyLine(AMap aMap, LocusResult.Data current, int polyLineWidth) {
        PolylineOptions polylineOptions = new PolylineOptions().addAll(current.polylinePoints)
                .color(POLYLINE_COLOR).width(polyLineWidth).zIndex(POLYLINE_Z_INDEX);
        return aMap.addPolyline(polylineOptions);
    }

    /**
     * Each call builds a new descriptor from the drawable resource.
     */
    private static BitmapDescriptor getLbsPoint() {
        return BitmapDescriptorFactory.fromResource(R.drawable.marker_lbs);
    }
    private static BitmapDescriptor getGpsPoint() {
        return BitmapDescriptorFactory.fromResource(R.drawable.marker_gps);
    }

    private static BitmapDescriptor getEndPoint() {
        return BitmapDescriptorFactory.fromResource(R.drawable.marker_end);
    }

    private static BitmapDescriptor getStartPoint() {
        return BitmapDescriptorFactory.fromResource(R.drawable.marker_start);
    }


}
