/*
 * Binds BaseSmartActionModel to BannerData payloads and adds no members of its own.
 */
package ai.welraro.android.sdk.data.api.model.banner;

import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionModel;

import android.support.annotation.Keep;

@Keep
public class BannerModel extends BaseSmartActionModel<BannerData> {
}
