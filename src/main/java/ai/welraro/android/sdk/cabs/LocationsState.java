/*
 * Parcelable state for a location-confirmation step: a message, the candidate LocationInfo list,
 * confirmed addresses, per-location latitude and longitude arrays, search text and flag,
 * gogoMessage and businessId. The lat and long arrays line up by index with locationsInfo. Their
 * getters replace them with zeroed arrays when the length no longer matches the list size. The
 * copy constructor builds independent lists and arrays. writeToParcel and the Parcel constructor
 * must read and write the fields in the same order.
 */
package ai.welraro.android.sdk.cabs;

import ai.welraro.android.sdk.data.api.hsl.LocationInfo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class LocationsState implements Parcelable
{
    private String message;
    private List<LocationInfo> locationsInfo;
    private List<String> confirmedAddresses;
    /**
     * Entry i holds the confirmed coordinate for locationsInfo entry i.
     */
    private double[] confirmedLats;
    private double[] confirmedLongs;
    private String searchedText;
    private boolean fromSearch;
    private String gogoMessage;
    private int businessId;

    public LocationsState(String message,
                          List<LocationInfo> locationsInfo,
                          String gogoMessage,
                          int businessId)
    {
        this.message = message;
        this.locationsInfo = locationsInfo;
        // locationsInfo must be non-null. The address list starts empty with only its capacity
        // reserved, while both coordinate arrays start filled with 0.0.
        this.confirmedAddresses = new ArrayList<>(locationsInfo.size());
        this.confirmedLats = new double[locationsInfo.size()];
        this.confirmedLongs = new double[locationsInfo.size()];
        // A fresh state has an empty search text, and fromSearch is left false.
        this.searchedText = "";
        this.gogoMessage = gogoMessage;
        this.businessId = businessId;
    }

    public LocationsState(LocationsState original)
    {
        this.message = original.getMessage();
        // Lists and the lat and long arrays are copied, so writes to one do not show in the
        // other.
        this.locationsInfo = new ArrayList<>(original.getLocationsInfo());
        this.confirmedAddresses = new ArrayList<>(original.getConfirmedAddresses());
        // Because the copy goes through the getters, a mismatched array is first reset to zeros
        // before it is cloned.
        this.confirmedLats = original.getConfirmedLats().clone();
        this.confirmedLongs = original.getConfirmedLongs().clone();
        this.searchedText = original.getSearchedText();
        this.fromSearch = original.isFromSearch();
        this.gogoMessage = original.getGogoMessage();
        this.businessId = original.getBusinessId();
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public List<LocationInfo> getLocationsInfo()
    {
        return locationsInfo;
    }

    /**
     * If the new list has a different size, the next lat or long getter discards the old
     * coordinates.
     */
    public void setLocationsInfo(ArrayList<LocationInfo> locationsInfo)
    {
        this.locationsInfo = locationsInfo;
    }

    public List<String> getConfirmedAddresses()
    {
        return confirmedAddresses;
    }

    public void setConfirmedAddresses(ArrayList<String> confirmedAddresses)
    {
        this.confirmedAddresses = confirmedAddresses;
    }

    public double[] getConfirmedLats()
    {
        // For example, with 3 locations and an array of length 2, a new double[3] of zeros is
        // returned and the 2 stored values are lost.
        if (confirmedLats.length != getLocationsInfo().size())
            confirmedLats = new double[locationsInfo.size()];
        return confirmedLats;
    }

    public void setConfirmedLats(double[] confirmedLats)
    {
        this.confirmedLats = confirmedLats;
    }

    public double[] getConfirmedLongs()
    {
        if (confirmedLongs.length != getLocationsInfo().size())
            confirmedLongs = new double[locationsInfo.size()];
        return confirmedLongs;
    }

    public void setConfirmedLongs(double[] confirmedLongs)
    {
        this.confirmedLongs = confirmedLongs;
    }

    public String getSearchedText()
    {
        return searchedText;
    }

    public void setSearchedText(String searchedText)
    {
        this.searchedText = searchedText;
    }

    public boolean isFromSearch()
    {
        return fromSearch;
    }

    public void setFromSearch(boolean fromSearch)
    {
        this.fromSearch = fromSearch;
    }

    public String getGogoMessage()
    {
        return gogoMessage;
    }

    public int getBusinessId()
    {
        return businessId;
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so 0 is returned.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.message);
        // The field order here must match the Parcel constructor below one for one.
        dest.writeTypedList(this.locationsInfo);
        dest.writeStringList(this.confirmedAddresses);
        dest.writeDoubleArray(this.confirmedLats);
        dest.writeDoubleArray(this.confirmedLongs);
        dest.writeString(this.searchedText);
        // The boolean is written as a byte, 1 or 0, because the parcel is written here without a
        // boolean call.
        dest.writeByte((byte) (this.fromSearch ? 1 : 0));
        dest.writeString(this.gogoMessage);
        dest.writeInt(this.businessId);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; any byte other than 0 reads as
     * true.
     */
    protected LocationsState(Parcel in)
    {
        this.message = in.readString();
        this.locationsInfo = in.createTypedArrayList(LocationInfo.CREATOR);
        this.confirmedAddresses = in.createStringArrayList();
        this.confirmedLats = in.createDoubleArray();
        this.confirmedLongs = in.createDoubleArray();
        this.searchedText = in.readString();
        this.fromSearch = in.readByte() != 0;
        this.gogoMessage = in.readString();
        this.businessId = in.readInt();
    }

    public static final Parcelable.Creator<LocationsState> CREATOR = new Parcelable.Creator<LocationsState>()
    {
        @Override
        public LocationsState createFromParcel(Parcel source)
        {
            return new LocationsState(source);
        }

        @Override
        public LocationsState[] newArray(int size)
        {
            return new LocationsState[size];
        }
    };

    public String getLocationString(int pos)
    {
        // Reads the arrays directly, without the resizing getters, so pos must be valid for both
        // the list and the arrays. The result is the latitude key and value, a newline, then the
        // longitude key and value.
        return locationsInfo.get(pos).getLatitudeKey() + ": " + confirmedLats[pos]
                + "\n" + locationsInfo.get(pos).getLongitudeKey() + ": " + confirmedLongs[pos];
    }
}
