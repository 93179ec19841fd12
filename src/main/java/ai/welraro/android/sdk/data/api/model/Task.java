/*
 * Represents a task offered by a business. It is loaded from a database row by column position and
 * written back by getContentValues under named columns, and the Gson names map JSON keys onto the
 * same fields. validInUserCity decides from the stored city list whether the task applies to a
 * user's city.
 */
package ai.welraro.android.sdk.data.api.model;

import ai.welraro.android.sdk.internal.AnalyticUtils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.support.annotation.Keep;
import android.support.annotation.VisibleForTesting;

import com.google.gson.annotations.SerializedName;

@Keep
public class Task {

    private int id;
    @SerializedName("business_id")
    private int businessId;
    @SerializedName("business_name")
    private String businessName;
    @SerializedName("resource_uri")
    private String resourceUri;
    private String message;
    private String question;
    @SerializedName("city_list")
    private String cityList;
    private boolean active;

    @SuppressWarnings("unused")
    @SerializedName("is_eligible")
    private boolean isEligible;

    @SerializedName("short_hand")
    private String shortHand;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("modified_at")
    private String modifiedAt;
    @SerializedName("form_id")
    private String formId;
    private int relevance;

    @SuppressWarnings("unused")
    @SerializedName("android_icon_name")
    @VisibleForTesting
    private String androidIconName;

    @SuppressWarnings("unused")
    @SerializedName("android_icon_url")
    private String androidIconUrl;

    @SuppressWarnings("unused")
    @SerializedName("location_required")
    private boolean locationRequired;

    @SerializedName("is_taskbox_supported")
    private boolean isTaskboxSupported;

    @SuppressWarnings("unused")
    @SerializedName("is_tasklist_supported")
    private boolean isTasklistSupported;

    @SuppressWarnings("unused")
    @SerializedName("tasklist_priority")
    private int taskListPriority;

    /**
     * The cursor must already be on the row to read; setTask fills the fields from it.
     */
    public Task(Cursor c) {
        setTask(c);
    }

    public String getFormId() {
        return formId;
    }

    /**
     * Reads columns by fixed position, 0 to 19, so the query's column order must match the order
     * used here. A CursorIndexOutOfBoundsException at any step is logged and stops the reading,
     * leaving the remaining fields at their defaults.
     */
    private void setTask(Cursor cursor) {
        try {
            // This is read first and trimmed; a null question stays null.
            String question = cursor.getString(6);
            this.question = question != null ? question.trim() : null;
            this.id = cursor.getInt(0);
            this.active = cursor.getInt(3) > 0;
            this.businessId = cursor.getInt(1);
            this.businessName = cursor.getString(2);
            this.createdAt = cursor.getString(4);
            this.modifiedAt = cursor.getString(5);
            this.relevance = cursor.getInt(7);
            this.resourceUri = cursor.getString(8);
            // If reading column 9 throws, message falls back to the already trimmed question. That
            // fallback is why the question must be read before it.
            try {
                this.message = cursor.getString(9);
            } catch (Exception e) {
                this.message = getQuestion();
            }

            this.cityList = cursor.getString(10);
            this.formId = cursor.getString(11);
            this.isEligible = cursor.getInt(12) > 0;
            this.shortHand = cursor.getString(13);
            this.androidIconName = cursor.getString(14);
            this.androidIconUrl = cursor.getString(15);
            // Column 16 is read only when a column named location_required exists; otherwise the
            // flag is false.
            this.locationRequired = cursor.getColumnIndex("location_required") != -1 && cursor.getInt(16) > 0;

            this.isTaskboxSupported = cursor.getInt(17) > 0;
            this.isTasklistSupported = cursor.getInt(18) > 0;
            this.taskListPriority = cursor.getInt(19);
        } catch (CursorIndexOutOfBoundsException e) {
            AnalyticUtils.logException(e);
        }
    }


    /**
     * The table's column names differ from the JSON names, for example cities, icon_name and
     * task_list_priority.
     */
    public ContentValues getContentValues() {
        final ContentValues cv = new ContentValues();
        cv.put("active", active);
        cv.put("business_id", businessId);
        cv.put("business_name", businessName);
        cv.put("created_at", createdAt);
        cv.put("_id", id);
        cv.put("modified_at", modifiedAt);
        cv.put("question", question);
        cv.put("relevance", relevance);
        cv.put("resource_uri", resourceUri);
        cv.put("message", message);
        cv.put("cities", cityList);
        cv.put("form_id", formId);
        cv.put("is_eligible", isEligible);
        cv.put("short_hand", shortHand);
        cv.put("icon_name", androidIconName);
        cv.put("icon_url", androidIconUrl);
        cv.put("location_required", locationRequired);
        cv.put("is_taskbox_supported", isTaskboxSupported);
        cv.put("is_tasklist_supported", isTasklistSupported);
        cv.put("task_list_priority", taskListPriority);
        return cv;
    }

    /**
     * False when no city list is set. "ALL", in any letter case, accepts every city, including a
     * null one. Otherwise the user's city only has to appear as a substring, so the list "A,BC"
     * accepts both BC and B.
     */
    public boolean validInUserCity(String userCity) {
        return getCityList() != null && (getCityList().equalsIgnoreCase("ALL") || (userCity != null && getCityList().contains(userCity)));
    }

    public String getQuestion() {
        return question;
    }

    public int getId() {
        return id;
    }

    public boolean isActive() {
        return active;
    }

    public int getBusinessId() {
        return businessId;
    }

    public String getMessage() {
        return message;
    }

    public String getCityList() {
        return cityList;
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getShortHand() {
        return shortHand;
    }

    public String getAndroidIconUrl() {
        return androidIconUrl;
    }

    public boolean isLocationRequired() {
        return locationRequired;
    }

    public boolean isTasklistSupported() {
        return isTasklistSupported;
    }
}
