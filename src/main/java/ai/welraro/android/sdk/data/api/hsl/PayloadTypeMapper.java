/*
 * Maps an action's type, and for APP_ACTION also its uri, to a PayloadType value that names which
 * payload shape its data takes. Only APP_ACTION consults the uri, and every other mapped type
 * decides alone. Any unmapped pair yields null, so callers must handle a missing mapping.
 */
package ai.welraro.android.sdk.data.api.hsl;

/**
 * Class to keep association for {@link Actionable.Uri} and {@link Actionable.ActionType} with
 * respective {@link PayloadType}
 */
public class PayloadTypeMapper {

    /**
     * PayloadType of className which can be associated with type or uri of Payload.
     */
    public enum PayloadType {
        /**
         * Each constant is returned by at least one case of resolvePayloadType; DEFAULT covers
         * APP_FEEDBACK and many APP_ACTION uris such as the settings and wallet ones.
         */
        DEFAULT,
        CAROUSEL_DETAILS,
        ID_BASED,
        URL_BASED,
        MESSAGE_BASED,
        MOVIE_DETAILS,
        TAB_LIST_TEXT_ONLY,
        SHOPPING_DETAIL,
        BUSINESS_BASED,
        LOCATION_BASED,
        SHOPPING_DEFAULT,
        PACKAGENAME_BASED,
        LOCATIONS_BASED,
        SHARE_PAYLOAD,
        LINK
    }

    /**
     * @param type: ActionType of payload being processed
     * @param uri: Uri of payload being processed
     * @return PayloadType for the className for given
     * actionType or actionUri, or null if there is no mapping
     */
    public static PayloadType resolvePayloadType(Actionable.ActionType type, Actionable.Uri uri) {
        // A switch on a Java enum throws NullPointerException when type is null, so a null type
        // never reaches the null return.
        switch (type) {
            case FORM_SHOW:
                return PayloadType.ID_BASED;
            case APP_ACTION:
                // Reached only for APP_ACTION, where a null uri throws NullPointerException; for
                // other types uri may be null. Example: APP_ACTION with SHOWTIME_DETAIL returns
                // MOVIE_DETAILS, and with VIDEO_PLAYER or SELF_SERVE_WEB returns URL_BASED.
                switch (uri) {
                    case VIDEO_PLAYER:
                        return PayloadType.URL_BASED;
                    case CAROUSEL_DETAIL:
                        return PayloadType.CAROUSEL_DETAILS;
                    case APP_AUTHENTICATE:
                        return PayloadType.PACKAGENAME_BASED;
                    case CAROUSEL_DEFAULT:
                        return PayloadType.SHOPPING_DEFAULT;
                    case SHOWTIME_DETAIL:
                        return PayloadType.MOVIE_DETAILS;
                    case SHOPPING_CHECKOUT:
                    // Case labels without a return fall through, so SHOPPING_CHECKOUT and
                    // GALLERY_PICKER share DEFAULT.
                    case GALLERY_PICKER:
                        return PayloadType.DEFAULT;
                    case SHOPPING_DETAIL:
                        return PayloadType.SHOPPING_DETAIL;
                    case SEND_LOCATION:
                        return PayloadType.LOCATION_BASED;
                    case SEND_MULTIPLE_LOCATIONS:
                        return PayloadType.LOCATIONS_BASED;
                    case SELF_SERVE_WEB:
                        return PayloadType.URL_BASED;
                    case SELF_SERVE_RECHARGE:
                    case RECHARGE:
                    case REFERRAL:
                    case ELECTRICITY:
                    case DTH:
                    case PROFILE:
                    case WALLET:
                    case WALLET_HISTORY:
                    case TRANSACTION_HISTORY:
                    case SAVED_ADDRESSES:
                    case ANDROID_SETTINGS:
                    case AUTO_START_SETTINGS:
                    case APP_SETTINGS:
                    case BATTERY_OPTIMIZATION_PERMISSION:
                    case OFFERS:
                        return PayloadType.DEFAULT;
                    case CALL:
                        return PayloadType.MESSAGE_BASED;
                    case LINK:
                        return PayloadType.LINK;
                    case LAUNCH_CHANNEL:
                        return PayloadType.BUSINESS_BASED;
                    // Any uri not listed returns null at once rather than falling back to the
                    // outer switch.
                    default:
                        return null;
                }
            case TEXT_ONLY:
                return PayloadType.MESSAGE_BASED;
            case APP_FEEDBACK:
                return PayloadType.DEFAULT;
            case TAB_LIST_TEXT_ONLY:
                return PayloadType.TAB_LIST_TEXT_ONLY;
            case MESSAGE_BAR:
                return PayloadType.ID_BASED;
            case SHARE:
                return PayloadType.SHARE_PAYLOAD;
            case SHARE_RECEIPT:
                return PayloadType.MESSAGE_BASED;
            // Unlisted types break out and reach the null return below.
            default:
                break;
        }
        return null;
    }

    /**
     * @param actionable: Actionable of payload being processed
     * @return PayloadType of className for argument <code>Actionable</code>.
     * @see PayloadTypeMapper#resolvePayloadType(Actionable.ActionType, Actionable.Uri)
     */
    public static PayloadType resolvePayloadType(Actionable actionable) {
        // Delegates with the actionable's type and uri; a null actionable throws
        // NullPointerException here.
        return resolvePayloadType(actionable.getType(), actionable.getUri());
    }
}
