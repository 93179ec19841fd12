/*
 * Static entry points that open SDK screens: wallet, address editing, a business chat or recharge
 * screen, payment and offers. Wallet and payment calls go through the payment module from
 * WelraroSingleton and do nothing when it is absent. Channel launches look up a business by name
 * through DataHelper, then pick either a recharge screen or the messaging activity class from
 * WelraroLib.
 */
package ai.welraro.android.sdk;

import ai.welraro.android.sdk.address.SaveAddressActivity;
import ai.welraro.android.sdk.data.api.model.Address;
import ai.welraro.android.sdk.data.api.model.Business;
import ai.welraro.android.sdk.data.api.model.payment.PaymentSmartAction;
import ai.welraro.android.sdk.data.local.ChatStore;
import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.data.local.WelraroDatabaseHelper;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.Validate;
import ai.welraro.android.sdk.offers.OffersActivity;
import ai.welraro.android.sdk.util.IntentUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

@Keep
public class Router {

    /**
     * The source used when a caller gives none, through the shorter launch overloads.
     */
    private static final String SOURCE_LAUNCH_CHANNEL_DEFAULT = "Direct Launch";

    public static void addMoneyToWallet(Context context) {
        PaymentApi paymentApi = WelraroSingleton.INSTANCE.getPaymentApi();
        if(paymentApi != null) {
            // Runs only when a payment module exists, and before the wallet screen opens.
            Validate.canUseSmartWalletFunctionality(context);

            paymentApi.launchWalletScreen(context, PaymentApi.TAB_POSITION_ADD_TO_WALLET);
        }

    }

    public static void showWalletHistory(Context context) {
        PaymentApi paymentApi = WelraroSingleton.INSTANCE.getPaymentApi();
        if(paymentApi != null) {
            Validate.canUseSmartWalletFunctionality(context);

            paymentApi.launchWalletScreen(context, PaymentApi.TAB_POSITION_HISTORY);
        }

    }

    public static void addAddress(Activity callingActivity) {
        // addAddress passes null where editAddress passes the address to edit, and the overloads
        // without a request code pass null for it.
        SaveAddressActivity.start(callingActivity, null, null);
    }

    public static void addAddress(Activity callingActivity, int requestCode) {
        SaveAddressActivity.start(callingActivity, null, requestCode);
    }

    public static void editAddress(Activity callingActivity, Address editAddress) {
        SaveAddressActivity.start(callingActivity, editAddress, null);
    }

    public static void editAddress(Activity callingActivity, Address editAddress, int requestCode) {
        SaveAddressActivity.start(callingActivity, editAddress, requestCode);
    }

    public static void launchChannel(@NonNull Context context, @NonNull String channelViaName) {
        launchChannel(context, channelViaName, SOURCE_LAUNCH_CHANNEL_DEFAULT);
    }

    public static void launchChannel(@NonNull Context context, @NonNull String channelViaName, @NonNull String source) {
        launchChannelWithMesssage(context, channelViaName, null, source);
    }

    public static void launchChannelWithMesssage(@NonNull Context context, @NonNull String channelViaName,
                                                 @Nullable String automatedMessageExtras) {
        launchChannelWithMesssage(context, channelViaName, automatedMessageExtras, SOURCE_LAUNCH_CHANNEL_DEFAULT);
    }

    public static void launchChannelWithMesssage(@NonNull Context context, @NonNull String channelViaName,
                                                 @Nullable String automatedMessageExtras, @NonNull String source) {
        // Both the channel name and the source must be non-null and non-empty, or nothing is
        // launched.
        if(Validate.notNullNonEmpty(channelViaName) && Validate.notNullNonEmpty(source)) {
            try {
                Business business = DataHelper.getBusiness(channelViaName);
                // An unknown channel name gives no business, and the call does nothing.
                if (business != null) {
                    // Null and empty extras both count as no automated message.
                    boolean hasAutomatedMessage = !TextUtils.isEmpty(automatedMessageExtras);
                    //Launch recharge if it is not an automated & has no unread message
                    if (channelViaName.contains("recharge") && !hasAutomatedMessage
                            && ChatStore.countUnreadChats(business.getId(), WelraroDatabaseHelper.getInstance().getReadableDatabase()) == 0) {
                        // Reached only when the name contains the lower-case text recharge
                        // (contains is case-sensitive), there is no automated message and the
                        // business has zero unread chats. The unread count is queried only after
                        // the first two tests pass. For example, a recharge channel with null
                        // extras and 0 unread opens recharge, while 2 unread chats or any extras
                        // open chat.
                        context.startActivity(IntentUtils.getIntentForRecharge(context, source));
                    } else {
                        Intent intent = new Intent(context, WelraroLib.getMessagingActivityClass());
                        intent.putExtra("intent_extra_key_business_id", business.getId());
                        intent.putExtra("intent_extra_source", source);

                        // The automated message extra is added only when non-empty.
                        if(hasAutomatedMessage) {
                            intent.putExtra("intent_extra_key_automated_message", automatedMessageExtras);
                        }

                        context.startActivity(intent);
                    }
                }
            } catch (NullPointerException e) {
                // Only NullPointerException is caught and reported; other exceptions reach the
                // caller.
                AnalyticUtils.logException(e);
            }
        }
    }

    /**
     * @param activity The Activity which is going to launch the payment flow.
     * @param smartAction The action item which will be used to execute the payment flow.
     * @param requestCode The requestCode passed by calling activity.
     */
    public static void proceedToPayment(Activity activity, PaymentSmartAction smartAction, int requestCode) {
        PaymentApi paymentApi = WelraroSingleton.INSTANCE.getPaymentApi();
        if(paymentApi != null) {
            // Passes no event label and asks for the response message to be shown.
            paymentApi.proceedToPayment(activity, null, smartAction, requestCode, true);
        }

    }

    public static void showAllOffers(Activity callingActivity) {
        callingActivity.startActivity(new Intent(callingActivity, OffersActivity.class));
    }

 }
