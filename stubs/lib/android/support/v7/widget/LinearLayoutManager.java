// Stands in for android.support.v7.widget.LinearLayoutManager of the Android support library (v7
// recyclerview): stacks a RecyclerView's item views in one row or column, optionally from the end
// (reverse layout), scrolls them and reports which adapter positions are visible.
// Own code working with the plain RecyclerView of this replacement (all items are child views).
package android.support.v7.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;
    public static final int INVALID_OFFSET = Integer.MIN_VALUE;

    private int mOrientation;
    private boolean mReverseLayout;
    /** Scroll distance from the edge the items are anchored to (the start, or the end). */
    private int mScroll;
    private int mPendingPosition = RecyclerView.NO_POSITION;
    private int mPendingOffset = INVALID_OFFSET;
    private int mContentLength;
    private int mViewportLength;
    /** Content offset and length (margins included) of each item view, by adapter position. */
    private int[] mStarts = new int[0];
    private int[] mSizes = new int[0];

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        setOrientation(orientation);
        setReverseLayout(reverseLayout);
    }

    /**
     * Private in this stub, so the orientation can only come from the constructor; the library's
     * setOrientation is public and can be called at any time.
     */
    private void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation:" + orientation);
        }
        mOrientation = orientation;
        requestLayout();
    }

    /**
     * Private in this stub, so reverse layout can only come from the constructor; the library's
     * setReverseLayout is public.
     */
    private void setReverseLayout(boolean reverseLayout) {
        mReverseLayout = reverseLayout;
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return mOrientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return mOrientation == VERTICAL;
    }

    /** Extra space to lay out beyond the visible area; every item is laid out here anyway. */
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        return 0;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return mOrientation == HORIZONTAL ? scrollBy(dx) : 0;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return mOrientation == VERTICAL ? scrollBy(dy) : 0;
    }

    @Override
    public void scrollToPosition(int position) {
        mPendingPosition = position;
        mPendingOffset = INVALID_OFFSET;
        requestLayout();
    }

    public void scrollToPositionWithOffset(int position, int offset) {
        mPendingPosition = position;
        mPendingOffset = offset;
        requestLayout();
    }

    /**
     * Jumps in one synchronous scroll instead of animating over time as the library's smooth
     * scroller does. The state goes to SETTLING and back to IDLE within this call, and scroll
     * listeners get a single onScrolled carrying the whole distance.
     */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        if (position < 0 || position >= mSizes.length || recyclerView.isLayoutRequested()) {
            scrollToPosition(position);
            return;
        }
        int delta = targetTop(position, INVALID_OFFSET) - topOffset();
        if (delta == 0) {
            return;
        }
        recyclerView.setScrollState(RecyclerView.SCROLL_STATE_SETTLING);
        recyclerView.scrollByInternal(mOrientation == HORIZONTAL ? delta : 0, mOrientation == VERTICAL ? delta : 0);
        recyclerView.setScrollState(RecyclerView.SCROLL_STATE_IDLE);
    }

    public int findFirstVisibleItemPosition() {
        return findVisibleItem(true, false);
    }

    public int findFirstCompletelyVisibleItemPosition() {
        return findVisibleItem(true, true);
    }

    public int findLastVisibleItemPosition() {
        return findVisibleItem(false, false);
    }

    public int findLastCompletelyVisibleItemPosition() {
        return findVisibleItem(false, true);
    }

    // ---- geometry

    private boolean fromEnd() {
        return mReverseLayout;
    }

    private int maxScroll() {
        return Math.max(0, mContentLength - mViewportLength);
    }

    /** Distance of the viewport's start from the content's start (negative when anchored to the end of short content). */
    private int topOffset() {
        return fromEnd() ? (mContentLength - mViewportLength) - mScroll : mScroll;
    }

    private void setTopOffset(int top) {
        int scroll = fromEnd() ? (mContentLength - mViewportLength) - top : top;
        mScroll = Math.max(0, Math.min(scroll, maxScroll()));
    }

    private int targetTop(int position, int offset) {
        int itemStart = mStarts[position];
        int itemEnd = itemStart + mSizes[position];
        if (offset != INVALID_OFFSET) {
            return mReverseLayout ? itemEnd - mViewportLength + offset : itemStart - offset;
        }
        int top = topOffset();
        if (itemStart < top) {
            top = itemStart;
        } else if (itemEnd > top + mViewportLength) {
            top = itemEnd - mViewportLength;
        }
        return top;
    }

    private int scrollBy(int delta) {
        RecyclerView rv = mRecyclerView;
        if (rv == null || delta == 0 || rv.getChildCount() == 0) {
            return 0;
        }
        int oldTop = topOffset();
        setTopOffset(oldTop + delta);
        int consumed = topOffset() - oldTop;
        if (consumed != 0) {
            for (int i = 0; i < rv.getChildCount(); i++) {
                if (mOrientation == VERTICAL) {
                    rv.getChildAt(i).offsetTopAndBottom(-consumed);
                } else {
                    rv.getChildAt(i).offsetLeftAndRight(-consumed);
                }
            }
            rv.invalidate();
        }
        return consumed;
    }

    private static int childSpec(int parentSpec, int padding, int childDimension, boolean canScroll) {
        int size = Math.max(0, View.MeasureSpec.getSize(parentSpec) - padding);
        int mode = View.MeasureSpec.getMode(parentSpec);
        if (childDimension >= 0) {
            return View.MeasureSpec.makeMeasureSpec(childDimension, View.MeasureSpec.EXACTLY);
        }
        if (canScroll) {
            if (childDimension == ViewGroup.LayoutParams.MATCH_PARENT && mode != View.MeasureSpec.UNSPECIFIED) {
                return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
            }
            return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        if (mode == View.MeasureSpec.UNSPECIFIED) {
            return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        if (childDimension == ViewGroup.LayoutParams.MATCH_PARENT) {
            return View.MeasureSpec.makeMeasureSpec(size, mode);
        }
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.AT_MOST);
    }

    @Override
    void measure(int widthSpec, int heightSpec) {
        RecyclerView rv = mRecyclerView;
        int padH = rv.getPaddingLeft() + rv.getPaddingRight();
        int padV = rv.getPaddingTop() + rv.getPaddingBottom();
        boolean vertical = mOrientation == VERTICAL;
        int total = 0;
        int maxCross = 0;
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            int marginH = lp.leftMargin + lp.rightMargin;
            int marginV = lp.topMargin + lp.bottomMargin;
            child.measure(childSpec(widthSpec, padH + marginH, lp.width, !vertical && canScrollHorizontally()),
                    childSpec(heightSpec, padV + marginV, lp.height, vertical && canScrollVertically()));
            if (vertical) {
                total += child.getMeasuredHeight() + marginV;
                maxCross = Math.max(maxCross, child.getMeasuredWidth() + marginH);
            } else {
                total += child.getMeasuredWidth() + marginH;
                maxCross = Math.max(maxCross, child.getMeasuredHeight() + marginV);
            }
        }
        int width = View.resolveSize((vertical ? maxCross : total) + padH, widthSpec);
        int height = View.resolveSize((vertical ? total : maxCross) + padV, heightSpec);
        rv.setMeasured(width, height);
    }

    @Override
    void layoutChildren() {
        RecyclerView rv = mRecyclerView;
        boolean vertical = mOrientation == VERTICAL;
        int count = rv.mHolders.size();
        if (mStarts.length != count) {
            mStarts = new int[count];
            mSizes = new int[count];
        }
        mViewportLength = vertical ? rv.getHeight() - rv.getPaddingTop() - rv.getPaddingBottom()
                : rv.getWidth() - rv.getPaddingLeft() - rv.getPaddingRight();
        int total = 0;
        for (int i = 0; i < count; i++) {
            View child = rv.mHolders.get(i).itemView;
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            if (child.getVisibility() == View.GONE) {
                mSizes[i] = 0;
            } else {
                mSizes[i] = vertical ? child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin
                        : child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
            total += mSizes[i];
        }
        mContentLength = total;
        int running = 0;
        for (int i = 0; i < count; i++) {
            mStarts[i] = mReverseLayout ? total - running - mSizes[i] : running;
            running += mSizes[i];
        }
        if (mPendingPosition != RecyclerView.NO_POSITION) {
            if (mPendingPosition >= 0 && mPendingPosition < count) {
                setTopOffset(targetTop(mPendingPosition, mPendingOffset));
            }
            mPendingPosition = RecyclerView.NO_POSITION;
            mPendingOffset = INVALID_OFFSET;
        }
        mScroll = Math.max(0, Math.min(mScroll, maxScroll()));
        int top = topOffset();
        for (int i = 0; i < count; i++) {
            View child = rv.mHolders.get(i).itemView;
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            int left;
            int topEdge;
            if (vertical) {
                left = rv.getPaddingLeft() + lp.leftMargin;
                topEdge = rv.getPaddingTop() + mStarts[i] - top + lp.topMargin;
            } else {
                left = rv.getPaddingLeft() + mStarts[i] - top + lp.leftMargin;
                topEdge = rv.getPaddingTop() + lp.topMargin;
            }
            child.layout(left, topEdge, left + child.getMeasuredWidth(), topEdge + child.getMeasuredHeight());
        }
    }

    @Override
    int findVisibleItem(boolean first, boolean completely) {
        RecyclerView rv = mRecyclerView;
        if (rv == null) {
            return RecyclerView.NO_POSITION;
        }
        boolean vertical = mOrientation == VERTICAL;
        int viewStart = vertical ? rv.getPaddingTop() : rv.getPaddingLeft();
        int viewEnd = vertical ? rv.getHeight() - rv.getPaddingBottom() : rv.getWidth() - rv.getPaddingRight();
        int count = rv.mHolders.size();
        for (int k = 0; k < count; k++) {
            int i = first ? k : count - 1 - k;
            View child = rv.mHolders.get(i).itemView;
            if (child.getVisibility() == View.GONE || child.getParent() != rv) {
                continue;
            }
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            int start = vertical ? child.getTop() - lp.topMargin : child.getLeft() - lp.leftMargin;
            int end = vertical ? child.getBottom() + lp.bottomMargin : child.getRight() + lp.rightMargin;
            if (end <= start) {
                continue;
            }
            boolean visible = completely ? (start >= viewStart && end <= viewEnd) : (start < viewEnd && end > viewStart);
            if (visible) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    @Override
    int computeScrollRange(int orientation) {
        return orientation == mOrientation ? mContentLength : 0;
    }

    @Override
    int computeScrollOffset(int orientation) {
        return orientation == mOrientation ? Math.max(0, topOffset()) : 0;
    }

    @Override
    int computeScrollExtent(int orientation) {
        return orientation == mOrientation ? mViewportLength : 0;
    }
}
