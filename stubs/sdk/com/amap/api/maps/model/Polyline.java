// Stand-in for the AMap 3D map SDK: its jar needs Android-only native libraries (a map renderer), so this one draws nothing and keeps state.
package com.amap.api.maps.model;

import java.util.List;

/** A Polyline overlay on the map it was added to; remove() takes it off that map. */
public final class Polyline {
    private final PolylineOptions options;
    private final List<Polyline> owner;

    public Polyline(PolylineOptions options, List<Polyline> owner) {
        this.options = options;
        this.owner = owner;
    }

    public PolylineOptions getOptions() {
        return options;
    }

    public void remove() {
        owner.remove(this);
    }
}
