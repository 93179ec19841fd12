/*
 * Covers the two ways the user can answer a location request. In the first, the agent's BUTTON
 * message opens a place picker; a picker activity with the PICK_PLACE filter is registered so the
 * request resolves, and its result is delivered as a Place extra. The chat then shows a note and
 * sends two messages, the coordinates as type 17 and the place as type 21. In the second, after
 * two addresses are saved, a {savedaddress} message offers an address list, and picking "Office"
 * sends a "Saved Address" message of type 17 along with the address text.
 */
package ai.welraro.android.sdk.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.welraro.android.sdk.Callback;
import ai.welraro.android.sdk.StandIn;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.address.AddressHelper;
import ai.welraro.android.sdk.data.api.model.Address;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The agent asks for a place or a saved address, the user picks one and it goes back as a note and a form. */
@RunWith(RobolectricTestRunner.class)
public class ShareLocationJobTest {

    @Test
    public void aPickedPlaceGoesToTheAgentAsANoteAndItsCoordinates() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device's Play services answer the place picker (the host's part).
        ComponentName picker = new ComponentName("com.google.android.gms", "PlacePickerActivity");
        // Without a registered activity and filter, the picker intent would resolve to nothing.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker,
                new IntentFilter("com.google.android.gms.location.places.ui.PICK_PLACE"));
        ChatJobs.signUp(app);
        ChatActivity chat = ChatJobs.openChannel("helpdesk");
        // Waits for the broker before the agent speaks, so the button message is not missed.
        ChatJobs.waitForBroker(app);

        // The payload's lat_key, lng_key and gogo_message shape the coordinates message's body;
        // message is the note's heading.
        ChatJobs.agentSays(app, "helpdesk", "{\"type\":\"BUTTON\",\"text\":\"Where should we meet?\",\"data\":{\"items\":["
                + "{\"type\":\"APP_ACTION\",\"uri\":\"SEND_LOCATION\",\"actionable_text\":\"Share a place\",\"is_default\":1,"
                + "\"payload\":{\"message\":\"Meeting point\",\"lat_key\":\"lat\",\"lng_key\":\"lng\",\"gogo_message\":\"pickup\"}}]}}");
        ChatJobs.waitToSee(chat, "Share a place");
        ChatJobs.tap(chat, "Share a place");

        ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
        // Checks that the request the chat started resolves to the registered picker, not only
        // that some request was started.
        assertEquals(picker, app.getPackageManager().resolveActivity(request.intent, 0).getComponentInfo().getComponentName());
        Intent result = new Intent().putExtra("com.google.android.gms.location.places.ui.extra.PLACE",
                new Place("Gateway", "Apollo Bunder, Mumbai", new LatLng(18.92, 72.83)));
        shadowOf(chat).receiveResult(request.intent, Activity.RESULT_OK, result);

        // The note shown in the chat is the payload's message, then the place's name and address
        // on the next line.
        ChatJobs.waitToSee(chat, "Meeting point\nGateway, Apollo Bunder, Mumbai");
        StandIn.idleUntil("the note and the coordinates at the stand-in", () -> ChatJobs.sent(app, "helpdesk", "lat: 18.92") != null
                && ChatJobs.sent(app, "helpdesk", "Gateway, Apollo Bunder, Mumbai") != null);
        JsonObject coordinates = ChatJobs.sent(app, "helpdesk", "lat: 18.92");
        // Each coordinate is written as its key, a colon and its value, one per line, with
        // gogo_message last. A latitude of 18.92 becomes "lat: 18.92".
        assertEquals("lat: 18.92\nlng: 72.83\npickup", coordinates.get("body").getAsString());
        assertEquals(17, coordinates.get("message_type").getAsInt());
        JsonObject note = ChatJobs.sent(app, "helpdesk", "Gateway, Apollo Bunder, Mumbai");
        assertEquals(21, note.get("message_type").getAsInt());

        // Asked for a saved address, the user picks one of theirs from the list.
        save("Home", "4 Sea View", "Bandra West, Mumbai", "400050", "19.06", "72.83");
        // Both addresses are saved, so the list has more than one entry and the pick must choose
        // between them.
        save("Office", "9 Tower A", "Bandra Kurla Complex, Mumbai", "400051", "19.07", "72.87");
        ChatJobs.agentSays(app, "helpdesk", "Which address should I use? {savedaddress}");
        ChatJobs.waitToSee(chat, "Share address");
        ChatJobs.tap(chat, "Share address");
        // The list is loaded asynchronously, so the test waits until the dialog exists and shows
        // "Office".
        StandIn.idleUntil("the saved addresses listed", () -> addressList(chat) != null
                && ChatJobs.find(addressList(chat), "Office") != null);
        ChatJobs.tap(addressList(chat), "Office");

        // The second message joins the nickname directly to the flat number, then the area and the
        // pincode, as in "Office9 Tower A, Bandra Kurla Complex, Mumbai 400051".
        StandIn.idleUntil("the picked address at the stand-in", () -> ChatJobs.sent(app, "helpdesk", "Saved Address: Office") != null
                && ChatJobs.sent(app, "helpdesk", "Office9 Tower A, Bandra Kurla Complex, Mumbai 400051") != null);
        assertEquals(17, ChatJobs.sent(app, "helpdesk", "Saved Address: Office").get("message_type").getAsInt());
    }

    /** The address list's dialog window, or null while it is not shown. */
    private static View addressList(ChatActivity chat) {
        // The picker is found by its fragment tag "address_picker".
        DialogFragment addresses = (DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("address_picker");
        // Returns null both before the fragment is added and while it has no dialog, so the wait
        // can keep polling.
        return addresses == null || addresses.getDialog() == null ? null : addresses.getDialog().getWindow().getDecorView();
    }

    /** Saved as the host gives it, with no landmark. */
    private static void save(String nickname, String flatNo, String area, String pincode, String lat, String lng) {
        Address address = new Address();
        address.setNickName(nickname);
        address.setFlatNo(flatNo);
        address.setFormattedAddress(area);
        address.setPincode(pincode);
        address.setLatitude(lat);
        address.setLongitude(lng);
        // A one-element array lets the anonymous callback set the outcome; null means no answer
        // has come yet.
        Boolean[] saved = {null};
        AddressHelper.addAddress(address, new Callback<Boolean>() {
            @Override
            public void success(Boolean result) {
                saved[0] = result;
            }

            @Override
            public void failure(WelraroException e) {
                // A failure stores false, which ends the wait and then fails the assertTrue below.
                saved[0] = false;
            }
        });
        StandIn.idleUntil("the address " + nickname + " saved", () -> saved[0] != null);
        assertTrue(saved[0]);
    }
}
