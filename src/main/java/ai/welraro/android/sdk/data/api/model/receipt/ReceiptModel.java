/*
 * Binds BaseSmartActionModel to ReceiptData and declares no members of its own.
 */
package ai.welraro.android.sdk.data.api.model.receipt;

import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionModel;

import android.support.annotation.Keep;

@Keep
public class ReceiptModel extends BaseSmartActionModel<ReceiptData> {
}
