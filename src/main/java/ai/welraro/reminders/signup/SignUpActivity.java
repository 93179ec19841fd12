/*
 * Signup screen that takes a name and hands it to a SignUpPresenterImpl, which calls back through
 * SignUpPresenter.View to toggle the busy state, show errors or report completion. onCreate binds
 * the views and calls presenter.init(). An attempt starts from the submit button or the keyboard
 * done or enter action. signUpCompleted tags crash reports with the stored user id, opens the chat
 * screen with a welcome message and finishes this activity.
 */
package ai.welraro.reminders.signup;

import ai.welraro.reminders.AppManager;
import ai.welraro.reminders.R;
import ai.welraro.reminders.messaging.RemindersChatActivity;
import ai.welraro.reminders.utils.AndroidUtils;
import ai.welraro.reminders.utils.StringUtils;
import ai.welraro.reminders.utils.UIUtils;
import ai.welraro.reminders.widgets.EmojiDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

public class SignUpActivity extends AppCompatActivity implements SignUpPresenter.View {

    EditText et_name;
    FloatingActionButton fab_submit;
    ProgressBar pb_signingUp;
    TextView tv_footer;
    /**
     * Built in onCreate from this activity and the two strings it needs, so it is null before
     * onCreate runs.
     */
    SignUpPresenter presenter;

    public static void launch(Activity callingActivity) {
        Intent intent = new Intent(callingActivity, SignUpActivity.class);
        callingActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        et_name = (EditText) findViewById(R.id.name);
        fab_submit = (FloatingActionButton) findViewById(R.id.submit);
        pb_signingUp = (ProgressBar) findViewById(R.id.progress);
        tv_footer = (TextView) findViewById(R.id.rembo_signup_footer);
        // The footer text is HTML-formatted, and LinkMovementMethod makes its links tappable.
        tv_footer.setText(StringUtils.fromHtml(getString(R.string.signup_footer)));
        tv_footer.setMovementMethod(LinkMovementMethod.getInstance());

        String emptyNameErrorMessage = getString(R.string.empty_name_error);
        // The presenter uses the second string to look up the business whose id later reaches
        // signUpCompleted.
        presenter = new SignUpPresenterImpl(this, emptyNameErrorMessage,
                getString(R.string.rembo_vianame));
        fab_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUpUser(et_name.getText().toString());
            }
        });
        et_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Sign-up runs on the IME done action or on an enter key press. Returning false
                // leaves default editor handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    signUpUser(et_name.getText().toString());
                }
                return false;
            }
        });
        TextView remboHeadline = (TextView) findViewById(R.id.rembo_headline);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/GangOfThree.ttf");
        remboHeadline.setTypeface(font);

        // Called last so that every view the presenter toggles is already bound; it puts the
        // screen into its idle, editable state.
        presenter.init();
    }

    void signUpUser(String userName) {
        // Both the button and the editor action route through here, so the keyboard is hidden on
        // every attempt, including empty names the presenter rejects.
        UIUtils.hideKeyBoard(et_name);
        presenter.performSignUp(userName);
    }

    @Override
    public void showSignUpInProgress(boolean isLoading) {
        // Loading and idle are mirror states. While loading, the field is disabled and the button
        // is replaced by the progress bar, so a second submission cannot be started from the
        // screen.
        if (isLoading) {
            et_name.setEnabled(false);
            fab_submit.setVisibility(View.GONE);
            pb_signingUp.setVisibility(View.VISIBLE);
        } else {
            et_name.setEnabled(true);
            fab_submit.setVisibility(View.VISIBLE);
            pb_signingUp.setVisibility(View.GONE);
        }
    }

    @Override
    public void showErrorMessage(String message) {
        Snackbar.make(fab_submit, message, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void showEmojiMessage() {
        // Nothing is shown if the activity is finishing or the app is in the background. The
        // failure then leaves only the restored idle state.
        if (!AndroidUtils.isFinishing(this) && !AppManager.getInstance().isAppInBackground()) {

            String errorMessage;
            // Without a network connection, the network-specific message replaces the general one.
            if (!AndroidUtils.isNetworkAvailable(this)) {
                errorMessage = getString(R.string.init_network_error);
            } else {
                errorMessage = getString(R.string.init_error);
            }
            Fragment dialogFragment = getSupportFragmentManager().findFragmentByTag("init_failed");
            // Looking up the init_failed tag first keeps repeated failures from stacking several
            // dialogs.
            if (dialogFragment == null) {
                EmojiDialog.getInstance(new String(Character.toChars(128533)),
                        "Sign up failed", errorMessage, "",
                        getString(R.string.got_it)).show(getSupportFragmentManager(), "init_failed");
            }
        }
    }

    @Override
    public void signUpCompleted(int businessId) {
        String userId = getApplicationContext().getSharedPreferences(
                "WELRARO_PREFERENCES", Context.MODE_PRIVATE).getString("USER_ID", null);
        // The id is read from the WELRARO_PREFERENCES file and is passed to Crashlytics only when
        // it is present and non-empty.
        if (!StringUtils.isEmpty(userId)) {
            Crashlytics.setUserIdentifier(userId); // to track crashes
        }
        // The activity is finished after launching the chat, so back does not return to signup.
        RemindersChatActivity.launchWithWelcomeMessage(this, businessId, "onboarding_rembo");
        finish();
    }
}
