// Stand-in for the AMap 3D map SDK: its jar needs Android-only native libraries (a map renderer), so this one draws nothing and keeps state.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/**
 * Converts between map coordinates and pixels of the map view with the Web Mercator projection:
 * at zoom z the world is 256 * 2^z pixels wide, and the camera target sits at the view's centre.
 * The map is drawn flat, so tilt and bearing do not change it.
 */
public final class Projection {
    static final double TILE = 256;

    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    public Point toScreenLocation(LatLng latLng) {
        CameraPosition c = map.getCameraPosition();
        double scale = Math.pow(2, c.zoom) * TILE;
        double x = (worldX(latLng.longitude) - worldX(c.target.longitude)) * scale + map.getWidth() / 2.0;
        double y = (worldY(latLng.latitude) - worldY(c.target.latitude)) * scale + map.getHeight() / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        CameraPosition c = map.getCameraPosition();
        double scale = Math.pow(2, c.zoom) * TILE;
        double x = worldX(c.target.longitude) + (point.x - map.getWidth() / 2.0) / scale;
        double y = worldY(c.target.latitude) + (point.y - map.getHeight() / 2.0) / scale;
        return new LatLng(latitude(y), longitude(x));
    }

    /** Longitude to a world x in [0, 1]. */
    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude to a world y in [0, 1], 0 at the north edge. */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double worldX) {
        return worldX * 360 - 180;
    }

    static double latitude(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
    }
}
