package ai.welraro.android.sdk.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.welraro.android.sdk.Callback;
import ai.welraro.android.sdk.ScreenTestSupport;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.WelraroSingleton;
import ai.welraro.android.sdk.internal.Constants;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

    @Test
    public void storesTheDeviceLocationAndReturnsOk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ScreenTestSupport.initSdk(app, "http://127.0.0.1:1/");
        // This switches on the screen's location refresh; the stored location is then compared
        // with the fix set below.
        WelraroSingleton.INSTANCE.setShouldRefreshLocation(true);
        // With fine location already granted, the screen asks for nothing and can finish inside
        // onCreate.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.61);
        fix.setLongitude(77.21);
        // The fix is dated now, so the last known fix is current when the screen reads it.
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        // As SelectAddressActivity starts it.
        Activity screen = Robolectric.buildActivity(LocationActivity.class, new Intent(app, LocationActivity.class)).create().get();

        // Only create() has run, so storing the location and setting RESULT_OK both happen during
        // onCreate.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(28.61, WelraroSingleton.INSTANCE.getUserLocation().getLatitude(), 1e-9);
        assertEquals(77.21, WelraroSingleton.INSTANCE.getUserLocation().getLongitude(), 1e-9);
    }

    @Test
    public void aPlaceWithNoKnownAddressReportsFailure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ScreenTestSupport.initSdk(app, "http://127.0.0.1:1/");
        // Open sea: the device's geocoder finds no address there.
        Location sea = new Location(LocationManager.GPS_PROVIDER);
        sea.setLatitude(15.0);
        sea.setLongitude(65.0);

        // A one-element array lets the anonymous callback hand the failure back to the test.
        final WelraroException[] failure = {null};
        LocationUtils.getAddressFromLocationAsync(app, sea, new Callback<Address>() {
            @Override
            public void success(Address address) {
            }

            @Override
            public void failure(WelraroException e) {
                failure[0] = e;
            }
        });
        // The callback comes later, so the test idles until the failure arrives.
        ScreenTestSupport.idleUntil(() -> failure[0] != null);

        assertNotNull("no failure reported for a place with no address", failure[0]);
    }

    @Test
    public void deniedPermissionCancelsWithTheReason() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ScreenTestSupport.initSdk(app, "http://127.0.0.1:1/");
        WelraroSingleton.INSTANCE.setShouldRefreshLocation(true);
        // Both location permissions are denied, so the screen must request them and the test
        // answers for the user.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        LocationActivity screen = Robolectric.buildActivity(LocationActivity.class, new Intent(app, LocationActivity.class)).create().get();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // There is one result per requested permission; the two denials assume the screen asked
        // for exactly two.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        // The extra marks the cancel as a refused permission rather than any other way out.
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra(Constants.INTENT_EXTRA_KEY_LOCATION_DENIED, false));
    }
}
