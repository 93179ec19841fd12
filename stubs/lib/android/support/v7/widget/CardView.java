// Stands in for android.support.v7.widget.CardView of the Android support library (v7 cardview): a
// FrameLayout drawn as a card. It reads the card attributes cardBackgroundColor, cardCornerRadius
// and cardElevation (app namespace) when the layout sets them. Own code.
package android.support.v7.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {

    public CardView(Context context) {
        this(context, null);
    }

    public CardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without card attributes, the corners stay square and there is no elevation; the library
        // defaults both to 2dp.
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                int attrId = attrs.getAttributeNameResource(i);
                if (attrId == 0 || name == null) {
                    continue;
                }
                TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attrId});
                if ("cardBackgroundColor".equals(name)) {
                    background.setColor(a.getColor(0, Color.WHITE));
                } else if ("cardCornerRadius".equals(name)) {
                    background.setCornerRadius(a.getDimension(0, 0f));
                } else if ("cardElevation".equals(name)) {
                    setElevation(a.getDimension(0, 0f));
                }
                a.recycle();
            }
        }
        if (getBackground() == null) {
            setBackground(background);
        }
    }
}
