/*
 * Restaurant detail screen built on the full-screen menu activity, showing a title, a description
 * and either an image carousel or a web menu, plus an order box. A CarouselDetailsPresenterImpl
 * receives the payload, url and restaurant id from the intent and calls back through the
 * CarouselDetailsView methods. A finished order goes back to the starting activity as RESULT_OK
 * with the order text, the link and where it came from. A request-code 9999 result from a
 * full-screen menu either sends an order or keeps its text in pendingOrder until onResume puts it
 * back.
 */
package ai.welraro.android.sdk.details;

import ai.welraro.android.sdk.WelraroSingleton;
import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.data.api.hsl.BasePayload;
import ai.welraro.android.sdk.data.api.hsl.CarouselPayload;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.internal.StringUtils;
import ai.welraro.android.sdk.internal.Validate;
import ai.welraro.android.sdk.widget.WelraroTextView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class RestaurantDetailActivity extends FullScreenMenuActivity implements CarouselDetailsPresenter.CarouselDetailsView {

    private CarouselPayload payload;

    private WelraroTextView titleView;
    private WelraroTextView subtitleView;
    private WelraroTextView descriptionView;
    private WebView menuWebView;
    private ProgressBar progressBar;
    private CarouselDetailsPresenter presenter;
    private LinearLayout orderTextParent;
    private String pendingOrder;

    /**
     * The payload goes in as a parcelable extra and is read back in onCreate as a CarouselPayload.
     */
    public static void startWithPayload(Activity activity, int requestCode, BasePayload payload) {
        Intent intent = new Intent(activity, RestaurantDetailActivity.class);
        intent.putExtra("intent_extra_key_payload", payload);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * On this path no payload extra is set, so the presenter receives a null payload; onCreate
     * falls back to 0 if the restaurant id is missing.
     */
    public static void startWithUrl(Activity activity, int requestCode, String url, int restaurantId) {
        Intent intent = new Intent(activity, RestaurantDetailActivity.class);
        intent.putExtra("intent_extra_key_url", url);
        intent.putExtra("intent_extra_restaurant_id", restaurantId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the layout set by the parent's onCreate, so every view the parent's methods use
        // (pager, indicator, arrows, send button, input) is looked up again below from this
        // layout.
        setContentView(R.layout.welraro_activity_restaurant_detail);
        // Needs a current business in messaging, because getId is called on it directly.
        presenter = new CarouselDetailsPresenterImpl(this, PrefUtils.getUserId(this), WelraroSingleton.INSTANCE.getCurrentBusinessInMessaging().getId());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (WelraroTextView) findViewById(R.id.toolbar_title);
        subtitleView = (WelraroTextView) findViewById(R.id.toolbar_subtitle);
        descriptionView = (WelraroTextView) findViewById(R.id.restaurant_description);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        pager = (ViewPager) findViewById(R.id.multi_image_view_pager);
        // The "Carousel" tag sends the base class's analytics to Carousel_Details and turns off
        // FullScreenMenuActivity's null-tag logging.
        pager.setTag("Carousel");
        menuWebView = (WebView) findViewById(R.id.menu_webview);
        carouselLayout = (RelativeLayout) findViewById(R.id.layout_manual_carousel);
        orderTextParent = (LinearLayout) findViewById(R.id.order_text_parent);
        pageIndicator = (TextView) findViewById(R.id.pager_current_index);

        sendButton = (ImageView) findViewById(R.id.restaurant_order_send);
        sendButton.setColorFilter(ContextCompat.getColor(this, R.color.welraro_color_primary));
        orderInput = (EditText) findViewById(R.id.restaurant_order_text);
        // The parent attached its watcher to the input of the layout it inflated; this attaches it
        // to the new input.
        orderInput.addTextChangedListener(textWatcher);
        pagerRightButton = (ImageView) findViewById(R.id.restaurant_pager_right);
        pagerLeftButton = (ImageView) findViewById(R.id.restaurant_pager_left);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The toolbar's up arrow goes through onBackPressed, so it also returns the typed text
        // with RESULT_CANCELED.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (getIntent() != null) {
            payload = (CarouselPayload) getIntent().getParcelableExtra("intent_extra_key_payload");
            String url = getIntent().getStringExtra("intent_extra_key_url");
            int restaurantId = getIntent().getIntExtra("intent_extra_restaurant_id", 0);
            // The order box stays hidden until the presenter calls onDetailsLoaded.
            orderTextParent.setVisibility(View.INVISIBLE);

            presenter.load(payload, url, restaurantId);
        }
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        // Any load error closes the screen after the toast.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied once and then cleared, so a later resume does not overwrite what the user has
        // typed since.
        if (Validate.notNullNonEmpty(pendingOrder)) {
            orderInput.setText(pendingOrder);
            pendingOrder = null;
        }

    }

    @Override
    public void onSendButtonClick(View view) {
        // Unlike the parent, this never sends a chat message: the trimmed text is combined with
        // the payload's message and returned as the result.
        sendOrder(orderInput.getText().toString().trim(), "menu_from_carousel_details");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (resultCode == Activity.RESULT_OK) {
                // 9999 marks a result from a full-screen menu that was started with that request
                // code.
                if (requestCode == 9999) {
                    String orderText = data.getStringExtra("intent_extra_key_restaurant_order");
                    sendOrder(orderText, "menu_from_carousel_photos");
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (requestCode == 9999) {
                    // for saving order text entered in full screen if any and using it later.
                    pendingOrder = data.getStringExtra("intent_extra_key_restaurant_order");
                }
            }
        }
    }

    private void sendOrder(String orderText, String menuFrom) {
        // Reads the first actionable of the payload the screen shows (the intent's, or the one the
        // presenter loaded from the url), so it assumes a payload with at least one actionable.
        BasePayload link = ((Actionable) ((CarouselDetailsPresenterImpl) presenter).payload.getActionables().get(0)).getPayload();

        // If there is no link payload or it has no message, nothing is returned and the screen
        // stays open.
        if (link != null && link.getGogoMessage() != null) {
            String message = StringUtils.concateWithOneSpace(orderText, link.getGogoMessage());

            Intent intent = new Intent();
            intent.putExtra("intent_extra_key_restaurant_order", message);
            intent.putExtra("intent_extra_key_restaurant_order_note", link.getLink());
            intent.putExtra("intent_extra_menu_from", menuFrom);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void showTitle(String header, String subtitle) {
        titleView.setText(header);
        subtitleView.setText(subtitle);
    }

    @Override
    public void showDescription(String description) {
        descriptionView.setText(StringUtils.fromHtml(description));
    }

    @Override
    public void setImages(List<String> imageUrls) {
        // Images replace the web menu: the web view goes, the description and pager show, and the
        // pager starts on the first image.
        menuWebView.setVisibility(View.GONE);

        descriptionView.setVisibility(View.VISIBLE);
        pager.setVisibility(View.VISIBLE);

        pagerAdapter = new ImagePagerAdapter(imageUrls, R.layout.pager_item_restaurant_menu);
        initImages(imageUrls, 0);
    }

    @Override
    public void clearContent() {
        orderTextParent.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDetailsLoaded() {
        orderTextParent.setVisibility(View.VISIBLE);
    }

    @Override
    public void showActionText(String text) {
        orderInput.setHint(text);
    }

    @Override
    public void showMenu(String link) {
        descriptionView.setVisibility(View.GONE);
        pager.setVisibility(View.GONE);
        // Stays INVISIBLE until PageWebViewClient reveals it after the page loads.
        menuWebView.setVisibility(View.INVISIBLE);

        PageWebViewClient pageWebViewClient = new PageWebViewClient();

        WebSettings webSettings = menuWebView.getSettings();
        // The menu page is loaded with JavaScript and DOM storage enabled.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        menuWebView.setWebViewClient(pageWebViewClient);
        menuWebView.loadUrl(link);
    }

    @Override
    public void setImagesVisible(boolean flag) {
        super.setImagesVisible(flag);
    }

    @Override
    public void showImageSlider() {
        super.showImageSlider();
    }

    /**
     * Ties the progress bar and the web view's visibility to the loading of the menu page.
     */
    private class PageWebViewClient extends WebViewClient {

        // Navigation away from the loaded menu page is blocked.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Every page start shows progress and hides the web view until the delayed reveal in
            // onPageFinished.
            RestaurantDetailActivity.this.showProgress();
            menuWebView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Reveal the page 3.5 seconds after loading finishes.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RestaurantDetailActivity.this.hideProgress();
                    // The runnable is posted to the web view, so it runs on the main thread after
                    // the delay.
                    menuWebView.setVisibility(View.VISIBLE);
                }
            }, 3500);

            super.onPageFinished(view, url);
        }
    }
}
