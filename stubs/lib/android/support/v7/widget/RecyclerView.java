// Stands in for android.support.v7.widget.RecyclerView of the Android support library (v7
// recyclerview). Own code in a plain form: every adapter item is bound into a ViewHolder whose
// itemView is a child of this view, in adapter order; the LayoutManager measures and places them
// and scrolls them by offsetting the children. Adapter notify* calls really re-create/re-bind the
// affected rows; ViewHolders of removed rows go to a per-view-type pool for reuse.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class RecyclerView extends ViewGroup {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int NO_POSITION = -1;
    public static final long NO_ID = -1;
    public static final int INVALID_TYPE = -1;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private static final List<Object> FULL_UPDATE_PAYLOAD = Collections.emptyList();

    Adapter mAdapter;
    LayoutManager mLayout;
    private ItemAnimator mItemAnimator = new DefaultItemAnimator();
    /** Holders of the current adapter items, index = adapter position. */
    final ArrayList<ViewHolder> mHolders = new ArrayList<>();
    final Recycler mRecycler = new Recycler();
    final State mState = new State();
    private final ArrayList<OnScrollListener> mScrollListeners = new ArrayList<>();
    private final RecyclerViewDataObserver mObserver = new RecyclerViewDataObserver();
    private boolean mHasFixedSize;
    private int mScrollState = SCROLL_STATE_IDLE;
    private boolean mUpdating;
    private int mFirstVisible = NO_POSITION;
    private int mLastVisible = NO_POSITION;
    private final int mTouchSlop;
    private float mLastTouchX;
    private float mLastTouchY;
    private float mDownX;
    private float mDownY;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // ---- public API

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mObserver);
        }
        for (ViewHolder holder : mHolders) {
            recycleHolder(holder);
        }
        mHolders.clear();
        mRecycler.clear();
        removeAllViews();
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
        }
        fullUpdate();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public void setLayoutManager(LayoutManager layout) {
        if (layout == mLayout) {
            return;
        }
        if (mLayout != null) {
            mLayout.mRecyclerView = null;
        }
        mLayout = layout;
        if (layout != null) {
            if (layout.mRecyclerView != null) {
                throw new IllegalArgumentException("LayoutManager " + layout
                        + " is already attached to a RecyclerView: " + layout.mRecyclerView);
            }
            layout.mRecyclerView = this;
        }
        fullUpdate();
    }

    public LayoutManager getLayoutManager() {
        return mLayout;
    }

    /**
     * The flag is only stored and returned by hasFixedSize. Nothing here reads it, so unlike the
     * library it never lets an adapter change skip a full layout request.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
        mHasFixedSize = hasFixedSize;
    }

    public boolean hasFixedSize() {
        return mHasFixedSize;
    }

    public void setItemAnimator(ItemAnimator animator) {
        mItemAnimator = animator;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        mScrollListeners.add(listener);
    }

    public void scrollToPosition(int position) {
        if (mLayout != null) {
            mLayout.scrollToPosition(position);
        }
    }

    public void smoothScrollToPosition(int position) {
        if (mLayout != null) {
            mLayout.smoothScrollToPosition(this, mState, position);
        }
    }

    @Override
    public void scrollBy(int x, int y) {
        if (mLayout == null) {
            return;
        }
        scrollByInternal(mLayout.canScrollHorizontally() ? x : 0, mLayout.canScrollVertically() ? y : 0);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Not supported, as in the support library: scrolling goes through the LayoutManager.
    }

    // ---- adapter updates

    private void fullUpdate() {
        // Adapter changes are applied at once, inside the notify call: rows are created, bound and
        // re-added as children right away. The library instead queues the changes and binds rows
        // during its next layout pass.
        assertNotUpdating();
        if (mAdapter == null || mLayout == null) {
            for (ViewHolder holder : mHolders) {
                recycleHolder(holder);
            }
            mHolders.clear();
            syncChildren();
            return;
        }
        beginUpdate();
        try {
            int count = mAdapter.getItemCount();
            ArrayList<ViewHolder> old = new ArrayList<>(mHolders);
            mHolders.clear();
            int[] types = new int[count];
            for (int i = 0; i < count; i++) {
                types[i] = mAdapter.getItemViewType(i);
                ViewHolder keep = null;
                if (i < old.size() && old.get(i) != null && old.get(i).mItemViewType == types[i]) {
                    keep = old.get(i);
                    old.set(i, null);
                }
                mHolders.add(keep);
            }
            for (ViewHolder holder : old) {
                if (holder != null) {
                    recycleHolder(holder);
                }
            }
            for (int i = 0; i < count; i++) {
                if (mHolders.get(i) == null) {
                    mHolders.set(i, obtainHolder(types[i]));
                }
            }
            for (int i = 0; i < count; i++) {
                bindHolder(mHolders.get(i), i, FULL_UPDATE_PAYLOAD);
            }
            syncChildren();
        } finally {
            endUpdate();
        }
    }

    private void itemRangeChanged(int start, int itemCount, Object payload) {
        assertNotUpdating();
        if (mAdapter == null || mLayout == null || start + itemCount > mHolders.size()) {
            fullUpdate();
            return;
        }
        beginUpdate();
        try {
            boolean replaced = false;
            for (int i = start; i < start + itemCount; i++) {
                ViewHolder holder = mHolders.get(i);
                int type = mAdapter.getItemViewType(i);
                if (type != holder.mItemViewType) {
                    recycleHolder(holder);
                    holder = obtainHolder(type);
                    mHolders.set(i, holder);
                    bindHolder(holder, i, FULL_UPDATE_PAYLOAD);
                    replaced = true;
                } else {
                    bindHolder(holder, i, payload == null ? FULL_UPDATE_PAYLOAD
                            : Collections.singletonList(payload));
                }
            }
            if (replaced) {
                syncChildren();
            }
        } finally {
            endUpdate();
        }
    }

    private void itemRangeInserted(int start, int itemCount) {
        assertNotUpdating();
        if (mAdapter == null || mLayout == null || start > mHolders.size()) {
            fullUpdate();
            return;
        }
        beginUpdate();
        try {
            ArrayList<ViewHolder> added = new ArrayList<>();
            for (int i = start; i < start + itemCount; i++) {
                ViewHolder holder = obtainHolder(mAdapter.getItemViewType(i));
                mHolders.add(i, holder);
                added.add(holder);
            }
            renumber(start);
            for (ViewHolder holder : added) {
                bindHolder(holder, holder.mPosition, FULL_UPDATE_PAYLOAD);
            }
            syncChildren();
            if (mItemAnimator != null) {
                for (ViewHolder holder : added) {
                    mItemAnimator.animateAdd(holder);
                }
            }
        } finally {
            endUpdate();
        }
    }

    private void itemRangeRemoved(int start, int itemCount) {
        // Removed rows leave at once without animating. The only animation is animateAdd for
        // insertions, while the library's default animator also animates removals, moves and
        // changes.
        assertNotUpdating();
        if (mLayout == null || start + itemCount > mHolders.size()) {
            fullUpdate();
            return;
        }
        beginUpdate();
        try {
            for (int i = 0; i < itemCount; i++) {
                recycleHolder(mHolders.remove(start));
            }
            renumber(start);
            syncChildren();
        } finally {
            endUpdate();
        }
    }

    private void itemMoved(int from, int to) {
        assertNotUpdating();
        if (mLayout == null || from >= mHolders.size() || to >= mHolders.size()) {
            fullUpdate();
            return;
        }
        beginUpdate();
        try {
            mHolders.add(to, mHolders.remove(from));
            renumber(Math.min(from, to));
            syncChildren();
        } finally {
            endUpdate();
        }
    }

    /** Rows are created and bound inside an update; the adapter may not change the list then. */
    private void assertNotUpdating() {
        if (mUpdating) {
            throw new IllegalStateException("Cannot call this method while RecyclerView is computing a layout or scrolling " + this);
        }
    }

    private void beginUpdate() {
        mUpdating = true;
    }

    private void endUpdate() {
        mUpdating = false;
        mState.mItemCount = mHolders.size();
    }

    private void renumber(int from) {
        for (int i = from; i < mHolders.size(); i++) {
            mHolders.get(i).mPosition = i;
        }
    }

    private ViewHolder obtainHolder(int viewType) {
        ViewHolder holder = mRecycler.take(viewType);
        if (holder == null) {
            holder = mAdapter.createViewHolder(this, viewType);
        }
        holder.mOwnerRecyclerView = this;
        return holder;
    }

    @SuppressWarnings("unchecked")
    private void bindHolder(ViewHolder holder, int position, List<Object> payloads) {
        holder.mPosition = position;
        holder.mOwnerRecyclerView = this;
        mAdapter.onBindViewHolder(holder, position, payloads);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        LayoutParams rvLp;
        if (lp == null) {
            rvLp = generateDefaultLayoutParams();
        } else if (!(lp instanceof LayoutParams)) {
            rvLp = generateLayoutParams(lp);
        } else {
            rvLp = (LayoutParams) lp;
        }
        rvLp.mViewHolder = holder;
        if (rvLp != lp) {
            holder.itemView.setLayoutParams(rvLp);
        }
    }

    @SuppressWarnings("unchecked")
    private void recycleHolder(ViewHolder holder) {
        holder.mPosition = NO_POSITION;
        holder.mOwnerRecyclerView = null;
        if (mAdapter == null) {
            return;
        }
        if (holder.itemView.hasTransientState() && !mAdapter.onFailedToRecycleView(holder)) {
            return;
        }
        mRecycler.put(holder);
    }

    /** Makes the children exactly the item views of mHolders, in adapter order. */
    private void syncChildren() {
        Map<View, Boolean> wanted = new IdentityHashMap<>();
        for (ViewHolder holder : mHolders) {
            wanted.put(holder.itemView, Boolean.TRUE);
        }
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (!wanted.containsKey(getChildAt(i))) {
                removeViewAt(i);
            }
        }
        for (int i = 0; i < mHolders.size(); i++) {
            View view = mHolders.get(i).itemView;
            if (i < getChildCount() && getChildAt(i) == view) {
                continue;
            }
            if (view.getParent() == this) {
                detachViewFromParent(view);
                attachViewToParent(view, i, view.getLayoutParams());
            } else {
                addView(view, i, view.getLayoutParams());
            }
        }
        mState.mItemCount = mHolders.size();
        requestLayout();
        invalidate();
    }

    ViewHolder holderAt(int position) {
        return position >= 0 && position < mHolders.size() ? mHolders.get(position) : null;
    }

    // ---- scrolling

    /** Scrolls the content through the LayoutManager; returns nothing, dispatches onScrolled. */
    void scrollByInternal(int x, int y) {
        int consumedX = 0;
        int consumedY = 0;
        if (x != 0) {
            consumedX = mLayout.scrollHorizontallyBy(x, mRecycler, mState);
        }
        if (y != 0) {
            consumedY = mLayout.scrollVerticallyBy(y, mRecycler, mState);
        }
        if (consumedX != 0 || consumedY != 0) {
            dispatchOnScrolled(consumedX, consumedY);
        }
    }

    void dispatchOnScrolled(int dx, int dy) {
        updateVisibleRange();
        onScrolled(dx, dy);
        for (OnScrollListener listener : new ArrayList<>(mScrollListeners)) {
            listener.onScrolled(this, dx, dy);
        }
    }

    public void onScrolled(int dx, int dy) {
    }

    void setScrollState(int state) {
        if (state == mScrollState) {
            return;
        }
        mScrollState = state;
        if (mLayout != null) {
            mLayout.onScrollStateChanged(state);
        }
        for (OnScrollListener listener : new ArrayList<>(mScrollListeners)) {
            listener.onScrollStateChanged(this, state);
        }
    }

    private boolean updateVisibleRange() {
        int first = NO_POSITION;
        int last = NO_POSITION;
        if (mLayout != null) {
            first = mLayout.findVisibleItem(true, false);
            last = mLayout.findVisibleItem(false, false);
        }
        boolean changed = first != mFirstVisible || last != mLastVisible;
        mFirstVisible = first;
        mLastVisible = last;
        return changed;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (mLayout == null) {
            return false;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastTouchX = e.getX();
                mDownY = mLastTouchY = e.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                return startDragIfNeeded(e);
            default:
                return mScrollState == SCROLL_STATE_DRAGGING;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mLayout == null || !isEnabled()) {
            return false;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastTouchX = e.getX();
                mDownY = mLastTouchY = e.getY();
                return mLayout.canScrollHorizontally() || mLayout.canScrollVertically();
            case MotionEvent.ACTION_MOVE:
                if (mScrollState != SCROLL_STATE_DRAGGING && !startDragIfNeeded(e)) {
                    return true;
                }
                int dx = (int) (mLastTouchX - e.getX());
                int dy = (int) (mLastTouchY - e.getY());
                mLastTouchX = e.getX();
                mLastTouchY = e.getY();
                scrollByInternal(mLayout.canScrollHorizontally() ? dx : 0, mLayout.canScrollVertically() ? dy : 0);
                return true;
            // Lifting the finger goes straight back to idle. There is no fling, unlike the
            // library, which tracks velocity and can settle into a fling after the drag.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setScrollState(SCROLL_STATE_IDLE);
                return true;
            default:
                return true;
        }
    }

    private boolean startDragIfNeeded(MotionEvent e) {
        float dx = Math.abs(e.getX() - mDownX);
        float dy = Math.abs(e.getY() - mDownY);
        boolean drag = (mLayout.canScrollHorizontally() && dx > mTouchSlop && dx > dy)
                || (mLayout.canScrollVertically() && dy > mTouchSlop && dy > dx);
        if (drag) {
            mLastTouchX = e.getX();
            mLastTouchY = e.getY();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            setScrollState(SCROLL_STATE_DRAGGING);
        }
        return drag;
    }

    @Override
    protected int computeVerticalScrollRange() {
        return mLayout != null ? mLayout.computeScrollRange(VERTICAL) : 0;
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return mLayout != null ? mLayout.computeScrollOffset(VERTICAL) : 0;
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return mLayout != null ? mLayout.computeScrollExtent(VERTICAL) : 0;
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return mLayout != null ? mLayout.computeScrollRange(HORIZONTAL) : 0;
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        return mLayout != null ? mLayout.computeScrollOffset(HORIZONTAL) : 0;
    }

    @Override
    protected int computeHorizontalScrollExtent() {
        return mLayout != null ? mLayout.computeScrollExtent(HORIZONTAL) : 0;
    }

    // ---- measure and layout

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (mLayout == null) {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                    getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
            return;
        }
        mLayout.measure(widthSpec, heightSpec);
    }

    void setMeasured(int width, int height) {
        setMeasuredDimension(Math.max(width, getSuggestedMinimumWidth()), Math.max(height, getSuggestedMinimumHeight()));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mLayout != null) {
            mLayout.layoutChildren();
            if (updateVisibleRange()) {
                dispatchOnScrolled(0, 0);
            }
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        if (mLayout != null) {
            return mLayout.generateDefaultLayoutParams();
        }
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof LayoutParams) {
            return new LayoutParams((LayoutParams) p);
        } else if (p instanceof MarginLayoutParams) {
            return new LayoutParams((MarginLayoutParams) p);
        }
        return new LayoutParams(p);
    }

    // ---- nested types

    public abstract static class Adapter<VH extends ViewHolder> {

        private final ArrayList<AdapterDataObserver> mObservers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
            onBindViewHolder(holder, position);
        }

        public final VH createViewHolder(ViewGroup parent, int viewType) {
            VH holder = onCreateViewHolder(parent, viewType);
            if (holder.itemView.getParent() != null) {
                throw new IllegalStateException("ViewHolder views must not be attached when created."
                        + " Ensure that you are not passing 'true' to the attachToRoot parameter of"
                        + " LayoutInflater.inflate(..., boolean attachToRoot)");
            }
            holder.mItemViewType = viewType;
            return holder;
        }

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return NO_ID;
        }

        public abstract int getItemCount();

        public boolean onFailedToRecycleView(VH holder) {
            return false;
        }

        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            if (mObservers.contains(observer)) {
                throw new IllegalStateException("Observer " + observer + " is already registered.");
            }
            mObservers.add(observer);
        }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            mObservers.remove(observer);
        }

        public final void notifyDataSetChanged() {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onChanged();
            }
        }

        public final void notifyItemChanged(int position) {
            notifyItemRangeChanged(position, 1, null);
        }

        public final void notifyItemChanged(int position, Object payload) {
            notifyItemRangeChanged(position, 1, payload);
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount, null);
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount, Object payload) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onItemRangeChanged(positionStart, itemCount, payload);
            }
        }

        public final void notifyItemInserted(int position) {
            notifyItemRangeInserted(position, 1);
        }

        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onItemRangeInserted(positionStart, itemCount);
            }
        }

        public final void notifyItemMoved(int fromPosition, int toPosition) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onItemRangeMoved(fromPosition, toPosition, 1);
            }
        }

        public final void notifyItemRemoved(int position) {
            notifyItemRangeRemoved(position, 1);
        }

        public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onItemRangeRemoved(positionStart, itemCount);
            }
        }
    }

    public abstract static class AdapterDataObserver {
        public void onChanged() {
        }

        public void onItemRangeChanged(int positionStart, int itemCount) {
        }

        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            onItemRangeChanged(positionStart, itemCount);
        }

        public void onItemRangeInserted(int positionStart, int itemCount) {
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
        }

        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        }
    }

    private class RecyclerViewDataObserver extends AdapterDataObserver {
        @Override
        public void onChanged() {
            fullUpdate();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            itemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            itemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            itemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            itemMoved(fromPosition, toPosition);
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = NO_POSITION;
        int mItemViewType = INVALID_TYPE;
        RecyclerView mOwnerRecyclerView;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return mOwnerRecyclerView == null ? NO_POSITION : mPosition;
        }

        public final int getLayoutPosition() {
            return mPosition;
        }

        public final int getItemViewType() {
            return mItemViewType;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "{" + Integer.toHexString(hashCode())
                    + " position=" + mPosition + " type=" + mItemViewType + "}";
        }
    }

    public static class LayoutParams extends MarginLayoutParams {
        ViewHolder mViewHolder;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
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

        public LayoutParams(LayoutParams source) {
            super((ViewGroup.LayoutParams) source);
        }
    }

    /** Pool of ViewHolders that left the list, by view type, for reuse. */
    public static final class Recycler {
        private static final int MAX_PER_TYPE = 5;
        private final SparseArray<ArrayList<ViewHolder>> mScrap = new SparseArray<>();

        ViewHolder take(int viewType) {
            ArrayList<ViewHolder> list = mScrap.get(viewType);
            return list == null || list.isEmpty() ? null : list.remove(list.size() - 1);
        }

        void put(ViewHolder holder) {
            ArrayList<ViewHolder> list = mScrap.get(holder.mItemViewType);
            if (list == null) {
                list = new ArrayList<>();
                mScrap.put(holder.mItemViewType, list);
            }
            if (list.size() < MAX_PER_TYPE) {
                list.add(holder);
            }
        }

        void clear() {
            mScrap.clear();
        }
    }

    public static class State {
        int mItemCount;

        public int getItemCount() {
            return mItemCount;
        }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    public abstract static class ItemAnimator {
        private long mAddDuration = 120;
        private long mRemoveDuration = 120;

        public long getAddDuration() {
            return mAddDuration;
        }

        public void setAddDuration(long addDuration) {
            mAddDuration = addDuration;
        }

        public long getRemoveDuration() {
            return mRemoveDuration;
        }

        public void setRemoveDuration(long removeDuration) {
            mRemoveDuration = removeDuration;
        }

        /** Runs the appearance of a newly inserted row. */
        public abstract boolean animateAdd(ViewHolder holder);
    }

    /**
     * Places the item views. Own form: the manager measures and positions all children and
     * scrolls them by offsetting.
     */
    public abstract static class LayoutManager {
        RecyclerView mRecyclerView;

        public abstract LayoutParams generateDefaultLayoutParams();

        public boolean canScrollHorizontally() {
            return false;
        }

        public boolean canScrollVertically() {
            return false;
        }

        public int scrollHorizontallyBy(int dx, Recycler recycler, State state) {
            return 0;
        }

        public int scrollVerticallyBy(int dy, Recycler recycler, State state) {
            return 0;
        }

        public void scrollToPosition(int position) {
        }

        public void smoothScrollToPosition(RecyclerView recyclerView, State state, int position) {
        }

        public void onScrollStateChanged(int state) {
        }

        /** Number of item views currently showing (at least partly) in the list's viewport. */
        public int getChildCount() {
            // Counts only the items between the first and last visible positions. The library's
            // getChildCount counts every attached child view, which can include views laid out
            // beyond the viewport's edges.
            if (mRecyclerView == null) {
                return 0;
            }
            int first = findVisibleItem(true, false);
            return first == NO_POSITION ? 0 : findVisibleItem(false, false) - first + 1;
        }

        /** The index-th item view of those counted by getChildCount(). */
        public View getChildAt(int index) {
            // The index counts from the first visible position, not from the first child. For
            // example, with the first visible item at position 3, getChildAt(0) is the item view
            // at position 3.
            int first = findVisibleItem(true, false);
            ViewHolder holder = first == NO_POSITION ? null : mRecyclerView.holderAt(first + index);
            return holder != null ? holder.itemView : null;
        }

        public int getItemCount() {
            Adapter adapter = mRecyclerView != null ? mRecyclerView.getAdapter() : null;
            return adapter != null ? adapter.getItemCount() : 0;
        }

        public void requestLayout() {
            if (mRecyclerView != null) {
                mRecyclerView.requestLayout();
            }
        }

        abstract void measure(int widthSpec, int heightSpec);

        abstract void layoutChildren();

        /** Adapter position of the first (or last) item view in the viewport, or NO_POSITION. */
        abstract int findVisibleItem(boolean first, boolean completely);

        abstract int computeScrollRange(int orientation);

        abstract int computeScrollOffset(int orientation);

        abstract int computeScrollExtent(int orientation);
    }
}
