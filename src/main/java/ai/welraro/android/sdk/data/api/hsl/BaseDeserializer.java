/*
 * Shared Gson deserialization for Actionable and its subclasses. initActionable copies the scalar
 * fields from the JSON object onto an instance the caller has already created. It then asks
 * PayloadTypeMapper which payload kind applies and deserializes the nested "payload" object as the
 * matching class through the Gson context. A subclass's deserialize calls it, so one routine
 * decides the payload class for all of them.
 */
package ai.welraro.android.sdk.data.api.hsl;

import ai.welraro.android.sdk.data.api.model.tabbedList.TabbedListTextOnlyPayload;

import android.support.annotation.Keep;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

@Keep
public abstract class BaseDeserializer<T extends Actionable> implements JsonDeserializer<T> {
    protected final void initActionable(JsonElement json, T actionable, JsonDeserializationContext context) {
        // json must be a JsonObject, and any other element makes this cast throw
        // ClassCastException.
        JsonObject object = (JsonObject) json;
        actionable.type = context.deserialize(object.getAsJsonPrimitive("type"), Actionable.ActionType.class);
        actionable.uri = context.deserialize(object.getAsJsonPrimitive("uri"), Actionable.Uri.class);
        // actionable_text and is_default must be present, because get returns null for a missing
        // key and the chained call then throws; location_required below is optional and stays
        // false when absent.
        actionable.actionable_text = object.get("actionable_text").getAsString();
        actionable.is_default = object.get("is_default").getAsInt();
        JsonElement locationRequired = object.get("location_required");
        if (locationRequired != null) {
            actionable.location_required = locationRequired.getAsBoolean();
        }
        // This runs only after type and uri are set, because the mapper receives the partly filled
        // actionable and anything it reads must already be in place.
        PayloadTypeMapper.PayloadType payloadType = PayloadTypeMapper.resolvePayloadType(actionable);
        // A missing "payload" key gives null here, and Gson returns null when deserializing a null
        // element, so the payload then stays null.
        JsonObject payloadObject = json.getAsJsonObject().getAsJsonObject("payload");
        // Each case names a concrete class so that the nested object's extra fields are read; for
        // example, CAROUSEL_DETAILS yields a CarouselPayload. A mapper value with no case here
        // leaves payload unset.
        switch (payloadType) {
            case DEFAULT:
                actionable.payload = context.deserialize(payloadObject, BasePayload.class);
                break;
            case CAROUSEL_DETAILS:
                actionable.payload = context.deserialize(payloadObject, CarouselPayload.class);
                break;
            case ID_BASED:
                actionable.payload = context.deserialize(payloadObject, IdBasedPayload.class);
                break;
            case MESSAGE_BASED:
                actionable.payload = context.deserialize(payloadObject, MessageBasedPayload.class);
                break;
            case URL_BASED:
                actionable.payload = context.deserialize(payloadObject, UrlBasedPayload.class);
                break;
            case SHARE_PAYLOAD:
                actionable.payload = context.deserialize(payloadObject, SharePayload.class);
                break;
            case MOVIE_DETAILS:
                actionable.payload = context.deserialize(payloadObject, MovieDetailsPayload.class);
                break;
            case TAB_LIST_TEXT_ONLY:
                actionable.payload = context.deserialize(payloadObject, TabbedListTextOnlyPayload.class);
                break;
            case SHOPPING_DETAIL:
                actionable.payload = context.deserialize(payloadObject, OptionsUrlPayload.class);
                break;
            case SHOPPING_DEFAULT:
                actionable.payload = context.deserialize(payloadObject, ShoppingDefaultPayload.class);
                break;
            case BUSINESS_BASED:
                actionable.payload = context.deserialize(payloadObject, BusinessBasedPayload.class);
                break;
            case PACKAGENAME_BASED:
                actionable.payload = context.deserialize(payloadObject, PackageBasedPayload.class);
                break;
            case LOCATION_BASED:
                actionable.payload = context.deserialize(payloadObject, LocationBasedPayload.class);
                break;
            case LOCATIONS_BASED:
                actionable.payload = context.deserialize(payloadObject, LocationsBasedPayload.class);
                break;
            case LINK:
                actionable.payload = context.deserialize(payloadObject, LinkPayload.class);
                break;
        }
    }
}
