/*
 * Smart action model whose payload type is TextSmartActionData; it adds nothing to its base class.
 */
package ai.welraro.android.sdk.data.api.model;

import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionModel;

import android.support.annotation.Keep;

@Keep
public class TextModel extends BaseSmartActionModel<TextSmartActionData> {
}
