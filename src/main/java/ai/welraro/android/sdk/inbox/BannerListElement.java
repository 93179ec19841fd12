/*
 * Inbox row for the banner list; the constructor keeps only banners whose business is active and
 * not archived, while the setter replaces the list unfiltered.
 */
package ai.welraro.android.sdk.inbox;

import ai.welraro.android.sdk.data.api.model.Business;
import ai.welraro.android.sdk.data.api.model.banner.BannerItem;
import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.internal.AnalyticUtils;

import java.util.ArrayList;
import java.util.List;

class BannerListElement implements InboxElement {

    private List<BannerItem> banners = new ArrayList<>();

    /**
     * Example: with three banners, one whose business is archived and one whose lookup throws
     * NullPointerException, only the third is kept; the exception is logged and the loop goes on.
     */
    BannerListElement(List<BannerItem> bannerItems) {
        for (BannerItem bannerItem : bannerItems) {

            // Filter those banners which are already archived or not active
            try {
                Business currentBusiness = DataHelper.getBusiness(bannerItem.getViaName());
                if (currentBusiness.isActive() && !currentBusiness.isArchived()) {
                    banners.add(bannerItem);
                }

            } catch (NullPointerException e) {
                // The business of a banner may be missing
                AnalyticUtils.logException(e);
            }
        }

    }

    List<BannerItem> getBanners() {
        return banners;
    }

    /**
     * The given list is stored as is, without the active and archived filter.
     */
    void setBanners(List<BannerItem> bannerItems) {
        banners = bannerItems;
    }

    @Override
    public int getElementType() {
        return BANNER_TYPE;
    }
}
