/*
 * A serializable recharge plan, built either from a JSON object with fixed keys or from a set of
 * field values. Only getters are exposed after construction.
 */
package ai.welraro.android.sdk.recharge;

import com.google.gson.JsonObject;

import java.io.Serializable;

class RechargePlan implements Serializable {
    private int planId;
    private String serviceProvider;
    private String circle;
    private int amount;
    private float rechargeValue;
    private String validity;
    private String description;
    private int categoryId;
    private String category;
    private boolean expired;
    private int validNumDays;

    /**
     * Every key must be present, or the getAs call on the null from get throws; the JSON key
     * "isExpired" fills the expired field.
     */
    RechargePlan(JsonObject json) {
        planId = json.get("planId").getAsInt();

        serviceProvider = json.get("serviceProvider").getAsString();

        circle = json.get("circle").getAsString();

        amount = json.get("amount").getAsInt();

        rechargeValue = json.get("rechargeValue").getAsFloat();

        validity = json.get("validity").getAsString();

        description = json.get("description").getAsString();

        categoryId = json.get("categoryId").getAsInt();
        category = json.get("category").getAsString();

        expired = json.get("isExpired").getAsBoolean();

        validNumDays = json.get("validNumDays").getAsInt();
    }

    /**
     * The public-facing constructors all delegate to the private one. Fields it does not take keep
     * their defaults: serviceProvider and validity are null, rechargeValue is 0, and expired is
     * false.
     */
    RechargePlan(int planId,String category,int categoryId, String circle, int validNumDays) {
        // With no amount given, this overload passes 0 and a null description.
        this(planId,category,categoryId,circle,validNumDays,null,0);
    }

    RechargePlan(int planId,String category,int categoryId, String circle, int validNumDays,int amount) {
        this(planId,category,categoryId,circle,validNumDays,null,amount);
    }

    /**
     * This overload sets a description and leaves amount at 0.
     */
    RechargePlan(int planId,String category,int categoryId, String circle, int validNumDays,String description) {
        this(planId,category,categoryId,circle,validNumDays,description,0);
    }

    private RechargePlan(int planId,String category,int categoryId, String circle, int validNumDays,String description,int amount) {
        this.planId = planId;
        this.category = category;
        this.categoryId = categoryId;
        this.circle = circle;
        this.validNumDays = validNumDays;
        this.amount = amount;
        this.description = description;
        this.amount = amount;
    }


    int getPlanId() {
        return planId;
    }

    String getServiceProvider() {
        return serviceProvider;
    }

    String getCircle() {
        return circle;
    }

    int getAmount() {
        return amount;
    }

    float getRechargeValue() {
        return rechargeValue;
    }

    String getValidity() {
        return validity;
    }

    String getDescription() {
        return description;
    }

    int getCategoryId() {
        return categoryId;
    }

    String getCategory() {
        return category;
    }

    boolean isExpired() {
        return expired;
    }

    int getValidNumDays() {
        return validNumDays;
    }
}
