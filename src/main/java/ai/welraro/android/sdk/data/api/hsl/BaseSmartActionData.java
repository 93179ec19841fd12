/*
 * Marker interface that bounds the data type a BaseSmartActionModel may hold.
 */
package ai.welraro.android.sdk.data.api.hsl;

import android.support.annotation.Keep;

@Keep
public interface BaseSmartActionData {
}
