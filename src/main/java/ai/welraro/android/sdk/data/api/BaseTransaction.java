/*
 * Kept model holding one float amount that subclasses can set.
 */
package ai.welraro.android.sdk.data.api;

import android.support.annotation.Keep;

@Keep
public class BaseTransaction {
    protected float amount;

    public float getAmount() {
        return amount;
    }
}
