/*
 * Joins the body parts of an incoming SMS and, when the text holds a numeric code, sends the code
 * inside the app through LocalBroadcastManager with action third_party_otp_request and extra OTP.
 * onReceive filters the text against two patterns and passes matches to broadcastOtp. Any
 * exception is reported through AnalyticUtils, not thrown.
 */
package ai.welraro.android.sdk;

import ai.welraro.android.sdk.internal.AnalyticUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            LogUtils.logD("SMSReceiver", "Sms received");
            final StringBuilder builder = new StringBuilder();

            // KitKat and later parse the intent with the Telephony helper, and older releases read
            // the raw pdus extra. Parts are joined with no separator, so a multi-part SMS becomes
            // one body.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                    builder.append(message.getMessageBody());
                }
            } else {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    if (pdus != null) {
                        for (Object pdu : pdus) {
                            SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
                            if (message != null) {
                                builder.append(message.getMessageBody());
                            }
                        }
                    }
                }
            }

            // Filtering and broadcasting are skipped while shouldCheckMqtt is true.
            if(!AppManager2.getInstance().shouldCheckMqtt)
            {
                if(builder.length()>0)
                {
                    // Both branches broadcast. The second accepts any single-line body with four
                    // or more consecutive digits, because dot does not match a line break here, so
                    // a body containing one matches neither pattern.
                    if(builder.toString().matches("\\d{4}\\s(.)+ FreeCharge Account")){
                        broadcastOtp(context, builder.toString());
                    }else if(builder.toString().matches("(.*)\\s*(\\d{4,6})(?![0-9])(.*)")){
                        broadcastOtp(context, builder.toString());
                    }
                }
            }

        } catch (Exception e) {
            AnalyticUtils.logException(e);
        }
    }

    private void broadcastOtp(Context context, String message)
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("third_party_otp_request");
        // Takes the first standalone run of four to six digits as the code. For example,
        // "Code 1234 valid 10 min" gives "1234".
        Matcher matcher = Pattern.compile("(?<![0-9])\\d{4,6}(?![0-9])").matcher(message);
        // When no standalone run of four to six digits exists, every non-digit is stripped, so
        // Code 123456789 gives 123456789.
        broadcastIntent.putExtra("OTP", matcher.find() ? matcher.group() : message.replaceAll("[^0-9]",""));
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
    }
}
