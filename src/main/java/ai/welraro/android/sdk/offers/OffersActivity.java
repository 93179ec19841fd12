/*
 * Shows a scrolling list of offer banners for the cached user's city, fetched from the server ten
 * at a time. Each request asks for the offers after those already held, so the size of the offers
 * list is both the page offset and the count compared with the server's total. The loading flag
 * and totalCount are written in the request callbacks and read by the scroll listener. Every
 * response or failure ends in showState, which hides the progress view and shows the empty view
 * while no offer is held. Taps go from each view holder to BannerTapHandler with the holder's
 * position.
 */
package ai.welraro.android.sdk.offers;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.SdkBaseActivity;
import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.banner.BannerTapHandler;
import ai.welraro.android.sdk.banner.BannerView;
import ai.welraro.android.sdk.common.Common;
import ai.welraro.android.sdk.data.api.ApiServiceFactory;
import ai.welraro.android.sdk.data.api.AppApi;
import ai.welraro.android.sdk.data.api.model.banner.BannerItem;
import ai.welraro.android.sdk.data.model.User;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.AndroidUtils;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.internal.Validate;
import ai.welraro.android.sdk.internal.WelraroOnScrollListener;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the offers of the user's city, a page at a time, as banners. A tap is handled like a
 * banner tap; the total count read from the server updates the cached offers count.
 */
public class OffersActivity extends SdkBaseActivity {

    /**
     * Items asked for per request; once ten offers are held, the next request uses offset 10.
     */
    private static final int PAGE_SIZE = 10;

    private final List<BannerItem> offers = new ArrayList<>();
    private OffersAdapter adapter;
    private View progressView;
    private View emptyView;
    private boolean loading;
    /**
     * Stays -1 until the first successful response, and offers.size() is never below 0, so no more
     * items are reported before then; until that response arrives, only the call in onCreate
     * fetches a page.
     */
    private int totalCount = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class reports this, no view is set up and no request is made.
        if (shouldReturnFromOnCreate()) return;
        setContentView(R.layout.welraro_activity_offers);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.welraro_offers_title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progressView = findViewById(R.id.offers_progress);
        emptyView = findViewById(R.id.offers_empty);
        RecyclerView offersList = (RecyclerView) findViewById(R.id.offers_list);
        offersList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new OffersAdapter();
        offersList.setAdapter(adapter);
        // These overrides expose to the listener the loading flag, whether fewer offers are held
        // than the server total, and the page request.
        offersList.addOnScrollListener(new WelraroOnScrollListener() {
            @Override
            public boolean isLoaderLoading() {
                return loading;
            }

            @Override
            public boolean doesLoaderHasMoreItems() {
                return offers.size() < totalCount;
            }

            @Override
            public void loadMoreResults() {
                loadOffers();
            }
        });
        loadOffers();
    }

    private void loadOffers() {
        // Set before the request and cleared in both callbacks, so isLoaderLoading reports true
        // while a page is in flight.
        loading = true;
        User user = WelraroCache.INSTANCE.getUser();
        // As for the inbox count, an empty airport code is sent when the user has no city.
        String airportCode = (user != null && Validate.notNullNonEmpty(user.getCityAirportCode())) ? user.getCityAirportCode() : "";
        // The offset is the number of offers already held, e.g. with 20 held the call asks for at
        // most 10 items starting at 20.
        ApiServiceFactory.createService(AppApi.class).getBannerOffers(offers.size(), PAGE_SIZE, airportCode).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                loading = false;
                if (Validate.isResponseSuccessful(response)) {
                    JsonObject body = response.body();
                    // The total is read from meta.total_count on every successful response and
                    // copied into the cache and the preferences, so the latest page fetched
                    // decides the stored offers count.
                    totalCount = body.getAsJsonObject("meta").get("total_count").getAsInt();
                    WelraroCache.INSTANCE.setTotalOfferCount(totalCount);
                    PrefUtils.setTotalOffersCount(OffersActivity.this, totalCount);
                    JsonArray objects = body.getAsJsonArray("objects");
                    // Without an objects array nothing is appended, but the total read above is
                    // still kept.
                    if (objects != null) {
                        List<BannerItem> page = Common.getInstance().getGson().fromJson(objects, new TypeToken<List<BannerItem>>() {
                        }.getType());
                        offers.addAll(page);
                        adapter.notifyDataSetChanged();
                    }
                }
                // Runs for unsuccessful responses too, so the progress view is hidden whatever the
                // server answered.
                showState();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                loading = false;
                AnalyticUtils.logException(t);
                showState();
            }
        });
    }

    private void showState() {
        progressView.setVisibility(View.GONE);
        // Depends only on what is held, so a failure after earlier pages leaves the list shown and
        // the empty view hidden.
        emptyView.setVisibility(offers.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class OffersAdapter extends RecyclerView.Adapter<OfferViewHolder> {

        @Override
        public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Banners keep the 16:9 shape they have in the inbox; the title margin is set before
            // inflation because BannerView reads it while inflating.
            int height = AndroidUtils.getScreenWidth(parent.getContext()) * 9 / 16;
            BannerView.setUpTitleMarginFromTop(height);
            BannerView bannerView = (BannerView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.welraro_banner_page, parent, false);
            // The row fills the list's width and is height pixels tall, e.g. 1080 * 9 / 16 = 607
            // on a 1080-pixel-wide screen, since integer division drops the half.
            bannerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            return new OfferViewHolder(bannerView);
        }

        @Override
        public void onBindViewHolder(OfferViewHolder holder, int position) {
            holder.bind(offers.get(position), position);
        }

        @Override
        public int getItemCount() {
            return offers.size();
        }
    }

    private class OfferViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final BannerView bannerView;
        /**
         * Adapter position from the last bind, handed to the tap handler.
         */
        private int position;

        OfferViewHolder(BannerView bannerView) {
            super(bannerView);
            this.bannerView = bannerView;
        }

        void bind(BannerItem item, int position) {
            this.position = position;
            bannerView.setBanner(item);
            // As in the inbox, only offers with actionables take taps.
            bannerView.setOnClickListener(item.getActionables() != null ? this : null);
        }

        @Override
        public void onClick(View v) {
            // The banner is read back from the view rather than from offers, and the offers
            // screen-name string is passed to the handler.
            new BannerTapHandler(getString(R.string.welraro_analytics_screen_name_offers))
                    .onBannerTapped(OffersActivity.this, bannerView.getBannerItem(), position);
        }
    }
}
