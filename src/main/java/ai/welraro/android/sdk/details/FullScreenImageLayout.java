/*
 * Shows one remote image full screen inside a RelativeLayout, with a progress bar while it loads
 * and an error view if loading fails. onFinishInflate binds the three child views from the
 * inflated layout, so it must have run before loadImage or getBitmap is called. loadImage sets the
 * downloading flag, and the ImageLoader callback clears it on either outcome. getBitmap reads that
 * flag and refuses to hand out a bitmap while a download is still under way.
 */
package ai.welraro.android.sdk.details;

import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.image.ImageLoader;
import ai.welraro.android.sdk.image.ImageLoadingOptions;
import ai.welraro.android.sdk.internal.AndroidUtils;
import ai.welraro.android.sdk.sync.AsyncListener;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class FullScreenImageLayout extends RelativeLayout {

    /**
     * True from the start of loadImage until the loader reports success or error; getBitmap
     * returns null for as long as it is set.
     */
    private boolean downloading = false;
    private ImageView fullScreenImage;
    private LinearLayout errorViewHolder;
    private ProgressBar progressBar;

    public FullScreenImageLayout(Context context) {
        super(context);
    }

    public FullScreenImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenImageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups need the inflated children, which is why they run here rather than in the
        // constructors.
        fullScreenImage = (ImageView) findViewById(R.id.fullscreen_image);
        errorViewHolder = (LinearLayout) findViewById(R.id.linearLayout_error_view_holder);
        progressBar = (ProgressBar) findViewById(R.id.progress_fullscreen);
    }

    public void loadImage(String imageUrl) {
        downloading = true;
        progressBar.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the image view's space in the layout while the spinner
        // shows.
        fullScreenImage.setVisibility(View.INVISIBLE);

        ImageLoadingOptions options = new ImageLoadingOptions.Builder()
                .load(imageUrl)
                .scaleType(ImageLoadingOptions.ScaleType.FIT_CENTER)
                .placeholderImage(R.drawable.img_placeholder).build();

        ImageLoader.downloadInto(fullScreenImage, options, new AsyncListener() {
            @Override
            public void onResponse(@Nullable Object response) {
                // The loader's response is cast to Drawable; a response of any other type would
                // throw ClassCastException here.
                showImage((Drawable) response);
            }

            public void showImage(@Nullable Drawable d) {
                fullScreenImage.setImageDrawable(d);
                progressBar.setVisibility(View.GONE);
                fullScreenImage.setVisibility(View.VISIBLE);
                downloading = false;
            }

            @Override
            public void onError(WelraroException e) {
                downloading = false;
                // The image view stays INVISIBLE from loadImage, so on failure only the error
                // holder is shown.
                errorViewHolder.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    public boolean isDownloading() {
        return downloading;
    }

    public Bitmap getBitmap() {
        Bitmap bitmap;
        // While downloading, the user gets a short toast and the caller gets null, so every caller
        // has to handle a null bitmap.
        if (isDownloading()) {
            Toast.makeText(getContext(), R.string.image_downloading, Toast.LENGTH_SHORT).show();
            bitmap = null;
        } else {
            bitmap = AndroidUtils.getBitmap(fullScreenImage.getDrawable());
        }

        return bitmap;
    }
}
