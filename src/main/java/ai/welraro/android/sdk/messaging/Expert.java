/*
 * Holds a chat agent's profile and fetches the current one for a business. get enqueues a Retrofit
 * request and right away reports the agent cached in PrefUtils for that business through
 * OnExpertRetrievalStarted. When the response arrives, the first array element becomes an Expert,
 * which is passed to OnExpertRetrieved and then cached for the next call. Unsuccessful responses
 * and parse errors both end in onFailure. The Parcelable members write and read the fields in one
 * fixed order.
 */
package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.common.ServiceGenerator;
import ai.welraro.android.sdk.data.api.AppApi;
import ai.welraro.android.sdk.data.api.model.Business;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.AndroidUtils;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.internal.Validate;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@Keep
public class Expert implements Parcelable {
    private int id;
    private double rating;
    private String name;
    private String description;
    private String picture;

    /**
     * Gson maps the JSON key full_name to this field.
     */
    @SerializedName("full_name")
    private String fullName;

    private boolean online;
    /**
     * Null when the response had no next_online value.
     */
    private String nextOnline;

    public Expert(int id, double rating, String name, String description, String picture, String fullName, boolean online, String nextOnline) {
        this.id = id;
        this.rating = rating;
        this.name = name;
        this.description = description;
        this.picture = picture;
        this.fullName = fullName;
        this.online = online;
        this.nextOnline = nextOnline;
    }

    public static void get(final Context applicationContext, final Business business, final ExpertRetrievalCallback expertCallback) {

        AppApi service = ServiceGenerator.createService(AppApi.class);

        Callback<JsonArray> callback = new Callback<JsonArray>() {

            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {

                // An unsuccessful response goes to onFailure with a null throwable, so the caller
                // sees the same path as a network error.
                if (!Validate.isResponseSuccessful(response)) {
                    onFailure(call, null);
                    return;
                }

                try {
                    JSONArray jsonArray = new JSONArray(response.body().toString());
                    // Only the first element is used. An empty array makes getJSONObject(0) throw
                    // JSONException, which also ends in onFailure.
                    JSONObject jsonObjectElement = jsonArray.getJSONObject(0);

                    JSONObject fields = jsonObjectElement.getJSONObject("fields");

                    // next_online may be missing from the response
                    String nextOnline = null;
                    if (fields.has("next_online")) {
                        nextOnline = fields.getString("next_online");
                    }

                    // pk supplies the id; the other values come from fields. For example,
                    // display_name becomes name, img becomes picture, and ratings becomes rating.
                    Expert agent = new Expert(jsonObjectElement.getInt("pk"),
                            fields.getDouble("ratings"),
                            fields.getString("display_name"),
                            fields.getString("description"),
                            fields.getString("img"),
                            fields.getString("full_name"),
                            fields.getBoolean("online"),
                            nextOnline);

                    if (expertCallback != null) {
                        expertCallback.OnExpertRetrieved(agent);
                    }

                    // The agent is stored after the callback, and this stored copy is what the
                    // next call to get reports as started.
                    PrefUtils.setAgentForBusiness(applicationContext, business.getId(), agent);
                } catch (JSONException e) {
                    AnalyticUtils.logException(e);
                    onFailure(call, e);
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                if (expertCallback != null) {
                    // The message depends only on connectivity at this moment: the generic text
                    // when a network is available, and the no_network_error string otherwise.
                    if (AndroidUtils.isNetworkAvailable(applicationContext)) {
                        expertCallback.OnExpertRetrievalFailed("Error Occurred");
                    } else {
                        expertCallback.OnExpertRetrievalFailed(applicationContext.getString(R.string.no_network_error));
                    }
                }
            }
        };

        Call<JsonArray> call = service.getOnlineAgents(business.getId());

        call.enqueue(callback);

        // The started callback runs right after enqueue, so the cached agent can be shown while
        // the request is in flight.
        if (expertCallback != null) {
            expertCallback.OnExpertRetrievalStarted(PrefUtils.getAgentForBusiness(applicationContext, business.getId()));
        }
    }

    protected Expert(Parcel in) {
        // Read order must match writeToParcel exactly, starting with nextOnline. online travels as
        // a byte, where nonzero means true.
        nextOnline = in.readString();
        id = in.readInt();
        rating = in.readDouble();
        name = in.readString();
        description = in.readString();
        picture = in.readString();
        fullName = in.readString();
        online = in.readByte() != 0;
    }

    public static final Creator<Expert> CREATOR = new Creator<Expert>() {
        @Override
        public Expert createFromParcel(Parcel in) {
            return new Expert(in);
        }

        @Override
        public Expert[] newArray(int size) {
            return new Expert[size];
        }
    };

    public int getId() {
        return id;
    }

    public double getRating() {
        return rating;
    }

    public String getName() {
        return name;
    }

    public boolean isOnline() {
        return online;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this order must be mirrored in the Parcel constructor.
        dest.writeString(nextOnline);
        dest.writeInt(id);
        dest.writeDouble(rating);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(picture);
        dest.writeString(fullName);
        dest.writeByte((byte) (online ? 1 : 0));
    }
}
