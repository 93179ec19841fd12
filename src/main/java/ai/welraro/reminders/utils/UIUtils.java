/*
 * Small view helpers: hiding the soft keyboard, opening a URL in whatever app handles ACTION_VIEW,
 * and building a menu label. The label starts with an image span that shows a tinted, slightly
 * shrunk icon before the text. createMenuTextWithIcon calls tint to recolor its own copy of the
 * drawable before sizing it.
 */
package ai.welraro.reminders.utils;

import ai.welraro.reminders.R;
import ai.welraro.android.sdk.internal.AnalyticUtils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class UIUtils {
    /**
     * Hide keyboard from the screen
     *
     * @param view Any view on the screen
     */
    public static void hideKeyBoard(View view) {
        // Any view attached to the window works, since only its window token is used; flag 0 hides
        // the keyboard however it was shown.
        final InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static SpannableStringBuilder createMenuTextWithIcon(Context context, @DrawableRes int menuIconId, @StringRes int menuText) {
        int textColor = ContextCompat.getColor(context, R.color.welraro_text_color_primary);
        Drawable icon = tint(ContextCompat.getDrawable(context, menuIconId), textColor);
        // Both sides shrink by the dp6 dimension; for example, a 48-pixel icon with dp6 at 9
        // pixels is drawn at 39 by 39.
        int width = (int) (icon.getIntrinsicWidth() - context.getResources().getDimension(R.dimen.dp6));
        int height = (int) (icon.getIntrinsicHeight() - context.getResources().getDimension(R.dimen.dp6));
        icon.setBounds(0, 0, width, height);
        // The image span covers only the first of these five spaces, so the other four pad the gap
        // between icon and text.
        SpannableStringBuilder sb = new SpannableStringBuilder("     ");
        ImageSpan imageSpan = new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM);
        sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(context.getString(menuText));
        return sb;
    }

    private static Drawable tint(Drawable myIcon, int tintColor) {
        Drawable wrappedDrawable = DrawableCompat.wrap(myIcon);
        // mutate gives this drawable its own state, so tinting doesn't recolor other uses of the
        // same resource; the returned wrapper carries the tint.
        Drawable unwrappedDrawable = wrappedDrawable.mutate();
        DrawableCompat.setTint(unwrappedDrawable, tintColor);
        return wrappedDrawable;
    }

    public static void launchWebpage(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed when the context is not an Activity, since such a context can't otherwise start
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app can open the URL, the failure is only logged and the method returns
            // normally.
            AnalyticUtils.logException(e);
        }
    }
}
