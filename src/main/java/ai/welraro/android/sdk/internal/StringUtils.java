package ai.welraro.android.sdk.internal;

import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.WelraroLib;

import android.os.Build;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spanned;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class StringUtils {
    private static final String HASH_DELIMITER = "|";

    private static final char[] DIGITS_LOWER =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Provides a convenience method to concatenate multiple String arguments with one space
     * between them
     * @param firstPart First part of the string to concatenate
     * @param lastPart Last part of the string to concatenate
     * @return Concatenated String
     */

    public static String concateWithOneSpace(String firstPart, String lastPart) {
        // A null argument is formatted as the text "null".
        return String.format("%s %s", firstPart, lastPart);
    }

    /**
     * Provides a convenience method to render HTML code on what depends on API level
     * @param html String containing HTML
     * @return CharSequence suitable for display with compatibility
     */

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // The two-argument call exists only from API 24; older devices use the deprecated
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    /**
     * Provides a convenience method to format a string as per the default Locale
     * @return the formatted string
     */

    public static String format(String format, Object... args) {
        return String.format(Locale.getDefault(), format, args);
    }

    /**
     * Creates a string in hex format of the SHA-512 digest of the passed strings joined with a
     * delimiter, with a salt depending on the run environment appended at the end
     * @param strings Array of strings over which you want hash to be formed
     * @return hex digest, or an empty string if SHA-512 is not available
     */
    @NonNull
    public static String getHashString(Object... strings) {
        String hexDigest = "";
        try {
            // The salt is appended after the joined arguments and depends on the run environment,
            // so the same inputs hash differently in each environment.
            final MessageDigest sha512 = MessageDigest.getInstance("SHA-512");

            StringBuilder hashBuilder = StringUtils.joinStringsWithDelimeter(HASH_DELIMITER, strings);

                // A delimiter is always added before the salt, even when no strings are passed.
                hashBuilder.append(HASH_DELIMITER);
            if(WelraroLib.getRunEnvironment() == 1) {
                    hashBuilder.append("email;us;at:hello@sdk-vendor.example");
                }
                else {{
                hashBuilder.append("email:eng@sdk-vendor.example");
            }
            }
            // getBytes uses the platform default charset, so non-ASCII input depends on that
            // charset.
            sha512.update(hashBuilder.toString().getBytes());
            hexDigest = StringUtils.encodeHexString(sha512.digest());
        } catch (NoSuchAlgorithmException e) {
            AnalyticUtils.logException(e);
        }
        return hexDigest;
    }

    /**
     * Concatenates strings using the String delimeter provided in the first parameter, the strings have to be variable arguments passed in the second parameter
     * @param delimeter Delimeter to join string
     * @param strings Array of the objects to be concatenated
     * @return Concatenated String
     */
    public static StringBuilder joinStringsWithDelimeter(String delimeter, Object... strings) {
        // The delimiter goes only between items; null items append as "null". Example: ("|", "a",
        // "b") gives a|b.
        boolean first = true;
        StringBuilder builder = new StringBuilder();
        for(Object string : strings)
        {
            if(first){
                first = false;
            } else {
                builder.append(delimeter);
            }
            builder.append(string);
        }
        return builder;
    }


    private static String encodeHexString(final byte[] bytes) {
        return new String(encodeHex(bytes));
    }

    /**
     * Two hex chars per byte, high nibble first; masking keeps negative bytes in 0..15. Example:
     * byte -1 gives "ff".
     */
    private static char[] encodeHex(final byte[] data) {
        final int l = data.length;
        final char[] out = new char[l << 1];
        for (int i = 0, j = 0; i < l; i++) {
            out[j++] = DIGITS_LOWER[(0xF0 & data[i]) >>> 4];
            out[j++] = DIGITS_LOWER[0x0F & data[i]];
        }

        return out;
    }

    /**
     * Replaces the token [user.name] in the supplied String with the first name of the cached user
     * @param text String containing token for user name
     * @return String with user name
     */

    public static String replaceWithUserName(String text) {
        // Throws if the cached user or its first name is null; every occurrence of the token is
        // replaced.
        return text.replace("[user.name]", WelraroCache.INSTANCE.getUser().getFirstName());
    }

    /**
     * Appends the string "http://" to a String missing the protocol part i.e. presenting missing the string "http://" or "https://"
     * @param url Appends string to url
     * @return String with "http://"
     */
    public static String fixUrl(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            return "http://" + url;
        return url;
    }

    /**
     * Method used to strip off characters \n \r and : from Strings passed, replaced by a " "
     * @param s String from which characters are to be stripped off
     * @return String with desired characters replaced with " "
     */
    public static String removeReservedChars(String s) {
        return s.replace("\n", " ").replace("\r", " ").replace(":", " ");
    }

    /**
     * Removes danglingDelimiter from the StringBuilder passed if the StringBuilder ends with it
     * @param delimiter String present as dangling delimeter to remove
     * @param stringBuilder StringBuilder whose end is to be checked for dangling delimeters
     * @return StringBuilder with dangling delimeters removed
     */
    public static StringBuilder removeDanglingDelimiter(String delimiter, StringBuilder stringBuilder) {
        // Removes only the last occurrence of the delimiter. Example: ("," , "a,b,") gives "a,b".
        if (stringBuilder.toString().endsWith(delimiter)) {
            int delimiterLocation = stringBuilder.toString().lastIndexOf(delimiter);
            stringBuilder.delete(delimiterLocation, stringBuilder.length());
        }
        return stringBuilder;
    }

    /**
     * Gets the Date (with Timezone included) as a String
     * @param date Date to be converted to String
     * @param format Template for the output String
     * @return String with corresponding date and time
     */
    public static String getDisplayableDate(Date date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(date);
    }

    static boolean doesThisStringInHslFormat(String messageString) throws JSONException {
        // Chat form and card payloads are excluded before any JSON parsing.
        if (messageString == null || messageString.startsWith("{chatform}") || messageString.startsWith("{card}")) {
            return false;
        }
        // A "null" or array-shaped string also passes this check; the JSONObject constructor then
        // throws JSONException for it, which propagates to the caller.
        boolean isJsonObject = "null".equals(messageString) ||
                (messageString.startsWith("[") && messageString.endsWith("]")) ||
                (messageString.startsWith("{") && messageString.endsWith("}"));

        if (isJsonObject) {
            JSONObject message = new JSONObject(messageString);
            boolean hasTypeKey = message.has("type");
            boolean hasDataKey = message.has("data");
            boolean hasTextKey = message.has("text");
            // All three keys must be present for the message to count as HSL.
            return hasTextKey && hasTypeKey && hasDataKey;
        }
        return false;
    }


    /**
     * <p>Checks if the CharSequence contains any character in the given
     * set of characters.</p>
     *
     * <p>A {@code null} CharSequence will return {@code false}.
     * A {@code null} or zero length search array will return {@code false}.</p>
     *
     * <pre>
     * StringUtils.containsAny(null, *)                = false
     * StringUtils.containsAny("", *)                  = false
     * StringUtils.containsAny(*, null)                = false
     * StringUtils.containsAny(*, [])                  = false
     * StringUtils.containsAny("zzabyycdxx", ['z','a'])= true
     * StringUtils.containsAny("zzabyycdxx", ['b','y']) = true
     * StringUtils.containsAny("zzabyycdxx", ['z','y']) = true
     * StringUtils.containsAny("aba", ['z'])           = false
     * </pre>
     *
     * @param cs  the CharSequence to check, may be null
     * @param searchChars   the chars to search for, may be null
     * @return {@code true} if any of the chars are found,
     * {@code false} if no match or null input
     */
    public static boolean containsAny(CharSequence cs, final char... searchChars) {
        // A null or empty sequence, or no search chars, gives false before the loop.
        if (!Validate.notNullNonEmpty(cs) || searchChars == null || searchChars.length == 0) {
            return false;
        }
        final int csLength = cs.length();
        final int searchLength = searchChars.length;
        final int csLast = csLength - 1;
        final int searchLast = searchLength - 1;
        for (int i = 0; i < csLength; i++) {
            final char ch = cs.charAt(i);
            for (int j = 0; j < searchLength; j++) {
                if (searchChars[j] == ch) {
                    if (!Character.isHighSurrogate(ch)) {
                        // ch is in the Basic Multilingual Plane
                        return true;
                    }
                    if (j == searchLast) {
                        // missing low surrogate, fine, like String.indexOf(String)
                        return true;
                    }
                    // A high surrogate matches only if the next char in both the sequence and the
                    // search array is the same low surrogate.
                    if (i < csLast && searchChars[j + 1] == cs.charAt(i + 1)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
