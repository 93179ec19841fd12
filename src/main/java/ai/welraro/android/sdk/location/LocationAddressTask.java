/*
 * Runs a reverse-geocoding task for one Location by handing its context, callback, latitude and
 * longitude to ReverseGeoCodeLocation. After the superclass's post-execute step, a task that holds
 * a LocationReceiver copies the address into WelraroCache and reports the coordinates to that
 * receiver.
 */
package ai.welraro.android.sdk.location;

import ai.welraro.android.sdk.AnalyticsManager;
import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.common.ReverseGeoCodeLocation;
import ai.welraro.android.sdk.common.ReverseGeoCodeLocationCallback;
import ai.welraro.android.sdk.internal.WelraroUtils;

import android.content.Context;
import android.location.Address;
import android.location.Location;

/**
 * Sets location address in the {@link WelraroCache}
 *
 */


public class LocationAddressTask extends ReverseGeoCodeLocation {
    /**
     * Optional receiver. When it is null, onPostExecute does nothing beyond the superclass step.
     */
    private LocationReceiver locationListener;

    /**
     * @param context  Context used for reverse geocoding
     * @param callback Function to call when address is retrieved
     * @param location Location object with latitude/longitude fields set
     */
    public LocationAddressTask(
            Context context,
            ReverseGeoCodeLocationCallback callback, Location location) {
        this(context, callback, null, location.getLatitude(), location.getLongitude());
    }

    private LocationAddressTask(final Context context, final ReverseGeoCodeLocationCallback callback,
                        final LocationReceiver locationListener, final double lat, final double lng) {
        super(context, callback, lat, lng);
        this.locationListener = locationListener;
    }

    @Override
    protected void onPostExecute(Address address) {
        super.onPostExecute(address);
        // With a receiver present, a found address fills the formatted address, best locality name
        // and city in the cache and records the city as a user detail. A null address clears those
        // three cache fields, so no earlier place is left behind.
        if (locationListener != null) {
            if (address != null) {
                WelraroCache.INSTANCE.setCurrentUserAddress(WelraroUtils.getAddressStringFromAddress(address));
                String bestLocalityName = LocationUtils.getBestLocalityName(address);
                WelraroCache.INSTANCE.setCurrentLocationLocality(bestLocalityName);
                WelraroCache.INSTANCE.setUserCurrentCity(address.getLocality());
                AnalyticsManager.setUserDetail("Last_Known_City", address.getLocality());
            } else {
                WelraroCache.INSTANCE.setCurrentUserAddress(null);
                WelraroCache.INSTANCE.setUserCurrentCity(null);
                WelraroCache.INSTANCE.setCurrentLocationLocality(null);
            }
            // The reported Location is rebuilt from the coordinates given at construction, not
            // taken from the address, so the receiver gets it even when geocoding found nothing.
            Location loc = new Location("fromAddress");
            loc.setLatitude(this.lat);
            loc.setLongitude(this.lng);
            locationListener.onLocationReceived(loc);
        }
    }
}
