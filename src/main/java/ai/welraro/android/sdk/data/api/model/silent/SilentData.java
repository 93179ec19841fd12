/*
 * Payload for a silent smart action: only a list of SilentAction entries, returned by
 * getSilentActions without a null check.
 */
package ai.welraro.android.sdk.data.api.model.silent;

import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionData;
import ai.welraro.android.sdk.data.api.hsl.SilentAction;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class SilentData implements BaseSmartActionData {

    List<SilentAction> items;

    public List<SilentAction> getSilentActions() {
        return items;
    }
}
