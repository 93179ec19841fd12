/*
 * Holds the detail entries for one receipt order item; the list is filled from the JSON key
 * order_item_details.
 */
package ai.welraro.android.sdk.data.api.model.receipt;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class OrderItem {

    @SerializedName("order_item_details")
    List<OrderItemDetails> orderItemDetails;

    /**
     * Returns the stored list itself, so callers share it with this model.
     */
    @NonNull
    public List<OrderItemDetails> getOrderItemDetails() {
        return orderItemDetails;
    }
}
