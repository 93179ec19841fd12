package ai.welraro.android.sdk;

import ai.welraro.android.sdk.cabs.LocationsState;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.annotation.Keep;
import android.support.v7.app.AppCompatActivity;

/**
 * Public API for interacting with the cab module of the SDK
 */
@Keep
public interface CabApi extends ApiOptions {
    /**
     * Intent extra key under which the LocationsState is passed.
     */
    String INTENT_EXTRA_KEY_LOCATIONS_STATE = "intent_extra_key_locations_state";

    /**
     * Initialize method of the cab module
     *
     * @param context application Context instance
     */
    void initialize(Context context);

    /**
     * Open Location Picker to manually override DestinationLocation / change Pickup location.
     *
     * @param activity      current Activity instance
     * @param sourceLatLong initial camera position for loading the map
     * @param locationsState stores latest state of the locations
     */
    void openLocationPicker(AppCompatActivity activity, Location sourceLatLong, LocationsState locationsState);

    /**
     * Log the user in to the cab service.
     *
     * @param activity      current Activity instance
     * @param emailId       Email username to log in with
     * @param phoneNumber   Mobile number to log in with
     * @param requestCode   request code for activity call back result
     */
    void login(AppCompatActivity activity, String emailId, String phoneNumber, int requestCode);

    /**
     * Call this method on {@link android.app.Activity#onActivityResult(int, int, Intent)} method for the requestCode used as the parameter of {@link #login(AppCompatActivity, String, String, int)}
     *
     * @param activity {@link AppCompatActivity} instance
     * @param requestCode request code for the {@link android.app.Activity#onActivityResult(int, int, Intent)} method
     * @param resultCode result code for the {@link android.app.Activity#onActivityResult(int, int, Intent)} method
     * @param data {@link Intent} instance for the {@link android.app.Activity#onActivityResult(int, int, Intent)} method
     */
    void onActivityResult(AppCompatActivity activity, int requestCode, int resultCode, Intent data);
}
