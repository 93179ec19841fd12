/*
 * Shows the inbox as a RecyclerView of banners, chat channels and an archived-messages row, filled
 * asynchronously by InboxLoader. The host must call onResume and onPause, which add and remove the
 * chat listener and local broadcast receivers. The first onResume creates the InboxAdapter; later
 * resumes, chat events, deletions and banner visibility changes reload data into that adapter.
 * Channel and banner taps go first to an optional OnItemClickListener and fall back to built-in
 * handling when it returns false. While the stored queuing status is on, a non-cancelable dialog
 * covers the inbox.
 */
package ai.welraro.android.sdk.inbox;

import ai.welraro.android.sdk.AnalyticsManager;
import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.WelraroSingleton;
import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.Router;
import ai.welraro.android.sdk.banner.BannerPrefsStorage;
import ai.welraro.android.sdk.banner.BannerRepository;
import ai.welraro.android.sdk.banner.BannerTapHandler;
import ai.welraro.android.sdk.data.api.AppApi;
import ai.welraro.android.sdk.data.api.ApiServiceFactory;
import ai.welraro.android.sdk.data.api.model.Business;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.data.api.model.Form;
import ai.welraro.android.sdk.data.api.model.banner.BannerItem;
import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.data.model.User;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.DatabaseQuery;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.internal.Validate;
import ai.welraro.android.sdk.messaging.ChatListener;
import ai.welraro.android.sdk.messaging.ChatService;
import ai.welraro.android.sdk.mqtt.MqttConnection;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.sync.AsyncRunner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@Keep
public final class InboxView extends FrameLayout implements
        InboxAdapter.InboxListener,
        ChatListener {

    /**
     * Passed to WelraroSingleton when the inbox is inflated; the tap analytics send the same
     * literal.
     */
    private static final String EVENT_HOME_SCREEN_ACTIVITY = "Home_Screen_Activity";
    RecyclerView rv_bannerAndChannelsList;
    BannerTapHandler bannerItemClickListener;
    /**
     * Read from the showBanner XML attribute (default false) and forced false in edit mode; it is
     * passed to every InboxLoader call and gates banner updates from BannerSyncReceiver.
     */
    boolean shouldShowBanner;
    /**
     * These three fields are set together in showQueuingDialog and stay null until the dialog is
     * first shown.
     */
    AlertDialog dialog_queuing;
    Button btn_queuingTryAgain;
    ProgressBar pb_queuingRetry;
    private BannerSyncReceiver bannerSyncReceiver;
    private OnItemClickListener onItemClickListener;
    /**
     * The extra defaults to true, so a broadcast without it is treated as still queuing and only
     * brings back the retry button; only an explicit false dismisses the dialog and unregisters
     * this receiver.
     */
    private final BroadcastReceiver queuingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean lastStatus = intent.getBooleanExtra("intent_extra_key_queuing", true);
            if (dialog_queuing != null) {
                if (lastStatus) {
                    if (btn_queuingTryAgain != null && pb_queuingRetry != null) {
                        showQueuingRetryButtonUI(true);
                    }
                } else {
                    dialog_queuing.dismiss();
                    LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(this);
                }
            }
        }
    };

    public InboxView(Context context) {
        this(context, null);
    }

    public InboxView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InboxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // In the layout editor no attributes are read and neither the receiver nor the tap handler
        // is created; onFinishInflate also skips its work there.
        if (isInEditMode()) {
            shouldShowBanner = false;
        } else {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.InboxView);
            shouldShowBanner = typedArray.getBoolean(R.styleable.InboxView_showBanner, false);
            // The TypedArray must be recycled once read and not used after.
            typedArray.recycle();

            bannerSyncReceiver = new BannerSyncReceiver();
            bannerItemClickListener = new BannerTapHandler(
                    getContext().getString(R.string.welraro_analytics_screen_name_inbox)
            );
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            // With attachToRoot true the layout becomes a child of this view and the call returns
            // this view, so the lookup below searches the inflated tree.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.inbox_view, this, true);
            rv_bannerAndChannelsList = (RecyclerView) view.findViewById(R.id.messageHistoryListView);
            rv_bannerAndChannelsList.setLayoutManager(new LinearLayoutManager(getContext()));
            // Mark unread chats older than an hour as read
            AsyncRunner.executeDbTask(new DatabaseQuery() {

                @Override
                public Object execute(SQLiteDatabase sqLiteDatabase) {
                    return markOldChatsRead(sqLiteDatabase);
                }

                public Chat markOldChatsRead(SQLiteDatabase sqLiteDatabase) {
                    ContentValues values = new ContentValues();
                    values.put("read", 1);
                    StringBuilder builder = new StringBuilder();
                    builder.append("read");
                    // The timestamp column is in milliseconds, so dividing by 1000 gives the Unix
                    // seconds that SQLite's datetime expects; for example, an unread chat stamped
                    // 90 minutes ago compares below now minus one hour and is set to read = 1.
                    builder.append(" = 0 and datetime(").append("timestamp")
                            .append("/1000, 'unixepoch' ) <= datetime('now', '-1 hours')");
                    sqLiteDatabase.update("CHAT_TABLE", values, builder.toString(), null);
                    // The update count is dropped and null is returned.
                    return null;
                }
            }, null);
            WelraroSingleton.INSTANCE.setInboxInitialized(EVENT_HOME_SCREEN_ACTIVITY);

            getTotalOffersCount();
        }
    }

    private void getTotalOffersCount(){
        // -1 means no count is stored yet; only then is the request sent, and only
        // meta.total_count of the reply is read.
        if(WelraroCache.INSTANCE.getTotalOfferCount(getContext()) == -1){

            User user = WelraroCache.INSTANCE.getUser();
            // An empty airport code is sent when there is no user or the user has no city airport
            // code.
            String airportCode = (user != null && Validate.notNullNonEmpty(user.getCityAirportCode()))?user.getCityAirportCode():"";
            ApiServiceFactory.createService(AppApi.class).getBannerOffers(0,1, airportCode).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // On an unsuccessful response nothing is stored, so the count stays unset for
                    // the next check.
                    if(!Validate.isResponseSuccessful(response))
                        return;
                    JsonObject jsonObject = response.body();
                    JsonObject metaObject = jsonObject.getAsJsonObject("meta");
                    int totalCount = metaObject.get("total_count").getAsInt();

                    // The count is kept both in the memory cache and in preferences.
                    WelraroCache.INSTANCE.setTotalOfferCount(totalCount);
                    PrefUtils.setTotalOffersCount(getContext(),totalCount);

                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Failures are only logged; no count is stored.
                    AnalyticUtils.logException(t);

                }
            });
        }

    }

    private void showQueuingDialog() {
        // Inflated without a parent because the AlertDialog hosts the view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_queuing_on, null);
        TextView emoji_crown = (TextView) view.findViewById(R.id.emoji_crown);
        btn_queuingTryAgain = (Button) view.findViewById(R.id.button_retry);
        pb_queuingRetry = (ProgressBar) view.findViewById(R.id.progressbar);

        dialog_queuing = new AlertDialog.Builder(getContext()).setView(view).create();
        dialog_queuing.setCanceledOnTouchOutside(false);
        // Back and outside taps cannot close the dialog; only a queuing-off broadcast or the next
        // onResume dismisses it.
        dialog_queuing.setCancelable(false);
        btn_queuingTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is swapped for the progress bar before the retry; if the status is
                // still on, the receiver shows the button again.
                showQueuingRetryButtonUI(false);
                WelraroSingleton.INSTANCE.performUser2(false);
            }
        });
        emoji_crown.setText("\uD83D\uDC51");
        dialog_queuing.show();
    }

    /**
     * true shows the retry button and hides the progress bar, false does the reverse; INVISIBLE
     * keeps both views' space in the layout.
     */
    void showQueuingRetryButtonUI(boolean val) {
        btn_queuingTryAgain.setVisibility(val ? View.VISIBLE : View.INVISIBLE);
        pb_queuingRetry.setVisibility(val ? View.INVISIBLE : View.VISIBLE);
    }

    public void onResume() {

        String mqttUrl = PrefUtils.getMqttUrl(getContext());
        MqttConnection mqttConnection = MqttConnection.getInstance(getContext());
        // Connects only when a broker URL is stored and the connection is down.
        if (Validate.notNullNonEmpty(mqttUrl) && !mqttConnection.isConnected()) {
            mqttConnection.connect(PrefUtils.getUsername(getContext()));
        }

        // Clearing any earlier dialog means the null check below always builds a fresh one while
        // queuing is on.
        if (dialog_queuing != null) {
            dialog_queuing.dismiss();
            dialog_queuing = null;
        }

        Context context = getContext();
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);

        // Queuing status comes first; wallet creation is only considered when not queuing, the
        // client has the smart wallet on, no wallet exists yet and the failure dialog has not been
        // shown.
        if (PrefUtils.getLastQueueingStatus(context)) {
            IntentFilter queuingIntent = new IntentFilter("intent_filter_action_queuing_off");
            broadcastManager.registerReceiver(queuingReceiver, queuingIntent);
            if (dialog_queuing == null) {
                showQueuingDialog();
            }
        } else if (PrefUtils.isSmartWalletEnabledForClient(context)) {
            if (!PrefUtils.isWalletCreated(context) && !PrefUtils.hasWalletCreationFailedDialogShown(context)) {
                WalletCreationHelper.createWallet(context);
            }
        }

        // A missing adapter marks the first resume, which creates the adapter; later resumes
        // refresh its data instead.
        if (rv_bannerAndChannelsList.getAdapter() == null) {
            InboxLoader.loadInbox(shouldShowBanner, context, new AsyncListener() {
                @Override
                public void onResponse(@Nullable Object inboxData) {
                    handleInbox((InboxData) inboxData);
                }

                public void handleInbox(@Nullable InboxData inboxData) {
                    if (rv_bannerAndChannelsList != null) {
                        rv_bannerAndChannelsList.setVisibility(VISIBLE);
                        // The adapter is built even when the loaded data is null.
                        rv_bannerAndChannelsList.setAdapter(new InboxAdapter(InboxView.this, inboxData));
                    }
                }
            });
        } else {
            updateInboxItemsWrapper();
        }

        // Paired with the removal in onPause, so events arrive only while the inbox is resumed.
        ChatService.addChatListener(this);
        WelraroSingleton.INSTANCE.setCurrentBusinessInMessaging(null);

        // The receiver reads stored banners on each broadcast; it is unregistered in onPause.
        IntentFilter bannerFilter = new IntentFilter("co.welraro.banners.available");
        broadcastManager.registerReceiver(bannerSyncReceiver, bannerFilter);
    }

    public void onPause() {
        ChatService.removeChatListener(this);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());
        broadcastManager.unregisterReceiver(bannerSyncReceiver);
        broadcastManager.unregisterReceiver(queuingReceiver);
    }

    /**
     * Reloads the inbox and hands it to the current adapter; if no adapter exists yet the result
     * is dropped, and the first onResume builds it instead.
     */
    private void updateInboxItemsWrapper() {
        InboxLoader.loadInbox(shouldShowBanner, getContext(), new AsyncListener() {
            @Override
            public void onResponse(@Nullable Object inboxData) {
                handleInbox((InboxData) inboxData);
            }

            public void handleInbox(@Nullable InboxData inboxData) {
                if (rv_bannerAndChannelsList != null) {
                    InboxAdapter adapter = (InboxAdapter) rv_bannerAndChannelsList.getAdapter();
                    if (adapter != null) {
                        adapter.setInboxData(inboxData);
                    }
                }
            }
        });
    }

    public boolean isBannerVisible() {
        return shouldShowBanner;
    }

    /**
     * The flag is stored before the reload so InboxLoader sees the new value.
     */
    public void setBannerVisibility(boolean bannerVisible) {
        shouldShowBanner = bannerVisible;
        updateInboxItemsWrapper();
    }

    @Override
    public void scrollListToPosition(int index) {
        rv_bannerAndChannelsList.smoothScrollToPosition(index);
    }

    @Override
    public void onChatsDeletedForPosition(int pos) {
        updateInboxItemsWrapper();
    }

    /**
     * Sends the Home_Screen_Activity event with User_Taps set to "Channel" or "Banner".
     */
    private void fireItemClickAnalytics(@NonNull String userTaps) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("User_Taps", userTaps);
        AnalyticsManager.sendEvent("Home_Screen_Activity", params);
    }

    @Override
    public void onItemClick(String viaName, int id, int unreadCount) {

        // The analytics event fires before the custom listener, so it is sent even when the
        // listener consumes the tap.
        fireItemClickAnalytics("Channel");

        if (onItemClickListener != null) {
            // Returning false from the custom listener falls back to the built-in channel launch.
            boolean consumed = onItemClickListener.onItemClick(viaName, unreadCount);
            if (!consumed) {
                handleItemClick(viaName);
            }
        } else {
            handleItemClick(viaName);
        }
    }

    /**
     * Sends a DMP event "ct^" plus the business name (a business named Shop gives "ct^Shop"), then
     * opens the channel with "Inbox" as the source.
     */
    private void handleItemClick(String viaName) {
        Business business = DataHelper.getBusiness(viaName);
        AnalyticsManager.fireDmpEvent("int", "ct^" + business.getName());
        Router.launchChannel(getContext(), viaName, "Inbox");
    }

    @Override
    public void onBannerClick(BannerItem bannerItem, int pos) {
        fireItemClickAnalytics("Banner");
        boolean consumed = false;
        if (onItemClickListener != null) {
            // Without a custom listener, consumed stays false and the default banner handler runs.
            consumed = onItemClickListener.onBannerClick(bannerItem);
        }

        if (!consumed) {
            // The default handler receives this view's context as an Activity plus the banner's
            // position.
            bannerItemClickListener.onBannerTapped((Activity) getContext(), bannerItem, pos);
        }
    }

    @Override
    public void onMessageReceived(Chat chat) {
        updateInboxItemsWrapper();
    }

    @Override
    public void onMessageSendingStarted(Chat chat) {
        updateInboxItemsWrapper();
    }

    @Override
    public void onMessageSent(Chat chat) {
        updateInboxItemsWrapper();
    }

    @Override
    public void onMessageSendingFailed(Chat chat) {
        updateInboxItemsWrapper();
    }

    @Override
    public void onRetry(Chat chat) {
        // Do nothing
    }

    @Override
    public void onDelete(Chat chat) {
        updateInboxItemsWrapper();
    }

    @Override
    public void onTypingStatusChanged(boolean isTyping) {
        // Do nothing
    }

    @Override
    public void onAutoOpenMessageReceived(Chat chat, Form form) {
        // Do nothing
    }

    @Override
    public void onMessageIDChanged(String oldMessageID, Chat chat) {
        // Do nothing
    }

    /**
     * Passing null restores the built-in handling for every tap.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Keep
    public interface OnItemClickListener {
        boolean onItemClick(String viaName, int unreadCount);

        boolean onBannerClick(BannerItem bannerItem);
    }

    /**
     * On the banners-available broadcast, reads the stored banners and pushes them into the
     * adapter, but only when banners are shown and the adapter already exists.
     */
    private class BannerSyncReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            BannerRepository bannerRepository = new BannerRepository(new BannerPrefsStorage(getContext()));
            List<BannerItem> banners = bannerRepository.getBanners();
            RecyclerView.Adapter inboxAdapter = rv_bannerAndChannelsList.getAdapter();
            if (inboxAdapter != null && shouldShowBanner) {
                ((InboxAdapter) inboxAdapter).setBannerItems(banners);
            }
        }
    }
}
