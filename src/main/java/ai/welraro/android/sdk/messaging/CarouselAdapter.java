/*
 * RecyclerView adapter that renders carousel items from CarouselData, sizing each row from the
 * carousel's width setting and image aspect ratio. When a carousel has more than one item, the
 * constructor computes one common content height, and every bound holder receives that same value.
 * Each row holder is given this adapter as its SelectionCallback. The adapter also keeps a scroll
 * offset and a scroll state that its caller reads and writes.
 */
package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.data.api.model.carousel.CarouselData;
import ai.welraro.android.sdk.data.api.model.carousel.CarouselItem;
import ai.welraro.android.sdk.internal.AndroidUtils;
import ai.welraro.android.sdk.internal.Validate;
import ai.welraro.android.sdk.messaging.viewholder.CarouselViewHolder;

import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class CarouselAdapter extends RecyclerView.Adapter implements SelectionCallback {
    private MessagingPresenter presenter;
    private List<CarouselItem> items;
    private String imageAspectRatio;
    private Chat chat;
    private String width;
    private int scrollOffset;
    private int scrollState;
    /**
     * The value stays -1 for a single-item carousel, because computeMaxItemHeight only runs its
     * loop for two or more items.
     */
    private int maxItemHeight;//This denotes height of item. This available only for multiple items in carousel

    public CarouselAdapter(MessagingPresenter presenter, Chat chat, CarouselData data) {
        this.presenter = presenter;
        this.chat = chat;
        // The item list must be non-null here, because computeMaxItemHeight calls items.size()
        // directly, even though getItemCount tolerates null.
        this.items = data.getCarouselItems();
        this.width = data.getWidth();
        this.imageAspectRatio = data.getImageAspectRatio();
        if (this.imageAspectRatio == null) {
            this.imageAspectRatio = "1.78";//16:9 aspect ratio
        }
        maxItemHeight = -1;
        computeMaxItemHeight();
    }

    /**
     * Estimates each item's height from which texts are present and how many actionables it has,
     * and keeps the largest. For example, title, subtitle and description with two actionables
     * give 22 + 19 + 19 = 60, plus 14 padding = 74, plus 2 × 48 = 170. An item with no text and no
     * actionables gives 0.
     */
    private void computeMaxItemHeight() {
        if (items.size() > 1) {
            for (CarouselItem item : items) {
                int itemHeight = 0;
                if (Validate.notNullNonEmpty(item.getTitle())) {
                    itemHeight += 22;
                }
                boolean descriptionVisible = Validate.notNullNonEmpty(item.getDescription());
                if (Validate.notNullNonEmpty(item.getSubtitle())) {
                    itemHeight += 19;
                    if (descriptionVisible) {
                        itemHeight += 19;
                    }
                } else if (descriptionVisible) {
                    itemHeight += 35;
                }

                // Padding is added only when at least one text is shown, so an item with only
                // actionables gets just 48 per actionable.
                if (itemHeight > 0) itemHeight += 14;//For padding

                List<Actionable> actionables = item.getActionables();
                if (actionables != null) {
                    itemHeight += (actionables.size() * 48);
                }
                if (itemHeight > maxItemHeight)
                    maxItemHeight = itemHeight;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CarouselViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public void bindItem(CarouselViewHolder holder, int position) {
        CarouselItem item = items.get(position);
        // The 48 passed here is the same per-actionable height that computeMaxItemHeight uses.
        holder.bind(imageAspectRatio, item, 48, maxItemHeight);
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    public CarouselViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.welraro_carousel_hsl_row, parent, false);
        ConstraintLayout layout = (ConstraintLayout) view.findViewById(R.id.carousel_hsl_row_parent);
        ViewGroup.LayoutParams params = view.getLayoutParams();

        // Switching on a null String throws NullPointerException, so CarouselData must supply a
        // width. Unknown values fall back to the thin width, and FAT leaves the width from the
        // inflated layout untouched.
        switch (width) {
            case "THIN":
                params.width = parent.getResources().getDimensionPixelSize(R.dimen.carousel_type_thin);
                break;
            case "MEDIUM":
                params.width = parent.getResources().getDimensionPixelSize(R.dimen.carousel_type_medium);
                break;
            case "FAT":
                break;
            default:
                params.width = parent.getResources().getDimensionPixelSize(R.dimen.carousel_type_thin);
                break;
            case "BIG":
                // BIG takes four fifths of the screen width: a width of 1080 gives 1080 - 216 =
                // 864.
                int screenWidth = AndroidUtils.getScreenWidth(parent.getContext());
                int bigWidth = screenWidth - (screenWidth / 5);
                params.width = bigWidth;
                break;
        }
        view.setLayoutParams(params);

        // -1 is mapped to 1 only for the ConstraintSet ratio; the field keeps -1 and is passed
        // unchanged to each holder in bindItem.
        String imageAspectRatio = this.imageAspectRatio.equals("-1") ? "1" : this.imageAspectRatio;//this is for square image
        ImageView image = (ImageView) layout.findViewById(R.id.carousel_image);
        // ConstraintSet edits take effect only through clone, change and applyTo on the layout;
        // changing the set alone leaves the view as inflated.
        ConstraintSet set = new ConstraintSet();
        set.clone(layout);
        set.setDimensionRatio(image.getId(), imageAspectRatio);
        set.applyTo(layout);
        // The last argument tells the holder whether it is one of several items, which is the same
        // condition under which maxItemHeight is computed.
        return new CarouselViewHolder(view, this, presenter, chat.BUSINESS.getName(), getItemCount() > 1);
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    public int getScrollState() {
        return scrollState;
    }

    public void setScrollState(int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void onSelect(int position) {
        setScrollState(position);
    }
}
