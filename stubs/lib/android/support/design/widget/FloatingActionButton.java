// Stands in for android.support.design.widget.FloatingActionButton of the Android support library
// (design): a round ImageButton; when the layout gives it no background it gets a filled circle
// in the theme's accent colour.
package android.support.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "background") == null) {
            // This ignores app:backgroundTint and app:fabSize, which the library's button reads,
            // and the circle has no shadow.
            TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(a.getColor(0, 0xFF757575));
            a.recycle();
            setBackground(circle);
        }
    }
}
