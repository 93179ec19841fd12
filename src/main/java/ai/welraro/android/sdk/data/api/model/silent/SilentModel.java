/*
 * Binds BaseSmartActionModel to SilentData and declares no members of its own.
 */
package ai.welraro.android.sdk.data.api.model.silent;

import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionModel;

import android.support.annotation.Keep;

@Keep
public class SilentModel extends BaseSmartActionModel<SilentData> {
}
