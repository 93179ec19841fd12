/*
 * Drives the address screens as a user would, under Robolectric. After StandIn.signUp and a GPS
 * fix set through the LocationManager shadow, a bare host activity asks Router to add an address.
 * Each screen it starts is built from the recorded intent, filled in and clicked, and returnResult
 * hands its result back. The DeviceGeocoder shadow supplies the address for every map position, so
 * the shown place and pincode are fixed. The saved address is checked through AddressHelper and
 * through the server's address list, then edited, then deleted once during a server outage and
 * once after it.
 */
package ai.welraro.android.sdk.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.welraro.android.sdk.Callback;
import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.Router;
import ai.welraro.android.sdk.SignUpData;
import ai.welraro.android.sdk.StandIn;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.data.api.model.Address;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.location.LocationActivity;
import ai.welraro.reminders.utils.WelraroUtils;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * An address is added from the host's "add address" call, its area picked on the map at the
 * device's location; it is saved at the stand-in, listed, then deactivated there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SavedAddressJobTest.DeviceGeocoder.class)
public class SavedAddressJobTest {

    /** The device's geocoding service: the address of the place where the device is. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        @Implementation
        protected List<android.location.Address> getFromLocation(double lat, double lng, int maxResults) {
            android.location.Address place = new android.location.Address(Locale.US);
            place.setAddressLine(0, "Andheri West, Mumbai 400053");
            place.setSubLocality("Andheri West");
            place.setLocality("Mumbai");
            place.setPostalCode("400053");
            // The queried coordinates are copied onto the result, so the returned place keeps the
            // position that was asked about.
            place.setLatitude(lat);
            place.setLongitude(lng);
            return Collections.singletonList(place);
        }
    }

    @Test
    public void addressIsCreatedListedAndDeactivated() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.signUp(WelraroUtils.getInitData(app),
                new SignUpData.Builder(SignUpData.AUTH_TYPE_BASIC).userFullName("Ann Lee").build());
        // These coordinates lie in Andheri West, the same area DeviceGeocoder reports, although
        // the geocoder would report it for any point.
        deviceIsAt(app, 19.1364, 72.8296);

        // A plain Activity acts as the host app; Robolectric records the activity it starts for a
        // result instead of launching it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.addAddress(host, 7);
        // Robolectric does not open started activities by itself, so each next screen is built by
        // hand from its recorded intent.
        ShadowActivity.IntentForResult add = shadowOf(host).getNextStartedActivityForResult();
        ActivityController<SaveAddressActivity> form = Robolectric.buildActivity(SaveAddressActivity.class, add.intent).setup();
        ((EditText) form.get().findViewById(R.id.flat_et)).setText("12 B Wing");
        // Clicking the location label is what starts the map screen, so the form's next recorded
        // intent is the map request.
        form.get().findViewById(R.id.lebel_pick_your_location).performClick();

        // The map screen asks for the device's location and shows the address there.
        ShadowActivity.IntentForResult pick = shadowOf(form.get()).getNextStartedActivityForResult();
        ActivityController<SelectAddressActivity> map = Robolectric.buildActivity(SelectAddressActivity.class, pick.intent).setup();
        ShadowActivity.IntentForResult locate = shadowOf(map.get()).getNextStartedActivityForResult();
        // LocationActivity is only created; its result code and result intent are then handed back
        // to the map screen as a real return would.
        returnResult(map, locate, Robolectric.buildActivity(LocationActivity.class, locate.intent).create().get());
        TextView shown = (TextView) map.get().findViewById(R.id.address_text);
        // The address appears only after the geocoder lookup runs, so the test waits on the shown
        // text instead of checking it at once.
        StandIn.idleUntil("the address at the location", () -> shown.getText().toString().contains("Andheri West"));
        map.get().findViewById(R.id.select_address_btn).performClick();
        // Hands the map's result to the form, which then shows the pincode of the picked place.
        returnResult(form, pick, map.get());

        assertEquals("400053", ((EditText) form.get().findViewById(R.id.pincode_et)).getText().toString());
        // Choosing the Home type is what gives the saved address the "Home" nickname checked
        // below.
        form.get().findViewById(R.id.address_home_button).performClick();
        // The Save button is located by its label through the view tree, since no id is used for
        // it here.
        button(form.get().findViewById(android.R.id.content), "Save").performClick();
        // The save ends with the form finishing, so isFinishing marks when the request has
        // completed.
        StandIn.idleUntil("the saved address", () -> form.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form.get()).getResultCode());

        // Checks AddressHelper's list first, then the server's record with the same id, so both
        // the local and the server copy are covered.
        List<Address> listed = AddressHelper.getAddresses();
        assertEquals(1, listed.size());
        Address saved = listed.get(0);
        assertEquals("Home", saved.getNickName());
        assertEquals("12 B Wing", saved.getFlatNo());
        JsonObject stored = atStandIn(app, saved.getId());
        assertTrue(stored.get("active").getAsBoolean());
        assertEquals("400053", stored.get("pincode").getAsString());

        // Edited with a new spot picked on the map, the same record is updated.
        Router.editAddress(host, saved, 8);
        ShadowActivity.IntentForResult edit = shadowOf(host).getNextStartedActivityForResult();
        ActivityController<SaveAddressActivity> editForm = Robolectric.buildActivity(SaveAddressActivity.class, edit.intent).setup();
        editForm.get().findViewById(R.id.lebel_pick_your_location).performClick();
        ShadowActivity.IntentForResult repick = shadowOf(editForm.get()).getNextStartedActivityForResult();
        ActivityController<SelectAddressActivity> remap = Robolectric.buildActivity(SelectAddressActivity.class, repick.intent).setup();
        ShadowActivity.IntentForResult relocate = shadowOf(remap.get()).getNextStartedActivityForResult();
        returnResult(remap, relocate, Robolectric.buildActivity(LocationActivity.class, relocate.intent).create().get());
        View select = remap.get().findViewById(R.id.select_address_btn);
        // The first wait lets the lookup at the device's position finish; after the camera moves,
        // the same check runs again before selecting.
        StandIn.idleUntil("the address at the location", select::isEnabled);
        ((MapFragment) remap.get().getFragmentManager().findFragmentById(R.id.map)).getMapAsync(
                googleMap -> googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(19.1197, 72.8468), 15)));
        StandIn.idleUntil("the address at the new spot", select::isEnabled);
        select.performClick();
        returnResult(editForm, repick, remap.get());
        button(editForm.get().findViewById(android.R.id.content), "Save").performClick();
        StandIn.idleUntil("the edited address", () -> editForm.get().isFinishing());
        listed = AddressHelper.getAddresses();
        assertEquals(1, listed.size());
        assertEquals(saved.getId(), listed.get(0).getId());
        // A single record at the server shows that the edit updated the existing address instead
        // of adding a second one.
        assertEquals(1, StandIn.call("GET", "/stub/addresses?user_name=" + PrefUtils.getUsername(app), null).getAsJsonArray().size());
        // The latitude is the new camera target, 19.1197, not the device's 19.1364, so the saved
        // spot came from the moved map.
        assertEquals("19.1197", atStandIn(app, saved.getId()).get("lat").getAsString());

        // While the server is down, the deletion is refused and the address stays listed.
        StandIn.call("POST", "/stub/outage", "{\"down\":true}");
        // The outage is cleared before any assertion runs, so a failing assertion cannot leave the
        // server refusing requests for later steps.
        boolean deletedWhileDown = delete(app, saved);
        StandIn.call("POST", "/stub/outage", "{\"down\":false}");
        assertFalse("deleted while the server was down", deletedWhileDown);
        // A refused deletion must leave the local list unchanged.
        assertEquals(1, AddressHelper.getAddresses().size());

        assertTrue(delete(app, saved));
        assertTrue(AddressHelper.getAddresses().isEmpty());
        // The server keeps the record but marks it inactive, so deletion is checked through its
        // active flag.
        assertEquals(false, atStandIn(app, saved.getId()).get("active").getAsBoolean());
    }

    /** Deletes the address through AddressHelper; false on failure. */
    private static boolean delete(Application app, Address address) {
        // A Boolean box whose null means "no answer yet"; failure maps to false, so the wait ends
        // either way.
        final Boolean[] deleted = {null};
        AddressHelper.deleteAddress(app, address, new Callback<Boolean>() {
            @Override
            public void success(Boolean result) {
                deleted[0] = result;
            }

            @Override
            public void failure(WelraroException e) {
                deleted[0] = false;
            }
        });
        StandIn.idleUntil("the deactivation", () -> deleted[0] != null);
        // Unboxes the success value; a success carrying null would keep the wait going until
        // idleUntil's timeout.
        return deleted[0];
    }

    /** The device's location fix, with the permission to read it. */
    private static void deviceIsAt(Application app, double lat, double lng) {
        // The permission is granted and the GPS provider enabled before the fix is set, so reads
        // of the last known location can succeed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Hands the finished screen's result back to the activity that started it. */
    private static void returnResult(ActivityController<? extends Activity> caller,
                                     ShadowActivity.IntentForResult request, Activity finished) {
        // Pausing and resuming around receiveResult matches a device, where onActivityResult
        // arrives while the caller is paused and onResume follows it.
        caller.pause();
        shadowOf(caller.get()).receiveResult(request.intent, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        caller.resume();
    }

    /**
     * Finds one address by id in the server's list for the signed-up user; on a miss it fails with
     * the whole list in the message.
     */
    private static JsonObject atStandIn(Application app, int id) throws Exception {
        JsonArray addresses = StandIn.call("GET", "/stub/addresses?user_name=" + PrefUtils.getUsername(app), null)
                .getAsJsonArray();
        for (int i = 0; i < addresses.size(); i++) {
            if (addresses.get(i).getAsJsonObject().get("id").getAsInt() == id) {
                return addresses.get(i).getAsJsonObject();
            }
        }
        throw new AssertionError("no address " + id + " at the stand-in: " + addresses);
    }

    /**
     * Depth-first search of the view tree for the first Button whose text equals the label. It
     * returns null when nothing matches, so a missing button surfaces as a NullPointerException at
     * the click.
     */
    private static Button button(View view, String text) {
        // contentEquals compares characters against the CharSequence directly, so styled button
        // text still matches.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
