/*
 * Gson-filled carousel payload: a list of CarouselItem, a width label and an image aspect ratio,
 * with string constants for the allowed widths and ratios.
 */
package ai.welraro.android.sdk.data.api.model.carousel;

import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionData;

import android.support.annotation.Keep;
import android.support.annotation.StringDef;

import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

@Keep
public class CarouselData implements BaseSmartActionData {


    public static final String THIN = "THIN";
    public static final String MEDIUM = "MEDIUM";
    public static final String BIG = "BIG";
    public static final String FAT = "FAT";

    /**
     * Ratios are kept as text; 1.78 is 16 divided by 9 (1.777...) rounded to two places.
     */
    public static final String RATIO_16_9 = "1.78";
    public static final String RATIO_FROM_IMAGE = "-1";

    List<CarouselItem> items;
    String width;

    @SerializedName("image_aspect_ratio")
    String imageAspectRatio;

    public List<CarouselItem> getCarouselItems() {
        return items;
    }

    public String getImageAspectRatio() {
        return imageAspectRatio;
    }

    public String getWidth() {
        // A missing width becomes THIN; any other value, even one outside the four constants, is
        // returned unchanged.
        return width == null ? THIN : width;
    }

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({THIN, MEDIUM, BIG, FAT})
    @Keep
    public @interface CarouselItemType {
    }


}
