/*
 * Renders one card of a carousel: an optional image, title, subtitle, description and meta text,
 * then either a row of call-to-action buttons or a single mini actionable, with clicks routed to
 * the messaging presenter, the selection callback and carousel analytics. The owning adapter calls
 * bind for each item with the aspect ratio, the per-actionable height and the container height.
 * Because holders are recycled, bind resets every view it touches and uses a bind counter so that
 * late image responses from an earlier item are dropped. Compact mode keeps text on single lines
 * and always uses the multi-button CTA layout.
 */
package ai.welraro.android.sdk.messaging.viewholder;

import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.WelraroSingleton;
import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.data.api.model.Business;
import ai.welraro.android.sdk.data.api.model.carousel.CarouselItem;
import ai.welraro.android.sdk.details.FullScreenMenuActivity;
import ai.welraro.android.sdk.image.WelraroTransformation;
import ai.welraro.android.sdk.image.ImageLoader;
import ai.welraro.android.sdk.image.ImageLoadingOptions;
import ai.welraro.android.sdk.image.TransformationFactory;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.StringUtils;
import ai.welraro.android.sdk.internal.Validate;
import ai.welraro.android.sdk.messaging.MessagingPresenter;
import ai.welraro.android.sdk.messaging.SelectionCallback;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.widget.CarouselCtaView;
import ai.welraro.android.sdk.widget.EmojiTextView;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import java.util.List;

public class CarouselViewHolder extends MessageViewHolder {

    SelectionCallback carouselListener;
    MessagingPresenter presenter;
    /**
     * Actionables of the item currently bound; set to null when a mini actionable replaces them,
     * and used for height sizing and for the CTA index sent to analytics.
     */
    List<Actionable> actionables;
    EmojiTextView miniActionableView;
    ImageView carouselImage;
    ProgressBar imageLoadingBar;
    String source;
    private View cardView2;
    private LinearLayout ctaContainer;
    private EmojiTextView titleView;
    private EmojiTextView subtitleView;
    private EmojiTextView descriptionView;
    private EmojiTextView metaView;
    private ConstraintLayout textContainer;
    ConstraintLayout hslRow;
    /**
     * Padding in pixels for the text container, resolved once from dimension resources and applied
     * only when at least one text field is shown.
     */
    private final int bottomPadding;
    private final int topPadding;
    private boolean compactMode;
    /**
     * Incremented on every bind; an async image callback compares it with the id captured at its
     * own bind and returns early if the holder has since been rebound.
     */
    private int bindCount;

    /**
     * Shared by every CTA button; each button carries its Actionable in its tag, so one listener
     * serves any number of buttons.
     */
    private View.OnClickListener ctaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Actionable actionable = (Actionable) v.getTag();
            presenter.handleActionableClicked(actionable, getAdapterPosition());
            carouselListener.onSelect(getAdapterPosition());
            // Analytics gets the actionable's URI name, or "CAROUSEL_DETAIL" when it has no URI;
            // the index is the actionable's position in the bound list.
            String uriString = actionable.getUri() != null ? actionable.getUri().name() : "CAROUSEL_DETAIL";
            CarouselAnalytics.sendCarouselCtaTapped("Carousel", getAdapterPosition(), source, uriString, actionables.indexOf(actionable), actionable.getActionableText());
        }
    };

    public CarouselViewHolder(View itemView, SelectionCallback clickListener, MessagingPresenter presenter, String source, boolean compactModeHorizontalCarousel) {
        super(itemView);
        this.source = source;
        compactMode = compactModeHorizontalCarousel;
        carouselImage = (ImageView) itemView.findViewById(R.id.carousel_image);
        titleView = (EmojiTextView) itemView.findViewById(R.id.carousel_title);
        subtitleView = (EmojiTextView) itemView.findViewById(R.id.carousel_sub_title);
        descriptionView = (EmojiTextView) itemView.findViewById(R.id.carousel_description);
        metaView = (EmojiTextView) itemView.findViewById(R.id.carousel_meta_value);
        ctaContainer = (LinearLayout) itemView.findViewById(R.id.carousel_cta_parent);
        cardView2 = itemView.findViewById(R.id.carousel_card);
        hslRow = (ConstraintLayout) itemView.findViewById(R.id.carousel_hsl_row_parent);
        textContainer = (ConstraintLayout) itemView.findViewById(R.id.carousel_text_container);
        imageLoadingBar = (ProgressBar) itemView.findViewById(R.id.progressBar_imageLoading);
        miniActionableView = (EmojiTextView) itemView.findViewById(R.id.mini_actionable);
        carouselListener = clickListener;
        this.presenter = presenter;
        bottomPadding = itemView.getResources().getDimensionPixelSize(R.dimen.dp6);
        topPadding = itemView.getResources().getDimensionPixelSize(R.dimen.dp8);
    }

    /**
     * Gives the text container whatever is left of the container height after one row per
     * actionable. Example: containerHeight 200 and two actionables of height 40 leave 120, which
     * is treated as dp and converted to pixels (240 at a density of 2.0). If nothing or less is
     * left the height becomes 0.
     */
    private void adjustTextContainerHeight(int actionableHeight, int containerHeight) {
        ViewGroup.LayoutParams params = textContainer.getLayoutParams();
        int requiredHeight = containerHeight;
        if (actionables != null) {
            requiredHeight -= actionables.size() * actionableHeight;
        }
        if (requiredHeight > 0) {
            int dp = Math.round(
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            requiredHeight, getContext().getResources().getDisplayMetrics()));
            params.height = dp;
        } else {
            params.height = 0;
        }
        textContainer.setLayoutParams(params);
    }

    public void bind(String aspectRatio, CarouselItem carouselItem, int actionableHeight, int containerHeight) {
        actionables = carouselItem.getActionables();
        // MATCH_PARENT means the caller does not fix a height, so the container keeps its layout
        // height.
        if (containerHeight != ViewGroup.LayoutParams.MATCH_PARENT) {
            adjustTextContainerHeight(actionableHeight, containerHeight);
        }
        boolean isTitleEmpty = !Validate.notNullNonEmpty(carouselItem.getTitle());
        boolean isSubtitleEmpty = !Validate.notNullNonEmpty(carouselItem.getSubtitle());
        boolean isDescriptionEmpty = !Validate.notNullNonEmpty(carouselItem.getDescription());
        boolean isMetaEmpty = !Validate.notNullNonEmpty(carouselItem.getMeta());
        boolean isMiniActionableNonNull = (carouselItem.getMiniActionable() != null);
        // A mini actionable takes over the card: every text field is treated as empty and the
        // actionables are dropped, which also removes all CTA buttons below.
        if (isMiniActionableNonNull) {
            isTitleEmpty = isSubtitleEmpty = isDescriptionEmpty = isMetaEmpty = true;
            actionables = null;
        }
        String imageUrl = null;
        // Captured as final so the anonymous callbacks below can compare it against the field when
        // they finish.
        final int bindId = ++bindCount;
        if (carouselItem.getThumbnail() != null) {
            imageUrl = carouselItem.getThumbnail().getImageUrl();
            Drawable placeholderDrawable = ContextCompat.getDrawable(carouselImage.getContext(), R.drawable.img_placeholder);
            if (!TextUtils.isEmpty(imageUrl)) {
                imageLoadingBar.setVisibility(View.VISIBLE);
                WelraroTransformation welraroTransformation = null;
                // The rounded-corners variant depends on whether anything will be drawn under the
                // image: no actionables and no text selects the first call, any content selects
                // the second.
                boolean singleCta = actionables == null || actionables.isEmpty();
                boolean noContent = singleCta && isTitleEmpty && isSubtitleEmpty && isDescriptionEmpty && isMetaEmpty;
                if (noContent) {
                    welraroTransformation = TransformationFactory.getRoundedCornersTransformation(getContext(), R.dimen.card_corner_radius, 0);
                } else {
                    welraroTransformation = TransformationFactory.getRoundedCornersTransformation(getContext(), R.dimen.card_corner_radius, 2);
                }
                ImageLoadingOptions options = new ImageLoadingOptions.Builder()
                        .load(imageUrl)
                        .diskCacheStrategy(ImageLoadingOptions.DiskCacheStrategy.SOURCE)
                        .scaleType(ImageLoadingOptions.ScaleType.CENTER_CROP)
                        .welraroTransformation(welraroTransformation)
                        .errorImage(R.drawable.img_placeholder).build();
                // With aspect ratio "-1" the image is fetched as a drawable and the card adopts
                // the image's own proportions; any other value loads straight into the view with
                // the layout's ratio.
                if (aspectRatio.equals("-1")) {
                    ImageLoader.getDrawable(carouselImage.getContext(), options, new AsyncListener() {
                        @Override
                        public void onResponse(@Nullable Object response) {
                            // Drops responses that arrive after the holder was rebound to another
                            // item, so an old image cannot overwrite the new one.
                            if (bindId != bindCount) {
                                return;
                            }
                            setLoadedDrawable((Drawable) response);
                        }

                        public void setLoadedDrawable(@Nullable Drawable drawable) {
                            imageLoadingBar.setVisibility(View.INVISIBLE);
                            carouselImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            carouselImage.setImageDrawable(drawable);
                            // Only a Glide bitmap drawable exposes a bitmap to measure; other
                            // drawables are shown without changing the ratio.
                            if (drawable instanceof GlideBitmapDrawable) {
                                GlideBitmapDrawable drawable1 = (GlideBitmapDrawable) drawable;
                                if (drawable1.getBitmap() != null) {
                                    // Width over height as a float, e.g. 800x400 gives 2.0,
                                    // written into the constraint set as the string "2.0" so the
                                    // image view's dimension ratio matches the picture.
                                    float ratio = (float) drawable1.getBitmap().getWidth() / drawable1.getBitmap().getHeight();
                                    ConstraintSet constraintSet = new ConstraintSet();
                                    // The constraint set must clone the current row before
                                    // editing, otherwise applyTo would replace the row's other
                                    // constraints.
                                    constraintSet.clone(hslRow);
                                    constraintSet.setDimensionRatio(carouselImage.getId(), String.valueOf(ratio));
                                    constraintSet.applyTo(hslRow);
                                }
                            }
                        }

                        @Override
                        public void onError(WelraroException exception) {
                            if (bindId != bindCount) {
                                return;
                            }
                            imageLoadingBar.setVisibility(View.INVISIBLE);
                        }
                    });
                } else {
                    ImageLoader.downloadInto(carouselImage, options, new AsyncListener() {
                        @Override
                        public void onResponse(@Nullable Object response) {
                            setLoadedDrawable((Drawable) response);
                        }

                        public void setLoadedDrawable(@Nullable Drawable drawable) {
                            imageLoadingBar.setVisibility(View.INVISIBLE);
                            carouselImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            carouselImage.setImageDrawable(drawable);
                        }

                        @Override
                        public void onError(WelraroException exception) {
                            imageLoadingBar.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            } else {
                // An empty URL shows the placeholder at once with no loader; with no thumbnail at
                // all the image view is cleared.
                imageLoadingBar.setVisibility(View.INVISIBLE);
                carouselImage.setImageDrawable(placeholderDrawable);
            }
        } else {
            imageLoadingBar.setVisibility(View.INVISIBLE);
            carouselImage.setImageDrawable(null);
        }

        // With no text at all the padding is removed so the image or buttons sit flush.
        if (isTitleEmpty && isSubtitleEmpty && isDescriptionEmpty && isMetaEmpty) {
            textContainer.setPadding(0, 0, 0, 0);
        } else {
            textContainer.setPadding(0, topPadding, 0, bottomPadding);
        }

        if (!isTitleEmpty) {
            String title = StringUtils.replaceWithUserName(carouselItem.getTitle());
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
            // Title defaults to one line here; the meta branch below may widen it, so these two
            // blocks must stay in this order.
            titleView.setSingleLine(true);
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (!isMetaEmpty) {
            metaView.setText(carouselItem.getMeta());
            metaView.setVisibility(View.VISIBLE);
        } else {
            metaView.setVisibility(View.GONE);
            // Without meta and outside compact mode the title may wrap to any number of lines.
            if (!compactMode) {
                titleView.setMaxLines(Integer.MAX_VALUE);
                titleView.setSingleLine(false);
            }
        }

        // With a subtitle present the description is kept to one line; without it the description
        // takes exactly two lines.
        if (!isSubtitleEmpty) {
            if (!compactMode) {
                subtitleView.setMaxLines(Integer.MAX_VALUE);
                subtitleView.setSingleLine(false);
            } else {
                subtitleView.setSingleLine(true);
            }
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(carouselItem.getSubtitle());
            descriptionView.setSingleLine(true);
        } else {
            descriptionView.setSingleLine(false);
            descriptionView.setMinLines(2);
            descriptionView.setMaxLines(2);
            subtitleView.setVisibility(View.GONE);
        }
        if (!isDescriptionEmpty) {
            descriptionView.setText(carouselItem.getDescription());
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setVisibility(View.GONE);
        }

        // Recycled holders still hold the previous item's buttons, so they are cleared before new
        // ones are added.
        ctaContainer.removeAllViews();

        // Cleared so a default actionable from an earlier item cannot stay on the card and fire on
        // a card tap.
        cardView2.setTag(null);
        if (actionables != null && !actionables.isEmpty() && !isMiniActionableNonNull) {
            // One actionable outside compact mode uses the smart-action layout with its image
            // hidden; every other case inflates one CTA view per non-null actionable.
            if (actionables.size() == 1 && !compactMode) {
                Actionable actionable = actionables.get(0);
                if (actionable.isDefault()) {
                    cardView2.setTag(actionable);
                }
                View singleCta = LayoutInflater.from(getContext()).inflate(R.layout.smart_action_with_text, ctaContainer, false);
                singleCta.findViewById(R.id.smartActionImage).setVisibility(View.GONE);
                ((TextView) singleCta.findViewById(R.id.smartActionText)).setText(actionable.getActionableText());
                singleCta.setTag(actionable);
                singleCta.setOnClickListener(ctaClickListener);
                ctaContainer.addView(singleCta);
            } else {
                // If several actionables are marked default, the last one in the list ends up as
                // the card's tag.
                for (Actionable actionable : carouselItem.getActionables()) {
                    if (actionable != null) {
                        if (actionable.isDefault()) {
                            cardView2.setTag(actionable);
                        }
                        CarouselCtaView buttonTemp = (CarouselCtaView) LayoutInflater.from(ctaContainer.getContext()).inflate(R.layout.view_hsl_cta, ctaContainer, false);
                        buttonTemp.setText(actionable.getActionableText());
                        buttonTemp.setTag(actionable);
                        buttonTemp.setOnClickListener(ctaClickListener);
                        ctaContainer.addView(buttonTemp);
                    }
                }
            }
        }

        if (isMiniActionableNonNull) {
            final Actionable miniActionable = carouselItem.getMiniActionable();
            miniActionableView.setVisibility(View.VISIBLE);
            miniActionableView.setText(miniActionable.getActionableText());
            // A tap logs the mini actionable with the current business name before handing it to
            // the presenter.
            miniActionableView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticUtils.logMiniActionableActivity("Tapped",
                            WelraroSingleton.INSTANCE.getCurrentBusinessInMessaging().getName(),
                            "CTA", miniActionable);
                    presenter.handleActionableClicked(miniActionable);
                }
            });
        } else {
            miniActionableView.setVisibility(View.GONE);
        }
        // Copied into a final local so the card listener can use the URL that was resolved during
        // this bind.
        final String finalImageUrl = imageUrl;
        cardView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A card tap acts like the default actionable when one was tagged, reporting "-1"
                // when it has no URI; otherwise, if there is an image URL, it opens the image full
                // screen for the current business, and with neither it does nothing.
                if (v.getTag() != null) {
                    Actionable actionable = (Actionable) v.getTag();
                    presenter.handleActionableClicked(actionable, getAdapterPosition());
                    carouselListener.onSelect(getAdapterPosition());
                    String uriString = actionable.getUri() != null ? actionable.getUri().name() : "-1";
                    CarouselAnalytics.sendCarouselTapped(getAdapterPosition(), source, uriString);
                } else if (Validate.notNullNonEmpty(finalImageUrl)) {
                    Business business = WelraroSingleton.INSTANCE.getCurrentBusinessInMessaging();
                    FullScreenMenuActivity.start(v.getContext(), finalImageUrl, business.getId());
                }
            }
        });
    }
}
