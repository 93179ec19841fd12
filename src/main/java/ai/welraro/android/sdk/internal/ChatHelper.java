package ai.welraro.android.sdk.internal;

import ai.welraro.android.sdk.Callback;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.common.Common;
import ai.welraro.android.sdk.common.ServiceGenerator;
import ai.welraro.android.sdk.data.api.AppApi;
import ai.welraro.android.sdk.data.api.model.Business;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.data.api.model.ChatElement;
import ai.welraro.android.sdk.data.local.UnreadChatCounter;
import ai.welraro.android.sdk.messaging.ChatService;
import ai.welraro.android.sdk.messaging.MessagingClient;
import ai.welraro.android.sdk.messaging.MessagingEventListener;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.sync.AsyncRunner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ChatHelper {

    /**
     * The callback gets nothing when a reply comes back but fails the success check; it is called
     * only on parse success or on a transport or parse failure.
     */
    public static void postChatForm(String url, String userId, int businessId, int resId, final Callback<Chat> callback) {
        AppApi api = ServiceGenerator.createService(AppApi.class);
        Call<JsonArray> call = api.fetchFromUrlWithResId(url, businessId, userId, resId);
        call.enqueue(new retrofit2.Callback<JsonArray>() {
            @Override
            public void onResponse(final Call<JsonArray> call, Response<JsonArray> response) {
                if (Validate.isResponseSuccessful(response)) {
                    try {
                        Chat chat = parseChatResponse(response);
                        callback.success(chat);
                    } catch (JSONException e) {
                        AnalyticUtils.logException(e);
                        // A parse error goes through the same failure path as a network error, so
                        // callers handle just one failure callback.
                        onFailure(call, e);
                    }
                } else {
                    onFailure(call, new WelraroException(response.message()));
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                callback.failure(new WelraroException(t));
            }
        });
    }

    public static void postChatFormWithoutSession(String url, String userId, int businessId, final Callback<Chat> callback) {
        AppApi api = ServiceGenerator.createService(AppApi.class);
        Call<JsonArray> call = api.fetchFromUrl(url, businessId, userId);
        call.enqueue(new retrofit2.Callback<JsonArray>() {
            @Override
            public void onResponse(final Call<JsonArray> call, Response<JsonArray> response) {
                if (Validate.isResponseSuccessful(response)) {
                    try {
                        Chat chat = parseChatResponse(response);
                        callback.success(chat);
                    } catch (JSONException e) {
                        AnalyticUtils.logException(e);
                        onFailure(call, e);
                    }
                } else {
                    onFailure(call, new WelraroException(response.message()));
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                callback.failure(new WelraroException(t));
            }
        });
    }

    /**
     * Only the first element of the array is read; an empty array throws JSONException. The chat
     * is marked as a form and sent to ChatService before it is returned.
     */
    static Chat parseChatResponse(Response<JsonArray> response) throws JSONException {
        JSONArray jsonArray = new JSONArray(response.body().toString());
        JSONObject jsonObject = jsonArray.getJSONObject(0);
        JSONObject fieldObject = jsonObject.getJSONObject("fields");
        Chat chat = new Chat(fieldObject);
        chat.id = jsonObject.getString("pk");
        chat.setForm(true);
        ChatService.messageReceived(chat);
        return chat;
    }

    /**
     * Returns the index of the first element of type 0, the last index if there is none, and -1
     * for an empty list.
     */
    public static int firstChatIndex(@NonNull List<ChatElement> elements) {
        int index = -1;
        for (ChatElement element : elements) {
            ++index;
            if (element.getChatElementType() == 0) {
                break;
            }
        }

        return index;
    }

    /**
     * Only elements of type 0 are compared, and they are cast to Chat. A null id never matches.
     */
    public static int indexOfChatById(@NonNull List<ChatElement> chatElements, String id) {
        if (id == null) {
            return -1;
        }

        int index;
        for (index = 0; index < chatElements.size(); ++index) {
            ChatElement chatElement = chatElements.get(index);
            if (chatElement.getChatElementType() != 0) {
                continue;
            }

            if (id.equals(((Chat) chatElement).getId())) {
                return index;
            }
        }

        return -1;
    }

    /**
     * If MESSAGE does not start with the form marker, getId() must not be null, or this throws.
     */
    public static boolean isTaskOrForm(Chat chat) {
        if (!(TextUtils.isEmpty(chat.MESSAGE)) && chat.MESSAGE.startsWith("{chatform}")){
            return  true;
        } else {
            String chatId = chat.getId();
            return (chatId.startsWith("TSK") || chatId.startsWith("FRM"));
        }
    }

    public static void sendBusinessMessage(String message, Business business, int type, int messageType) {
        sendMessage(message, business, type, messageType, null);
    }

    public static void sendAgentMessage(String message, Business business, int type, String agent) {
        // -1 means no message type, so sendMessage leaves it unset.
        sendMessage(message, business, type, -1, agent);
    }

    public static void sendMessage(String message, Business business, int type, int messageType, String agent) {
        Chat chat = new Chat(message, business, type);
        if (agent != null) {
            chat.setAgent(agent);
        }

        if (messageType != -1) {
            chat.setMessageType(messageType);
        }

        ChatService.sendMessage(chat);
    }

    /**
     * If replacing the body fails, the original object is still converted with Gson; any other
     * failure comes back as null.
     */
    public static Chat parseChat(JSONObject jsonObject) {
        Chat chat;
        try {
            // Reads the id from the outer object, but the body check runs on the nested "data"
            // object.
            jsonObject.put("data", replaceUnsupportedBody(jsonObject.getJSONObject("data"), getChatId(jsonObject)));
            chat = toChat(jsonObject, true);
        } catch (JSONException e) {
            AnalyticUtils.logException(e, "Malformed Chat! Something wrong while parsing chat! Look into this urgently");
            chat = toChat(jsonObject, true);
        }
        return chat;
    }

    private static String getChatId(JSONObject jsonObject) {
        String id = "";
        try {
            if (jsonObject.has("id")) {
                id = jsonObject.getString("id");
            }
        } catch (JSONException ignored) {
        }
        return id;
    }

    /**
     * Reads the body from the top-level object and builds the Chat through its JSON constructor
     * rather than Gson.
     */
    public static Chat parseChatSafely(JSONObject jsonObject) {
        return toChat(replaceUnsupportedBody(jsonObject, getChatId(jsonObject)), false);
    }

    /**
     * Changes the given object in place. HSL bodies this client cannot render get a fixed apology
     * text instead.
     */
    private static JSONObject replaceUnsupportedBody(JSONObject jsonObject, String chatId) {
        try {
            if (jsonObject.has("body")) {
                String body = jsonObject.getString("body");
                if (StringUtils.doesThisStringInHslFormat(body)
                        && !IOUtils.isJsonHslSupported(chatId, body)) {
                    jsonObject.put("body", "_Oops! This feature is not supported on your version. We are sorry for the inconvenience._");
                }
            }
        } catch (JSONException e) {
            AnalyticUtils.logException(e, "Malformed Chat! Something wrong while parsing chat! Look into this urgently");
        }
        return jsonObject;
    }

    /**
     * Returns null when the JSON constructor throws. Gson errors are not caught here.
     */
    private static Chat toChat(JSONObject jsonObject, boolean useGson) {
        Chat chat = null;
        try {
            if (useGson) {
                Gson gson = Common.getInstance().getGson();
                String json = jsonObject.toString();
                chat = gson.fromJson(json, Chat.class);
            } else {
                chat = new Chat(jsonObject);
            }
        } catch (JSONException e) {
            AnalyticUtils.logException(e, "Malformed Chat! Something wrong while parsing chat! Look into this urgently");
        }
        return chat;
    }



    /**
     * The count is read off the calling thread; every registered listener gets it, and it may be
     * null.
     */
    public static void notifyUnreadCount() {
        AsyncRunner.executeCallable(new Callable() {
            @Override
            public Object call() throws Exception {
                return fetchUnreadCount();
            }

            public Integer fetchUnreadCount() throws Exception {
                return UnreadChatCounter.getUnreadCount();
            }
        }, new AsyncListener() {
            @Override
            public void onResponse(@Nullable Object o) {
                dispatchUnreadCount((Integer) o);
            }

            public void dispatchUnreadCount(@Nullable Integer unreadMessageCount) {
                MessagingClient client = MessagingClient.getInstance();
                if (client.getMessagingEventListener() != null) {
                    for (MessagingEventListener listener : client.getMessagingEventListener()) {
                        listener.onUnreadMessageCountChanged(unreadMessageCount);
                    }
                }
            }
        });
    }
}
