/*
 * Carries sign-up details: an auth type and token, two feature flags, and name, phone, email, city
 * and airport code. A Builder, started from an auth type or from an existing SignUpData, collects
 * the values. build() checks the fields that auth type requires before calling the private
 * constructor, which copies every field. The fields are package-private with no getters, so code
 * in the same package reads them directly.
 */
package ai.welraro.android.sdk;

import ai.welraro.android.sdk.internal.Validate;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep
public final class SignUpData {

    /**
     * Values for the Builder's auth type: basic needs only a name, otp needs name, phone, city and
     * email, and the third needs name, phone and city.
     */
    public static final String AUTH_TYPE_BASIC = "basic";
    public static final String AUTH_TYPE_OTP = "otp";
    public static final String AUTH_TYPE_TOI_SSO = "toi_sso";

    String authType;
    String authToken;

    boolean shouldUseReferralSystem;
    boolean shouldUseSmartWallet;

    String userFullName;
    String userPhone;
    String userEmail;
    String userCity;
    String userCityAirportCode;

    private SignUpData(Builder builder) {
        this.shouldUseSmartWallet = builder.shouldUseSmartWallet;
        this.shouldUseReferralSystem = builder.shouldUseReferralSystem;
        this.userFullName = builder.userFullName;
        this.userPhone = builder.userPhone;
        this.userEmail = builder.userEmail;
        this.userCity = builder.userCity;
        this.userCityAirportCode = builder.userCityAirportCode;
        this.authType = builder.authType;
        this.authToken = builder.authToken;
    }

    /**
     * SOURCE retention keeps this annotation out of class files, so it has no effect at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Keep
    public @interface AuthType {}


    @Keep
    public static final class Builder {

        boolean shouldUseSmartWallet;
        boolean shouldUseReferralSystem;
        String userFullName;
        String userPhone;
        String userEmail;
        String userCity;
        String userCityAirportCode;
        String authType;
        String authToken;

        public Builder(@AuthType String authType) {
            this.authType = authType;
            // Both flags start false, and all strings start null.
            shouldUseReferralSystem = shouldUseSmartWallet = false;
        }

        /**
         * Copies all nine fields so a changed copy can be built, and build() checks the rules
         * again for the copied auth type.
         */
        public Builder(SignUpData signUpData) {
            this.shouldUseSmartWallet = signUpData.shouldUseSmartWallet;
            this.shouldUseReferralSystem = signUpData.shouldUseReferralSystem;
            this.userFullName = signUpData.userFullName;
            this.userPhone = signUpData.userPhone;
            this.userEmail = signUpData.userEmail;
            this.userCity = signUpData.userCity;
            this.userCityAirportCode = signUpData.userCityAirportCode;
            this.authType = signUpData.authType;
            this.authToken = signUpData.authToken;
        }

        public Builder shouldUseSmartWallet(boolean shouldUseSmartWallet) {
            this.shouldUseSmartWallet = shouldUseSmartWallet;
            return this;
        }

        public Builder shouldUseReferralSystem(boolean shouldUseReferralSystem) {
            this.shouldUseReferralSystem = shouldUseReferralSystem;
            return this;
        }

        public Builder userFullName(@NonNull String userFullName) {
            this.userFullName = userFullName;
            return this;
        }

        public Builder authToken(@NonNull String authToken) {
            this.authToken = authToken;
            return this;
        }

        public Builder userPhone(@NonNull String userPhone) {
            this.userPhone = userPhone;
            return this;
        }

        public Builder userEmail(@NonNull String userEmail) {
            this.userEmail = userEmail;
            return this;
        }

        public Builder userCity(@NonNull String userCity) {
            this.userCity = userCity;
            return this;
        }

        public Builder userCityAirportCode(@NonNull String userCityAirportCode) {
            this.userCityAirportCode = userCityAirportCode;
            return this;
        }

        /**
         * For example, Builder(AUTH_TYPE_OTP) with name, phone and city but no email reaches the
         * email check with null, while the same values with AUTH_TYPE_TOI_SSO go straight to the
         * constructor.
         */
        public SignUpData build() {
            //Name is compulsory for all cases
            Validate.notNullNonEmpty(userFullName, true, "SignUpData Builder - User's Name");

            // Anything other than exactly basic, null included, must have phone and city. Null
            // does not equal otp, so email is then not required.
            if(!AUTH_TYPE_BASIC.equals(authType)) {
                //If auth type is not basic, below constraint are compulsory
                Validate.notNullNonEmpty(userPhone, true, "SignUpData Builder - User's Phone");
                Validate.notNullNonEmpty(userCity, true, "SignUpData Builder - User's City");

                if(AUTH_TYPE_OTP.equals(authType)) {
                    //For OTP type, email is required
                    Validate.notNullNonEmpty(userEmail, true, "SignUpData Builder - User's Email");
                }
            }
            return new SignUpData(this);
        }

    }

}
