/*
 * Defines the contract between the messaging screen's presenter and its view. The outer interface
 * is what the view calls: sending text, notes, locations and form or carousel messages, handling
 * clicks, payments and feedback, and holding per-chat tab and item selection state. The nested
 * View interface is what the presenter calls back to change the screen: launching screens, web
 * views and pickers, adding or removing chats, and showing typing, payment and task box state.
 * Both interfaces carry @Keep, so code shrinking does not remove or rename them.
 */
package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.cabs.LocationsState;
import ai.welraro.android.sdk.common.BasePresenter;
import ai.welraro.android.sdk.common.BaseView;
import ai.welraro.android.sdk.data.api.QueryResults;
import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.data.api.hsl.BasePayload;
import ai.welraro.android.sdk.data.api.hsl.CarouselPayload;
import ai.welraro.android.sdk.data.api.hsl.MovieDetailsPayload;
import ai.welraro.android.sdk.data.api.hsl.PackageBasedPayload;
import ai.welraro.android.sdk.data.api.hsl.ShoppingDefaultPayload;
import ai.welraro.android.sdk.data.api.model.Business;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.data.api.model.ChatElement;
import ai.welraro.android.sdk.data.api.model.Form;
import ai.welraro.android.sdk.data.api.model.Task;
import ai.welraro.android.sdk.data.api.model.payment.PaymentSmartAction;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

@Keep
public interface MessagingPresenter extends BasePresenter {
    /**
     * Unlike sendNoteMessage, which takes only the text, this variant is also given the business
     * the note belongs to.
     */
    void sendAndStoreNoteMessage(Business business, String message);

    void addSingleChatToUI(Chat c);

    void fetchNewerChats();

    /**
     * The View's proceedToPayment takes transaction and order IDs as strings rather than a Chat
     * and a CTA text, so the arguments differ between the two layers.
     */
    void proceedToPayment(Chat chat, PaymentSmartAction smartAction, String ctaText);

    void giveFeedback(Chat c);

    void rateApp();

    /**
     * Per chat, remembers which tab index was chosen last, so a rebound row can restore its tab.
     */
    void setLastSelectedTab(int chatId, int tabPos);

    /**
     * Boxed so that a chat with no recorded tab can come back as null instead of a default
     * index.
     */
    Integer getLastSelectedTab(int chatId);

    /**
     * Selection state for the chat's row, as a map from a tab index to the item chosen in it.
     */
    ArrayMap<Integer, Integer> getSelectionMapping(int chatId);

    /**
     * Takes the same three ints as updateSelectionMapping: chat ID, then tab index, then the
     * position chosen in that tab, matching the tab-to-item map that getSelectionMapping returns.
     */
    void setSelectionMapping(int chatId, int tabPos, int tabItemPos);

    void updateSelectionMapping(int chatId, int tabPos, int tabItemPos);

    /**
     * The same LocationsState type is what View.getMultipleLocations receives.
     */
    void sendMultipleLocations(LocationsState state);

    /**
     * Takes no arguments, while View.giveFeedbackFromSettings takes an int launch source.
     */
    void giveFeedbackFromSettings();

    void sendTaskMessage(Task task);

    void onNewChatReceived(Chat chat);

    /**
     * The two flags go to ChatStore.getChatsForBusinessWithTaskBox, which decides from them
     * whether the task box entry is mixed into the list.
     */
    List<ChatElement> getChats(boolean addTaskboxIfAnHourPassed, boolean autoShowTaskbox);

    void handleSearchAutoOpenResult(Chat autoOpenChat, String key, String value, String title);

    void onPerpetualButtonClicked(String taskId);

    /**
     * The presenter is handed a TaskBoxCallback each time the task box view is bound.
     */
    void onTaskBoxViewBounded(TaskBoxCallback callback);

    /**
     * The chat ID is a String here, while the tab and selection methods key chats by int.
     */
    void moveTaskBoxToBottomOnResume(String chatID);

    /**
     * The varargs let callers pass any number of extra values with the actionable, including none.
     */
    void handleActionableClicked(Actionable actionable, Object... args);

    /**
     * Only the adapter position is passed; the View's overload also takes the tapped view.
     */
    void onQuickReplySelected(int adapterPosition);

    void onAutoOpenMessageReceived(Chat chat, Form form);

    void launchMovieDetails();

    /**
     * The View's loadShowtimeDetails takes a different flag together with a MovieDetailsPayload.
     */
    void loadShowtimeDetails(boolean locationRequired);

    void onBatteryOptimizationAllowed(boolean allowed);

    void onTypingStatusChanged();

    void setPerpetualButtonState(@NonNull String taskChatId);

    @Keep
    interface View extends BaseView {
        void loadInAppWebView(String url);

        void loadVideoPlayer(boolean isYoutubeLink, boolean playVideoInFullScreen, String url);

        void checkAndCreateAppShortcut(@NonNull JsonObject data);

        void onMessageReceived(Chat chat);

        void giveFeedback(Chat c);

        void launchSettings();

        void launchChannel(String channelName, BasePayload payload);

        void launchAddToWallet(String transactionID);

        void launchOffersScreen();

        void loadCarouselDetail(CarouselPayload payload);

        void loadDefaultCarouselDetail(ShoppingDefaultPayload payload, int id);

        void hideTypingIndicator();

        void showTypingIndicator(boolean animate);

        void notifyTaskBoxAddedInChatList(int position, int size);

        void animateTaskBox(Task task, Chat chat);

        void onSingleNewChatAdded(Chat c, boolean animate);

        void proceedToPayment(String transactionID, PaymentSmartAction smartAction, String orderID);

        void launchRecharge();

        void launchBillPayment(int service);

        void launchShoppingDetails(String url, String imageUrl);

        void getMultipleLocations(LocationsState state);

        void fillRequestedForm(String id, String contactName, int position);

        void selectAddressForForm(String formID, int position);

        void removeChat(String chatID);

        void giveFeedbackFromSettings(int launchSource);

        void showPaymentInProgress();

        void hidePaymentInProgress();

        void notifyDataSetChanged(String chatID);

        String getTitledResponse(String imageTitle, String imageSource, String url);

        void loadInformationWebViewForResult(String actionAndMessage);

        void hideQuickReplyAndAddChat(Chat c);

        /**
         * The name is fully qualified because the nested interface, also called View, shadows
         * android.view.View inside this scope.
         */
        void onQuickReplySelected(int position, android.view.View v);

        void notifyListOfChatsAdded(int previousSize, int size);

        void shareReceipt(String ofParent, Object... obj);

        void rateAppOnPlayStore();

        void showQuickReplyTutorial();

        /**
         * Takes the position the task box left, the position it moves to, and a version number as
         * three separate ints.
         */
        void notifyTaskBoxMovedToBottom(int removedPosition, int toPosition, int lastModifiedVersion);

        void checkAndRequestIgnoreBatteryOptimization();

        void loadWebView(String url);

        String getAgentname();

        void onDelete(Chat chat);

        void redirectToPayment(PaymentSmartAction obj, String transactionId);

        void authenticateApp(PackageBasedPayload obj);

        void selectAddressForTaskbox(Task data);

        void onTextEntryFocusChanged(boolean hasFocus);

        void changeComposeCursorVisibility(boolean visible);

        /**
         * Shared by both overloads: the one below differs only by a trailing toLocation string.
         */
        void launchSearchForResult(String message, String requestCode, int resultCode, ArrayList<QueryResults> smartActionMessage, int action, String text, String data, String headers, boolean isNoteMessage);

        void launchSearchForResult(String message, String requestCode, int resultCode, ArrayList<QueryResults> smartActionMessage, int action, String text, String data, String headers, boolean isNoteMessage, String toLocation);

        void showGalleryPicker();

        void loadShowtimeDetails(boolean isFromShowtimeScreen, MovieDetailsPayload payload);

        void launchMovieDetailsActivity();

        void reverseGeoCodeLatLng(LatLng latLng);

        void openPickerAndSendLocation();

        void callNumber(String numberToCall);

        void launchContactPicker(String resolvedAction, int sourceOfLaunch);

        void openSharePicker(String message, String imageDescription, boolean postImageFileSize);

        void launchAutoStartSettings();

        void enablePerpetualButton(boolean shouldAddToUi);

        void onNonHslSmartActionClicked(Chat chat, String string, List<String> params);
    }

    void sendSimpleTextMessage(String text);

    /**
     * Same as sendSimpleTextMessage, but the caller supplies the int message type.
     */
    void sendSimpleTextMessageWithType(String messageText, int messageType);

    void sendFormMessageWithoutStoring(String message);

    void sendAthenaSmartActionMessage(String message);

    void sendLocation(Place place);

    void clearSendLocationRequest();

    void sendCarouselMessage(String ctaTitle, String prefilledText, String link);

    void sendNoteMessage(String message);

    void processPaymentThroughNotification(PaymentSmartAction paymentSmartAction, String chatId);

    /**
     * Takes the reverse-geocoded parts separately, and the address lines as a StringBuilder rather
     * than a String; View.reverseGeoCodeLatLng takes the LatLng that starts this lookup.
     */
    void sendLocationPostReverseGeoCode(String locality, double latitude, double longitude, StringBuilder addressLines);

    void sendLocationAutoMessage(Business business, String message, String messageType);
}
