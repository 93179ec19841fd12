/*
 * Binds a receipt subheader's two headers and two bodies to four text views, each passed through
 * setTextOrHide. The views are looked up once in the constructor and reused on every bind.
 */
package ai.welraro.android.sdk.messaging.viewholder;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.model.receipt.ReceiptSubheader;
import ai.welraro.android.sdk.widget.EmojiTextView;

import android.view.View;

class ReceiptSubheaderHolder extends BaseViewHolder<ReceiptSubheader> {

    private EmojiTextView header1Text;
    private EmojiTextView header2Text;
    private EmojiTextView body1Text;
    private EmojiTextView body2Text;

    public ReceiptSubheaderHolder(View view) {
        super(view);
        header1Text = (EmojiTextView) view.findViewById(R.id.header_1);
        header2Text = (EmojiTextView) view.findViewById(R.id.header_2);
        body1Text = (EmojiTextView) view.findViewById(R.id.body_1);
        body2Text = (EmojiTextView) view.findViewById(R.id.body_2);
    }

    @Override
    public void bind(ReceiptSubheader receiptSubheader) {
        setTextOrHide(header1Text, receiptSubheader.getHeaderOne());
        setTextOrHide(header2Text, receiptSubheader.getHeaderTwo());
        setTextOrHide(body1Text, receiptSubheader.getBodyOne());
        setTextOrHide(body2Text, receiptSubheader.getBodyTwo());
    }

}
