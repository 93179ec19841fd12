/*
 * Declares a callback that is handed a picked Address together with the MessagingActivity.
 */
package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.data.api.model.Address;

interface AddressCallback
{
    void onAddressPicked(Address address, MessagingActivity activity);
}
