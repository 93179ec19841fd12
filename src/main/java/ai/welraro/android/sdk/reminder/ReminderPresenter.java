/*
 * Defines the contract between the reminder call screen and its presenter: the screen reports user
 * and playback events through ReminderPresenter, and the presenter drives the screen only through
 * ReminderView. Because the view sits behind an interface, setView can swap or restore it.
 */
package ai.welraro.android.sdk.reminder;

import ai.welraro.android.sdk.common.BasePresenter;
import ai.welraro.android.sdk.common.BaseView;

import java.util.List;

public interface ReminderPresenter extends BasePresenter {
    void setView(ReminderPresenter.ReminderView mView);

    void setErrorState(String reason);

    void onCallStarted(String timerFormat);

    void showSnoozeOptions();

    void onCallCompleted();

    void onCallNoAnswer();

    void onTimerTick();

    void onCancelClicked();

    /**
     * position indexes the snooze choices in the order shown, not counting a trailing cancel
     * entry.
     */
    void onSnoozeSelected(int position);

    void onSendMessageClicked();

    void onToggleMute();

    void onToggleSpeaker();

    void onCallDismissed();

    void onAudioCompleted();

    void onCallSnoozed();

    public interface ReminderView extends BaseView {

        void showImage(final String imageUrl);

        void showDetails(String name, String title, String subtitle);

        void startTimer();

        void stopTimer();

        void showSnoozeChoices(List<String> choices, boolean shouldAllowCancel);

        void hideCallOptions();

        void setMuted(boolean muted);

        void setSpeakerOn(boolean speakerOn);

        void openChat();

        void closeView();

        void updateTimer(String timerContent);

        void hideSnoozeChoices();

        void setCallTimeout(long seconds);

        void showCallInProgress();

        /**
         * Receives the parsed snooze length in minutes and the reminder's id.
         */
        void snoozeCall(int minutes, long reminderId);
    }
}
