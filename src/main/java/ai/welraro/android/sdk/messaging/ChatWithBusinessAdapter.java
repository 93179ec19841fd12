/*
 * Supplies a RecyclerView with chat elements, mapping each to a holder type and binding it. Typing
 * indicators, spacers and quick replies get fixed view types, and Chat elements use their own
 * sub-type. The adapter also edits the shared messages list in place when chats are added, removed
 * or replaced, and it drops an earlier form when a new form arrives. It also decides which bubbles
 * show a timestamp. Carousel adapters are cached per chat id and form values are shared with form
 * holders, both for the adapter's lifetime.
 */
package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.LogUtils;
import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.model.ActionableContentModel;
import ai.welraro.android.sdk.data.api.model.Business;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.data.api.model.ChatElement;
import ai.welraro.android.sdk.data.api.model.TypedModel;
import ai.welraro.android.sdk.data.api.model.carousel.CarouselData;
import ai.welraro.android.sdk.data.api.model.carousel.CarouselModel;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.ChatHelper;
import ai.welraro.android.sdk.messaging.quickreply.QuickRepliesViewHolder;
import ai.welraro.android.sdk.messaging.viewholder.AgentMessageViewHolder;
import ai.welraro.android.sdk.messaging.viewholder.CarouselListViewHolder;
import ai.welraro.android.sdk.messaging.viewholder.FormViewHolder;
import ai.welraro.android.sdk.messaging.viewholder.GeniusViewHolder;
import ai.welraro.android.sdk.messaging.viewholder.MessageViewHolder;
import ai.welraro.android.sdk.messaging.viewholder.MiniActionableHolder;
import ai.welraro.android.sdk.messaging.viewholder.PaymentSmartActionHolder;
import ai.welraro.android.sdk.messaging.viewholder.RatingViewHolder;
import ai.welraro.android.sdk.messaging.viewholder.ReceiptViewHolder;
import ai.welraro.android.sdk.messaging.viewholder.SmartActionHolder;
import ai.welraro.android.sdk.messaging.viewholder.SmartActionViewHolder;
import ai.welraro.android.sdk.messaging.viewholder.SmartActionViewHolder2;
import ai.welraro.android.sdk.messaging.viewholder.SpacerViewHolder;
import ai.welraro.android.sdk.messaging.viewholder.TabbedListViewHolder;
import ai.welraro.android.sdk.messaging.viewholder.TaskBoxHolder;
import ai.welraro.android.sdk.messaging.viewholder.TypingIndicatorViewHolder;
import ai.welraro.android.sdk.messaging.viewholder.UserMessageHolder;
import ai.welraro.android.sdk.messaging.viewholder.UserSmartActionHolder;
import ai.welraro.android.sdk.messaging.viewholder.UserThumbHolder;

import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ChatWithBusinessAdapter extends RecyclerView.Adapter {
    private List<ChatElement> messages;
    private Business business;
    /**
     * Timestamp grouping state is shared by refreshTimestamps and refreshTimestampAt and is never
     * reset between calls, so a later pass continues from the last group.
     */
    private int lastFromTo = -1;
    private long lastTimeStamp = -1;
    /**
     * One carousel adapter per chat id, so a rebound holder reuses the adapter and its scroll
     * state.
     */
    private Map<String, CarouselAdapter> smartActionsByChatId = new HashMap<>();

    /**
     * Shared by every TaskBoxHolder this adapter creates.
     */
    private HashMap<String, TaskBoxAdapter> taskBoxStates;
    private MessagingPresenter.View view;
    private MessagingPresenter presenter;
    /**
     * Values collected for the current form, handed to FormViewHolder on each bind; cleared when a
     * form message leaves the list.
     */
    private ArrayMap<String, String> smartActionValues;
    /**
     * Applied only to carousel adapters created after it is set.
     */
    private int pendingIndex = 0;

    public ChatWithBusinessAdapter(MessagingPresenter.View view, Business business, MessagingPresenter presenter, List<ChatElement> messages) {
        smartActionValues = new ArrayMap<>();
        taskBoxStates = new HashMap<>(1);
        this.messages = messages;
        refreshTimestamps();
        this.business  = business;
        this.view = view;
        this.presenter = presenter;
    }

    /**
     * A task or form hides its own timestamp and resets grouping so the next chat shows one. A
     * chat from a new sender starts a group and shows its timestamp. Within a group a chat is
     * hidden while anchor time minus its time is under 60000 ms. E.g. with anchor 120000, chat
     * 100000 is hidden; chat 50000 differs by 70000, shows and becomes the anchor. Non-chat
     * elements are skipped without resetting.
     */
    public void refreshTimestamps() {
        for (ChatElement message : messages) {
            if (message.getChatElementType() != 0) {
                continue;
            }
            Chat m = (Chat) message;
            if (ChatHelper.isTaskOrForm(m)) {
                lastFromTo = -1;
                lastTimeStamp = -1;
                m.setShowTimestamp(false);
                continue;
            }
            if (lastFromTo == m.getFromTo()) {
                if (lastTimeStamp - m.getTimeStamp() < 60000L) {
                    m.setShowTimestamp(false);
                } else {
                    lastTimeStamp = m.getTimeStamp();
                    m.setShowTimestamp(true);
                }
            } else {
                lastFromTo = m.getFromTo();
                lastTimeStamp = m.getTimeStamp();
                m.setShowTimestamp(true);
            }
        }
    }

    /**
     * Expects m already in messages. If m is a form, the first form found from index 1 onward is
     * removed and form values are cleared. If m sits at index 1, an insert there or a refresh of
     * items 0–1 is announced; any other position announces index 0. The removal is announced last,
     * at its old index.
     */
    void addChat(Chat m, boolean isAdded) {
        int delIndex = -1;
        if (SmartActionsHelper.getFormName(m.MESSAGE) != null) {
            // find existing form and remove it
            int size = messages.size();
            for (int i = 1; i < size; i++) {
                ChatElement chatElement = messages.get(i);
                if (chatElement.getChatElementType() != 0) {
                    continue;
                }
                Chat chat = (Chat) chatElement;
                if (SmartActionsHelper.getFormName(chat.MESSAGE) != null) {
                    messages.remove(i);
                    smartActionValues.clear();
                    delIndex = i;
                    break;
                }
            }
        }
        int index = ChatHelper.indexOfChatById(messages, m.getId());
        if (index == 1) {
            if (isAdded) {
                notifyItemInserted(index);
            } else {
                notifyItemRangeChanged(0, 2);
            }
        } else {
            if (isAdded) {
                notifyItemInserted(0);
            } else {
                notifyItemChanged(0);
            }
        }

        if (delIndex != -1) {
            notifyItemRemoved(delIndex);
        }
    }

    /**
     * A missing chat gives -1, which the increment turns into 0 and skips. Otherwise the next
     * element is checked against this one, e.g. chat at 3 checks 4 against 3.
     */
    void refreshTimestampFor(Chat chat) {
        int index = ChatHelper.indexOfChatById(messages, chat.getId());
        index++;
        if (index > 0) {
            refreshTimestampAt(index);
        }
    }

    /**
     * currentIndex must be at least 1 because the previous element is read. Only when both are
     * chats from the same sender and both show timestamps: if previous time minus current time is
     * under 60000 ms, the current one is hidden and rebound with payload 1. It overwrites the
     * shared lastTimeStamp.
     */
    void refreshTimestampAt(int currentIndex) {
        if (messages.size() > currentIndex) {
            ChatElement current = messages.get(currentIndex);
            ChatElement previous = messages.get(currentIndex - 1);
            if (current.getChatElementType() == 0
                    && previous.getChatElementType() == 0) {
                Chat message = (Chat) current;
                Chat prevMessage = (Chat) previous;
                if (message.getFromTo() == prevMessage.getFromTo()) {
                    if (message.isShowTimestamp() && prevMessage.isShowTimestamp()) {
                        lastTimeStamp = message.getTimeStamp();
                        if (prevMessage.getTimeStamp() - lastTimeStamp < 60000L) {
                            message.setShowTimestamp(false);
                            notifyItemChanged(currentIndex, 1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Element type 3 maps to 6 (typing indicator), 1 to 20 (spacer) and 2 to 21 (quick replies).
     * Chats and any other type use the chat's sub-type, which onCreateViewHolder must recognise.
     */
    @Override
    public int getItemViewType(int position) {
        ChatElement message = messages.get(position);
        int elementType = message.getChatElementType();
        switch (elementType) {
            case (3):
                return 6;
            case (1):
                return 20;
            case (2):
                return 21;
            case (0):
                Chat chat = (Chat) message;
                return chat.getChatSubType();
            default:
                return ((Chat) message).getChatSubType();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view type with no branch here falls back to an empty spacer.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            return new AgentMessageViewHolder(inflater.inflate(R.layout.welraro_business_message, parent, false));
        }
        if (viewType == 2) {
            return new SmartActionHolder(inflater.inflate(R.layout.welraro_business_message, parent, false), view);
        }
        if (viewType == 18) {
            return new PaymentSmartActionHolder(inflater.inflate(R.layout.welraro_business_message, parent, false), presenter);
        }
        if (viewType == 3) {
            return new SmartActionViewHolder(inflater.inflate(R.layout.welraro_business_message, parent, false));
        }
        if (viewType == 4) {
            return new UserSmartActionHolder(inflater.inflate(R.layout.user_message, parent, false));
        }
        if (viewType == 1) {
            return new UserMessageHolder(inflater.inflate(R.layout.user_message, parent, false));
        }
        if (viewType == 6) {
            return new TypingIndicatorViewHolder(inflater.inflate(R.layout.welraro_business_message_typing, parent, false));
        }
        if (viewType == 7) {
            return new FormViewHolder(inflater.inflate(R.layout.welraro_business_form, parent, false), view);
        }
        if (viewType == 8) {
            return new RatingViewHolder(inflater.inflate(R.layout.viewholder_feedback, parent, false));
        }

        if (viewType == 9) {
            return new TaskBoxHolder(inflater.inflate(R.layout.task_box_container, parent, false) , taskBoxStates, presenter);
        }
        if (viewType == 11) {
            return new UserThumbHolder(inflater.inflate(R.layout.user_emot_view, parent, false));
        }
        if (viewType == 12) {
            return new GeniusViewHolder(inflater.inflate(R.layout.welraro_genius_layout, parent, false));
        }
        if (viewType == 14) {
            return new CarouselListViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.welraro_carousel_container, parent, false));
        }
        if (viewType == 15) {
            return new SmartActionViewHolder2(inflater.inflate(R.layout.welraro_business_message, parent, false), presenter);
        }
        if (viewType == 16) {
            return new ReceiptViewHolder(inflater.inflate(R.layout.hsl_order_receipt_ui, parent, false), presenter);
        }
        if (viewType == 17) {
            return new TabbedListViewHolder(inflater.inflate(R.layout.hsl_tabbed_list_ui, parent, false), presenter, view);
        }

        if (viewType == 20) {
            return new SpacerViewHolder(inflater.inflate(R.layout.empty_holder, parent, false));
        }

        if (viewType == 21) {
            return new QuickRepliesViewHolder(inflater.inflate(R.layout.quick_reply_holder, parent, false) , view);
        }

        if (viewType == 19) {
            return new MiniActionableHolder(inflater.inflate(R.layout.welraro_business_message, parent, false) , presenter);
        }

        return new SpacerViewHolder(inflater.inflate(R.layout.empty_holder, parent, false));
    }

    /**
     * Checks run from specific holders down to the general MessageViewHolder, and each branch
     * returns, so an earlier match never reaches later checks. Each cast assumes the element's
     * type matches the view type it produced.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatElement element = messages.get(position);
        if (holder instanceof TypingIndicatorViewHolder) {
            TypingIndicatorViewHolder tvh = (TypingIndicatorViewHolder) holder;
            tvh.startAnimation();
            return;
        }
        if (holder instanceof UserThumbHolder) {
            Chat chat = (Chat) element;
            ((UserThumbHolder) holder).bind(chat);
            return;
        }
        if (holder instanceof GeniusViewHolder) {
            Chat chat = (Chat) element;
            ((GeniusViewHolder) holder).bind(chat);
            return;
        }
        if (holder instanceof CarouselListViewHolder) {
            Chat chat = (Chat) element;
            // The carousel model is fetched and the adapter built only on the first bind for a
            // chat id.
            CarouselAdapter adapter = smartActionsByChatId.get(chat.getId());
            if (adapter == null) {
                CarouselModel carouselModel = (CarouselModel) WelraroCache.INSTANCE.storeHslModelForChatAndGetBack(chat.id, chat.MESSAGE);
                CarouselData carouselData = carouselModel.getData();
                adapter = new CarouselAdapter(presenter, chat, carouselData);
                smartActionsByChatId.put(chat.getId(),adapter);
                adapter.setScrollState(pendingIndex);
            }
            ((CarouselListViewHolder) holder).bindAdapter(adapter);
            return;
        }

        if (holder instanceof SmartActionViewHolder2) {
            Chat chat = (Chat) element;
            ((SmartActionViewHolder2) holder).bind(chat);
            return;
        }

        if (holder instanceof ReceiptViewHolder) {
            Chat chat = (Chat) element;
            ((ReceiptViewHolder) holder).bind(chat);
            return;
        }

        if (holder instanceof TabbedListViewHolder) {
            Chat chat = (Chat) element;
            ((TabbedListViewHolder) holder).bind(chat);
            return;
        }
        if (holder instanceof FormViewHolder) {
            FormViewHolder openTableViewHolder = (FormViewHolder) holder;
            // Values are set before bind so the holder draws the latest collected form values.
            openTableViewHolder.setSearchResult(smartActionValues);
            Chat message = (Chat) element;
            openTableViewHolder.bind(message);
            return;
        }
        if (holder instanceof PaymentSmartActionHolder) {
            Chat chat = (Chat) element;
            ((PaymentSmartActionHolder) holder).bind(chat);
            return;
        }

        if (holder instanceof MiniActionableHolder) {
            Chat chat = (Chat) element;
            ((MiniActionableHolder) holder).bind(chat);
            return;
        }

        if (holder instanceof MessageViewHolder) {
            MessageViewHolder BaseMessageViewHolder = (MessageViewHolder) holder;
            Chat chat = (Chat) element;
            BaseMessageViewHolder.bind(chat);
            return;
        }

        if (holder instanceof QuickRepliesViewHolder) {
            QuickRepliesViewHolder quickRepliesViewHolder = (QuickRepliesViewHolder) holder;
            quickRepliesViewHolder.bind((ActionableContentModel) element);
            return;
        }

        if (holder instanceof SpacerViewHolder) {
            // Only spacer elements (type 1) carry spacing; the fallback spacer for unknown types
            // stays as inflated.
            if (element.getChatElementType() == 1) {
                ((SpacerViewHolder) holder).setSpacing((TypedModel) element);
            }
            return;
        }
    }

    /**
     * Rebinds only the timestamp of user message holders when the timestamp
     * payload is present; otherwise does a full bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // For user, user smart action and thumb holders (types 1, 4, 11), payload 1 redraws only
        // the timestamp, and the cast relies on them being MessageViewHolder instances. Any other
        // case, including empty payloads, does a full bind.
        int viewType = holder.getItemViewType();
        if (payloads.contains(1) && (viewType == 1 ||
            viewType == 4 || viewType == 11)) {
            ((MessageViewHolder) holder).updateTimestamp((Chat) messages.get(position));
        } else {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size(); // Return number of messages
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the element's identity hash, so a replaced element gets a new id even with
        // the same chat id, and uniqueness is not guaranteed.
        Object object = messages.get(position);
        return System.identityHashCode(object);
    }

    /**
     * If the timestamp-only notice throws, it is retried once after 300 ms on a Handler for the
     * current thread, and the exception is logged.
     */
    void refreshChatById(String chatId) {
        final int index = ChatHelper.indexOfChatById(this.messages, chatId);
        if (index != -1) {
            try {
                notifyItemChanged(index, 1);
            } catch (Exception e) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(index, 1);
                    }
                }, 300);
                AnalyticUtils.logException(e);
            }
        }
    }

    void setPendingIndex(int index) {
        pendingIndex = index;
    }

    /**
     * Only the first chat with a matching non-null id is removed. Removing a form clears form
     * values. If the next element is a chat with fromTo 0 and a hidden timestamp, that timestamp
     * is shown and rebound with payload 1.
     */
    void removeChatById(String id) {
        for (int i = 0; i < messages.size(); i++) {
            ChatElement element = messages.get(i);
            if (element.getChatElementType() != 0) {
                continue;
            }
            Chat message = (Chat) element;
            if (message.id != null && message.id.equals(id)) {
                if (SmartActionsHelper.getFormName(message.MESSAGE) != null) {
                    smartActionValues.clear();
                    if (messages.size() > (i + 1)) {
                        ChatElement nextElement = messages.get(i + 1);
                        if (nextElement.getChatElementType() == 0) {
                            Chat nextChat = (Chat) nextElement;
                            if (nextChat.getFromTo() == 0 && !nextChat.isShowTimestamp()) {
                                nextChat.setShowTimestamp(true);
                                notifyItemChanged(i + 1, 1);
                            }
                        }
                    }
                }
                messages.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    int indexOfChat(String id) {
        return ChatHelper.indexOfChatById(messages, id);
    }

    void putSmartActionValue(String code, String result) {
        smartActionValues.put(code, result);
    }

    Business getBusiness() {
        return business;
    }

    /**
     * Swaps in place without any notify call, so the view shows the change only after a later
     * notice; a missing id does nothing.
     */
    void replaceChat(String id, Chat m) {
        int index = ChatHelper.indexOfChatById(messages, id);
        if (index != -1) {
            messages.remove(index);
            messages.add(index, m);
        }
    }

    /**
     * Only logs the holder class and leaves the decision to the default implementation.
     */
    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        LogUtils.logD(ChatWithBusinessAdapter.class.getSimpleName(), "Failed to recycle " +
            holder.getClass().getSimpleName());
        return super.onFailedToRecycleView(holder);
    }
}
