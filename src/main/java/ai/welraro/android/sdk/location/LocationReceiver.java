package ai.welraro.android.sdk.location;

import android.location.Location;
import android.support.annotation.NonNull;

/**
 * Used to receive a location
 */
public interface LocationReceiver {
    /**
     * Called with a non-null location once one is available.
     */
    void onLocationReceived(@NonNull Location location);
}
