// Stand-in for the AMap 3D map SDK: its jar needs Android-only native libraries (a map renderer), so this one draws nothing and keeps state.
package com.amap.api.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A fragment whose view is a map view that draws nothing. */
public class MapFragment extends Fragment {
    private TextureMapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mapView == null) {
            mapView = new TextureMapView(inflater.getContext());
        }
        return mapView;
    }

    /** Null only while the fragment has no activity and no view yet. */
    public AMap getMap() {
        if (mapView == null && getActivity() != null) {
            mapView = new TextureMapView(getActivity());
        }
        return mapView == null ? null : mapView.getMap();
    }
}
