/*
 * Four text fields for one order item detail (title, header, body and image URL), each returned as
 * stored and possibly null.
 */
package ai.welraro.android.sdk.data.api.model.receipt;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

@Keep
public class OrderItemDetails {

    String title;
    String body;
    String header;
    String image_url;

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getHeader() {
        return header;
    }

    @Nullable
    public String getBody() {
        return body;
    }

    @Nullable
    public String getImageUrl() {
        return image_url;
    }
}
