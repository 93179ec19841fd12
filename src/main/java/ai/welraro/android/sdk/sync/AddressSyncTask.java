/*
 * Downloads the user's saved addresses and stores them locally, stopping for good once one run
 * succeeds. It runs only while a user id is stored and the address-synced flag is unset. It
 * fetches the list through SavedAddressApi with a retrying HTTP client, writes every address in
 * one database transaction, then sets the flag. I/O failures are returned as the call result
 * rather than thrown, and SyncManager reads that result.
 */
package ai.welraro.android.sdk.sync;

import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.common.OkHttpClientFactory;
import ai.welraro.android.sdk.common.ServiceGenerator;
import ai.welraro.android.sdk.data.api.ApiResponse;
import ai.welraro.android.sdk.data.api.SavedAddressApi;
import ai.welraro.android.sdk.data.api.model.Address;
import ai.welraro.android.sdk.data.local.AddressDao;
import ai.welraro.android.sdk.data.local.WelraroDatabaseHelper;
import ai.welraro.android.sdk.internal.PrefUtils;

import android.text.TextUtils;

import java.io.IOException;
import java.util.List;

class AddressSyncTask implements SyncTask {

    @Override
    public Object call() throws Exception {
        return syncAddresses();
    }

    /**
     * Returns null both on success and when the guard skips the work. Any IOException is returned
     * instead of thrown, including the two raised here for a missing body or list. A
     * RuntimeException from the DAO is not caught here.
     */
    public Exception syncAddresses() {
        Exception error = null;
        if (!TextUtils.isEmpty(PrefUtils.getUserId(WelraroLib.getAppContext())) && !PrefUtils.hasAddressSyncedOnce(WelraroLib.getAppContext())) {
            try {
                SavedAddressApi savedAddressApi = ServiceGenerator.createService(SavedAddressApi.class, OkHttpClientFactory.getClientWithRetry(3));
                ApiResponse<Address> response = savedAddressApi.getSavedAddresses().execute().body();
                if (response == null) {
                    throw new IOException("No saved address response body");
                }
                final List<Address> savedAddresses = response.getObjects();
                if (savedAddresses == null) {
                    throw new IOException("No saved addresses in response");
                }
                WelraroDatabaseHelper.beginTransaction();
                try {
                    for (Address address : savedAddresses) {
                        AddressDao.saveAddress(address);
                    }
                } catch (RuntimeException e) {
                    // A failed save rolls back the whole batch and is rethrown, so no partial
                    // address set is committed and the synced flag stays unset.
                    WelraroDatabaseHelper.rollbackTransaction();
                    throw e;
                }
                WelraroDatabaseHelper.commitTransaction();
                // Set only after the commit, so a failed run is attempted again on the next sync.
                PrefUtils.setAddressSynced(WelraroLib.getAppContext());
            } catch (IOException e) {
                error = e;
            }
        }
        return error;
    }
}
