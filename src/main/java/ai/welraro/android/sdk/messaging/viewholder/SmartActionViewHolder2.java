/*
 * Renders an agent chat message as a full-width card with a list of tappable actions, and routes
 * taps on them to the presenter. bind reads the cached smart-action model for the chat, fills the
 * message text, then inflates one row per actionable into a vertical container that the
 * constructor added to the bubble. Each row carries its actionable's index as a tag, and so does
 * the card when an action is default. onClick reads that tag back and looks the actionable up in
 * the list stored by the latest bind, then forwards it to the presenter and logs analytics. A lone
 * action gets a row with an icon chosen by its URI type, while two or more get plain text rows
 * with dividers, default ones in bold.
 */
package ai.welraro.android.sdk.messaging.viewholder;

import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionModel;
import ai.welraro.android.sdk.data.api.hsl.BusinessBasedPayload;
import ai.welraro.android.sdk.data.api.hsl.PackageBasedPayload;
import ai.welraro.android.sdk.data.api.model.Business;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.image.ImageLoader;
import ai.welraro.android.sdk.image.ImageLoadingOptions;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.DateFormatter;
import ai.welraro.android.sdk.internal.HslModelParser;
import ai.welraro.android.sdk.messaging.MessagingPresenter;

import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class SmartActionViewHolder2 extends AgentMessageViewHolder implements View.OnClickListener {
    /**
     * Created once per holder and emptied at the start of each bind that has a model, so a
     * recycled holder does not stack rows from earlier chats.
     */
    private final LinearLayout actionContainer;
    /**
     * Replaced on each bind whose model is non-null; onClick indexes it with view tags, so those
     * tags only match while this list is the one on screen.
     */
    private List<Actionable> actionables;
    private MessagingPresenter presenter;

    public SmartActionViewHolder2(View itemView, MessagingPresenter presenter) {
        super(itemView);

        this.presenter = presenter;
        // Appended as the last child of bubbleLayout, after the views the superclass places there.
        actionContainer = new LinearLayout(getContext());
        actionContainer.setOrientation(LinearLayout.VERTICAL);

        bubbleLayout.addView(actionContainer);
    }

    @Override
    public void bind(Chat chat) {
        setChat(chat);

        // A null or empty formatted timestamp hides the timestamp view instead of showing blank
        // text.
        String timestamp = DateFormatter.formatTimestamp(chat.getTimeStamp());
        if (!TextUtils.isEmpty(timestamp)) {
            timestampText.setText(timestamp);
            timestampText.setVisibility(View.VISIBLE);
        } else {
            timestampText.setVisibility(View.GONE);
        }

        // Stretch the bubble and the card to the full width
        ViewGroup.LayoutParams layoutParams = bubbleLayout.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        bubbleLayout.setLayoutParams(layoutParams);

        layoutParams = cardView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        cardView.setLayoutParams(layoutParams);

        // When the cache returns null, bind stops after the timestamp and width steps, leaving the
        // message text, action rows and click listeners of the previous chat on this holder
        // unchanged.
        BaseSmartActionModel model = WelraroCache.INSTANCE.storeHslModelForChatAndGetBack(chat.id, chat.MESSAGE);
        if (model != null) {
            // Set Message
            String message = model.getText();
            // A message hidden here is made visible again when a later chat on this holder has text.
            if (!TextUtils.isEmpty(message)) {
                messageText.setText(message);
                messageText.setVisibility(View.VISIBLE);
            } else
                messageText.setVisibility(View.GONE);

            // Set Actionables
            actionables = HslModelParser.getActionables(model);
            actionContainer.removeAllViews();
            // A null list falls through to the else branch, where size() is called on it. An empty
            // list hides the action container and clears the card's earlier click listener.
            if (actionables != null && actionables.size() == 0) {
                actionContainer.setVisibility(View.GONE);
                cardView.setOnClickListener(null);
            } else {
                actionContainer.setVisibility(View.VISIBLE);

                int totalItems = actionables.size();
                boolean defaultActionFound = false;
                for (int i = 0; i < totalItems; i++) {
                    Actionable actionable = actionables.get(i);

                    // Only the first default actionable is tagged on the card: with defaults at
                    // positions 1 and 3, a tap on the card fires position 1.
                    if (!defaultActionFound && actionable.isDefault()) {
                        cardView.setTag(i);
                        defaultActionFound = true;
                    }

                    View itemView;

                    // A single action uses the layout with an icon; any larger count uses the
                    // text-only layout for every row.
                    if (totalItems == 1) {
                        itemView = LayoutInflater.from(getContext()).inflate(R.layout.smart_action_with_text, actionContainer, false);
                        ImageView actionImage = (ImageView) itemView.findViewById(R.id.smartActionImage);
                        TextView actionText = (TextView) itemView.findViewById(R.id.smartActionText);

                        actionContainer.addView(itemView);

                        if (actionable.getUri() != null) {
                            actionImage.setVisibility(View.VISIBLE);
                            String imageUrl = null;

                            // URI types not listed here leave imageUrl null, as does an
                            // app-authentication package name without "uber"; the image view then
                            // stays visible but nothing is loaded into it.
                            switch (actionable.getUri()) {
                                case SHOWTIME_DETAIL:
                                    imageUrl = ImageLoader.getImageUrl("movie_filter");
                                    break;
                                case GALLERY_PICKER:
                                    imageUrl = ImageLoader.getImageUrl("simple_camera_white");
                                    break;
                                case SEND_LOCATION:
                                    imageUrl = ImageLoader.getImageUrl("map");
                                    break;

                                case LAUNCH_CHANNEL:
                                    // The cast assumes a launch-channel actionable always carries
                                    // a business-based payload; the icon comes from the business
                                    // named by its via name.
                                    BusinessBasedPayload payload = (BusinessBasedPayload) actionable.getPayload();
                                    imageUrl = getBusinessImageUrl(payload.getViaName());
                                    break;

                                case SELF_SERVE_RECHARGE:
                                case RECHARGE:
                                    imageUrl = getBusinessImageUrl("rechargechannel");
                                    break;

                                case APP_AUTHENTICATE:
                                    PackageBasedPayload packageBasedPayload = (PackageBasedPayload) actionable.getPayload();

                                    if (packageBasedPayload.getPackageName().contains("uber"))
                                        imageUrl = ImageLoader.getImageUrl("cab");

                                    break;

                                case LINK:
                                    imageUrl = ImageLoader.getImageUrl("web");
                                    break;
                                case CALL:
                                    imageUrl = ImageLoader.getImageUrl("call");
                                    break;
                            }
                            // An empty URL, such as a business whose stored image URL is empty,
                            // skips the download.
                            if (!TextUtils.isEmpty(imageUrl))
                                ImageLoader.downloadInto(actionImage,
                                        new ImageLoadingOptions.Builder()
                                                .load(imageUrl)
                                                .diskCacheStrategy(ImageLoadingOptions.DiskCacheStrategy.SOURCE)
                                                .build());
                        }
                        actionText.setText(actionable.getActionableText());

                        itemView.setTag(i);
                        itemView.setOnClickListener(this);
                    } else {
                        // Inflated without a parent, unlike the single-action row, so the vertical
                        // container gives it default params (full width, wrapped height) when it
                        // is added.
                        itemView = LayoutInflater.from(getContext()).inflate(R.layout.smart_action_with_multiple_cta, null);
                        TextView actionText = (TextView) itemView.findViewById(R.id.smartActionText);

                        actionContainer.addView(itemView);
                        itemView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
                        actionText.setTextColor(ContextCompat.getColor(getContext(), R.color.welraro_color_primary));
                        itemView.findViewById(R.id.smartActionDivider).setVisibility(View.VISIBLE);

                        // Every default row is bold here, even though only the first default one
                        // is bound to the card tap.
                        if (actionable.isDefault())
                            actionText.setTypeface(null, Typeface.BOLD);
                        else
                            actionText.setTypeface(null, Typeface.NORMAL);
                        actionText.setText(actionable.getActionableText());

                        // The index tag lets the shared onClick handler find this row's actionable
                        // in the list.
                        itemView.setTag(i);
                        itemView.setOnClickListener(this);
                    }
                }
                // Without a default actionable the card's earlier click listener is cleared.
                if (defaultActionFound)
                    cardView.setOnClickListener(this);
                else
                    cardView.setOnClickListener(null);
            }
        }
    }

    /**
     * Uses the image URL of the stored business with this name. A missing business, or a
     * NullPointerException during the lookup, falls back to the "star" icon, so the result is
     * never the null that a failed lookup would give.
     */
    private String getBusinessImageUrl(String channelName) {
        String imageUrl;
        try {
            Business business = DataHelper.getBusiness(channelName);
            if(business != null) {
                imageUrl = business.getImageUrl();
            } else {
                imageUrl = ImageLoader.getImageUrl("star");
            }
        } catch (NullPointerException exception) {
            imageUrl = ImageLoader.getImageUrl("star");
        }

        return imageUrl;
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer index set in bind on a row or on the card; unboxing it gives the
        // position in actionables.
        int position = (int) v.getTag();
        Actionable actionable = actionables.get(position);

        // The presenter handles the action before analytics records it with the same actionable
        // and its position.
        presenter.handleActionableClicked(actionable);

        AnalyticUtils.logSmartActionActivityForHslTapped(chat, actionable, position);
    }
}
