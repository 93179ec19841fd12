/*
 * Contract between the signup presenter and its screen: the presenter drives the View's busy,
 * error and completion states.
 */
package ai.welraro.reminders.signup;

interface SignUpPresenter {

    void init();
    void performSignUp(String userName);
    void viewInBackground();

    interface View {
        void showSignUpInProgress(boolean isLoading);
        void showErrorMessage(String message);
        void showEmojiMessage();
        void signUpCompleted(int businessId);
    }
}
