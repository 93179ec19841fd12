/*
 * Turns device locations into addresses and map bounds. setCurrentLocation stores the location in
 * WelraroSingleton and then reverse-geocodes it in the background. fetchAddress runs the blocking
 * getAddressFromLocation through AsyncRunner and, on a result, writes the address string, best
 * locality and city into WelraroCache before notifying an optional callback. getNearbyBounds reads
 * the same stored location to build a small box around it. getFormattedAddress builds a display
 * string from an Address's lines.
 */
package ai.welraro.android.sdk.location;

import ai.welraro.android.sdk.Callback;
import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.WelraroSingleton;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.WelraroUtils;
import ai.welraro.android.sdk.internal.IOUtils;
import ai.welraro.android.sdk.internal.Validate;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.sync.AsyncRunner;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocationUtils {


    /**
     * Fixed south-west and north-east corners returned by getDefaultBounds, which getNearbyBounds
     * also uses whenever no user location is stored.
     */
    private static final LatLng boundsSouthWest = new LatLng(7.110198, 60.754470);
    private static final LatLng boundsNorthEast = new LatLng(36.2994113, 96.8162293);


    private LocationUtils() {
    }

    @Keep
    public static void setCurrentLocation(Location currentLocation) {

        // The location is stored before the lookup starts, so getCurrentLocation and
        // getNearbyBounds see it at once. With a null callback, the lookup only updates the cache.
        WelraroSingleton.INSTANCE.setUserLocation(currentLocation);

        // Get address object from location
        getAddressFromLocationAsync(
                WelraroLib.getAppContext(),
                currentLocation,
                null);
    }

    @Keep
    @Nullable
    public static Location getCurrentLocation() {
        return WelraroSingleton.INSTANCE.getUserLocation();
    }

    public static boolean hasDegreeSymbol(String input) {
        if (!Validate.notNullNonEmpty(input))
            return false;

        // The character class holds only U+00B0, the degree sign, so find reports whether it
        // occurs anywhere. Null or empty input returns false before any matching.
        Pattern pattern = Pattern.compile("[\u00b0]");
        Matcher matcher = pattern.matcher(input);
        return matcher.find();

    }

    @Keep
    public static void getAddressFromLocationAsync(
            final Context context,
            final Location location,
            final Callback<Address> callback) {
        // Get Address from Location
        int numAddress = 1;
        // Only one result is requested, so the consecutive sub-locality check in
        // getAddressFromLocation can never match and its first result is used.
        fetchAddress(context, location, numAddress, callback);
    }

    public static void fetchAddress(
            final Context context,
            final Location location,
            final int numOfAddress,
            final Callback<Address> callback) {

        // The geocoder call blocks, so it runs through AsyncRunner. Its Address result arrives in
        // onResponse as an Object and is cast back.
        AsyncRunner.executeCallable(new Callable<Address>() {
            @Override
            public Address call() throws Exception {
                return getAddressFromLocation(context, location, numOfAddress);
            }
        }, new AsyncListener() {
            @Override
            public void onResponse(@Nullable Object input) {
                handleAddress((Address) input);
            }

            void handleAddress(@Nullable Address address) {
                // A found address fills three cache fields: the formatted string from
                // WelraroUtils, the most specific locality name, and the plain locality stored as
                // the city.
                if (address != null) {
                    WelraroCache.INSTANCE.setCurrentUserAddress(WelraroUtils.getAddressStringFromAddress(address));

                    // Get current location's locality and set it in cache
                    String bestLocalityName = getBestLocalityName(address);
                    WelraroCache.INSTANCE.setCurrentLocationLocality(bestLocalityName);
                    WelraroCache.INSTANCE.setUserCurrentCity(address.getLocality());
                } else {
                    if (callback != null) {
                        callback.failure(new WelraroException("Couldn't get address"));
                    }
                }

                if (callback != null) {
                    callback.success(address);
                }
            }

            @Override
            public void onError(WelraroException error) {
                // Errors reported by AsyncRunner are logged with their message before reaching the
                // callback, when one is given.
                AnalyticUtils.logException(error, error.getMessage());
                if (callback != null) {
                    callback.failure(error);
                }
            }
        });
    }

    // Returns the most specific non-empty locality name of an address
    public static String getBestLocalityName(Address address) {
        // Fields are tried from most to least specific: sub-locality, locality, sub-admin area,
        // then admin area. TextUtils.isEmpty treats null and an empty string alike, so an address
        // with an empty sub-locality and locality "Springfield" returns "Springfield".
        String localityName = address.getSubLocality();
        if (TextUtils.isEmpty(localityName)) {
            localityName = address.getLocality();
        } else {
            return localityName;
        }

        if (TextUtils.isEmpty(localityName)) {
            localityName = address.getSubAdminArea();
        } else {
            return localityName;
        }

        if (TextUtils.isEmpty(localityName)) {
            localityName = address.getAdminArea();
        } else {
            return localityName;
        }

        if (TextUtils.isEmpty(localityName)) {
            // This is reached only when the admin area is also null or empty, so an empty string
            // becomes null and the method never returns "".
            localityName = null;
        } else {
            return localityName;
        }

        return localityName;
    }

    /**
     * Blocking call, so keep it off the main thread. Returns null when the geocoder finds no
     * address for the location.
     */
    @Keep
    @WorkerThread
    public static Address getAddressFromLocation(
            Context context,
            Location location,
            int numOfAddress) {

        int currentAttempt = 1;
        // The geocoder is created once, outside the retry loop, from the application context and
        // the default locale.
        Geocoder geocoder = new Geocoder(context.getApplicationContext(), Locale.getDefault());

        while (true) {
            try {
                List<Address> addresses = geocoder.getFromLocation(
                        location.getLatitude(),
                        location.getLongitude(),
                        numOfAddress);
                // A null or empty result list returns null with no retry; only exceptions lead to
                // the second attempt.
                if (addresses == null || addresses.isEmpty()) {
                    return null;
                }

                String lastLocality = null;
                Address validAddress = null;
                // Chooses the first result whose sub-locality equals the previous result's. For
                // sub-localities [A, B, B], the third result is returned. For [A, null, A], the
                // null resets lastLocality, nothing matches, and the first result is kept.
                for (Address address : addresses) {
                    // Check if two consecutive results have the same sub locality
                    if (lastLocality != null && address.getSubLocality() != null &&
                            lastLocality.equals(address.getSubLocality())) {
                        validAddress = address;
                        break;
                    }

                    lastLocality = address.getSubLocality();
                }

                // No two consecutive results matched,
                // return the first result
                if (validAddress == null) {
                    validAddress = addresses.get(0);
                }
                return validAddress;
            } catch (IOException | IllegalArgumentException e) {
                // Makes two attempts in total. After the first IOException or
                // IllegalArgumentException it sleeps for IOUtils.getDelay(1), and the second
                // failure is rethrown as WelraroException.
                if (currentAttempt == 2) {
                    throw new WelraroException(e);
                } else {
                    try {
                        Thread.sleep(IOUtils.getDelay(currentAttempt));
                        currentAttempt++;
                    } catch (InterruptedException ex) {
                        throw new WelraroException(ex);
                    }
                }
            }
        }
    }

    public static LatLngBounds getDefaultBounds() {
        return new LatLngBounds(boundsSouthWest, boundsNorthEast);
    }

    /**
     * @return Bounds of a small area around the user's location, or the default bounds if no location is known.
     */
    public static LatLngBounds getNearbyBounds() {
        LatLngBounds nearbyBounds;
        // The half-width is (0.1 / 6378) * (180 / 3.14159), about 0.000898 degrees, which is
        // subtracted from and added to the stored latitude.
        double searchRadius = 0.1;
        double earthRadius = 6378.0;
        double radianToDegree = 180.0 / 3.14159;

        if (WelraroSingleton.INSTANCE.getUserLocation() == null) {
            nearbyBounds = getDefaultBounds();
        } else {
            Location location = WelraroSingleton.INSTANCE.getUserLocation();
            double lat = location.getLatitude();
            double lng = location.getLongitude();

            double latLowerLimit = lat - ((searchRadius / earthRadius) * radianToDegree);
            double lngLowerLimit = lng - ((searchRadius / earthRadius) * radianToDegree);

            double latUpperLimit = lat + ((searchRadius / earthRadius) * radianToDegree);
            // The upper longitude offset is also divided by the cosine of the latitude in radians.
            // At latitude 60 that cosine is 0.5, so this offset becomes about 0.0018 degrees,
            // while the lower one stays about 0.000898.
            double lngUpperLimit = lng + ((searchRadius / earthRadius) * radianToDegree) /
                    StrictMath.cos(3.14159 * lat / 180.0);

            LatLng sw = new LatLng(latLowerLimit, lngLowerLimit);
            LatLng ne = new LatLng(latUpperLimit, lngUpperLimit);

            nearbyBounds = new LatLngBounds(sw, ne);
        }

        return nearbyBounds;
    }

    public static Location toLocation(LatLng latLng) {
        // The Location's provider name is "WelraroLib", and it carries only the latitude and
        // longitude.
        Location location = new Location("WelraroLib");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);

        return location;
    }

    @Keep
    public static String getFormattedAddress(@Nullable String placeName, @NonNull Address address) {
        StringBuilder addressString = new StringBuilder();
        int iterator = 0;

        while (true) {
            // Lines are read from index 0 until getAddressLine returns null past the last line. A
            // line already ending in a comma gets only a space; others get ", ".
            String addressLine = address.getAddressLine(iterator++);

            if (addressLine == null) {
                break;
            } else if (addressLine.trim().endsWith(",")) {
                addressString.append(addressLine).append(" ");
            } else {
                addressString.append(addressLine).append(", ");
            }
        }

        // Trimming keeps the trailing comma, so lines "12 Main St" and "Town" give "12 Main St,
        // Town,".
        String name = addressString.toString().trim();
        int index = -1;

        if (placeName != null && !placeName.isEmpty()) {
            index = name.indexOf(placeName);
        }

        if (index != -1) {
            // When the place name occurs, everything before it is dropped and the final character
            // is cut, which for the text above is the trailing comma: placeName "Main" gives "Main
            // St, Town".
            name = name.substring(index, name.length() - 1);
        } else {
            // Otherwise the sub-thoroughfare is removed, then one leading comma or else one
            // trailing comma. With sub-thoroughfare "12" and no place name, "12 Main St, Town,"
            // becomes "Main St, Town," after trimming and then "Main St, Town".
            if (address.getSubThoroughfare() != null && !address.getSubThoroughfare().trim().isEmpty()) {
                String subThoroughFare = address.getSubThoroughfare();
                if (name.contains(subThoroughFare + ",")) {
                    // Remove the sub thoroughfare together with its trailing comma
                    name = name.replace(subThoroughFare + ",", "");
                } else {
                    name = name.replace(subThoroughFare, "");
                }
            }

            name = name.trim();

            // Remove comma if it exists in the beginning of the line
            if (name.startsWith(",")) {
                name = name.substring(1);
            } else if (name.endsWith(",")) {
                name = name.substring(0, name.length() - 1);
            }

            // A non-null placeName is prefixed only on this path, because the other path already
            // starts at it.
            if (placeName != null) {
                name = placeName + ", " + name;
            }
        }

        // Any doubled comma left by the joining and removals is collapsed to one before returning.
        return name.replace(",,", ",");
    }
}
