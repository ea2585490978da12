// Stand-in for the EasyWayLocation library (location updates helper): follows the device location
// through android.location.LocationManager (GPS and network providers) and hands each fix to the Listener; for runs and tests.
package com.example.easywaylocation;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;
import java.util.List;

public class EasyWayLocation {
    /** Request code of the location settings screen; its result comes back through onActivityResult(int). */
    private static final int LOCATION_SETTING_REQUEST_CODE = 5;
    private static final String TAG = "EasyWayLocationStandIn";
    private final Context context;
    private final LocationManager locationManager;
    private final long intervalMs;
    private final boolean gpsOnly;
    private final Listener listener;
    private boolean updating;
    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            listener.currentLocation(location);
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

    /** gpsOnly: use only the GPS provider; otherwise the GPS and network providers. */
    public EasyWayLocation(Context context, LocationRequest locationRequest, boolean gpsOnly, Listener listener) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the request's interval is read here, with 10 seconds when the request is null; its
        // priority and other settings are ignored, whereas the library hands the whole request to
        // the fused location client of Google Play services.
        this.intervalMs = locationRequest == null ? 10_000L : Math.max(0L, locationRequest.getInterval());
        this.gpsOnly = gpsOnly;
        this.listener = listener;
    }

    /** Starts updates; if location is off, asks the user to switch it on (settings screen, request code 5). */
    public void startLocation() {
        if (!hasPermission()) {
            listener.locationCancelled();
            return;
        }
        if (enabledProviders().isEmpty()) {
            askToEnable();
            return;
        }
        listener.locationOn();
        beginUpdates();
    }

    public void endUpdates() {
        if (locationManager != null) locationManager.removeUpdates(updates);
        updating = false;
    }

    /** Result of the location settings screen: starts updates if location is now on, else reports it was refused. */
    public void onActivityResult(int resultCode) {
        if ((resultCode == Activity.RESULT_OK || !enabledProviders().isEmpty()) && hasPermission()) {
            listener.locationOn();
            beginUpdates();
        } else {
            listener.locationCancelled();
        }
    }

    private void beginUpdates() {
        List<String> providers = enabledProviders();
        if (providers.isEmpty()) {
            listener.locationCancelled();
            return;
        }
        if (updating) locationManager.removeUpdates(updates);
        try {
            Location last = null;
            for (String provider : providers) {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) last = l;
            }
            for (String provider : providers)
                locationManager.requestLocationUpdates(provider, intervalMs, 0f, updates, Looper.getMainLooper());
            updating = true;
            if (last != null) listener.currentLocation(last);
        } catch (SecurityException e) {
            Log.w(TAG, "Location permission withdrawn", e);
            updating = false;
            listener.locationCancelled();
        }
    }

    private List<String> enabledProviders() {
        List<String> out = new ArrayList<>();
        if (locationManager == null) return out;
        List<String> all = locationManager.getAllProviders();
        if (all.contains(LocationManager.GPS_PROVIDER) && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            out.add(LocationManager.GPS_PROVIDER);
        if (!gpsOnly && all.contains(LocationManager.NETWORK_PROVIDER) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            out.add(LocationManager.NETWORK_PROVIDER);
        return out;
    }

    private boolean hasPermission() {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || (!gpsOnly && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Shows a plain dialog that opens the system location settings screen, whereas the library
     * runs the Google Play services location settings check and lets it show its own switch-on
     * dialog.
     */
    private void askToEnable() {
        if (!(context instanceof Activity)) {
            listener.locationCancelled();
            return;
        }
        Activity activity = (Activity) context;
        new AlertDialog.Builder(activity)
                .setMessage("Location is turned off. Turn it on to continue?")
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    try {
                        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), LOCATION_SETTING_REQUEST_CODE);
                    } catch (ActivityNotFoundException e) {
                        listener.locationCancelled();
                    }
                })
                .setNegativeButton(android.R.string.cancel, (d, w) -> listener.locationCancelled())
                .setOnCancelListener(d -> listener.locationCancelled())
                .show();
    }
}
