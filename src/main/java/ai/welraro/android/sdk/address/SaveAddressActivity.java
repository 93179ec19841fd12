/*
 * Form screen for creating or editing one saved address. It fills its fields from an Address
 * passed in the intent, or starts from a blank one. The user picks a Home, Work or custom tag and
 * can choose a location on the map screen. The form is then validated and sent through
 * AddressHelper.addAddress, and the saved address is returned as the activity result. The address
 * field is the shared state through all of this: it is loaded in onCreate, replaced by the map
 * result with its id kept, written by validateForm and sent by saveAddress. savedNickName drives
 * the duplicate-tag dialogs, and saving blocks a second request while one is in flight.
 */
package ai.welraro.android.sdk.address;

import ai.welraro.android.sdk.Callback;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.SdkBaseActivity;
import ai.welraro.android.sdk.common.WelraroTextWatcher;
import ai.welraro.android.sdk.data.api.model.Address;
import ai.welraro.android.sdk.data.local.AddressDao;
import ai.welraro.android.sdk.image.ImageLoader;
import ai.welraro.android.sdk.image.ImageLoadingOptions;
import ai.welraro.android.sdk.internal.AndroidUtils;
import ai.welraro.android.sdk.internal.StringUtils;
import ai.welraro.android.sdk.internal.UIUtils;
import ai.welraro.android.sdk.internal.Validate;
import ai.welraro.android.sdk.sync.AsyncListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

/**
 * Serves as the listener for both dialog buttons, through onClick(DialogInterface, int), and taps
 * on the four text fields, through onClick(View).
 */
public class SaveAddressActivity extends SdkBaseActivity implements DialogInterface.OnClickListener, View.OnClickListener {

    private TextInputEditText addressField, flatField, landmarkField, pincodeField;
    private TextView locationLabel;
    private RelativeLayout mapPreviewHolder;
    private Button homeButton;
    private Button workButton;
    private Button otherButton;
    private LinearLayout otherTagContainer;
    private EditText otherTagField;
    /**
     * Holds "Home", "Work", a nickname loaded from the intent, or null while Other is chosen;
     * validateForm falls back to it when the custom tag text is blank.
     */
    private String selectedTag;
    private Address address;
    private ProgressDialog progressDialog;
    /**
     * Nickname the address had when the screen opened, or "" when it had none; it is never changed
     * afterwards and decides which duplicate dialog is shown.
     */
    private String savedNickName = "";
    /**
     * True from the start of saveAddress until either callback runs; onSaveButtonClicked ignores
     * taps while it is set.
     */
    private boolean saving = false;

    /**
     * Start {@link SaveAddressActivity} with {@link Address} object needing to be updated
     *
     * @param activity    Caller activity which is used to trigger the Intent to start SaveAddressActivity
     * @param address     {@link Address}
     * @param requestCode requestCode which will be sent as request code with result
     */
    public static void start(@NonNull Activity activity, @Nullable Address address, Integer requestCode) {
        Intent intent = new Intent(activity, SaveAddressActivity.class);
        if (address != null) {
            intent.putExtra("intent_extra_key_address", address);
        }
        if (requestCode != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * The positive button serves both duplicate dialogs: with no saved nickname it is "Yes" on the
     * replace prompt and saves, otherwise it is "OK" on the choose-another-tag prompt and returns
     * the user to the tag field; "No" also returns to the tag field.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (savedNickName.isEmpty()) {
                    saveAddress(address);
                } else {
                    otherTagField.setVisibility(View.VISIBLE);
                    otherTagField.requestFocus();
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                otherTagField.setVisibility(View.VISIBLE);
                otherTagField.requestFocus();
                dialog.dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base activity asks to stop here, no layout is set and no views are bound.
        if (shouldReturnFromOnCreate()) return;

        setContentView(R.layout.welraro_activity_save_address);

        // Without an address extra a blank Address is used, so the rest of the screen can assume
        // address is non-null.
        address = getIntent().getParcelableExtra("intent_extra_key_address");

        if (address == null) {
            address = new Address();
        }

        bindViews();
        setupToolbar();
    }

    private void bindViews() {
        // Rejects input containing surrogate characters (such as emoji) or other symbols
        InputFilter specialCharFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Because the filter returns "" for the whole inserted range, one rejected
                // character discards the entire chunk; pasting "Flat 3" followed by an emoji
                // inserts nothing, while returning null keeps the input unchanged.
                for (int index = start; index < end; index++) {
                    int type = Character.getType(source.charAt(index));

                    if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                        return "";
                    }
                }
                return null;
            }
        };
        addressField = (TextInputEditText) findViewById(R.id.address_et);
        addressField.setFilters(new InputFilter[]{specialCharFilter});

        flatField = (TextInputEditText) findViewById(R.id.flat_et);
        flatField.setFilters(new InputFilter[]{specialCharFilter});

        landmarkField = (TextInputEditText) findViewById(R.id.landmark_et);
        landmarkField.setFilters(new InputFilter[]{specialCharFilter});

        otherTagField = (EditText) findViewById(R.id.other_tag_et);
        otherTagField.setFilters(new InputFilter[]{specialCharFilter});

        // The pincode field gets no character filter, unlike the text fields above.
        pincodeField = (TextInputEditText) findViewById(R.id.pincode_et);

        otherTagContainer = (LinearLayout) findViewById(R.id.other_tag_et_container);

        homeButton = (Button) findViewById(R.id.address_home_button);
        workButton = (Button) findViewById(R.id.address_work_button);
        otherButton = (Button) findViewById(R.id.address_other_button);

        locationLabel = (TextView) findViewById(R.id.lebel_pick_your_location);
        // The location label starts disabled and is enabled by the flat-number watcher below.
        locationLabel.setEnabled(false);

        mapPreviewHolder = (RelativeLayout) findViewById(R.id.linearLayout_map_preview_Holder);

        flatField.setOnClickListener(this);
        addressField.setOnClickListener(this);
        landmarkField.setOnClickListener(this);
        pincodeField.setOnClickListener(this);

        // The location label and the map preview can only be used while the flat number is
        // non-empty; clearing the field disables them again.
        flatField.addTextChangedListener(new WelraroTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    locationLabel.setEnabled(true);
                    mapPreviewHolder.setClickable(true);

                } else {
                    mapPreviewHolder.setClickable(false);
                    locationLabel.setEnabled(false);
                }
            }
        });

        if (address != null) {
            // When there is no formatted address the area field is hidden, though its text is
            // still set to that value.
            if (!Validate.notNullNonEmpty(address.getFormattedAddress())) {
                addressField.setVisibility(View.GONE);
            }
            addressField.setText(address.getFormattedAddress());
            flatField.setText(address.getFlatNo());
            landmarkField.setText(address.getLandmark());
            pincodeField.setText(address.getPincode());
            if (address.getNickName() != null) {
                savedNickName = address.getNickName();
                selectedTag = address.getNickName();
                clearTagSelection();
                // Only the exact strings "Home" and "Work" select those buttons; any other
                // nickname, including "", selects Other and is shown in the custom tag field.
                switch (address.getNickName()) {
                    case "Home":
                        homeButton.setSelected(true);
                        break;
                    case "Work":
                        workButton.setSelected(true);
                        break;
                    default:
                        otherButton.setSelected(true);
                        otherTagContainer.setVisibility(View.VISIBLE);
                        otherTagField.setText(address.getNickName());
                        break;
                }
            }
            // The preview is drawn only when a latitude is known.
            if (address.getLatitude() != null)
                loadMapPreview(address.getLatitude(), address.getLongitude());
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Add Address");
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        // The toolbar's up arrow acts the same as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Home and Work clear the custom tag text so that validateForm falls back to selectedTag;
     * Other sets selectedTag to null so that typed text becomes required.
     */
    public void onSelectAddressTag(@NonNull View view) {
        int viewId = view.getId();

        if (viewId == R.id.address_home_button) {
            if (otherTagContainer.getVisibility() != View.GONE) {
                otherTagContainer.setVisibility(View.GONE);
            }

            selectedTag = "Home";
            hideKeyboard();
            otherTagField.setText("");
            clearTagSelection();
            homeButton.setSelected(true);
            AddressHelper.logAddressActivity("Address_Tag_Selected", "Address_Form", AddressHelper.INVALID_FIELD);

        } else if (viewId == R.id.address_work_button) {

            if (otherTagContainer.getVisibility() != View.GONE) {
                otherTagContainer.setVisibility(View.GONE);
            }
            selectedTag = "Work";
            hideKeyboard();
            otherTagField.setText("");
            clearTagSelection();
            workButton.setSelected(true);
            AddressHelper.logAddressActivity("Address_Tag_Selected", "Address_Form", AddressHelper.INVALID_FIELD);

        } else if (viewId == R.id.address_other_button) {
            clearTagSelection();
            otherButton.setSelected(true);
            otherTagContainer.setVisibility(View.VISIBLE);
            otherTagField.requestFocus();
            selectedTag = null;
            AddressHelper.logAddressActivity("Address_Tag_Selected", "Address_Form", AddressHelper.INVALID_FIELD);
        }
    }

    /**
     * Steps run in order: network check, in-flight guard, then validateForm, which writes the
     * chosen nickname into address before the duplicate check reads it.
     */
    public void onSaveButtonClicked(@NonNull View view) {
        if (AndroidUtils.isNetworkAvailable(this)) {
            if (!saving && validateForm()) {
                String newNickName = address.getNickName();
                // The address's own id is passed as a string, and a non-zero result is treated as
                // another address already holding this nickname.
                int existingId = AddressDao.findIdByNickname(newNickName, String.valueOf(address.getId()));
                // Example: a new address tagged "Work" while another address holds "Work" gets the
                // Yes/No replace dialog; an address opened as "Home" and saved as "Home" skips the
                // check and saves directly.
                if (!newNickName.equals(savedNickName) && existingId != 0) {
                    String dupAddressMsg = "<b>" + address.getNickName();

                    if (savedNickName.isEmpty()) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                        alertDialogBuilder.setMessage(StringUtils.fromHtml(dupAddressMsg + "</b> already exist. Do you wish to replace ?"));
                        alertDialogBuilder.setPositiveButton("Yes", this);
                        alertDialogBuilder.setNegativeButton("No", this);
                        alertDialogBuilder.show();
                    } else if (!address.getNickName().equals(savedNickName)) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                        alertDialogBuilder.setMessage(StringUtils.fromHtml(dupAddressMsg + "</b> already exist. Please choose a new Tag."));
                        alertDialogBuilder.setPositiveButton("OK", this);
                        alertDialogBuilder.show();
                    }
                } else {
                    saveAddress(address);
                }
            }
        } else {
            Toast.makeText(SaveAddressActivity.this, R.string.no_network_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The parameter shadows the field: the toast is chosen by the field's id, 0 meaning a new
     * save, and the parameter is returned in the result.
     */
    private void onAddressSaved(Address address) {
        AddressHelper.logAddressActivity("Address_Saved", "Address_Form", AddressHelper.INVALID_FIELD);
        if (this.address.getId() == 0) {
            Toast.makeText(SaveAddressActivity.this, R.string.save_success_prompt,
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(SaveAddressActivity.this, R.string.edit_success_prompt,
                    Toast.LENGTH_SHORT).show();
        }

        Intent intent = new Intent();
        intent.putExtra("intent_extra_key_address", address);
        // The result uses the same extra key as start, so the caller can read it back the same
        // way.
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showProgress(String message) {
        progressDialog = UIUtils.showProgressDialog(this, message);
    }

    /**
     * Does nothing when no view has focus.
     */
    void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    void clearTagSelection() {
        homeButton.setSelected(false);
        workButton.setSelected(false);
        otherButton.setSelected(false);
    }

    /**
     * Opens the map screen to pick a location, starting from the current address position if known.
     *
     * @param view the clicked view
     */
    public void getLocationFromMap(View view) {
        if (AndroidUtils.isNetworkAvailable(this)) {
            if (address != null && address.getLatitude() != null && !address.getLongitude().trim().isEmpty()) {
                LatLng location = new LatLng(Double.parseDouble(address.getLatitude()), Double.parseDouble(address.getLongitude()));
                SelectAddressActivity.start(this, 1, location, address.getFormattedAddress());
            } else {
                SelectAddressActivity.start(this, 1, null, null);
            }
        } else {
            Toast.makeText(SaveAddressActivity.this, R.string.no_network_error, Toast.LENGTH_SHORT).show();
        }
        // The event is logged even when the network check fails and nothing is opened.
        AddressHelper.logAddressActivity("Map_View_Entered", "Address_Form", AddressHelper.INVALID_FIELD);
    }

    /**
     * Accepts a result carrying the query-result extra from any request. The returned address
     * replaces the current one but keeps its id; for example, editing id 42 stays an update of 42
     * in addAddress.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && data.hasExtra("intent_extra_query_result")) {
            Address previous = address;
            address = data.getParcelableExtra("intent_extra_query_result");
            address.setId(previous.getId());
                if(address.getLatitude() != null) {
                    loadMapPreview(address.getLatitude(), address.getLongitude());
            }

            // The area field is shown again even if bindViews hid it, and the location label is
            // hidden once a place is picked.
            addressField.setVisibility(View.VISIBLE);
            addressField.setText(address.getFormattedAddress());
            pincodeField.setText(address.getPincode());
            locationLabel.setVisibility(View.GONE);
            landmarkField.requestFocus();
        }
    }

    /**
     * Requests a static map image with a marker at latitude,longitude. On success the background
     * is cleared; on failure it shows the no-location colour.
     */
    private void loadMapPreview(String latitude, String longitude){
        String mapPreviewImageUrl = "http://maps.googleapis.com/maps/api/staticmap" +
                "?center= " +
                "&size=656x160&zoom=17&markers=scale:2|color:red|" +
                latitude + "," + longitude;

        final ImageView mapPreview = (ImageView) findViewById(R.id.img_map_preview);
        ImageLoadingOptions options = new ImageLoadingOptions.Builder().load(mapPreviewImageUrl).build();

        ImageLoader.downloadInto(mapPreview, options, new AsyncListener<Drawable>() {
            @Override
            public void onResponse(@Nullable Drawable response) {
                // 0 is the fully transparent colour value, which removes any fallback background.
                mapPreview.setBackgroundColor(0);
            }

            @Override
            public void onError(WelraroException exception) {
                mapPreview.setBackgroundColor(ContextCompat.getColor(SaveAddressActivity.this,
                        R.color.welraro_address_no_location_bg));
            }
        });

    }

    /**
     * Checks run in a fixed order and stop at the first failure, which gets focus and an error:
     * flat number, area, pincode, then tag. Only when all checks pass are the form values copied
     * into address and true returned.
     */
    private boolean validateForm() {

        if (flatField.getText() != null && !flatField.getText().toString().trim().isEmpty()) {
            if (addressField.getText().toString().trim().isEmpty()) {
                locationLabel.setFocusableInTouchMode(true);
                locationLabel.requestFocus();
                locationLabel.setError(getResources().getString(R.string.error_area_missing));
                return false;

            } else if (addressField.getVisibility() == View.VISIBLE && addressField.getText().toString().trim().isEmpty()) {
                addressField.requestFocus();
                addressField.setError(getResources().getString(R.string.error_area_missing_wrong));

            } else if (pincodeField.getText().toString().trim().isEmpty() || pincodeField.getText().toString().trim().length() != 6) {
                pincodeField.requestFocus();
                pincodeField.setError(getResources().getString(R.string.error_pincode_invalid));

            } else if (selectedTag == null && otherTagField.getText().toString().trim().isEmpty()) {
                // Triggers the Other button's click handling before flagging the empty tag field.
                findViewById(R.id.address_other_button).performClick();
                otherTagField.setError(getResources().getString(R.string.error_details_missing));

            } else {
                if (address != null) {
                    // Typed tag text takes priority over selectedTag; after Home or Work the text
                    // has been cleared, so their name is used.
                    if (!otherTagField.getText().toString().trim().isEmpty()) {
                        address.setNickName(otherTagField.getText().toString().trim());
                    } else {
                        address.setNickName(selectedTag);
                    }
                    // Area text is stored as both the area and the formatted address.
                    String flatNum = cleanAddressPart(flatField.getText().toString().trim());
                    String areaStr = cleanAddressPart(addressField.getText().toString().trim());
                    String landmark = cleanAddressPart(landmarkField.getText().toString().trim());
                    address.setFlatNo(flatNum);
                    address.setArea(areaStr);
                    address.setFormattedAddress(areaStr);
                    address.setLandmark(landmark);
                    address.setPincode(pincodeField.getText().toString().trim());

                    hideKeyboard();
                }
                return true;
            }
        } else {
            flatField.requestFocus();
            flatField.setError(getResources().getString(R.string.error_details_missing));
        }
        return false;
    }

    /**
     * Guards the case where no progress dialog was ever shown.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void showToast(String toastMessage) {
        Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        // Receives taps on the four text fields registered in bindViews.
        logFieldEdited(view.getId());
    }

    /**
     * Logs an analytics event when one of the address fields is tapped.
     */
    private void logFieldEdited(int id) {
        // The flat field logs the hint string resource as its name, while the other fields log
        // fixed names.
        if (id == R.id.flat_et) {
            AddressHelper.logAddressActivity("Address_Field_Edited", "Address_Form", getString(R.string.flat_no_text_hint));
        } else if (id == R.id.address_et) {
            AddressHelper.logAddressActivity("Address_Field_Edited", "Address_Form", "Area");

        } else if (id == R.id.landmark_et) {
            AddressHelper.logAddressActivity("Address_Field_Edited", "Address_Form", "Landmark");

        } else if (id == R.id.pincode_et) {
            AddressHelper.logAddressActivity("Address_Field_Edited", "Address_Form", "Pincode");
        }
    }

    /**
     * The saving flag is set before the request and cleared in both callbacks. A false result
     * shows an error toast and leaves the form open, while true finishes the screen through
     * onAddressSaved.
     */
    private void saveAddress(final Address address) {
        saving = true;
        if (address.getId() == 0) {
            showProgress("Saving your address");
        } else {
            showProgress("Updating your address");
        }

        AddressHelper.addAddress(address, new Callback<Boolean>() {
                    @Override
                    public void success(Boolean response) {
                        saving = false;
                        if (response) {
                            onAddressSaved(address);
                        } else {
                            showToast(getString(R.string.oops));
                        }
                        dismissProgress();
                    }

                    @Override
                    public void failure(WelraroException exception) {
                        saving = false;
                        dismissProgress();
                        showToast(getString(R.string.oops));
                    }
                });
    }

    /**
     * Does a single pass that turns each non-overlapping ",," into ",", then drops one trailing
     * comma; for example, "12,,,A," becomes "12,,A,", then "12,,A".
     */
    private String cleanAddressPart(String address) {
        String cleanText = address.replace(",,", ",");
        if (cleanText.endsWith(",")) {
            return cleanText.substring(0, cleanText.length() - 1);
        }
        return cleanText;
    }
}
