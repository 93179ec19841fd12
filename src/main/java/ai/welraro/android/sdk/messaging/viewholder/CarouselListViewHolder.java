package ai.welraro.android.sdk.messaging.viewholder;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.messaging.CarouselAdapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * ViewHolder to contain adapter of child carousel items.
 * Used for horizontal carousel.
 */
public class CarouselListViewHolder extends MessageViewHolder {

    /**
     * Adapter keeps the first visible position and offset so scroll can be restored when this row
     * is rebound.
     */
    CarouselAdapter adapter;
    private RecyclerView carouselList;
    private LinearLayoutManager layoutManager;
    boolean isDragging = false;

    /**
     * Use for initial setup.
     */
    public CarouselListViewHolder(View itemView) {
        super(itemView);
        carouselList = (RecyclerView) itemView.findViewById(R.id.carousel_list_view);
        layoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        carouselList.setLayoutManager(layoutManager);
        carouselList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Position and offset are recorded only for a user drag, so a programmatic
                // scroll on rebind does not overwrite them.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isDragging = true;
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE && isDragging) {
                    isDragging = false;
                    LinearLayoutManager layout = ((LinearLayoutManager) recyclerView.getLayoutManager());
                    int scrollState = layout.findFirstVisibleItemPosition();
                    adapter.setScrollState(scrollState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (isDragging) {
                    // Stores the latest horizontal delta from the drag.
                    adapter.setScrollOffset(dx);
                }
            }
        });
    }

    /**
     * Use to refresh the data
     *
     * @param adapter
     */
    public void bindAdapter(CarouselAdapter adapter) {
        this.adapter = adapter;
        carouselList.setAdapter(adapter);
        // Lets the outer chat list handle vertical scrolling.
        carouselList.setNestedScrollingEnabled(false);
        // Restore the scroll position kept by the adapter
        layoutManager.scrollToPositionWithOffset(adapter.getScrollState(), adapter.getScrollOffset());
    }


    /**
     * Content comes from bindAdapter, so binding a chat does nothing here.
     */
    @Override
    public void bind(Chat chatModel) {
    }

}
