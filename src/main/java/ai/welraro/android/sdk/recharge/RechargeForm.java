package ai.welraro.android.sdk.recharge;

/**
 * Mutable header row state for the recharge list; fields are written directly by the adapter and
 * holders.
 */
class RechargeForm implements RechargeContract {
    String caption = "";
    String label = "";
    String note = "";
    int viewType;
    int selectedPlanId;
    int selectedCategoryId;
    boolean ready;
    int amount;
    String rechargeType;
    String operator;
    String circle;
    String serviceName;
    String mobile;
    private int operatorId;
    private int circleId;
    boolean loading;

    RechargeForm(int viewType) {
        this.viewType = viewType;
        // -1 for both means no operator or circle is set.
        operatorId = -1;
        circleId = -1;
        loading = false;
    }

    /**
     * Clears selection and text only; amount, mobile, operator, circle and their ids survive a
     * reset.
     */
    void reset() {
        label = "";
        caption = "";
        selectedPlanId = -1;
        note = "";
        selectedCategoryId = -1;
        serviceName = "";
        ready = false;
    }


    int getCircleId() {
        return circleId;
    }

    void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    int getOperatorId() {
        return operatorId;
    }

    void setOperatorId(int operatorId) {
        this.operatorId = operatorId;
    }
}
