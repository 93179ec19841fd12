/*
 * Finds a location for callers that start this activity for a result, in one of three ways.
 * onCreate either reuses the cached location, looks one up when permission is already held, or
 * asks for permission; onRequestPermissionsResult then continues the lookup or cancels as denied.
 * findLocation takes the newest last known fix, or registers for live updates under a timeout. The
 * locationManager, the main-thread handler and the timeout runnable are shared by
 * onLocationChanged, the timeout and onDestroy, which each stop both the updates and the timer.
 */
package ai.welraro.android.sdk.location;

import ai.welraro.android.sdk.WelraroSingleton;
import ai.welraro.android.sdk.common.PermissionUtils;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.Constants;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * A screen without a view that finds the user's current location. On RESULT_OK the location is
 * stored through LocationUtils.setCurrentLocation; RESULT_CANCELED carries
 * intent_extra_key_location_denied or intent_extra_key_location_not_found.
 */
public class LocationActivity extends Activity implements LocationListener {

    private static final int REQUEST_CODE_LOCATION_PERMISSION = 1;
    /**
     * How long to wait for a fix when no provider has a last known location.
     */
    private static final long LOCATION_TIMEOUT_MILLIS = 15000;

    private LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * If no fix arrives in time, this stops the updates before cancelling, so a late fix cannot
     * set RESULT_OK after the not-found result.
     */
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            locationManager.removeUpdates(LocationActivity.this);
            cancel(Constants.INTENT_EXTRA_KEY_LOCATION_NOT_FOUND);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before any branch, because onDestroy calls removeUpdates on it whichever path
        // finishes the screen.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A location found earlier in this run is reused without asking again.
        if (!WelraroSingleton.INSTANCE.shouldRefreshLocation() && WelraroSingleton.INSTANCE.getUserLocation() != null) {
            setResult(RESULT_OK);
            finish();
        } else if (PermissionUtils.hasLocationPermission(this)) {
            findLocation();
        } else if (savedInstanceState == null) {
            // The request is made only on a fresh start; a recreated activity asks nothing and
            // just waits for a permission result.
            AnalyticUtils.logPermissionAnalytics(AnalyticUtils.LOCATION, AnalyticUtils.PERMISSION_ASKED);
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_CODE_LOCATION_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE_LOCATION_PERMISSION) {
            return;
        }
        // Either permission is enough, since findLocation uses whatever providers are enabled. An
        // empty grantResults leaves granted false and is treated as denied.
        boolean granted = false;
        for (int result : grantResults) {
            granted |= result == PackageManager.PERMISSION_GRANTED;
        }
        AnalyticUtils.logPermissionAnalytics(AnalyticUtils.LOCATION, granted ? AnalyticUtils.PERMISSION_GRANTED : AnalyticUtils.PERMISSION_DENIED);
        if (granted) {
            findLocation();
        } else {
            cancel(Constants.INTENT_EXTRA_KEY_LOCATION_DENIED);
        }
    }

    /**
     * Uses the newest last known location of the enabled providers, otherwise waits for one fix.
     */
    @SuppressLint("MissingPermission")
    private void findLocation() {
        List<String> providers = locationManager.getProviders(true);
        Location best = null;
        for (String provider : providers) {
            Location location = locationManager.getLastKnownLocation(provider);
            // Keeps the newest fix by time: a GPS fix at 1000 ms and a network fix at 5000 ms
            // yields the network one.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best != null) {
            onLocationFound(best, "Last_Known_Location");
        } else if (providers.isEmpty()) {
            // No provider is enabled, so there is nothing to wait on.
            cancel(Constants.INTENT_EXTRA_KEY_LOCATION_NOT_FOUND);
        } else {
            // The network provider is preferred when enabled; otherwise the first enabled one is
            // used.
            String provider = providers.contains(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : providers.get(0);
            // Zero time and distance ask for the first update at once. Both this update and the
            // timeout run on the main looper, so they cannot overlap.
            locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
            handler.postDelayed(timeout, LOCATION_TIMEOUT_MILLIS);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        handler.removeCallbacks(timeout);
        locationManager.removeUpdates(this);
        onLocationFound(location, location.getProvider());
    }

    /**
     * method is the analytics label: "Last_Known_Location" or the name of the provider that
     * delivered the fix.
     */
    private void onLocationFound(Location location, String method) {
        LocationUtils.setCurrentLocation(location);
        // Makes the next onCreate return the cached location straight away.
        WelraroSingleton.INSTANCE.setShouldRefreshLocation(false);
        AnalyticUtils.fireLocationUpdatedEvent(method);
        setResult(RESULT_OK);
        finish();
    }

    private void cancel(String reasonKey) {
        Intent data = new Intent();
        data.putExtra(reasonKey, true);
        setResult(RESULT_CANCELED, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops a pending wait when the screen closes before a fix or the timeout.
        handler.removeCallbacks(timeout);
        locationManager.removeUpdates(this);
        super.onDestroy();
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
