/*
 * Holds static helpers for parsing structured chat message JSON (called HSL in the code) and for
 * handling network responses. A chat's parsed model is stored in WelraroCache once, and later
 * checks read it from there instead of parsing again. The transaction helper maps the "objects"
 * array of a JSON body to Transaction objects. The download helper writes a response body to a
 * file and logs any failure.
 */
package ai.welraro.android.sdk.internal;

import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.common.Common;
import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionModel;
import ai.welraro.android.sdk.recharge.Transaction;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

import retrofit2.Response;

@Keep
public class IOUtils extends ai.welraro.android.sdk.common.IOUtils {

    /**
     * Returns true at once when the cache already holds a model for the chat, without parsing
     * messageForHSL. Otherwise the message is parsed, and a non-null model with a non-empty chatId
     * is stored in the cache, so the next call takes the fast path. A parse exception gives false.
     */
    public static boolean isJsonHslSupported(@NonNull String chatId, @Nullable String messageForHSL) {
        boolean isHslSupported = true;

        if (WelraroCache.INSTANCE.getSmartActionModelForChat(chatId) == null) {
            try {
                BaseSmartActionModel smartActionModel = HslModelParser.parse(messageForHSL);
                if (smartActionModel == null || !Validate.notNullNonEmpty(chatId))
                    isHslSupported = false;
                else {
                    WelraroCache.INSTANCE.storeHslModelForChat(chatId, smartActionModel);
                }
            } catch (Exception e) {
                isHslSupported = false;
            }
        }

        return isHslSupported;
    }

    public static boolean isMessageSilentOrQuickReply(@NonNull String chatId, @Nullable String messageForHSL) {
        boolean isSilentOrQuickReply = false;

        // The support check runs first, so by the time the model is read back the message has
        // parsed at least once.
        if (Validate.notNullNonEmpty(chatId) && Validate.notNullNonEmpty(messageForHSL) && isJsonHslSupported(chatId, messageForHSL)) {
            BaseSmartActionModel baseSmartActionModel = WelraroCache.INSTANCE.storeHslModelForChatAndGetBack(chatId, messageForHSL);

            BaseSmartActionModel.SmartActionType type = baseSmartActionModel.getType();
            boolean isSilentHslType = type == BaseSmartActionModel.SmartActionType.SILENT;
            // A TEXT model with empty or null text counts as a quick reply.
            boolean isQuickReplyType = type == BaseSmartActionModel.SmartActionType.TEXT && !Validate.notNullNonEmpty(baseSmartActionModel.getText());

            if (isSilentHslType || isQuickReplyType) // handle silent hsl or simple quick reply by not showing them
                isSilentOrQuickReply =  true;
        }

        return isSilentOrQuickReply;
    }

    public static List<Transaction> getTransactionsFromResponse(Response<JsonObject> response) {
        JsonObject body = response.body();
        Gson gson = Common.getInstance().getGson();

        List<Transaction> transactionList;

        // A missing "objects" key gives an empty list instead of null.
        JsonElement objects = body.get("objects");
        if (objects != null) {
            transactionList = gson.fromJson(objects, new TypeToken<List<Transaction>>(){}.getType());
        } else {
            transactionList = new ArrayList<>();
        }

        return transactionList;
    }

    public static File writeResponseBodyToDisk(String filePath, ResponseBody body) {
        File csvFile = null;
        // Writes only when the declared length is positive. An unknown length (reported as -1) or
        // an empty body returns null and creates no file.
        if (body.contentLength() > 0) {
            try {
                csvFile = new File(filePath);
                // If writeAll throws, the sink is left open, the partial file is deleted and null
                // is returned.
                BufferedSink bufferedSink = Okio.buffer(Okio.sink(csvFile));
                bufferedSink.writeAll(body.source());
                bufferedSink.close();
            } catch (IOException e) {
                csvFile.delete();
                csvFile = null;
                AnalyticUtils.logException(e);
            }
        }

        return csvFile;
    }
}
