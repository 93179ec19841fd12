/*
 * Precondition checks that throw WelraroException with a numeric code when the library or the
 * smart wallet feature is not ready.
 */
package ai.welraro.android.sdk.internal;

import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.WelraroLib;

import android.content.Context;
import android.support.annotation.Keep;

@Keep
public class Validate extends ai.welraro.android.sdk.common.Validate {
    /**
     * Call before any library use; failure throws code 0.
     */
    public static void libInitialized() {
        if (!WelraroLib.isInitialized()) {
            throw new WelraroException(0, "The library has not been initialized, make sure to "
                    + "call WelraroLib.init(Application) first.");
        }
    }

    /**
     * Throws code 3 unless the client's stored preferences enable the smart wallet.
     */
    public static void canUseSmartWalletFunctionality(Context context) {
        if (!PrefUtils.isSmartWalletEnabledForClient(context)) {
            throw new WelraroException(3,
                    "Smartwallet functionality is not enabled. Please do signUp with shouldUseSmartWallet = true");
        }
    }

}
