/*
 * Holds one postal address with coordinates and converts it between four forms. It reads and
 * writes local database rows through the Cursor constructor and getContentValues. It reads and
 * writes Android parcels through the Parcel constructor and writeToParcel. It builds a Gson
 * JsonObject through getAsJsonObject and a one-line display string through getDisplayableAddress.
 * The SerializedName annotations map snake_case JSON keys onto the camelCase fields. Every value
 * except the int id is kept as a string, including coordinates, pincode and active.
 */
package ai.welraro.android.sdk.data.api.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

@Keep
public class Address implements Parcelable {

    @SerializedName("nickname")
    private String nickName;

    @SerializedName("flat_no")
    private String flatNo;

    private String area;

    @SerializedName("formatted_address")
    private String formattedAddress;

    private String landmark;

    @SerializedName("modified_at")
    private String modifiedAt;

    @SerializedName("created_at")
    private String createdAt;

    private String city;
    private String pincode;
    private String state;
    private String country;
    private String active;
    private String lat;
    private String lng;
    /**
     * Read from cursor position 1 and from the parcel as an int; getContentValues writes it under
     * both _id and id.
     */
    private int id;

    public Address() {
    }

    public Address(Cursor cursor) {
        setAddress(cursor);
    }

    /**
     * Reads values in exactly the order writeToParcel writes them, with id as the seventh value,
     * read as an int. Adding or moving a field in one method without the other shifts every later
     * value into the wrong field.
     */
    protected Address(Parcel in) {
        active = in.readString();
        area = in.readString();
        city = in.readString();
        country = in.readString();
        flatNo = in.readString();
        formattedAddress = in.readString();
        id = in.readInt();
        landmark = in.readString();
        lat = in.readString();
        lng = in.readString();
        nickName = in.readString();
        pincode = in.readString();
        state = in.readString();
        createdAt = in.readString();
        modifiedAt = in.readString();
    }

    /**
     * Reads by fixed positions and never touches position 0: id comes from 1, then active through
     * state come from 2 to 15, in the same order as their keys follow id in getContentValues. The
     * query feeding this cursor must return columns in exactly that layout, or values land
     * silently in the wrong fields.
     */
    private void setAddress(Cursor cursor) {
        id = cursor.getInt(1);
        active = cursor.getString(2);
        area = cursor.getString(3);
        city = cursor.getString(4);
        country = cursor.getString(5);
        createdAt = cursor.getString(6);
        flatNo = cursor.getString(7);
        formattedAddress = cursor.getString(8);
        landmark = cursor.getString(9);
        lat = cursor.getString(10);
        lng = cursor.getString(11);
        modifiedAt = cursor.getString(12);
        nickName = cursor.getString(13);
        pincode = cursor.getString(14);
        state = cursor.getString(15);
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        // id goes under both _id and id, while setAddress reads it back only from position 1.
        values.put("_id", id);
        values.put("id", id);
        values.put("active", active);
        values.put("area", area);
        values.put("city", city);
        values.put("country", country);
        values.put("created_at", createdAt);
        values.put("flat_no", flatNo);
        values.put("formatted_address", formattedAddress);
        values.put("landmark", landmark);
        values.put("lat", lat);
        values.put("lng", lng);
        values.put("modified_at", modifiedAt);
        values.put("nickname", nickName);
        values.put("pincode", pincode);
        values.put("state", state);

        return values;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(active);
        dest.writeString(area);
        dest.writeString(city);
        dest.writeString(country);
        dest.writeString(flatNo);
        dest.writeString(formattedAddress);
        dest.writeInt(id);
        dest.writeString(landmark);
        dest.writeString(lat);
        dest.writeString(lng);
        dest.writeString(nickName);
        dest.writeString(pincode);
        dest.writeString(state);
        dest.writeString(createdAt);
        dest.writeString(modifiedAt);
    }

    /**
     * Android looks up this public static CREATOR field to rebuild Address objects from a parcel;
     * createFromParcel delegates to the protected Parcel constructor.
     */
    public static final Creator<Address> CREATOR = new Creator<Address>() {
        public Address createFromParcel(Parcel source) {
            return new Address(source);
        }

        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLatitude() {
        return lat;
    }

    public String getLongitude() {
        return lng;
    }

    public String getArea() {
        return area;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    /**
     * Builds "flatNo, landmark, formattedAddress pincode", e.g. "12, Near Park, Main Road 400001".
     * Landmark and pincode are left out when null or empty, and a null flatNo prints as "null".
     */
    public String getDisplayableAddress() {
        StringBuilder sb = new StringBuilder();
        sb.append(flatNo).append(", ");
        if (landmark != null && !landmark.isEmpty()) {
            sb.append(landmark).append(", ");
        }
        sb.append(formattedAddress);
        if (pincode != null && !pincode.isEmpty()) {
            sb.append(" ").append(pincode);
        }

        return sb.toString();
    }

    /**
     * A null address throws NullPointerException on the first field access. The object carries
     * only the eleven location fields, leaving out id, active, created_at and modified_at. Gson's
     * addProperty stores a null field as JSON null.
     */
    public static JsonObject getAsJsonObject(Address address) {
        JsonObject object = new JsonObject();
        object.addProperty("lat", address.lat);
        object.addProperty("lng", address.lng);
        object.addProperty("nickname", address.nickName);
        object.addProperty("landmark", address.landmark);
        object.addProperty("formatted_address", address.formattedAddress);
        object.addProperty("area", address.area);
        object.addProperty("flat_no", address.flatNo);
        object.addProperty("city", address.city);
        object.addProperty("pincode", address.pincode);
        object.addProperty("state", address.state);
        object.addProperty("country", address.country);

        return object;
    }

    public String getFlatNo() {
        return flatNo;
    }

    public String getLandmark() {
        return landmark;
    }

    public String getPincode() {
        return pincode;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setFlatNo(String flatNo) {
        this.flatNo = flatNo;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    /**
     * The leading newline puts each address on its own line when several are printed together;
     * createdAt and modifiedAt are left out.
     */
    public String toString() {
        return "\nAddress{" +
                "active='" + active + '\'' +
                ", area='" + area + '\'' +
                ", city='" + city + '\'' +
                ", country='" + country + '\'' +
                ", flatNo='" + flatNo + '\'' +
                ", formattedAddress='" + formattedAddress + '\'' +
                ", id=" + id +
                ", landmark='" + landmark + '\'' +
                ", lat='" + lat + '\'' +
                ", lng='" + lng + '\'' +
                ", nickName='" + nickName + '\'' +
                ", pincode='" + pincode + '\'' +
                ", state='" + state + '\'' +
                '}';
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Latitude and longitude are stored in lat and lng unparsed, so any string is accepted.
     */
    public void setLatitude(String latitude) {
        this.lat = latitude;
    }

    public void setLongitude(String longitude) {
        this.lng = longitude;
    }

    public void setState(String state) {
        this.state = state;
    }
}
