/*
 * Extends the SDK messaging screen with a right-side drawer of upcoming reminders, a toolbar badge
 * counting them, an online or offline toolbar look, and a check on typed characters. The reminders
 * fragment reports counts through reminderCountUpdated, which stores them and invalidates the menu
 * so onPrepareOptionsMenu redraws the badge. A connectivity receiver, registered in onStart and
 * unregistered in onStop, and onResume both switch the toolbar between its online and offline
 * looks. An optional intro sound plays once per launch, and onSaveInstanceState records that so a
 * recreated activity strips the sound and welcome-message extras before calling the parent's
 * onCreate.
 */
package ai.welraro.reminders.messaging;

import ai.welraro.android.sdk.common.WelraroTextWatcher;
import ai.welraro.android.sdk.messaging.MessagingActivity;
import ai.welraro.reminders.R;
import ai.welraro.reminders.analytics.AnalyticUtils;
import ai.welraro.reminders.messaging.upcoming.SelectedReminderDialog;
import ai.welraro.reminders.messaging.upcoming.UpcomingRemindersFragment;
import ai.welraro.reminders.settings.SettingsActivity;
import ai.welraro.reminders.utils.AndroidUtils;
import ai.welraro.reminders.utils.StringUtils;
import ai.welraro.reminders.utils.UIUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.vdurmont.emoji.EmojiParser;

/**
 * Listens to the reminders fragment for count changes and to the selected-reminder dialog for
 * edits, and reacts to both by updating the badge or closing the drawer.
 */
public class RemindersChatActivity extends MessagingActivity implements UpcomingRemindersFragment.UpcomingRemindersListener,
        SelectedReminderDialog.ReminderModifiedListener {

    /**
     * Passed to AnalyticUtils from the drawer listener: the first argument is opened or closed,
     * and the second says how the panel was opened (dragged or button tapped), or is null on
     * close.
     */
    public static final String ANALYTICS_VALUE_OPENED = "opened";
    public static final String ANALYTICS_VALUE_CLOSED = "closed";
    public static final String ANALYTICS_VALUE_DRAGGED = "dragged";
    public static final String ANALYTICS_VALUE_BUTTON_TAPPED = "button_tapped";

    private DrawerLayout drawer;

    /**
     * Chooses the badge state: positive shows the count text, zero shows the no-reminders icon,
     * and negative shows the drawer icon.
     */
    private int reminderCount;
    /**
     * Applies to one menu refresh only, because onPrepareOptionsMenu resets it to false after
     * reading it.
     */
    private boolean animateReminderCount;
    private ImageButton ib_send;
    private Snackbar snackbar;
    /**
     * Keeps the watcher from stacking a second indefinite snackbar; snackbar is only non-null once
     * this has been true.
     */
    private boolean snackbarShown;
    /**
     * Set by the badge click and read then cleared in onDrawerOpened, so the analytics can tell a
     * tap from a drag.
     */
    private boolean remindersCountLayoutClicked;
    private UpcomingRemindersFragment upcomingRemindersFragment;

    private static final String INTENT_KEY_PLAY_SOUND = "intent_key_play_sound";
    private MediaPlayer mediaPlayer;
    private static final String KEY_SOUND_PLAYED = "key_sound_played";

    /**
     * Opens the chat without a welcome message, so neither the automated-message extra nor the
     * sound flag is set.
     */
    public static void launch(@NonNull Activity callingActivity, int businessId) {
        launchWithWelcomeMessage(callingActivity, businessId, null);
    }

    /**
     * A null or empty key adds neither extra; a non-empty key adds both the automated message and
     * the request to play the intro sound.
     */
    public static void launchWithWelcomeMessage(@NonNull Activity callingActivity, int businessId,
            @Nullable String onboardingMessageKey) {
        Intent intent = new Intent(callingActivity, RemindersChatActivity.class);
        intent.putExtra("intent_extra_key_business_id", businessId);
        if (!StringUtils.isEmpty(onboardingMessageKey)) {
            intent.putExtra("intent_extra_key_automated_message", onboardingMessageKey);
            intent.putExtra(INTENT_KEY_PLAY_SOUND, true);
        }
        intent.putExtra("intent_extra_source", "");
        callingActivity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // After a recreation such as a rotation, the sound already played in the earlier instance,
        // so both extras are removed before super.onCreate to stop a replay and a repeated welcome
        // message.
        if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_SOUND_PLAYED, false)) {
            getIntent().removeExtra(INTENT_KEY_PLAY_SOUND);
            getIntent().removeExtra("intent_extra_key_automated_message");
        }
        super.onCreate(savedInstanceState);

        // The listener hides the keyboard while dragging and logs analytics on open and close.
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.addDrawerListener(drawerListener);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        reminderCount = 0;
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.rembo_toolbar);

        // Casts the fragment declared in the layout and registers this activity so its count
        // updates reach reminderCountUpdated.
        upcomingRemindersFragment = (UpcomingRemindersFragment)
                getSupportFragmentManager().findFragmentById(R.id.upcoming_reminders);
        upcomingRemindersFragment.setUpcomingRemindersListener(this);

        // The attach control is blanked and disabled, leaving text as the only input.
        ImageButton ib_attachPin = (ImageButton) findViewById(R.id.attach_pin);
        ib_attachPin.setImageDrawable(null);
        ib_attachPin.setEnabled(false);
        ib_send = (ImageButton) findViewById(R.id.sendImage);

        if (getIntent().getBooleanExtra(INTENT_KEY_PLAY_SOUND, false)) {
            mediaPlayer = MediaPlayer.create(this, R.raw.intro_sound);
            // Stops and releases the player when the clip ends.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.stop();
                    mp.release();
                }
            });
            mediaPlayer.start();
        }
        remindersCountLayoutClicked = false;
        final EditText et_messageText = (EditText) findViewById(R.id.messageEditText);
        et_messageText.addTextChangedListener(new WelraroTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // Any character outside printable ASCII 32 to 127 or newline, after emojis are
                // stripped, shows one indefinite snackbar; it is dismissed once no such character
                // remains.
                if (s != null && s.length() > 0) {
                    // Emojis are removed before the check, so "hi 😀" passes, while "héllo" fails
                    // because 'é' is 233, above 127.
                    String str = EmojiParser.removeAllEmojis(s.toString());
                    boolean allAllowed = true;
                    for (int i = 0; i < str.length(); i++) {
                        char ch = str.charAt(i);
                        // Any disallowed character anywhere in the text keeps the snackbar shown.
                        if (!((ch >= 32 && ch <= 127) || ch == '\n')) {
                            allAllowed = false;
                            break;
                        }
                    }
                    if (allAllowed) {
                        if (snackbarShown) {
                            snackbarShown = false;
                            snackbar.dismiss();
                        }
                    } else {
                        if (!snackbarShown) {
                            // The Clear action sets empty text, which re-enters this watcher's
                            // empty branch and dismisses the snackbar before the click handler
                            // dismisses it again.
                            snackbar = Snackbar.make(et_messageText,
                                    R.string.language_error_text, Snackbar.LENGTH_INDEFINITE);
                            snackbar.setAction(R.string.clear_text, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    et_messageText.setText("");
                                    snackbar.dismiss();
                                    snackbarShown = false;
                                }
                            }).show();
                            snackbarShown = true;
                        }
                    }
                } else {
                    // Empty text can hold no disallowed character, so any shown snackbar is
                    // dismissed.
                    if (snackbarShown) {
                        snackbarShown = false;
                        snackbar.dismiss();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the toolbar on every resume, because the connectivity receiver is unregistered
        // while the activity is stopped.
        if (AndroidUtils.isNetworkAvailable(this)) {
            showGogoAsOnline();
        } else {
            showGogoAsOffline();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkToggleReceiver, networkFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so the receiver is only live between start and
        // stop.
        unregisterReceiver(networkToggleReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks the sound as played only while the launch flag is still present, so the mark
        // carries over one recreation after another.
        if (getIntent().getBooleanExtra(INTENT_KEY_PLAY_SOUND, false)) {
            outState.putBoolean(KEY_SOUND_PLAYED, true);
        }
    }

    private void showGogoAsOnline() {
        // Uses the subtitle string as the title and overlays its last 8 characters with a dot
        // image; for a 20-character string the span covers 12 to 20, and a string shorter than 8
        // characters would give a negative span start.
        String subTitle = getString(R.string.actionbar_subtitle);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.dot_online);
        //Convert to tiny dot
        int drawableHeight = getResources().getDimensionPixelSize(R.dimen.dp12);
        // A square of the dp12 dimension keeps the dot near the size of the text.
        drawable.setBounds(0, 0, drawableHeight, drawableHeight);
        SpannableStringBuilder ssb = new SpannableStringBuilder(subTitle);
        ssb.setSpan(
                new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE),
                ssb.length() - 8,
                ssb.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        getSupportActionBar().setTitle(ssb);
        // Clears the network-unavailable subtitle that the offline state sets.
        getSupportActionBar().setSubtitle("");
        getSupportActionBar().setIcon(R.drawable.rembo_toolbar);
    }

    private void showGogoAsOffline() {
        getSupportActionBar().setTitle(R.string.gogo_offline);
        getSupportActionBar().setSubtitle(getString(R.string.network_unavailable));
        // setStatusBarColor only exists from Lollipop, API 21, so older devices keep their status
        // bar color.
        if (AndroidUtils.isLollipopOrHigher()) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.welraro_offline));
        }
        getSupportActionBar().setIcon(R.drawable.rembo_toolbar_offline);
    }

    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            // Hides the keyboard so it does not overlap the panel while the drawer moves.
            UIUtils.hideKeyBoard(drawerView);
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            // Reloads on every open so the list reflects edits made since the last open.
            upcomingRemindersFragment.reloadReminders(false);
            if (!remindersCountLayoutClicked) {
                AnalyticUtils.logUpComingRemindersPanelActivity(RemindersChatActivity.ANALYTICS_VALUE_OPENED, RemindersChatActivity.ANALYTICS_VALUE_DRAGGED);
            } else {
                AnalyticUtils.logUpComingRemindersPanelActivity(RemindersChatActivity.ANALYTICS_VALUE_OPENED, RemindersChatActivity.ANALYTICS_VALUE_BUTTON_TAPPED);
                remindersCountLayoutClicked = false;
            }
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            AnalyticUtils.logUpComingRemindersPanelActivity(RemindersChatActivity.ANALYTICS_VALUE_CLOSED, null);
        }

        @Override
        public void onDrawerStateChanged(int newState) {

        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reminders_chat;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_reminders_chat, menu);
        // The reminders item uses a custom FrameLayout action view, so clicks are handled here
        // rather than in onOptionsItemSelected; the flag set here is read by onDrawerOpened.
        FrameLayout remindersCountLayout = (FrameLayout) menu.findItem(R.id.action_view_reminders).getActionView();
        remindersCountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(GravityCompat.END);
                remindersCountLayoutClicked = true;
            }
        });

        MenuItem settings = menu.findItem(R.id.reminders_app_settings);
        // The settings title is built with its icon by UIUtils.
        settings.setTitle(UIUtils.createMenuTextWithIcon(this, R.drawable.ic_settings, R.string.settings));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        FrameLayout remindersCountLayout = (FrameLayout) menu.findItem(R.id.action_view_reminders).getActionView();
        final TextView reminderCountText = (TextView) remindersCountLayout.findViewById(R.id.reminder_count);
        ImageView noReminders = (ImageView) remindersCountLayout.findViewById(R.id.no_reminders);
        // Runs after each supportInvalidateOptionsMenu, so the badge always matches the last count
        // stored.
        if (reminderCount > 0) {
            noReminders.setVisibility(View.GONE);
            reminderCountText.setVisibility(View.VISIBLE);
            if (animateReminderCount) {
                // Scales the text up to 2x over 300 ms, swaps in the new count at its largest,
                // then scales back over 300 ms; the second animation clears the listener so it
                // does not trigger another swap.
                reminderCountText.animate().scaleY(2).scaleX(2).setDuration(300).setInterpolator(
                        new AccelerateDecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        reminderCountText.setText(StringUtils.getSingleDigitCount(reminderCount));
                        reminderCountText.animate().scaleX(1).scaleY(1).setDuration(300).setInterpolator(
                                new AccelerateDecelerateInterpolator()).setListener(null).start();
                    }
                }).start();
            } else {
                reminderCountText.setText(StringUtils.getSingleDigitCount(reminderCount));
            }
        } else if (reminderCount < 0) {
            noReminders.setVisibility(View.VISIBLE);
            noReminders.setImageResource(R.drawable.ic_action_side_drawer);
            reminderCountText.setVisibility(View.GONE);
        } else {
            noReminders.setVisibility(View.VISIBLE);
            noReminders.setImageResource(R.drawable.ic_no_reminders_set);
            reminderCountText.setVisibility(View.GONE);
        }
        // Later menu refreshes, such as one caused by a drawer or network change, redraw the count
        // without animating.
        animateReminderCount = false;
        return super.onPrepareOptionsMenu(menu);
    }

    private float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by densityDpi over the 160 dpi baseline; 12 dp at 480 dpi gives 12 × 3 = 36 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean consumed;
        // Only the settings item is consumed here; every other item goes to the parent activity.
        if (R.id.reminders_app_settings == item.getItemId()) {
            SettingsActivity.launch(this);
            consumed = true;
        } else {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, and only leaves the screen when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void upPressed() {
        // Only closes the reminders drawer; with the drawer closed the up press does nothing here.
        if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
        }
    }

    // Interface methods implementation
    @Override
    public void reminderCountUpdated(int reminderCount, boolean animateReminderCount) {
        // Stores both values before invalidating, because onPrepareOptionsMenu reads the fields
        // when it redraws the badge.
        this.reminderCount = reminderCount;
        this.animateReminderCount = animateReminderCount;
        supportInvalidateOptionsMenu();
    }

    @Override
    protected void showAppropriateButton(boolean isOthersTyping) {
        // While others are typing the send button stays visible but greyed out and disabled;
        // otherwise it takes the primary color and is enabled.
        if (isOthersTyping) {
            ib_send.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_send));
            ib_send.setColorFilter(ContextCompat.getColor(this, R.color.welraro_color_disabled));
            ib_send.setEnabled(false);
        } else {
            ib_send.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_send));
            ib_send.setColorFilter(ContextCompat.getColor(this, R.color.welraro_color_primary));
            ib_send.setEnabled(true);
        }
        ib_send.setVisibility(View.VISIBLE);
    }

    private BroadcastReceiver networkToggleReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the network state on each connectivity broadcast rather than reading the
            // intent's extras.
            boolean isNetworkConnected = AndroidUtils.isNetworkAvailable(context);
            if (isNetworkConnected) {
                showGogoAsOnline();
            } else {
                showGogoAsOffline();
            }
        }
    };

    @Override
    public void reminderModified() {
        // After a reminder is changed from the dialog, the drawer is closed the same way an up
        // press does.
        upPressed();
    }
}
