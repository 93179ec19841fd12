// Stand-in for Places' com.google.android.gms.location.places.ui.PlacePicker: builds the Intent of a
// map place-picker screen (bounds in its extras) and reads the picked place from that screen's
// result Intent. No picker screen exists here (see PlaceIntents).
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLngBounds;

public final class PlacePicker {
    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";

    private PlacePicker() {
    }

    public static Place getPlace(Context context, Intent intent) {
        return PlaceIntents.getPlace(intent);
    }

    public static class IntentBuilder {
        private final Intent intent = new Intent(ACTION_PICK_PLACE);

        public IntentBuilder setLatLngBounds(LatLngBounds bounds) {
            intent.putExtra(PlaceIntents.EXTRA_BOUNDS, bounds);
            return this;
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return PlaceIntents.checkResolvable(activity, new Intent(intent));
        }
    }
}
