package ai.welraro.android.sdk.messaging.viewholder;

import ai.welraro.android.sdk.widget.EmojiTextView;

import android.text.TextUtils;
import android.view.View;

abstract class BaseViewHolder<T> {


    public BaseViewHolder(View itemView) {

    }

    public abstract void bind(T item);

    /**
     * Sets the text of a TextView view
     * if the text is empty then view is hidden
     */
    protected final void setTextOrHide(EmojiTextView textView, String string) {

        if (!TextUtils.isEmpty(string)) {

            textView.setVisibility(View.VISIBLE);
            textView.setText(string);

        } else {

            textView.setVisibility(View.GONE);
        }
    }

}
