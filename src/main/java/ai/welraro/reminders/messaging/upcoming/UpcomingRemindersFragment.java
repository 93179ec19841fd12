/*
 * Shows the user's upcoming reminders as a list, or an empty state with three shortcut cards when
 * none are left. onCreateView builds the views, creates the presenter with this fragment as its
 * View and starts a first load without animation. The presenter then calls back through
 * showProgress, showUpcomingReminders or showEmptyState, hideProgress and showError. Between
 * onResume and onPause a local broadcast receiver waits for the reminder-table-changed action,
 * plays a sound and reloads with animation. Counts and up-navigation go to the host through
 * UpcomingRemindersListener, which the host sets with setUpcomingRemindersListener.
 */
package ai.welraro.reminders.messaging.upcoming;

import ai.welraro.android.sdk.data.api.model.Business;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.data.api.model.Reminder;
import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.messaging.ChatService;
import ai.welraro.reminders.R;
import ai.welraro.android.sdk.internal.AnalyticUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

public class UpcomingRemindersFragment extends Fragment implements UpcomingRemindersPresenter.View,
        UpcomingRemindersAdapter.ReminderSelectedListener {

    private UpcomingRemindersPresenter presenter;
    private RecyclerView rv_upcomingReminders;
    private ProgressBar pb_upcomingReminders;
    private UpcomingRemindersListener listener;
    private ScrollView sv_noRemindersContainer;
    private CardView cv_setWakeupReminder;
    private CardView cv_setDrinkWaterReminder;
    private CardView cv_setTodoReminder;
    private MediaPlayer mediaPlayer;
    /**
     * Action string that the receiver below listens for; it only fires while the fragment is
     * resumed.
     */
    private static final String REMINDER_COUNT_FILTER = "ai.welraro.android.sdk.reminder.REMINDER_TABLE_CHANGED";
    private boolean animateReminderCount;

    /**
     * Reacts to a change in the reminder table by playing the sound and reloading with animate set
     * to true. It is registered in onResume and unregistered in onPause, so it only runs while
     * mediaPlayer exists.
     */
    private BroadcastReceiver remindersCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            playSound();

            // To animate the count in the Activity
            reloadReminders(true);
            animateReminderCount = true;
        }
    };

    public UpcomingRemindersFragment() {
        // mandatory empty constructor
    }

    /**
     * Host callback. reminderCountUpdated gets today's count when it is above zero, -1 when
     * nothing is due today but something is due tomorrow or later, and 0 when nothing is left.
     */
    public interface UpcomingRemindersListener {
        void reminderCountUpdated(int count, boolean animate);

        void upPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upcoming_reminders, container, false);
        Toolbar toolbar = view.findViewById(R.id.navigation_bar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.upPressed();
                }
            }
        });
        rv_upcomingReminders = view.findViewById(R.id.upcoming_reminders_list);
        rv_upcomingReminders.setLayoutManager(new LinearLayoutManager(getContext()));
        pb_upcomingReminders = view.findViewById(R.id.upcoming_reminders_loading);
        TextView tv_noRemindersTitle = view.findViewById(R.id.no_reminders_title);
        TextView tv_noRemindersContent = view.findViewById(R.id.no_reminders_content);
        sv_noRemindersContainer = view.findViewById(R.id.no_reminders_container);
        cv_setWakeupReminder = view.findViewById(R.id.wake_up_call_reminder);
        cv_setDrinkWaterReminder = view.findViewById(R.id.drink_water_reminder);
        cv_setTodoReminder = view.findViewById(R.id.todo_list_reminder);

        // The presenter keeps this fragment as its View; the first load passes false so the count
        // is not animated on entry.
        presenter = new UpcomingRemindersPresenterImpl(this);
        presenter.loadUpComingReminders(false);

        // Character.toChars turns the code point into a String, which fills the format argument of
        // the title resource.
        String noRemindersTitle = getString(R.string.no_reminders_lined_up, new String(Character.toChars(0x1F3AF)));
        tv_noRemindersTitle.setText(noRemindersTitle);
        String noRemindersContent = getString(R.string.no_reminders_content);
        tv_noRemindersContent.setText(noRemindersContent);

        // Each shortcut card sends its own preset chat message through sendMessage, which then
        // hands control back to the host.
        cv_setDrinkWaterReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage(getString(R.string.drink_water_reminder_message));
            }
        });
        cv_setTodoReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage(getString(R.string.add_todo_message));
            }
        });
        cv_setWakeupReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage(getString(R.string.wake_up_reminder_message));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new player is created on every resume because onPause releases the previous one.
        mediaPlayer = MediaPlayer.create(getContext(), R.raw.reminder_set);

        IntentFilter remindersCountFilter = new IntentFilter(REMINDER_COUNT_FILTER);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(remindersCountReceiver,
                remindersCountFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(remindersCountReceiver);
        mediaPlayer.release();
    }

    /**
     * Looks up the Business named by the rembo_vianame string through DataHelper, wraps the
     * message in a Chat, sends it with ChatService and then asks the host to navigate up.
     */
    private void sendMessage(String message) {
        Business business = DataHelper.getBusiness(getString(R.string.rembo_vianame));
        Chat chat = new Chat(message, business, 1);
        ChatService.sendMessage(chat);
        if (listener != null) {
            listener.upPressed();
        }
    }

    public void setUpcomingRemindersListener(UpcomingRemindersListener listener) {
        this.listener = listener;
    }

    @Override
    public void showProgress() {
        pb_upcomingReminders.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        pb_upcomingReminders.setVisibility(View.GONE);
    }

    @Override
    public void showError(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a new adapter on every call, replacing the previous list. The host count follows the
     * listener rule: three reminders today report (3, animate); none today but two tomorrow report
     * (-1, animate); three empty buckets report (0, animate).
     */
    @Override
    public void showUpcomingReminders(UpcomingRemindersModel reminders, boolean animate) {
        sv_noRemindersContainer.setVisibility(View.GONE);
        rv_upcomingReminders.setVisibility(View.VISIBLE);
        UpcomingRemindersAdapter adapter = new UpcomingRemindersAdapter(reminders, this);
        rv_upcomingReminders.setAdapter(adapter);

        if (reminders != null) {
            if (reminders.getTodaysReminders() != null && reminders.getTodaysReminders().size() > 0) {
                listener.reminderCountUpdated(reminders.getTodaysReminders().size(), animate);
            } else if ((reminders.getTomorrowsReminders() != null && reminders.getTomorrowsReminders().size() > 0) ||
                    (reminders.getLaterReminders() != null && reminders.getLaterReminders().size() > 0)) {
                listener.reminderCountUpdated(-1, animate);
            } else {
                // No more reminders, hide toggle to upcoming reminders
                listener.reminderCountUpdated(0, animate);
            }
        }
    }

    /**
     * Called when the presenter returns no model; shows the shortcut cards and reports a count of
     * 0 without animation.
     */
    @Override
    public void showEmptyState() {
        sv_noRemindersContainer.setVisibility(View.VISIBLE);
        rv_upcomingReminders.setVisibility(View.GONE);

        // No more reminders, hide toggle to upcoming reminders
        listener.reminderCountUpdated(0, false);

    }

    /**
     * Shows the dialog in the activity's fragment manager under the tag "selected_reminder".
     */
    @Override
    public void showReminderSelectedDialog(Reminder reminder, String title, String subTitle) {
        SelectedReminderDialog dialog = SelectedReminderDialog.getInstance(reminder, title, subTitle);
        dialog.show(getActivity().getSupportFragmentManager(), "selected_reminder");
    }

    /**
     * Entry point for the broadcast receiver, which passes true so the host animates the count
     * change.
     */
    public void reloadReminders(boolean animate) {
        presenter.loadUpComingReminders(animate);
    }

    /**
     * The completion listener stops the player and prepares it again, so the next broadcast can
     * call start on the same instance. If prepare throws, the exception is logged and the player
     * is rebuilt.
     */
    private void playSound() {
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                try {
                    mediaPlayer.stop();
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    AnalyticUtils.logException(e);
                    handleMediaPlayerException();
                }
            }
        });
        mediaPlayer.start();
    }

    /**
     * Replaces the failed player with a new one built from the same raw resource, so later sounds
     * can still play.
     */
    private void handleMediaPlayerException() {
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = MediaPlayer.create(getContext(), R.raw.reminder_set);
    }

    /**
     * Adapter callback; it goes through the presenter, which calls showReminderSelectedDialog back
     * on this fragment.
     */
    @Override
    public void reminderSelected(Reminder reminder, String title, String subTitle) {
        presenter.reminderSelected(reminder, title, subTitle);
    }
}
