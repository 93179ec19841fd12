/*
 * Shows a banner list in one inbox row, either as a single static BannerView or as an
 * auto-scrolling pager with page dots. setBanners picks the mode, sizes the row to 16:9 of the
 * screen width, and adds room for the dots in carousel mode. Clicks from both modes go through
 * clickListener into handleBannerClick. That method forwards a click to the inbox listener only
 * when the banner's business resolves to a non-empty name.
 */
package ai.welraro.android.sdk.banner;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.model.banner.BannerItem;
import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.inbox.BaseInboxViewHolder;
import ai.welraro.android.sdk.inbox.InboxAdapter;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.AndroidUtils;
import ai.welraro.android.sdk.internal.PageIndicator;
import ai.welraro.android.sdk.internal.Validate;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows banners in inbox screen
 */
public class BannerViewHolder extends BaseInboxViewHolder
{
    BannerView firstBanner;
    /**
     * One listener is shared: it is handed to the pager adapter and also called from the single
     * banner's click handler.
     */
    final BannerClickListener clickListener = new BannerClickListener()
    {
        @Override
        public void onBannerItemClick(BannerItem item, int position)
        {
            handleBannerClick(item, position);
        }
    };
    private FrameLayout bannerParent;
    private FrameLayout rotatingBannerContainer;
    private AutoScrollViewPager bannerViewPager;
    private LinearLayout pageIndicatorContainer;
    public BannerViewHolder(View itemView, InboxAdapter.InboxListener listener)
    {
        super(itemView, listener);
        bannerParent = (FrameLayout) itemView.findViewById(R.id.banner_parent);
        rotatingBannerContainer = (FrameLayout) itemView.findViewById(R.id.rotating_banner_container);
        firstBanner = (BannerView) itemView.findViewById(R.id.first_banner);
        bannerViewPager = (AutoScrollViewPager) itemView.findViewById(R.id.banner_view_pager);
        pageIndicatorContainer = (LinearLayout) itemView.findViewById(R.id.page_indicator_container);
    }

    private void updateBannerHeight(boolean isCarousel)
    {
        int width = AndroidUtils.getScreenWidth(firstBanner.getContext());
        // Integer math truncates. For a 1080 px wide screen, 1080 * 9 / 16 = 607; carousel mode
        // adds 20 dp, which is 60 px at 480 dpi, giving 667.
        int height = width * 9 / 16;
        if (isCarousel)
            height = (int) (height + dpToPx(20, firstBanner.getContext()));
        // This is a static call, so the title offset derived from this row's height applies
        // wherever BannerView reads it.
        BannerView.setUpTitleMarginFromTop(height);
        // The cast expects the parent view to sit directly in a RecyclerView.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) bannerParent.getLayoutParams();
        params.height = height;
        bannerParent.setLayoutParams(params);
        bannerParent.requestLayout();
    }

    private float dpToPx(float dp, Context context)
    {
        // Uses 160 dpi as the 1:1 baseline; for example, 20 dp at 320 dpi gives 20 * 2 = 40 px.
        float px = dp * ((float) context.getResources().getDisplayMetrics().densityDpi / 160);
        return px;
    }

    void handleBannerClick(BannerItem item, int position)
    {
        String businessName = null;
        try
        {
            // A missing business or a null name raises a NullPointerException, which is logged.
            // businessName then stays null and the click is dropped.
            businessName = DataHelper.getBusiness(item.getViaName()).getName();
        }
        catch (NullPointerException e)
        {
            AnalyticUtils.logException(e);
        }
        if (Validate.notNullNonEmpty(businessName))
        {
            listener.onBannerClick(item, position);
        }
    }

    private void showBannerCarousel(List<BannerItem> banners)
    {
        firstBanner.setVisibility(View.GONE);
        rotatingBannerContainer.setVisibility(View.VISIBLE);
        Context context = bannerParent.getContext();
        PageIndicator pageIndicator = new PageIndicator(banners.size(), pageIndicatorContainer, context,
                rotatingBannerContainer, R.dimen.dp8, R.drawable.ic_banner_indicator_selected, R.drawable.ic_banner_indicator_deselected);
        pageIndicator.setupIndicators();


        // A recycled holder still has the previous binding's indicator listener, so it is removed
        // before the new one is added.
        bannerViewPager.clearOnPageChangeListeners();

        BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(banners, clickListener);
        bannerViewPager.setAdapter(bannerPagerAdapter);
        // The start item is a whole multiple of the banner count; for example, 3 banners start at
        // item 3000.
        bannerViewPager.setCurrentItem(banners.size() * 1000);
        bannerViewPager.addOnPageChangeListener(pageIndicator);
        bannerViewPager.startAutoScroll();
    }

    private void showSingleBanner(BannerItem item)
    {
        firstBanner.setVisibility(View.VISIBLE);
        rotatingBannerContainer.setVisibility(View.GONE);
        firstBanner.setBanner(item);
        try
        {
            // A click listener is attached only when the banner has actionables. Otherwise it is
            // cleared so a recycled view does not keep an old handler.
            if (item.getActionables() != null)
            {
                firstBanner.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The item is read from the view when the click happens, and the position
                        // is always 0 in single mode.
                        clickListener.onBannerItemClick(firstBanner.getBannerItem(), 0);
                    }
                });
            }
            else
            {
                firstBanner.setOnClickListener(null);
            }
        }
        catch (NullPointerException e)
        {
            // A NullPointerException while checking the item leaves the banner with no click
            // handler and is logged.
            firstBanner.setOnClickListener(null);
            AnalyticUtils.logException(e);
        }
    }

    public void setBanners(@Nullable List<BannerItem> banners)
    {
        // A null or empty input becomes a one-item list holding BannerItem(-1), so the
        // single-banner layout is shown.
        if (banners == null || banners.isEmpty())
        {
            BannerItem item = new BannerItem(-1);
            banners = new ArrayList<>();
            banners.add(item);
        }
        // Two or more banners use the carousel; exactly one uses the static view.
        if (banners.size() > 1)
        {
            updateBannerHeight(true);
            showBannerCarousel(banners);
        }
        else
        {
            updateBannerHeight(false);
            BannerItem item = banners.get(0);
            showSingleBanner(item);
        }
    }

    interface BannerClickListener
    {
        void onBannerItemClick(BannerItem item, int pos);
    }

}
