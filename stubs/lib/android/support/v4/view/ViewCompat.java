// Stands in for android.support.v4.view.ViewCompat of the Android support library (v4): hands on
// to View.setScaleX/setScaleY.
package android.support.v4.view;

import android.view.View;

public class ViewCompat {

    protected ViewCompat() {
    }

    public static void setScaleX(View view, float value) {
        view.setScaleX(value);
    }

    public static void setScaleY(View view, float value) {
        view.setScaleY(value);
    }
}
