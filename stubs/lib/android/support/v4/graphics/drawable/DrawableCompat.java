// Stands in for android.support.v4.graphics.drawable.DrawableCompat of the Android support library
// (v4): on API 21+ a drawable tints itself, so wrap returns it as is and setTint hands on to
// Drawable.setTint.
package android.support.v4.graphics.drawable;

import android.graphics.drawable.Drawable;

public final class DrawableCompat {

    private DrawableCompat() {
    }

    public static Drawable wrap(Drawable drawable) {
        return drawable;
    }

    public static void setTint(Drawable drawable, int tint) {
        drawable.setTint(tint);
    }
}
