/*
 * Shows a chat message as a receipt: bind looks up the chat's parsed smart-action model in the
 * cache and, only when it is a receipt with data, fills the header (falling back to "Receipt"),
 * the detail rows, the footer text, the offer, up to two footer actions and an optional timestamp.
 * Footer taps go through onClick, which for a share-receipt action renders the card with its
 * watermark into a bitmap and hands it to the presenter with a file name, and for any other action
 * passes the chat instead. Each tap also sends an order-receipts analytics event built from the
 * bound receipt. onClick depends on state set by bind: the chat, the receipt model and the
 * timestamp stored in the header's tag.
 */
package ai.welraro.android.sdk.messaging.viewholder;

import ai.welraro.android.sdk.AnalyticsManager;
import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionModel;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.data.api.model.receipt.ReceiptData;
import ai.welraro.android.sdk.data.api.model.receipt.ReceiptFooter;
import ai.welraro.android.sdk.data.api.model.receipt.ReceiptModel;
import ai.welraro.android.sdk.internal.AndroidUtils;
import ai.welraro.android.sdk.internal.DateFormatter;
import ai.welraro.android.sdk.messaging.MessagingPresenter;
import ai.welraro.android.sdk.widget.EmojiTextView;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receipt View
 */

public class ReceiptViewHolder extends AgentMessageViewHolder implements View.OnClickListener {

    private EmojiTextView headerView;
    private EmojiTextView footerHeaderView;
    private EmojiTextView offerTextView;
    private TextView primaryActionView;
    private TextView secondaryActionView;
    private TextView timeStampView;
    private RelativeLayout watermarkContainer;
    private ReceiptDetailsContainer detailsContainer;
    private ReceiptModel receiptModel;
    private MessagingPresenter presenter;

    public ReceiptViewHolder(View itemView, MessagingPresenter presenter) {
        super(itemView);
        this.presenter = presenter;
        headerView = (EmojiTextView) itemView.findViewById(R.id.receipt_header);
        detailsContainer = (ReceiptDetailsContainer) itemView.findViewById(R.id.receipt_details_list);
        footerHeaderView = (EmojiTextView) itemView.findViewById(R.id.receipt_footer_header);
        offerTextView = (EmojiTextView) itemView.findViewById(R.id.offer_text);
        primaryActionView = (TextView) itemView.findViewById(R.id.footer_action_1);
        secondaryActionView = (TextView) itemView.findViewById(R.id.footer_action_2);
        watermarkContainer = (RelativeLayout) itemView.findViewById(R.id.watermark_container);
        timeStampView = (TextView) itemView.findViewById(R.id.time_stamp);
    }

    @Override
    public void bind(Chat chat) {
        this.chat = chat;
        BaseSmartActionModel smartActionModel = WelraroCache.INSTANCE.storeHslModelForChatAndGetBack(chat.id, chat.MESSAGE);
        // Any other smart-action type, or no cached model, leaves the views as they were from the
        // previous bind.
        if (smartActionModel != null && smartActionModel.getType() == BaseSmartActionModel.SmartActionType.RECEIPT) {
            receiptModel = (ReceiptModel) smartActionModel;
            ReceiptData data = receiptModel.getData();
            if (data != null) {
                String header = data.getHeader();
                if (TextUtils.isEmpty(header)) {
                    header = "Receipt";
                }
                headerView.setText(header);
                // The timestamp is kept in the header's tag so onClick can put it into the share
                // file name.
                headerView.setTag(chat.getTimeStamp());
                detailsContainer.updateContent(data);

                bindFooter(data.getFooter());
                if (chat.isShowTimestamp()) {
                    timeStampView.setVisibility(View.VISIBLE);
                    timeStampView.setText(DateFormatter.formatTimeStamp(chat.getTimeStamp()));
                } else {
                    timeStampView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void bindFooter(ReceiptFooter receiptFooter) {
        String headerText = receiptFooter.getText();
        setTextOrHide(footerHeaderView, headerText);
        String offerText = receiptFooter.getOfferText();
        setTextOrHide(offerTextView, offerText);
        List<Actionable> actionables = receiptFooter.getActionables();
        if (actionables != null && !actionables.isEmpty()) {
            // The second actionable goes to the secondary button and the first to the primary; a
            // third or later one is never shown.
            if (actionables.size() >= 2) {
                Actionable secondaryAction = actionables.get(1);
                secondaryActionView.setText(secondaryAction.getActionableText());
                secondaryActionView.setVisibility(View.VISIBLE);
                secondaryActionView.setTag(secondaryAction);
                secondaryActionView.setOnClickListener(this);
            } else {
                secondaryActionView.setVisibility(View.GONE);
            }
            Actionable primaryAction = actionables.get(0);
            primaryActionView.setText(primaryAction.getActionableText());
            primaryActionView.setVisibility(View.VISIBLE);
            primaryActionView.setOnClickListener(this);
            primaryActionView.setTag(primaryAction);
        } else {
            primaryActionView.setVisibility(View.GONE);
            secondaryActionView.setVisibility(View.GONE);
        }
    }

    /**
     * An empty or null string hides the view, so no blank row remains.
     */
    private void setTextOrHide(EmojiTextView textView, String string) {
        if (!TextUtils.isEmpty(string)) {
            textView.setText(string);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Actionable actionable = (Actionable) v.getTag();
        if (actionable.getType().equals(Actionable.ActionType.SHARE_RECEIPT)) {
            // Spaces in the app name become underscores, e.g. "My App" becomes "My_App", before it
            // is formatted into the file name together with the timestamp.
            String fileNameWithoutExtension = AndroidUtils.getAppName().replace(" ", "_");
            String fileName = v.getContext().getString(R.string.welraro_file_name, fileNameWithoutExtension, (Long) headerView.getTag());
            // The watermark is shown and the action buttons hidden only while the snapshot is
            // drawn, so the shared image has the watermark but no buttons.
            watermarkContainer.setVisibility(View.VISIBLE);
            primaryActionView.setVisibility(View.GONE);
            boolean isSecondaryActionVisible = secondaryActionView.getVisibility() == View.VISIBLE;
            if (isSecondaryActionVisible) {
                secondaryActionView.setVisibility(View.GONE);
            }
            // The bitmap is as wide as the measured card and ends at the bottom of the watermark,
            // so anything drawn below it is cut off.
            Bitmap image = Bitmap.createBitmap(itemView.getMeasuredWidth(), watermarkContainer.getBottom(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(image);
            itemView.draw(canvas);
            watermarkContainer.setVisibility(View.INVISIBLE);
            primaryActionView.setVisibility(View.VISIBLE);
            // The secondary button is restored only if it was visible before, so a receipt with a
            // single action keeps it hidden.
            if (isSecondaryActionVisible) {
                secondaryActionView.setVisibility(View.VISIBLE);
            }
            presenter.handleActionableClicked(actionable, fileName, image);
        } else {
            presenter.handleActionableClicked(actionable, chat);
        }
        // The event reports the receipt header, channel name, total item count and the tapped
        // CTA's text.
        Map<String, Object> properties = new HashMap<>();
        properties.put("Action_Description", "Receipt_CTA_Tapped");
        properties.put("Receipt_Name", receiptModel.getData().getHeader());
        properties.put("Channel_Name", chat.getBusiness().getName());
        properties.put("Number_Of_Items", receiptModel.getData().getTotalItemCount());
        properties.put("CTA_Name", actionable.getActionableText());
        AnalyticsManager.sendEvent("Order_Receipts_Activity", properties);
    }
}
