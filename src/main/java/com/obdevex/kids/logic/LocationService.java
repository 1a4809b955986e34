/*
 * Turns Android location updates into a stream of {latitude, longitude} arrays. start() registers
 * for updates from each enabled provider and pushes the last known fix into the subject at once,
 * and onLocationChanged() hands that subject to subscribers. With once set, the first position
 * delivered removes the registration again.
 */
package com.obdevex.kids.logic;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * The phone's own position from Android's location service, as {latitude, longitude}.
 */
public class LocationService implements LocationListener {
    private final LocationManager locationManager;
    private final boolean once;
    /**
     * A PublishSubject replays nothing, so subscribe before calling start(), or the last known fix
     * emitted inside start() is lost. It is never completed, even with once.
     */
    private final PublishSubject<double[]> subject = PublishSubject.create();

    /**
     * once: stop after the first position.
     */
    public LocationService(Context context, boolean once) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.once = once;
    }

    /**
     * Without the location permission or an enabled provider nothing is emitted.
     */
    public void start() {
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    // At most one update every 5000 ms, with no minimum distance, delivered on the
                    // main thread; with GPS and network both enabled, positions from either reach
                    // the subject.
                    locationManager.requestLocationUpdates(provider, 5000, 0, this, Looper.getMainLooper());
                }
            }
            // GPS is asked first and network only if GPS has no last fix, so a subscriber can get
            // a position before any new fix arrives.
            Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last == null) last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // With once set, this first position already calls stop() and removes the
            // registrations made just above.
            if (last != null) onLocationChanged(last);
        } catch (SecurityException e) {
            // Thrown without the location permission; the stack trace is printed and nothing is
            // emitted.
            e.printStackTrace();
        }
    }

    public void stop() {
        locationManager.removeUpdates(this);
    }

    public Observable<double[]> onLocationChanged() {
        return subject;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Removing updates first means no further fixes are requested, but the position in hand is
        // still emitted.
        if (once) stop();
        subject.onNext(new double[]{location.getLatitude(), location.getLongitude()});
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
