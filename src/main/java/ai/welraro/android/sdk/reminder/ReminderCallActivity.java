/*
 * Shows a full-screen incoming-call screen for a reminder, opened by the alarm PendingIntent with
 * an int _id extra. It wakes the display, loads the reminder from ReminderDao and drives a
 * CallReminderPresenterImpl, which calls back through the ReminderView methods. Those callbacks
 * ring and vibrate, answer with a per-second timer and audio playback, offer snooze choices,
 * snooze and close. onPause hands the reminder to ReminderService for its next occurrence unless a
 * snooze was saved, and onStop releases the MediaPlayer.
 */
package ai.welraro.android.sdk.reminder;

import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.InitData;
import ai.welraro.android.sdk.LogUtils;
import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.SdkBaseActivity;
import ai.welraro.android.sdk.common.Common;
import ai.welraro.android.sdk.data.api.model.Reminder;
import ai.welraro.android.sdk.data.local.ReminderDao;
import ai.welraro.android.sdk.image.ImageLoader;
import ai.welraro.android.sdk.image.ImageLoadingOptions;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.AndroidUtils;
import ai.welraro.android.sdk.internal.DatabaseQuery;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.sync.AsyncRunner;

import android.Manifest;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class ReminderCallActivity extends SdkBaseActivity implements ReminderPresenter.ReminderView,
        ReminderOptionsAdapter.OptionListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    /**
     * Created in onCreate and set to null in onDestroy; both runnables check for null, so a late
     * post does nothing.
     */
    ReminderPresenter presenter;
    Handler handler;
    /**
     * Carries only the no-answer timeout. Each setCallTimeout creates it anew, and hideCallOptions
     * clears it.
     */
    Handler timerHandler;
    /**
     * Recreated by preparePlayer on each stream switch; onPrepared starts it.
     */
    MediaPlayer mediaPlayer;

    private TextView displayText;
    private TextView callerText;
    private TextView reminderContentText;
    private TextView callTimerText;
    private ImageView displayImage;
    private ImageButton answerButton;
    private ImageButton cutButton;
    private ImageButton optionsButton;
    private ImageButton hangupButton;
    private ImageButton closeOptionsButton;
    private ProgressBar snoozeProgress;
    private RecyclerView optionsList;
    private ImageView speakerButton;
    private ImageView muteButton;
    private View imageOverlay;
    private Ringtone ringtone;
    private Vibrator vibrator;
    private Reminder reminder;
    /**
     * Path of the recorded audio for this reminder, or null when the file is missing so the
     * bundled default audio plays.
     */
    private String audioPath;
    /**
     * Milliseconds into the audio. It is saved before a stream switch, restored by onPrepared and
     * reset to 0 by prepareAudio.
     */
    private int playbackPosition;
    /**
     * Becomes true in onAttachedToWindow; closeView and the onPause hand-off act only after that.
     */
    private boolean attachedToWindow;

    boolean timerRunning = false;
    /**
     * startTimer runs this once right away. It then reposts itself every 1000 ms on handler while
     * timerRunning is true and a presenter exists, so clearing the flag ends the chain even if a
     * post is pending.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            if (timerRunning && presenter != null) {
                presenter.onTimerTick();
                handler.postDelayed(timerRunnable, 1000);
            }
        }
    };

    /**
     * Posted by setCallTimeout; if it fires before hideCallOptions removes it, the presenter
     * treats the call as unanswered.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (presenter != null)
                presenter.onCallNoAnswer();
        }
    };

    /**
     * Set once a snooze is saved, so onPause does not also ask ReminderService for the next
     * occurrence.
     */
    private boolean snoozed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.logD("OfflineReminders", "ReminderCallActivity - onCreate");
        // An alarm can launch this screen in a new process, so the SDK is initialised before
        // ReminderDao and other SDK classes are used.
        if (!WelraroLib.isInitialized()) {
            Common.getInstance().setApplicationContext(getApplicationContext());
            final InitData initData = new InitData.Builder(getApplication()).build();
            WelraroLib.init(initData);
        }
        setContentView(R.layout.welraro_activity_reminder_call);

        // These window flags turn the display on, show the screen over the lock screen and keep
        // the display on during the call.
        getWindow().addFlags(LayoutParams.FLAG_TURN_SCREEN_ON | LayoutParams.FLAG_DISMISS_KEYGUARD
                | LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent launchIntent = getIntent();
        final int reminderId = launchIntent.getIntExtra("_id", -1);
        // -1 is the value when the launch intent carries no _id extra.
        if (reminderId == -1) {
            finish();
        }

        speakerButton = (ImageView) findViewById(R.id.speaker);
        muteButton = (ImageView) findViewById(R.id.mute);
        // Alpha 51 of 255 shows speaker and mute dimmed until the call is answered; startTimer
        // raises both to 186.
        speakerButton.setImageAlpha(51);
        muteButton.setImageAlpha(51);
        // The mute view forwards to onToggleSpeaker and the speaker view to onToggleMute. The
        // presenter answers through setSpeakerOn, which shades the mute view, and through
        // setMuted, which shades the speaker view and switches the stream.
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onToggleSpeaker();
            }
        });

        speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onToggleMute();
            }
        });

        displayText = (TextView) findViewById(R.id.display_text);
        callerText = (TextView) findViewById(R.id.caller);
        reminderContentText = (TextView) findViewById(R.id.reminder_content);
        callTimerText = (TextView) findViewById(R.id.call_timer);
        displayImage = (ImageView) findViewById(R.id.display_image);
        imageOverlay = findViewById(R.id.display_image_overlay);
        optionsList = (RecyclerView) findViewById(R.id.options_list);
        snoozeProgress = (ProgressBar) findViewById(R.id.setting_snooze);
        snoozeProgress.setVisibility(View.GONE);

        answerButton = (ImageButton) findViewById(R.id.answer_call);
        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onCallStarted(getString(R.string.call_duration));
            }
        });

        cutButton = (ImageButton) findViewById(R.id.cut_call);
        cutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onCallDismissed();
            }
        });

        optionsButton = (ImageButton) findViewById(R.id.call_options);
        optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.showSnoozeOptions();
            }
        });

        hangupButton = (ImageButton) findViewById(R.id.hangup_call);
        hangupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onCallCompleted();
            }
        });
        closeOptionsButton = (ImageButton) findViewById(R.id.close_options);
        closeOptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onCancelClicked();
            }
        });

        // Starts in the ringing layout: answer, decline and options are visible, while the options
        // list and hang-up are hidden.
        setCallControlsVisible(true);

        optionsList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        optionsList.setHasFixedSize(true);

        String appName = AndroidUtils.getAppName();
        // The caller label is the caller_name format filled with the app name.
        String callerName = String.format(getString(R.string.caller_name), appName);

        // This is null when no reminder is stored under the id; the presenter is still built with
        // it before the check below.
        reminder = ReminderDao.getInstance().getReminder(reminderId);
        handler = new Handler();
        String cancelTitle = getString(R.string.welraro_calling_screen_cancel_reminder);
        String message = getString(R.string.welraro_calling_screen_cancel_reminder_message);
        presenter = new CallReminderPresenterImpl(this, reminder, callerName, cancelTitle, message);
        // The presenter cannot close a view that is not attached yet, so a reminder that is not
        // found finishes the screen here.
        if (reminder == null) {
            finish();
        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The view is attached again on every resume, before resume(), so presenter callbacks
        // reach this instance.
        presenter.setView(this);
        presenter.resume();
    }


    @Override
    protected void onPause() {
        super.onPause();
        presenter.pause();
        // Leaving the shown screen without a snooze hands the reminder id to ReminderService,
        // which schedules the next occurrence.
        if (attachedToWindow && !snoozed) {
            LogUtils.logD("OfflineReminders", "Starting Service");
            Intent serviceIntent = new Intent(this, ReminderService.class);
            serviceIntent.putExtra("_id", reminder.getId());
            startService(serviceIntent);
        }
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showDetails(String caller, String display, String reminderContent) {
        callerText.setText(caller);
        displayText.setText(display);
        reminderContentText.setText(reminderContent);
    }

    @Override
    public void showImage(String imageUrl) {
        ImageLoadingOptions options = new ImageLoadingOptions.Builder().load(imageUrl).build();
        ImageLoader.downloadInto(displayImage, options);
    }

    @Override
    public void showCallInProgress() {
        // Vibration is used only when the host app declares the VIBRATE permission and the device
        // has a vibrator.
        if (AndroidUtils.hasPermissionInManifest(getApplicationContext(), Manifest.permission.VIBRATE)) {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (vibrator.hasVibrator()) {
                // Pattern {400, 200} with repeat index 0 waits 400 ms, vibrates 200 ms, then loops
                // until vibrator.cancel().
                long[] pattern = {400, 200};
                vibrator.vibrate(pattern, 0);
            }
        }
        // Plays the default phone ringtone until hideSnoozeChoices stops it.
        ringtone = RingtoneManager.getRingtone(ReminderCallActivity.this,
                RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE));
        ringtone.play();
    }

    @Override
    public void hideSnoozeChoices() {
        // Stops the ringing and vibration from showCallInProgress; the null checks cover the case
        // where it never ran.
        if (vibrator != null && vibrator.hasVibrator())
            vibrator.cancel();
        if (ringtone != null && ringtone.isPlaying())
            ringtone.stop();
    }

    @Override
    public void setCallTimeout(long timeoutSecs) {
        timerHandler = new Handler();
        // Example: timeoutSecs 30 posts timeoutRunnable after 30 * 1000 = 30000 ms.
        timerHandler.postDelayed(timeoutRunnable, timeoutSecs * 1000);
    }

    @Override
    public void hideCallOptions() {
        // Removes the pending no-answer timeout, so an answered or dismissed call is not later
        // reported as unanswered.
        if (timerHandler != null) {
            timerHandler.removeCallbacks(timeoutRunnable);
            timerHandler = null;
        }
    }

    @Override
    public void startTimer() {
        callTimerText.setText(R.string.call_duration_start);
        timerRunning = true;
        timerRunnable.run();
        // Switches to the in-call layout, where hang-up is the only call button left and speaker
        // and mute become brighter.
        hangupButton.setVisibility(View.VISIBLE);
        answerButton.setVisibility(View.GONE);
        cutButton.setVisibility(View.GONE);
        optionsButton.setVisibility(View.GONE);
        speakerButton.setImageAlpha(186);
        muteButton.setImageAlpha(186);
        prepareAudio();
    }

    private void prepareAudio() {
        playbackPosition = 0;
        // The stored recording is preferred; when the path has no file, audioPath becomes null and
        // preparePlayer falls back to the bundled raw audio.
        audioPath = ReminderDao.getInstance().getAudioFilePath(this, reminder.getId());
        File audioFile = new File(audioPath);
        if (!audioFile.exists()) {
            LogUtils.logD("OfflineReminders", "Audio does not exist for this reminder. Playing default");
            audioPath = null;
        }
        // Stream value 0 is used for the first playback; setMuted later switches between
        // STREAM_MUSIC and STREAM_VOICE_CALL.
        preparePlayer(0);
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void updateTimer(String text) {
        callTimerText.setText(text);
    }

    @Override
    public void stopTimer() {
        timerRunning = false;
        // Any pending tick is also removed, so the timer text stops at once.
        handler.removeCallbacks(timerRunnable);
    }

    @Override
    public void closeView() {
        // Closing waits for window attachment. Lollipop and above also drop the task from recents,
        // Jelly Bean to KitKat finish the task's activities, and older versions do nothing here.
        if (attachedToWindow) {
            if (AndroidUtils.isLollipopOrHigher()) {
                finishAndRemoveTask();
            } else if (AndroidUtils.isJellyBeanOrHigher()) {
                finishAffinity();
            }
        }
    }

    @Override
    public void openChat() {
        setCallControlsVisible(true);
    }

    @Override
    public void showSnoozeChoices(List<String> options, boolean cancelable) {
        setCallControlsVisible(false);
        // A new adapter is built on each call; its callbacks return through onOptionSelected and
        // onCancelSelected.
        ReminderOptionsAdapter adapter = new ReminderOptionsAdapter(options, cancelable, this);
        optionsList.setAdapter(adapter);
    }

    @Override
    public void snoozeCall(final int minutes, final long reminderId) {
        snoozeProgress.setVisibility(View.VISIBLE);
        closeOptionsButton.setVisibility(View.GONE);
        optionsList.setVisibility(View.GONE);
        // The snooze is written through AsyncRunner's database task, and the UI changes only in
        // the listener once that task answers.
        AsyncRunner.executeDbTask(new DatabaseQuery<Boolean>() {
            @Override
            public Boolean execute(SQLiteDatabase database) {
                // Example: snoozing 10 minutes at 14:05 schedules the reminder for 14:15.
                Calendar calendar = new GregorianCalendar();
                calendar.add(Calendar.MINUTE, minutes);
                ReminderDao reminderDao = ReminderDao.getInstance();
                ReminderAlarmScheduler.scheduleCalendar(ReminderCallActivity.this, calendar, reminderDao, reminderId, true);
                return true;
            }
        }, new AsyncListener<Boolean>() {
            @Override
            public void onResponse(@Nullable Boolean response) {
                // The flag is set before ringing stops, so a following onPause skips
                // ReminderService.
                snoozed = true;
                hideSnoozeChoices();
                presenter.onCallSnoozed();
                Toast.makeText(ReminderCallActivity.this, R.string.call_snoozed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void setMuted(boolean isOn) {
        // Acts only while audio is playing; before playback the toggle changes nothing here.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            Toast.makeText(this, "Speaker " + (isOn ? "ON" : "OFF"), Toast.LENGTH_SHORT).show();
            speakerButton.setImageAlpha(isOn ? 255 : 186);
            // Rebuilds the player on the other stream and resumes from the saved position: isOn
            // picks STREAM_MUSIC, otherwise STREAM_VOICE_CALL.
            preparePlayer(isOn ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL);
        }
    }

    @Override
    public void setSpeakerOn(boolean isOn) {
        muteButton.setImageAlpha(isOn ? 255 : 186);
    }

    private void setDefaultAudioSource() {
        // A read failure of the bundled audio puts the presenter in an error state and is logged
        // to analytics.
        AssetFileDescriptor assetFileDescriptor = getResources().openRawResourceFd(R.raw.welraro_reminder_default_audio);
        try {
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(),
                    assetFileDescriptor.getLength());
            assetFileDescriptor.close();
        } catch (IOException e) {
            presenter.setErrorState("error_in_default_audio_playback");
            LogUtils.logD("OfflineReminders", "Exception occurred while trying to set default audio as data source");
            AnalyticUtils.logException(e);
        }
    }

    private void preparePlayer(int outputStream) {
        try {
            // If audio is playing, its position is kept before the old player is stopped and
            // reset, so onPrepared can seek back to it.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                playbackPosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            if (AndroidUtils.isLollipopOrHigher()) {
                // On Lollipop and above the stream becomes AudioAttributes: voice-communication
                // usage for STREAM_VOICE_CALL, media usage for any other stream.
                int usage = (outputStream == AudioManager.STREAM_VOICE_CALL) ? AudioAttributes.USAGE_VOICE_COMMUNICATION : AudioAttributes.USAGE_MEDIA;
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setLegacyStreamType(outputStream)
                        .setUsage(usage)
                        .build();
                mediaPlayer.setAudioAttributes(audioAttributes);
            } else {
                //FOR API < LOLLIPOP
                mediaPlayer.setAudioStreamType(outputStream);
            }
            if (audioPath != null) {
                mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(audioPath));
            } else {
                setDefaultAudioSource();
            }
            // Returning false makes MediaPlayer go on to call onCompletion after an error, which
            // ends the call through the presenter.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    presenter.setErrorState("error_in_audio_playback");
                    Toast.makeText(ReminderCallActivity.this, "MP: onError " + what + " : " + extra, Toast.LENGTH_SHORT).show();
                    return false;
                }
            });
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            presenter.setErrorState("error_in_audio_playback");
            AnalyticUtils.logException(e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the screen also ends playback and frees the player.
        presenter.stop();
        releaseMediaPlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both timers are cancelled before the presenter is destroyed and set to null, so no
        // pending runnable reaches it.
        stopTimer();
        hideCallOptions();
        handler.removeCallbacks(timerRunnable);
        presenter.destroy();
        presenter = null;
    }

    @Override
    public void onOptionSelected(int position) {
        presenter.onSnoozeSelected(position);
    }

    @Override
    public void onCancelSelected() {
        presenter.onSendMessageClicked();
    }

    private void setCallControlsVisible(boolean visible) {
        // Hang-up is hidden in both layouts, and only startTimer shows it. Passing false shows the
        // snooze list with its close button and darkens the image overlay from 0.63 to 0.82 alpha.
        hangupButton.setVisibility(View.GONE);
        answerButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        cutButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        optionsButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        closeOptionsButton.setVisibility(visible ? View.GONE : View.VISIBLE);
        optionsList.setVisibility(visible ? View.GONE : View.VISIBLE);
        imageOverlay.setAlpha(visible ? 0.63f : 0.82f);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Seeks to the saved position: 0 on first play, or the point reached before a stream
        // switch.
        mp.seekTo(playbackPosition);
        mp.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // When the audio reaches its end, the presenter is told so and then the call is completed,
        // as tapping hang-up does.
        presenter.onAudioCompleted();
        presenter.onCallCompleted();
    }
}
