/*
 * Holds one business entry, built either from a server JSONObject or from a local database row,
 * and turns it back into ContentValues for storage. Both constructors fill the same fields.
 * validInUserCity uses city_list to decide whether the entry applies to a given city.
 */
package ai.welraro.android.sdk.data.api.model;

import ai.welraro.android.sdk.internal.AnalyticUtils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.support.annotation.Keep;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class Business {

    String created_at;
    String modified_at;
    String via_name;
    String name;
    String image_name;
    String city_list;
    String preview_text;
    String task_box_header;
    String image_url;
    boolean active;
    boolean archived;
    int id;
    int order;

    public Business(Cursor cursor) {
        setCompany(cursor);
    }

    /**
     * Each of the thirteen keys is read with getBoolean, getString or getInt, which throw
     * JSONException when a key is missing or has the wrong type, so every key is required.
     */
    public Business(JSONObject messageJObj) throws JSONException {
        createObjectFromJson(messageJObj);
    }

    private void createObjectFromJson(JSONObject jsonObject) throws JSONException {
        this.active = jsonObject.getBoolean("active");
        this.created_at = jsonObject.getString("created_at");
        this.modified_at = jsonObject.getString("modified_at");
        this.id = jsonObject.getInt("id");
        this.preview_text = jsonObject.getString("preview_text");
        this.image_name = jsonObject.getString("image_name");
        this.name = jsonObject.getString("name");
        this.via_name = jsonObject.getString("via_name");
        this.archived = jsonObject.getBoolean("archived");
        this.order = jsonObject.getInt("order");
        this.city_list = jsonObject.getString("city_list");
        this.task_box_header = jsonObject.getString("task_box_header");
        this.image_url = jsonObject.getString("image_url");
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        values.put("_id", id);
        values.put("active", active);
        values.put("image_name", image_name);
        values.put("name", name);
        values.put("via_name", via_name);
        values.put("created_at", created_at);
        values.put("modified_at", modified_at);
        values.put("preview_text", preview_text);
        values.put("archived", archived);
        // order is stored under the sort_order key.
        values.put("sort_order", order);
        values.put("city_list", city_list);
        values.put("task_box_header", task_box_header);
        values.put("image_url", image_url);

        return values;
    }

    /**
     * Positions 0 to 10 are fixed, while task_box_header and image_url are found by name and set
     * to an empty string when the cursor lacks them.
     */
    private void setCompany(Cursor cursor) {

        try {
            id = cursor.getInt(0);
            name = cursor.getString(5);
            image_name = cursor.getString(3);
            via_name = cursor.getString(6);
            preview_text = cursor.getString(7);
            // Any positive value counts as active, but archived needs exactly 1, so a stored 2
            // gives active true and archived false.
            active = cursor.getInt(1) > 0;
            created_at = cursor.getString(2);
            modified_at = cursor.getString(4);
            city_list = cursor.getString(10);
            archived = cursor.getInt(8) == 1;
            order = cursor.getInt(9);

            int idxTaskbox = cursor.getColumnIndex("task_box_header");
            if (idxTaskbox != -1) {
                task_box_header = cursor.getString(idxTaskbox);
            } else {
                task_box_header = "";
            }

            int idxImgUrl = cursor.getColumnIndex("image_url");
            if(idxImgUrl != -1){
                image_url = cursor.getString(idxImgUrl);
            } else {
                image_url = "";
            }

        } catch (CursorIndexOutOfBoundsException exception) {
            // The exception is only logged, so fields read before the failing position keep their
            // values and the rest stay null, false or 0.
            AnalyticUtils.logException(exception);
        }
    }

    public String getName() {
        return name;
    }

    /**
     * Returns true for ALL in any case, or when city_list contains currentCity case-sensitively:
     * for "Mumbai,Pune", "Pune" gives true and "pune" false. A null city_list always gives false.
     */
    public boolean validInUserCity(String currentCity) {
        return getCityList() != null && (getCityList().equalsIgnoreCase("ALL") || (null != currentCity && getCityList().contains(currentCity)));
    }

    public boolean isActive() {
        return active;
    }

    public int getId() {
        return id;
    }

    public String getViaName() {
        return via_name;
    }

    public boolean isArchived() {
        return archived;
    }

    public int getOrder() {
        return order;
    }

    public String getCityList() {
        return city_list;
    }

    public String getTaskboxHeader() {
        return task_box_header;
    }

    public String getImageUrl() {
        return image_url;
    }
}
