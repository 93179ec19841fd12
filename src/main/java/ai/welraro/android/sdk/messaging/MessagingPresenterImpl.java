/*
 * Drives a chat screen for one business by keeping an in-memory, newest-first list of chat
 * elements (chatList) in step with a view and with ChatStore. getChats loads the list, and the
 * other list methods then edit its head in place and tell the view which rows changed: incoming
 * chats, quick-reply blocks, the typing indicator and the task box. Outgoing text goes through
 * ChatService or ChatHelper, some stored and some sent without storing. Tapped actionables are
 * dispatched to view actions, location sends and form injection. sendLocationPayload carries state
 * from a location request to the later location send, and business is reloaded on each resume.
 */
package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.AnalyticsManager;
import ai.welraro.android.sdk.FlagCache;
import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.WelraroSingleton;
import ai.welraro.android.sdk.LogUtils;
import ai.welraro.android.sdk.PaymentApi;
import ai.welraro.android.sdk.cabs.LocationsState;
import ai.welraro.android.sdk.data.api.QueryResults;
import ai.welraro.android.sdk.data.api.WalletBalanceResponse;
import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.data.api.hsl.BasePayload;
import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionModel;
import ai.welraro.android.sdk.data.api.hsl.BusinessBasedPayload;
import ai.welraro.android.sdk.data.api.hsl.CarouselPayload;
import ai.welraro.android.sdk.data.api.hsl.IdBasedPayload;
import ai.welraro.android.sdk.data.api.hsl.LinkPayload;
import ai.welraro.android.sdk.data.api.hsl.LocationBasedPayload;
import ai.welraro.android.sdk.data.api.hsl.LocationInfo;
import ai.welraro.android.sdk.data.api.hsl.LocationsBasedPayload;
import ai.welraro.android.sdk.data.api.hsl.MessageBasedPayload;
import ai.welraro.android.sdk.data.api.hsl.MovieDetailsPayload;
import ai.welraro.android.sdk.data.api.hsl.PackageBasedPayload;
import ai.welraro.android.sdk.data.api.hsl.PayloadTypeMapper;
import ai.welraro.android.sdk.data.api.hsl.SharePayload;
import ai.welraro.android.sdk.data.api.hsl.ShoppingDefaultPayload;
import ai.welraro.android.sdk.data.api.hsl.SilentAction;
import ai.welraro.android.sdk.data.api.hsl.UrlBasedPayload;
import ai.welraro.android.sdk.data.api.model.ActionableContentModel;
import ai.welraro.android.sdk.data.api.model.Business;
import ai.welraro.android.sdk.data.api.model.ChatElement;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.data.api.model.Form;
import ai.welraro.android.sdk.data.api.model.FormFields;
import ai.welraro.android.sdk.data.api.model.Task;
import ai.welraro.android.sdk.data.api.model.TextModel;
import ai.welraro.android.sdk.data.api.model.TextSmartActionData;
import ai.welraro.android.sdk.data.api.model.TypedModel;
import ai.welraro.android.sdk.data.api.model.WalletDetails;
import ai.welraro.android.sdk.data.api.model.payment.PaymentSmartAction;
import ai.welraro.android.sdk.data.api.model.silent.SilentData;
import ai.welraro.android.sdk.data.api.model.silent.SilentModel;
import ai.welraro.android.sdk.data.local.ChatStore;
import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.data.local.FaqDao;
import ai.welraro.android.sdk.data.local.FormCache;
import ai.welraro.android.sdk.data.local.FormStorage;
import ai.welraro.android.sdk.data.local.WelraroDatabaseHelper;
import ai.welraro.android.sdk.emoji.NamePlaceholders;
import ai.welraro.android.sdk.form.FormResultCache;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.ChatHelper;
import ai.welraro.android.sdk.internal.WelraroUtils;
import ai.welraro.android.sdk.internal.IOUtils;
import ai.welraro.android.sdk.internal.StringUtils;
import ai.welraro.android.sdk.internal.Validate;
import ai.welraro.android.sdk.location.LocationUtils;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.sync.AsyncRunner;

import android.content.ContentValues;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.util.ArrayMap;
import android.util.LruCache;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One instance serves one messaging screen. Its business and chatList fields are read by almost
 * every method, so the business must be set, by resume or the test constructor, before any of them
 * runs.
 */
@Keep
public class MessagingPresenterImpl implements MessagingPresenter
{
    private static final String TAG         = MessagingPresenterImpl.class.getSimpleName();
    /**
     * Passed to ChatService.getAutomatedMessages as the message type for an accepted or denied
     * battery-optimization prompt.
     */
    private static final String BATTERY_OPTIMIZATION_PERMISSION_ACCEPT = "battery_optimization_permission_accept";
    private static final String BATTERY_OPTIMIZATION_PERMISSION_DENIED = "battery_optimization_permission_deny";

    /**
     * When set, the next resume sends tempMessageForNote and then tempMessageForChat, clears both
     * and resets this flag, so the pending pair goes out only once.
     */
    boolean sendMessageOnResume;
    String tempMessageForChat;
    String tempMessageForNote;
    /**
     * Null after the public constructor until resume loads it; most methods dereference it without
     * a check.
     */
    protected Business business;

    MessagingPresenter.View view;
    /**
     * Index 0 is the newest element. The head can be a Chat (element type 0), the typing indicator
     * (type 3), a quick-reply block of two elements (head type 2) or a type 1 element. getChats
     * replaces the list object, so the view must hold the returned reference.
     */
    List<ChatElement>       chatList          = new ArrayList<>();
    /**
     * Only read here: when non-null, each single-argument carousel send also logs an analytics
     * event tagged with this value.
     */
    private String          tempCameFrom;

    /**
     * Set when a TEXT_ONLY quick reply is sent and cleared when a chat replaces the quick-reply
     * block at the head.
     */
    private boolean isQuickReplySelected;
    /**
     * Set by a SEND_LOCATION actionable and read by the location sends to add its message prefix
     * and coordinate keys; cleared after each send or by clearSendLocationRequest.
     */
    private LocationBasedPayload sendLocationPayload;

    /**
     * Maps a chat id to the tab position last chosen in that chat; getLastSelectedTab returns null
     * for a chat never set.
     */
    private ArrayMap<Integer, Integer>                lastSelectedTab        = new ArrayMap<>();
    /**
     * Maps a chat id to its own map of tab position to selected item position.
     */
    private ArrayMap<Integer, ArrayMap<Integer, Integer>> selectedTabsToChatMap = new ArrayMap<>();

    /**
     * Nothing shown sets this to true, so the resume-time move runs only if it is set elsewhere;
     * when it runs, it is reset at once.
     */
    private boolean moveTaskBoxToBottomOnResume = false;

    public MessagingPresenterImpl(MessagingPresenter.View view) {
        this.view = view;
    }

    /**
     * Lets tests inject the business directly, so methods that read business work without calling
     * resume.
     */
    @VisibleForTesting
    MessagingPresenterImpl(MessagingPresenter.View view, Business business) {
        this.view = view;
        this.business = business;
    }

    @Override
    public void resume() {
        // The business is re-read from DataHelper on every resume, so later sends use its stored
        // state rather than a stale object.
        int id = WelraroSingleton.INSTANCE.getCurrentBusinessInMessaging().getId();
        business = DataHelper.getBusiness(id);
        // Sends the pending note before the pending chat text, so the note is queued first; null
        // or empty values are dropped by the send methods.
        if (sendMessageOnResume) {
            sendMessageOnResume = false;
            sendNoteMessage(tempMessageForNote);
            sendCarouselMessage(tempMessageForChat);
            tempMessageForNote = null;
            tempMessageForChat = null;
        }
        markAllChatsAsRead(id);
    }

    /**
     * Runs the update on AsyncRunner with a null listener, so the returned row count is discarded
     * and the caller does not wait for the write.
     */
    private void markAllChatsAsRead(final int businessId) {
        AsyncRunner.executeCallable(new Callable() {
            @Override
            public Object call() throws Exception {
                return updateReadStatus();
            }

            public Integer updateReadStatus() throws Exception {
                ContentValues values = new ContentValues();
                // Locale.ENGLISH keeps the id in ASCII digits whatever the device locale; for id
                // 42 the clause is "business = 42".
                String selection = String.format(Locale.ENGLISH, "%s = %d", "business", businessId);
                values.put("read", true);
                return WelraroDatabaseHelper.update("CHAT_TABLE", values, selection, null);
            }
        }, null);
    }

    @Override
    public void moveTaskBoxToBottomOnResume(String taskBoxId) {
        if (moveTaskBoxToBottomOnResume) {
            onPerpetualButtonClicked(taskBoxId);
            moveTaskBoxToBottomOnResume = false;
        }
    }

    /**
     * Sends the text as a business message of type 33; the analytics event is logged only when
     * tempCameFrom is set.
     */
    private void sendCarouselMessage(String chatMessage) {
        ChatHelper.sendBusinessMessage(chatMessage, business, 1, 33);
        if (tempCameFrom != null) {
            AnalyticUtils.logCarouselDetailPageActivity("Message_Sending_Attempted", tempCameFrom);
        }
    }

    @Override
    public void sendNoteMessage(String noteMessage) {
        // Null or empty notes are ignored. Others are wrapped by MessagingAnalytics.formatWithNote
        // and sent with type 21 without being stored.
        if (Validate.notNullNonEmpty(noteMessage)) {
            ChatService.sendMessageWithoutStoring(new Chat(MessagingAnalytics.formatWithNote(noteMessage), business, 1), 21);
        }
    }

    @Override
    public void sendAthenaSmartActionMessage(String athenaSmartActionMessage) {
        // Null or empty text is ignored; otherwise it is sent unstored with type 31.
        if (Validate.notNullNonEmpty(athenaSmartActionMessage)) {
            ChatService.sendMessageWithoutStoring(new Chat(athenaSmartActionMessage, business, 1), 31);
        }
    }

    @Override
    public void pause() {}

    @Override
    public void stop() {}

    @Override
    public void destroy() {}

    /**
     * Puts the task box with id taskId at the newest position, under the typing indicator if one
     * is showing. Any non-chat elements between that slot and the first real Chat are removed
     * first, and their count is passed to the view so it can animate. An empty list only gets a
     * fresh task box with sort id 0.
     */
    @Override
    public void onPerpetualButtonClicked(String taskId) {
        if (chatList.isEmpty()) addTaskBoxInView(taskId, 0, 0, 0);
        else {
            // The typing indicator (type 3) keeps the head, so the task box goes to index 1 when
            // it is present and to index 0 otherwise.
            int taskBoxPositionInList = chatList.get(0).getChatElementType() == 3 ? 1 : 0;

            int lastChatSortId;
            int normalChatPosition = ChatHelper.firstChatIndex(chatList);
            int taskBoxStatePreviousNumber;
            Chat c;
            // If firstChatIndex points at an element that is not a Chat, the cast fails; the
            // mismatch is logged with both indexes and the business name, and the list is left
            // unchanged.
            try {
                c = (Chat) chatList.get(normalChatPosition);
                lastChatSortId = c.getSortId();
                taskBoxStatePreviousNumber = 0;
            } catch (ClassCastException e) {
                String msg = "NormalChatPosition in old list: " + normalChatPosition +
                        " NormalChatPosition in updated list: " + ChatHelper.firstChatIndex(chatList) +
                        " Business: " + business.getName();
                AnalyticUtils.logException(new WelraroException(msg, e));
                return;
            }

            // Always removes at the same index, so later elements shift up into it. With
            // [indicator, block, typed, chat], taskBoxPositionInList is 1 and normalChatPosition
            // is 3, so two elements go and the counter ends at 2.
            for (int i = 0; i < normalChatPosition - taskBoxPositionInList; i++) {
                taskBoxStatePreviousNumber++;
                chatList.remove(taskBoxPositionInList);
            }

            // Three cases: -1 means no task box is in the list, so a new one is created; 0 means
            // it is already at the head and nothing changes; above 0 means it is moved up.
            int taskLastChatPosition = ChatHelper.indexOfChatById(chatList, taskId);
            if (taskLastChatPosition == -1) {
                addTaskBoxInView(taskId, lastChatSortId, taskBoxPositionInList, taskBoxStatePreviousNumber);
            } else if (taskLastChatPosition > 0) {
                Chat taskChat = (Chat) chatList.get(taskLastChatPosition);

                // Give the task chat the sort id of the latest normal chat and a later timestamp,
                // then move it to the newest position.
                taskChat.setSortId(lastChatSortId);
                // One millisecond past the newest chat makes the task box sort as the latest; a
                // newest timestamp of 1000 gives 1001.
                taskChat.setTimeStamp(c.getTimeStamp() + 1L);
                chatList.remove(taskLastChatPosition);
                chatList.add(taskBoxPositionInList, taskChat);

                // Writes the new sort id and timestamp back to the store, so a reload from
                // ChatStore keeps the task box in the new place.
                ChatStore.updateChat(taskChat);
                view.notifyTaskBoxMovedToBottom(taskLastChatPosition, taskBoxPositionInList, taskBoxStatePreviousNumber);
            }
        }
    }

    /**
     * Creates a Chat whose message is the "{taskbox}" marker and whose sort id equals the newest
     * chat's, hides its timestamp and stores it before it enters the list. numOfRemovals tells the
     * view how many rows were dropped just before.
     */
    private void addTaskBoxInView(String taskId, int lastChatSortId, int taskBoxPositionInList, int numOfRemovals) {
        final Chat taskChat = new Chat(taskId, "{taskbox}", business, 0, lastChatSortId);
        taskChat.setShowTimestamp(false);
        ChatStore.insertChat(taskChat);
        chatList.add(taskBoxPositionInList, taskChat);
        view.notifyTaskBoxAddedInChatList(taskBoxPositionInList, numOfRemovals);
    }

    @Override
    public void setPerpetualButtonState(@NonNull String taskChatId) {
        // Enables the button only when the head itself is a Chat with this id. When the typing
        // indicator is on top the button is disabled even if the task box sits at index 1, and an
        // empty list leaves the button untouched.
        if (chatList != null && chatList.size() > 0) {
            ChatElement chatAtOne = chatList.get(0);
            boolean isTaskBoxShowing = chatAtOne.getChatElementType() == 0
                    && taskChatId.equals(((Chat) chatAtOne).getId());
            view.enablePerpetualButton(isTaskBoxShowing);
        }
    }

    @Override
    public List<ChatElement> getChats(boolean addTaskboxIfAnHourPassed, boolean autoShowTaskbox) {
        // Replaces chatList with a new list from the store, and any task box is added according to
        // the two flags passed on.
        chatList = ChatStore.getChatsForBusinessWithTaskBox(business, addTaskboxIfAnHourPassed, autoShowTaskbox);
        return chatList;
    }

    @Override
    public void fetchNewerChats() {
        // -1 means the list holds no Chat, so there is no anchor to query newer chats from.
        int indexOfNewestChat = ChatHelper.firstChatIndex(chatList);
        if (indexOfNewestChat == -1) return;
        Chat newestChat = (Chat) chatList.get(indexOfNewestChat);
        int businessId = business.getId();
        List<ChatElement> chatElements = ChatStore.getChatsAfter(newestChat, businessId);
        // Chats newer than the current newest go through the same head-replacement rules as any
        // batch.
        addListOfChatsToUI(chatElements);
    }

    /**
     * Chooses how an arriving chat appears. Smart-action JSON is parsed and cached first. Text
     * with quick replies becomes a block laid over the chat, silent actions never reach the list,
     * carousels hide their timestamp. Plain chats that name a form wait for that form to load
     * before they are shown.
     */
    @Override
    public void onNewChatReceived(final Chat chat) {
        final String message = chat.getMessage();
        final boolean isSmartAction = IOUtils.isJsonHslSupported(chat.id, message);
        if (isSmartAction) {
            BaseSmartActionModel model = WelraroCache.INSTANCE.storeHslModelForChatAndGetBack(chat.id, message);
            BaseSmartActionModel.SmartActionType actionType = model.getType();

            if (actionType == BaseSmartActionModel.SmartActionType.TEXT) {
                TextSmartActionData data = ((TextModel) model).getData();
                List<Actionable> quickRepliesList = data.getQuickRepliesList();
                // Text without quick replies is shown like any plain chat.
                if (quickRepliesList == null || quickRepliesList.isEmpty()) {
                    addSingleChatToUI(chat);
                } else {
                    // Built oldest-last because addListOfChatsToUI prepends the whole batch: the
                    // content model ends at index 0 and the type 1 marker at index 1. This is the
                    // two-element block that a head of type 2 stands for in the other list
                    // methods.
                    List<ChatElement> chats = new ArrayList<>();
                    String modelText = model.getText();
                    ActionableContentModel messageContent = new ActionableContentModel();
                    messageContent.setFlag(true);
                    messageContent.setText(modelText);
                    messageContent.setActionables(quickRepliesList);
                    messageContent.setParams(data.getAnalytics());

                    chats.add(messageContent);
                    AnalyticUtils.sendQRShownEvent(business, modelText, quickRepliesList, data.getAnalytics());
                    TypedModel tm = new TypedModel();
                    tm.setType(1);
                    chats.add(tm);
                    // The chat row is added under the block only when the model has text, so a
                    // text-less quick-reply message shows just the replies.
                    if (Validate.notNullNonEmpty(model.getText())) {
                        chats.add(chat);
                    }
                    // The compose cursor is hidden while replies are offered; addSingleChatToUI
                    // shows it again.
                    view.changeComposeCursorVisibility(false);
                    addListOfChatsToUI(chats);
                }
            } else if (actionType == BaseSmartActionModel.SmartActionType.SILENT) {
                // Silent messages are never added to chatList; only APP_SHORTCUT actions that
                // carry data have an effect, and other silent types are ignored.
                SilentData data = ((SilentModel) model).getData();
                List<SilentAction> actionList = data.getSilentActions();
                if (actionList != null && !actionList.isEmpty()) {
                    for (SilentAction action : actionList) {
                        if ("APP_SHORTCUT".equals(action.getType())) {
                            JsonObject appShortcutData = action.getData();
                            if (appShortcutData != null) {
                                view.checkAndCreateAppShortcut(appShortcutData);
                            }
                        }
                    }
                }
            } else {
                if (actionType == BaseSmartActionModel.SmartActionType.CAROUSEL) chat.setShowTimestamp(false);
                addSingleChatToUI(chat);
            }
        } else {
            if (ChatHelper.isTaskOrForm(chat)) chat.setShowTimestamp(false);

            // A non-null form name means the chat references a form. The chat is added only when
            // the load listener fires, whether or not a form came back.
            String formId = SmartActionsHelper.getFormName(chat.MESSAGE);
            if (formId != null) {
                FormCache.getInstance().loadForm(formId, true, new AsyncListener<Form>() {
                    @Override
                    public void onResponse(@Nullable Form form) {
                        addSingleChatToUI(chat);
                    }
                });
            } else {
                addSingleChatToUI(chat);
            }
        }
    }

    /**
     * Prepends a batch while replacing whatever transient element sits at the head. The two ints
     * passed to the view are how many head elements were removed and how many of the new elements
     * go beyond them. For example, a typing-indicator head with 3 new elements gives
     * notifyListOfChatsAdded(1, 2).
     */
    private void addListOfChatsToUI(@NonNull List<ChatElement> newChats) {
        int len = newChats.size();
        if (len == 0) {
            return;
        } else if (len == 1) {
            ChatElement ce = newChats.get(0);
            if(ce.getChatElementType() == 0){
                addSingleChatToUI((Chat) ce);
            }
            return;
        }

        if(!chatList.isEmpty()){
            int firstItemViewType = chatList.get(0).getChatElementType();

            if(firstItemViewType == 2) {
                // Removes index 1 before index 0 so the second index still points at the block's
                // second element.
                chatList.remove(1);
                chatList.remove(0);
                chatList.addAll(0, newChats);
                view.notifyListOfChatsAdded(2, len - 2);
            } else if(firstItemViewType == 1 || firstItemViewType == 3 ) {
                chatList.remove(0);
                chatList.addAll(0, newChats);
                view.notifyListOfChatsAdded(1, len - 1);
            } else {
                chatList.addAll(0, newChats);
                view.notifyListOfChatsAdded(0, len);
            }
        } else {
            chatList.addAll(0, newChats);
            view.notifyListOfChatsAdded(0, len);
        }
    }

    @Override
    public void addSingleChatToUI(Chat chat) {
        if (!chatList.isEmpty()) {
            int firstItemType = chatList.get(0).getChatElementType();

            // A quick-reply block collapses. The content model is dropped, the marker at index 1
            // is retyped to 2, and the list becomes [marker, chat, …], with the view told to hide
            // the replies.
            if (firstItemType == 2) {
                TypedModel quickReplyModel = (TypedModel) chatList.get(1);
                chatList.remove(1);
                chatList.remove(0);
                quickReplyModel.setType(2);
                chatList.add(0, chat);
                chatList.add(0, quickReplyModel);
                view.hideQuickReplyAndAddChat(chat);
                isQuickReplySelected = false;
            } else if (firstItemType == 1
                    || (firstItemType == 3 && chat.getFromTo() == 0)) {
                chatList.remove(0);
                chatList.add(0, chat);
                view.onSingleNewChatAdded(chat, false);
            } else if (firstItemType == 3) {
                // For any other fromTo, the chat goes under the typing indicator, so the indicator
                // stays on top.
                chatList.add(1, chat);
                view.onSingleNewChatAdded(chat, true);
            } else {
                chatList.add(0, chat);
                view.onSingleNewChatAdded(chat, true);
            }
        } else {
            chatList.add(0, chat);
            view.onSingleNewChatAdded(chat, true);
        }

        view.changeComposeCursorVisibility(true);
    }

    @Override
    public void onTypingStatusChanged() {
        // The typing state is read from FlagCache for this business rather than passed in, so
        // callers only signal that it may have changed.
        boolean isTyping = FlagCache.getFlag(business.getId());
        if (!chatList.isEmpty()) {
            ChatElement previousTypingIndicatorChatElement = chatList.get(0);
            int typingViewType = previousTypingIndicatorChatElement.getChatElementType();
            if (isTyping) {
                // An indicator already at the head is left alone, so repeated typing signals do
                // not stack copies of it.
                if (typingViewType != 3) {
                    boolean visibilityState = true;
                    // A non-Chat head such as a quick-reply block element is replaced by the
                    // indicator, and false is passed to the view. When the head is a Chat the
                    // indicator is inserted above it and true is passed.
                    if (typingViewType != 0) {
                        chatList.remove(0);
                        visibilityState = false;
                    }
                    // The same shared FlagCache.lock object serves as the list element every time;
                    // it is always removed by index 0, not by identity.
                    chatList.add(0, FlagCache.lock);
                    view.showTypingIndicator(visibilityState);
                }
            } else {
                if (typingViewType == 3) {
                    chatList.remove(0);
                    view.hideTypingIndicator();
                }
            }
        } else {
            if (isTyping) {
                chatList.add(0, FlagCache.lock);
                view.showTypingIndicator(true);
            }
        }
    }

    @Override
    public void sendFormMessageWithoutStoring(String message) {
        Chat chat = new Chat(message, business, 1);
        // Type 17 is set on the chat and also passed to the send call.
        chat.setMessageType(17);
        ChatService.sendMessageWithoutStoring(chat, 17);
    }

    @Override
    public void sendAndStoreNoteMessage(Business business, String message) {
        // The note goes through ChatService.sendMessage, not the WithoutStoring path, and is
        // tagged with type 21 like the unstored notes.
        Chat chat = new Chat(MessagingAnalytics.formatWithNote(message), business, 1);
        chat.setMessageType(21);
        ChatService.sendMessage(chat);
    }

    /**
     * Uses only the first two locations, so the state must hold at least two confirmed addresses
     * and location strings, or get(1) throws IndexOutOfBoundsException. The message format must
     * take two string arguments.
     */
    @Override
    public void sendMultipleLocations(LocationsState locationsState) {
        int index = 0;
        // The confirmed addresses fill the note that is shown and stored. The location strings
        // plus the extra gogo text fill the unstored type 17 message.
        String message = String.format(locationsState.getMessage(),
                locationsState.getConfirmedAddresses().get(index),
                locationsState.getConfirmedAddresses().get(index + 1));
        String gogoMsg = String.format(locationsState.getMessage(),
                locationsState.getLocationString(index),
                locationsState.getLocationString(index + 1));
        gogoMsg += "\n" + locationsState.getGogoMessage() ;
        sendAndStoreNoteMessage(business, message);
        sendFormMessageWithoutStoring(gogoMsg);
    }

    @Override
    public void onBatteryOptimizationAllowed(boolean optimizationAllowed) {
        final boolean value = optimizationAllowed;
        if (value) {
            // Only the accepted branch calls performUser2(false) before requesting automated
            // messages; both branches then request automated messages with their own key.
            WelraroSingleton.INSTANCE.performUser2(false);
            ChatService.getAutomatedMessages(business, BATTERY_OPTIMIZATION_PERMISSION_ACCEPT);
        } else {
            ChatService.getAutomatedMessages(business, BATTERY_OPTIMIZATION_PERMISSION_DENIED);
        }
    }

    @Override
    public void onTaskBoxViewBounded(TaskBoxCallback callback){
        int businessId = business.getId();
        List<Task> faqList = FaqDao.getTaskboxFaqs(businessId);
        // The callback is skipped when the business has no task-box FAQs, so the view keeps
        // whatever it showed before.
        if(! faqList.isEmpty()){
            callback.onTasksReceived(faqList, businessId);
        }
    }

    @Override
    public void onQuickReplySelected(int positionInQuickRepliesList) {
        // Assumes a non-empty list; only a quick-reply block at the head is handled, and any other
        // head makes the tap a no-op.
        ChatElement firstItem = chatList.get(0);
        if (firstItem.getChatElementType() == 2) {
            ActionableContentModel actionableContentModel = (ActionableContentModel) firstItem;
            List<Actionable> qrList = actionableContentModel.getActionables();
            // A position outside the reply list throws IndexOutOfBoundsException.
            Actionable actionable = qrList.get(positionInQuickRepliesList);
            Actionable.ActionType actionType = actionable.getType();
            // Only TEXT_ONLY replies send a message; every other action type still logs the tap
            // below but sends nothing.
            switch (actionType) {
                case TEXT_ONLY: {
                    BasePayload payload = actionable.getPayload();
                    String message = actionable.getActionableText();
                    // Sends the reply's visible text unless the payload resolves to MESSAGE_BASED,
                    // in which case the payload's own message is sent instead.
                    if (payload != null) {
                        PayloadTypeMapper.PayloadType payloadType = PayloadTypeMapper.resolvePayloadType(actionable);
                        if (payloadType == PayloadTypeMapper.PayloadType.MESSAGE_BASED) {
                            message = ((MessageBasedPayload) payload).getMessage();
                        }
                    }
                    isQuickReplySelected = true;
                    ChatService.sendMessage(new Chat(message, business, 1));
                }
                break;

                default: {
                }
                break;
            }

            String text = qrList.get(positionInQuickRepliesList).getActionableText();
            Map<String, Object> map = new HashMap<>();
            map.put("Position", positionInQuickRepliesList);
            map.put("Number_of_Quick_Replies", qrList.size());
            map.put("Action_Description", "Tapped");
            map.put("Text", text);

            if (business != null) {
                map.put("Channel_Name", business.getName());
            }

            map.put("Quick_Reply_Options", AnalyticUtils.getQuickReplyOptions(qrList).toString());
            map.put("Message", actionableContentModel.getText());

            // Params from the content model are copied last, so a key such as Text or Position in
            // them overwrites the value set above.
            Map<String, Object> params = actionableContentModel.getParams();
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    map.put(entry.getKey(), entry.getValue());
                }
            }

            AnalyticsManager.sendEvent("Quick_Replies_Activity", map);
        }
    }

    @Override
    public void handleSearchAutoOpenResult(Chat autoOpenChat, String key, String value, String title) {
        // The view formats the picked key and value under the title. The result is sent as a
        // form-flagged chat together with the task message.
        String textToShow = view.getTitledResponse(title, key, value);
        Chat ichat = new Chat(textToShow, business, 1);
        ichat.setForm(true);
        // The task id comes from the extra stored in the auto-open chat's message; a non-numeric
        // extra throws NumberFormatException.
        Task task = FaqDao.getFaq(Integer.parseInt(SmartActionsHelper.getFormExtra(autoOpenChat.MESSAGE)));
        ChatService.sendTaskFormMessage(getTaskMessage(task), ichat);
    }

    /**
     * The form is read synchronously only when the task has a form id. The task box is handed to
     * the view's animation only when it is the head and the form is missing or not auto-open.
     * Otherwise an address is requested when a location is needed but unknown, or else the task is
     * sent with or without a form chat.
     */
    @Override
    public void sendTaskMessage(Task task) {
        Form form = null;
        boolean formIdExists = task.getFormId() != null;
        if (formIdExists) form = FormStorage.getForm(String.valueOf(task.getFormId()), true);

        // The task box id is "TSK" plus the business id, so a business with id 5 looks for "TSK5".
        int index = ChatHelper.indexOfChatById(chatList, "TSK" + business.getId());
        boolean sendDirectly = index == 0 && (form == null || !form.isAutoOpen());
        if (sendDirectly) {
            Chat chat = (Chat) chatList.get(index);
            // Hide the taskbox, animate, and delete it from database afterwards
            view.animateTaskBox(task, chat);
            ChatStore.deleteChat(chat.getId());
        } else {
            String formId = task.getFormId();
            if (task.isLocationRequired() && WelraroSingleton.INSTANCE.getUserLocation() == null) {
                view.selectAddressForTaskbox(task);
            } else {
                Chat taskChat = getTaskMessage(task);
                if (formId != null) {
                    // A form that was found and is not auto-open has the task message sent now.
                    // The form chat is injected in every case, and the task box deletion depends
                    // on the form.
                    if(form != null && !form.isAutoOpen()) {
                        ChatService.sendTaskFormMessage(taskChat, null);
                    }
                    receiveFormManually(formId, task.getId(), taskChat.BUSINESS);
                    deleteTaskboxIfFormAutoOpen(form, formId);
                } else {
                    // Removes any earlier injected form chat, whose id is always "FRM". A
                    // NullPointerException from a missing one is only logged, and the send still
                    // goes ahead.
                    try {
                        Chat chat = ChatStore.getChatById("FRM");
                        ChatService.onDelete(chat);
                    } catch (NullPointerException e){
                        LogUtils.logD(TAG, e.getMessage());
                    }
                    ChatService.sendMessage(taskChat);
                    deleteTaskbox();
                }
            }
        }
    }

    /**
     * Puts the view's agent name in place of the assistant placeholder and appends the "{task}"
     * marker. The business is looked up from the task's own business id, not taken from the field.
     */
    private Chat getTaskMessage(Task task) {
        String text = NamePlaceholders.replaceAssistantName(task.getMessage(), view.getAgentname());
        Business business = DataHelper.getBusiness(task.getBusinessId());
        return new Chat(text + "{task}", business, 1);
    }

    @Override
    public void sendCarouselMessage(String ctaTitle, String prefilledText, String link) {
        ChatHelper.sendBusinessMessage(prefilledText, business, 1, 33);
        // The note with the call-to-action title and link is sent unstored with type 21 only when
        // a link is given; the prefilled text is always sent.
        if (link != null) {
            ChatService.sendMessageWithoutStoring(new Chat("User wants to " + ctaTitle + ": " + link + " {note}", business, 1), 21);
        }
    }

    @Override
    public void launchMovieDetails() {
        view.launchMovieDetailsActivity();
    }

    @Override
    public void loadShowtimeDetails(boolean locationRequired) {
        // With no known user location, the view is asked for an address with a null task, because
        // no task box is involved.
        if (locationRequired && WelraroSingleton.INSTANCE.getUserLocation() == null) {
            view.selectAddressForTaskbox(null);
        } else {
            launchMovieDetails();
        }
    }

    @Override
    public void sendLocationAutoMessage(Business business, String message, String messageType) {
        // Sends the text unstored with type 26, then requests the automated replies for
        // messageType.
        ChatService.sendMessageWithoutStoring(new Chat(message, business, 1), 26);
        ChatService.getAutomatedMessages(business, messageType);
    }

    @Override
    public void giveFeedback(Chat chat) {
        view.giveFeedback(chat);
    }

    @Override
    public void giveFeedbackFromSettings() {
        view.giveFeedbackFromSettings(business.getId());
    }

    @Override
    public void rateApp() {
        view.rateAppOnPlayStore();
    }

    @Override
    public void onAutoOpenMessageReceived(Chat chat, Form form) {
        // Only the first field is used; a form with no fields or a null first field leaves the
        // view untouched.
        List<FormFields> fieldsList = form.getFields();
        if (fieldsList == null || fieldsList.isEmpty()) return;

        FormFields formFields = fieldsList.get(0);
        if(formFields == null) return;

        // A field type of "searcheditable", in any case, lets the user edit the search text.
        boolean isEditable = "searcheditable".equalsIgnoreCase(formFields.getType());
        String source = formFields.getSearchSource();
        LruCache<String, ArrayList<QueryResults>> resultCache = FormResultCache.getCache();
        // On a cache miss WelraroUtils.getDefaultData is called before the cache is read again. If
        // the source is still absent, null results are passed to the search screen with request
        // code 115.
        if (resultCache.get(source) == null) WelraroUtils.getDefaultData(source);
        ArrayList<QueryResults> results = resultCache.get(source);
        view.launchSearchForResult(source, formFields.getKey(), 115, results, -1, null,
                null, formFields.getSearchPlaceholder(), isEditable);
    }

    private void openImagePicker() {
        view.showGalleryPicker();
    }

    /**
     * Builds a local chat with fromTo 0 and a form marker message, for example "{chatform}{7}{3}"
     * for form 7 and task 3. A taskId of -1 leaves out the last part. The fixed id "FRM" lets
     * sendTaskMessage find and delete it later.
     */
    private void receiveFormManually(String formId, int taskId, @NonNull Business business) {
        Chat chat;
        if (taskId != -1) {
            chat = new Chat("{chatform}{" + formId + "}{" + taskId + "}", business, 0);
        } else {
            chat = new Chat("{chatform}{" + formId + "}", business, 0);
        }
        chat.setId("FRM");
        ChatService.chatFromTaskBoxReceived(chat);
    }

    /**
     * Deletes the task box only when the form is not auto-open. A null form is loaded in the
     * background and the same check runs in the listener, so the deletion may happen after this
     * method returns.
     */
    private void deleteTaskboxIfFormAutoOpen(Form form, final String formId) {
        if (form != null) {
            if (!form.isAutoOpen())
                deleteTaskbox();
        } else {
            AsyncRunner.executeCallable(new Callable() {
                @Override
                public Object call() throws Exception {
                    return loadFormForTaskbox();
                }

                public Form loadFormForTaskbox() throws Exception {
                    return FormStorage.getForm(formId, true);
                }
            }, new AsyncListener<Form>() {
                @Override
                public void onResponse(@Nullable Form form) {
                    onFormLoaded(form);
                }

                public void onFormLoaded(@Nullable Form form) {
                    if (form != null && !form.isAutoOpen()) {
                        deleteTaskbox();
                    }
                }
            });
        }
    }

    /**
     * Safe to call when no task box exists: the id lookup returns -1 and nothing happens. The view
     * is told about the deletion before the store row is removed.
     */
    void deleteTaskbox() {
        if (chatList != null && chatList.size() > 0) {
            int index = ChatHelper.indexOfChatById(chatList, "TSK" + business.getId());
            if (index > -1) {
                Chat chat = (Chat) chatList.get(index);
                if (view != null) view.onDelete(chat);
                ChatStore.deleteChat(chat.getId());
            }
        }
    }

    private void shareReceipt(String text, Object... params) {
        view.shareReceipt(text, params);
    }

    @Override
    public void sendSimpleTextMessage(String messageText) {
        ChatHelper.sendAgentMessage(messageText, business, 1, view.getAgentname());
    }

    @Override
    public void sendSimpleTextMessageWithType(String messageText, int messageType) {
        ChatHelper.sendMessage(messageText, business, 1, messageType, view.getAgentname());
    }

    /**
     * Returns null for a chat whose tab was never set, so callers must handle an unboxed null.
     */
    @Override
    public Integer getLastSelectedTab(int chatId) {
        return lastSelectedTab.get(chatId);
    }

    @Override
    public void setLastSelectedTab(int chatId, int tabPos) {
        lastSelectedTab.put(chatId, tabPos);
    }

    @Override
    public ArrayMap<Integer, Integer> getSelectionMapping(int chatId) {
        return selectedTabsToChatMap.get(chatId);
    }

    /**
     * Adds to or overwrites one tab's entry and keeps the entries for other tabs of the same chat,
     * creating the inner map on first use.
     */
    @Override
    public void updateSelectionMapping(int chatId, int tabPos, int tabItemPos) {
        ArrayMap<Integer, Integer> selectionMap = selectedTabsToChatMap.get(chatId);
        if (selectionMap == null) {
            selectionMap = new ArrayMap<>();
            selectedTabsToChatMap.put(chatId, selectionMap);
        }
        selectionMap.put(tabPos, tabItemPos);
    }

    /**
     * Unlike updateSelectionMapping, this replaces the chat's whole map, so earlier tab entries
     * for that chat are lost.
     */
    @Override
    public void setSelectionMapping(int chatId, int tabPos, int tabItemPos) {
        ArrayMap<Integer, Integer> map = new ArrayMap<>();
        map.put(tabPos, tabItemPos);
        selectedTabsToChatMap.put(chatId, map);
    }

    /**
     * Each case casts the payload to the type it expects, so an actionable whose payload has
     * another type throws ClassCastException. Some cases also read params[0]: CAROUSEL_DEFAULT
     * needs an Integer there and APP_FEEDBACK needs a Chat. A uri or type not listed does nothing.
     */
    @Override
    public void handleActionableClicked(Actionable actionable, Object... params) {
        switch (actionable.getType()) {
            case TEXT_ONLY:
                MessageBasedPayload mbp = (MessageBasedPayload) actionable.getPayload();
                // The payload link becomes a note (skipped when empty), and the message and gogo
                // text joined by one space are sent as the carousel business message.
                String extraDescription = StringUtils.concateWithOneSpace(mbp.getMessage(), mbp.getGogoMessage());
                sendNoteMessage(mbp.getLink());
                sendCarouselMessage(extraDescription);
                break;

            case APP_ACTION:
                Actionable.Uri actionUri = actionable.getUri();

                switch (actionUri) {
                    case GALLERY_PICKER:
                        openImagePicker();
                        break;

                    case SEND_LOCATION:
                        // The payload is kept so that sendLocation and
                        // sendLocationPostReverseGeoCode can use its message and keys when the
                        // picker returns.
                        sendLocationPayload = (LocationBasedPayload) actionable.getPayload();
                        view.openPickerAndSendLocation();
                        break;

                    case WALLET:
                        view.launchAddToWallet("WALLET");
                        break;

                    case WALLET_HISTORY:
                        view.launchAddToWallet("WALLET_HISTORY");
                        break;

                    case RECHARGE:
                    case SELF_SERVE_RECHARGE:
                        view.launchRecharge();
                        break;

                    case DTH:
                        view.launchBillPayment(1); // 1 for DTH, 2 for ELECTRICITY.
                        break;

                    case ELECTRICITY:
                        view.launchBillPayment(2);
                        break;

                    case CAROUSEL_DEFAULT:
                        ShoppingDefaultPayload sdp = (ShoppingDefaultPayload) actionable.getPayload();
                        view.loadDefaultCarouselDetail(sdp, (Integer) params[0]);
                        break;

                    case CAROUSEL_DETAIL:
                        CarouselPayload cp = (CarouselPayload) actionable.getPayload();
                        view.loadCarouselDetail(cp);
                        break;

                    case SHOWTIME_DETAIL:
                        MovieDetailsPayload mdp = (MovieDetailsPayload) actionable.getPayload();
                        view.loadShowtimeDetails(actionable.isLocationRequired(), mdp);
                        break;

                    case APP_AUTHENTICATE:
                        PackageBasedPayload pbp = (PackageBasedPayload) actionable.getPayload();
                        view.authenticateApp(pbp);
                        break;

                    case LAUNCH_CHANNEL:
                        BusinessBasedPayload bbp = (BusinessBasedPayload) actionable.getPayload();
                        view.launchChannel(bbp.getViaName(), bbp);
                        break;

                    case CALL:
                        mbp = (MessageBasedPayload) actionable.getPayload();
                        view.callNumber(mbp.getMessage());
                        break;

                    case LINK:
                        LinkPayload lp = (LinkPayload) actionable.getPayload();
                        if (lp != null && Validate.notNullNonEmpty(lp.getUrl())) {
                            if (lp.isLaunchInApp()) {
                                view.loadInAppWebView(lp.getUrl());
                            } else {
                                view.loadWebView(lp.getUrl());
                            }
                        }
                        break;

                    case ANDROID_SETTINGS:
                        view.launchSettings();
                        break;

                    case AUTO_START_SETTINGS:
                        view.launchAutoStartSettings();
                        break;

                    case SELF_SERVE_WEB:
                        UrlBasedPayload uPayload = (UrlBasedPayload) actionable.getPayload();
                        if (uPayload != null && Validate.notNullNonEmpty(uPayload.getUrl())) {
                            view.loadInformationWebViewForResult(uPayload.getUrl());
                        }
                        break;

                    case SEND_MULTIPLE_LOCATIONS:
                        LocationsBasedPayload locationsBasedPayload = (LocationsBasedPayload) actionable.getPayload();
                        // Copies the payload's locations into a new ArrayList for LocationsState.
                        ArrayList<LocationInfo> locations = new ArrayList<>(locationsBasedPayload.getLocation());
                        LocationsState locationsState = new LocationsState(locationsBasedPayload.getMessage(),
                                locations, locationsBasedPayload.getGogoMessage(), business.getId());
                        view.getMultipleLocations(locationsState);
                        break;

                    case BATTERY_OPTIMIZATION_PERMISSION:
                        view.checkAndRequestIgnoreBatteryOptimization();
                        break;

                    case OFFERS:
                        view.launchOffersScreen();
                        break;
                }
                break;

            case FORM_SHOW:
                IdBasedPayload ibp = (IdBasedPayload) actionable.getPayload();
                String formId = ibp.getId();
                // A form opened from an actionable has no task, hence -1. Passing a null form
                // forces a background load before deciding whether to delete the task box.
                receiveFormManually(formId, -1, business);
                deleteTaskboxIfFormAutoOpen(null, formId);
                break;

            case SHARE_RECEIPT:
                mbp = (MessageBasedPayload) actionable.getPayload();
                shareReceipt(mbp.getMessage(), params);
                break;

            case APP_FEEDBACK:
                giveFeedback((Chat) params[0]);
                break;

            case SHARE:
                SharePayload payload1 = (SharePayload) actionable.getPayload();
                view.openSharePicker(payload1.getImageUrl(), payload1.getMessage(), payload1.isShowShareOption());
                break;
        }
    }

    @Override
    public void clearSendLocationRequest() {
        sendLocationPayload = null;
    }

    @Override
    public void sendLocation(Place remotePlace) {
        // A name without a degree symbol is sent at once. A name with one is handed to the view as
        // coordinates to reverse-geocode instead.
        LatLng latLng = remotePlace.getLatLng();
        String name = remotePlace.getName().toString();

        if (!LocationUtils.hasDegreeSymbol(name)) {
            CharSequence address = remotePlace.getAddress();
            // With a pending payload whose message is "Pickup", name "Central Station" and address
            // "Main Rd", the note is "Pickup\nCentral Station, Main Rd". Without a payload it
            // starts at the name.
            String prefix = sendLocationPayload != null? sendLocationPayload.getMessage() + "\n": "";
            String noteMessage = new StringBuilder(prefix)
                    .append(name)
                    .append(", ")
                    .append(address)
                    .toString();
            sendAndStoreNoteMessage(business, noteMessage);
            createFormTypeChatAndSendWithoutStoring(latLng.latitude, latLng.longitude);
            // Cleared only after the coordinate message, because
            // createFormTypeChatAndSendWithoutStoring reads the payload.
            clearSendLocationRequest();
        } else {
            view.reverseGeoCodeLatLng(latLng);
        }
    }

    /**
     * Sends nothing without a pending payload. Otherwise it sends, unstored with type 17, the
     * keyed coordinates and gogo text; with keys "lat" and "lng", 12.5, 77.6 and gogo "go" the
     * text is "lat: 12.5\nlng: 77.6\ngo".
     */
    private void createFormTypeChatAndSendWithoutStoring(double latitude, double longitude) {
        if (sendLocationPayload != null) {
            StringBuilder builder = new StringBuilder(sendLocationPayload.getLatKey() + ": ")
                    .append(latitude)
                    .append("\n")
                    .append(sendLocationPayload.getLngKey())
                    .append(": ")
                    .append(longitude)
                    .append("\n")
                    .append(sendLocationPayload.getGogoMessage());
            ChatService.sendMessageWithoutStoring(new Chat(builder.toString(), business, 1), 17);
        }
    }

    @Override
    public void sendLocationPostReverseGeoCode(String locality, double latitude, double longitude, StringBuilder addressLines) {
        StringBuilder builder;
        if (sendLocationPayload != null) {
            builder = new StringBuilder(sendLocationPayload.getMessage()).append("\n");
        } else {
            builder = new StringBuilder();
        }

        // The locality is written with no separator before the address lines, so any spacing must
        // come from addressLines itself.
        if (Validate.notNullNonEmpty(locality)) {
            builder.append(locality);
        }
        builder.append(addressLines);
        sendAndStoreNoteMessage(business, builder.toString());
        createFormTypeChatAndSendWithoutStoring(latitude, longitude);
        clearSendLocationRequest();
    }

    @Override
    public void proceedToPayment(Chat chat, PaymentSmartAction smartAction, String ctaText) {
        // Passes only the chat's id on to the view along with the action and its button text.
        view.proceedToPayment(chat.getId(), smartAction, ctaText);
    }

    @Override
    public void processPaymentThroughNotification(PaymentSmartAction paymentSmartAction, String chatId) {
        // Wallet details already cached skip the network call; otherwise the progress indicator is
        // shown until fetchWallet's callback hides it.
        boolean walletDetailsNotPresent = WelraroCache.INSTANCE.getWalletDetails() == null;
        if (walletDetailsNotPresent) {
            view.showPaymentInProgress();
            fetchWallet(paymentSmartAction, chatId);
        } else {
            view.redirectToPayment(paymentSmartAction, chatId);
        }
    }

    private void fetchWallet(final PaymentSmartAction smartAction, final String chatId) {
        // Without a payment API nothing is requested, and no callback runs to change the view.
        PaymentApi paymentApi = WelraroSingleton.INSTANCE.getPaymentApi();
        if (paymentApi != null) {
            paymentApi.updateWalletBalance(new Callback<WalletBalanceResponse>() {
                                               @Override
                                               public void onResponse(Call<WalletBalanceResponse> call, Response<WalletBalanceResponse> response) {
                                                   // The progress indicator is hidden on an
                                                   // unsuccessful body as well as on a network
                                                   // failure.
                                                   if (response.body() != null && response.body().isSuccess()) {
                                                       WalletDetails walletDetails = response.body().getWalletDetails();
                                                       WelraroCache.INSTANCE.setWalletDetails(walletDetails);
                                                       view.redirectToPayment(smartAction, chatId);
                                                       view.hidePaymentInProgress();
                                                       // A balance of 150 is recorded as "150.0", and a
                                                       // missing balance leaves the user detail unchanged.
                                                       if (walletDetails != null && walletDetails.getBalance() != null)
                                                           AnalyticsManager.setUserDetail("Wallet Balance", Float.toString(walletDetails.getBalance().floatValue()));
                                                   } else {
                                                       view.hidePaymentInProgress();
                                                   }
                                               }

                                               @Override
                                               public void onFailure(Call<WalletBalanceResponse> call, Throwable t) {
                                                   view.hidePaymentInProgress();
                                               }
                                           }
            );
        }
    }
}
