/*
 * Base for service integrations: each service's methods sit in their own group (DMP, Leap, NSSO,
 * TP), and a subclass overrides just that group while the rest keep their empty defaults. A
 * Factory builds the subclass from a settings map and the TilSDK instance. No default here ever
 * calls its TILInterface argument, so a caller whose method is not overridden gets no reply at
 * all, and a subclass that takes over such a method must call the callback itself.
 */
package in.til.core.integrations;

import android.app.Application;
import android.content.Context;

import in.til.core.TilSDK;

import java.util.HashMap;

/**
 * One service behind {@link TilSDK}. TilSDK routes each call to the integration registered under
 * the call's key ("tildmp", "leap", "nsso", "tp"); an integration overrides only the calls of its
 * own service, and every other call does nothing (returning null, false or 0).
 *
 * @param <T> the type of the service object the integration wraps
 */
public abstract class Integration<T> {

    /**
     * Creates an integration for {@link TilSDK.Builder#use}; TilSDK keeps the result under
     * {@link #key()}. create may return null to leave the integration out.
     */
    public interface Factory {
        /**
         * The settings are plain string pairs, so any number or flag a subclass needs has to be
         * parsed from them here.
         */
        Integration<?> create(HashMap<String, String> settings, TilSDK sdk);

        /**
         * TilSDK keeps the result under this key, so a key that differs from the one its calls are
         * routed by leaves the integration unreached.
         */
        String key();
    }

    // DMP

    public void dmpEnable(Context context) {
    }

    public void dmpDisable(Context context) {
    }

    public void dmpEvent(String eventName, String eventValue) {
    }

    public String dmpAudience() {
        // Null rather than an empty string, so callers must null-check the audience.
        return null;
    }

    public String[] dmpAudienceArray() {
        // Likewise null, not an empty array.
        return null;
    }

    public void dmpUpdateAudience() {
    }

    public void dmpcompleteSession() {
    }

    public void dmpAddMultipleEvents(String eventType, String eventId) {
    }

    // Leap

    public void initializeLeap(Application application, String emailId, String snowplowId) {
    }

    public String checkLeapStatus(Application application) {
        // Null is the status whenever a subclass does not override this.
        return null;
    }

    public int optIn(Application application) {
        // Returns 0 by default, as optOut does, so the two calls give the same result unless
        // overridden.
        return 0;
    }

    public int optOut(Application application) {
        return 0;
    }

    public String checkLeapStatusDescription(Application application) {
        return null;
    }

    public int checkLeapStatusId(Application application) {
        return 0;
    }

    public String getLeapExistingEmail(Application application) {
        return null;
    }

    public boolean isInitialized(Application application) {
        // Every Leap state check defaults to false, so without an override Leap reads as not
        // initialised, not opted in and not opted out all at once.
        return false;
    }

    public boolean isInStable(Application application) {
        return false;
    }

    public boolean isOptedIn(Application application) {
        return false;
    }

    public boolean isOptedOut(Application application) {
        return false;
    }

    public boolean isSaverCardReady(Application application) {
        return false;
    }

    public boolean isSdkReady(Application application) {
        return false;
    }

    // NSSO

    public boolean nSSOcheckIfSdkInitialized() {
        // False by default, which reports NSSO as not set up.
        return false;
    }

    public void nSSOpassiveLogin(TILInterface callback) {
    }

    public void nSSOresendSignUpOtp(String emailId, String mNo, TILInterface callback) {
    }

    public boolean nSSOinitializeSDK(Context context, String targetenv, String nLoginId, String partnerid, TILInterface callback) {
        // Both the return value and the callback can carry a result here; the default gives only
        // the false return.
        return false;
    }

    public void nSSOgooglePlusLogin(TILInterface callback) {
    }

    public void nSSOfbLogin(TILInterface callback) {
    }

    public Context nSSOgetAppContext() {
        // Null by default, so a caller that uses the returned context needs a subclass that
        // overrides this.
        return null;
    }

    public void nSSOgetLoginOtp(String email, String mobile, TILInterface callback) {
    }

    public void nSSOloginWithEmail(String email, String otp, TILInterface callback) {
    }

    public void nSSOloginWithMobile(String email, String otp, TILInterface callback) {
    }

    public void nSSOloginViaTrueCaller(TILInterface callback) {
    }

    public void nSSOresendFPOtp(String email, String mobile, TILInterface callback) {
    }

    public void nSSOsignOutUser(Context context, boolean isTpEnabled, TILInterface callback) {
    }

    public void nSSOgetUserDetails(TILInterface callback) {
    }

    public void nSSOsetUserPassword(String newPassword, String confirmPassword, TILInterface callback) {
    }

    public void nSSOchangeUserPassword(String oldPassword, String newPassword, String confirmPassword, TILInterface callback) {
    }

    public void nSSOsendFPOtpEmail(String email, TILInterface callback) {
    }

    public void nSSOsendFPOtpMobile(String email, TILInterface callback) {
    }

    public void nSSOverifyFPOtpEmail(String email, String eotp, String newPass, String confPass, TILInterface callback) {
    }

    public void nSSOverifyFPOtpMobile(String email, String eotp, String newPass, String confPass, TILInterface callback) {
    }

    public void nSSOsignUpUser(String email, String gender, String mobile, String dob, String name, boolean optinResult, TILInterface callback) {
    }

    public void nSSOverifySignUpUser(String emailId, String mNo, String signupOtp, TILInterface callback) {
    }

    public void nSSOgetGlobalSession(boolean isAutoLogin, TILInterface callback) {
    }

    public void nSSOgetAppSession(TILInterface callback) {
    }

    public void nSSOcopyGlobalSessionToApp(TILInterface callback) {
    }

    public void nSSOmigrateCurrentSession(String ticketId, TILInterface callback) {
    }

    public void nSSOcreateUnverifiedSession(String ssoId, TILInterface callback) {
    }

    public void nSSOupdateMobile(String mobileNo, TILInterface callback) {
    }

    public void nSSOverifyMobile(String mobileNo, String otp, TILInterface callback) {
    }

    public void nSSOaddEmail(String email, TILInterface callback) {
    }

    public void nSSOverifyEmail(String email, String otp, TILInterface callback) {
    }

    public void nSSOupdateUserDetails(String fname, String lname, String dob, String gender, String filePath, TILInterface callback) {
    }

    public void nSSOupdateSocialAccessToken(String socialType, String accessToken, String socialID, TILInterface callback) {
    }

    /**
     * Two overloads: this one takes no gallery string. A subclass must override each one it uses,
     * since neither default forwards to the other.
     */
    public void nSSOupdateProfilePic(TILInterface callback) {
    }

    public void nSSOupdateProfilePic(String gallery, TILInterface callback) {
    }

    public void nSSOloginWithSocial(String socialType, String socialId, String userDetailsJson, TILInterface callback) {
    }

    public void nSSOlinkGooglePlus(TILInterface callback) {
    }

    public void nSSOlinkFacebook(TILInterface callback) {
    }

    public void nSSOgetPicByGooglePlus(TILInterface callback) {
    }

    public void nSSOgetPicByFacebook(TILInterface callback) {
    }

    public void nSSOdelinkSocial(String socialType, TILInterface callback) {
    }

    public void nSSOrenewTicket(TILInterface callback) {
    }

    public void nSSOcheckUserExist(String userName, TILInterface callback) {
    }

    public void nSSOsignUpUsingMobile(String mno, String smsCodedata, String name, TILInterface callback) {
    }

    // TP

    public void tpInit(Context context, String pCode, String sCode, String userProfile, String deviceID, String ticketID, TILInterface callback) {
    }

    /**
     * The base class holds no fields, so these TP defaults, like all others, have no state to keep
     * in step with the order of calls.
     */
    public void tpApplicationPaused(TILInterface callback) {
    }

    public void tpForeground(Context context, TILInterface callback) {
    }

    public void tpLogout(TILInterface callback) {
    }

    public void tpLogActivityWithCode(String activityCode, String productCode, String eventName, TILInterface callback) {
    }

    /**
     * Takes the ticket id as a plain string; the default neither checks nor uses it.
     */
    public void tpShowProfile(Context context, String ticketID, TILInterface callback) {
    }
}
