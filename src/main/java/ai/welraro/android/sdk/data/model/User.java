/*
 * Holds the user's name, phone, email, city and airport code, built through the nested Builder,
 * which hands itself to the private constructor. Gson fills the fields by their serialized names.
 * After building, only the airport code can change.
 */
package ai.welraro.android.sdk.data.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-up user. It is kept in preferences as JSON, so the serialized names must not change.
 */
@Keep
public class User {

    @SerializedName("name")
    private String name;

    @SerializedName("phone")
    private String phone;

    @SerializedName("email")
    private String email;

    @SerializedName("city")
    private String city;

    @SerializedName("city_airport_code")
    private String cityAirportCode;

    private User(Builder builder) {
        name = builder.name;
        phone = builder.phone;
        email = builder.email;
        city = builder.city;
        cityAirportCode = builder.cityAirportCode;
    }

    public String getName() {
        return name;
    }

    /**
     * The first word of the name, or "" when there is no name.
     */
    public String getFirstName() {
        // Guards against a null name and against one made only of spaces, so neither gives a
        // leading empty word.
        if (name == null || name.trim().isEmpty()) {
            return "";
        }
        // Trimming first keeps leading spaces from giving an empty first element; "  Sam   Lee "
        // becomes "Sam Lee", splits on whitespace runs into "Sam" and "Lee", and returns "Sam".
        return name.trim().split("\\s+")[0];
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getCity() {
        return city;
    }

    public String getCityAirportCode() {
        return cityAirportCode;
    }

    /**
     * This is the only setter, so the airport code can be added or changed without rebuilding the
     * user.
     */
    public void setCityAirportCode(String cityAirportCode) {
        this.cityAirportCode = cityAirportCode;
    }

    /**
     * Has no method for the airport code, which comes only from Builder(User) or from
     * setCityAirportCode on the built user.
     */
    @Keep
    public static class Builder {
        private String name;
        private String phone;
        private String email;
        private String city;
        private String cityAirportCode;

        /**
         * With nothing set, build() gives a user whose fields are all null.
         */
        public Builder() {
        }

        /**
         * Starts from a copy of every field of user, the airport code included.
         */
        public Builder(User user) {
            name = user.name;
            phone = user.phone;
            email = user.email;
            city = user.city;
            cityAirportCode = user.cityAirportCode;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder phone(String phone) {
            this.phone = phone;
            return this;
        }

        public Builder email(String email) {
            this.email = email;
            return this;
        }

        public Builder city(String city) {
            this.city = city;
            return this;
        }

        /**
         * Each call makes a new User from the builder's current values, so one builder can produce
         * several users.
         */
        public User build() {
            return new User(this);
        }
    }
}
