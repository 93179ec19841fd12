/*
 * Models a scheduled reminder that is built either from JSON by Gson or from a stored database
 * row. Almost every field is final; only the base start time, the next reminder time and the call
 * status change after construction, through their setters. Reminders sort by their next occurrence
 * in milliseconds. A stored next time is parsed by ReminderAlarmScheduler, while a recurring
 * reminder without a call gets a fresh occurrence computed from its cron pattern and the current
 * time.
 */
package ai.welraro.android.sdk.data.api.model;

import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.reminder.ReminderAlarmScheduler;

import android.database.Cursor;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringDef;

import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

@Keep
public final class Reminder implements Comparable<Reminder> {

    /**
     * Call status values. Reminders built by Gson start at NOT_INITIATED, while rows keep whatever
     * their call_status column holds.
     */
    public static final String CALL_STATUS_NOT_INITIATED = "NOT_INITIATED";
    public static final String CALL_STATUS_DISMISSED = "DISMISSED";
    public static final String CALL_STATUS_PICKED_UP = "PICKED_UP";
    public static final String CALL_STATUS_BUSY = "BUSY";

    /**
     * A source-retention string def, so lint can limit setCallStatus arguments to the four
     * constants; nothing checks them at run time.
     */
    @Keep
    @StringDef({CALL_STATUS_NOT_INITIATED, CALL_STATUS_PICKED_UP, CALL_STATUS_DISMISSED, CALL_STATUS_BUSY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CallStatus {}

    @SerializedName("id")
    private final long id;

    @SerializedName("type")
    private final String type;

    @SerializedName("active")
    private final boolean active;

    @SerializedName("cron")
    private final String cronPattern;

    @SerializedName("display_title")
    private final String displayTitle;

    @SerializedName("display_image_url")
    private final String displayImageUrl;

    @SerializedName("allow_snooze")
    private final boolean allowSnooze;

    @SerializedName("allow_cancel")
    private final boolean allowCancel;

    @SerializedName("allow_repeat")
    private final boolean allowRepeat;

    @SerializedName("end_time")
    private final String endTime;

    @SerializedName("audio_message_url")
    private final String audioMessageUrl;

    @SerializedName("call_timeout")
    private final int callTimeout;

    @SerializedName("first_occurrence_time")
    private final String firstOccurrenceTime;

    @SerializedName("snooze_options")
    private final String snoozeOptions;

    @SerializedName("update_audio_message")
    private final boolean shouldUpdateAudioMessage;

    @SerializedName("is_hourly_recurring")
    private final boolean isHourlyRecurring;

    @SerializedName("is_daily_recurring")
    private final boolean isDailyRecurring;

    @SerializedName("cron_readable")
    private final String readableCronPattern;

    @SerializedName("display_subtitle")
    private final String displaySubtitle;

    @SerializedName("will_receive_call")
    private final boolean willReceiveCall;

    @SerializedName("via_name")
    private final String businessViaName;

    /**
     * These three fields are not final because they change after loading. They have no
     * SerializedName, so Gson only fills them from keys spelled like the field names.
     */
    private String baseStartTime;

    private String nextReminderTime;

    private String callStatus;


    /**
     * Rebuilds a reminder from a row by column name. Boolean columns count as true only when the
     * stored integer is exactly 1. There are no columns for the first occurrence time or the
     * audio-update flag, so these come back as null and false.
     */
    public Reminder(Cursor c) {
        this.id = c.getLong(c.getColumnIndex("_id"));
        this.type = c.getString(c.getColumnIndex("type"));
        this.active = c.getInt(c.getColumnIndex("active")) == 1;
        this.cronPattern = c.getString(c.getColumnIndex("cron_pattern"));
        this.displayTitle = c.getString(c.getColumnIndex("display_title"));
        this.displayImageUrl = c.getString(c.getColumnIndex("display_image_url"));
        this.allowSnooze = c.getInt(c.getColumnIndex("allow_snooze")) == 1;
        this.allowCancel = c.getInt(c.getColumnIndex("allow_cancel")) == 1;
        this.allowRepeat = c.getInt(c.getColumnIndex("allow_repeat")) == 1;
        this.endTime = c.getString(c.getColumnIndex("end_time"));
        this.baseStartTime = c.getString(c.getColumnIndex("base_start_time"));
        this.nextReminderTime = c.getString(c.getColumnIndex("next_reminder_time"));
        this.audioMessageUrl = c.getString(c.getColumnIndex("audio_message_url"));
        this.snoozeOptions = c.getString(c.getColumnIndex("snooze_options"));
        this.callTimeout = c.getInt(c.getColumnIndex("call_timeout"));
        this.isHourlyRecurring = c.getInt(c.getColumnIndex("is_hourly_recurring")) == 1;
        this.isDailyRecurring = c.getInt(c.getColumnIndex("is_daily_recurring")) == 1;
        this.callStatus = c.getString(c.getColumnIndex("call_status"));
        this.readableCronPattern = c.getString(c.getColumnIndex("readable_cron_pattern"));
        this.displaySubtitle = c.getString(c.getColumnIndex("display_subtitle"));
        this.willReceiveCall = c.getInt(c.getColumnIndex("will_receive_call")) == 1;
        this.businessViaName = c.getString(c.getColumnIndex("via_name"));
        this.firstOccurrenceTime = null;
        this.shouldUpdateAudioMessage = false;
    }


    /**
     * Gson uses this constructor, so these values remain for any key the JSON lacks: a call
     * timeout of 30, NOT_INITIATED status and willReceiveCall true. Gson then sets the final
     * fields through reflection.
     */
    private Reminder() {
        this.id = 0;
        this.type = null;
        this.active = false;
        this.cronPattern = null;
        this.displayTitle = null;
        this.displayImageUrl = null;
        this.allowSnooze = false;
        this.allowCancel = false;
        this.allowRepeat = false;
        this.endTime = null;
        this.audioMessageUrl = null;
        this.callTimeout = 30;
        this.firstOccurrenceTime = null;
        this.snoozeOptions = null;
        this.shouldUpdateAudioMessage = false;
        this.isHourlyRecurring = false;
        this.isDailyRecurring = false;
        this.callStatus = CALL_STATUS_NOT_INITIATED;
        this.readableCronPattern = null;
        this.displaySubtitle = null;
        this.willReceiveCall = true;
        this.businessViaName = null;
    }

    public long getId() {
        return this.id;
    }

    public String getType() {
        return this.type;
    }

    public boolean isActive() {
        return this.active;
    }

    public String getCronPattern() {
        return this.cronPattern;
    }

    public String getDisplayTitle() {
        return this.displayTitle;
    }

    public String getDisplayImageUrl() {
        return this.displayImageUrl;
    }

    public boolean shouldAllowSnooze() {
        return this.allowSnooze;
    }

    public boolean shouldAllowCancel() {
        return this.allowCancel;
    }

    public boolean shouldAllowRepeat() {
        return this.allowRepeat;
    }

    public String getNextReminderTime() {
        return this.nextReminderTime;
    }

    public String getBaseStartTime() {
        return this.baseStartTime;
    }

    public String getEndTime() {
        return this.endTime;
    }

    /**
     * Always null for reminders loaded from a row.
     */
    public String getFirstOccuranceTime() {
        return this.firstOccurrenceTime;
    }

    public String getAudioMessageUrl() {
        return this.audioMessageUrl;
    }

    public int getCallTimeout() {
        return this.callTimeout;
    }

    public boolean isHourlyRecurring() {
        return this.isHourlyRecurring;
    }

    public boolean isDailyRecurring() {
        return this.isDailyRecurring;
    }

    public void setNextReminderTime(String nextReminderTime) {
        this.nextReminderTime = nextReminderTime;
    }

    public void setBaseStartTime(String baseStartTime) {
        this.baseStartTime = baseStartTime;
    }

    public String getSnoozeOptions() {
        return this.snoozeOptions;
    }

    public boolean shouldUpdateAudioMessage() {
        return this.shouldUpdateAudioMessage;
    }

    public String getCallStatus() {
        return this.callStatus;
    }

    /**
     * Stores the string as given; the annotation is only checked by lint.
     */
    public void setCallStatus(@CallStatus String callStatus) {
        this.callStatus = callStatus;
    }

    /**
     * True when the daily or the hourly flag is set; it decides which branch
     * calculateNextOccurance takes.
     */
    public boolean isRecurring() {
        return this.isDailyRecurring || this.isHourlyRecurring;
    }

    public String getReadableCronPattern() {
        return readableCronPattern;
    }

    public String getDisplaySubtitle() {
        return displaySubtitle;
    }

    public boolean willReceiveCall() {
        return willReceiveCall;
    }

    public String getBusinessViaName() {
        return businessViaName;
    }

    @Override
    public int compareTo(@NonNull Reminder o) {
        // Sorts in ascending order of next occurrence. A reminder whose time cannot be found
        // counts as 0 and sorts first. For recurring reminders without a call the value depends on
        // the clock, so it is recomputed on every comparison and can shift during a long sort.
        return Long.compare(calculateNextOccurance(this), calculateNextOccurance(o));
    }

    /**
     * For recurring reminders without a call, the next occurrence is computed from the cron pattern
     * starting at the current time; otherwise the stored next reminder time is used.
     *
     * @return next occurrence time in millis
     */
    private long calculateNextOccurance(Reminder reminder) {
        long nextOccuranceTime;
        // Non-recurring reminders, and recurring ones that will receive a call, use the stored
        // next reminder time; when parseTime returns null the time counts as 0.
        if (!reminder.isRecurring() || reminder.willReceiveCall()) {
            Date d = ReminderAlarmScheduler.parseTime(reminder.getNextReminderTime());
            nextOccuranceTime = d != null ? d.getTime() : 0;
        } else {
            Calendar now = new GregorianCalendar();
            // The current time is formatted to a string because computeNextCalendar takes the
            // start time as text. No next occurrence counts as 0, like an unparsed stored time.
            String currentTime = WelraroCache.INSTANCE.getyyyyMMddTHHmmssSdf().format(now.getTime());
            Calendar nextOccuranceCalendar = ReminderAlarmScheduler.computeNextCalendar(currentTime, reminder.getEndTime(), reminder.getCronPattern(), reminder.isDailyRecurring(), false);
            nextOccuranceTime = nextOccuranceCalendar != null ? nextOccuranceCalendar.getTimeInMillis() : 0;
        }
        return nextOccuranceTime;
    }
}
