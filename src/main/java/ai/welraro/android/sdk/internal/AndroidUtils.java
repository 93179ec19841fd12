/*
 * Static helpers, built on a common base class, that wrap Android platform calls for the SDK. They
 * launch dial, SMS, browser, store-listing and settings screens through intents; read package,
 * permission, location and power state; copy text to the clipboard; and turn drawables into
 * bitmaps that can be saved as JPEG files. The dial, SMS and browser launchers add
 * FLAG_ACTIVITY_NEW_TASK so they can start from a non-activity context, and they report a failed
 * launch through AnalyticUtils instead of throwing. The manufacturer settings launchers instead
 * throw when no activity handles their intent, so callers must catch. getAppName names the folder
 * under the public Pictures directory that saveBitmapAndGetFile and checkIfNewFile share.
 */
package ai.welraro.android.sdk.internal;

import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.LogUtils;
import ai.welraro.android.sdk.R;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@Keep
public class AndroidUtils extends ai.welraro.android.sdk.common.AndroidUtils {

    /**
     * Looks up this app's own ApplicationInfo and returns its user-visible label. If the lookup
     * fails, the exception is reported and the fixed name "App" is returned instead.
     */
    public static String getAppName() {
        PackageManager packageManager = WelraroLib.getAppContext().getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(
                    WelraroLib.getAppContext().getApplicationInfo().packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            AnalyticUtils.logException(e, "AndroidUtils$getAppName");
        }
        return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "App");
    }

    /**
     * Replaces whatever is currently the primary clip with text.
     */
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label "Welraro Message" is the user-visible description of the clip; the clipboard
        // holds only this one plain-text item.
        ClipData clipData = ClipData.newPlainText("Welraro Message", text);
        clipboardManager.setPrimaryClip(clipData);
    }

    /**
     * Opens the dialer with the number filled in rather than placing the call. A missing dialer is
     * reported, not thrown.
     */
    public static void callNumber(Context context, String phoneNumber) {
        String uriString = phoneNumber;

        // A raw # would start the URI fragment and cut the number short, so a number containing
        // one is percent-encoded as a whole; for example *123# becomes *123%23 and the dialer
        // receives the full code.
        if (uriString.contains("#")) uriString = Uri.encode(uriString);

        Uri uri = Uri.parse("tel:" + uriString);
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AnalyticUtils.logException(e, "AndroidUtils$callNumber");
        }
    }

    /**
     * Opens an SMS composer addressed through an smsto: URI, with the body in the sms_body extra.
     * Any exception, not only a missing handler, is caught and reported with its stack trace as
     * the message.
     */
    public static void sendText(Context context, String phoneNumber, String body) {
        try {
            Uri uri = Uri.parse("smsto:" + phoneNumber);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("sms_body", body);
            context.startActivity(intent);
        } catch (Exception e) {
            AnalyticUtils.logException(e, Log.getStackTraceString(e));
        }
    }

    /**
     * Checks whether location services are switched on.
     */
    public static boolean isLocationAvailable(Context context) {
        boolean isLocationAvailable;
        // From KitKat on, the single LOCATION_MODE setting is read. If it is absent the mode stays
        // 0, which equals LOCATION_MODE_OFF, so the result is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            isLocationAvailable = locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } else {
            // Before KitKat, location counts as on when the allowed-providers list is non-empty; a
            // value naming the gps provider gives true, and null or an empty value gives false.
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            isLocationAvailable = !TextUtils.isEmpty(locationProviders);
        }
        return isLocationAvailable;
    }

    /**
     * Normalises the URL with a StringUtils helper, then lets whatever app handles the URI view
     * it. A missing handler is reported, not thrown.
     */
    public static void launchWebpage(Context context, String url) {
        String finalUrl = StringUtils.fixUrl(url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(finalUrl));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AnalyticUtils.logException(e, Log.getStackTraceString(e));
        }
    }

    /**
     * Writes bitmap as a full-quality JPEG named fileName.jpg into a folder named after the app
     * under the shared Pictures directory, and returns that file. A file that already exists under
     * that name is returned as it is, without being rewritten. Null is returned when bitmap is
     * null, when the folder cannot be created, or when writing fails.
     */
    public static File saveBitmapAndGetFile(Bitmap bitmap, String fileName) {
        File file = null;
        if (bitmap != null) {
            File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getAppName());

            boolean shouldWriteImageToDisk = true;
            if (!directory.exists()) {
                // mkdirs also creates any missing parent folders. If it fails, nothing is written
                // and the method returns null.
                shouldWriteImageToDisk = directory.mkdirs();
            }


            if (shouldWriteImageToDisk) {
                file = new File(directory, fileName + ".jpg");

                if (!file.exists()) {
                    FileOutputStream out;
                    try {
                        out = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The partly written file is deleted so that a later call, which skips
                        // writing when the file exists, cannot return a truncated image.
                        file.delete();
                        file = null;
                    }
                }
            }
        } else {
            AnalyticUtils.logException(new NullPointerException("Bitmap is null with fileName " + fileName));
        }
        return file;
    }

    /**
     * Works on the same app-named folder under Pictures that saveBitmapAndGetFile uses, and
     * creates it with a single mkdir when it is missing.
     */
    public static boolean checkIfNewFile(String fileName) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getAppName());
        boolean shouldCheckIfFileExists = true;
        if (!file.exists()) {
            shouldCheckIfFileExists = !file.mkdir();
        }

        return shouldCheckIfFileExists || !new File(file, fileName + ".jpg").exists();
    }

    /**
     * Builds a store URI from the playstore_custom_url resource with the package name filled in.
     * When no activity resolves it, the playstore_web_url resource is used instead so that a
     * browser can open the listing. Neither launch catches ActivityNotFoundException.
     */
    public static void rateOnPlayStore(@NonNull final Activity context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String packageName = context.getPackageName();
        intent.setData(Uri.parse(context.getString(R.string.playstore_custom_url, packageName)));
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
        if (resolveInfo == null || resolveInfo.activityInfo == null) {
            intent.setData(Uri.parse(context.getString(R.string.playstore_web_url, packageName)));
            context.startActivity(intent);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Reads the permissions this app requests in its manifest and returns true only on an exact,
     * case-sensitive name match. A null or empty list gives false, and a failed package lookup is
     * reported and also gives false.
     */
    public static boolean hasPermissionInManifest(Context context, String permissionName) {
        boolean hasPermissionInManifest = false;
        String packageName = context.getPackageName();

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            String[] declaredPermissions = packageInfo.requestedPermissions;
            if (declaredPermissions != null && declaredPermissions.length > 0) {
                for (String permission : declaredPermissions) {
                    if (permission.equals(permissionName)) {
                        hasPermissionInManifest = true;
                        break;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            AnalyticUtils.logException(e);
        }
        return hasPermissionInManifest;
    }

    /**
     * @return {@code True} if Android Version is Jelly Bean or Higher
     */
    public static boolean isJellyBeanOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * @return {@code true} if Android Version is Jelly Bean MR1 or Higher
     */
    public static boolean isJellyBeanMR1OrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * Determine if the device is running API level 23 or higher.
     * <p/>
     * @return {@code true} if the device is running API level 23 or higher
     */
    public static boolean isMarshmallowOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Determine if the device is running API level LOLLIPOP or higher.
     * <p/>
     * @return {@code true} if the device is running API level LOLLIPOP or higher
     */
    public static boolean isLollipopOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Checks if an {@link Intent} is capable of being handled by the device.
     * @return {@code true} if the {@link Intent} can be handled.
     */
    public static boolean canIntentBeHandled(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        // With flags 0, unlike the MATCH_DEFAULT_ONLY query in launchHuwaeiSettings, activities
        // without CATEGORY_DEFAULT also count as able to handle the intent.
        return packageManager.queryIntentActivities(intent, 0).size() > 0;
    }

    /**
     * Opens this app's details page in system settings. If no activity handles that, it falls back
     * to the general application settings list with the same package URI.
     * ActivityNotFoundException escapes only when the fallback has no handler either.
     */
    public static void launchGeneralSettingsScreen(Context context) throws ActivityNotFoundException {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getApplicationInfo().packageName, null);
            intent.setData(uri);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getApplicationInfo().packageName, null);
            intent.setData(uri);
            context.startActivity(intent);
        }
    }

    /**
     * Chooses a manufacturer-specific auto-start or app-protection screen from Build.MANUFACTURER,
     * and for one manufacturer also from Build.DEVICE; on any other device nothing happens. Each
     * branch throws ActivityNotFoundException when its screen is absent, and one branch can also
     * throw IOException from exec.
     */
    public static void launchSettingsScreenBasedOnDevice(Context context) throws Exception {
        String manufacturer = Build.MANUFACTURER;
        String device = Build.DEVICE;

        if ("xiaomi".equalsIgnoreCase(manufacturer)) {
            launchXiaomiSettings(context);
        } else if ("huawei".equalsIgnoreCase(manufacturer)) {
            launchHuwaeiSettings(context);
        } else if ("oppo".equalsIgnoreCase(manufacturer)) {
            launchAutoAndroidSettings(context, "com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
        } else if (manufacturer.toLowerCase().matches("asus")) {
            launchAutoAndroidSettings(context, "com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity");
        } else if (manufacturer.toLowerCase().matches("oneplus") && (device.toLowerCase().matches("oneplus5") || device.toLowerCase().matches("oneplus5t"))) {
            launchAutoAndroidSettings(context, "com.oneplus.security", "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity");
        }
    }

    /**
     * Targets a fixed component in a vendor security app and passes this app's package name in the
     * extra_pkgname extra; the explicit class name picks the target. It throws before starting
     * anything when no activity matches.
     */
    private static void launchXiaomiSettings(Context context) throws ActivityNotFoundException {
        // xiaomi:
        final Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setClassName("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity");
        intent.putExtra("extra_pkgname", context.getPackageName());
        if (!canIntentBeHandled(context, intent)) {
            throw new ActivityNotFoundException("Activity not Found to execute this method");
        }
        context.startActivity(intent);
    }

    /**
     * First checks with MATCH_DEFAULT_ONLY that the vendor protect screen exists, then starts it
     * through the am shell command rather than startActivity. From Jelly Bean MR1 on, the command
     * adds --user with the serial from getUserSerial. exec only spawns the process; its output and
     * exit code are not read.
     */
    private static void launchHuwaeiSettings(Context context) throws ActivityNotFoundException, IOException {
        // huwaei:
        final Intent intent = new Intent();
        intent.setClassName("com.huawei.systemmanager",
                "com.huawei.systemmanager.optimize.process.ProtectActivity");
        if (context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY).size() <= 0) {
            throw new ActivityNotFoundException("Activity not found to execute this method");
        }

        String cmd;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            cmd = "am start -n com.huawei.systemmanager/.optimize.process.ProtectActivity --user " + getUserSerial(context);
        }
        else {
            cmd = "am start -n com.huawei.systemmanager/.optimize.process.ProtectActivity";
        }

        Runtime.getRuntime().exec(cmd);
    }

    /**
     * Shared form of the vendor launchers: builds an explicit intent for the given package and
     * activity class, and throws ActivityNotFoundException when nothing resolves it, so
     * startActivity is reached only for a target that resolves.
     */
    private static void launchAutoAndroidSettings(Context context, String permissionPackage, String autoRunPermissionClass) {
        final Intent intent = new Intent();
        intent.setClassName(permissionPackage,
                autoRunPermissionClass);
        if (!canIntentBeHandled(context, intent)) {
            throw new ActivityNotFoundException("Activity not found to execute this method");
        }
        context.startActivity(intent);
    }

    /**
     * Gets the current user's serial number by reflection: Process.myUserHandle() supplies the
     * handle, and the user service's getSerialNumberForUser turns it into a Long, returned as
     * decimal text. A missing user service, a caught reflection failure or a null result all give
     * an empty result.
     */
    private static String getUserSerial(Context context) {
        //noinspection ResourceType
        Object userManager = context.getSystemService(Context.USER_SERVICE);
        if (userManager == null) return "";

        try {
            Method myUserHandleMethod = android.os.Process.class.getMethod("myUserHandle",
                    (Class<?>[]) null);
            // myUserHandle is static, so the receiver passed to invoke is ignored.
            Object myUserHandle = myUserHandleMethod.invoke(android.os.Process.class,
                    (Object[]) null);
            Method getSerialNumberForUser =
                    userManager.getClass().getMethod("getSerialNumberForUser", myUserHandle.getClass());
            Long userSerial =
                    (Long) getSerialNumberForUser.invoke(userManager,
                            new Object[]{myUserHandle});
            return userSerial != null ? String.valueOf(userSerial) : "";
        }
        catch (NoSuchMethodException | IllegalArgumentException | InvocationTargetException | IllegalAccessException exc) {
            // reflection failed: fall back to an empty serial
        }

        return "";
    }

    /**
     * Treats a successful package lookup as installed. NameNotFoundException, and any
     * RuntimeException thrown during the lookup, both mean not installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean isInstalled;

        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            isInstalled = true;
        }
        catch (PackageManager.NameNotFoundException | RuntimeException e) {
            isInstalled = false;
        }

        return isInstalled;
    }

    /**
     * Logs each key and value of extras at debug level under the BUNDLE_EXTRAS tag, prefixed with
     * the given name. A null bundle logs nothing, and a null value prints as the text null through
     * concatenation.
     */
    public static void printBundleValues(String BUNDLE_NAME, Bundle extras) {
        if(extras != null) {
            for (String key : extras.keySet())
            {
                LogUtils.logD("BUNDLE_EXTRAS", BUNDLE_NAME + " - " + key + ": " + extras.get(key));
            }
        }
    }

    /**
     * @return {@code True} if Android Version is Jelly Bean MR1 or Higher
     */
    public static boolean isJellyBeanMR1orHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * From Jelly Bean MR1 on this checks isDestroyed, which older platforms lack; below that it
     * falls back to isFinishing.
     */
    public static boolean isFinishing(final Activity activity) {
        return isJellyBeanMR1orHigher() ? activity.isDestroyed() : activity.isFinishing();
    }

    /**
     * Checks whether given application is ignoring battery optimisations or not
     *
     * @param context Context of Application.
     * @return Whether the app is ignoring battery optimisations or not
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isIgnoringBatteryOptimizations(final Context context) {
        // Starts as true so that devices below Marshmallow, where this PowerManager check does not
        // exist, report the app as ignoring optimisations.
        boolean isIgnoringBatteryOptimizations = true;
        if(isMarshmallowOrHigher()) {
            String packageName = context.getPackageName();
            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            isIgnoringBatteryOptimizations = pm.isIgnoringBatteryOptimizations(packageName);
        }
        return isIgnoringBatteryOptimizations;
    }

    /**
     * Extracts a Bitmap from a platform or Glide drawable without drawing a new one. A GIF gives
     * its first frame, and a TransitionDrawable is searched for a Glide bitmap or GIF layer. Plain
     * and Glide bitmap drawables give their own bitmap. Null input, any other drawable type, or a
     * transition with no matching layer gives null.
     */
    public static Bitmap getBitmap(final Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        if (drawable instanceof GifDrawable) {
            GifDrawable gifDrawable = ((GifDrawable) drawable);
            return gifDrawable.getFirstFrame();
        }else if(drawable instanceof TransitionDrawable){
            TransitionDrawable transitionDrawable = (TransitionDrawable) drawable;
            // Layers are scanned from index 0 upward and the first match returns. Layers of any
            // other type, including plain BitmapDrawable, are skipped.
            for (int i = 0, size = transitionDrawable.getNumberOfLayers(); i < size; i++) {
                Drawable nestedDrawable = transitionDrawable.getDrawable(i);
                if (nestedDrawable instanceof GlideBitmapDrawable) {
                    return ((GlideBitmapDrawable) nestedDrawable).getBitmap();
                } else if (nestedDrawable instanceof GifDrawable) {
                    return ((GifDrawable) nestedDrawable).getFirstFrame();
                }
            }
        } else if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = ((BitmapDrawable) drawable);
            return bitmapDrawable.getBitmap();
        } else if (drawable instanceof GlideBitmapDrawable) {
            GlideBitmapDrawable glideBitmapDrawable = ((GlideBitmapDrawable) drawable);
            return glideBitmapDrawable.getBitmap();
        }

        return null;
    }

    /**
     * Returns the default display's width in pixels as Display.getSize reports it, which can be
     * less than the full panel when system decorations take space on that side.
     */
    public static int getScreenWidth(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }
}
