package ai.welraro.android.sdk.common;

import android.location.Address;

/**
 * Receives progress and result events from {@link ReverseGeoCodeLocation}.
 */
public interface ReverseGeoCodeLocationCallback {

    /**
     * Called on the main thread before the lookup starts.
     */
    void showProgressDialog();

    /**
     * Called once, before success, failure or cancellation is reported.
     */
    void hideProgressDialog();

    void onReverseGeoCodeSuccess(Address address);

    void onReverseGeoCodeFail();

    void onReverseGeoCodeCancelled();
}
