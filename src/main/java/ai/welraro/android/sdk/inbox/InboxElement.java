/*
 * Common type for inbox list rows; each row reports one of three type constants, which ElementType
 * checks at compile time.
 */
package ai.welraro.android.sdk.inbox;

import android.support.annotation.IntDef;
import android.support.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep
interface InboxElement {

    int BANNER_TYPE = 0;
    int CHANNEL_TYPE = 1;
    int ARCHIVED_BUTTON_TYPE = 2;

    @Keep
    @IntDef({BANNER_TYPE, CHANNEL_TYPE, ARCHIVED_BUTTON_TYPE})
    @Retention(RetentionPolicy.SOURCE)
    @interface ElementType {
    }

    int getElementType();
}
