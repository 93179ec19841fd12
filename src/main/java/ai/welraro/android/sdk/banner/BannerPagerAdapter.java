package ai.welraro.android.sdk.banner;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.model.banner.BannerItem;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the banner carousel. The pager is endless: every position maps to banner
 * position % size, so the holder can start far into it and scroll both ways.
 */
class BannerPagerAdapter extends PagerAdapter {

    private final List<BannerItem> banners;
    private final BannerViewHolder.BannerClickListener listener;

    BannerPagerAdapter(List<BannerItem> banners, BannerViewHolder.BannerClickListener listener) {
        this.banners = banners;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // An empty list gives 0 pages, so instantiateItem never divides by a size of 0. Any other
        // list gives Integer.MAX_VALUE pages.
        return banners.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // For example, with 3 banners, pager position 7 shows banner 1.
        final int realPosition = position % banners.size();
        final BannerItem item = banners.get(realPosition);
        // BannerView inflates its children in onFinishInflate, so each page comes from a layout.
        BannerView bannerView = (BannerView) LayoutInflater.from(container.getContext())
                .inflate(R.layout.welraro_banner_page, container, false);
        bannerView.setBanner(item);
        // As with the single banner, only banners with actionables take clicks.
        if (item.getActionables() != null) {
            bannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the index in the banner list, not the pager position.
                    listener.onBannerItemClick(item, realPosition);
                }
            });
        }
        // The pager needs the page added to the container. Returning the view itself is what lets
        // isViewFromObject match it by identity.
        container.addView(bannerView);
        return bannerView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
