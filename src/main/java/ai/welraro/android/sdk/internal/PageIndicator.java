/*
 * Draws one dot per page into a LinearLayout and switches the highlighted dot as a ViewPager
 * reports page selections. setupIndicators fills the container with ImageView dots, first active
 * and the rest inactive. onPageSelected then swaps drawables between the newly selected dot and
 * the one stored in currentPage. setupIndicators should run before the pager is attached, because
 * onPageSelected changes nothing while the container lacks the needed children.
 */
package ai.welraro.android.sdk.internal;

import ai.welraro.android.sdk.R;

import android.content.Context;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class PageIndicator implements ViewPager.OnPageChangeListener {

    private Context context;
    @DrawableRes private int activeDrawableRes;
    @DrawableRes private int inactiveDrawableRes;

    @DimenRes
    private int dotSizeRes;

    private LinearLayout container;

    private int pageCount;
    /**
     * Index of the dot currently drawn active; it starts at 0 to match the active first dot that
     * setupIndicators creates.
     */
    private int currentPage;

    private ViewGroup parentLayout;

    public PageIndicator(int pageCount, LinearLayout container, Context context, ViewGroup layout,
                         @DimenRes int dotSizeRes, @DrawableRes int activeDrawableRes,
                         @DrawableRes int inactiveDrawableRes) {

        this.pageCount = pageCount;
        this.currentPage = 0;
        this.container = container;
        this.context = context;
        this.dotSizeRes = dotSizeRes;
        this.activeDrawableRes = activeDrawableRes;
        this.inactiveDrawableRes = inactiveDrawableRes;
        this.parentLayout = layout;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Maps any adapter position onto a dot, e.g. pageCount 3 and position 4 gives index 1; a
        // pageCount of 0 makes this throw ArithmeticException.
        final int index = position % pageCount;

        // Skips the update when the dots have not been created yet or either index has no child,
        // which leaves currentPage unchanged.
        if (container != null && container.getChildAt(index) != null && container.getChildAt(currentPage) != null) {
            ((ImageView) container.getChildAt(index)).setImageDrawable(ContextCompat.getDrawable(context, activeDrawableRes));
            ((ImageView) container.getChildAt(currentPage)).setImageDrawable(ContextCompat.getDrawable(context, inactiveDrawableRes));
            currentPage = index;
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void setupIndicators() {
        // Clears earlier dots so calling this again does not duplicate them.
        container.removeAllViews();

        if (parentLayout instanceof FrameLayout) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            // Margins are in pixels, so this lifts the row 12 px above the bottom edge of the
            // FrameLayout parent.
            params.setMargins(0, 0, 0, 12);
            container.setLayoutParams(params);
        } else if (parentLayout instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW,R.id.carousel_view_pager);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.setMargins(0,10,0,0);
        }


        // The first dot is added unconditionally, so a pageCount of 0 or less still yields one
        // active dot.
        container.addView(createIndicatorView(true));
        for (int i = 1; i < pageCount; i++) {
            container.addView(createIndicatorView(false));
        }
    }

        /**
         * Builds one square dot sized by dotSizeRes, with R.dimen.page_indicator_padding as its
         * left and right margin, so adjacent dots are spaced by twice that value.
         */
        private ImageView createIndicatorView(boolean shouldFillDrawable) {
            final ImageView imageView = new ImageView(context);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    context.getResources().getDimensionPixelOffset(dotSizeRes),
                    context.getResources().getDimensionPixelOffset(dotSizeRes)
            );

            params.setMargins(
                    context.getResources().getDimensionPixelOffset(R.dimen.page_indicator_padding),
                    0,
                    context.getResources().getDimensionPixelOffset(R.dimen.page_indicator_padding),
                    0
            );
            imageView.setLayoutParams(params);

            if (shouldFillDrawable) {
                imageView.setImageDrawable(ContextCompat.getDrawable(context, activeDrawableRes));
            } else {
                imageView.setImageDrawable(ContextCompat.getDrawable(context, inactiveDrawableRes));
            }

            return imageView;
        }
    }
