/*
 * Shows one line of text telling how many further items exist, bound from an integer count through
 * a plural string resource.
 */
package ai.welraro.android.sdk.messaging.viewholder;

import ai.welraro.android.sdk.R;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

class ExtraHeaderHolder extends BaseViewHolder<Integer> {

    private TextView headerText;

    public ExtraHeaderHolder(View v) {
        super(v);
        headerText = (TextView) v.findViewById(R.id.extra_header_text);
    }

    @Override
    public void bind(Integer extraHeaderCount) {
        Resources resources = headerText.getContext().getResources();
        // The count is passed twice, once to choose the plural form and once as the format
        // argument; in English, 1 picks the singular form and 3 the plural one with 3 filled in.
        String headerString = resources.getQuantityString(R.plurals.more_items, extraHeaderCount, extraHeaderCount);
        headerText.setText(headerString);
    }
}
