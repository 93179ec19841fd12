/*
 * Displays one banner's image, title and subtitle inside a layout whose children are inflated in
 * onFinishInflate. The title's top margin comes from a static value shared by all instances, so
 * setUpTitleMarginFromTop must run before the views inflate. setBanner fills or blanks the views
 * and makes the view clickable only for actionable banners.
 */
package ai.welraro.android.sdk.banner;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.model.banner.BannerItem;
import ai.welraro.android.sdk.image.ImageLoader;
import ai.welraro.android.sdk.image.ImageLoadingOptions;
import ai.welraro.android.sdk.internal.Validate;
import ai.welraro.android.sdk.widget.WelraroTextView;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

@Keep
public class BannerView extends RelativeLayout {

    private BannerItem         banner;
    private ImageView          image;
    private WelraroTextView     title;
    private WelraroTextView     subtitle;
    private LinearLayout       ll_subTitle;

    /**
     * With a page height of 1000 px, the title margin is 1000 × 0.07 = 70 px.
     */
    private static final float TITLE_MARGIN_TOP_TO_PAGE_HEIGHT = 0.07f;
    /**
     * The static value is shared by all instances and read only at inflation, so views already
     * inflated keep their old margin.
     */
    public static int          titleMarginTop;

    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static void setUpTitleMarginFromTop(int size) {
        // The cast truncates the result, so a height of 850 gives 59 px.
        titleMarginTop = (int) (size * TITLE_MARGIN_TOP_TO_PAGE_HEIGHT);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In layout-editor preview nothing is inflated, and the child fields stay null.
        if (!isInEditMode()) {
            LayoutInflater.from(getContext()).inflate(R.layout.welraro_banner, this, true);
            title = (WelraroTextView) findViewById(R.id.inbox_banner_name);
            RelativeLayout.LayoutParams params = (LayoutParams) title.getLayoutParams();
            params.topMargin = titleMarginTop;
            title.setLayoutParams(params);
            subtitle = (WelraroTextView) findViewById(R.id.inbox_banner_subtext);
            image = (ImageView) findViewById(R.id.inbox_banner_image);
            ll_subTitle = (LinearLayout) findViewById(R.id.subtitle_background);
        }
    }

    public BannerItem getBannerItem() {
        return banner;
    }

    public void setBanner(BannerItem banner) {
        this.banner = banner;
        if (banner != null) {
            title.setText(banner.getTitle());
            subtitle.setText(banner.getSubTitle());
            ImageLoadingOptions loadingOptions = new ImageLoadingOptions.Builder()
                .load(banner.getBannerImage())
                .scaleType(ImageLoadingOptions.ScaleType.FIT_CENTER)
                .placeholderImage(R.drawable.img_banner_placeholder)
                .errorImage(R.drawable.img_banner_placeholder)
                .build();
            ImageLoader.downloadInto(image, loadingOptions);

            // The title is hidden when empty. For the subtitle, its whole background container is
            // toggled rather than the text view.
            if (Validate.notNullNonEmpty(banner.getTitle())) {
                title.setVisibility(VISIBLE);
            } else {
                title.setVisibility(GONE);
            }

            if (Validate.notNullNonEmpty(banner.getSubTitle())) {
                ll_subTitle.setVisibility(VISIBLE);
            } else {
                ll_subTitle.setVisibility(GONE);
            }
        } else {
            // A null banner shows the placeholder as the image background and hides both texts.
            image.setBackgroundResource(R.drawable.img_banner_placeholder);
            title.setVisibility(GONE);
            subtitle.setVisibility(GONE);
        }

        // The view is clickable only when the banner has actionables and a banner type other than
        // -1.
        if (banner != null && banner.getActionables() != null && banner.getBannerType() != -1) {
            setClickable(true);
        } else {
            setClickable(false);
        }
    }
}
