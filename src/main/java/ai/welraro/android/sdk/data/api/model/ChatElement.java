/*
 * Base for chat list items that carries one of four integer type codes, fixed at construction, so
 * callers can tell item kinds apart.
 */
package ai.welraro.android.sdk.data.api.model;

public abstract class ChatElement {

    public static final int NORMAL_CHAT_ELEMENT = 0;
    public static final int EMPTY_CHAT_ELEMENT = 1;
    public static final int QUICK_REPLY_CHAT_ELEMENT = 2;
    public static final int TYPING_CHAT_ELEMENT = 3;

    private int chatElementType;

    public ChatElement(int type) {
        this.chatElementType = type;
    }

    public int getChatElementType() {
        return chatElementType;
    }
}
