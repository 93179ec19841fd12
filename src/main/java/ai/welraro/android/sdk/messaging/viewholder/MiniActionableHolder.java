/*
 * Agent message bubble whose text comes from a model cached for the chat, optionally followed by a
 * tappable mini actionable. bind repeats the base title and timestamp steps, then fetches the
 * TextModel through the cache. It uses that model's text both for the bubble and for the
 * long-press copy. When the model's data carries a mini actionable, bind shows its label and
 * forwards taps to the presenter after logging them, and the bubble's bottom margin depends on
 * whether the actionable is shown.
 */
package ai.welraro.android.sdk.messaging.viewholder;

import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.WelraroSingleton;
import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.data.api.model.TextModel;
import ai.welraro.android.sdk.data.api.model.TextSmartActionData;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.AndroidUtils;
import ai.welraro.android.sdk.messaging.MessagingPresenter;
import ai.welraro.android.sdk.widget.EmojiTextView;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

public class MiniActionableHolder extends AgentMessageViewHolder {

    protected EmojiTextView miniActionableText;
    protected LinearLayout miniActionableContainer;
    protected MessagingPresenter presenter;

    public MiniActionableHolder(View itemView, MessagingPresenter presenter) {
        super(itemView);
        miniActionableText = (EmojiTextView) itemView.findViewById(R.id.mini_actionable);
        miniActionableContainer = (LinearLayout) itemView.findViewById(R.id.mini_actionable_container);

        this.presenter = presenter;
    }

    @Override
    public void bind(final Chat chat) {
        if (chat.READABLE_TEXT.equalsIgnoreCase("")) {
            messageText.setVisibility(View.GONE);
        } else {
            parseTitle(chat);
            messageText.setVisibility(View.VISIBLE);
        }

        updateTimestamp(chat);

        // The cache call stores the parsed model under this chat id and returns it; a model of
        // another type would fail this cast.
        TextModel textModel = (TextModel) WelraroCache.INSTANCE.storeHslModelForChatAndGetBack(chat.id, chat.getMessage());
        String message = textModel.getText();
        // Unlike the base class, the tag holds the model's text string, and this holder attaches
        // its own long-click listener that reads that string back.
        cardView.setTag(message);
        cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                String message = (String) view.getTag();
                AndroidUtils.copyToClipboard(itemView.getContext(), message);
                Toast.makeText(itemView.getContext(), getContext().getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        setChat(chat);
        // Set after parseTitle, so the model text replaces the readable text, and the view is made
        // visible even when READABLE_TEXT was empty.
        messageText.setText(message);
        messageText.setVisibility(View.VISIBLE);

        final TextSmartActionData actionData = textModel.getData();
        Resources resources = miniActionableText.getContext().getResources();
        // The dp12 resource goes on both sides and dp8 on top; the bottom uses dp20 when the
        // actionable is shown and dp6 otherwise, all as pixel sizes.
        int messageTextHorizontalDp = resources.getDimensionPixelSize(R.dimen.dp12);
        int messageTextTopdp = resources.getDimensionPixelSize(R.dimen.dp8);

        int messageTextBottomDp;
        if (actionData != null && actionData.getMiniActionable() != null) {
            miniActionableText.setVisibility(View.VISIBLE);
            miniActionableText.setText(actionData.getMiniActionable().getActionableText());
            // The actionable is read from actionData again at tap time and logged with the current
            // messaging business's name before being handed to the presenter.
            miniActionableContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Actionable actionable = actionData.getMiniActionable();
                    AnalyticUtils.logMiniActionableActivity("Tapped", WelraroSingleton.INSTANCE.getCurrentBusinessInMessaging().getName(), "Text", actionable);
                    presenter.handleActionableClicked(actionable);
                }
            });

            messageTextBottomDp = resources.getDimensionPixelSize(R.dimen.dp20);
        } else {
            miniActionableText.setVisibility(View.GONE);
            messageTextBottomDp = resources.getDimensionPixelSize(R.dimen.dp6);
        }

        setMargins(messageText, messageTextHorizontalDp, messageTextTopdp, messageTextHorizontalDp, messageTextBottomDp);

    }

    private void setMargins(View view, int left, int top, int right, int bottom) {
        // Margins are applied only when the view's layout params support them, otherwise nothing
        // changes; requestLayout makes the new margins take effect.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            layoutParams.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }
}
