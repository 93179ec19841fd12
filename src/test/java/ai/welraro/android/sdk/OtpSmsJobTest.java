package ai.welraro.android.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An SMS with a one-time code, received while the app is shown, hands the code to the host
 * through a local broadcast; one received while the app is hidden is left alone.
 */
@RunWith(RobolectricTestRunner.class)
public class OtpSmsJobTest {

    @Test
    public void theCodeOfAnSmsReachesTheHostWhileTheAppIsShown() throws Exception {
        Application app = LiveSession.signUp("Farah Khan");
        List<String> codes = new ArrayList<>();
        // Registered locally, since the SDK sends the code through LocalBroadcastManager under
        // this action.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                codes.add(intent.getStringExtra("OTP"));
            }
        }, new IntentFilter("third_party_otp_request"));

        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        // Sent as a system broadcast, the way the radio delivers an SMS.
        app.sendBroadcast(sms("+919812345678", "Your OTP is 482913. Do not share it."));
        StandIn.idleUntil("the code", () -> !codes.isEmpty());
        assertEquals("482913", codes.get(0));

        // Stopping the host and reporting UI_HIDDEN together mark the app hidden.
        host.pause().stop();
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        app.sendBroadcast(sms("+919812345678", "Your OTP is 739105. Do not share it."));
        // Nothing should happen, so a second is idled to give a code time to arrive if one were
        // sent.
        long aSecondLater = System.currentTimeMillis() + 1000;
        StandIn.idleUntil("a second", () -> System.currentTimeMillis() > aSecondLater);
        assertEquals(1, codes.size());

        // shown again: a code among other digits is handed over alone
        Robolectric.buildActivity(Activity.class).setup();
        // The code is the four-digit run; the "10" must be left out.
        app.sendBroadcast(sms("+919812345678", "Your code 4829 is valid for 10 min"));
        StandIn.idleUntil("the second code", () -> codes.size() == 2);
        assertEquals("4829", codes.get(1));
    }

    /** SMS_RECEIVED as the radio delivers it: one GSM SMS-DELIVER PDU, 7-bit text. */
    private static Intent sms(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER, no more messages
        // The leading '+' is dropped; the 0x91 type byte below marks the number international.
        String digits = from.substring(1);
        // The address length counts digits, not bytes: 12 for "919812345678".
        pdu.write(digits.length());
        pdu.write(0x91); // international number
        // Digits go in pairs, low nibble first, padded with F when the count is odd: "91" becomes
        // 0x19.
        for (int i = 0; i < digits.length(); i += 2) {
            int low = digits.charAt(i) - '0';
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            pdu.write(high << 4 | low);
        }
        pdu.write(0x00); // protocol identifier
        pdu.write(0x00); // GSM 7-bit alphabet
        pdu.write(new byte[]{0x42, 0x10, 0x10, 0x21, 0x43, 0x00, 0x00}, 0, 7); // sent at
        // The user data length counts septets, one per character.
        pdu.write(text.length());
        // Septets are packed low bit first into a zeroed array: 8 characters take (56 + 7) / 8 = 7
        // bytes.
        byte[] septets = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0, bit = 0; i < text.length(); i++) {
            for (int b = 0; b < 7; b++, bit++) {
                // Each char's low 7 bits are used as its septet. That matches the GSM alphabet
                // only where the two codes agree, as for letters, digits, space and '.'.
                if ((text.charAt(i) >> b & 1) != 0) {
                    septets[bit / 8] |= 1 << (bit % 8);
                }
            }
        }
        pdu.write(septets, 0, septets.length);
        // The "format" extra tells the platform to parse the PDU as 3GPP.
        return new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu.toByteArray()})
                .putExtra("format", "3gpp");
    }
}
