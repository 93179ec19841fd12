// Part of the stand-in for Places' picker screens (com.google.android.gms.location.places.ui): the
// Intent extras both intent builders write and both getPlace readers read. There is no place search
// here; an Intent is only handed out when some installed activity answers its action.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.location.places.Place;

final class PlaceIntents {
    static final String EXTRA_PLACE = "com.google.android.gms.location.places.ui.extra.PLACE";
    static final String EXTRA_BOUNDS = "com.google.android.gms.location.places.ui.extra.BOUNDS";
    static final String EXTRA_MODE = "com.google.android.gms.location.places.ui.extra.MODE";
    static final String EXTRA_TYPE_FILTER = "com.google.android.gms.location.places.ui.extra.TYPE_FILTER";

    /** Error code for "services missing". */
    private static final int SERVICE_MISSING = 1;

    private PlaceIntents() {
    }

    /** Returns the intent when an activity can answer it; else Play services count as missing. */
    static Intent checkResolvable(Activity activity, Intent intent) throws GooglePlayServicesNotAvailableException {
        PackageManager packageManager = activity.getPackageManager();
        if (packageManager.resolveActivity(intent, 0) == null) {
            throw new GooglePlayServicesNotAvailableException(SERVICE_MISSING);
        }
        return intent;
    }

    /** The place a picker put into its result Intent, or null when there is none. */
    static Place getPlace(Intent intent) {
        if (intent == null) {
            return null;
        }
        intent.setExtrasClassLoader(Place.class.getClassLoader());
        return intent.getParcelableExtra(EXTRA_PLACE);
    }
}
