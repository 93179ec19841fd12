/*
 * Row adapter for SearchActivity2: subclasses fill items, and each row shows its title, bold where
 * the current query first matches, plus an optional caption. Each view holder keeps its adapter
 * and the result it last showed, so a tap goes from the holder to onResultClicked and on to the
 * activity's listener. setQuery only stores the text; rows change when they are next bound.
 */
package ai.welraro.android.sdk.search;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.QueryResults;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Results list of a SearchActivity2. Subclasses fill items; a tapped row is reported to the
 * activity that set this adapter.
 */
public abstract class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty, so a fresh adapter shows no rows; getItem and the bound rows read straight
     * from this list.
     */
    protected List<QueryResults> items = new ArrayList<>();
    private CharSequence query;
    /**
     * Null until SearchActivity2.setAdapter sets it; taps before then are ignored.
     */
    private OnResultClickListener clickListener;

    interface OnResultClickListener {
        void onResultClick(QueryResults result);
    }

    void setOnResultClickListener(OnResultClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public QueryResults getItem(int position) {
        return items.get(position);
    }

    /**
     * Keeps the query so the default binding can mark it in each title.
     */
    public void setQuery(CharSequence query) {
        this.query = query;
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.welraro_search_item, parent, false);
        return new SearchViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds while onCreateViewHolder makes only SearchViewHolder rows.
        onBindItem((SearchViewHolder) holder, position);
    }

    /**
     * Binds the title with the first case-insensitive match of the query in bold.
     */
    public void onBindItem(SearchViewHolder holder, int position) {
        QueryResults item = getItem(position);
        // A null title binds as an empty row with nothing to bold.
        String title = item.getTitle() != null ? item.getTitle() : "";
        SpannableString spannable = new SpannableString(title);
        if (!TextUtils.isEmpty(query)) {
            String q = query.toString();
            int start = -1;
            // Tries each start i where the query still fits and stops at the first hit. For title
            // "Mumbai" and query "MB", i=0 compares "Mu", i=1 "um", i=2 "mb" matches ignoring
            // case, so start is 2 and the span covers 2 to 4. A query longer than the title runs
            // no iteration and leaves start at -1.
            for (int i = 0; start < 0 && i + q.length() <= title.length(); i++) {
                if (title.regionMatches(true, i, q, 0, q.length())) {
                    start = i;
                }
            }
            if (start >= 0) {
                // The span uses the query's length, which is exactly the number of characters
                // regionMatches compared.
                spannable.setSpan(new StyleSpan(Typeface.BOLD), start, start + query.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        holder.bind(item, position, spannable);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    void onResultClicked(QueryResults result) {
        if (clickListener != null) {
            clickListener.onResultClick(result);
        }
    }

    /**
     * One result row: the title as given, and the caption when the result has one.
     */
    public static class SearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView titleView;
        private final TextView captionView;
        private final SearchAdapter adapter;
        private QueryResults result;

        SearchViewHolder(View itemView, SearchAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
            titleView = (TextView) itemView.findViewById(R.id.search_item_title);
            captionView = (TextView) itemView.findViewById(R.id.search_item_caption);
            itemView.setOnClickListener(this);
        }

        public void bind(QueryResults result, int position, CharSequence title) {
            this.result = result;
            titleView.setText(title);
            // Visibility is set both ways because a recycled holder keeps the state of the row it
            // showed before; TextUtils.isEmpty also hides a null caption.
            if (TextUtils.isEmpty(result.getCaption())) {
                captionView.setVisibility(View.GONE);
            } else {
                captionView.setVisibility(View.VISIBLE);
                captionView.setText(result.getCaption());
            }
        }

        @Override
        public void onClick(View v) {
            // Reports the result from the last bind, not the current adapter position.
            adapter.onResultClicked(result);
        }
    }
}
