/*
 * Sends a chat message to the messaging API and updates the local Chat from the server's reply.
 * Text messages go through send(), which builds a parameter map and queues a Retrofit call. Image
 * messages go through uploadImageMessage(), which posts a multipart form from buildMultipartBody
 * with a plain OkHttp client. On the internal path both end in onSendSucceeded or onSendFailed,
 * which store the Chat, may notify ChatService, and call the SendListener that send() saved. With
 * useInternalCallback false, send() skips those methods and gives results straight to the
 * listener.
 */
package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.common.ServiceGenerator;
import ai.welraro.android.sdk.data.api.MessageApi;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.Validate;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonArray;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ChatMessageSender {
    private String                              userId;
    Chat                                        chat;
    private SendListener                        listener;
    /**
     * True routes send() results through onSendSucceeded/onSendFailed; false passes them only to
     * the listener and lets send() fall back to messageType.
     */
    boolean                                     useInternalCallback  = true;
    /**
     * When false, ChatService hears of neither outcome, and onSendSucceeded stops the service
     * instead.
     */
    private boolean                             notifyChatService    = true;
    /**
     * Bound to the looper of the thread that builds the sender, so the OkHttp callbacks in
     * uploadImageMessage run their result handling back on that thread.
     */
    Handler                                     mainHandler          = new Handler(Looper.myLooper());
    /**
     * Sent by send() only when useInternalCallback is false and the chat's own type is -1; the
     * other constructors leave it 0.
     */
    private int                                 messageType;

    ChatMessageSender(String userId, Chat message) {
        this.userId = userId;
        chat = message;
    }

    ChatMessageSender(String userId, Chat message, boolean notifyChatService) {
        this(userId, message);
        this.notifyChatService = notifyChatService;
    }

    public ChatMessageSender(String userId, Chat message, boolean useInternalCallback, int messageType) {
        this(userId, message);
        this.useInternalCallback = useInternalCallback;
        this.messageType = messageType;
    }

    /**
     * Builds the image message form: each text part gets an explicit form-data header,
     * message_type is always "1", and automate is "1" or "0". The image part reads the path of
     * file parsed as a URI, uses file itself as the filename and is typed image/jpeg. The text
     * body is URL-encoded, so "hi there" is sent as "hi+there".
     */
    public static RequestBody buildMultipartBody(String userId, int businessId, String message, String file, boolean isAutomate) {
        Uri uri = Uri.parse(file);
        File imageFile = new File(uri.getPath());

        MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addPart(
                    Headers.of("Content-Disposition", "form-data; name=\"user_id\""),
                    RequestBody.create(null, userId));

        requestBodyBuilder.addPart(
                Headers.of("Content-Disposition", "form-data; name=\"business_id\""),
                RequestBody.create(null, businessId + ""));

        requestBodyBuilder.addPart(
                Headers.of("Content-Disposition", "form-data; name=\"automate\""),
                RequestBody.create(null, isAutomate ? "1" : "0"));

        requestBodyBuilder.addPart(
                Headers.of("Content-Disposition", "form-data; name=\"message_type\""),
                RequestBody.create(null, String.valueOf(1)));

        requestBodyBuilder.addFormDataPart("image", file,
                RequestBody.create(MediaType.parse("image/jpeg"), imageFile));

        RequestBody versionRequestBody = RequestBody.create(null, "" + WelraroLib.getAppPackageInfo().versionCode);
        requestBodyBuilder.addPart(
                Headers.of("Content-Disposition", "form-data; name=\"app_version\""),
                versionRequestBody);

        RequestBody body;
        try {
            body = RequestBody.create(null, URLEncoder.encode(message,"UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a standard charset, so this branch falls back to the default encoder and
            // logs the exception instead of failing.
            body = RequestBody.create(null, URLEncoder.encode(message));
            AnalyticUtils.logException(e,e.getMessage());
        }

        requestBodyBuilder.addPart(
                Headers.of("Content-Disposition", "form-data; name=\"body\""),
                body);

        return requestBodyBuilder.build();
    }

    /**
     * Posts only user_id, business_id and body, with no message_type or automated, and changes no
     * sender state; jsonCallback does all handling.
     */
    void sendMessage(Callback<JsonArray> jsonCallback) throws JSONException {
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("business_id", chat.BUSINESS.getId());
        params.put("body", chat.MESSAGE);

        MessageApi api = ServiceGenerator.createService(MessageApi.class);
        Call<JsonArray> call = api.logMessageSentFromUser(params);
        call.enqueue(jsonCallback);
    }

    public void send() {
        send(null);
    }

    /**
     * Saved to the field first so onSendSucceeded and onSendFailed can reach it on the internal
     * path.
     */
    public void send(final SendListener listener) {
        this.listener = listener;

        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("business_id", chat.BUSINESS.getId());
        params.put("body", chat.MESSAGE);

        // A form chat always sends 17; otherwise the chat's own type unless it is -1; otherwise
        // messageType, but only without the internal callback. With the internal callback and type
        // -1, no message_type is sent.
        if (chat.getForm()) {
            params.put("message_type", 17);
        } else {
            if (chat.getMessageType() != -1) {
                params.put("message_type", chat.getMessageType());
            } else if (!useInternalCallback) {
                params.put("message_type", messageType);
            }
        }

        // fromTo 0 adds automated=1; any other value sends no automated key.
        if (chat.fromTo == 0) {
            params.put("automated", 1);
        }
        MessageApi api = ServiceGenerator.createService(MessageApi.class);
        Call<JsonArray> call = api.logMessageSentFromUser(params);
        Callback<JsonArray> jsonCallback = new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                if (Validate.isResponseSuccessful(response)) {
                    try {
                        JSONArray messages = new JSONArray(response.body().toString());
                        if (useInternalCallback) {
                            onSendSucceeded(messages);
                        } else {
                            if (listener != null) {
                                listener.onSuccess(messages);
                            }
                        }
                    } catch (JSONException e) {
                        AnalyticUtils.logException(e);
                        // Parse errors reuse onFailure so the caller sees a single error route.
                        onFailure(call, e);
                    }
                } else {
                    // A non-successful response becomes an IOException so it also reaches
                    // onFailure with a message.
                    onFailure(call, new IOException("response is not valid"));
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                if (useInternalCallback) {
                    onSendFailed(t.getMessage());
                } else {
                    if (listener != null) {
                        listener.onError(t.getMessage());
                    }
                }
            }
        };
        call.enqueue(jsonCallback);
    }

    /**
     * The second parameter extracted from chat.MESSAGE is taken as the image location, and
     * chat.READABLE_TEXT becomes the text body.
     */
    void uploadImageMessage() throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("user_id", userId);
        payload.put("business_id", chat.BUSINESS.getId());
        payload.put("body", chat.MESSAGE);
        OkHttpClient client = new OkHttpClient();

        String imageLocation = SmartActionsHelper.extractParams(chat.MESSAGE).get(1);

        RequestBody body = buildMultipartBody(userId, chat.BUSINESS.getId(), chat.READABLE_TEXT, imageLocation, true);

        // The form is written fully into memory and re-wrapped as bytes with the same content
        // type. A write failure is reported through onSendFailed at once, and nothing is sent.
        Buffer buffer = new Buffer();
        try {
            body.writeTo(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            onSendFailed(e.getMessage() + " While writing to OkHttp Buffer");
            return ;
        }

        String url = WelraroLib.getBaseUrl() + "/v6/log_message_sent_from_user/";
        Request request = new Request.Builder()
            .url(url)
            .post(RequestBody.create(body.contentType(), buffer.readByteArray()))
            .build();
        // OkHttp runs these callbacks on its own thread; each outcome is posted to mainHandler
        // before the result methods run.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, final IOException e) {
                Log.e("ImageChat", "Unexpected code " + e.getMessage());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSendFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, final okhttp3.Response response) throws IOException {
                try {
                    String body = response.body().string();
                    final JSONArray messages = new JSONArray(body);
                    // The server's fields.body from the first element replaces chat.MESSAGE on the
                    // OkHttp thread before the success post. An empty array throws JSONException
                    // and takes the failure post.
                    JSONObject firstMessage = messages.getJSONObject(0);
                    JSONObject fields = firstMessage.getJSONObject("fields");
                    chat.MESSAGE = fields.getString("body");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onSendSucceeded(messages);
                        }
                    });

                } catch (final JSONException | IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onSendFailed(e.getMessage());
                        }
                    });
                }
            }
        });
    }

    /**
     * Marks the chat not logged (0) and stores it, then notifies ChatService if enabled, then the
     * listener.
     */
    void onSendFailed(String errMsg) {
        chat.setLogged(0).store();

        if (notifyChatService) {
            ChatService.onMessageSendingFailed(chat);
        }
        if (listener != null) {
            listener.onError(errMsg);
        }
    }

    /**
     * The first element's pk becomes the chat's id, e.g. pk 42 gives id "42". The old id is kept
     * so ChatService can remap it. The chat is marked logged (1) with fields.sort_id and stored
     * before anyone is told.
     */
    void onSendSucceeded(JSONArray messages) {
        try {
            JSONObject firstMessage = messages.getJSONObject(0);
            String pk_ = String.valueOf(firstMessage.getInt("pk"));
            String previousId = chat.id;

            chat.updateID(pk_);
            JSONObject fields;
            fields = firstMessage.getJSONObject("fields");
            int sortID = fields.getInt("sort_id");
            chat.setLogged(1);
            chat.setSortId(sortID);
            chat.store();
            if (listener != null) {
                listener.onSuccess(messages);
            }
            // ChatService is notified only when enabled and it has listeners; otherwise it is
            // stopped.
            if (notifyChatService && !ChatService.CHAT_LISTENERS.isEmpty()) {
                ChatService.onMessageIDChanged(previousId, chat);
                ChatService.onMessageSent(chat);
            } else {
                Intent intent = new Intent(WelraroLib.getAppContext(), ChatService.class);
                WelraroLib.getAppContext().stopService(intent);
            }
        } catch (JSONException e) {
            // If parsing fails before store(), the chat is not saved and no listener method runs.
            e.printStackTrace();
        }
    }

    public interface SendListener {
        void onSuccess(JSONArray messages);

        void onError(String reason);
    }
}
