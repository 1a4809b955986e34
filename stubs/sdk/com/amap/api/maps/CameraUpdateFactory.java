// Stand-in for the AMap 3D map SDK: its jar needs Android-only native libraries (a map renderer), so this one draws nothing and keeps state.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate changeTilt(final float tilt) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int width, int height) {
                return new CameraPosition(c.target, c.zoom, tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int width, int height) {
                return new CameraPosition(c.target, zoom, c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int width, int height) {
                return new CameraPosition(target, zoom, c.tilt, c.bearing);
            }
        };
    }

    /**
     * Centres on the bounds and takes the largest zoom at which they fit inside the map less the
     * padding on each side. A map with no room left keeps its zoom.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c, int width, int height) {
                double x1 = Projection.worldX(bounds.southwest.longitude), x2 = Projection.worldX(bounds.northeast.longitude);
                double y1 = Projection.worldY(bounds.southwest.latitude), y2 = Projection.worldY(bounds.northeast.latitude);
                LatLng center = new LatLng(Projection.latitude((y1 + y2) / 2), Projection.longitude((x1 + x2) / 2));
                float zoom = c.zoom;
                int roomX = width - 2 * padding, roomY = height - 2 * padding;
                if (roomX > 0 && roomY > 0) {
                    double fit = Math.min(roomX / Math.max(x2 - x1, 1e-12), roomY / Math.max(y1 - y2, 1e-12));
                    zoom = (float) (Math.log(fit / Projection.TILE) / Math.log(2));
                }
                return new CameraPosition(center, zoom, c.tilt, c.bearing);
            }
        };
    }
}
