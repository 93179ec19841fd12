/*
 * A RecyclerView holder for a transaction row. It finds the title, subtitle, amount, date and
 * repeat-button views, and binds the date and repeat button. Subclasses extend bind to fill the
 * other text views.
 */
package ai.welraro.android.sdk.recharge;

import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.R;

import android.support.annotation.CallSuper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class TransactionViewHolder extends RecyclerView.ViewHolder {

    TextView title, subtitle, amount;

    private TextView dateTime;
    Button repeatButton;
    private View.OnClickListener clickListener;
    private SimpleDateFormat dateFormat;

    TransactionViewHolder(View itemView, View.OnClickListener clickListener) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.recent_item_title);
        subtitle = (TextView) itemView.findViewById(R.id.recent_item_subtitle);
        amount = (TextView) itemView.findViewById(R.id.amt_tv);
        dateTime = (TextView) itemView.findViewById(R.id.date_time);
        repeatButton = (Button) itemView.findViewById(R.id.repeat_btn);
        this.clickListener = clickListener;

        // The display pattern gives an abbreviated month, day, four-digit year and 12-hour time
        // with an AM/PM marker, in the device's default locale.
        dateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.getDefault());
    }

    /**
     * Subclasses must call this so the date and repeat-button tag are set.
     */
    @CallSuper
    void bind(Transaction transaction) {
        // "n/a" stays when createdAt is null or cannot be parsed, because the ParseException is
        // ignored.
        String formattedDateString = "n/a";
        try {
            SimpleDateFormat simpleDateFormat = WelraroCache.INSTANCE.getyyyyMMddTHHmmssSdf();
            String createdAt = transaction.getCreatedAt();
            if (createdAt != null) {
                Date date = simpleDateFormat.parse(createdAt);
                formattedDateString = dateFormat.format(date);
            }
        } catch (ParseException ignore) {
        }

        dateTime.setText(formattedDateString);
        // The transaction is stored as the button's tag so the shared click listener can find
        // which transaction was tapped.
        repeatButton.setTag(transaction);
        repeatButton.setOnClickListener(clickListener);
    }
}
