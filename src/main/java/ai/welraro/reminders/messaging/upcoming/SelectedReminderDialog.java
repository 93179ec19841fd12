/*
 * Pops up the details of a selected reminder and lets the user delete or change it by sending a
 * chat message. getInstance copies the reminder's fields into the fragment's argument Bundle, and
 * onCreateDialog reads them back to fill the layout and build both messages. Either action button
 * sends its message through ChatService, tells the host through ReminderModifiedListener and
 * closes the dialog. The close icon only dismisses it. The host activity is expected to implement
 * the listener, which onAttach picks up.
 */
package ai.welraro.reminders.messaging.upcoming;

import ai.welraro.android.sdk.data.api.model.Business;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.data.api.model.Reminder;
import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.messaging.ChatService;
import ai.welraro.reminders.R;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.reminders.utils.StringUtils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class SelectedReminderDialog extends DialogFragment {

    private static final String ARGS_DIALOG_TITLE = "args_dialog_title";
    private static final String ARGS_DIALOG_SUBTITLE = "args_dialog_sub_title";
    private static final String ARGS_DIALOG_READABLE_CRON = "args_dialog_readable_cron";
    private static final String ARGS_REMINDER_ID = "args_dialog_remidner_id";
    private static final String ARGS_REMINDER_VIA_NAME = "args_dialog_via_name";
    private static final String ARGS_REMINDER_TITLE = "args_reminder_title";
    private static final String ARGS_REMINDER_TYPE = "args_reminder_type";

    /**
     * Taken from the hosting context in onAttach, and called after either message is sent.
     */
    private ReminderModifiedListener listener;

    public interface ReminderModifiedListener {
        void reminderModified();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface only causes the exception to be logged, not
        // rethrown, and the listener stays null.
        try{
            listener = (ReminderModifiedListener) context;
        } catch (ClassCastException cce) {
            AnalyticUtils.logException(cce);
        }
    }

    /**
     * Arguments are used instead of constructor fields so that the values survive when the
     * framework recreates the fragment. The title and subtitle are the texts already shown in the
     * list row, while the reminder's own display title goes into the messages.
     */
    public static SelectedReminderDialog getInstance(@NonNull Reminder reminder, String title, String subTitle) {
        SelectedReminderDialog dialog = new SelectedReminderDialog();
        Bundle bundle = new Bundle();
        bundle.putString(ARGS_DIALOG_TITLE, title);
        bundle.putString(ARGS_DIALOG_SUBTITLE, subTitle);
        bundle.putString(ARGS_DIALOG_READABLE_CRON, reminder.getReadableCronPattern());
        // The id is stored as text because the message templates take it as a string.
        bundle.putString(ARGS_REMINDER_ID, Long.toString(reminder.getId()));
        bundle.putString(ARGS_REMINDER_VIA_NAME, reminder.getBusinessViaName());
        bundle.putString(ARGS_REMINDER_TITLE, reminder.getDisplayTitle());
        bundle.putString(ARGS_REMINDER_TYPE, reminder.getType());
        dialog.setArguments(bundle);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_reminder_selected, null);

        TextView tv_title = (TextView) view.findViewById(R.id.title),
                tv_subTitle = (TextView) view.findViewById(R.id.sub_title),
                tv_readableCron = (TextView) view.findViewById(R.id.cron_readable);

        ImageView iv_close = (ImageView) view.findViewById(R.id.close),
                iv_recurring = (ImageView) view.findViewById(R.id.recurring);

        Bundle bundle = getArguments();
        String title = bundle.getString(ARGS_DIALOG_TITLE),
                subTitle = bundle.getString(ARGS_DIALOG_SUBTITLE),
                readableCron = bundle.getString(ARGS_DIALOG_READABLE_CRON),
                reminderId = bundle.getString(ARGS_REMINDER_ID),
                viaName = bundle.getString(ARGS_REMINDER_VIA_NAME),
                reminderTitle = bundle.getString(ARGS_REMINDER_TITLE),
                reminderType = bundle.getString(ARGS_REMINDER_TYPE);
        // The user id comes from the app's private preferences and is null when none was saved. It
        // is used only in the modify message.
        SharedPreferences sharedPreferences = getContext().getApplicationContext().getSharedPreferences("WELRARO_PREFERENCES", Context.MODE_PRIVATE);
        String userId = sharedPreferences.getString("USER_ID", null);

        tv_title.setText(title);
        tv_subTitle.setText(subTitle);
        // An empty readable cron pattern means the reminder does not repeat, so the recurring icon
        // and its text are both hidden.
        if (StringUtils.isEmpty(readableCron)) {
            iv_recurring.setVisibility(View.GONE);
            tv_readableCron.setVisibility(View.GONE);
        } else {
            iv_recurring.setVisibility(View.VISIBLE);
            tv_readableCron.setVisibility(View.VISIBLE);
            tv_readableCron.setText(String.format(getString(R.string.cron_pretext), readableCron));
        }

        // The resource templates take positional arguments: cancel takes title, id and type, and
        // modify takes title, id, user id and type. Both messages are built before the dialog is
        // shown, so the click handlers only send them.
        final String cancelString = getString(R.string.cancel_reminder),
                modifyString = getString(R.string.change_reminder),
                cancelMessage = String.format(cancelString, reminderTitle, reminderId, reminderType),
                modifyMessage = String.format(modifyString, reminderTitle, reminderId, userId, reminderType);

        // The business to message is looked up by the reminder's via name, and both buttons use
        // it.
        final Business business = DataHelper.getBusiness(viaName);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        dialogBuilder.setView(view);
        dialogBuilder.setPositiveButton(R.string.delete_reminder, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chat is sent first, then the host is told the reminder changed, then the
                // dialog closes.
                Chat chat = new Chat(cancelMessage, business, 1);
                ChatService.sendMessage(chat);
                listener.reminderModified();
                dialog.dismiss();
            }
        });
        dialogBuilder.setNeutralButton(R.string.modify_reminder, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Chat chat = new Chat(modifyMessage, business, 1);
                ChatService.sendMessage(chat);
                listener.reminderModified();
                dialog.dismiss();
            }
        });

        final Dialog dialog = dialogBuilder.create();

        // The custom close icon only dismisses the dialog. It sends nothing and does not call the
        // listener.
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        return dialog;
    }
}
