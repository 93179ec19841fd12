// Stand-in for Places' com.google.android.gms.location.places.Place: a picked place (name, address,
// position), parcelable so that a place picker can hand it back in its result Intent.
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

/**
 * Unlike the Places library, where Place is an interface with many more getters, this stub is a
 * concrete parcelable class that holds only a name, an address and a position.
 */
public final class Place implements Parcelable {
    private final CharSequence name;
    private final CharSequence address;
    private final LatLng latLng;

    public Place(CharSequence name, CharSequence address, LatLng latLng) {
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    public CharSequence getName() {
        return name;
    }

    public CharSequence getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        TextUtils.writeToParcel(name, dest, flags);
        TextUtils.writeToParcel(address, dest, flags);
        dest.writeParcelable(latLng, flags);
    }

    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel source) {
            CharSequence name = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(source);
            CharSequence address = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(source);
            LatLng latLng = source.readParcelable(LatLng.class.getClassLoader());
            return new Place(name, address, latLng);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };
}
