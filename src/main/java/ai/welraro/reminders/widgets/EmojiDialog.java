/*
 * Shows a dialog with an HTML-rendered emoji, a title, an optional message and sub-message, a
 * positive button and, optionally, a neutral one. The static factories put all texts into the
 * fragment's argument Bundle, and onCreateDialog reads them back to fill a custom layout. Because
 * they live in the arguments, the texts survive the fragment being re-created. The host context,
 * cast in onAttach, receives positive-button clicks through ButtonClickListener.
 */
package ai.welraro.reminders.widgets;

import ai.welraro.reminders.R;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.reminders.utils.StringUtils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

public class EmojiDialog extends DialogFragment {

    /**
     * Bundle keys used by both the factories and onCreateDialog; a factory must write each text
     * under the same key the dialog reads.
     */
    private static final String ARGS_EMOJI_CODE = "args_emoji_code";
    private static final String ARGS_TITLE      = "args_title";
    private static final String ARGS_MESSAGE    = "args_message";
    private static final String ARGS_SUB_MESSAGE= "args_sub_message";
    private static final String ARGS_CTA_TEXT   = "args_cta_text";
    private static final String ARGS_NEUTRAL_CTA_TEXT = "args_neutral_cta_text";

    /**
     * Bound in onCreateDialog from the inflated dialog_emoji layout.
     */
    private TextView tv_emojiIcon;
    private TextView tv_title;
    private TextView tv_message;
    private TextView tv_subMessage;

    /**
     * Null when the host doesn't implement the interface; a click then only dismisses the dialog.
     */
    private ButtonClickListener clickListener;

    /**
     * No neutral text is stored here, so the dialog reads null for it and shows no neutral button.
     */
    public static EmojiDialog getInstance(@NonNull String emojiCode,String title,String message,String subMessage, String ctaText) {
        EmojiDialog dialog = new EmojiDialog();
        Bundle bundle = new Bundle();
        bundle.putString(ARGS_EMOJI_CODE, emojiCode);
        bundle.putString(ARGS_TITLE, title);
        bundle.putString(ARGS_MESSAGE, message);
        bundle.putString(ARGS_SUB_MESSAGE, subMessage);
        bundle.putString(ARGS_CTA_TEXT, ctaText);
        dialog.setArguments(bundle);
        return dialog;
    }

    public static EmojiDialog getInstance(@NonNull String emojiCode,String title,String message,String subMessage, String positiveCtaText, String neutralCtaText) {
        EmojiDialog dialog = new EmojiDialog();
        Bundle bundle = new Bundle();
        bundle.putString(ARGS_EMOJI_CODE, emojiCode);
        bundle.putString(ARGS_TITLE, title);
        bundle.putString(ARGS_MESSAGE, message);
        bundle.putString(ARGS_SUB_MESSAGE, subMessage);
        bundle.putString(ARGS_CTA_TEXT, positiveCtaText);
        bundle.putString(ARGS_NEUTRAL_CTA_TEXT, neutralCtaText);
        dialog.setArguments(bundle);
        return dialog;
    }
    /**
     * Implemented by the host activity; onAttach looks for it on the context the fragment attaches
     * to.
     */
    public interface ButtonClickListener {
        public void onPositiveButtonClicked();
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that doesn't implement the interface throws ClassCastException, which is
            // logged; the listener stays null and nothing crashes.
            clickListener = (ButtonClickListener) context;
        } catch (ClassCastException cce) {
            AnalyticUtils.logException(cce);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because AlertDialog sets it as its content view.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_emoji, null);

        tv_emojiIcon = (TextView) view.findViewById(R.id.emoji_code_message);
        tv_title     = (TextView) view.findViewById(R.id.emoji_dialog_title);
        tv_message   = (TextView) view.findViewById(R.id.emoji_dialog_message);
        tv_subMessage= (TextView) view.findViewById(R.id.emoji_dialog_submessage);

        Bundle bundle = getArguments();
        final String emojiIcon = bundle.getString(ARGS_EMOJI_CODE);
        final String title = bundle.getString(ARGS_TITLE);
        final String message = bundle.getString(ARGS_MESSAGE);
        final String subMessage = bundle.getString(ARGS_SUB_MESSAGE);
        final String ctaText = bundle.getString(ARGS_CTA_TEXT);
        final String neutralCtaText = bundle.getString(ARGS_NEUTRAL_CTA_TEXT);

        // Passed through fromHtml, so an HTML character reference in the code renders as that
        // character.
        tv_emojiIcon.setText(StringUtils.fromHtml(emojiIcon));
        tv_title.setText(title);
        // Message and sub-message are made visible only when present; when null, they keep the
        // visibility set in the layout.
        if(message!=null)
        {
            tv_message.setVisibility(View.VISIBLE);
            tv_message.setText(StringUtils.fromHtml(message));
        }

        if(subMessage!=null)
        {
            tv_subMessage.setVisibility(View.VISIBLE);
            tv_subMessage.setText(StringUtils.fromHtml(subMessage));
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setView(view);
        dialogBuilder.setPositiveButton(ctaText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissal is skipped once the activity is finishing, but the listener below is
                // still called.
                if(dialog != null && !getActivity().isFinishing())
                    dialog.dismiss();

                if(clickListener!=null)
                    clickListener.onPositiveButtonClicked();
            }
        });
        // An empty or missing neutral text adds no neutral button.
        if(!StringUtils.isEmpty(neutralCtaText)) {
            // A null listener means a click just closes the dialog with no callback.
            dialogBuilder.setNeutralButton(neutralCtaText, null);
        }
        return dialogBuilder.create();
    }
}
