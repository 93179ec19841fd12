/*
 * Static Android UI helpers that extend the shared common UIUtils: status bar styling, progress,
 * error and permission dialogs, place picking, immersive system-bar modes, the soft keyboard,
 * drawable tinting and recoloring, and text formatting. Each method acts only on the context,
 * activity or view it is given and keeps no state between calls. Several branch on the platform
 * version and fall back or do nothing on older releases. The dialog helpers build an AlertDialog,
 * show it, and look up its views or buttons only after show().
 */
package ai.welraro.android.sdk.internal;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.image.ImageLoader;
import ai.welraro.android.sdk.image.ImageLoadingOptions;
import ai.welraro.android.sdk.location.LocationUtils;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.widget.WelraroTextView;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLngBounds;

@Keep
public class UIUtils extends ai.welraro.android.sdk.common.UIUtils {

    /**
     * On API 23 and up, turns on dark status bar icons and uses the separator color behind them.
     * On Lollipop through API 22 it keeps the primary color, and below Lollipop it changes
     * nothing.
     */
    public static void setLightStatusBar(@NonNull AppCompatActivity context) {
        int color = R.color.welraro_color_primary;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = context.getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            context.getWindow().getDecorView().setSystemUiVisibility(flags);
            color = R.color.welraro_line_seperator;
        }
        if (AndroidUtils.isLollipopOrHigher()) {
            context.getWindow().setStatusBarColor(ContextCompat.getColor(context, color));
        }
    }

    /**
     * Builds a non-cancelable, indeterminate dialog and shows it only for an Activity that is not
     * finishing. The dialog is returned either way so the caller can dismiss it, and for a
     * non-Activity context it comes back unshown.
     */
    public static ProgressDialog showProgressDialog(Context context, String message) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            progressDialog.show();
        }
        return progressDialog;
    }

    public static void showErrorDialog(Context context, String title, String positiveMessage,
            DialogInterface.OnClickListener positiveButtonClickListener) {
        // Passes an empty message, so the dialog has only a title and a positive button.
        showErrorDialog(context, title, "", positiveMessage, positiveButtonClickListener);
    }

    public static void showErrorDialog(Context context, String title, String message,
            String positiveMessage, DialogInterface.OnClickListener positiveButtonClickListener) {
        // The context is cast to Activity below, so callers must pass an Activity; the dialog is
        // skipped if that Activity is finishing.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle(title);
        if (message != null && !message.equalsIgnoreCase("")) {
            builder.setMessage(message);
        }
        builder.setPositiveButton(positiveMessage, positiveButtonClickListener);
        if (!((Activity) context).isFinishing()) {
            builder.create().show();
        }
    }

    /**
     * Same dialog as getPermissionSettings, but with no listener, so the user's choice is not
     * reported.
     */
    public static void openPermissionSettings(final Activity activity, String message) {
        UIUtils.getPermissionSettings(activity, message, null);
    }

    public static void getPermissionSettings(final Activity activity,
            String message, final AsyncListener<Boolean> listener) {
        // The message argument fills two slots of the format string, around the app name.
        String body = activity.getString(R.string.msg_do_not_have_permission,
                message, AndroidUtils.getAppName(), message);
        // The dialog is shown without checking whether the activity is finishing.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder
                .setMessage(body)
                .setPositiveButton(activity.getResources().getString(R.string.settings_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent();
                                // Opens the system app-details screen for this package through a
                                // package: URI, where the user can grant the permission by hand.
                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                                intent.setData(uri);
                                activity.startActivity(intent);
                                dialog.dismiss();
                                if (listener != null) {
                                    // Reports true after launching settings; this does not mean
                                    // the permission was granted.
                                    listener.onResponse(true);
                                }
                            }
                        })
                .setNegativeButton(activity.getResources().getString(R.string.settings_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                if (listener != null) {
                                    listener.onResponse(false);
                                }
                            }
                        });
        builder.create().show();
    }


    public static void showPermissionRationale(final Activity
            activity, String permission, String url, int colorResId, DialogInterface.OnClickListener
            allowListener, DialogInterface.OnClickListener denyListener) {
        // Below API 23 nothing is shown and neither listener is ever called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AlertDialog ad = new AlertDialog.Builder(activity)
                    .setView(R.layout.image_permissions_dialog)
                    .setPositiveButton("Continue", allowListener)
                    .setNegativeButton("Not now", denyListener)
                    .setCancelable(false)
                    .create();
            ad.show();

            // The analytics event carries a fixed permission label whatever permission string is
            // passed.
            AnalyticUtils.logPermissionAnalytics("SMS", "Permission_Asked");
            // The views come from the dialog's custom layout and can be found only after show()
            // has installed the content.
            TextView message = (TextView) ad.findViewById(R.id.tv_permission);
            message.setText(permission);
            ImageView imageView = (ImageView) ad.findViewById(R.id.img_permission);
            ImageLoadingOptions options = new ImageLoadingOptions.Builder()
                    .load(url)
                    .diskCacheStrategy(ImageLoadingOptions.DiskCacheStrategy.SOURCE)
                    .build();
            ImageLoader.downloadInto(imageView, options);
            // colorResId is passed straight to setTextColor, so it is applied as a packed color
            // value.
            ad.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(colorResId);
            ad.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(colorResId);
        }
    }

    public static void openPlacePicker(Activity activity, int code) {
        // On devices whose manufacturer and device name both match, the place picker is bypassed
        // in favor of autocomplete.
        if (Build.MANUFACTURER.equals("Xiaomi")
                && Build.DEVICE.equals("kenzo")){
            openAutoPlaceSuggest(activity, code);
            return;
        }

        try {
            PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
            LatLngBounds nearbyBounds = LocationUtils.getNearbyBounds();
            builder.setLatLngBounds(nearbyBounds);
            // The picker opens biased to LocationUtils.getNearbyBounds, and its result returns to
            // the caller's onActivityResult under the given code.
            activity.startActivityForResult(builder.build(activity), code);
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException |
                ClassCastException | NullPointerException e) {
            // Play Services problems and cast or null failures only show a toast; any other
            // exception falls through to the next catch and tries autocomplete.
            Toast.makeText(activity, "Oops something went wrong", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            openAutoPlaceSuggest(activity, code);
        }
    }

    /**
     * Full-screen autocomplete biased to the same nearby bounds, using the same request code so
     * one result handler serves both paths. Failures are only logged, and the user sees nothing.
     */
    private static void openAutoPlaceSuggest(Activity activity, int code) {
        try {
            Intent intent = new PlaceAutocomplete
                    .IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                    .setBoundsBias(LocationUtils.getNearbyBounds())
                    .build(activity);
            activity.startActivityForResult(intent, code);
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException
                | ActivityNotFoundException e) {
            AnalyticUtils.logException(e);
        }
    }

    /**
     * Lays content out under the status and navigation bars while keeping both bars visible. On
     * KitKat and up it also sets the immersive flag, and below Jelly Bean it clears every flag.
     */
    public static void showImmersiveWithSystemBars(View view) {
        int uiFlags = 0;
        if (AndroidUtils.isJellyBeanOrHigher()) {
            uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE;
        }

        view.setSystemUiVisibility(uiFlags);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void toggleBars(View view) {
        // True when navigation is not hidden, e.g. flags containing HIDE_NAVIGATION give false and
        // bring the bars back.
        boolean bit = (view.getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
        if (bit) {
            showImmersiveWithoutBars(view);
        } else {
            showImmersiveWithSystemBars(view);
        }
    }

    /**
     * Like showImmersiveWithSystemBars, but also hides the status and navigation bars, so
     * toggleBars can switch between the two states.
     */
    private static void showImmersiveWithoutBars(View view) {
        int uiFlags = 0;
        if (AndroidUtils.isJellyBeanOrHigher()) {
            uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE;
        }

        view.setSystemUiVisibility(uiFlags);
    }

    public static void showKeyboard(View view) {
        // The keyboard is requested only if the view actually took focus; SHOW_IMPLICIT lets the
        // system decline.
        boolean f = view.requestFocus();
        if (f) {
            InputMethodManager imm = (InputMethodManager) view.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Ignores whether focus succeeded and uses SHOW_FORCED, so the keyboard opens even when the
     * system would not open it by itself.
     */
    public static void showForcedKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * colorId reaches getColoredBitmap unchanged and is read there as a packed ARGB color, not
     * resolved as a resource.
     */
    public static Bitmap getColoredDrawable(Context context, int drawableId, int colorId) {
        Drawable src = ContextCompat.getDrawable(context, drawableId);
        return getColoredBitmap(src, colorId);
    }

    /**
     * This is a bit of a mess of a function - the goal is to create a Bitmap
     * based on a {@link Drawable} of unknown origin. This is tricky, because {@link Drawable}
     * can be created in many ways, often dynamically.
     */
    private static Bitmap getColoredBitmap(Drawable src, int color) {
        // Get the dimensions of the original drawable
        final int width = src.getIntrinsicWidth();
        final int height = src.getIntrinsicHeight();

        // Determine we have a valid size.
        if (width <= 0 || height <= 0) {
            throw new UnsupportedOperationException("Source drawable needs an intrinsic size.");
        }

        // Create a bitmap to draw the colored result into
        final Bitmap coloredBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas coloredCanvas = new Canvas(coloredBitmap);

        // Create a color filter to apply to a paint; the alpha is taken from the source's luminance.
        final Paint cropPaint = new Paint();
        // Each output pixel takes its RGB from color and its alpha from 0.213R + 0.715G + 0.072B
        // of the source. For example, white gives alpha 255, pure red about 54 and black 0.
        final ColorFilter colorFilter = new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                0, 0, 0, 0, Color.red(color),
                0, 0, 0, 0, Color.green(color),
                0, 0, 0, 0, Color.blue(color),
                0.213f, 0.715f, 0.072f, 0, 0}));
        cropPaint.setColorFilter(colorFilter);

        // Create a new intermediate layer to apply the color to
        coloredCanvas.saveLayer(0, 0, width, height, cropPaint, Canvas.ALL_SAVE_FLAG);
        // Filling the layer with black first makes transparent source areas black, and black has
        // zero luminance, so those areas come out fully transparent after filtering.
        coloredCanvas.drawColor(Color.BLACK);

        // Draw the original drawable into the bitmap
        src.setBounds(0, 0, width, height);
        src.draw(coloredCanvas);

        // Clean up
        coloredCanvas.restore();

        return coloredBitmap;
    }

    /**
     * Wraps the given drawable and applies the tint color to a mutated copy.
     */
    public static Drawable tint(Drawable drawable, int color) {
        Drawable wrapDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrapDrawable.mutate(), color);
        // Callers must use the returned wrapper; the drawable passed in is not the one that gets
        // tinted.
        return wrapDrawable;
    }

    public static void setAmount(TextView tv, float amount,
                                 @StringRes int iId, @StringRes int fId) {
        Context c = tv.getContext();
        // When WelraroUtils.isValueInt accepts the amount, it is cast to int for iId, e.g. 5.0
        // prints as 5; otherwise the float goes to fId, e.g. 5.5.
        if (WelraroUtils.isValueInt(amount)) {
            tv.setText(c.getString(iId, (int) amount));
        } else {
            tv.setText(c.getString(fId, amount));
        }
    }

    public static void setBackgroundDrawable(Context context,
                                             View view, @DrawableRes int drawableId) {
        // setBackground exists from Jelly Bean onward; earlier releases need the older
        // setBackgroundDrawable.
        if (AndroidUtils.isJellyBeanOrHigher()) {
            view.setBackground(ContextCompat.getDrawable(context, drawableId));
        } else {
            view.setBackgroundDrawable(ContextCompat.getDrawable(context, drawableId));
        }
    }

    public static void showDeeplinkErrorDialog(final Activity activity,
                                               @StringRes int errorText,boolean showUpdateButton) {
        LayoutInflater li = activity.getLayoutInflater();
        View view = li.inflate(R.layout.welraro_dialog_broken_deeplink, null);
        ((TextView) view.findViewById(R.id.error_text)).setText(errorText);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setView(view)
                .setCancelable(false);

        Button updateButton = (Button) view.findViewById(R.id.update_button);
        WelraroTextView dismissButton = (WelraroTextView) view.findViewById(R.id.dismiss_button);

        // The dialog is shown before the listeners are attached; this works because the buttons
        // live in the inflated custom view.
        final AlertDialog dialog = builder.create();
        dialog.show();

        if(showUpdateButton){
            dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    String packageName = activity.getPackageName();
                    Uri uri = Uri.parse("market://details?id=" + packageName);
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // Opens the store page outside this app's task and back stack, so returning
                    // does not land on the store screen.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT );
                    try {
                        activity.startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        // Falls back to the web store page when no app handles market: URIs.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                    }
                }
            });
        }else{
            // Without an update option, the update button is relabeled as cancel and only closes
            // the dialog.
            dismissButton.setVisibility(View.GONE);
            updateButton.setText(R.string.cancel);
            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    public static SpannableStringBuilder createMenuTextWithIcon(Context context, @DrawableRes int icon, @StringRes int text) {

        int color = ContextCompat.getColor(context, R.color.welraro_text_color_primary);
        // tint mutates the drawable, so changing its color and bounds here does not affect other
        // uses of the icon.
        Drawable drawable = tint(ContextCompat.getDrawable(context, icon), color);
        // Shrinks the icon in both dimensions by R.dimen.dp6, e.g. a 72 px intrinsic icon and an
        // 18 px dimension give 54 x 54.
        drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() - context.getResources().getDimension(R.dimen.dp6)), (int) (drawable.getIntrinsicHeight() - context.getResources().getDimension(R.dimen.dp6)));
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("     ");
        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        // The ImageSpan replaces only the first space, and the other four separate the icon from
        // the appended text.
        spannableStringBuilder.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(context.getString(text));
        return spannableStringBuilder;
    }

    public static void setTextOrHide(TextView textView, String string) {
        // Hidden with GONE, so an empty or null string also frees its layout space.
        if (Validate.notNullNonEmpty(string)) {
            textView.setText(string);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }
}
