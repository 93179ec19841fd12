package ai.welraro.android.sdk.internal;

import ai.welraro.android.sdk.common.Common;
import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionModel;
import ai.welraro.android.sdk.data.api.model.ButtonData;
import ai.welraro.android.sdk.data.api.model.TextSmartActionData;
import ai.welraro.android.sdk.data.api.model.carousel.CarouselData;
import ai.welraro.android.sdk.data.api.model.carousel.CarouselItem;

import android.support.annotation.Nullable;

import com.google.gson.Gson;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads HSL messages (JSON with "type", "text" and "data") into smart action models.
 */
public class HslModelParser {

    /**
     * Parses with the SDK's HSL Gson. Returns null when json is not HSL; a payload of an unknown
     * type throws.
     */
    @Nullable
    public static BaseSmartActionModel parse(String json) {
        return parse(Common.getInstance().getGson(), json);
    }

    @Nullable
    public static BaseSmartActionModel parse(Gson gson, String json) {
        try {
            // The format check may throw on a string that is not JSON; that is treated like any
            // other non-HSL text and gives null.
            if (!StringUtils.doesThisStringInHslFormat(json)) {
                return null;
            }
        } catch (JSONException e) {
            return null;
        }
        return gson.fromJson(json, BaseSmartActionModel.class);
    }

    public static List<CarouselItem> parseCarouselItems(BaseSmartActionModel model) {
        // These casts assume the model's type matches its data. Data of another type throws
        // ClassCastException, so check getType first, as getActionables does.
        return ((CarouselData) model.getData()).getCarouselItems();
    }

    public static List<Actionable> parseButtonActionables(BaseSmartActionModel model) {
        return ((ButtonData) model.getData()).getItems();
    }

    @Nullable
    public static List<Actionable> parseTextActionables(BaseSmartActionModel model) {
        return ((TextSmartActionData) model.getData()).getQuickRepliesList();
    }

    /**
     * The actionables a model shows as buttons: the BUTTON items, the TEXT quick replies, or the
     * actionables of every CAROUSEL card; empty for other types.
     */
    public static List<Actionable> getActionables(BaseSmartActionModel model) {
        List<Actionable> actionables = null;
        // Each case handles its own null list. The result is never null, so callers can iterate it
        // without a check.
        switch (model.getType()) {
            case BUTTON:
                actionables = parseButtonActionables(model);
                break;
            case TEXT:
                actionables = parseTextActionables(model);
                break;
            case CAROUSEL:
                actionables = new ArrayList<>();
                // Cards keep their order, and each card's actionables follow the previous card's.
                // A null card list or a card without actionables adds nothing.
                List<CarouselItem> items = parseCarouselItems(model);
                if (items != null) {
                    for (CarouselItem item : items) {
                        if (item.getActionables() != null) {
                            actionables.addAll(item.getActionables());
                        }
                    }
                }
                break;
            default:
                break;
        }
        return actionables != null ? actionables : new ArrayList<Actionable>();
    }
}
