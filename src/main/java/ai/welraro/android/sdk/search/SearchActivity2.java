/*
 * Base for search screens: onCreate wires a text box, a clear button and a results list, and a
 * subclass plugs in its own SearchAdapter through setAdapter. Each edit of the box flows to
 * onQueryChanged, which hands the text to the adapter, and each tapped row flows from the adapter
 * back to onItemSelected. setAdapter needs the list that onCreate finds, so subclasses call it
 * after super.onCreate.
 */
package ai.welraro.android.sdk.search;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.SdkBaseActivity;
import ai.welraro.android.sdk.data.api.QueryResults;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * A search box over a results list. Subclasses supply the adapter, react to typed queries and
 * decide what a picked result does. The intent extra "intent_extra_key_query_hint" is the box's
 * hint.
 */
public abstract class SearchActivity2 extends SdkBaseActivity {

    protected SearchAdapter adapter;
    protected EditText searchInput;
    protected RecyclerView resultsView;
    protected View loadingView;
    protected View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welraro_activity_search);
        searchInput = (EditText) findViewById(R.id.search_input);
        resultsView = (RecyclerView) findViewById(R.id.search_results);
        loadingView = findViewById(R.id.search_loading);
        emptyView = findViewById(R.id.search_empty);

        // With no extra the hint is set to null, which leaves the box without a hint.
        searchInput.setHint(getIntent().getStringExtra("intent_extra_key_query_hint"));
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including the empty text that clearQuery sets, so clearing
                // also reaches onQueryChanged.
                onQueryChanged(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        findViewById(R.id.search_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearQuery();
            }
        });
        // Only the layout manager is set here; the list stays empty until setAdapter is called.
        resultsView.setLayoutManager(new LinearLayoutManager(this));
    }

    protected abstract void onItemSelected(QueryResults results);

    protected void onQueryChanged(CharSequence query) {
        // Edits made before setAdapter are dropped, so a newly set adapter has no query until the
        // next edit. The whole list is redrawn so each row's bold match follows the new text; this
        // base does not filter the rows itself.
        if (adapter != null) {
            adapter.setQuery(query);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the adapter's results; a tapped result goes to onItemSelected.
     */
    protected void setAdapter(SearchAdapter adapter) {
        this.adapter = adapter;
        adapter.setOnResultClickListener(new SearchAdapter.OnResultClickListener() {
            @Override
            public void onResultClick(QueryResults result) {
                onItemSelected(result);
            }
        });
        resultsView.setAdapter(adapter);
    }

    public void clearQuery() {
        searchInput.setText("");
    }
}
