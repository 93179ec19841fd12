/*
 * Holds the current banner list, which BannerRepository writes after a fetch and reads back.
 */
package ai.welraro.android.sdk.banner;

import ai.welraro.android.sdk.data.api.model.banner.BannerItem;

import android.support.annotation.Nullable;

import java.util.List;

public interface BannerStore {
    void setBanners(@Nullable List<BannerItem> bannerItems);
    List<BannerItem> getBanners();
}
