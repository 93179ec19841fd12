/*
 * Shows a searchable list of name/value options and returns the chosen option's value to the
 * screen that opened it. launch turns a JSON array of objects with "name" and "value" into a
 * name-to-value map and an ordered name list. It passes both as intent extras, with a hint built
 * from the field key, and starts this activity for a result. onPostCreate turns the names into
 * rows of a filterable ResultsAdapter, and each query change narrows those rows by
 * case-insensitive substring match. onItemSelected uses the tapped row's title to look up its
 * value in the map and returns it with RESULT_OK.
 */
package ai.welraro.android.sdk.recharge;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.QueryResults;
import ai.welraro.android.sdk.search.SearchActivity2;
import ai.welraro.android.sdk.search.SearchAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RechargeSearchActivity extends SearchActivity2 {

    static void launch(Activity activity, JsonArray values, String fieldKey, int requestCode) {
        Intent starter = new Intent(activity, RechargeSearchActivity.class);
        HashMap<String, String> queryMap = new HashMap<>();
        ArrayList<String> queryList = new ArrayList<>();
        JsonElement element;
        JsonObject object;
        String name;

        // Each element must be a JSON object with string "name" and "value" members. A repeated
        // name keeps only its last value in the map but is still added to the list twice.
        for (int k = 0, size = values.size(); k < size; k++) {
            element = values.get(k);
            object = element.getAsJsonObject();
            name = object.get("name").getAsString();
            queryMap.put(name, object.get("value").getAsString());
            queryList.add(name);
        }
        starter.putExtra("intent_extra_key_map", queryMap);
        starter.putExtra("intent_extra_key_list", queryList);
        // Underscores in the field key become spaces before it is formatted into the hint, so
        // "mobile_number" is shown as "mobile number".
        starter.putExtra("intent_extra_key_query_hint", activity.getString(R.string.search_with_suffix, fieldKey.replace("_", " ")));
        starter.putExtra("intent_extra_key_field_name", fieldKey);

        // The caller receives the picked value in onActivityResult under this same requestCode.
        activity.startActivityForResult(starter, requestCode);
    }


    @Override
    protected void onItemSelected(QueryResults results) {
        Intent intent = getIntent();
        // The map is read back from the launching intent. A title that is not a key in it yields a
        // null value extra.
        HashMap<String, String> queryMap = (HashMap<String, String>) intent.getSerializableExtra("intent_extra_key_map");
        Intent resultIntent = new Intent();
        resultIntent.putExtra("intent_extra_key_field_name", intent.getStringExtra("intent_extra_key_field_name"));
        resultIntent.putExtra("intent_extra_key_field_key", results);
        // Row titles are the option names, so the map turns the tapped name back into its value.
        resultIntent.putExtra("intent_extra_key_field_value", queryMap.get(results.getTitle()));
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    protected void onQueryChanged(CharSequence s) {
        // Filter.filter runs asynchronously, so the rows change later, when publishResults
        // replaces the adapter's items.
        adapter.setQuery(s);
        ((ResultsAdapter) adapter).getFilter().filter(s);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // All options come from the intent, so no loading or empty state is shown and the results
        // list is made visible at once.
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        // The list order from launch sets the row order.
        List<String> list = getIntent().getStringArrayListExtra("intent_extra_key_list");
        ArrayList<QueryResults> data = new ArrayList<>();

        for (String title : list) {
            data.add(new QueryResults(title));
        }
        setAdapter(new ResultsAdapter(data));
        resultsView.setVisibility(View.VISIBLE);
    }

    @Override
    public void clearQuery() {
        searchInput.setText("");
    }


    /**
     * A RecyclerView adapter over QueryResults that filters its own items in place through a
     * lazily created SearchFilter.
     */
    static class ResultsAdapter extends SearchAdapter implements Filterable {

        /**
         * Holds the full unfiltered list, copied the first time a filter runs. Each later query
         * filters this copy rather than the already narrowed items, so deleting characters widens
         * the results again.
         */
        List<QueryResults> filteredResults;
        private SearchFilter filter;
        /**
         * Guards the copying of filteredResults, because performFiltering runs on the Filter's
         * worker thread while items is replaced on the UI thread.
         */
        final Object lock = new Object();

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            onBindItem((SearchViewHolder)holder, position);
        }

        ResultsAdapter(ArrayList<QueryResults> initialData) {
            items = initialData;
        }

        @Override
        public void onBindItem(SearchViewHolder holder, int position) {
            String text = getItem(position).getTitle();
            SpannableString spannable = new SpannableString(text);
            // A size of 16 with dip set to true sets every title to 16dp, whatever the holder's
            // default size.
            AbsoluteSizeSpan span = new AbsoluteSizeSpan(16, true);
            spannable.setSpan(span, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.bind(getItem(position), position, spannable);
        }

        @Override
        public Filter getFilter() {
            if (filter == null) {
                filter = new SearchFilter();
            }
            return filter;
        }

        private class SearchFilter extends Filter {

            SearchFilter() {
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // The snapshot has to be taken before the first publishResults, because that call
                // replaces items with the filtered subset.
                if (filteredResults == null) {
                    synchronized (lock) {
                        filteredResults = new ArrayList<>(items);
                    }
                }
                // A null or empty query returns a copy of the full list.
                if (constraint == null || constraint.length() == 0) {
                    List<QueryResults> filteredList;
                    synchronized (lock) {
                        filteredList = new ArrayList<>(filteredResults);
                    }
                    results.values = filteredList;
                    results.count = filteredList.size();
                } else {
                    // Both the query and each title are lowercased, and contains is used, so "pre"
                    // matches "Prepaid" and also "Super Prepaid".
                    constraint = constraint.toString().toLowerCase();
                    List<QueryResults> mValues;
                    synchronized (lock) {
                        mValues = new ArrayList<>(filteredResults);
                    }
                    int count = mValues.size();
                    List<QueryResults> newValues = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        QueryResults value = mValues.get(i);
                        String valueText = value.getTitle().toLowerCase();
                        if (valueText.contains(constraint.toString())) {
                            newValues.add(value);
                        }
                    }
                    results.values = newValues;
                    results.count = newValues.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                //noinspection unchecked
                items = (ArrayList<QueryResults>) results.values;
                notifyDataSetChanged();
            }
        }

    }

}
