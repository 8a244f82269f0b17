// Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient). It asks the
// platform android.location.LocationManager for fixes from the GPS and/or network provider (as the
// option's mode says), converts the coordinates to the option's coordinate type, looks the address
// up with the platform Geocoder, and hands each fix as a BDLocation to the registered listeners on
// the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Fixes come from the platform LocationManager, not from Baidu's own location service. start
 * creates a worker HandlerThread and registers one platform listener on whichever GPS and network
 * providers openGps, the mode and the device allow, and stop removes that listener and quits the
 * thread. Each fix is converted on the worker thread: coordinates are transformed from WGS84, and
 * any address comes from the platform Geocoder rather than Baidu's servers. The result is then
 * posted to the main thread and given to a copy of the listener list, but only while the client is
 * started and that platform listener is still the current one. When no provider is enabled or no
 * permission is granted, listeners get onLocDiagnosticMessage with locType 62 in place of a fix.
 */
public final class LocationClient {

    private static final String TAG = "LocationClient";

    /** Diagnostic types passed to onLocDiagnosticMessage. */
    private static final int DIAGNOSTIC_NO_PERMISSION = 1;
    private static final int DIAGNOSTIC_PROVIDERS_OFF = 2;

    private final Context context;
    private final LocationManager manager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<BDAbstractLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private HandlerThread worker;
    private LocationListener platformListener;
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Takes effect from the next start. */
    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started)
            return;
        started = true;
        worker = new HandlerThread(TAG);
        worker.start();
        requestUpdates(option);
    }

    public void stop() {
        if (!started)
            return;
        started = false;
        if (platformListener != null) {
            manager.removeUpdates(platformListener);
            platformListener = null;
        }
        worker.quitSafely();
        worker = null;
    }

    /** Stops and starts again, which asks for a new fix. */
    public void restart() {
        stop();
        start();
    }

    private void requestUpdates(final LocationClientOption opt) {
        List<String> providers = new ArrayList<String>();
        if (opt.openGps && opt.locationMode != LocationClientOption.LocationMode.Battery_Saving
                && manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            providers.add(LocationManager.GPS_PROVIDER);
        if (opt.locationMode != LocationClientOption.LocationMode.Device_Sensors
                && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            providers.add(LocationManager.NETWORK_PROVIDER);
        if (providers.isEmpty()) {
            diagnose(DIAGNOSTIC_PROVIDERS_OFF, "No location provider is enabled");
            return;
        }

        boolean periodic = opt.scanSpan >= 1000;
        final boolean once = !periodic && !opt.locationNotify;
        long interval = periodic ? opt.scanSpan : (opt.locationNotify ? 1000 : 0);

        final LocationListener listener = new LocationListener() {
            private boolean done;

            @Override
            public void onLocationChanged(Location location) {
                // Runs on the worker thread, so the address look-up may block.
                if (done)
                    return;
                if (once) {
                    done = true;
                    manager.removeUpdates(this);
                }
                final BDLocation result = toBDLocation(location, opt);
                final LocationListener self = this;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (started && platformListener == self)
                            deliver(result);
                    }
                });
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
        };
        platformListener = listener;
        int requested = 0;
        for (String provider : providers) {
            try {
                manager.requestLocationUpdates(provider, interval, 0, listener, worker.getLooper());
                requested++;
            } catch (SecurityException e) {
                // Coarse permission alone refuses GPS but still allows the network provider.
                Log.w(TAG, "no permission for provider " + provider, e);
            }
        }
        if (requested == 0)
            diagnose(DIAGNOSTIC_NO_PERMISSION, "Location permission is not granted");
    }

    private void deliver(BDLocation location) {
        for (BDAbstractLocationListener listener : new ArrayList<BDAbstractLocationListener>(listeners))
            listener.onReceiveLocation(location);
    }

    private void diagnose(final int diagnosticType, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BDAbstractLocationListener listener : new ArrayList<BDAbstractLocationListener>(listeners))
                    listener.onLocDiagnosticMessage(BDLocation.TypeCriteriaException, diagnosticType, message);
            }
        });
    }

    private BDLocation toBDLocation(Location location, LocationClientOption opt) {
        BDLocation result = new BDLocation();
        boolean gps = LocationManager.GPS_PROVIDER.equals(location.getProvider());
        result.locType = gps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        result.locTypeDescription = gps ? "GPS location successful" : "Network location successful";
        result.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(location.getTime()));

        double[] latLng = CoordinateTransform.fromWgs84(location.getLatitude(), location.getLongitude(), opt.coorType);
        result.latitude = latLng[0];
        result.longitude = latLng[1];
        result.radius = location.getAccuracy();
        result.hasAltitude = location.hasAltitude() && (gps || opt.needAltitude);
        if (result.hasAltitude)
            result.altitude = location.getAltitude();
        result.speed = location.getSpeed() * 3.6f;
        if (location.hasBearing())
            result.direction = location.getBearing();
        if (gps) {
            Bundle extras = location.getExtras();
            result.satelliteNumber = extras == null ? 0 : extras.getInt("satellites", 0);
            float accuracy = location.getAccuracy();
            result.gpsAccuracyStatus = accuracy <= 10 ? 1 : (accuracy <= 50 ? 2 : 3);
        }

        if ((opt.needAddress || opt.needLocationDescribe || opt.needPoiList) && Geocoder.isPresent()) {
            try {
                // The platform geocoder takes the platform's (WGS84) coordinates.
                List<Address> addresses = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(location.getLatitude(), location.getLongitude(), opt.needPoiList ? 5 : 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    result.countryCode = address.getCountryCode();
                    result.country = address.getCountryName();
                    result.city = address.getLocality() != null ? address.getLocality() : address.getSubAdminArea();
                    result.district = address.getSubLocality();
                    result.street = address.getThoroughfare();
                    if (opt.needAddress)
                        result.addrStr = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
                    if (opt.needLocationDescribe)
                        result.locationDescribe = address.getFeatureName();
                    if (opt.needPoiList) {
                        result.poiList = new ArrayList<Poi>();
                        for (Address nearby : addresses)
                            if (nearby.getFeatureName() != null)
                                result.poiList.add(new Poi(nearby.getFeatureName()));
                    }
                }
            } catch (IOException e) {
                // No geocoding service reachable: the fix goes out without an address.
                Log.w(TAG, "address look-up failed", e);
            }
        }
        return result;
    }
}
