/*
 * Collects static helpers used across the library: parsing payment and structured message JSON,
 * formatting addresses, rounding floats, fetching and caching form query results, choosing how a
 * URL is opened, saving images through the FileProvider, computing cron run times, and clearing
 * notifications. The query fetch and FormResultCache share state: a shared marker list flags an
 * in-flight request per URL until the response replaces or removes it. Image saving builds a file
 * under the public Pictures folder and returns a content URI whose authority must match the
 * provider declared for the app.
 */
package ai.welraro.android.sdk.internal;

import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.WelraroSingleton;
import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.common.Common;
import ai.welraro.android.sdk.common.ServiceGenerator;
import ai.welraro.android.sdk.cron.model.definition.CronDefinition;
import ai.welraro.android.sdk.cron.model.definition.CronDefinitionBuilder;
import ai.welraro.android.sdk.cron.model.time.ExecutionTime;
import ai.welraro.android.sdk.cron.parser.CronParser;
import ai.welraro.android.sdk.data.api.AppApi;
import ai.welraro.android.sdk.data.api.QueryResults;
import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.data.api.hsl.ActionableDeserializer;
import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionModel;
import ai.welraro.android.sdk.data.api.model.ButtonModel;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.data.api.model.TextModel;
import ai.welraro.android.sdk.data.api.model.banner.BannerModel;
import ai.welraro.android.sdk.data.api.model.carousel.CarouselModel;
import ai.welraro.android.sdk.data.api.model.payment.PaymentSmartAction;
import ai.welraro.android.sdk.data.api.model.receipt.ReceiptModel;
import ai.welraro.android.sdk.data.api.model.silent.SilentModel;
import ai.welraro.android.sdk.data.api.model.tabbedList.TabbedActionDeserializer;
import ai.welraro.android.sdk.data.api.model.tabbedList.TabbedListModel;
import ai.welraro.android.sdk.data.api.model.tabbedList.TabbedListTextOnlyActionable;
import ai.welraro.android.sdk.form.FormResultCache;
import ai.welraro.android.sdk.messaging.ChatDeserializer;
import ai.welraro.android.sdk.messaging.SmartActionsHelper;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.util.LruCache;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@Keep
public class WelraroUtils {

    /**
     * One shared empty list placed in the cache as an "in progress" marker. Readers can tell it
     * apart from real results by reference identity, so it must never be filled.
     */
    private static final ArrayList<QueryResults> QUERY_IN_PROGRESS = new ArrayList<>();

    /**
     * Gives image file names at one-second resolution.
     */
    private static final SimpleDateFormat STORAGE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());

    public static PaymentSmartAction getPaymentSmartAction(Chat chatMsg) {
        // Runs before parsing, so the JSON read from chatMsg reflects whatever this placeholder
        // step changes.
        SmartActionsHelper.removePaymentPlaceholders(chatMsg, SmartActionsHelper.extractParams(chatMsg.MESSAGE));

        return Common.getInstance().getGson().fromJson(chatMsg.getJsonString(), PaymentSmartAction.class);
    }

    public static String getAddressStringFromAddress(Address address) {
        String addressString = "";

        int index = 0;
        // Address.getAddressLine returns null past the last line, which ends the loop. With lines
        // "12 Main St" and "Springfield", the result is "12 Main St\nSpringfield"; trim drops the
        // final newline. An address with no lines gives "".
        while(true) {
            String addressLine = address.getAddressLine(index);
            if(addressLine == null) break;
            addressString += addressLine + "\n";
            index++;
        }

        return addressString.trim();
    }

    public static boolean isValueInt(float number) {
        // True when the float has no fractional part: 3.0f gives true and 3.5f gives false.
        return number == (int) number;
    }

    public static int ceil(float number) {
        //get the integer part of the value
        int intPart = (int) number;

        //compare the integer part with the original
        //if integral part is smaller than the original then add 1
        if (intPart < number) {
            // Only raises values with a fraction above the truncated part. For 2.3 the truncation
            // gives 2, which is below 2.3, so the result is 3. For -2.3 the truncation gives -2,
            // which is not below -2.3, so the result stays -2. Floats beyond the int range
            // saturate in the cast.
            intPart++;
        }
        return intPart;
    }

    /**
     * Fetches query results for a URL and stores them in FormResultCache under that URL. A
     * successful response with data also broadcasts "intent_filter_search_data_available" with the
     * URL, so listeners know to read the cache. An empty body, null data or a failure removes the
     * entry.
     */
    public static void getDefaultData(@NonNull final String url) {
        final LruCache<String, ArrayList<QueryResults>> cache = FormResultCache.getCache();

        AppApi apiService = ServiceGenerator.createService(AppApi.class);

        Location lastKnownLocation = WelraroSingleton.INSTANCE.getUserLocation();

        Call<QueryResults.QueryResultsWrapper> call;
        if (lastKnownLocation != null) {
            double latitude = lastKnownLocation.getLatitude(), longitude = lastKnownLocation.getLongitude();
            call = apiService.fetchQueryResults(url, PrefUtils.getUserId(WelraroLib.getAppContext()), latitude, longitude);
        } else {
            // Without a known location, 0.0 is sent for both latitude and longitude.
            call = apiService.fetchQueryResults(url, PrefUtils.getUserId(WelraroLib.getAppContext()), 0.0, 0.0);
        }

        call.enqueue(new Callback<QueryResults.QueryResultsWrapper>() {
            @Override
            public void onResponse(@NonNull Call<QueryResults.QueryResultsWrapper> call, @NonNull Response<QueryResults.QueryResultsWrapper> response) {
                final QueryResults.QueryResultsWrapper wrapper = response.body();
                if (wrapper != null) {
                    final ArrayList<QueryResults> results = wrapper.getData();
                    if (results != null) {
                        if (!wrapper.isShouldCache()) {
                            // Results the server marks as not cacheable are still stored, but the
                            // URL is also recorded as a pending key in FormResultCache.
                            FormResultCache.addPendingKey(url);
                        }
                        cache.put(url, results);
                        final Intent intent = new Intent("intent_filter_search_data_available");
                        intent.putExtra("intent_extra_key_url", url);
                        LocalBroadcastManager.getInstance(WelraroLib.getAppContext()).sendBroadcast(intent);
                    } else {
                        cache.remove(url);
                    }
                } else {
                    cache.remove(url);
                }
            }

            @Override
            public void onFailure(Call<QueryResults.QueryResultsWrapper> call, Throwable t) {
                cache.remove(url);
            }
        });

        // The in-progress marker is put after enqueue, but the request is asynchronous, so the
        // response normally replaces it; a failure removes the marker from the cache.
        cache.put(url, QUERY_IN_PROGRESS);
    }

    public static boolean shouldLaunchCustomTab(String url) {
        // Matches substrings anywhere in the URL, including its path or query.
        return url.contains("login.uber.com") || url.contains("trip-dc2.uber.com") || url.contains("trip.uber.com") || url.contains("olacabs.com/oauth2") || url.contains("olacabs.com/track");
    }

    public static boolean shouldLaunchWebViewActivity(String url) {
        // Only the host is matched, so a name in another host's path or query does not count.
        String host = Uri.parse(url).getHost();
        if (host == null)
            return false;
        // contains() also accepts any subdomain or longer host that includes these names.
        return host.contains("welraro.co") || host.contains("welraro.ai") || host.contains("haptikapi.com") || host.contains("welraro.mobi") || host.contains("olacabs.com") || host.contains("api.uber.com")
                || host.contains("sandbox-api.uber.com");
    }

    public static Uri createAndReturnImageUri(Context context, Bitmap bitmap) {
        File file;
        Uri uri = null;

        try {
            // Writes a full-quality JPEG named by the current time into a folder named after the
            // app under the public Pictures directory. mkdir's result is ignored because the
            // folder may already exist. On IOException the error is logged and null is returned.
            File outputDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File outputSubDir = new File(outputDir, AndroidUtils.getAppName());
            outputSubDir.mkdir();
            String fileName = STORAGE_TIME_FORMAT.format(new Date(System.currentTimeMillis())) + ".jpg";
            file = new File(outputSubDir, fileName);
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            // The authority must match the provider declared for the app, and the file path must
            // be covered by that provider's configured paths.
            uri = FileProvider.getUriForFile(context, getFileProviderAuthority(context), file);
        } catch (IOException e) {
            AnalyticUtils.logException(e);
        }

        return uri;
    }

    public static String getFileProviderAuthority(Context context) {
        // Built from the host app's package name, so each app embedding the library gets its own
        // authority.
        return context.getPackageName() + ".haptiklib.fileprovider";
    }

    public static void saveFileToDevice(Context context, Uri mediaContentUri) {
        // A null URI, for example from a failed createAndReturnImageUri, is ignored without a
        // toast.
        if (mediaContentUri == null)
            return;
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(mediaContentUri);
        // The media scan broadcast asks the system to index the file so it appears in gallery
        // apps.
        context.sendBroadcast(mediaScanIntent);
        Toast.makeText(context, context.getString(R.string.image_saved), Toast.LENGTH_SHORT).show();
    }

    public static boolean areAllTrue(boolean[] array) {
        for (boolean b : array){
            if (!b) return false;
        }
        // An empty array returns true.
        return true;
    }

    public static Calendar getNextExecutionTime(@NonNull String cronExpression, @NonNull Calendar targetCalendar) {
        // A new definition and parser are built on every call; nothing is cached between calls.
        CronDefinition cronDefinition = CronDefinitionBuilder.buildDefinition();
        CronParser parser = new CronParser(cronDefinition);
        ExecutionTime executionTime = ExecutionTime.forCron(parser.parse(cronExpression));
        // Returns the schedule's next execution relative to targetCalendar, as computed by the
        // library's ExecutionTime.
        return executionTime.nextExecution(targetCalendar);
    }

    /**
     * @return Gson to parse HSL
     */
    public static Gson buildGson() {
        // Selects the model subclass from each object's "type" value. The true argument keeps the
        // "type" field in the JSON passed to the subtype, so models can still read it.
        RuntimeTypeAdapterFactory<BaseSmartActionModel> runtimeTypeAdapterFactory = RuntimeTypeAdapterFactory
                .of(BaseSmartActionModel.class, "type", true)
                .registerSubtype(CarouselModel.class, "CAROUSEL")
                .registerSubtype(ButtonModel.class, "BUTTON")
                .registerSubtype(ReceiptModel.class, "RECEIPT")
                .registerSubtype(TabbedListModel.class, "TAB_LIST")
                .registerSubtype(BannerModel.class, "BANNERS")
                .registerSubtype(TextModel.class, "TEXT")
                .registerSubtype(SilentModel.class, "SILENT");

        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapterFactory(runtimeTypeAdapterFactory);
        builder.registerTypeAdapter(Actionable.class, new ActionableDeserializer());
        builder.registerTypeAdapter(TabbedListTextOnlyActionable.class, new TabbedActionDeserializer());
        builder.registerTypeAdapter(Chat.class, new ChatDeserializer());
        return builder.create();
    }

    public static void clearNotificationForBusiness(Context context, int businessId) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The business id doubles as the notification id, so this cancels only a notification
        // posted with that id. The cached notifications for the business are then cleared as well.
        notificationManager.cancel(businessId);
        WelraroCache.removePreviousNotificationsForBusiness(businessId);
    }
}
