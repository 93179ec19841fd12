// Stand-in for Places' com.google.android.gms.location.places.ui.PlaceAutocomplete: builds the Intent
// of a place-search screen (mode, bounds bias and filter in its extras) and reads the picked place
// from that screen's result Intent. No search screen exists here (see PlaceIntents).
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLngBounds;

public final class PlaceAutocomplete {
    public static final String ACTION_AUTOCOMPLETE = "com.google.android.gms.location.places.ui.AUTOCOMPLETE";
    public static final int MODE_FULLSCREEN = 1;
    public static final int MODE_OVERLAY = 2;

    private PlaceAutocomplete() {
    }

    public static Place getPlace(Context context, Intent intent) {
        return PlaceIntents.getPlace(intent);
    }

    public static class IntentBuilder {
        private final Intent intent = new Intent(ACTION_AUTOCOMPLETE);

        public IntentBuilder(int mode) {
            intent.putExtra(PlaceIntents.EXTRA_MODE, mode);
        }

        public IntentBuilder setBoundsBias(LatLngBounds bounds) {
            intent.putExtra(PlaceIntents.EXTRA_BOUNDS, bounds);
            return this;
        }

        public IntentBuilder setFilter(AutocompleteFilter filter) {
            intent.putExtra(PlaceIntents.EXTRA_TYPE_FILTER, filter.getTypeFilter());
            return this;
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return PlaceIntents.checkResolvable(activity, new Intent(intent));
        }
    }
}
