/*
 * Receipt subheader made of two header strings and two body strings, numbered one and two. All
 * four getters simply return their fields, which may be null.
 */
package ai.welraro.android.sdk.data.api.model.receipt;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

@Keep
public class ReceiptSubheader {

    String header_one;
    String header_two;
    String body_one;
    String body_two;

    @Nullable
    public String getHeaderOne() {
        return header_one;
    }

    @Nullable
    public String getHeaderTwo() {
        return header_two;
    }

    @Nullable
    public String getBodyOne() {
        return body_one;
    }

    @Nullable
    public String getBodyTwo() {
        return body_two;
    }
}
