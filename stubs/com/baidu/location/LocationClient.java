// Replacement for the Baidu location SDK's client, built on Android's LocationManager and Geocoder.
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final LocationManager manager;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final LocationListener androidListener = this::deliver;
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        // scanSpan goes straight in as Android's minTime in ms, so 0 asks for repeated updates.
        // The Baidu SDK instead treats a span under 1000 ms as a single fix.
        manager.requestLocationUpdates(provider(), option.scanSpan, 0, androidListener, Looper.getMainLooper());
        started = true;
    }

    public void stop() {
        manager.removeUpdates(androidListener);
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /** When started, delivers the provider's last known fix, if there is one. */
    public void requestLocation() {
        Location last = started ? manager.getLastKnownLocation(provider()) : null;
        if (last != null) {
            new Handler(Looper.getMainLooper()).post(() -> deliver(last));
        }
    }

    private String provider() {
        return option.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
    }

    private void deliver(Location fix) {
        BDLocation location = new BDLocation();
        location.locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        location.latitude = fix.getLatitude();
        location.longitude = fix.getLongitude();
        if (option.isNeedAddress) {
            try {
                List<android.location.Address> found =
                        new Geocoder(context).getFromLocation(location.latitude, location.longitude, 1);
                if (found == null || found.isEmpty()) {
                    location.locType = BDLocation.TypeServerError;
                } else {
                    android.location.Address address = found.get(0);
                    location.province = address.getAdminArea();
                    location.city = address.getLocality();
                    location.address.district = address.getSubLocality();
                    location.address.street = address.getThoroughfare();
                }
            } catch (IOException e) {
                location.locType = BDLocation.TypeServerError;
            }
        }
        for (BDLocationListener listener : listeners) {
            listener.onReceiveLocation(location);
        }
    }
}
