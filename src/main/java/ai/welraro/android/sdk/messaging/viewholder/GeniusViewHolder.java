/*
 * Shows an assistant message row labelled with the genius string resource, with the message text
 * and a formatted timestamp. Tapping either the info button or the card opens an explanatory
 * dialog. Content and both listeners are set only when the chat's readable text is non-empty.
 */
package ai.welraro.android.sdk.messaging.viewholder;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.internal.DateFormatter;
import ai.welraro.android.sdk.widget.EmojiTextView;
import ai.welraro.android.sdk.widget.WelraroTextView;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

public class GeniusViewHolder extends MessageViewHolder {

    private WelraroTextView agentName;
    private EmojiTextView messageText2;
    private WelraroTextView timestampText2;
    private View card;
    private ImageButton infoButton;
    /**
     * Taken from the item view and used both to inflate the dialog layout and as the dialog's
     * context.
     */
    Context context;

    public GeniusViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        agentName = (WelraroTextView) itemView.findViewById(R.id.textViewAgent);
        messageText2 = (EmojiTextView) itemView.findViewById(R.id.textViewMessage);
        card = itemView.findViewById(R.id.card);
        infoButton = (ImageButton) itemView.findViewById(R.id.genius_info);
        timestampText2 = (WelraroTextView) itemView.findViewById(R.id.textViewTimestamp);
    }

    @Override
    public void bind(Chat chat) {

        // With empty readable text nothing is set, so the holder keeps whatever an earlier bind
        // put there.
        if (!chat.READABLE_TEXT.equals("")) {

            timestampText2.setText(DateFormatter.format(chat.getTimeStamp()));
            agentName.setText(R.string.genius);
            messageText2.setText(chat.READABLE_TEXT);

            infoButton.setVisibility(View.VISIBLE);
            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Inflating with a null root drops the layout's root layout params. That is
                    // acceptable here because AlertDialog supplies the container through setView.
                    View dialogView = LayoutInflater.from(context).inflate(R.layout.welraro_dialog_genius, null);

                    new AlertDialog.Builder(context)
                            .setView(dialogView)
                            .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .show();
                }
            });

            // A card tap builds the same dialog as the info button, and each tap creates a fresh
            // dialog instance.
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    View dialogView = LayoutInflater.from(context).inflate(R.layout.welraro_dialog_genius, null);

                    new AlertDialog.Builder(context)
                            .setView(dialogView)
                            .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .show();
                }
            });

        }
    }
}
