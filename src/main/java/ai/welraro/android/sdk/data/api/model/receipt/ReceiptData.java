/*
 * Top-level receipt payload: a header, a subheader block, a list of order items, a footer and a
 * total item count. As BaseSmartActionData it is the data type that ReceiptModel carries.
 */
package ai.welraro.android.sdk.data.api.model.receipt;

import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionData;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import java.util.List;

@Keep
public class ReceiptData implements BaseSmartActionData {

    String header;
    ReceiptSubheader subheader;
    List<OrderItem> order_items;
    ReceiptFooter footer;
    /**
     * A primitive int, so when the count is never set it reads as 0, not null.
     */
    int total_item_count;

    @NonNull
    public String getHeader() {
        return header;
    }

    @NonNull
    public ReceiptSubheader getSubheader() {
        return subheader;
    }

    @NonNull
    public List<OrderItem> getOrderItems() {
        return order_items;
    }

    @NonNull
    public ReceiptFooter getFooter() {
        return footer;
    }

    public int getTotalItemCount() {
        return total_item_count;
    }
}
