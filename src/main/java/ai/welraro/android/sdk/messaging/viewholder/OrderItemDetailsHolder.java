/*
 * Renders one order item row: header, title and body text, each passed through setTextOrHide, and
 * an optional image loaded from a URL. The image's scale mode depends on the current messaging
 * business's via name. setDividerVisible lets the caller show or hide the row's divider apart from
 * bind.
 */
package ai.welraro.android.sdk.messaging.viewholder;

import ai.welraro.android.sdk.WelraroSingleton;
import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.model.receipt.OrderItemDetails;
import ai.welraro.android.sdk.image.ImageLoader;
import ai.welraro.android.sdk.image.ImageLoadingOptions;
import ai.welraro.android.sdk.widget.EmojiTextView;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

class OrderItemDetailsHolder extends BaseViewHolder<OrderItemDetails> {

    private View dividerView;
    private EmojiTextView headerText;
    private EmojiTextView titleText;
    private EmojiTextView bodyText;
    private ImageView imageView;

    OrderItemDetailsHolder(View view) {
        super(view);
        dividerView = view.findViewById(R.id.divider);
        imageView = (ImageView) view.findViewById(R.id.item_details_image);
        headerText = (EmojiTextView) view.findViewById(R.id.item_details_header);
        titleText = (EmojiTextView) view.findViewById(R.id.item_details_title);
        bodyText = (EmojiTextView) view.findViewById(R.id.item_details_body);
    }

    @Override
    public void bind(OrderItemDetails orderItemDetails) {
        setTextOrHide(bodyText, orderItemDetails.getBody());
        setTextOrHide(headerText, orderItemDetails.getHeader());
        setTextOrHide(titleText, orderItemDetails.getTitle());
        String imageUrl = orderItemDetails.getImageUrl();
        // An empty or null URL hides the image. Otherwise the placeholder is set first so a
        // recycled row does not keep showing its previous image while the download runs.
        if (!TextUtils.isEmpty(imageUrl)) {
            imageView.setImageResource(R.drawable.img_placeholder);
            String viaType = WelraroSingleton.INSTANCE.getCurrentBusinessInMessaging().getViaName();
            // A via name equal to "shoppingchannel", ignoring case, fits the whole image inside
            // the view; any other or null value crops it to fill the view.
            if (viaType != null && viaType.equalsIgnoreCase("shoppingchannel")) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            imageView.setVisibility(View.VISIBLE);
            ImageLoadingOptions options = new ImageLoadingOptions.Builder()
                    .load(imageUrl)
                    .diskCacheStrategy(ImageLoadingOptions.DiskCacheStrategy.SOURCE)
                    .build();
            ImageLoader.downloadInto(imageView, options);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Passing false sets GONE, so the divider also gives up its space in the layout.
     */
    void setDividerVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        dividerView.setVisibility(visibility);
    }
}
