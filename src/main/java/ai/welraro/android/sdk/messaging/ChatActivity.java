/*
 * Chat screen built on MessagingActivity. launch opens it from a banner item, and onCreate turns
 * on three inherited display flags.
 */
package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.hsl.BusinessBasedPayload;
import ai.welraro.android.sdk.data.api.model.Business;
import ai.welraro.android.sdk.data.api.model.banner.BannerItem;
import ai.welraro.android.sdk.data.api.model.carousel.CarouselModel;
import ai.welraro.android.sdk.data.local.DataHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;

import com.google.gson.Gson;

import java.util.ArrayList;

@Keep
public class ChatActivity extends MessagingActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.welraro_activity_chat;
    }

    public static void launch(
            final Activity appContext,
            final BannerItem carousel,
            final String source
    ) {

        // A null banner item starts nothing.
        if (carousel != null) {
            // The payload must be a BusinessBasedPayload with at least one item and a via name
            // that DataHelper resolves, because the business id, the first item and the Gogo meta
            // fields are all read to build the intent.
            BusinessBasedPayload businessBasedPayload = ((BusinessBasedPayload) carousel.getActionables().getPayload());
            ArrayList<CarouselModel> item = businessBasedPayload.getItems();
            Business business = DataHelper.getBusiness(businessBasedPayload.getViaName());

            Intent intent = new Intent(appContext, ChatActivity.class);
            intent.putExtra("intent_extra_key_business_id", business.getId());
            intent.putExtra("GogoMessage", carousel.getGogoMeta().getMessage());
            intent.putExtra("GogoMessageType", carousel.getGogoMeta().getMsg_type());
            // Only the first carousel item is passed on, as a Gson JSON string under
            // "carouselMessage".
            intent.putExtra("carouselMessage", new Gson().toJson(item.get(0), CarouselModel.class));
            intent.putExtra("intent_extra_source", source);
            appContext.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These are set after super.onCreate returns, so nothing done inside super.onCreate sees
        // them.
        addTaskboxIfAnHourPassed = true;
        addTaskboxOnChannelLaunch = true;
        showToolbarSubtitle = true;
    }
}
