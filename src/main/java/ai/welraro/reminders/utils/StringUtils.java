package ai.welraro.reminders.utils;

import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;

public class StringUtils {
    /**
     * returns true if a string is null or length = 0
     *
     * @param stringText the string to be checked
     * @return boolean value as per null/length
     */
    public static boolean isEmpty(@Nullable final CharSequence stringText) {
        // Null and "" both count as empty; whitespace-only text does not.
        return stringText == null || stringText.length() == 0;
    }

    /**
     * Helper method to be backwards compatible with older android versions
     */
    public static Spanned fromHtml(final String html) {
        // The one-argument fromHtml is deprecated from API 24; legacy mode keeps the output the
        // same on both paths.
        return AndroidUtils.isNougatOrHigher() ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html);
    }

    /**
     * Returns the 1 digit string based on current input if >=10 return 9+, else normal string.
     */
    public static String getSingleDigitCount(final int inputNumber) {
        // 7 gives "7", while 10 or 25 gives "9+"; negative input is returned unchanged, such as
        // "-3".
        return (inputNumber < 10) ? Integer.toString(inputNumber) : "9+";
    }

}
