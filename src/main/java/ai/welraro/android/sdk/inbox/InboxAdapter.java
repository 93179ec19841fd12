/*
 * Shows the inbox element list in a RecyclerView with three row kinds: chat rows, a banner strip
 * and an archive toggle row. Element types map to view types, and binding casts each element to
 * the class its type implies, so an element's getElementType must match its class. The adapter
 * also pushes banner updates, splices the hidden channel list in and out at the end, and replaces
 * the whole data set on reload.
 */
package ai.welraro.android.sdk.inbox;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.banner.BannerViewHolder;
import ai.welraro.android.sdk.data.api.model.banner.BannerItem;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

public class InboxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private InboxData elements;
    private InboxListener listener;

    InboxAdapter(InboxListener listener, InboxData elements) {
        this.listener = listener;
        this.elements = elements;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions index InboxData's element list directly, so every change to that list must be
        // paired with a matching notify call.
        int type = elements.getElements().get(position).getElementType();
        // element type 1 is a chat, 0 the banner list, anything else the archive button
        if (type == 1) {
            return 1;
        } else if (type == 0) {
            return 2;
        } else {
            return 3;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 1:
                // Chat rows use MessageViewHolder, a ChatViewHolder subclass, which is what
                // onBindViewHolder casts to for view type 1.
                holder = new MessageViewHolder(inflater.inflate(R.layout.row_inbox_message, parent, false), listener);
                break;
            case 2:
                holder = new BannerViewHolder(inflater.inflate(R.layout.welraro_banner_item, parent, false), listener);
                break;
            case 3:
                holder = new ArchivedViewHolder(this, inflater.inflate(R.layout.row_show_archive_button, parent, false));
                break;
            default:
                holder = new MessageViewHolder(inflater.inflate(R.layout.row_inbox_message, parent, false), listener);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        InboxElement element = elements.getElements().get(position);

        if (viewType == 1) {
            ChatItem chatItem = (ChatItem) element;
            ChatViewHolder chatViewHolder = (ChatViewHolder) holder;
            chatViewHolder.bind(chatItem);

        } else if (viewType == 3) {
            ArchivedElement archivedElement = (ArchivedElement) element;
            ArchivedViewHolder archivedViewHolder = (ArchivedViewHolder) holder;
            archivedViewHolder.bind(archivedElement);

        } else if (viewType == 2) {
            BannerListElement bannerElement = (BannerListElement) element;
            BannerViewHolder bannerHolder = (BannerViewHolder) holder;
            bannerHolder.setBanners(bannerElement.getBanners());
        }
    }

    @Override
    public int getItemCount() {
        return elements.getElements().size();
    }

    /**
     * Precondition: element 0 is the BannerListElement, which the loader puts there only when
     * banners are included.
     */
    void setBannerItems(List<BannerItem> banners) {
        ((BannerListElement) elements.getElements().get(0)).setBanners(banners);
        notifyItemChanged(0);
    }

    /**
     * Called with the archive row's position. When result is true, the hidden channels are
     * appended after the current last element and the list scrolls to the last of them; when
     * false, they are removed again. Example: with 5 elements and 3 channels, positions 5 to 7 are
     * inserted and the scroll goes to 7; removing from 8 elements reports positions 5 to 7.
     * Channels is non-null here, because the archive row exists only once a channel has been
     * added.
     */
    public void updateChannels(boolean result, int position) {
        notifyItemChanged(position);
        List<InboxElement> elementList = elements.getElements();
        int positionStart = elementList.size();
        List<ChatItem> channels = elements.getChannels();
        int count = channels.size();
        if (result) {
            elementList.addAll(channels);
            notifyItemRangeInserted(positionStart, count);
            listener.scrollListToPosition(positionStart + count - 1);
        } else {
            elementList.removeAll(channels);
            notifyItemRangeRemoved(positionStart - count, count);
        }
    }

    void setInboxData(InboxData inboxData) {
        this.elements = inboxData;
        notifyDataSetChanged();
    }

    public interface InboxListener {
        void scrollListToPosition(int positionStart);
        /**
         * Receives the channel identifier, its channel id and its unread count as read at tap
         * time.
         */
        void onItemClick(String identifier, int integer, int unread);
        void onChatsDeletedForPosition(int adapterPosition);
        void onBannerClick(BannerItem banner, int index);
    }


}
