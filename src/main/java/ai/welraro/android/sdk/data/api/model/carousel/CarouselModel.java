/*
 * Binds BaseSmartActionModel to CarouselData payloads and adds no members of its own.
 */
package ai.welraro.android.sdk.data.api.model.carousel;

import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionModel;

import android.support.annotation.Keep;

@Keep
public class CarouselModel extends BaseSmartActionModel<CarouselData> {

}
