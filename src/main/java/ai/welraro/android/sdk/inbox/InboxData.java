/*
 * Holds the rows the inbox adapter shows, plus a separate list of hidden channels that the archive
 * row can splice in. The hidden list is created on the first addChannel, so getChannels returns
 * null until then while getChannelCount reports 0.
 */
package ai.welraro.android.sdk.inbox;

import java.util.ArrayList;
import java.util.List;

class InboxData {
    private List<InboxElement> elements = new ArrayList<>();
    private List<ChatItem> channels;

    List<InboxElement> getElements() {
        return elements;
    }

    List<ChatItem> getChannels() {
        return channels;
    }

    int getChannelCount() {
        return channels == null ? 0 : channels.size();
    }

    void addChannel(ChatItem item) {
        if (channels == null) {
            channels = new ArrayList<>();
        }
        channels.add(item);
    }

    void insertElement(int insertIndex, InboxElement element) {
        elements.add(insertIndex, element);
    }
}
