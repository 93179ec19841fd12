/*
 * Base for screens that page through image urls in a ViewPager and can share or save the page on
 * screen. Subclasses set pager, imageUrls, pagerAdapter and pageIndex and then call setupPager;
 * after that, the page listener keeps pageIndex current and calls onImagePageChanged. Share and
 * download both take their bitmap from the FullScreenImageLayout of the current item.
 */
package ai.welraro.android.sdk.details;

import ai.welraro.android.sdk.SdkBaseActivity;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.WelraroUtils;
import ai.welraro.android.sdk.share.ShareUtils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;

import java.util.List;

public abstract class ImageCarouselActivity extends SdkBaseActivity {

    protected ViewPager pager;
    protected List<String> imageUrls;
    protected ImagePagerAdapter pagerAdapter;
    protected int pageIndex;

    protected void setupPager(int position) {
        // Keeps at most three pages alive on each side: 2 urls give a limit of 2, and 7 urls give
        // 3.
        int limit = imageUrls.size() < 3 ? imageUrls.size() : 3;
        pager.setOffscreenPageLimit(limit);

        pager.setAdapter(pagerAdapter);
        // The adapter is set before the position is selected, and the listener is added
        // afterwards, so this first selection does not reach onImagePageChanged.
        pager.setCurrentItem(position);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pageIndex = position;
                Object tag = pager.getTag();
                // Only a pager tagged "Carousel" is logged here, under Carousel_Details.
                if (tag != null && tag.toString().equals("Carousel")) {
                    AnalyticUtils.logCarouselDetailPageActivity("Image_Swiped", "Carousel_Details");
                }
                onImagePageChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    protected void shareCurrentImage() {

        Bitmap bitmap = getCurrentBitmap();
        if (bitmap != null) {
            Object tag = pager.getTag();
            Uri imageUri = WelraroUtils.createAndReturnImageUri(this, bitmap);
            // The share sheet opens only when a uri was created, but the analytics event is logged
            // either way.
            if (imageUri != null) {
                ShareUtils.shareImage(this, imageUri);
            }

            if (tag != null && tag.toString().equals("Carousel")) {
                AnalyticUtils.logCarouselDetailPageActivity("Photo_Shared", "Carousel_Details");
            }
        }
    }

    protected void downloadCurrentImage() {

        Bitmap bitmap = getCurrentBitmap();

        if (bitmap != null) {
            Uri imageUri = WelraroUtils.createAndReturnImageUri(this, bitmap);
            WelraroUtils.saveFileToDevice(this, imageUri);

            Object tag = pager.getTag();
            if (tag != null && tag.toString().equals("Carousel")) {
                AnalyticUtils.logCarouselDetailPageActivity("Photo_Downloaded", "Carousel_Details");
            }
        }
    }

    protected Bitmap getCurrentBitmap() {
        FullScreenImageLayout currentView = pagerAdapter.getLayout(pager.getCurrentItem());
        // Null when the adapter holds no layout for the current item, or when that layout is still
        // downloading.
        return currentView != null ? currentView.getBitmap() : null;
    }

    protected abstract void onImagePageChanged();
}
