/*
 * An AppCompat edit text that shows an icon at its right end and reports taps on that icon to one
 * registered listener. The view is its own touch listener. On each finger lift it checks whether
 * the touch falls in the icon-wide strip left of the right padding. Unless empty-text listening
 * was turned on, it also requires the field to hold text. showDrawable falls back to a close icon
 * when none was set and sizes it to a square taken from a dimension resource.
 */
package ai.welraro.android.sdk.widget;

import ai.welraro.android.sdk.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

@Keep
public class DrawableClickableEditText extends AppCompatEditText implements View.OnTouchListener {
    private OnDrawableClickListener listener;
    private Drawable drawable;
    /**
     * Side length in pixels, read once in init, used both to size the shown icon and as the width
     * of the touch zone.
     */
    private int iconSize;

    private boolean shouldListenIfEmpty = false;

    public DrawableClickableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawableClickableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public DrawableClickableEditText(Context context) {
        this(context, null);
    }

    private void init() {
        iconSize = getResources().getDimensionPixelSize(R.dimen.small_icon_size);
        setOnTouchListener(this);
    }

    /**
     * Must be called before a tap can qualify, because onTouch calls the listener without checking
     * it for null.
     */
    public void registerForDrawableClick(@NonNull OnDrawableClickListener listener) {
        this.listener = listener;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void showDrawable() {
        if (drawable == null) drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_close);
        // Explicit bounds are needed here because setCompoundDrawables draws with the drawable's
        // own bounds rather than its intrinsic size.
        drawable.setBounds(0, 0, iconSize, iconSize);
        setCompoundDrawables(null, null, drawable, null);
    }

    public void hideDrawable() {
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    public void allowEmptyTextListening() {
        shouldListenIfEmpty = true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // Taps count when the field has text, or at any time after
                // allowEmptyTextListening.
                boolean isListening = shouldListenIfEmpty || !TextUtils.isEmpty(getText());
                // View-local X is compared against the view's width, so the hit test works
                // wherever the view sits on screen. Example: width 1000,
                // padding 20, icon 48 gives a hit zone from 932.
                if (event.getX() >= (v.getWidth() - v.getPaddingRight() - iconSize) && isListening) {
                    listener.onDrawableClicked();
                    // Returning true consumes only a qualifying lift; every other event returns
                    // false, so normal editing still receives it.
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    public interface OnDrawableClickListener {
        void onDrawableClicked();
    }
}
