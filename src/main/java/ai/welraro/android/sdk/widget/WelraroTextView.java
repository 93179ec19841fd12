package ai.welraro.android.sdk.widget;

import ai.welraro.android.sdk.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.annotation.Keep;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Wrapper for App compat TextView Adds custom attribute, 'welraroFont' to support custom fonts in xml files
 * Usage: Copy {@code ai.welraro.android.sdk.widget.WelraroTextView} into your XML file in place of Application compat {@code TextView}.
 * Add {@code xmlns:app="http://schemas.android.com/apk/res-auto"} at the beginning
 * After that the xml file will have a new attribute called 'welraroFont'. Now font could be specified with file name in assets/fonts folder
 *
 * e.g., app:welraroFont="lato_regular"
 */
@Keep
public class WelraroTextView extends AppCompatTextView {

    public WelraroTextView(Context context) {
        super(context);
        init(context, null);
    }

    public WelraroTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public WelraroTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        // Custom fonts are not loaded in the layout editor, where asset access may fail.
        if (null !=  attrs && !isInEditMode() ) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WelraroTextView);
            if (a.hasValue(R.styleable.WelraroTextView_welraroFont)) {
                setFont(a.getString(R.styleable.WelraroTextView_welraroFont));
            }
            a.recycle();
        }
    }

    /**
     * The name is a file under assets/fonts without the .ttf suffix, e.g. "lato_regular" loads
     * fonts/lato_regular.ttf.
     */
    public void setFont(final String fontName) {
        // Set use antialias for the text
        setPaintFlags(getPaintFlags() | Paint.ANTI_ALIAS_FLAG);

        // Cache typeface
        Typeface typeface = TypefaceUtil.loadTypeface(getContext(), fontName);

        // An unloadable font leaves the current typeface unchanged.
        if (null != typeface) setTypeface(typeface);
    }
}
