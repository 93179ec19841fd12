// Stands in for android.support.design.widget.Snackbar of the Android support library (design): a
// short message bar with an optional action, shown at the bottom of the screen's content frame
// (the android.R.id.content FrameLayout above the given view, else the outermost FrameLayout on
// the way up) and removed after its duration or on dismiss(). Only one is shown at a time. Own code.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class Snackbar {

    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private static final long SHORT_DURATION_MS = 1500;
    private static final long LONG_DURATION_MS = 2750;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static Snackbar sCurrent;

    private final ViewGroup mParent;
    private final LinearLayout mView;
    private final TextView mMessageView;
    private final int mDuration;
    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    private Snackbar(ViewGroup parent, CharSequence text, int duration) {
        mParent = parent;
        mDuration = duration;
        Context context = parent.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);
        mView = new LinearLayout(context);
        mView.setOrientation(LinearLayout.HORIZONTAL);
        mView.setGravity(Gravity.CENTER_VERTICAL);
        mView.setBackgroundColor(0xFF323232);
        mView.setPadding(padding * 2, padding, padding, padding);
        mMessageView = new TextView(context);
        mMessageView.setTextColor(Color.WHITE);
        mMessageView.setText(text);
        mView.addView(mMessageView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        ViewGroup parent = findSuitableParent(view);
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
        }
        return new Snackbar(parent, text, duration);
    }

    public static Snackbar make(View view, int resId, int duration) {
        return make(view, view.getResources().getText(resId), duration);
    }

    /**
     * The library returns the first CoordinatorLayout it meets on the way up, ahead of any content
     * frame; this stub looks only for FrameLayouts.
     */
    private static ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = null;
        ViewParent current = view instanceof ViewGroup ? (ViewGroup) view : view.getParent();
        while (current instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) current;
            if (group instanceof FrameLayout) {
                if (group.getId() == android.R.id.content) {
                    return group;
                }
                fallback = group;
            }
            current = group.getParent();
        }
        return fallback;
    }

    public Snackbar setAction(int resId, View.OnClickListener listener) {
        return setAction(mView.getResources().getText(resId), listener);
    }

    /**
     * The library keeps one action view and hides it when the text is empty or the listener is
     * null; this stub adds a new button on every call.
     */
    public Snackbar setAction(CharSequence text, final View.OnClickListener listener) {
        Button action = new Button(mView.getContext(), null, android.R.attr.borderlessButtonStyle);
        action.setText(text);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dismiss();
            }
        });
        mView.addView(action, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public void show() {
        if (sCurrent != null && sCurrent != this) {
            sCurrent.dismiss();
        }
        sCurrent = this;
        if (mView.getParent() == null) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            // The bar appears and is removed at once, whereas the library slides it in and out
            // with an animation.
            mParent.addView(mView, lp);
        }
        sHandler.removeCallbacks(mTimeout);
        if (mDuration != LENGTH_INDEFINITE) {
            sHandler.postDelayed(mTimeout, mDuration == LENGTH_SHORT ? SHORT_DURATION_MS
                    : mDuration == LENGTH_LONG ? LONG_DURATION_MS : mDuration);
        }
    }

    public void dismiss() {
        sHandler.removeCallbacks(mTimeout);
        if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        if (sCurrent == this) {
            sCurrent = null;
        }
    }
}
