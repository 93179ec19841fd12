// Stands in for android.support.v7.app.AppCompatDelegate of the Android support library (v7
// appcompat). Only its static switch for vector drawables in resources is used; API 35 loads
// vector drawables from resources itself, so the switch has nothing left to turn on.
package android.support.v7.app;

public abstract class AppCompatDelegate {

    public static void setCompatVectorFromResourcesEnabled(boolean enabled) {
        // Vector drawables already load from resources on API 21 and later.
    }
}
