package ai.welraro.android.sdk.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class TypefaceUtil {
    private static final Map<String, Typeface> typefaceCache = new HashMap<>();

    /**
     *
     * @param context Context
     * @param fontName Font name
     * @return Typeface object is available else null incase of error
     */
    public static Typeface loadTypeface(Context context, final String fontName) {
        // The lock makes the check-then-put atomic so concurrent callers load each font at most
        // once.
        synchronized (typefaceCache) {
            // Not present in cache? load it
            if (!typefaceCache.containsKey(fontName)) {
                try {
                    // The application context is used so cached typefaces do not hold an activity.
                    Typeface typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/" + fontName + ".ttf");
                    typefaceCache.put(fontName, typeface);
                } catch (Exception e) {
                    Log.e("TypefaceUtil", "Could find typeface **" + fontName + "** because " + e.getMessage());
                    // Failures are not cached, so a missing font is retried and logged on every
                    // call.
                    return null;
                }
            }
            return typefaceCache.get(fontName);
        }
    }
}
