/*
 * Drives a reminder call screen by reacting to the view's call events and telling the view what to
 * show or close. Per-call state (timer seconds, audio completion, error reason) lives in fields
 * and is sent with each status through sendAnalytics, so what an event reports depends on which
 * events came before it. The view reference is cleared by destroy, and some handlers check it
 * before use. Snooze choices must be shown before one can be picked, because showSnoozeOptions
 * fills the array that onSnoozeSelected reads.
 */
package ai.welraro.android.sdk.reminder;

import ai.welraro.android.sdk.AnalyticsManager;
import ai.welraro.android.sdk.data.api.model.Business;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.data.api.model.Reminder;
import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.internal.Validate;
import ai.welraro.android.sdk.messaging.ChatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class CallReminderPresenterImpl implements ReminderPresenter {
    private ReminderView view;
    private Reminder reminder;
    /**
     * Minute values split from the reminder's comma-separated snooze string; null until
     * showSnoozeOptions runs.
     */
    private String[] snoozeOptions;
    private String timerFormat;
    private boolean muted;
    private boolean speakerOn;
    /**
     * Reported as error_state in every analytics event; "-1" until setErrorState supplies a
     * reason.
     */
    private String errorState;
    private boolean audioCompleted;
    /**
     * Seconds the call has run; -1 in analytics means the call never started, onCallStarted sets 0
     * and each tick adds one.
     */
    private int callDurationSeconds;
    private String cancelText;
    private String messageFormat;

    CallReminderPresenterImpl(ReminderView view, Reminder reminder, String callerName, String cancelText, String messageFormat) {
        this.reminder = reminder;
        this.view = view;
        this.cancelText = cancelText;
        this.messageFormat = messageFormat;

        if(reminder != null) {
            view.showImage(reminder.getDisplayImageUrl());
            view.showDetails(callerName, reminder.getDisplayTitle(), reminder.getDisplaySubtitle());
        } else {
            // With a null reminder sendAnalytics cannot read reminder fields, so no analytics are
            // sent; the activity finishes the screen.
            resetControls();
        }

        muted = false;
        speakerOn = false;
        errorState = "-1";
        audioCompleted = false;
        callDurationSeconds = -1;
    }

    @Override
    public void onCallDismissed() {
        sendAnalytics("call_dismissed");
        resetControls();
    }

    @Override
    public void onCallSnoozed() {
        sendAnalytics("call_snoozed");
        resetControls();
    }

    /**
     * Hides both option panels before closing so nothing stays open; shared by the dismiss,
     * snooze, no-answer, pause and null-reminder paths.
     */
    private void resetControls() {
        view.hideCallOptions();
        view.hideSnoozeChoices();
        view.closeView();
    }

    @Override
    public void onCallStarted(String timerFormat) {
        view.hideCallOptions();
        view.hideSnoozeChoices();

        this.timerFormat = timerFormat;
        callDurationSeconds = 0;
        view.startTimer();
    }

    /**
     * Builds one reminder_set event from the reminder and the current call state; the reminder
     * must be non-null since its fields are read without a check.
     */
    void sendAnalytics(String reminderStatus) {
        Map<String, Object> params = new HashMap<>();
        params.put("purpose", reminder.getType());
        params.put("reminder_status", reminderStatus);

        params.put("call_duration", callDurationSeconds);
        params.put("audio_completed", audioCompleted);

        params.put("is_recurring", reminder.isDailyRecurring());
        params.put("is_time_recurring", reminder.isHourlyRecurring());
        String recurrenceMessage = reminder.getReadableCronPattern();

        // A missing or empty readable pattern is sent as "-1", matching the other unset markers.
        if(!Validate.notNullNonEmpty(recurrenceMessage)) {
            recurrenceMessage = "-1";
        }
        params.put("recurrence_message", recurrenceMessage);

        params.put("offline_call", true);
        params.put("error_state", errorState);

        AnalyticsManager.sendEvent("reminder_set", params);
    }

    @Override
    public void onCallNoAnswer() {
        // The event goes out even when the view is gone; only the error and close steps need the
        // view.
        sendAnalytics("call_no-answer");

        if(view != null) {
            view.showError("Called Missed");
            resetControls();
        }
    }

    @Override
    public void showSnoozeOptions() {
        String options = reminder.getSnoozeOptions();
        // For "5,10" this yields "Call me after 5 minutes" and "Call me after 10 minutes"; a null
        // or empty string yields no entries.
        ArrayList<String> snoozeDisplayOptions = new ArrayList<>(options == null ? 0 : options.length());
        if(Validate.notNullNonEmpty(options)) {
            snoozeOptions = options.split(",");
            for(String option : snoozeOptions) {
                snoozeDisplayOptions.add(String.format("Call me after %s minutes", option));
            }
        }

        // The cancel text goes last, so positions before it still index snoozeOptions and the
        // adapter can treat the final item as cancel.
        if(reminder.shouldAllowCancel()) {
            snoozeDisplayOptions.add(cancelText);
        }

        view.showSnoozeChoices(snoozeDisplayOptions, reminder.shouldAllowCancel());
    }

    @Override
    public void resume() {
        // Timeout setup and analytics need the reminder; with none, the constructor has already
        // closed the view.
        if(reminder != null) {
            long callTimeout = reminder.getCallTimeout();
            view.setCallTimeout(callTimeout);

            view.showCallInProgress();
            sendAnalytics("call_received");
        }
    }

    @Override
    public void pause() {
        // Leaving the screen stops the count and closes the view rather than keeping a paused call
        // on screen.
        view.stopTimer();
        resetControls();
    }

    @Override
    public void stop() {

    }

    @Override
    public void destroy() {
        // Handlers that check view for null do nothing after this until setView supplies a new
        // one.
        view = null;
    }

    @Override
    public void setView(ReminderView mView) {
        view = mView;
    }

    @Override
    public void onTimerTick() {
        if(view != null) {
            // Counts only while a view exists. At 75 seconds the format gets 1 and 15, so a format
            // such as %02d:%02d shows 01:15.
            callDurationSeconds++;
            String timerText = String.format(timerFormat, callDurationSeconds / 60, callDurationSeconds % 60);
            view.updateTimer(timerText);
        }
    }

    @Override
    public void onCallCompleted() {
        sendAnalytics("call_completed");
        if(view != null) {
            view.stopTimer();
            view.closeView();
        }
    }

    @Override
    public void onCancelClicked() {
        if(view != null) {
            view.openChat();
        }
    }

    @Override
    public void onSnoozeSelected(int i) {
        if(view != null) {
            // Entries may carry spaces after commas, so the value is trimmed before parsing; a
            // non-numeric entry throws NumberFormatException. Position i follows the split order,
            // and the trailing cancel row is routed elsewhere by the view holder.
            int snoozeOption = Integer.parseInt(snoozeOptions[i].trim());
            view.snoozeCall(snoozeOption, reminder.getId());
        }
    }

    @Override
    public void onSendMessageClicked() {
        Business business = DataHelper.getBusiness(reminder.getBusinessViaName());

        // Arguments fill messageFormat in the order title, id, type; Locale.ENGLISH keeps number
        // formatting independent of the device locale.
        String messageText = String.format(Locale.ENGLISH, messageFormat, reminder.getDisplayTitle(), reminder.getId(), reminder.getType());

        ChatService.sendMessage(new Chat(messageText, business, 1));

        view.closeView();
    }

    @Override
    public void onToggleMute() {
        // The presenter owns the toggle state and pushes the new value, so the view only mirrors
        // it.
        muted = !muted;
        view.setMuted(muted);
    }

    @Override
    public void onToggleSpeaker() {
        speakerOn = !speakerOn;
        view.setSpeakerOn(speakerOn);
    }

    @Override
    public void setErrorState(String reason) {
        errorState = reason;
    }

    @Override
    public void onAudioCompleted() {
        audioCompleted = true;
    }
}
