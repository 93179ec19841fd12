// Stand-in for Maps' com.google.android.gms.maps.OnMapReadyCallback: receives the map from
// MapFragment.getMapAsync.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
