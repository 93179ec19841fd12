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
    private int rangeStart;
    private int rangeEnd;
    boolean loading;

    RechargeForm(int viewType) {
        this.viewType = viewType;
        // -1 for both bounds means no range is set.
        rangeStart = -1;
        rangeEnd = -1;
        loading = false;
    }

    /**
     * Clears selection and text only; amount, mobile, operator, circle and the range survive a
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


    int getRangeEnd() {
        return rangeEnd;
    }

    void setRangeEnd(int rangeEnd) {
        this.rangeEnd = rangeEnd;
    }

    int getRangeStart() {
        return rangeStart;
    }

    void setRangeStart(int rangeStart) {
        this.rangeStart = rangeStart;
    }
}
