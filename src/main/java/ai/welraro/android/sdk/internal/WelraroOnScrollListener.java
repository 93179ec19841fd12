/*
 * Triggers paging in a RecyclerView when the user scrolls near the end of the list. On each scroll
 * event it reads positions from the layout manager and calls loadMoreResults only when the
 * subclass reports no load in progress and more items to fetch. The three abstract methods connect
 * it to the subclass's loader state.
 */
package ai.welraro.android.sdk.internal;

import android.support.annotation.Keep;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

@Keep public abstract class WelraroOnScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Distance from the end, in items, at which the next page is requested.
     */
    private static final int THRESHOLD = 10;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        // The cast requires the RecyclerView to use a LinearLayoutManager or a subclass of it.
        int pastVisibleItems = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();

        boolean hasReachedThreshold = didHitThreshold(pastVisibleItems, visibleItemCount, totalItemCount);

        // A zero child count means nothing is laid out yet, so an empty list does not trigger
        // loading.
        if (!isLoaderLoading() && doesLoaderHasMoreItems() && visibleItemCount != 0 && hasReachedThreshold) { // scrolled close to the end of the list
            loadMoreResults();
        }
    }

    private boolean didHitThreshold(int pastVisibleItems, int visibleItemCount, int totalItemCount) {
        // With first visible 85, 10 visible and 100 total, 85 + 10 = 95 >= 100 - 10 = 90, so
        // loading fires. With first visible 70, 80 < 90, so it does not.
        return pastVisibleItems + visibleItemCount >= totalItemCount - THRESHOLD;
    }

    public abstract boolean isLoaderLoading();

    public abstract boolean doesLoaderHasMoreItems();

    public abstract void loadMoreResults();
}
