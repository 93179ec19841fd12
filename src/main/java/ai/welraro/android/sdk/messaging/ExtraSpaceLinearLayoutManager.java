/*
 * LinearLayoutManager that lays out an extra dp500 dimension of content beyond the visible area
 * and slows finger-dragged vertical scrolling to 80%. The drag state is recorded in
 * onScrollStateChanged, so the slowdown applies only while the list reports dragging.
 */
package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.R;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

class ExtraSpaceLinearLayoutManager extends LinearLayoutManager {

    private int extraLayoutSpace;
    private int scrollState;

    ExtraSpaceLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        loadExtraLayoutSpace(context);
    }

    private void loadExtraLayoutSpace(Context context) {
        extraLayoutSpace = context.getResources().getDimensionPixelSize(R.dimen.dp500);
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        return extraLayoutSpace + super.getExtraLayoutSpace(state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // For example, a dy of 10 becomes 8, and a dy of 1 becomes 0.8, which is then raised to 1
        // so that a small drag still moves the list.
        int newDy = scrollState == RecyclerView.SCROLL_STATE_DRAGGING ? (int) (dy > 0 ? Math.max(dy * 0.8f, 1) : Math.min(dy * 0.8f, -1)) : dy;
        return super.scrollVerticallyBy(newDy, recycler, state);
    }

    @Override
    public void onScrollStateChanged(int state) {
        scrollState = state;
        super.onScrollStateChanged(state);
    }
}
