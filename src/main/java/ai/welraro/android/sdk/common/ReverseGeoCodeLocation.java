/*
 * Runs a reverse geocode off the main thread as an AsyncTask and reports progress and outcome to
 * an optional callback. onPreExecute shows progress. doInBackground makes up to two lookups,
 * sleeping between them when the Geocoder throws IOException. onPostExecute or onCancelled then
 * hides progress and reports success, failure or cancellation. With a callback the task asks for
 * one candidate; without one it asks for three and prefers one whose sub-locality repeats.
 */
package ai.welraro.android.sdk.common;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.util.List;

/**
 * Resolves a latitude/longitude pair to an {@link Address} using the platform {@link Geocoder}.
 */
public class ReverseGeoCodeLocation extends AsyncTask<Void, Void, Address> {


    private Geocoder geocoder;
    private ReverseGeoCodeLocationCallback callback;
    protected double lat , lng;

    public ReverseGeoCodeLocation(@NonNull Context context, ReverseGeoCodeLocationCallback callback,
                                  double lat, double lng) {
        // The Geocoder is built from the application context rather than from the context passed
        // in.
        geocoder = new Geocoder(context.getApplicationContext());
        this.lat = lat;
        this.lng = lng;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.showProgressDialog();
        }
    }

    @Override
    protected Address doInBackground(Void... params) {
        // Two attempts in all: the first IOException sleeps IOUtils.getDelay(1) and retries. A
        // second IOException, or an interrupt during the sleep, ends the loop with a null address,
        // which onPostExecute reports as a failure.
        int maxRetries = 2;
        Address address = null;
        for (int i = 1; i <= maxRetries; i++) {
            try {
                address = lookupAddress();
                break;
            } catch (IOException e) {
                if (i == maxRetries) {
                    break;
                }
                try {
                    Thread.sleep(IOUtils.getDelay(i));
                } catch (InterruptedException e1) {
                    break;
                }
            }
        }
        return address;
    }

    /**
     * Returns the first address whose sub-locality matches the previous one, else the first address.
     */
    private Address lookupAddress() throws IOException {
        Address address = null;
        List<Address> addresses;
        if (callback != null) {//with a callback only one address is requested
            addresses = geocoder.getFromLocation(lat, lng, 1);
        } else {
            addresses = geocoder.getFromLocation(lat, lng, 3);
        }
        if (addresses != null && !addresses.isEmpty()) {
            String prevSubLocality = null;
            // Walks the candidates in order and returns the first whose sub-locality equals the
            // previous one's, so sub-localities A, B, B return the third. A null sub-locality
            // resets the comparison.
            for (Address addr : addresses) {
                address = addr;
                if (isCancelled()) {
                    break;
                }
                if (prevSubLocality != null && address.getSubLocality() != null) {
                    if (prevSubLocality.equals(address.getSubLocality()))
                        return address;
                }
                prevSubLocality = address.getSubLocality();
            }
            // Reached when no neighbouring pair matches or the task was cancelled, and falls back
            // to the first candidate; a null or empty list leaves address null.
            address = addresses.get(0);
        }
        return address;
    }


    @Override
    protected void onPostExecute(Address address) {
        if (callback != null) {
            callback.hideProgressDialog();
            if (address != null) {
                callback.onReverseGeoCodeSuccess(address);
            } else {
                callback.onReverseGeoCodeFail();
            }
        }
    }

    /**
     * Runs instead of onPostExecute after cancellation, so the progress dialog must be hidden here
     * too.
     */
    @Override
    protected void onCancelled(Address address) {
        super.onCancelled();
        if (callback != null) {
            callback.hideProgressDialog();
            callback.onReverseGeoCodeCancelled();
        }
    }
}
