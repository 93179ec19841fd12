package ai.welraro.android.sdk.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Provides a way to create a {@link android.text.Spanned} object that contains spans using
 * the fonts with fontname provided.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {

    /**
     * Kept for the span's lifetime to reach assets on each update.
     */
    private Context context;
    private String fontName;

    public CustomTypefaceSpan(Context context, String fontName) {
        this.context = context;
        this.fontName = fontName;
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Called for every measure and draw; the typeface cache keeps this from reading the asset
        // each time. A null typeface from a failed load resets the paint to the default.
        paint.setTypeface(TypefaceUtil.loadTypeface(context, fontName));
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(TypefaceUtil.loadTypeface(context, fontName));
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
