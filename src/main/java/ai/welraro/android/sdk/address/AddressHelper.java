/*
 * Manages a user's saved addresses through static calls. addAddress and deleteAddress run a
 * saved-address API request on AsyncRunner, parse the server's returned JSON into a new Address
 * and store that copy through AddressDao, so the caller's object is not written locally. Both send
 * the user id from PrefUtils in the request body, report a response without a body as false, and
 * wrap IOException in WelraroException so it reaches the listener's onError. Reads come only from
 * the local store, either directly or on the runner. logAddressActivity sends analytics events for
 * the form screen.
 */
package ai.welraro.android.sdk.address;

import ai.welraro.android.sdk.AnalyticsManager;
import ai.welraro.android.sdk.Callback;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.common.ServiceGenerator;
import ai.welraro.android.sdk.data.api.SavedAddressApi;
import ai.welraro.android.sdk.data.api.model.Address;
import ai.welraro.android.sdk.data.local.AddressDao;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.sync.AsyncRunner;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import retrofit2.Response;

/**
 * A utility class that exposes static methods, through which one can access Address related methods.
 */
@Keep
public class AddressHelper {

    /**
     * Package-private marker that SaveAddressActivity passes as the field name when an event
     * concerns no particular field.
     */
    static final String INVALID_FIELD = "-1";
    /**
     * Single event name under which every address analytics event is sent; the details go in the
     * info map.
     */
    private static final String EVENT_ADDRESS_ACTIVITY = "Address_Activity";

    /**
     * Adds or updates an Address.
     *
     * @param address Address to save/update.
     * @param callback Callback receiving whether the Address was saved
     */
    public static void addAddress(@NonNull final Address address, Callback<Boolean> callback) {
        // The network call runs off the caller's thread; the result or WelraroException reaches the
        // callback through the listener.
        AsyncRunner.executeCallable(new Callable<Boolean>() {
            // Adds the current user id to the serialized address so the server can tie the record
            // to that user.
            @Override
            public Boolean call() throws Exception {
                try {
                    JsonObject addressObject = Address.getAsJsonObject(address);
                    addressObject.addProperty("user_id", PrefUtils.getUserId(WelraroLib.getAppContext()));

                    SavedAddressApi addressApi = ServiceGenerator.createService(SavedAddressApi.class);
                    Response<JsonObject> response;
                    // An id of 0 means the address has no server record yet, so it is created; any
                    // other id updates that record, for example id 42 calls updateSavedAddress(42,
                    // body).
                    if (address.getId() == 0) {
                        response = addressApi.createSavedAddress(addressObject).execute();
                    } else {
                        response = addressApi.updateSavedAddress(address.getId(), addressObject).execute();
                    }
                    // Storing the parsed response rather than the input keeps the server-assigned
                    // id and fields in the local store; a missing body is reported as
                    // success(false), not as an error.
                    if (response != null && response.body() != null) {
                        AddressDao.saveAddress(new Gson().fromJson(response.body(), Address.class));
                    } else {
                        return false;
                    }
                } catch (IOException e) {
                    throw new WelraroException(e);
                }
                return true;
            }
        }, new AsyncListener<Boolean>() {
            @Override
            public void onResponse(@Nullable Boolean response) {
                // The callback is invoked without a null check, so callers must pass one.
                callback.success(response);
            }

            @Override
            public void onError(WelraroException exception) {
                // The listener's own onError handling runs before the exception is forwarded to
                // the callback.
                super.onError(exception);
                callback.failure(exception);
            }
        });
    }

    /**
     * Marks the address as inactive on the server through replaceSavedAddress instead of removing
     * it; the context is used only to read the user id, and a null callback simply drops the
     * result.
     */
    public static void deleteAddress(@NonNull final Context context,
                                     @NonNull final Address address,
                                     @Nullable final Callback<Boolean> callback) {
        AsyncRunner.executeCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                try {
                    JsonObject addressObject = new JsonObject();
                    // The body carries only the user id and the active flag, so other stored
                    // fields are not resent.
                    addressObject.addProperty("user_id", PrefUtils.getUserId(context));
                    addressObject.addProperty("active", 0);

                    SavedAddressApi addressApi = ServiceGenerator.createService(SavedAddressApi.class);
                    Response<JsonObject> response = addressApi.replaceSavedAddress(address.getId(), addressObject).execute();
                    // Only a response with a body counts as deleted; the returned JSON, now
                    // inactive, replaces the local row.
                    if (response != null && response.body() != null) {
                        AddressDao.saveAddress(new Gson().fromJson(response.body(), Address.class));
                        return true;
                    } else {
                        return false;
                    }
                } catch (IOException e) {
                    throw new WelraroException(e);
                }
            }
        }, new AsyncListener<Boolean>() {
            @Override
            public void onResponse(@Nullable Boolean response) {
                if (callback != null) callback.success(response);
            }

            @Override
            public void onError(WelraroException exception) {
                if (callback != null) callback.failure(exception);
            }
        });
    }

    /**
     * Get all {@link Address} saved in the database
     *
     * @return List of {@link Address}
     */
    @NonNull
    public static List<Address> getAddresses() {
        // Reads only rows AddressDao treats as active, without any network call; deactivated
        // addresses are left out.
        List<Address> addressList = AddressDao.getActiveAddresses();
        return addressList;
    }

    /**
     * Get all saved addresses as a callback. This does not fetch addresses from the server
     * but returns already saved addresses from locally stored database.
     *
     * @param callback Callback receiving the saved addresses
     */
    public static void getAddressesAsync(Callback<List<Address>> callback) {
        // Only onResponse is overridden, so an error goes to AsyncListener's default handling and
        // callback.failure is never called; the callback must be non-null.
        AsyncRunner.executeCallable(new Callable<List<Address>>() {
            @Override
            public List<Address> call() throws Exception {
                return getAddresses();
            }
        }, new AsyncListener<List<Address>>() {
            @Override
            public void onResponse(@Nullable List<Address> response) {
                callback.success(response);
            }
        });
    }

    /**
     * Example: ("Address_Tag_Selected", "Address_Form", "-1") becomes one Address_Activity event
     * with those three values under Action_Description, Screen_Name and Field_Name.
     */
    static void logAddressActivity(String action, String screenName, String addressFieldName) {
        Map<String, Object> infoMap = new HashMap<>();
        infoMap.put("Action_Description", action);
        infoMap.put("Screen_Name", screenName);
        infoMap.put("Field_Name", addressFieldName);
        AnalyticsManager.sendEvent(EVENT_ADDRESS_ACTIVITY, infoMap);
    }
}
