/*
 * Vertical layout that rebuilds a receipt body from ReceiptData. It shows an optional subheader,
 * detail rows for at most three orders, and a trailing row counting the orders not shown.
 * updateContent removes every child before inflating again, so repeated calls never stack rows.
 * Each row is inflated into this container and wrapped in a small holder that binds its data.
 */
package ai.welraro.android.sdk.messaging.viewholder;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.model.receipt.OrderItem;
import ai.welraro.android.sdk.data.api.model.receipt.OrderItemDetails;
import ai.welraro.android.sdk.data.api.model.receipt.ReceiptData;
import ai.welraro.android.sdk.data.api.model.receipt.ReceiptSubheader;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

@Keep
public class ReceiptDetailsContainer extends LinearLayout {

    /**
     * This limits orders, not detail rows: every shown order contributes all of its details.
     */
    private static final int MAX_ITEMS_TO_SHOW = 3;

    public ReceiptDetailsContainer(Context context) {
        this(context, null);
    }

    public ReceiptDetailsContainer(Context context, AttributeSet attrs) {
        // The two-argument constructor passes style 0 directly to the superclass.
        super(context, attrs, 0);
    }

    public ReceiptDetailsContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void updateContent(ReceiptData receiptData) {
        removeAllViews();
        initItems(receiptData);
    }

    private void initItems(ReceiptData receiptData) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        //Subheader
        ReceiptSubheader subheader = receiptData.getSubheader();
        // The subheader is added when any one of its four texts is non-empty. getSubheader must
        // not return null.
        if (!TextUtils.isEmpty(subheader.getHeaderOne())
                || !TextUtils.isEmpty(subheader.getHeaderTwo())
                || !TextUtils.isEmpty(subheader.getBodyOne())
                || !TextUtils.isEmpty(subheader.getBodyTwo())) {
            ReceiptSubheaderHolder subheaderHolder =
                    new ReceiptSubheaderHolder(inflateAndAddView(layoutInflater, R.layout.receipt_sub_header));
            subheaderHolder.bind(receiptData.getSubheader());
        }

        int totalItems = receiptData.getTotalItemCount();
        List<OrderItem> orderItems = receiptData.getOrderItems();

        // The loop is bounded by the reported total count and the cap, not by orderItems.size().
        // With totalItems 5, orders 0 to 2 are shown and the extra row binds 2.
        for (int totalItemsIndex = 0; totalItemsIndex < totalItems && totalItemsIndex < MAX_ITEMS_TO_SHOW; totalItemsIndex++) {
            List<OrderItemDetails> orderItemDetailsList = orderItems.get(totalItemsIndex).getOrderItemDetails();
            int itemsPerOrder = orderItemDetailsList.size();
            for (int itemsPerOrderIndex = 0; itemsPerOrderIndex < itemsPerOrder; itemsPerOrderIndex++) {
                OrderItemDetailsHolder orderItemDetailsHolder =
                        new OrderItemDetailsHolder(inflateAndAddView(layoutInflater, R.layout.receipt_item_details));
                orderItemDetailsHolder.bind(orderItemDetailsList.get(itemsPerOrderIndex));
                // A divider follows the last detail of each shown order, but only when there is
                // more than one order. An order with details A and B among two orders gets a
                // divider under B; a single order gets none.
                orderItemDetailsHolder.setDividerVisible(
                        itemsPerOrderIndex == itemsPerOrder - 1
                                && totalItems > 1);
            }
        }

        //Extra header
        if (totalItems > MAX_ITEMS_TO_SHOW) {
            ExtraHeaderHolder extraHeaderHolder = new ExtraHeaderHolder(inflateAndAddView(layoutInflater, R.layout.receipt_extra_details));
            // Passes the number of orders left out of the list.
            extraHeaderHolder.bind(totalItems - MAX_ITEMS_TO_SHOW);
        }
    }

    private View inflateAndAddView(LayoutInflater layoutInflater, @LayoutRes int layout) {
        // Inflating without attaching lets this container generate layout params. addView then
        // appends, so call order decides on-screen order.
        View inflatedView = layoutInflater.inflate(layout, this, false);
        addView(inflatedView);
        return inflatedView;
    }
}
