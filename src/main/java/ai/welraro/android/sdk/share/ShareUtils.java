package ai.welraro.android.sdk.share;

import ai.welraro.android.sdk.R;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the system share sheet for an image or for an invite to the app.
 */
public class ShareUtils {

    /**
     * The uri is a content uri of the app's file provider, so the receiving app is granted read
     * access to it.
     */
    public static void shareImage(Activity activity, Uri imageUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // Gives the receiving app read access to the content uri; without it the app picked cannot
        // open the image.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.welraro_share_via)));
    }

    /**
     * Shares an invite with the app's name and its store page.
     */
    public static void shareText(Activity activity) {
        // The store url resource takes the package name as its format argument.
        String storeUrl = activity.getString(R.string.playstore_web_url, activity.getPackageName());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The text resource takes two arguments in this order: the app's label, then the store
        // url.
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.welraro_share_app_text, activity.getApplicationInfo().loadLabel(activity.getPackageManager()), storeUrl));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.welraro_share_via)));
    }
}
