// Stand-in for the AMap 3D map SDK: its jar needs Android-only native libraries (a map renderer), so this one draws nothing and keeps state.
package com.amap.api.maps.model;

import java.util.List;

/** A marker on the map it was added to; remove() takes it off that map. */
public final class Marker {
    private final MarkerOptions options;
    private final List<Marker> owner;
    private Object object;
    private float rotateAngle;

    public Marker(MarkerOptions options, List<Marker> owner) {
        this.options = options;
        this.owner = owner;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public void setPosition(LatLng position) {
        options.position(position);
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public void remove() {
        owner.remove(this);
    }
}
