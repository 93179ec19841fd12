/*
 * Holds the SDK's start-up settings: application, server base URL, client id, API key,
 * notification resources, a main activity class, a debug flag and a list of ApiOptions. Values are
 * gathered on the nested Builder, which starts from an Application and has chained setters that
 * each return the same Builder. build() hands the Builder to the package-private constructor,
 * which copies each field once into final fields that the getters read back. The option list is
 * the one value not copied: the built object keeps the same list object the Builder holds.
 */
package ai.welraro.android.sdk;

import ai.welraro.android.sdk.messaging.MessagingActivity;

import android.app.Application;
import android.support.annotation.DrawableRes;
import android.support.annotation.Keep;
import android.support.annotation.RawRes;

import java.util.ArrayList;
import java.util.List;

@Keep
public class InitData {

    private final Application application;
    private final String baseUrl;
    private final String clientId;
    private final String apiKey;
    /**
     * Holds -1 when notificationIconSmall was never called on the Builder, because the Builder
     * constructor sets that default.
     */
    @DrawableRes
    private final int notificationIconSmall;
    @DrawableRes
    private final int notificationIconLarge;
    /**
     * Unlike the icons, the sound gets no -1 default, so an unset value is 0.
     */
    @RawRes
    private final int notificationSound;
    private final Class clientMainActivityClass;
    private final boolean isDebugEnabled;
    private final List<ApiOptions> apiOptionsList;

    InitData(Builder builder) {
        this.application = builder.application;
        this.baseUrl = builder.baseUrl;
        this.clientId = builder.clientId;
        this.apiKey = builder.apiKey;
        // Only the reference is taken. Once the Builder has a list, later apiOptions calls on that
        // Builder, or changes to a list passed to apiOptionsList, also appear here.
        this.apiOptionsList = builder.apiOptionsList;
        this.notificationIconSmall = builder.notificationIconSmall;
        this.notificationIconLarge = builder.notificationIconLarge;
        this.clientMainActivityClass = builder.clientMainActivityClass;
        this.isDebugEnabled = builder.isDebugEnabled;
        this.notificationSound = builder.notificationSound;
    }

    public Application getApplication() {
        return application;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getClientId() {
        return clientId;
    }

    public String getApiKey() {
        return apiKey;
    }

    /**
     * Null when the Builder got neither apiOptionsList nor apiOptions.
     */
    public List<ApiOptions> getApiOptionsList() {
        return apiOptionsList;
    }

    public int getNotificationIconSmall() {
        return notificationIconSmall;
    }

    public int getNotificationIconLarge() {
        return notificationIconLarge;
    }

    public int getNotificationSound() {
        return notificationSound;
    }

    public Class getClientMainActivityClass() {
        return clientMainActivityClass;
    }

    public boolean isDebugEnabled() {
        return isDebugEnabled;
    }

    @Keep
    public static final class Builder {

        Application application;
        String baseUrl;
        String clientId;
        String apiKey;
        List<ApiOptions> apiOptionsList;
        int notificationIconSmall;
        int notificationIconLarge;
        int notificationSound;
        boolean isDebugEnabled;
        Class clientMainActivityClass;

        Class<? extends MessagingActivity> clientMessagingActivityClass;

        public Builder(Application application) {
            this.application = application;

            // -1 marks both icons as unset, while notificationSound keeps the int default 0 and
            // the references stay null.
            notificationIconSmall = notificationIconLarge = -1;
            isDebugEnabled = false;
        }

        public Builder debugEnabled(boolean isDebugEnabled) {
            this.isDebugEnabled = isDebugEnabled;
            return this;
        }

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder clientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder apiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder apiOptionsList(List<ApiOptions> apiOptionsList) {
            this.apiOptionsList = apiOptionsList;
            return this;
        }

        /**
         * Creates the list on first use, so options build up in call order. A list set earlier
         * with apiOptionsList is appended to rather than replaced.
         */
        public Builder apiOptions(ApiOptions apiOption) {
            if (apiOptionsList == null) {
                apiOptionsList = new ArrayList<>();
            }
            apiOptionsList.add(apiOption);

            return this;
        }

        public Builder notificationIconSmall(int notificationIconSmall) {
            this.notificationIconSmall = notificationIconSmall;
            return this;
        }

        public Builder notificationIconLarge(int notificationIconLarge) {
            this.notificationIconLarge = notificationIconLarge;
            return this;
        }

        public Builder notificationSound(int notificationSound) {
            this.notificationSound = notificationSound;
            return this;
        }

        public Builder clientMainActivityClass(Class clientMainActivityClass) {
            this.clientMainActivityClass = clientMainActivityClass;
            return this;
        }

        /**
         * No field is checked here, so a null base URL, client id or key passes straight into the
         * new InitData.
         */
        public InitData build() {
            return new InitData(this);
        }

    }

}
