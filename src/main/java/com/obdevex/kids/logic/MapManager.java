/*
 * Keeps a set of AMap texture map views in step with a host's lifecycle: the host forwards its
 * lifecycle calls here, and each one is passed on to every registered view. The saved bundle and
 * the resumed flag are kept so that a view added later is created with the same bundle, and is
 * resumed at once if the host is already in front.
 */
package com.obdevex.kids.logic;

import android.os.Bundle;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;

import java.util.HashSet;
import java.util.Set;

public class MapManager {
    private Set<TextureMapView> mapViews = new HashSet<TextureMapView>();
    /**
     * Null until onCreate is called, and add passes it on as it is, so views added before then are
     * created with null.
     */
    private Bundle bundle;
    /**
     * Set by onResume and cleared by onPause, so that add can bring a new view up to the host's
     * current state.
     */
    private boolean isFront;

    public void add(TextureMapView mapView){
        mapViews.add(mapView);
        mapView.onCreate(bundle);
        if(isFront){
            mapView.onResume();
        }
        setupMap(mapView);
    }

    /**
     * Each added map is made static: zoom buttons and every gesture are turned off, and only the
     * scale bar is shown.
     */
    private void setupMap(TextureMapView mapView){
        AMap aMap = mapView.getMap();
        UiSettings mapUiSettings = aMap.getUiSettings();
        mapUiSettings.setZoomControlsEnabled(false);
        mapUiSettings.setAllGesturesEnabled(false);
        mapUiSettings.setScaleControlsEnabled(true);
    }

    public void remove(TextureMapView mapView) {
        mapView.onPause();
        mapView.onDestroy();
        mapViews.remove(mapView);
    }

    public void onCreate(Bundle bundle) {
        this.bundle = bundle;
        for(TextureMapView mapView : mapViews){
            mapView.onCreate(bundle);
        }
    }

    public void onResume() {
        isFront = true;
        for(TextureMapView mapView : mapViews){
            mapView.onResume();
        }
    }

    public void onPause() {
        isFront = false;
        for(TextureMapView mapView : mapViews){
            mapView.onPause();
        }
    }

    public void onDestroy() {
        for(TextureMapView mapView : mapViews){
            mapView.onDestroy();
        }
        mapViews = null;
    }

    public void onLowMemory() {
        for(TextureMapView mapView : mapViews){
            mapView.onLowMemory();
        }
    }

    public void onSaveInstanceState(Bundle bundle) {
        for(TextureMapView mapView : mapViews){
            mapView.onSaveInstanceState(bundle);
        }
    }
}
