/*
 * Lets the user pick an address by panning a map or searching for a place, and returns it to the
 * caller as an API address model. Camera moves, search results and the user's own location all
 * lead to reverseGeocode. It shows a spinner, cancels any running LocationAddressTask and starts a
 * new one, whose callback fills the address bar through showAddress or showAddressUnavailable.
 * onStart launches LocationActivity once with request code 3, onActivityResult stores the location
 * it returns, and onResume then moves the camera there and geocodes it. An optional
 * caller-supplied point and text stay in use until the first geocoding camera move clears
 * previousLatLng.
 */
package ai.welraro.android.sdk.address;

import ai.welraro.android.sdk.WelraroSingleton;
import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.SdkBaseActivity;
import ai.welraro.android.sdk.common.ReverseGeoCodeLocationCallback;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.PermissionHelper;
import ai.welraro.android.sdk.location.LocationActivity;
import ai.welraro.android.sdk.location.LocationAddressTask;
import ai.welraro.android.sdk.location.LocationUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SelectAddressActivity
    extends SdkBaseActivity
    implements View.OnClickListener, GoogleMap.OnCameraMoveListener, OnMapReadyCallback {

    /**
     * skipNextCameraMove suppresses exactly one onCameraMove geocode after a search result.
     * locationReceived is true only between a location result and the next onPause.
     * locationRequested keeps LocationActivity to one launch per instance. searchOpen blocks a
     * second autocomplete until a result arrives. addressResolved gates the select button.
     * addressUnavailable makes cancel handling run once until onResume resets it.
     */
    private boolean                                 skipNextCameraMove    = false,
                                                    locationReceived      = false,
                                                    locationRequested     = false,
                                                    searchOpen            = false,
                                                    addressResolved,
                                                    addressUnavailable    = false;
    private GoogleMap                               map;
    /**
     * currentLatLng is the latest camera target or searched point and is copied onto the chosen
     * address. myLocationLatLng is the device location. While previousLatLng is non-null,
     * showAddress displays the caller's text instead of geocoded text.
     */
    private LatLng                                  currentLatLng,
                                                    myLocationLatLng,
                                                    previousLatLng;
    private Address                                 selectedAddress;
    private ProgressBar                             progressIndicator;
    private ImageButton                             selectButton;
    private TextView                                addressText;
    private FloatingActionButton                    myLocationButton;
    /**
     * Only the newest task is kept, so cancelGeocode can stop it before a replacement starts.
     */
    private LocationAddressTask                     geocodeTask = null;
    /**
     * Name of the searched place, passed once to formatAddress and then cleared in showAddress.
     */
    private String                                  pendingPlaceName;
    /**
     * Kept until the geocode callback so a failed lookup can fall back to the place's own address.
     */
    private Place                                   selectedPlace;
    /**
     * When non-null, formatAddress returns this text as is. It is set from the caller's text in
     * showAddress and is cleared at the start of each geocode callback.
     */
    private String                                  previousAddressText,
                                                    formattedAddressOverride = null;

    /**
     * Opens Activity for selecting address from map.
     * If you want map to open on your custom location, both latLng and formattedAddress
     * should be non-null.
     *
     * @param requestCode request code delivered back to {@link android.app.Activity#onActivityResult(int, int, Intent)}
     */
    public static void start(@NonNull Activity context, int requestCode, @Nullable LatLng latLng, @Nullable String formattedAddress) {
        Intent intent = new Intent(context, SelectAddressActivity.class);
        // Both extras are added only together, and onCreate checks just the coordinate key, so a
        // lone coordinate or lone text is dropped here.
        if (latLng != null && formattedAddress != null) {
            intent.putExtra("previousLatLng", latLng);
            intent.putExtra("previousFormattedAddress", formattedAddress);
        }
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Request code 1 comes from openPlaceSearch and 3 from the LocationActivity launch in onStart.
     * searchOpen is reset for any result, including a cancelled search, so the search box can be
     * tapped again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        searchOpen = false;
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    Place place = PlaceAutocomplete.getPlace(this, data);
                    // A place without coordinates or with a blank address is ignored, and the map
                    // and address bar stay as they were.
                    if (place.getLatLng() != null && place.getAddress() != null && !place.getAddress().toString().trim().isEmpty()) {
                        pendingPlaceName = place.getName().toString();
                        // The animateCamera below triggers onCameraMove, and the flag stops that
                        // move from geocoding the same spot onPlaceSelected already geocodes.
                        skipNextCameraMove = true;
                        currentLatLng = (place.getLatLng());

                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), 15));

                        onPlaceSelected(place);
                        AddressHelper.logAddressActivity(
                            "Address_Search_Result_Tapped",
                            "Address_Map_View",
                            "-1");
                    }
                    // Otherwise user selected invalid place
                    break;

                case 3:
                    // The location is only stored here; the camera move and geocode happen in
                    // onResume, which runs after this result is delivered.
                    updateLocation(WelraroSingleton.INSTANCE.getUserLocation());
                    break;
            }
        }

        // A cancelled location request hides the my-location button and may show the unavailable
        // message.
        if (resultCode == Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case 3:
                    onLocationCancelled();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class asks to stop, no layout is set and no views are bound, so no other
        // view-touching code here should run.
        if (shouldReturnFromOnCreate()) {
            return;
        }

        setContentView(R.layout.welraro_activity_select_address);

        // The extras must be read before bindViews, which shows previousAddressText if it is
        // present.
        if (getIntent().hasExtra("previousLatLng")) {
            previousLatLng = getIntent().getParcelableExtra("previousLatLng");
            previousAddressText = getIntent().getStringExtra("previousFormattedAddress");
        }

        bindViews();
        setupToolbar();
        ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The Up arrow behaves like Back, but it sets RESULT_CANCELED first.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            onBackPressed();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any reverse geocode still pending from reverseGeocode.
        cancelGeocode();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.clear();

        // Camera start priority is the caller's point at zoom 15, then the device location at zoom
        // 15, then a zoom-4 country view.
        if (previousLatLng == null) {
            if (myLocationLatLng == null) {
                // Default map for India
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(20.5937, 78.9629), 4));
            } else {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocationLatLng, 15));
            }
        } else {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(previousLatLng, 15));
        }

        map.setOnCameraMoveListener(this);
    }

    private void bindViews() {
        addressText = (TextView) findViewById(R.id.address_text);
        progressIndicator = (ProgressBar) findViewById(R.id.progress_indicator);
        findViewById(R.id.address_container).setOnClickListener(this);

        selectButton = (ImageButton) findViewById(R.id.select_address_btn);
        myLocationButton = (FloatingActionButton) findViewById(R.id.imageButtonMylocation);

        myLocationButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);

        // The button is hidden without permission; onResume shows it again once a location result
        // arrives.
        if (!PermissionHelper.hasLocationPermission(this)) {
            myLocationButton.setVisibility(View.INVISIBLE);
        }

        // Marking the caller's text as resolved stops onLocationCancelled from replacing it.
        // Selecting still needs a selectedAddress from a geocode.
        if (previousAddressText != null) {
            addressText.setText(previousAddressText);
            addressResolved = true;
        }
    }

    private void setupToolbar() {
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.add_address);

        setSupportActionBar(toolbar);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void updateLocation(@NonNull Location location) {
        myLocationLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        locationReceived = true;
    }

    private void onLocationCancelled() {
        // The flag makes this run once until onResume clears it after a location arrives.
        if (!addressUnavailable) {
            addressUnavailable = true;
            myLocationButton.setVisibility(View.INVISIBLE);
            if (!addressResolved) {
                showAddressUnavailable();
            }
        }
    }

    private void showLoading() {
        // Select stays disabled while a geocode runs; showAddress and showAddressUnavailable both
        // re-enable it.
        selectButton.setEnabled(false);
        addressText.setVisibility(View.INVISIBLE);
        progressIndicator.setVisibility(View.VISIBLE);
    }

    private void showAddress(@NonNull Address address) {
        addressResolved = true;

        // While the caller's point is still active, its text is shown and pinned in
        // formattedAddressOverride, so formatAddress and toApiAddress return the caller's wording.
        if (previousLatLng != null) {
            addressText.setText(previousAddressText);
            formattedAddressOverride = previousAddressText;
        } else {
            // Otherwise the text is built from the geocoded address plus the searched place name,
            // which is used only once.
            addressText.setText(formatAddress(pendingPlaceName, address));
            pendingPlaceName = null;
        }

        addressText.setVisibility(View.VISIBLE);
        progressIndicator.setVisibility(View.GONE);
        selectedAddress = address;

        // The result carries the map's target coordinates rather than the geocoder's, so it
        // reports where the pin points.
        if (currentLatLng != null) {
            selectedAddress.setLatitude(currentLatLng.latitude);
            selectedAddress.setLongitude(currentLatLng.longitude);
        }

        // A missing postal code is taken from the first six-digit run in the formatted text. For
        // example, "Sector 5, 560001" gives "560001", and text without one gives an empty string.
        if (selectedAddress.getPostalCode() == null || selectedAddress.getPostalCode().isEmpty()) {
            selectedAddress.setPostalCode(extractPincode(formatAddress(null, selectedAddress)));
        }

        selectButton.setEnabled(true);
    }

    private void showAddressUnavailable() {
        // Select stays enabled, so a tap reaches onClick and shows the "Please select location"
        // toast.
        addressResolved = false;
        addressText.setText(getResources().getString(R.string.address_unavailable));
        addressText.setVisibility(View.VISIBLE);
        progressIndicator.setVisibility(View.GONE);
        selectButton.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.address_container) {
            // searchOpen prevents a second autocomplete from opening before onActivityResult
            // resets it.
            if (!searchOpen) {
                searchOpen = true;
                openPlaceSearch();
                AddressHelper.logAddressActivity(
                    "Address_Searchbox_Tapped",
                    "Address_Map_View",
                    "-1");
            }

        } else if (id == R.id.select_address_btn) {
            // Both the resolved flag and a geocoded address are needed. Caller text alone is not
            // enough.
            if (addressResolved && selectedAddress != null) {
                Intent intent = new Intent();
                // The caller reads the converted address under this key in its own
                // onActivityResult.
                intent.putExtra("intent_extra_query_result", toApiAddress(selectedAddress));
                setResult(Activity.RESULT_OK, intent);
                finish();
                AddressHelper.logAddressActivity(
                    "Area_Selected",
                    "Address_Map_View",
                    "-1"
                );
            } else {
                Toast.makeText(this, "Please select location", Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.imageButtonMylocation) {
            if (myLocationLatLng != map.getCameraPosition().target)
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocationLatLng, 15));
            AddressHelper.logAddressActivity(
                "My_Location_Tapped",
                "Address_Map_View",
                "-1"
            );
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Get user's current location
        if (!locationRequested) {
            locationRequested = true;
            startActivityForResult(new Intent(this, LocationActivity.class), 3);
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    protected void onResume() {
        super.onResume();

        // The blue location dot is turned on, but the map's built-in button is turned off because
        // the floating button handles re-centering.
        if (PermissionHelper.hasLocationPermission(this) && map != null) {
            map.setMyLocationEnabled(true);
            map.getUiSettings().setMyLocationButtonEnabled(false);
        }

        // Because onPause clears locationReceived, each location result re-centers and geocodes
        // only once, on the first resume after it arrives.
        if (locationReceived) {
            myLocationButton.setVisibility(View.VISIBLE);
            if (map != null) {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocationLatLng, 15));
            }
            reverseGeocode(myLocationLatLng);

            // Resetting the flag lets a later cancelled location request be handled again.
            addressUnavailable = false;
            if (previousLatLng != null) {
                //Clear previousLatLng so that myLocationLatLng is used on further location updates
                previousLatLng = null;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag stops later resumes, such as after the place search, from snapping the
        // map back to the device location.
        locationReceived = false;
    }

    /**
     * Opens an overlay autocomplete with no type filter, biased to LocationUtils' default bounds.
     * The chosen place returns through onActivityResult with request code 1.
     */
    void openPlaceSearch() {
        try {
            AutocompleteFilter filter = new AutocompleteFilter.Builder()
                .setTypeFilter(AutocompleteFilter.TYPE_FILTER_NONE)
                .build();
            Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY)
                .setBoundsBias(LocationUtils.getDefaultBounds())
                .setFilter(filter)
                .build(this);
            startActivityForResult(intent, 1);
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            // Play Services errors are only logged, and no search screen opens.
            AnalyticUtils.logException(e);
        }
    }

    @Override
    public void onCameraMove() {
        // currentLatLng is updated even on a skipped move, so it always matches the current camera
        // target.
        currentLatLng = map.getCameraPosition().target;

        if (!skipNextCameraMove) {
            // A new camera position no longer matches the caller's text, so geocoded text is shown.
            previousLatLng = null;
            reverseGeocode(currentLatLng);
        } else {
            // The skip is one-shot; the next move geocodes again.
            skipNextCameraMove = false;
        }
    }

    private void onPlaceSelected(@NonNull Place place) {
        // Saved for the failure callback, which can build an address from the place's own text.
        selectedPlace = place;
        reverseGeocode(place.getLatLng());
    }

    private void reverseGeocode(@NonNull LatLng latLng) {
        // Loading is shown and the previous task cancelled before starting, so only the newest
        // lookup can update the views.
        showLoading();
        cancelGeocode();

        Location location = new Location("Map");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);

        // Only the success and failure callbacks act; the progress and cancel hooks do nothing.
        geocodeTask = new LocationAddressTask(
            this,
            new ReverseGeoCodeLocationCallback() {
                @Override
                public void onReverseGeoCodeSuccess(Address address) {
                    // The override is cleared first, so showAddress decides again from
                    // previousLatLng whether to pin the caller's text.
                    formattedAddressOverride = null;
                    showAddress(address);
                    selectedPlace = null;
                }

                @Override
                public void onReverseGeoCodeFail() {
                    if (selectedPlace != null) {
                        // Fall back to the selected place's address as the first line
                        Address address = new Address(Locale.getDefault());
                        address.setAddressLine(0, selectedPlace.getAddress().toString());
                        showAddress(address);
                    } else {
                        showAddressUnavailable();
                    }
                    formattedAddressOverride = null;
                    selectedPlace = null;
                }

                //All methods below are just dummies
                @Override
                public void showProgressDialog() {
                }

                @Override
                public void hideProgressDialog() {
                }

                @Override
                public void onReverseGeoCodeCancelled() {
                }
            },
            location
        );
        geocodeTask.execute();
    }

    private void cancelGeocode() {
        if (geocodeTask != null) {
            // cancel(true) is requested on the old task, but the field keeps pointing at it until
            // reverseGeocode replaces it.
            geocodeTask.cancel(true);
        }
    }

    /**
     * When an override is set, placeName and the address are both ignored.
     */
    private String formatAddress(@Nullable String placeName, @NonNull Address address) {
        return formattedAddressOverride != null ?
            formattedAddressOverride :
            LocationUtils.getFormattedAddress(placeName, address);
    }

    private String extractPincode(@NonNull String address) {
        // Returns the first run of six digits found anywhere in the text, or "" when there is
        // none.
        Pattern pattern = Pattern.compile("(\\d{6})");
        Matcher matcher = pattern.matcher(address);

        return matcher.find() ? matcher.group(0) : "";
    }

    /**
     * Builds the API model from the formatted text with the pincode removed. For example, "MG
     * Road, 400001" becomes "MG Road, " and replace drops every copy. The pincode field comes from
     * getPostalCode, which showAddress may have filled.
     */
    private ai.welraro.android.sdk.data.api.model.Address toApiAddress(@NonNull android.location.Address address) {
        String addressStr = formatAddress(null, address),
            pincode = extractPincode(addressStr);

        //To remove pincode from the formatted address
        if (!pincode.isEmpty()) {
            addressStr = addressStr.replace(pincode, "");
        }

        ai.welraro.android.sdk.data.api.model.Address finalAddress = new ai.welraro.android.sdk.data.api.model.Address();
        finalAddress.setArea(address.getSubLocality());
        finalAddress.setCity(address.getLocality());
        finalAddress.setCountry(address.getCountryName());
        finalAddress.setFormattedAddress(addressStr);
        finalAddress.setPincode(address.getPostalCode());
        // Coordinates are sent as decimal strings, which are the currentLatLng values set in
        // showAddress.
        finalAddress.setLatitude(Double.toString(address.getLatitude()));
        finalAddress.setLongitude(Double.toString(address.getLongitude()));
        finalAddress.setState(address.getAdminArea());

        return finalAddress;
    }
}
