package ai.welraro.android.sdk.data.api.model.banner;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * What the chat sends on the user's behalf when a banner opens a channel: the message text and
 * the automated message type to ask the business for.
 */
@Keep
public class GogoMeta implements Parcelable {

    @SerializedName("message")
    private String message;

    @SerializedName("msg_type")
    private String msgType;

    /**
     * Reads message then msgType, the order writeToParcel writes them. Changing one side breaks
     * the other.
     */
    protected GogoMeta(Parcel in) {
        message = in.readString();
        msgType = in.readString();
    }

    public String getMessage() {
        return message;
    }

    /**
     * The getter keeps the JSON name; it returns msgType.
     */
    public String getMsg_type() {
        return msgType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeString(msgType);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no flags apply.
        return 0;
    }

    public static final Creator<GogoMeta> CREATOR = new Creator<GogoMeta>() {
        @Override
        public GogoMeta createFromParcel(Parcel in) {
            return new GogoMeta(in);
        }

        @Override
        public GogoMeta[] newArray(int size) {
            return new GogoMeta[size];
        }
    };
}
