/*
 * Listens to every enabled location provider through LocationManager and keeps the newest fix in a
 * static field that any caller can read. startLocation seeds that field from each provider's last
 * known location and then subscribes. stopLocation and destroyLocation both unsubscribe without
 * clearing the field.
 */
package com.zaldelia.sp.view.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.zaldelia.sp.utils.LogUtils;

/**
 * 定位（系统 LocationManager）。最近一次定位保留下来，DeviceUtils 把它放进上报的 ScreenInfo。
 */
public class AMapLoc implements LocationListener {
    private static final long INTERVAL_MS = 60 * 1000;
    /**
     * Static and volatile, so fixes written by the main-thread listener are visible to readers on
     * other threads.
     */
    private static volatile Location lastLocation;
    private final LocationManager locationManager;

    public AMapLoc(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static Location getLastLocation() {
        return lastLocation;
    }

    public void startLocation() {
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location known = locationManager.getLastKnownLocation(provider);
                // Keeps the most recent of the cached fixes, compared by fix time in milliseconds.
                if (known != null && (lastLocation == null || known.getTime() > lastLocation.getTime())) {
                    lastLocation = known;
                }
                // Updates arrive on the main looper at a minimum interval of about one minute,
                // with no minimum distance.
                locationManager.requestLocationUpdates(provider, INTERVAL_MS, 0f, this, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            LogUtils.e("no location permission");
        }
    }

    public void stopLocation() {
        locationManager.removeUpdates(this);
    }

    /** 不再定位；最近一次定位仍保留 */
    public void destroyLocation() {
        stopLocation();
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
    }

    // Android 11 以前这三个方法没有默认实现
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}
}
