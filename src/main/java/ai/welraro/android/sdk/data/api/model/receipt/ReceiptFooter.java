/*
 * Receipt footer with plain text, offer text and a list of Actionable entries. Each getter returns
 * its field as stored, which may be null.
 */
package ai.welraro.android.sdk.data.api.model.receipt;

import ai.welraro.android.sdk.data.api.hsl.Actionable;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import java.util.List;

@Keep
public class ReceiptFooter {

    String text;
    String offer_text;
    List<Actionable> actionables;

    @Nullable
    public String getText() {
        return text;
    }

    @Nullable
    public List<Actionable> getActionables() {
        return actionables;
    }

    @Nullable
    public String getOfferText() {
        return offer_text;
    }
}
