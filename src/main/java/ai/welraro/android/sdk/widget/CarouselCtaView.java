/*
 * A LinearLayout wrapper that finds its child TextView with id cta_text once inflation finishes
 * and passes text to it through setText.
 */
package ai.welraro.android.sdk.widget;

import ai.welraro.android.sdk.R;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

@Keep
public class CarouselCtaView extends LinearLayout {

    private TextView tv_ctaText;

    public CarouselCtaView(Context context) {
        this(context, null);
    }

    public CarouselCtaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarouselCtaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The lookup needs children inflated from XML, so calling setText before this runs, or on
        // a view without a cta_text child, finds tv_ctaText null.
        tv_ctaText = (TextView) findViewById(R.id.cta_text);
    }

    public void setText(final CharSequence text) {
        tv_ctaText.setText(text);
    }
}
