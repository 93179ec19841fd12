// Stands in for android.support.v4.widget.DrawerLayout of the Android support library (v4): the
// first child is the content; children with layout_gravity start/end (left/right) are drawers that
// stay off screen until opened. Opening and closing are immediate (no slide animation); a tap on
// the content while a drawer is open closes it. DrawerListeners hear every change. Own code.
package android.support.v4.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class DrawerLayout extends ViewGroup {

    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;

    private static final int MIN_DRAWER_MARGIN_DP = 64;

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    private final List<DrawerListener> mListeners = new ArrayList<>();
    private final int mMinDrawerMargin;

    public DrawerLayout(Context context) {
        this(context, null);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mMinDrawerMargin = (int) (MIN_DRAWER_MARGIN_DP * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void addDrawerListener(DrawerListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    public void openDrawer(int gravity) {
        View drawer = findDrawerWithGravity(gravity);
        if (drawer == null) {
            throw new IllegalArgumentException("No drawer view found with gravity " + Gravity.toString(gravity));
        }
        setDrawerOpen(drawer, true);
    }

    public void closeDrawer(int gravity) {
        View drawer = findDrawerWithGravity(gravity);
        if (drawer == null) {
            throw new IllegalArgumentException("No drawer view found with gravity " + Gravity.toString(gravity));
        }
        setDrawerOpen(drawer, false);
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawerWithGravity(gravity);
        return drawer != null && ((LayoutParams) drawer.getLayoutParams()).open;
    }

    /**
     * Private here, while the support library's closeDrawers is public, so outside code cannot
     * close all drawers at once through this stub.
     */
    private void closeDrawers() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawerView(child) && ((LayoutParams) child.getLayoutParams()).open) {
                setDrawerOpen(child, false);
            }
        }
    }

    private void setDrawerOpen(View drawer, boolean open) {
        LayoutParams lp = (LayoutParams) drawer.getLayoutParams();
        if (lp.open == open) {
            return;
        }
        // Listeners get a single slide offset of exactly 1 or 0, where the support library reports
        // offsets in between as the drawer moves; no scrim is drawn over the content either.
        dispatchState(STATE_SETTLING);
        lp.open = open;
        drawer.setVisibility(open ? VISIBLE : INVISIBLE);
        requestLayout();
        for (DrawerListener listener : new ArrayList<>(mListeners)) {
            listener.onDrawerSlide(drawer, open ? 1f : 0f);
        }
        for (DrawerListener listener : new ArrayList<>(mListeners)) {
            if (open) {
                listener.onDrawerOpened(drawer);
            } else {
                listener.onDrawerClosed(drawer);
            }
        }
        dispatchState(STATE_IDLE);
    }

    private void dispatchState(int state) {
        for (DrawerListener listener : new ArrayList<>(mListeners)) {
            listener.onDrawerStateChanged(state);
        }
    }

    private int absoluteGravity(View child) {
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private boolean isDrawerView(View child) {
        int gravity = absoluteGravity(child);
        return gravity == Gravity.LEFT || gravity == Gravity.RIGHT;
    }

    private View findDrawerWithGravity(int gravity) {
        int wanted = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (absoluteGravity(child) == wanted) {
                return child;
            }
        }
        return null;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (isDrawerView(child) && !((LayoutParams) child.getLayoutParams()).open) {
            child.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The support library throws IllegalArgumentException unless both specs are EXACTLY
        // (outside edit mode); this stub takes the sizes as given in any mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int hMargins = lp.leftMargin + lp.rightMargin;
            int vMargins = lp.topMargin + lp.bottomMargin;
            // Any child without left or right gravity is measured as content here; the support
            // library throws IllegalStateException for a child whose gravity is neither none nor a
            // side, and for two drawers on one edge, where findDrawerWithGravity here just takes
            // the first.
            if (isDrawerView(child)) {
                child.measure(getChildMeasureSpec(widthMeasureSpec, mMinDrawerMargin + hMargins, lp.width),
                        getChildMeasureSpec(heightMeasureSpec, vMargins, lp.height));
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - hMargins), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(Math.max(0, height - vMargins), MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int left;
            if (!isDrawerView(child)) {
                left = lp.leftMargin;
            } else if (absoluteGravity(child) == Gravity.LEFT) {
                left = lp.open ? 0 : -childWidth;
            } else {
                left = lp.open ? width - childWidth : width;
            }
            // Drawers always sit at the top margin; the support library also honours a drawer's
            // bottom or center_vertical gravity.
            child.layout(left, lp.topMargin, left + childWidth, lp.topMargin + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return ev.getActionMasked() == MotionEvent.ACTION_DOWN && isContentTouchWhileOpen(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && isContentTouchWhileOpen(ev)) {
            closeDrawers();
        }
        return true;
    }

    private boolean isContentTouchWhileOpen(MotionEvent ev) {
        boolean anyOpen = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawerView(child) && ((LayoutParams) child.getLayoutParams()).open) {
                anyOpen = true;
                if (ev.getX() >= child.getLeft() && ev.getX() < child.getRight()) {
                    return false;
                }
            }
        }
        return anyOpen;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    public static class LayoutParams extends MarginLayoutParams {
        private static final int[] ATTRS = {android.R.attr.layout_gravity};

        public int gravity = Gravity.NO_GRAVITY;
        boolean open;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray a = c.obtainStyledAttributes(attrs, ATTRS);
            gravity = a.getInt(0, Gravity.NO_GRAVITY);
            a.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
