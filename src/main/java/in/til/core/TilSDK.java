/*
 * Builds one façade that creates the app's integrations from factories keyed by name and routes
 * each public call to the integration stored under a fixed key: tildmp, leap, nsso or tp. Creation
 * happens in two passes. The nsso, tp and tildmp integrations are created at once on the building
 * thread; every other factory is created later on the main thread, after a hop through a
 * single-thread executor. Three dmp calls take that same route, so they run in submission order;
 * all other calls run synchronously on the caller's thread. A process-wide instance can be
 * registered once and fetched statically.
 */
package in.til.core;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import in.til.core.integrations.Integration;
import in.til.core.integrations.TILInterface;
import in.til.core.integrations.TILSDKExceptionDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TilSDK {
  /**
   * Posted Runnables run on the main thread through their own callback; any plain message sent
   * here matches no case and throws AssertionError.
   */
  private static final Handler HANDLER = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {

        default:
          throw new AssertionError("Unknown handler message received: " + msg.what);
      }
    }
  };

  /**
   * Volatile so a value set under the class lock in setSingletonInstance is seen by with() on
   * other threads without locking.
   */
  private static volatile TilSDK singleton = null;



  private final Application application;

  /**
   * Unmodifiable list read by both initialization passes and set to null once the second pass
   * finishes.
   */
  private List<Integration.Factory> factories;
  /**
   * Insertion-ordered map from factory key to integration; lookups here use exact, case-sensitive
   * keys, while the early/late split compares keys ignoring case.
   */
  private Map<String, Integration<?>> integrations;

  /**
   * Single-thread executor supplied by build, so its tasks run one at a time in submission order.
   */
  private final ExecutorService analyticsExecutor;



  /**
   * Return the singleton instance set using {@link #setSingletonInstance(TilSDK)},
   * or null if none has been set.
   */
  public static TilSDK with() {
    // Stays null until setSingletonInstance runs; building an SDK does not register it.
    return singleton;
  }

  /**
   * Set the global instance returned from {@link #with}.
   *
   * @throws IllegalStateException if a singleton has already been set.
   */
  public static void setSingletonInstance(TilSDK analytics) {
    // The check and the set share the class lock, so two concurrent callers cannot both install an
    // instance; the later one throws.
    synchronized (TilSDK.class) {
      if (singleton != null) {
        throw new IllegalStateException("Singleton instance already exists.");
      }
      singleton = analytics;
    }
  }

  public Application getApplication() {
    return application;
  }

  private TilSDK(final Application application, ExecutorService networkExecutor,
      final HashMap<String, HashMap<String, String>> projectSettings,
    List<Integration.Factory> factories) {
    this.application = application;


      this.factories = Collections.unmodifiableList(factories);

      // This first pass creates only nsso, tp and tildmp, so those are usable as soon as the
      // constructor returns.
      performInitializeIntegrations(projectSettings, false);

      analyticsExecutor = networkExecutor;
      // The executor task only posts to the main looper, so the second pass runs on the main
      // thread after whatever is already queued there.
      analyticsExecutor.submit(new Runnable() {
        @Override public void run() {

          HANDLER.post(new Runnable() {
            @Override public void run() {

              performInitializeIntegrations(projectSettings, true);

            }
          });

        }
      });


  }
  /**
   * thearedInitialize selects the pass: false creates the three early keys, true creates every
   * other key. Example: factories keyed tildmp and leap give tildmp in the false pass and leap in
   * the true pass. A factory that returns null leaves its key absent from the map.
   */
  private void performInitializeIntegrations(HashMap<String, HashMap<String, String>> projectSettings, boolean thearedInitialize) {


    // Created only on the first pass; the second pass adds to the same map.
    if (integrations == null) {
      integrations = new LinkedHashMap<>(factories.size());
    }
    for (int i = 0; i < factories.size(); i++) {
      Integration.Factory factory = factories.get(i);

      String key = factory.key();
      // Null when projectSettings has no entry for this key; that null is handed to the factory
      // unchanged.
      HashMap<String, String> integrationSettings = projectSettings.get(key);

      // The else branch matches exactly the keys not matched here, so each factory is created in
      // exactly one pass.
      if(key.equalsIgnoreCase("nsso") || key.equalsIgnoreCase("tp") || key.equalsIgnoreCase("tildmp")){ // if the items are nsso, tp, tildmp
        if(thearedInitialize == false){ // it means theard not initialized
          Integration<?> integration = factory.create(integrationSettings, this);
          if (integration != null) {
            integrations.put(key, integration);
          }
        }
      }else if(key.equalsIgnoreCase("nsso") == false && key.equalsIgnoreCase("tildmp") == false && key.equalsIgnoreCase("tp") == false){
        if(thearedInitialize == true){ // the other integrations initialize only after theard initialization
          Integration<?> integration = factory.create(integrationSettings, this);
          if (integration != null) {
            integrations.put(key, integration);
          }
        }
      }
    }

    // The factory list is dropped after the second pass, so each pass must run once, in this
    // order.
    if (thearedInitialize == true) {
      factories = null;
    }

  }
  public static class Builder {
    private final Application application;
    private List<Integration.Factory> factories;


    /**
     * Only the application context is kept, so no Activity is held; a context whose application
     * context is not an Application fails the cast.
     */
    public Builder(Context context) {
      if (context == null) {
        throw new IllegalArgumentException("Context must not be null.");
      }
      application = (Application) context.getApplicationContext();
      if (application == null) {
        throw new IllegalArgumentException("Application context must not be null.");
      }
      factories = new ArrayList<>();
    }

    /** Adds an {@link Integration.Factory Factory} to the list of factories. */
    public Builder use(Integration.Factory factory) {
      if (factory == null) throw new IllegalArgumentException("Factory must not be null.");
      factories.add(factory);
      return this;
    }



    /**
     * Return a {@link TilSDK} using the added factories and the given project settings,
     * and kick off background initialization of the remaining integrations.
     */
    public TilSDK build(final HashMap<String, HashMap<String, String>> projectSettings) {

      // Copies the list so factories added with use() after build do not reach this SDK; each
      // build also gets its own executor.
      List<Integration.Factory> factories = new ArrayList<>(this.factories.size() + 1);
      factories.addAll(this.factories);
      return new TilSDK(
          application, Executors.newSingleThreadExecutor(), projectSettings, factories);
    }
  }


  /**
   * Runs synchronously on the caller's thread, unlike dmpEvent.
   */
  public void dmpEnable( Context context, TILInterface callback) {
    checkIntegration("tildmp",callback).dmpEnable(context);
    }

  public void dmpDisable(final Context context, final TILInterface callback) {
    checkIntegration("tildmp",callback).dmpDisable(context);
   }
  /**
   * Queued on the executor and then posted to the main thread, so events keep their call order.
   * When called soon after build, they run after the second initialization pass, which was
   * submitted first.
   */
  public void dmpEvent(final String eventName,final String eventVal, final TILInterface callback) {

    analyticsExecutor.submit(new Runnable() {
      @Override public void run() {

        HANDLER.post(new Runnable() {
          @Override public void run() {
            checkIntegration("tildmp",callback).dmpEvent(eventName,eventVal);
          }
        });

      }
    });
  }

  /**
   * Returns whatever the tildmp integration returns, computed on the caller's thread.
   */
  public String dmpAudience( TILInterface callback) {
    return checkIntegration("tildmp",callback).dmpAudience();
  }
   public String[] dmpAudienceArray(TILInterface callback) {
    return checkIntegration("tildmp",callback).dmpAudienceArray();
  }

  public void dmpUpdateAudience( TILInterface callback) {
    checkIntegration("tildmp",callback).dmpUpdateAudience();
  }
  /**
   * Takes the same executor-then-main-thread route as dmpEvent, so the session completes only
   * after events submitted before it.
   */
  public void dmpcompleteSession(final TILInterface callback) {
    analyticsExecutor.submit(new Runnable() {
      @Override public void run() {

        HANDLER.post(new Runnable() {
          @Override public void run() {
            checkIntegration("tildmp",callback).dmpcompleteSession();
          }
        });

      }
    });
  }
  /**
   * Serialized with dmpEvent and dmpcompleteSession through the same executor and main-thread
   * queue.
   */
  public void dmpAddMultipleEvents(final String eventType, final String eventID, final TILInterface callback) {
    analyticsExecutor.submit(new Runnable() {
      @Override public void run() {

        HANDLER.post(new Runnable() {
          @Override public void run() {
            checkIntegration("tildmp",callback).dmpAddMultipleEvents(eventType,eventID);
          }
        });

      }
    });
  }

  /**
   * Leap calls pass the stored Application instead of a caller context. Leap is created in the
   * second pass, so it has no map entry until that pass has run on the main thread.
   */
  public void initializeLeap(String emailId, String snowplowId, TILInterface callback) {
    checkIntegration("leap",callback).initializeLeap(application, emailId, snowplowId);
  }

  public String checkLeapStatus( TILInterface callback) {
    return checkIntegration("leap",callback).checkLeapStatus(application);
  }

  public int optIn( TILInterface callback) {
    return checkIntegration("leap",callback).optIn(application);
  }

  public int optOut( TILInterface callback) {
    return checkIntegration("leap",callback).optOut(application);
  }

  public String checkLeapStatusDescription( TILInterface callback) {
    return checkIntegration("leap",callback).checkLeapStatusDescription(application);
  }

  public int checkLeapStatusId( TILInterface callback) {
    return checkIntegration("leap",callback).checkLeapStatusId(application);
  }

  public String getLeapExistingEmail( TILInterface callback) {
    return checkIntegration("leap",callback).getLeapExistingEmail(application);
  }


  public boolean isInitialized( TILInterface callback) {
    return checkIntegration("leap",callback).isInitialized(application);
  }


  public boolean isInStable( TILInterface callback) {
    return checkIntegration("leap",callback).isInStable(application);
  }

  public boolean isOptedIn( TILInterface callback) {
    return checkIntegration("leap",callback).isOptedIn(application);
  }



  public boolean isOptedOut( TILInterface callback) {
    return checkIntegration("leap",callback).isOptedOut(application);
  }


  public boolean isSaverCardReady( TILInterface callback) {
    return checkIntegration("leap",callback).isSaverCardReady(application);
  }


  public boolean isSdkReady( TILInterface callback) {
    return checkIntegration("leap",callback).isSdkReady(application);
  }




  /**
   * The nsso integration is created in the first pass, and these calls run synchronously; most
   * pass the callback along so the integration can report results through it.
   */
  public boolean nSSOcheckIfSdkInitialized( TILInterface callback) {
    return checkIntegration("nsso",callback).nSSOcheckIfSdkInitialized();
  }

  public void nSSOpassiveLogin(final TILInterface callback) {
    checkIntegration("nsso",callback).nSSOpassiveLogin(callback);
  }

  public void nSSOresendSignUpOtp(final String emailId, final String mNo, final TILInterface callback) {
    checkIntegration("nsso",callback).nSSOresendSignUpOtp(emailId, mNo, callback);
  }

  public boolean nSSOinitializeSDK(final Context context, final String targetenv, final String nLoginId, final String partnerid, final TILInterface callback) {
    return checkIntegration("nsso",callback).nSSOinitializeSDK(context, targetenv, nLoginId, partnerid, callback);
  }

  public void nSSOgooglePlusLogin(final  TILInterface callback) {
    checkIntegration("nsso",callback).nSSOgooglePlusLogin(callback);
  }

  public void nSSOfbLogin( final TILInterface callback) {
    checkIntegration("nsso",callback).nSSOfbLogin(callback);
  }

  public Context nSSOgetAppContext( final TILInterface callback) {
    return checkIntegration("nsso",callback).nSSOgetAppContext();
  }

  public void nSSOgetLoginOtp(final String email, final String mobile,  final TILInterface callback) {
    checkIntegration("nsso",callback).nSSOgetLoginOtp(email, mobile, callback);
  }

  public void nSSOloginWithEmail(final String email, final String otp,  final TILInterface callback) {
    checkIntegration("nsso",callback).nSSOloginWithEmail(email, otp, callback);
  }

  public void nSSOloginWithMobile(final String email, final String otp,  final TILInterface callback) {
    checkIntegration("nsso",callback).nSSOloginWithMobile(email, otp, callback);
  }

  public void nSSOloginViaTruecaller(final TILInterface callback) {
    checkIntegration("nsso",callback).nSSOloginViaTrueCaller(callback);
  }

  public void nSSOresendFPOtp(final String email, final String mobile,  final TILInterface callback) {
    checkIntegration("nsso",callback).nSSOresendFPOtp(email, mobile, callback);
  }

  /**
   * isTpEnabled is passed through as given; this method does not call the tp integration itself.
   */
  public void nSSOsignOutUser(final Context context, final boolean isTpEnabled, final TILInterface callback) {
    checkIntegration("nsso",callback).nSSOsignOutUser(context, isTpEnabled, callback);
  }

  public void nSSOgetUserDetails(final TILInterface callback) {
    checkIntegration("nsso",callback).nSSOgetUserDetails(callback);
  }

  public void nSSOsetUserPassword(final String newPassword, final String confirmPassword, final TILInterface callback) {
    checkIntegration("nsso",callback).nSSOsetUserPassword(newPassword, confirmPassword, callback);
  }

  public void nSSOchangeUserPassword(final String oldPassword, final String newPassword, final String confirmPassword,  final TILInterface callback) {
    checkIntegration("nsso",callback).nSSOchangeUserPassword(oldPassword, newPassword, confirmPassword, callback);
  }

  public void nSSOsendFPOtpEmail(final String email,  final TILInterface callback) {
    checkIntegration("nsso",callback).nSSOsendFPOtpEmail(email, callback);
  }

  public void nSSOsendFPOtpMobile(final String email,  final TILInterface callback) {
    checkIntegration("nsso",callback).nSSOsendFPOtpMobile(email, callback);
  }

  public void nSSOverifyFPOtpEmail(final String email, final String eotp, final String newPass, final String confPass, final TILInterface callback) {
    checkIntegration("nsso",callback).nSSOverifyFPOtpEmail(email, eotp, newPass, confPass, callback);
  }

  public void nSSOverifyFPOtpMobile(final String email, final String eotp, final String newPass, final String confPass, final TILInterface callback) {
    checkIntegration("nsso",callback).nSSOverifyFPOtpMobile(email, eotp, newPass, confPass, callback);
  }

  public void nSSOsignUpUser(final String email, final String gender, final String mobile, final String dob, final String name, final boolean optinResult, final TILInterface callback) {
    checkIntegration("nsso",callback).nSSOsignUpUser(email, gender, mobile, dob, name, optinResult, callback);
  }

  public  void nSSOverifySignUpUser(final String emailId, final String mNo, final String signupOtp, final TILInterface callback) {
    checkIntegration("nsso",callback).nSSOverifySignUpUser(emailId, mNo, signupOtp, callback);
  }

  public void nSSOgetGlobalSession(final boolean isAutoLogin, final TILInterface callback) {
    checkIntegration("nsso",callback).nSSOgetGlobalSession(isAutoLogin, callback);
  }

  public void nSSOgetAppSession(final TILInterface callback) {
    checkIntegration("nsso",callback).nSSOgetAppSession(callback);
  }

  public void nSSOcopyGlobalSessionToApp(final TILInterface callback) {
    checkIntegration("nsso",callback).nSSOcopyGlobalSessionToApp(callback);
  }

  public void nSSOmigrateCurrentSession( final String ticketId, final TILInterface callback) {
    checkIntegration("nsso",callback).nSSOmigrateCurrentSession(ticketId, callback);
  }

  public void nSSOcreateUnverifiedSession( final String ssoId, final TILInterface callback) {
    checkIntegration("nsso",callback).nSSOcreateUnverifiedSession(ssoId, callback);
  }

  public void nSSOupdateMobile(final String mobileNo, final TILInterface callback) {
    checkIntegration("nsso",callback).nSSOupdateMobile(mobileNo, callback);
  }

  public void nSSOverifyMobile(final String mobileNo, final String otp, final TILInterface callback) {
    checkIntegration("nsso",callback).nSSOverifyMobile(mobileNo, otp, callback);
  }

  public void nSSOaddEmail(final String email, final TILInterface callback) {
    checkIntegration("nsso",callback).nSSOaddEmail(email, callback);
  }

  public void nSSOverifyEmail(final String email, final String otp, final TILInterface callback) {
    checkIntegration("nsso",callback).nSSOverifyEmail(email, otp, callback);
  }

  public void nSSOupdateUserDetails(final String fname, final String lname, final String dob, final String gender, final String filePath, final TILInterface callback) {
    checkIntegration("nsso",callback).nSSOupdateUserDetails(fname, lname, dob, gender, filePath, callback);
  }

  public void nSSOupdateSocialAccessToken(final String socialType,  final String accessToken, final String socialID, final TILInterface callback) {
    checkIntegration("nsso",callback).nSSOupdateSocialAccessToken(socialType, accessToken, socialID, callback);
  }

  public void nSSOupdateProfilePic(final TILInterface callback) {
    checkIntegration("nsso",callback).nSSOupdateProfilePic(callback);
  }

  public void nSSOupdateProfilePic(final String gallery, final TILInterface callback) {
    checkIntegration("nsso",callback).nSSOupdateProfilePic(gallery, callback);
  }

  public void nSSOloginWithSocial(final String socialType, final String socialId,  final String userDetailsJson, final TILInterface callback) {
    checkIntegration("nsso",callback).nSSOloginWithSocial(socialType, socialId, userDetailsJson, callback);
  }

  public  void nSSOlinkGooglePlus(final TILInterface callback) {
    checkIntegration("nsso",callback).nSSOlinkGooglePlus(callback);
  }

  public void nSSOlinkFacebook(final TILInterface callback) {
    checkIntegration("nsso",callback).nSSOlinkFacebook(callback);
  }

  public void nSSOgetPicByGooglePlus( final TILInterface callback) {
    checkIntegration("nsso",callback).nSSOgetPicByGooglePlus(callback);
  }

  public void nSSOgetPicByFacebook(  final TILInterface callback) {
    checkIntegration("nsso",callback).nSSOgetPicByFacebook(callback);
  }

  public void nSSOdelinkSocial(final String socialType, final TILInterface callback) {
    checkIntegration("nsso",callback).nSSOdelinkSocial(socialType, callback);
  }

  public void nSSOrenewTicket(final TILInterface callback) {
    checkIntegration("nsso",callback).nSSOrenewTicket(callback);
  }

  public void nSSOcheckUserExist( final String userName, final TILInterface callback) {
    checkIntegration("nsso",callback).nSSOcheckUserExist(userName, callback);
  }

  public void nSSOsignUpUsingMobile(final String mno, final String smsCodedata, final String name, final TILInterface callback) {
    checkIntegration("nsso",callback).nSSOsignUpUsingMobile(mno, smsCodedata, name, callback);
  }



  /**
   * Like nsso, tp calls reach an integration created in the constructor and run on the caller's
   * thread.
   */
  public void tpInit(Context context, String Pcode, String Scode, String userProfile, String
          deviceID, String TicketID, TILInterface callback) {
    checkIntegration("tp", callback)
            .tpInit(context, Pcode, Scode, userProfile, deviceID, TicketID, callback);
  }

  public void tpApplicationPaused( TILInterface callback) {
    checkIntegration("tp", callback).tpApplicationPaused(callback);
  }
  public void tpForeground(Context context, TILInterface callback) {
    checkIntegration("tp", callback).tpForeground(context, callback);
  }
  public void tpLogout( TILInterface callback) {
    checkIntegration("tp", callback).tpLogout(callback);
  }
  public void tpLogActivityWithCode(String activityCode, String productCode, String EventName,
                                    TILInterface callback) {
    checkIntegration("tp", callback)
            .tpLogActivityWithCode(activityCode, productCode, EventName, callback);
  }
  public void tpShowProfile(Context context, String ticketID, TILInterface callback) {
    checkIntegration("tp", callback).tpShowProfile(context, ticketID, callback);

  }

  /**
   * The tildmp parameter carries whichever key the caller needs, such as leap or nsso. The result
   * is the stored integration, or null when no entry exists; the callback hears of failure only
   * when the lookup itself throws.
   */
  private Integration<?> checkIntegration(String tildmp, TILInterface callback) {
    Integration<?> integration = null;
   try{
     integration = integrations.get(tildmp);
   }catch(Exception e){

        callback.onSdkFailure(new TILSDKExceptionDto(tildmp));
    }

    return integration;
  }
}
