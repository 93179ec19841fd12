// Stands in for android.support.v4.view.GravityCompat of the Android support library (v4): the
// relative gravity constants of android.view.Gravity.
package android.support.v4.view;

import android.view.Gravity;

public final class GravityCompat {

    public static final int START = Gravity.START;
    public static final int END = Gravity.END;

    private GravityCompat() {
    }
}
