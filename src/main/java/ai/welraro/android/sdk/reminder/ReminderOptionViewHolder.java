/*
 * Shows one reminder option as a text row and reports taps to the listener, the cancel row through
 * its own callback and every other row by its position.
 */
package ai.welraro.android.sdk.reminder;

import ai.welraro.android.sdk.widget.EmojiTextView;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class ReminderOptionViewHolder extends RecyclerView.ViewHolder {
    private EmojiTextView textView;
    ReminderOptionsAdapter.OptionListener listener;

    ReminderOptionViewHolder(View view, ReminderOptionsAdapter.OptionListener listener) {
        super(view);
        textView = (EmojiTextView) view;
        this.listener = listener;
    }

    void bind(String text, final int position, final boolean isCancel) {
        textView.setText(text);

        // A new listener is set on every bind because holders are reused for other positions, so
        // the captured position and flag must be current.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isCancel) {
                    listener.onCancelSelected();
                } else {
                    listener.onOptionSelected(position);
                }
            }
        });
    }
}
