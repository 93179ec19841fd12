/*
 * Full-screen image pager with an order or chat text box, opened either as a single-image viewer
 * through start or as a result-returning screen that carries an image list and order text.
 * onCreate reads the intent extras, builds the ImagePagerAdapter and hands the list to initImages,
 * which sets pageIndex and pageCount before the base class wires the ViewPager. The business id
 * chooses the exit path: -1 returns the typed text to the caller as an activity result, and any
 * other id sends it as a chat message. Download and share first pass a storage permission check,
 * and its request codes 2001 and 2002 are matched again in onRequestPermissionsResult.
 */
package ai.welraro.android.sdk.details;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.common.WelraroTextWatcher;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.PermissionHelper;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.internal.UIUtils;
import ai.welraro.android.sdk.internal.Validate;
import ai.welraro.android.sdk.messaging.ChatService;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class FullScreenMenuActivity extends ImageCarouselActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
        View.OnClickListener {

    protected ImageView pagerLeftButton;
    protected ImageView pagerRightButton;
    protected TextView pageIndicator;
    protected ImageView sendButton;
    protected EditText orderInput;
    protected RelativeLayout carouselLayout;

    private int pageCount;
    private int businessId;

    /**
     * Shows the send button only when the text has a non-blank character; "  " trims to empty, so
     * the button stays hidden.
     */
    protected WelraroTextWatcher textWatcher = new WelraroTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (String.valueOf(s).trim().length() == 0) {
                sendButton.setVisibility(View.INVISIBLE);
            } else {
                sendButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Wraps the single url in a one-element list under the extra that onCreate reads, so onCreate
     * takes its single-image branch; a business id other than -1 makes the send button post a chat
     * message.
     */
    public static void start(Context context, String imageUrl, int businessId) {
        Intent intent = new Intent(context, FullScreenMenuActivity.class);
        List<String> imageList = new ArrayList<>();
        imageList.add(imageUrl);
        intent.putStringArrayListExtra("intent_extra_images_url_list", (ArrayList<String>) imageList);
        intent.putExtra("intent_extra_key_business_id", businessId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses call this and then set their own layout, so everything bound here has to be
        // bound again there.
        setContentView(R.layout.welraro_activity_full_screen_menu);

        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.hide();
        }

        pageIndicator = (TextView) findViewById(R.id.pager_current_index);

        carouselLayout = (RelativeLayout) findViewById(R.id.layout_manual_carousel);
        pagerRightButton = (ImageView) findViewById(R.id.restaurant_pager_right);
        pagerLeftButton = (ImageView) findViewById(R.id.restaurant_pager_left);

        sendButton = (ImageView) findViewById(R.id.restaurant_order_send);
        sendButton.setColorFilter(ContextCompat.getColor(this, R.color.welraro_color_primary));

        orderInput = (EditText) findViewById(R.id.restaurant_order_text);
        orderInput.addTextChangedListener(textWatcher);

        findViewById(R.id.menu_download).setOnClickListener(this);
        findViewById(R.id.menu_share).setOnClickListener(this);

        pager = (ViewPager) findViewById(R.id.multi_image_view_pager);

        Intent intent = getIntent();

        if (intent != null) {
            String orderText = intent.getStringExtra("intent_extra_restaurant_order");

            if (!TextUtils.isEmpty(orderText)) {
                orderInput.setText(orderText);
                // Places the cursor after the restored text so typing continues at its end.
                orderInput.setSelection(orderText.length());
            }

            List<String> imageList = intent.getStringArrayListExtra("intent_extra_images_url_list");
            // Defaults to the first page when no position extra is present.
            int position = intent.getIntExtra("intent_extra_key_position", 0);

            if (imageList != null) {

                // With exactly one image, setImagesVisible(true) sets the carousel controls GONE.
                if (imageList.size() == 1) {
                    setImagesVisible(true);
                }

                // The adapter must exist before initImages, because setupPager in the base class
                // attaches pagerAdapter to the pager.
                pagerAdapter = new ImagePagerAdapter(imageList, R.layout.pager_item_full_menu);
                initImages(imageList, position);
            }


            LinearLayout rootLayout = (LinearLayout) findViewById(R.id.root_view);

            // -1 marks no business: the screen gets a white background, and onSendButtonClick
            // returns the text as a result instead of sending a chat message.
            businessId = intent.getIntExtra("intent_extra_key_business_id", -1);
            if (businessId > -1) {
                rootLayout.setBackgroundColor(Color.BLACK);
                orderInput.setHint(getString(R.string.message_hint));
            } else {
                rootLayout.setBackgroundColor(Color.WHITE);
            }

        }

    }

    @Override
    protected void onImagePageChanged() {
        updatePageIndicator();
        // A null pager tag marks this screen's own pager; a pager tagged "Carousel" is logged by
        // the base class instead, under Carousel_Details.
        if (pager.getTag() == null) {
            AnalyticUtils.logCarouselDetailPageActivity("Image_Swiped", "Carousel_Photos");
        }
    }

    protected void initImages(List<String> imageUrls, int position) {
        // pageCount and pageIndex are set before updatePageIndicator reads them and before
        // setupPager, whose page listener keeps pageIndex current from then on. Example: 4 urls at
        // position 2 format the indicator with 3 and 4 and show both arrows.
        this.imageUrls = imageUrls;
        pageCount = imageUrls.size();
        pageIndex = position;
        updatePageIndicator();
        setupPager(position);
    }

    public void onSendButtonClick(View view) {
        String message = orderInput.getText().toString();
        if (Validate.notNullNonEmpty(message)) {
            // With no business, the raw text goes back to the caller with RESULT_OK under the
            // order extra; otherwise it is sent through ChatService to the business looked up by
            // id. Either way the screen closes, and text that fails Validate.notNullNonEmpty does
            // nothing.
            if (businessId == -1) {
                Intent intent = new Intent();
                intent.putExtra("intent_extra_restaurant_order", message);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                ChatService.sendMessage(new Chat(message, DataHelper.getBusiness(businessId), 1));
                finish();
            }
        }
    }

    public void showPreviousMenu(View view) {
        // Relies on pageIndex, which onPageSelected keeps in step with the pager.
        pager.setCurrentItem(pageIndex - 1);
    }

    public void showNextMenu(View view) {
        pager.setCurrentItem(pageIndex + 1);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menu_download) {
            // Each button uses its own request code so that onRequestPermissionsResult can resume
            // the right action once the user answers.
            if (PermissionHelper.checkPermission(this, 2001)) {
                downloadCurrentImage();
                if (pager.getTag() == null) {
                    AnalyticUtils.logCarouselDetailPageActivity("Photo_Downloaded", "Carousel_Photos");
                }
            }

        } else if (v.getId() == R.id.menu_share) {
            if (PermissionHelper.checkPermission(this, 2002)) {
                shareCurrentImage();
                if (pager.getTag() == null) {
                    AnalyticUtils.logCarouselDetailPageActivity("Photo_Shared", "Carousel_Photos");
                }
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Back always returns RESULT_CANCELED but still carries the typed text, so the caller can
        // keep an unsent order.
        Intent intent = new Intent();
        intent.putExtra("intent_extra_restaurant_order", orderInput.getText().toString());
        setResult(RESULT_CANCELED, intent);
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        if (requestCode == 2001 || requestCode == 2002) {
            // Counts as granted only when exactly one result came back and it is
            // PERMISSION_GRANTED; code 2002 then shares and 2001 downloads.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == 2002) {
                    shareCurrentImage();
                } else {
                    downloadCurrentImage();
                }
                AnalyticUtils.logPermissionAnalytics("Storage", "Permission_Granted");
            } else {
                // When the system will no longer show a rationale, the denial is logged as
                // permanent, and the settings screen opens unless PrefUtils reports this as the
                // first rationale run for this class.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AnalyticUtils.logPermissionAnalytics("Storage", "Permission_Denied_Permanently");
                    if (!PrefUtils.isFirstRunRationale(this, FullScreenMenuActivity.class.getSimpleName())) {
                        UIUtils.openPermissionSettings(this, "Storage");
                    }

                } else {
                    AnalyticUtils.logPermissionAnalytics("Storage", "Permission_Denied");
                }
            }
        } else {
            // Any other request code goes to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected void setImagesVisible(boolean flag) {
        // true sets the carousel GONE and false only makes it INVISIBLE; showImageSlider makes it
        // VISIBLE again.
        if (flag) {
            carouselLayout.setVisibility(View.GONE);
        } else {
            carouselLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void updatePageIndicator() {
        // The indicator shows a 1-based page number: pageIndex 0 of 5 pages formats with 1 and 5.
        String indexText = getString(R.string.menu_pager_indicator_text, pageIndex + 1, pageCount);
        pageIndicator.setText(indexText);

        // The first page hides the left arrow and the last page hides the right arrow; the
        // first-page test runs first.
        if (pageIndex == 0) {
            pagerLeftButton.setVisibility(View.INVISIBLE);
            pagerRightButton.setVisibility(View.VISIBLE);
        } else if (pageIndex == pageCount - 1) {
            pagerRightButton.setVisibility(View.INVISIBLE);
            pagerLeftButton.setVisibility(View.VISIBLE);
        } else {
            pagerLeftButton.setVisibility(View.VISIBLE);
            pagerRightButton.setVisibility(View.VISIBLE);
        }
    }

    protected void showImageSlider() {
        carouselLayout.setVisibility(View.VISIBLE);
    }
}
