// Stand-in for Maps' com.google.android.gms.maps.CameraUpdate: a camera move for GoogleMap to apply.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
