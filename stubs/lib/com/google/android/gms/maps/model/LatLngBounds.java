// Stand-in for the Maps value class com.google.android.gms.maps.model.LatLngBounds: a box between a
// south-west and a north-east corner. When southwest.longitude > northeast.longitude the box
// crosses the 180th meridian.
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * No equals or hashCode here, unlike Maps' LatLngBounds.
 */
public final class LatLngBounds implements Parcelable {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        // Unlike Maps, a south-west corner north of the north-east corner gets no
        // IllegalArgumentException.
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng point) {
        return southwest.latitude <= point.latitude && point.latitude <= northeast.latitude
                && containsLongitude(point.longitude);
    }

    private boolean containsLongitude(double lng) {
        if (southwest.longitude <= northeast.longitude) {
            return southwest.longitude <= lng && lng <= northeast.longitude;
        }
        return southwest.longitude <= lng || lng <= northeast.longitude;
    }

    /** The smallest box holding this one and the point; the narrower way round wins in longitude. */
    public LatLngBounds including(LatLng point) {
        double south = Math.min(southwest.latitude, point.latitude);
        double north = Math.max(northeast.latitude, point.latitude);
        double west = southwest.longitude;
        double east = northeast.longitude;
        double lng = point.longitude;
        if (!containsLongitude(lng)) {
            // Degrees to travel eastwards from the east edge, or westwards from the west edge
            double eastGrowth = eastwardDistance(east, lng);
            double westGrowth = eastwardDistance(lng, west);
            if (eastGrowth <= westGrowth) {
                east = lng;
            } else {
                west = lng;
            }
        }
        return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
    }

    private static double eastwardDistance(double from, double to) {
        return ((to - from) % 360.0 + 360.0) % 360.0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(southwest.latitude);
        dest.writeDouble(southwest.longitude);
        dest.writeDouble(northeast.latitude);
        dest.writeDouble(northeast.longitude);
    }

    public static final Creator<LatLngBounds> CREATOR = new Creator<LatLngBounds>() {
        @Override
        public LatLngBounds createFromParcel(Parcel source) {
            LatLng sw = new LatLng(source.readDouble(), source.readDouble());
            LatLng ne = new LatLng(source.readDouble(), source.readDouble());
            return new LatLngBounds(sw, ne);
        }

        @Override
        public LatLngBounds[] newArray(int size) {
            return new LatLngBounds[size];
        }
    };

    /** Collects points and builds the smallest box holding them all. */
    public static final class Builder {
        private final List<LatLng> points = new ArrayList<>();

        public Builder include(LatLng point) {
            points.add(point);
            return this;
        }

        /** @throws IllegalStateException if no point was included */
        public LatLngBounds build() {
            if (points.isEmpty()) {
                throw new IllegalStateException("no included points");
            }
            double south = 90.0, north = -90.0;
            List<Double> lngs = new ArrayList<>();
            for (LatLng p : points) {
                south = Math.min(south, p.latitude);
                north = Math.max(north, p.latitude);
                lngs.add(p.longitude);
            }
            // The box in longitude leaves out the widest empty gap between neighbouring points,
            // going round the circle.
            Collections.sort(lngs);
            int n = lngs.size();
            double widestGap = -1;
            int gapEnd = 0;
            for (int i = 0; i < n; i++) {
                double from = lngs.get(i);
                double to = lngs.get((i + 1) % n);
                double gap = i + 1 < n ? to - from : to + 360.0 - from;
                if (gap > widestGap) {
                    widestGap = gap;
                    gapEnd = (i + 1) % n;
                }
            }
            double west = lngs.get(gapEnd);
            double east = lngs.get((gapEnd + n - 1) % n);
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
