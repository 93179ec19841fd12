/*
 * Runs a multi-step feedback flow for an agent conversation: a star-rating screen, then a
 * follow-up screen chosen by the rating, then a thank-you screen. The business id, agent name,
 * source and, when given, a serialized chat arrive as intent extras. The fragments call back into
 * showStepForRating and onFeedbackSubmitted. sendFeedback posts the rating to the server, stores a
 * local "feedbackgiven" chat entry, logs an analytics event and sets feedbackSubmitted, which
 * onFeedbackSubmitted and onStop check before sending again. queryRating and feedbackSubmitted are
 * carried across recreation through the saved instance state.
 */
package ai.welraro.android.sdk.feedback;

import ai.welraro.android.sdk.AnalyticsManager;
import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.SdkBaseActivity;
import ai.welraro.android.sdk.common.ServiceGenerator;
import ai.welraro.android.sdk.data.api.AppApi;
import ai.welraro.android.sdk.data.api.model.Business;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.data.local.ChatStore;
import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.messaging.SmartActionsHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AgentDetailsActivity extends SdkBaseActivity {
    FrameLayout fragmentContainer;
    FragmentManager fragmentManager;
    String agentName;
    Float agentRating;
    /**
     * 0 means no rating chosen yet; onStop and onSaveInstanceState treat any value above 0 as a
     * rating the user picked.
     */
    int queryRating = 0;
    Business business;
    Chat chat;
    /**
     * Set only by sendFeedback, whatever the server result, so a rating already sent is not sent
     * again by onFeedbackSubmitted or onStop.
     */
    boolean feedbackSubmitted = false;
    private String feedbackSource;

    /**
     * No "chat" extra is added here, so chat stays null and sendFeedback's callbacks skip
     * clearFeedbackAction; the source is fixed to "Assistant_Profile".
     */
    public static void startWithBusinessId(Context context, String agentName, int businessId) {
        Intent intent = new Intent(context, AgentDetailsActivity.class);
        intent.putExtra("expert", agentName);
        intent.putExtra("intent_extra_key_business_id", businessId);
        intent.putExtra("intent_extra_source", "Assistant_Profile");
        context.startActivity(intent);
    }

    /**
     * The chat travels as a JSON string; if serialization throws, the activity still starts, just
     * without a chat.
     */
    public static void startFromChat(Context context, Chat chat, String source) {
        Intent intent = new Intent(context, AgentDetailsActivity.class);
        intent.putExtra("expert", chat.getAgentName());
        intent.putExtra("intent_extra_key_business_id", chat.getBusiness().getId());
        intent.putExtra("intent_extra_source", source);
        try {
            intent.putExtra("chat", chat.toJSONString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops before any layout or extra is touched when the base activity's
        // shouldReturnFromOnCreate reports true.
        if(shouldReturnFromOnCreate()) return;
        setContentView(R.layout.welraro_activity_agent_details);

        agentName = getIntent().getStringExtra("expert");
        feedbackSource = getIntent().getStringExtra("intent_extra_source");
        // A missing extra falls back to -1 as the lookup id.
        business = DataHelper.getBusiness(getIntent().getIntExtra("intent_extra_key_business_id", -1));
        agentRating = getIntent().getFloatExtra("agentRating",0);
        // A chat that fails to parse is logged and left null, which only disables the clean-up of
        // the chat's feedback action after sending.
        String chatString = getIntent().getStringExtra("chat");
        if (chatString != null) {
            try {
                chat = new Chat(new JSONObject(chatString));
            } catch (JSONException | NullPointerException e1) {
                AnalyticUtils.logException(e1);
            }
        }
        if (savedInstanceState != null) {
            queryRating = savedInstanceState.getInt("queryRating", 0);
            feedbackSubmitted = savedInstanceState.getBoolean("feedbackSubmitted", false);
        }
        fragmentContainer = (FrameLayout) findViewById(R.id.fragment);
        fragmentManager = getSupportFragmentManager();
        // On recreation the fragment manager restores whichever step was showing, so the rating
        // fragment is added only on first creation.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment, FeedbackRatingFragment.newInstance(business.getName(),agentName));
            fragmentTransaction.commit();
        }
    }

    /**
     * Example: 4 or 5 shows RateAppFragment, or AlreadyRatedFragment if the user already rated,
     * and sends at once; 3 shows ImprovementFragment; anything below 3 shows
     * NegativeFeedbackFragment, and sending then waits for onFeedbackSubmitted or onStop.
     */
    void showStepForRating(int rating) {
        queryRating = rating;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (queryRating > 3) { // good rating: ask for an app rating unless the user already rated
            if (!PrefUtils.hasRated(this)) {
                fragmentTransaction.replace(R.id.fragment, new RateAppFragment());
            } else {
                fragmentTransaction.replace(R.id.fragment, new AlreadyRatedFragment());
            }
            // Good ratings go out immediately with no text; marking them submitted keeps onStop
            // from repeating the send.
            sendFeedback(null);
        } else if (queryRating == 3) {
            fragmentTransaction.replace(R.id.fragment, new ImprovementFragment());
        } else {
            fragmentTransaction.replace(R.id.fragment, new NegativeFeedbackFragment());
        }
        fragmentTransaction.commit();
    }

    /**
     * Shows the thank-you screen first and then sends, unless the rating was already sent (for
     * example by onStop), so the feedback is not sent twice.
     */
    void onFeedbackSubmitted(String feedbackText) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment, new ThankYouFragment());
        fragmentTransaction.commit();
        if (!feedbackSubmitted) {
            sendFeedback(feedbackText);
        }
    }

    /**
     * query_resolved is true for ratings of 3 and above, e.g. 3 gives true and 2 gives false. The
     * request is enqueued asynchronously, so the local entry, flag and analytics below run without
     * waiting for a reply.
     */
    private void sendFeedback(String feedback) {
        boolean queryResolved;
        queryResolved = queryRating >= 3;
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("business_id", business.getId());
        requestBody.addProperty("user_id", PrefUtils.getUserId(this));
        requestBody.addProperty("query_resolved", queryResolved);
        requestBody.addProperty("query_rating", queryRating);
        requestBody.addProperty("feedback", feedback);

        ServiceGenerator.createService(AppApi.class).sendAppFeedback(requestBody).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (chat != null) {
                    clearFeedbackAction();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                AnalyticUtils.logException(t);
                if (chat != null) {
                    clearFeedbackAction();
                }
            }
        });

        // For rating 4 the message reads "{feedbackgiven}{<agent name>}{4}"; the timestamp suffix
        // gives each stored entry its own id.
        Chat thankyouPopupChatObject = new Chat("{feedbackgiven}{" + agentName + "}{" + queryRating + "}", business, 0);
        thankyouPopupChatObject.id = "feedbackgiven_" + System.currentTimeMillis();
        thankyouPopupChatObject.store();
        feedbackSubmitted = true;

        Map<String, Object> analyticsHashMap = new HashMap<>();
        analyticsHashMap.put("Channel_Name", business.getName());
        analyticsHashMap.put("Rating", queryRating);
        analyticsHashMap.put("Feedback_Source", feedbackSource);
        analyticsHashMap.put("Assistant_Name", agentName);
        AnalyticsManager.sendEvent("Feedback_Submitted", analyticsHashMap);
    }

    /**
     * Strips the "{feedback}" marker from the originating chat and persists it, but only when the
     * message's action key is the FEEDBACK action; a NullPointerException from a missing message
     * or key is caught and printed.
     */
    void clearFeedbackAction() {
        try {
            if (SmartActionsHelper.getActionKey(this.chat.MESSAGE) != null && SmartActionsHelper.getActionKey(chat.MESSAGE).equals(SmartActionsHelper.Actions.FEEDBACK.key)) {
                chat.MESSAGE = chat.MESSAGE.replace("{feedback}", "");
                ChatStore.updateChatMessage(chat.id, chat.MESSAGE);
            }
        } catch (NullPointerException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("queryRating", queryRating);
        // onStop sends any chosen rating, so it counts as submitted once the state is restored.
        outState.putBoolean("feedbackSubmitted", feedbackSubmitted || queryRating > 0);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Example: the user picks 2 stars, reaches the negative-feedback screen and leaves without
        // submitting; rating 2 is then sent with null text.
        if (queryRating > 0 && !feedbackSubmitted) {
            sendFeedback(null);
        }
    }
}
