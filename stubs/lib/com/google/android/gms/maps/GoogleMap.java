// Stand-in for Maps' com.google.android.gms.maps.GoogleMap. No map is drawn (the Maps service is not
// rebuilt); the map only keeps its camera position, and every camera move updates it and tells the
// camera-move listener, as a real move would.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class GoogleMap {
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private final UiSettings uiSettings = new UiSettings();
    private OnCameraMoveListener onCameraMoveListener;
    private boolean myLocationEnabled;

    GoogleMap() {
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
        if (onCameraMoveListener != null) {
            onCameraMoveListener.onCameraMove();
        }
    }

    /** No animation without a drawn map: the camera moves at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    /** Removes markers and shapes; the stand-in draws none. */
    public void clear() {
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only stores the flag; Maps' GoogleMap throws SecurityException when the location
        // permission is missing.
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }
}
