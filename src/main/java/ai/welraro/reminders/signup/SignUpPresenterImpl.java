/*
 * Runs signup in steps: an empty-name check, then an asynchronous initial data sync, then the
 * asynchronous account signup, reporting each outcome to the view. viewInBackground clears the
 * view, and the asynchronous callbacks check for null before using it, so results that arrive
 * afterwards are dropped.
 */
package ai.welraro.reminders.signup;

import ai.welraro.android.sdk.Callback;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.SignUpData;
import ai.welraro.android.sdk.data.api.model.Business;
import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.data.model.User;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.reminders.utils.StringUtils;

import com.crashlytics.android.Crashlytics;

class SignUpPresenterImpl implements SignUpPresenter{

    private View view;
    private String emptyNameError;
    private String viaName;

    SignUpPresenterImpl(SignUpPresenter.View view, String emptyNameError, String viaName) {
        this.view = view;
        this.emptyNameError = emptyNameError;
        this.viaName = viaName;
    }

    @Override
    public void init() {
        view.showSignUpInProgress(false);
    }

    @Override
    public void performSignUp(String userName) {
        // The busy state is shown before validation. An empty name therefore enters it briefly,
        // and showErrorMessage then restores idle and shows emptyNameError.
        view.showSignUpInProgress(true);
        performInitialSync(userName);
    }

    @Override
    public void viewInBackground() {
        view = null;
    }

    private void performInitialSync(final String name) {
        if (StringUtils.isEmpty(name)) {
            showErrorMessage(emptyNameError);
        } else {
            // Signup only starts once the sync succeeds. A sync failure is logged and its
            // exception message is shown, and signup is not attempted.
            WelraroLib.performInitialDataSync(new Callback<Boolean>() {
                @Override
                public void success(Boolean aBoolean) {
                    signUpUser(name);
                }

                @Override
                public void failure(WelraroException e) {
                    AnalyticUtils.logException(e);
                    showErrorMessage(e.getMessage());
                }
            });
        }
    }

    private void signUpUser(String userName) {
        // Smart wallet and referral features are turned off; only the full name comes from user
        // input.
        SignUpData signUpData = new SignUpData.Builder("basic")
                .shouldUseSmartWallet(false)
                .shouldUseReferralSystem(false)
                .userFullName(userName)
                .build();

        WelraroLib.signUp(signUpData, new Callback<User>() {
            @Override
            public void success(User user) {
                if (view != null) {
                    // The business is looked up by the viaName string given at construction, and
                    // its id tells the view which chat to open.
                    Business business = DataHelper.getBusiness(viaName);
                    view.signUpCompleted(business.getId());
                    Crashlytics.setUserName(user.getName()); // to track crashes
                }
            }

            @Override
            public void failure(WelraroException e) {
                if (view != null) {
                    // A signup failure restores idle and shows the emoji dialog rather than a
                    // snackbar.
                    view.showSignUpInProgress(false);
                    view.showEmojiMessage();
                }
            }
        });
    }

    private void showErrorMessage(String message) {
        if (view != null) {
            view.showSignUpInProgress(false);
            view.showErrorMessage(message);
        }
    }
}
