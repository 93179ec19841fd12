/*
 * Holds one inbox channel row: the channel's details from the inbox table plus the latest message
 * shown for it. Each setter returns the same instance, so the loader can build an item in one
 * chained expression. The adapter and view holders then read it back through the getters.
 */
package ai.welraro.android.sdk.inbox;

class ChatItem implements InboxElement {

    private int channelId;
    private String name;
    private String identifier;
    private String fallbackText;
    /**
     * Kept as read from the database. Only the value 1 counts as archived in isArchived, so 0, 2
     * or any other value is treated as active.
     */
    private int archived;
    private String previewText;
    private String imageUrl;
    /**
     * Drives the unread badge and the tapped-event flag. The loader may lower it when it swaps in
     * an earlier message.
     */
    private int unreadCount;
    private String chatKey;
    private String message;
    /**
     * Time of the shown message; a value of zero or less hides the time label in the chat row.
     */
    private long timestamp;
    private int messageType;

    int getChannelId() {
        return channelId;
    }

    ChatItem setChannelId(int channelId) {
        this.channelId = channelId;
        return this;
    }

    public String getIdentifier() {
        return identifier;
    }

    String getName() {
        return name;
    }

    ChatItem setName(String name) {
        this.name = name;
        return this;
    }

    ChatItem setIdentifier(String identifier) {
        this.identifier = identifier;
        return this;
    }

    ChatItem setArchived(int archived) {
        this.archived = archived;
        return this;
    }

    String getFallbackText() {
        return fallbackText;
    }

    ChatItem setFallbackText(String fallbackText) {
        this.fallbackText = fallbackText;
        return this;
    }

    ChatItem setMessageType(int messageType) {
        this.messageType = messageType;
        return this;
    }

    boolean isArchived() {
        return archived == 1;
    }

    ChatItem setPreviewText(String previewText) {
        this.previewText = previewText;
        return this;
    }

    ChatItem setUnreadCount(int unread) {
        this.unreadCount = unread;
        return this;
    }

    String getImageUrl() {
        return imageUrl;
    }

    ChatItem setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    String getChatKey() {
        return chatKey;
    }

    ChatItem setChatKey(String chatKey) {
        this.chatKey = chatKey;
        return this;
    }

    String getMessage() {
        return message;
    }

    ChatItem setMessage(String message) {
        this.message = message;
        return this;
    }

    long getTimestamp() {
        return timestamp;
    }

    ChatItem setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    int getMessageType() {
        return messageType;
    }

    int getUnreadCount() {
        return unreadCount;
    }

    @Override
    public int getElementType() {
        // Type 1 is the value the adapter maps to the chat row view type.
        return 1;
    }
}
