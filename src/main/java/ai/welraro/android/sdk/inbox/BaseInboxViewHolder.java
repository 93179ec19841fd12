/*
 * Base view holder for inbox rows that keeps the adapter's InboxListener for subclasses; ViewType
 * limits view type values to the three InboxElement constants at compile time.
 */
package ai.welraro.android.sdk.inbox;

import android.support.annotation.IntDef;
import android.support.annotation.Keep;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BaseInboxViewHolder extends RecyclerView.ViewHolder {

    protected InboxAdapter.InboxListener listener;

    @Keep
    @IntDef({InboxElement.BANNER_TYPE, InboxElement.CHANNEL_TYPE, InboxElement.ARCHIVED_BUTTON_TYPE})
    @Retention(RetentionPolicy.SOURCE)
    @interface ViewType {
    }

    protected BaseInboxViewHolder(View itemView, InboxAdapter.InboxListener listener) {
        super(itemView);
        this.listener = listener;
    }
}
