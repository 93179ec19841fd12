/*
 * Renders an agent chat message as a row of tabs over a ViewPager whose pages list selectable
 * options, with a footer button that submits the picks. bind takes the tabbed-list model for the
 * chat from WelraroCache, rebuilds the tabs and pages, and restores the last tab and the picked
 * options that MessagingPresenter keeps per chat sort id, so this state survives view recycling.
 * Tapping an option row stores the pick through the presenter and refreshes the footer. The footer
 * then shows a prompt, a prompt for the next tab, or a summary with a summed price, depending on
 * how many tabs have a pick. Tapping the footer sends the composed text message and analytics, or
 * the expired message once the expiry window has passed.
 */
package ai.welraro.android.sdk.messaging.viewholder;

import ai.welraro.android.sdk.AnalyticsManager;
import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.hsl.PayloadTypeMapper;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.data.api.model.tabbedList.Tab;
import ai.welraro.android.sdk.data.api.model.tabbedList.TabItem;
import ai.welraro.android.sdk.data.api.model.tabbedList.TabbedListData;
import ai.welraro.android.sdk.data.api.model.tabbedList.TabbedListModel;
import ai.welraro.android.sdk.data.api.model.tabbedList.TabbedListTextOnlyActionable;
import ai.welraro.android.sdk.data.api.model.tabbedList.TabbedListTextOnlyPayload;
import ai.welraro.android.sdk.emoji.EmojiLoader;
import ai.welraro.android.sdk.internal.DateFormatter;
import ai.welraro.android.sdk.internal.StringUtils;
import ai.welraro.android.sdk.internal.Validate;
import ai.welraro.android.sdk.messaging.MessagingPresenter;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.widget.CustomTypefaceSpan;
import ai.welraro.android.sdk.widget.EmojiTextView;
import ai.welraro.android.sdk.widget.WelraroTextView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as its own tab-selection listener and footer click listener. Every field below is
 * overwritten on each bind, while the picks themselves are held by the presenter under chatSortId.
 */
public class TabbedListViewHolder extends AgentMessageViewHolder implements TabLayout.OnTabSelectedListener, View.OnClickListener {

    /**
     * Number of tabs that must have a pick before the footer shows the summary and becomes
     * enabled: 1 in single mode, or the tab count in SELECT_ALL mode.
     */
    private int selectionLimit = 1;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    WelraroTextView footerButton;
    WelraroTextView timeStampView;
    TabbedListData tabbedListData;
    /**
     * Owns the per-chat state (last selected tab and tab-to-item-index picks) and sends messages;
     * presenterView opens the information web view.
     */
    MessagingPresenter presenter;
    MessagingPresenter.View presenterView;

    /**
     * Key under which the presenter stores this message's last tab and its picks.
     */
    int chatSortId;
    /**
     * True when the chat is older than the model's expiry. Pages are then drawn dimmed with no row
     * listeners, and the footer shows the expired text.
     */
    boolean expired;
    /**
     * Null until applySelectionMode runs in bind. It is unboxed in showUnselectedText, so that
     * method must not run before a bind.
     */
    private Boolean singleSelection;
    /**
     * Rows per page: the largest tab's item count, capped at 7. It sets both the pager height and
     * how many rows each page draws.
     */
    int maxVisibleItems;

    public TabbedListViewHolder(View itemView, MessagingPresenter presenter, MessagingPresenter.View presenterView) {
        super(itemView);
        tabLayout = (TabLayout)itemView.findViewById(R.id.tabs);
        viewPager = (ViewPager)itemView.findViewById(R.id.view_pager);
        // One adapter is created per holder and reused across binds; resetSelection makes it
        // rebuild its pages for new data.
        viewPager.setAdapter(new TabbedListPagerAdapter());
        footerButton = (WelraroTextView)itemView.findViewById(R.id.footer_button);
        timeStampView = (WelraroTextView)itemView.findViewById(R.id.time_stamp);
        footerButton.setOnClickListener(this);
        tabLayout.addOnTabSelectedListener(this);
        this.presenter = presenter;
        this.presenterView = presenterView;
    }

    @Override
    public void bind(Chat chat) {
        // The cast assumes the cache returns a TabbedListModel for this chat's message; its data
        // drives every other method here.
        tabbedListData = ((TabbedListModel)WelraroCache.INSTANCE.storeHslModelForChatAndGetBack(chat.id, chat.MESSAGE)).getData();
        chatSortId = chat.getSortId();
        if(tabbedListData != null) {
            Tab[] tabs = tabbedListData.getTabs();
            if(tabs != null) {
                // Detached while the tabs are rebuilt so that setCurrentItem and
                // setupWithViewPager do not fire onTabSelected. That call would send a tab-switch
                // analytics event and overwrite the stored last tab.
                tabLayout.removeOnTabSelectedListener(this);
                Integer currentTab = presenter.getLastSelectedTab(chatSortId);
                // No stored tab means the first tab.
                currentTab = (currentTab == null) ? 0 : currentTab;
                setupTabs(tabs);
                ((TabbedListPagerAdapter)viewPager.getAdapter()).resetSelection();
                // Set before setupWithViewPager so the TabLayout takes this page as its selected
                // tab.
                viewPager.setCurrentItem(currentTab);
                tabLayout.setupWithViewPager(viewPager, false);
                // Must follow setupWithViewPager, which creates the TabLayout tabs that this
                // styles. applySelectionMode likewise reads the tab count those tabs produce.
                styleTabs(tabs);
                applySelectionMode(tabbedListData.getSelection());
                tabLayout.addOnTabSelectedListener(this);
                int expiry = tabbedListData.getExpiry();
                long timeStamp = chat.getTimeStamp();
                // Expiry is in seconds and the timestamp in milliseconds; 1000L makes the product
                // a long. Example: expiry 300 and a chat 400000 ms old gives 400000 > 300000, so
                // the message is expired.
                this.expired = System.currentTimeMillis() - timeStamp > expiry * 1000L;
                updateFooter(currentTab);
                if(chat.isShowTimestamp()) {
                    timeStampView.setVisibility(View.VISIBLE);
                    timeStampView.setText(DateFormatter.formatTimeStamp(chat.getTimeStamp()));
                } else {
                    timeStampView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setupTabs(Tab[] tabs) {
        // Example: tabs with 3, 9 and 5 items give 9, which is capped to 7, so the pager is 7 row
        // heights tall. If every tab is empty, the height becomes 0.
        int maxVisibleItems = 0;
        for(Tab tab : tabs) {
            maxVisibleItems = Math.max(tab.getTabItems().size(), maxVisibleItems);
        }
        this.maxVisibleItems = Math.min(maxVisibleItems, 7);
        int itemHeight = viewPager.getContext().getResources().getDimensionPixelSize(R.dimen.dp52);
        // The height is written into the pager's existing layout params, so every page shares this
        // one fixed height.
        viewPager.getLayoutParams().height = this.maxVisibleItems * itemHeight;
    }

    private void applySelectionMode(String selectionMode) {
        // Only SELECT_ALL, in any letter case, asks for a pick on every tab. Any other value, null
        // included, gives single selection with a limit of 1.
        if("SELECT_ALL".equalsIgnoreCase(selectionMode)) {
            this.singleSelection = false;
            this.selectionLimit = tabLayout.getTabCount();
        } else {
            this.singleSelection = true;
            this.selectionLimit = 1;
        }
    }

    /**
     * Chooses the footer state from the number of tabs with a pick. Example: SELECT_ALL with 3
     * tabs and picks on 2 shows a prompt; single mode with 1 pick shows the summary.
     */
    private void updateSelectionText(int currentTab) {
        ArrayMap<Integer, Integer> selectionMapping = presenter.getSelectionMapping(chatSortId);
        if(selectionMapping == null) {
            showUnselectedText(singleSelection, currentTab);
        } else if(selectionMapping.size() != selectionLimit) {
            showSelectedText(currentTab, selectionMapping);
        } else {
            showPriceSummary(selectionMapping);
        }
    }

    /**
     * Disables the footer and prompts for a tab that still lacks a pick: the current tab if it has
     * none, otherwise the lowest-numbered tab without one. If every tab has a pick, the loop finds
     * none and the footer text is left unchanged.
     */
    private void showSelectedText(Integer currentIndex, ArrayMap<Integer, Integer> selectionMapping) {
        Tab[] tabs = tabbedListData.getTabs();
        if(selectionMapping.containsKey(currentIndex)) {
            for (int i = 0; i < tabs.length; i++) {
                if (!selectionMapping.containsKey(i)) {
                    setFooterText(tabs[i].getUnselectedText());
                    break;
                }
            }
        } else {
            setFooterText(tabs[currentIndex].getUnselectedText());
        }
        setFooterEnabled(false);
    }

    /**
     * Only the first actionable is used, for both the title and the price flag.
     */
    private void showPriceSummary(ArrayMap<Integer, Integer> selectionMapping) {
        int price = 0;
        Tab[] tabs = tabbedListData.getTabs();
        TabbedListTextOnlyActionable actionable = tabbedListData.getActionables()[0];
        TabbedListTextOnlyPayload payload = (TabbedListTextOnlyPayload)actionable.getPayload();
        String title = actionable.getOptionSelectedText();
        if(payload.isPriceEnabled()) {
            // Adds up the price of the picked item on each picked tab, counting a null price as 0.
            // Example: picks priced 200 and null total 200.
            Set<Integer> indices = selectionMapping.keySet();
            for (Integer index : indices) {
                TabItem tabItem = tabs[index].getTabItems().get(selectionMapping.get(index));
                Integer itemPrice = tabItem.getPrice();
                price = (itemPrice != null) ? price + itemPrice : price;
            }
            setPriceAndTitle(price, title);
        } else {
            setFooterText(title);
        }
        // This is the only place outside the expired state that enables the footer. A disabled
        // view does not deliver clicks, so onClick's live branch runs only once the pick count
        // equals selectionLimit.
        setFooterEnabled(true);
    }

    /**
     * Builds two lines: the title at 75% size in the regular font, then the price in the medium
     * font, formatted by amount_positive_int. The fonts come from the footer's context and the
     * price string from the holder's context.
     */
    private void setPriceAndTitle(Integer price, String title) {
        Context context = footerButton.getContext();
        SpannableStringBuilder priceSpannableString = new SpannableStringBuilder(getContext().getString(R.string.amount_positive_int, price));
        priceSpannableString.setSpan(new CustomTypefaceSpan(context, context.getString(R.string.welraro_font_medium)), 0, priceSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder titleSpannableString = new SpannableStringBuilder(title);
        int length = titleSpannableString.length();
        titleSpannableString.setSpan(new CustomTypefaceSpan(context, context.getString(R.string.welraro_font_regular)), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleSpannableString.setSpan(new RelativeSizeSpan(.75f), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleSpannableString.append("\n");
        titleSpannableString.append(priceSpannableString);
        footerButton.setText(titleSpannableString);
    }

    /**
     * In single mode the prompt comes from the first actionable; in SELECT_ALL mode it comes from
     * the current tab's own unselected text.
     */
    private void showUnselectedText(boolean singleSelection, int currentTab) {
        setFooterText(singleSelection ? tabbedListData.getActionables()[0].getOptionUnselectedText() : tabbedListData.getTabs()[currentTab].getUnselectedText());
        setFooterEnabled(false);
    }

    /**
     * Replaces the footer text with the given string, set wholly in the medium font. Callers pass
     * titles and expired text here as well as prompts.
     */
    private void setFooterText(String unselectedText) {
        Context context = footerButton.getContext();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(unselectedText);
        spannableStringBuilder.setSpan(new CustomTypefaceSpan(context, context.getString(R.string.welraro_font_medium)), 0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        footerButton.setText(spannableStringBuilder);
    }

    /**
     * Gives each TabLayout tab a two-line custom view, with the title above the subtitle. The
     * selected tab's title uses the medium font in the primary color; the others use the light
     * font. tabs[i] relies on the tab count equalling the model array length, which holds because
     * the tabs are created from the adapter whose getCount is that length.
     */
    private void styleTabs(Tab[] tabs) {
        Context context = tabLayout.getContext();
        int i;
        for (i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);

            if (tab == null) {
                continue;
            }

            View customView = tab.getCustomView();
            // The inflated view is attached once and reused on later binds; only its texts are
            // reset.
            if (customView == null) {
                customView = LayoutInflater.from(context).inflate(R.layout.two_text_tab, tabLayout, false);
                tab.setCustomView(customView);
            }

            Tab tabModel = tabs[i];
            EmojiTextView tabHeader = (EmojiTextView) customView.findViewById(R.id.tab_header);
            if (tabHeader != null) {
                String title = tabModel.getTitle();
                if (tab.isSelected()) {
                    tabHeader.setFont(context.getString(R.string.welraro_font_medium));
                    tabHeader.setText(title, R.color.welraro_color_primary);
                }
                else {
                    tabHeader.setFont(context.getString(R.string.welraro_font_light));
                    tabHeader.setText(title);
                }

            }
            WelraroTextView tabSubHeader = (WelraroTextView) customView.findViewById(R.id.tab_sub_header);
            if (tabSubHeader != null) {
                tabSubHeader.setText(tabModel.getSubTitle());
            }
        }

        // A single tab gets a transparent indicator
        if(i == 1) {
            // After the loop i equals the tab count. In scrollable mode the lone tab keeps its own
            // width instead of filling the strip.
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(context, android.R.color.transparent));
        } else {
            // Two or more tabs, or none, use fixed mode with a primary-colored indicator.
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(context, R.color.welraro_color_primary));
        }
    }

    /**
     * Footer tap. When live, it sends the payload's smart action, then one text message, then a
     * Live analytics event. When expired, it sends the expired message only for TAB_LIST_TEXT_ONLY
     * payloads and always logs an Expired event. The mapping is read without a null check; the
     * footer is enabled only after the summary branch, which needs a mapping.
     */
    @Override
    public void onClick(View v) {
        Map<String, Object> analyticsProperties = new HashMap<>();
        TabbedListTextOnlyActionable actionable = tabbedListData.getActionables()[0];
        TabbedListTextOnlyPayload payload = (TabbedListTextOnlyPayload)actionable.getPayload();
        if(!expired) {
            presenter.sendAthenaSmartActionMessage(payload.getAthenaSmartAction());
            StringBuilder message = new StringBuilder(payload.getMessage());
            ArrayMap<Integer, Integer> selectionMapping = presenter.getSelectionMapping(chatSortId);
            Tab[] tabs = tabbedListData.getTabs();
            StringBuilder priceBuilder = new StringBuilder();
            StringBuilder content = new StringBuilder();
            // Items are visited in the mapping's key order. Each item adds a blank line and its
            // message, its price followed by a comma (the text null when it has no price), and its
            // title and caption, each followed by a comma. Example: payload message M with item
            // messages A and B gives M, a blank line, A, a blank line, B.
            for (Integer currentIndex : selectionMapping.keySet()) {
                Tab tab = tabs[currentIndex];
                Integer selectedIndex = selectionMapping.get(currentIndex);
                TabItem tabItem = tab.getTabItems().get(selectedIndex);
                message.append("\n\n").append(tabItem.getMessage());
                priceBuilder.append(tabItem.getPrice()).append(", ");
                content.append(tabItem.getTitle()).append(", ").append(tabItem.getCaption()).append(", ");
            }
            presenter.sendSimpleTextMessage(message.toString());
            // The model's analytics prices follow the picked prices. Two picks priced 200 and 150,
            // with analytics prices p and q, give "200, 150, p, q".
            priceBuilder.append(TextUtils.join(", ", tabbedListData.getAnalytics().getPrice()));
            // content ends with a ", " after the last caption and is passed to
            // removeDanglingDelimiter before use.
            content = StringUtils.removeDanglingDelimiter(", ", content);
            analyticsProperties.put("Category", tabbedListData.getAnalytics().getCategory());
            analyticsProperties.put("Number_Of_Tabs", tabbedListData.getAnalytics().getNumber_Of_Tabs());
            analyticsProperties.put("Titles", TextUtils.join(", ", tabbedListData.getAnalytics().getTitles()));
            analyticsProperties.put("Status", "Live");
            analyticsProperties.put("Element_Content", content.toString());
            analyticsProperties.put("Price",   priceBuilder.toString());
        } else {
            // Other payload types send nothing when expired, but the tap event is still logged
            // below.
            if(PayloadTypeMapper.resolvePayloadType(actionable) == PayloadTypeMapper.PayloadType.TAB_LIST_TEXT_ONLY) {
                presenter.sendSimpleTextMessage(payload.getExpiredMessage());
            }
            analyticsProperties.put("Category", tabbedListData.getAnalytics().getCategory());
            analyticsProperties.put("Number_Of_Tabs", tabbedListData.getAnalytics().getNumber_Of_Tabs());
            analyticsProperties.put("Titles", TextUtils.join(", ", tabbedListData.getAnalytics().getTitles()));
            analyticsProperties.put("Status", "Expired");
        }
        AnalyticsManager.sendEvent("Tab_List_CTA_Tapped", analyticsProperties);
    }

    /**
     * Builds one page per tab. selectedPosition is -1 except just after a single-mode pick, when
     * it holds the tab whose page getItemPosition may keep.
     */
    private class TabbedListPagerAdapter extends PagerAdapter {
        int selectedPosition = -1;
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final Context context = container.getContext();
            final LayoutInflater inflater = LayoutInflater.from(context);
            final View page = inflater.inflate(R.layout.tabbed_list_single_ui, container, false);
            WelraroTextView noDataTextView = (WelraroTextView) page.findViewById(R.id.no_data_text);
            // Expired pages are dimmed and get no click listeners further down, so their rows
            // cannot be picked.
            if (expired) {
                setDisabledStyle(page);
            } else {
                setEnabledStyle(page);
            }

            // Restores this tab's stored pick. The value -1 means none, so no row starts checked.
            ArrayMap<Integer, Integer> selectionMapping = presenter.getSelectionMapping(chatSortId);
            Integer selectedIndex = -1;
            if (selectionMapping != null) {
                Integer savedIndex = selectionMapping.get(position);
                if (savedIndex != null) {
                    selectedIndex = savedIndex;
                }
            }
            final LinearLayout slotContainer = (LinearLayout) page;
            final List<TabItem> tabItems = tabbedListData.getTabs()[position].getTabItems();
            // When there are items, the layout's own children, the no-data text included, are
            // removed. Child indexes then match item indexes, which the row click handler relies
            // on in getChildAt. When there are no items, the no-data text is shown instead.
            if (tabItems.size() > 0) {
                slotContainer.removeAllViews();
            } else {
                noDataTextView.setVisibility(View.VISIBLE);
            }
            final int maxVisible = Math.min(tabItems.size(), maxVisibleItems);
            // A one-element array, so the row listeners on this page can share and update the
            // index of the checked row.
            final int[] previousSelection = {selectedIndex};
            for (int index = 0; index < maxVisible; index++) {
                TabItem option = tabItems.get(index);
                final View slotItemView = inflater.inflate(R.layout.slot_item_view_ui, slotContainer, false);
                slotContainer.addView(slotItemView);
                RadioButton radioButton = (RadioButton) slotItemView.findViewById(R.id.selection_radio);
                final WelraroTextView bottomLeftText = (WelraroTextView)slotItemView.findViewById(R.id.left_bottom_text);
                final WelraroTextView topLeftText = (WelraroTextView)slotItemView.findViewById(R.id.left_top_text);
                final WelraroTextView topRightText = (WelraroTextView)slotItemView.findViewById(R.id.right_top_text);
                final WelraroTextView bottomRightText = (WelraroTextView)slotItemView.findViewById(R.id.right_bottom_text);
                final View priceMetaContainer = slotItemView.findViewById(R.id.ll_price_meta_container);
                final ImageView leftIcon = (ImageView)slotItemView.findViewById(R.id.left_icon);
                final ImageView rightIcon = (ImageView) slotItemView.findViewById(R.id.iv_info_icon);
                String emoji = option.getEmoji();
                String informationEmoji = option.getInformationEmoji();
                String informationUrl = option.getInformationUrl();

                leftIcon.setVisibility(View.GONE);
                if(!TextUtils.isEmpty(emoji)) {
                    // An emoji whose name contains mono is tinted with the primary text color;
                    // others get a transparent tint. The icon stays hidden until loadEmoji makes
                    // it visible.
                    int tint = android.R.color.transparent;
                    if(emoji.contains("mono")) {
                        tint = R.color.welraro_text_color_primary;
                    }
                    loadEmoji(leftIcon, emoji, context, tint);
                }

                if (Validate.notNullNonEmpty(informationEmoji)) {
                    int tint = android.R.color.transparent;
                    if (informationEmoji.contains("mono")) {
                        tint = R.color.welraro_color_primary;
                    }
                    loadEmoji(rightIcon, informationEmoji, context, tint);
                } else {
                    // Without an information emoji the icon is hidden, and the price column gets
                    // 16dp of right padding in its place.
                    rightIcon.setVisibility(View.GONE);
                    priceMetaContainer.setPadding(0, 0, context.getResources().getDimensionPixelSize(R.dimen.dp16), 0);
                }

                topLeftText.setText(option.getTitle());
                bottomLeftText.setText(option.getCaption());
                // Meta and price rows are hidden when their value is empty or null, so a row may
                // show only its title and caption.
                if(Validate.notNullNonEmpty(option.getMeta())) {
                    bottomRightText.setVisibility(View.VISIBLE);
                    bottomRightText.setText(option.getMeta());
                } else {
                    bottomRightText.setVisibility(View.GONE);
                }
                if (option.getPrice() != null) {
                    topRightText.setVisibility(View.VISIBLE);
                    topRightText.setText(getContext().getString(R.string.amount_positive_int, option.getPrice()));
                } else {
                    topRightText.setVisibility(View.GONE);
                }

                // Unboxes the stored Integer; -1 matches no row.
                if (index == selectedIndex) {
                    slotItemView.setSelected(true);
                    radioButton.setChecked(true);
                }
                // The row's tag is its item index, which the click listener reads back. The
                // information icon's tag is the item itself.
                slotItemView.setTag(index);
                rightIcon.setTag(option);
                if(!expired) {
                    slotItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unchecks the previously checked row on this page, checks the tapped
                            // row, then reports the pick. The views are updated here directly,
                            // while onOptionSelected stores the pick in the presenter.
                            int newSelection = (int) v.getTag();
                            if (previousSelection[0] >= 0) {
                                View previousSelected = slotContainer.getChildAt(previousSelection[0]);
                                previousSelected.setSelected(false);
                                ((RadioButton)previousSelected.findViewById(R.id.selection_radio)).setChecked(false);
                            }
                            previousSelection[0] = newSelection;
                            v.setSelected(true);
                            ((RadioButton)v.findViewById(R.id.selection_radio)).setChecked(true);
                            onOptionSelected(position, newSelection);
                        }
                    });

                    // The information icon is clickable only when the item has an information URL;
                    // the presenter view opens it.
                    if (Validate.notNullNonEmpty(informationUrl)) {
                        rightIcon.setEnabled(true);
                        rightIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TabItem option = (TabItem) v.getTag();
                                presenterView.loadInformationWebViewForResult(option.getInformationUrl());
                            }
                        });
                    } else {
                        rightIcon.setEnabled(false);
                    }
                }
            }
            // The page tag is the tab position that getItemPosition compares with
            // selectedPosition.
            page.setTag(position);
            container.addView(page);
            return page;
        }

        /**
         * Loads an emoji drawable asynchronously. On success the icon shows the drawable; on error
         * it shows a placeholder. The icon becomes visible in both cases.
         */
        private void loadEmoji(final ImageView iconView, String emoji, final Context context, int tintColor) {
            EmojiLoader.getInstance().getEmojiDrawable(context, emoji, tintColor, new AsyncListener() {
                @Override
                public void onResponse(@Nullable Object response) {
                    applyEmojiDrawable((Drawable) response);
                }

                public void applyEmojiDrawable(@Nullable Drawable drawable) {
                    iconView.setImageDrawable(drawable);
                    iconView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(WelraroException exception) {
                    iconView.setImageResource(R.drawable.ic_placeholder_haptiklib);
                    iconView.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        // Only the page of the tab just selected is kept; all others are rebuilt
        @Override
        public int getItemPosition(Object object) {
            // A page keeps its view only while selectedPosition still matches its tag. The first
            // page whose tag differs resets selectedPosition to -1, and every page asked after it
            // in the same pass returns POSITION_NONE. Example: with selectedPosition 0 and pages 0
            // and 1 asked in that order, page 0 is kept and page 1 is rebuilt.
            int position = POSITION_NONE;
            if(selectedPosition != -1) {
                int tag = (int)((View)object).getTag();
                if(tag == selectedPosition ) {
                    position = POSITION_UNCHANGED;
                } else {
                    selectedPosition = -1;
                    position = POSITION_NONE;
                }
            }
            return position;
        }

        @Override
        public int getCount() {
            // Zero pages while no model or no tabs are bound.
            return tabbedListData != null && tabbedListData.getTabs() != null ? tabbedListData.getTabs().length : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object.
            return (view == object);
        }

        private void setDisabledStyle(View view) {
            view.setAlpha(0.5f);
            view.setEnabled(false);
        }

        private void setEnabledStyle(View view){
            view.setAlpha(1);
            view.setEnabled(true);
        }

        /**
         * Called from bind so that every page is rebuilt for the newly bound chat.
         */
        private void resetSelection() {
            selectedPosition = -1;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onTabSelected(@Nullable TabLayout.Tab tab) {
        if(tab != null) {
            int position = tab.getPosition();
            View customView = tab.getCustomView();
            if (customView != null) {
                EmojiTextView tabHeader = (EmojiTextView) customView.findViewById(R.id.tab_header);
                Tab tabData  = tabbedListData.getTabs()[position];
                if(tabHeader != null) {
                    tabHeader.setFont(getContext().getString(R.string.welraro_font_medium));
                    tabHeader.setText(tabData.getTitle());
                }

                Map<String, Object> analyticsMap = new HashMap<>();
                analyticsMap.put("Category", tabbedListData.getAnalytics().getCategory());
                analyticsMap.put("Position", position);
                analyticsMap.put("Title",  TextUtils.join(", ", tabbedListData.getAnalytics().getTitles()));
                analyticsMap.put("Number_Of_List_Elements", tabData.getTabItems().size());
                analyticsMap.put("Tab",  tabData.getTitle());
                AnalyticsManager.sendEvent("Tab_List_Tab_Switched", analyticsMap);
            }
            updateFooter(position);
            presenter.setLastSelectedTab(chatSortId, position);
        }
    }

    /**
     * An expired footer uses 12sp text and the expired state. A live footer uses 16sp text chosen
     * from the picks.
     */
    private void updateFooter(int position) {
        if(expired) {
            footerButton.setTextSize(12f);
            showExpiredState();
        } else {
            footerButton.setTextSize(16f);
            updateSelectionText(position);
        }
    }

    /**
     * The footer stays enabled when expired, so a tap still reaches onClick, which sends the
     * expired message.
     */
    private void showExpiredState() {
        setFooterText(tabbedListData.getActionables()[0].getExpiredText());
        clearFooterDrawable();
        footerButton.setEnabled(true);
    }

    /**
     * When enabled, loads the first actionable's emoji tinted white and shows it as a right
     * drawable. Left padding is set to the drawable width plus the right padding, which balances
     * the drawable so the text stays centered. Example: a 48px drawable with 16px right padding
     * gives a left padding of 64. On error, the left padding is made equal to the right.
     */
    private void setFooterEnabled(boolean enabled) {
        footerButton.setEnabled(enabled);
        if(enabled) {
            String emoji = tabbedListData.getActionables()[0].getEmoji();
            if(!TextUtils.isEmpty(emoji)) {
                EmojiLoader.getInstance().getEmojiDrawable(footerButton.getContext(), emoji, android.R.color.white, new AsyncListener() {
                    @Override
                    public void onResponse(@Nullable Object response) {
                        applyEmojiDrawable((Drawable) response);
                    }

                    public void applyEmojiDrawable(@Nullable Drawable drawable) {
                        footerButton.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                        int paddingOffset = drawable.getIntrinsicWidth() + footerButton.getPaddingRight();
                        footerButton.setPadding(paddingOffset, 0, footerButton.getPaddingRight(), 0);
                    }

                    @Override
                    public void onError(WelraroException exception) {
                        footerButton.setPadding(footerButton.getPaddingRight(), 0, footerButton.getPaddingRight(), 0);
                    }
                });
            }
        } else {
            clearFooterDrawable();
        }
    }

    private void clearFooterDrawable() {
        // Unequal left and right padding is taken as the sign that an emoji drawable was added.
        // The drawable is then removed and the padding made symmetric again.
        if(footerButton.getPaddingRight() != footerButton.getPaddingLeft()) {
            footerButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            footerButton.setPadding(footerButton.getPaddingRight(), 0, footerButton.getPaddingRight(), 0);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        if (tab != null) {
            View customView = tab.getCustomView();
            if (customView != null) {
                EmojiTextView tabHeader = (EmojiTextView) customView.findViewById(R.id.tab_header);
                tabHeader.setFont(customView.getContext().getString(R.string.welraro_font_light));
                Tab tabData  = tabbedListData.getTabs()[tab.getPosition()];
                tabHeader.setText(tabData.getTitle());
            }
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Records a row pick. Single mode replaces the stored pick and refreshes the pager with
     * selectedPosition set to this tab, so the other pages are rebuilt from the stored picks.
     * SELECT_ALL mode adds the pick and moves to the next tab unless this is the last one.
     * Example: with 3 tabs, a pick on tab 0 moves to tab 1, while a pick on tab 2 stays. The
     * footer is then refreshed and a Tab_Option_Selected event is sent.
     */
    void onOptionSelected(int currentTab, int selectedIdx) {
        if(this.selectionLimit == 1) {
            presenter.setSelectionMapping(chatSortId, currentTab, selectedIdx);
            TabbedListPagerAdapter pagerAdapter = ((TabbedListPagerAdapter)viewPager.getAdapter());
            pagerAdapter.selectedPosition = currentTab;
            pagerAdapter.notifyDataSetChanged();
        } else {
            presenter.updateSelectionMapping(chatSortId, currentTab, selectedIdx);
            if(currentTab != tabLayout.getTabCount() - 1) {
                viewPager.setCurrentItem(currentTab + 1);
            }
        }
        updateSelectionText(currentTab);
        Map<String, Object> analyticsMap = new HashMap<>();
        analyticsMap.put("Category", tabbedListData.getAnalytics().getCategory());
        analyticsMap.put("Number_Of_Tabs", tabbedListData.getAnalytics().getNumber_Of_Tabs());
        // The key includes the tab index, for example Tab_Value_2 for the third tab.
        // Title_List_Element holds the picked TabItem object itself.
        String key = "Tab_Value_" + currentTab;
        analyticsMap.put(key , tabbedListData.getTabs()[currentTab].getTitle());
        analyticsMap.put("Title_List_Element", tabbedListData.getTabs()[currentTab].getTabItems().get(selectedIdx));
        AnalyticsManager.sendEvent("Tab_Option_Selected", analyticsMap);
    }
}
