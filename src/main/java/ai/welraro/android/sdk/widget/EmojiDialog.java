/*
 * A dialog fragment that shows an HTML-rendered emoji, a title, an optional message and
 * sub-message, and one or two buttons. The factory methods store every text in the fragment's
 * arguments bundle, and onCreateDialog reads them back when it builds the AlertDialog. Because of
 * this, the content survives the fragment being recreated. Button taps dismiss the dialog and are
 * reported to the hosting context, which is cast to ButtonClickListener when the fragment is
 * attached.
 */
package ai.welraro.android.sdk.widget;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.StringUtils;
import ai.welraro.android.sdk.internal.Validate;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

@Keep
public class EmojiDialog extends DialogFragment {

    private static final String ARGS_EMOJI_CODE = "args_emoji_code";
    private static final String ARGS_TITLE = "args_title";
    private static final String ARGS_MESSAGE = "args_message";
    private static final String ARGS_SUB_MESSAGE = "args_sub_message";
    private static final String ARGS_CTA_TEXT = "args_cta_text";
    private static final String ARGS_NEUTRAL_CTA_TEXT = "args_neutral_cta_text";


    /**
     * Set in onAttach from the host context. It stays null when the host does not implement the
     * interface, and the button handlers then skip the callback.
     */
    ButtonClickListener clickListener;

    /**
     * This form never writes the neutral key, so onCreateDialog reads it back as null.
     */
    public static EmojiDialog getInstance(@NonNull String emojiCode, String title, String message, String subMessage, String ctaText) {
        EmojiDialog dialog = new EmojiDialog();
        Bundle args = new Bundle();
        args.putString(ARGS_EMOJI_CODE, emojiCode);
        args.putString(ARGS_TITLE, title);
        args.putString(ARGS_MESSAGE, message);
        args.putString(ARGS_SUB_MESSAGE, subMessage);
        args.putString(ARGS_CTA_TEXT, ctaText);
        dialog.setArguments(args);
        return dialog;
    }

    public static EmojiDialog getInstance(@NonNull String emojiCode, String title, String message, String subMessage, String positiveCtaText, String neutralCtaText) {
        EmojiDialog dialog = new EmojiDialog();
        Bundle args = new Bundle();
        args.putString(ARGS_EMOJI_CODE, emojiCode);
        args.putString(ARGS_TITLE, title);
        args.putString(ARGS_MESSAGE, message);
        args.putString(ARGS_SUB_MESSAGE, subMessage);
        args.putString(ARGS_CTA_TEXT, positiveCtaText);
        args.putString(ARGS_NEUTRAL_CTA_TEXT, neutralCtaText);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A failed cast is logged rather than rethrown, so a host without the interface can
            // still show the dialog, just without callbacks.
            clickListener = (ButtonClickListener) context;
        } catch (ClassCastException e) {
            AnalyticUtils.logException(e);
        }
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent because the AlertDialog takes ownership of the view through
        // setView.
        View v = inflater.inflate(R.layout.welraro_dialog_emoji, null);
        TextView emojiCodeTextView = (TextView) v.findViewById(R.id.emoji_code_message);
        TextView titleTextView = (TextView) v.findViewById(R.id.emoji_dialog_title);
        TextView msgTextView = (TextView) v.findViewById(R.id.emoji_dialog_message);
        TextView subMsgTextView = (TextView) v.findViewById(R.id.emoji_dialog_submessage);

        Bundle args = getArguments();
        String emojiCode = args.getString(ARGS_EMOJI_CODE);
        String title = args.getString(ARGS_TITLE);
        String msg = args.getString(ARGS_MESSAGE);
        String subMsg = args.getString(ARGS_SUB_MESSAGE);
        String ctaText = args.getString(ARGS_CTA_TEXT);
        String neutralCtaText = args.getString(ARGS_NEUTRAL_CTA_TEXT);

        emojiCodeTextView.setText(StringUtils.fromHtml(emojiCode));
        titleTextView.setText(title);

        // Only a non-null argument makes its view visible and fills it. For null, the view keeps
        // whatever visibility the layout gives it.
        if (null != msg) {
            msgTextView.setVisibility(View.VISIBLE);
            msgTextView.setText(StringUtils.fromHtml(msg));
        }
        if (null != subMsg) {
            subMsgTextView.setVisibility(View.VISIBLE);
            subMsgTextView.setText(StringUtils.fromHtml(subMsg));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(v);
        builder.setPositiveButton(ctaText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Dismissal is skipped while the activity is finishing, but the listener below is
                // still called in that case.
                if (null != dialog && !getActivity().isFinishing()) {
                    dialog.dismiss();
                }

                if (null != clickListener) clickListener.onPositiveButtonClicked();
            }
        });

        // The neutral button and its callback exist only when Validate.notNullNonEmpty accepts the
        // neutral text.
        if (Validate.notNullNonEmpty(neutralCtaText)) {
            builder.setNeutralButton(neutralCtaText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (null != dialog && !getActivity().isFinishing()) {
                        dialog.dismiss();
                    }
                    if (null != clickListener) clickListener.onNeutralButtonClicked();
                }
            });
        }
        return builder.create();
    }

    /**
     * Implemented by the hosting context. The positive method runs on every positive tap, and the
     * neutral method runs only when a neutral button was added.
     */
    @Keep
    public interface ButtonClickListener {
        void onPositiveButtonClicked();

        void onNeutralButtonClicked();
    }

}
