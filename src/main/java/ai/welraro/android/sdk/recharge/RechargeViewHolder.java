/*
 * Runs one recharge form row. It binds a RechargeForm, looks up operator and circle once the phone
 * field reaches 10 characters, loads prepaid plans for that operator and circle, and sends a
 * chosen plan to payment routing. Text watchers, click handlers and network callbacks all read and
 * change the same form object and the plans/planIds arrays, and the callbacks do so when their
 * responses arrive. The watchers dereference rechargeData, so bind must run before any text
 * changes. On proceed, the typed amount is matched against plan amounts to choose a single plan,
 * offer a chooser, or build a top-up plan.
 */
package ai.welraro.android.sdk.recharge;

import ai.welraro.android.sdk.AnalyticsManager;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.Router;
import ai.welraro.android.sdk.common.WelraroTextWatcher;
import ai.welraro.android.sdk.data.api.model.payment.PaymentSmartAction;
import ai.welraro.android.sdk.image.ImageLoader;
import ai.welraro.android.sdk.image.ImageLoadingOptions;
import ai.welraro.android.sdk.image.TransformationFactory;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.internal.Validate;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * View Holder for {@link RechargeForm}
 * View holder is responsible for updating contract data on form actions
 */
class RechargeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    private EditText phoneEditText;
    private TextView operatorText;
    private TextView circleText;
    private EditText amountEditText;
    private RadioButton prepaidRadio;
    private RadioButton postpaidRadio;
    private Button proceedButton;
    /**
     * Plans from the last successful fetchPlans response, in response order; null while a fetch is
     * pending or after one fails.
     */
    private RechargePlan[] plans;
    /**
     * Plan amounts parallel to plans, so planIds[i] is the amount of plans[i]; null from the start
     * of each plan fetch until it succeeds, and onCheckedChanged fetches plans only while it is null.
     */
    private int[] planIds;
    /**
     * operatorIds and operatorNames are parallel resource arrays, and findOperatorId relies on a
     * name and its id sharing an index; circleNames and circleIds work the same way.
     */
    private TypedArray operatorIds;
    private String[] operatorNames;
    private String[] circleNames;
    private TypedArray circleIds;
    private ImageView operatorMore;
    private ImageView circleMore;
    private TextView browseText;
    private RechargeForm rechargeData;
    private boolean radioSelected = false;
    private ProgressBar operatorProgress;
    private ProgressBar circleProgress;

    RechargeViewHolder(View itemView) {
        super(itemView);
        loadIcon((ImageView) itemView.findViewById(R.id.phone_image), "recharge_phone");
        loadIcon((ImageView) itemView.findViewById(R.id.operator_image), "recharge_operator");
        loadIcon((ImageView) itemView.findViewById(R.id.circle_image), "recharge_circle");
        loadIcon((ImageView) itemView.findViewById(R.id.rupee_image), "recharge_rupee");
        phoneEditText = (EditText) itemView.findViewById(R.id.phone_et);
        amountEditText = (EditText) itemView.findViewById(R.id.amount_et);
        operatorText  = (TextView) itemView.findViewById(R.id.recent_item_subtitle);
        operatorMore = (ImageView) itemView.findViewById(R.id.operator_more);
        circleText = (TextView) itemView.findViewById(R.id.circle_tv);
        circleMore = (ImageView) itemView.findViewById(R.id.circle_more);
        // Final so the phone watcher below can clear the prepaid/postpaid choice.
        final RadioGroup radioGroup = (RadioGroup) itemView.findViewById(R.id.radio_type);
        radioGroup.setOnCheckedChangeListener(this);
        // Operator and circle labels change from lookups, dialogs and resets, and re-checking
        // proceed on each change keeps the button in step with them.
        operatorText.addTextChangedListener(subtitleWatcher);
        circleText.addTextChangedListener(subtitleWatcher);
        operatorProgress = (ProgressBar) itemView.findViewById(R.id.progressBar_operator);
        circleProgress = (ProgressBar) itemView.findViewById(R.id.progressBar_circle);
        prepaidRadio = (RadioButton) itemView.findViewById(R.id.prepaid_radio);
        postpaidRadio = (RadioButton) itemView.findViewById(R.id.postpaid_radio);
        browseText = (TextView) itemView.findViewById(R.id.browse_tv);
        browseText.setOnClickListener(this);
        proceedButton = (Button) itemView.findViewById(R.id.proceed_btn);
        proceedButton.setOnClickListener(this);
        itemView.findViewById(R.id.choose_contact_tv).setOnClickListener(this);
        itemView.findViewById(R.id.operator_layout).setOnClickListener(this);
        itemView.findViewById(R.id.circle_layout).setOnClickListener(this);
        postpaidRadio.setOnClickListener(this);
        prepaidRadio.setOnClickListener(this);
        operatorIds = itemView.getContext().getResources().obtainTypedArray(R.array.operator_id);
        circleNames = itemView.getContext().getResources().getStringArray(R.array.circle_name);
        operatorNames = itemView.getContext().getResources().getStringArray(R.array.operator_name);
        circleIds = itemView.getContext().getResources().obtainTypedArray(R.array.circle_id);
        phoneEditText.addTextChangedListener(new WelraroTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher does nothing while ready is set; see bind for when ready is cleared.
                if (rechargeData.ready) {
                    return;
                }
                String operator = operatorText.getText().toString();
                String circle = circleText.getText().toString();
                // Despite the names, these flags are true when the labels still show the
                // placeholder strings, meaning nothing is chosen yet.
                boolean operatorFound = operator.equals(operatorText.getContext().getString(R.string.operator));
                boolean circleFound = circle.equals(circleText.getContext().getString(R.string.circle));
                // Under 10 characters (for example after deleting one digit of a 10-digit number),
                // any real operator or circle is reverted to the placeholders, a picked plan's
                // amount is wiped, and the radio choice is always cleared.
                if (s.length() < 10) {
                    if (!(operatorFound && circleFound)) {
                        resetSelection();
                        if (rechargeData.loading) {
                            amountEditText.setText("");
                            rechargeData.loading = false;
                        }
                    }
                    radioGroup.clearCheck();
                } else {
                    operatorText.setVisibility(View.GONE);
                    circleText.setVisibility(View.GONE);
                    operatorProgress.setVisibility(View.VISIBLE);
                    circleProgress.setVisibility(View.VISIBLE);
                    fetchOperatorInfo(s.toString());
                }
                updateProceedState();
            }
        });
        amountEditText.addTextChangedListener(new WelraroTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (rechargeData.ready) {
                    return;
                }
                // Any amount edit made while ready is not set calls reset on the form before
                // proceed is re-checked.
                rechargeData.reset();
                updateProceedState();
            }
        });
    }

    private void setProceedEnabled(boolean enabled) {
        proceedButton.setEnabled(enabled);
        proceedButton.setClickable(enabled);
    }

    /**
     * Puts both labels back to their placeholders and both ids to -1, which is the unset value
     * that every check in this class tests for. If the lookup spinners are showing, the labels are
     * swapped back in first.
     */
    private void resetSelection() {
        if(operatorProgress.getVisibility() == View.VISIBLE) {
            showLocationFields();
        }
        operatorText.setText(operatorText.getContext().getString(R.string.operator));
        circleText.setText(circleText.getContext().getString(R.string.circle));
        rechargeData.setCircleId(-1);
        rechargeData.setOperatorId(-1);
        rechargeData.reset();
        operatorText.setTextColor(ContextCompat.getColor(operatorText.getContext(), R.color.welraro_text_color_primary));
        circleText.setTextColor(ContextCompat.getColor(operatorText.getContext(), R.color.welraro_text_color_primary));
        operatorMore.setVisibility(View.GONE);
        circleMore.setVisibility(View.GONE);
    }

    /**
     * Loads the named icon URL with source disk caching, tinted with the primary text color.
     */
    private void loadIcon(ImageView imageView, String iconName){
        ImageLoader.downloadInto(imageView,
                new ImageLoadingOptions.Builder()
                        .load(ImageLoader.getImageUrl(iconName))
                        .diskCacheStrategy(ImageLoadingOptions.DiskCacheStrategy.SOURCE)
                        .welraroTransformation(
                                TransformationFactory.getColorFilterTransformation(
                                        imageView.getContext(),
                                        R.color.welraro_text_color_primary
                                ))
                        .build());
    }

    /**
     * A failed HTTP response, a transport failure, or a header status other than 1 each reset the
     * selection. Status 1 fills the operator and circle names and ids from the body fields spName,
     * circle, spId and circleId.
     */
    void fetchOperatorInfo(String mobile) {
        Call<JsonObject> call = RechargeApi.fetchSpAndCircles(mobile);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!Validate.isResponseSuccessful(response)) {
                    resetSelection();
                    return;
                }
                JsonObject object = response.body();
                JsonObject header = object.get("header").getAsJsonObject();
                int status = header.get("status").getAsInt();
                if (status == 1) {
                    JsonObject jsonObject = object.get("body").getAsJsonObject();
                    rechargeData.operator = jsonObject.get("spName").getAsString();
                    rechargeData.circle = jsonObject.get("circle").getAsString();
                    showOperator(rechargeData.operator);
                    showCircle(rechargeData.circle);
                    showLocationFields();
                    if (rechargeData.loading) {
                        amountEditText.setText("");
                    }
                    // Plans are fetched here only if prepaid is already checked; otherwise
                    // onCheckedChanged fetches them when prepaid is chosen later.
                    rechargeData.setCircleId(jsonObject.get("circleId").getAsInt());
                    rechargeData.setOperatorId(jsonObject.get("spId").getAsInt());
                    // This must come after showLocationFields, which hides both arrows.
                    operatorMore.setVisibility(View.VISIBLE);
                    circleMore.setVisibility(View.VISIBLE);
                    if (prepaidRadio.isChecked()) {
                        fetchPlans(rechargeData.getOperatorId(), rechargeData.getCircleId());
                    }
                } else {
                    resetSelection();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                resetSelection();
            }
        });
    }

    private void showOperator(String operatorName) {
        operatorText.setText(operatorName);
        operatorText.setTextColor(Color.parseColor("#222222"));
    }

    private void showCircle(String circleName) {
        circleText.setText(circleName);
        circleText.setTextColor(Color.parseColor("#222222"));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.choose_contact_tv) {
            Activity context = (Activity) v.getContext();
            Intent pickContact = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
            pickContact.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            // Request code 1; the picked contact comes back through the hosting activity's
            // onActivityResult, not through this holder.
            context.startActivityForResult(pickContact, 1);
        } else if (id == R.id.browse_tv) {
            browsePlans();
        } else if (id == R.id.proceed_btn) {
            proceed(v.getContext());
        } else if (id == R.id.operator_layout) {
            showOperatorDialog(v.getContext());
        } else if (id == R.id.circle_layout) {
            showCircleDialog(v.getContext());
        } else if (id == R.id.prepaid_radio || id == R.id.postpaid_radio) {
            // Radio clicks only re-check proceed; the type-specific work happens in
            // onCheckedChanged.
            radioSelected = true;
            updateProceedState();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.prepaid_radio) {
            // planIds is null both before any plan fetch succeeds and while one is in flight, so
            // choosing prepaid in either state starts a fetch.
            if (planIds == null) {
                fetchPlans(rechargeData.getOperatorId(), rechargeData.getCircleId());
            }
            rechargeData.rechargeType = "Prepaid";
            browseText.setVisibility(View.VISIBLE);
            proceedButton.setText(group.getResources().getString(R.string.pay_btn_recharge_text));
        } else if (checkedId == R.id.postpaid_radio) {
            rechargeData.rechargeType = "Postpaid";
            browseText.setVisibility(View.GONE);
            proceedButton.setText(group.getResources().getString(R.string.pay_btn_bill_text));
        }
    }

    /**
     * Clearing plans and planIds before the request makes proceed treat plans as not loaded until
     * this response succeeds.
     */
    void fetchPlans(int spId, int circleId) {
        Call<JsonObject> call = RechargeApi.fetchPlans(circleId, spId);
        plans = null;
        planIds = null;
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Failures are silent here: plans and planIds stay null, as they were cleared
                // when this fetch started.
                if(!Validate.isResponseSuccessful(response)) {
                    return;
                }
                JsonObject object = response.body();
                JsonObject header = object.get("header").getAsJsonObject();
                int status = header.get("status").getAsInt();
                if (status == 1) {
                    JsonObject jsonObject = object.get("body").getAsJsonObject();
                    // Both arrays are sized from planList, so planIds[i] is the amount of
                    // plans[i]; plans with amounts 10, 49, 49 give planIds {10, 49, 49}.
                    int planCount = jsonObject.get("planList").getAsJsonArray().size();
                    JsonArray planList = jsonObject.get("planList").getAsJsonArray();
                    plans = new RechargePlan[planCount];
                    planIds = new int[planCount];
                    for (int i = 0; i < planCount; i++) {
                        RechargePlan plan = new RechargePlan(planList.get(i).getAsJsonObject());
                        plans[i] = plan;
                        planIds[i] = plan.getAmount();
                    }
                }
            }

            // Transport failures leave plans and planIds null, the same as an unsuccessful
            // response.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
            }
        });
    }

    /**
     * Checks, in order, recharge type, then operator, then circle, and shows a toast for the first
     * one missing. Once all pass, it copies the typed phone number into the form and then starts
     * the browse screen with the current names and ids.
     */
    private void browsePlans() {
        if (!Validate.notNullNonEmpty(rechargeData.rechargeType)) {
            Toast.makeText(operatorText.getContext(), "Please select type of recharge", Toast.LENGTH_SHORT).show();
        } else if (operatorText.getText().equals("Operator") || rechargeData.getOperatorId() == -1) {
            Toast.makeText(operatorText.getContext(), "Please select operator", Toast.LENGTH_LONG).show();
        } else if (circleText.getText().equals("Circle") || rechargeData.getCircleId() == -1) {
            Toast.makeText(circleText.getContext(), "Please select circle", Toast.LENGTH_LONG).show();
        } else {
            rechargeData.mobile = phoneEditText.getText().toString();
            BrowsePlanActivity.start(
                (Activity) phoneEditText.getContext(),
                rechargeData.operator,
                rechargeData.getOperatorId(),
                rechargeData.circle,
                rechargeData.getCircleId(),
                2
            );
        }
    }

    /**
     * Picking an operator clears label and caption and maps the name to an id. For prepaid it
     * refetches plans only when a circle id is already set, taking the circle id again from the
     * circle label text rather than from the form.
     */
    private void showOperatorDialog(Context context) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle("Select Operator");
        AlertDialog shortDescriptionDialog = dialogBuilder.setItems(operatorNames,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rechargeData.label = "";
                        rechargeData.caption = "";
                        String name = operatorNames[which];
                        rechargeData.setOperatorId(findOperatorId(name));
                        rechargeData.operator = name;
                        operatorText.setText(name);
                        operatorText.setTextColor(Color.parseColor("#222222"));
                        operatorMore.setVisibility(View.VISIBLE);
                        if (prepaidRadio.isChecked()) {
                            if (rechargeData.loading) {
                                amountEditText.setText("");
                            }
                            if (rechargeData.getCircleId() != -1) {
                                fetchPlans(
                                        rechargeData.getOperatorId(),
                                        findCircleId(circleText.getText().toString())
                                );
                            }
                        }
                        dialog.dismiss();
                    }
                })
                .create();
        shortDescriptionDialog.show();
    }

    /**
     * Unlike the operator dialog, this refetches prepaid plans without checking whether an
     * operator id is set, and takes the operator id from the operator label text.
     */
    private void showCircleDialog(Context context) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle("Select Circle");
        AlertDialog shortDescriptionDialog = dialogBuilder.setItems(circleNames,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rechargeData.label = "";
                        rechargeData.caption = "";
                        String name = circleNames[which];
                        rechargeData.setCircleId(findCircleId(name));
                        rechargeData.circle = name;
                        circleText.setText(name);
                        circleText.setTextColor(Color.parseColor("#222222"));
                        circleMore.setVisibility(View.VISIBLE);
                        if (prepaidRadio.isChecked()) {
                            if (rechargeData.loading) {
                                amountEditText.setText("");
                            }
                            fetchPlans(
                                    findOperatorId(operatorText.getText().toString()),
                                    rechargeData.getCircleId()
                            );
                        }
                        dialog.dismiss();
                    }
                })
                .create();
        shortDescriptionDialog.show();
    }

    /**
     * Lists the plans that share the typed amount; tapping one passes it straight to
     * proceedWithPlan.
     */
    private void showPlanDialog(final Context context, RechargePlan[] planList) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle("Select a Plan for Recharge");
        final PlanAdapter2 adapter = new PlanAdapter2(context, R.layout.welraro_dialog_plans_selector, planList);
        dialogBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final RechargePlan item = adapter.getPlan(which);
                        proceedWithPlan(item);
                    }
                })
                .show();
    }

    /**
     * Plans with id -1 or an empty category are refused with a toast before anything is sent.
     * Otherwise it builds a payment action for the typed amount, attaches plan and form details as
     * JSON, routes to payment with request code 3, and logs a proceed event.
     */
    void proceedWithPlan(RechargePlan plan) {
        if (plan.getPlanId() == -1 || TextUtils.isEmpty(plan.getCategory())) {
            Toast.makeText(proceedButton.getContext(), R.string.category_missing, Toast.LENGTH_SHORT).show();
            return;
        }
        // The charged amount comes from the amount field, not from the plan.
        float amount = Float.valueOf(amountEditText.getText().toString());
        PaymentSmartAction action = new PaymentSmartAction(rechargeData.viewType).amount(amount)
                .originBusinessId(rechargeData.viewType)
                .merchant("smartapp")
                .platform(0)
                .remark("smartapp recharge")
                .userId(PrefUtils.getUserId(amountEditText.getContext()));

        // Built with org.json and then re-parsed through its string form into the Gson JsonObject
        // that action.data takes.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("category", plan.getCategory());
            jsonObject.put("circle", plan.getCircle());
            jsonObject.put("mobile", phoneEditText.getText().toString());
            jsonObject.put("operator", operatorText.getText().toString());
            jsonObject.put("plan_id", plan.getPlanId());
            jsonObject.put("plan_name", plan.getDescription());
            jsonObject.put("recharge_type", rechargeData.rechargeType.toLowerCase());
            jsonObject.put("recharges", amount);
            // Only a label containing " CDMA" with its leading space gives CDMA; every other label
            // gives GSM.
            if (operatorText.getText().toString().contains(" CDMA")) {
                jsonObject.put("service_type", "CDMA");
            } else {
                jsonObject.put("service_type", "GSM");
            }
            jsonObject.put("validity", plan.getValidNumDays());
        } catch (JSONException e) {
            AnalyticUtils.logException(e);
        }
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject1 = jsonParser.parse(jsonObject.toString()).getAsJsonObject();
        action.data(jsonObject1);
        Router.proceedToPayment((Activity) amountEditText.getContext(), action, 3);

        // Analytics
        String description = plan.getDescription() != null ? plan.getDescription() : "";
        Map<String, Object> analyticsMap = new HashMap<>();
        analyticsMap.put("Operator", rechargeData.operator);
        analyticsMap.put("Type", rechargeData.rechargeType);
        analyticsMap.put("Circle", rechargeData.circle);
        analyticsMap.put("Plan_Name", description);
        analyticsMap.put("Was_Error", false);
        AnalyticsManager.sendEvent("Recharge_Proceed_Tapped", analyticsMap);
    }

    /**
     * Needs a checked radio first; the amount is then parsed as an int, unlike the float used in
     * proceedWithPlan.
     */
    private void proceed(final Context context) {
        if (!prepaidRadio.isChecked() && !postpaidRadio.isChecked()) {
            Toast.makeText(context, "Please select Prepaid/Postpaid"
                    , Toast.LENGTH_SHORT).show();
            return;
        }
        RechargePlan plan;
        int amount = Integer.parseInt(amountEditText.getText().toString());
        // When the run environment is anything other than 1, amounts above 11 stop here: 12 is
        // refused and 11 passes.
        if (WelraroLib.getRunEnvironment() != 1 && amount > 11) {
            Toast.makeText(context, "Amount cannot be greater than 11 in testing build", Toast.LENGTH_SHORT).show();
            return;
        }
        // Prepaid matching runs when plans are loaded or a plan was already picked. A picked plan
        // (loading) takes precedence: the form's stored selection is used instead of matching by
        // amount.
        if ((planIds != null || rechargeData.loading) && prepaidRadio.isChecked()) {
            if (!rechargeData.loading) {
                // positions index into plans. More than one match opens a chooser, exactly one
                // proceeds directly, and none builds a top-up plan.
                final ArrayList<Integer> positions = RechargeApi.indicesOf(planIds, amount);
                if(positions.size() > 1) {
                    RechargePlan[] plansList = new RechargePlan[positions.size()];
                    for (int i = 0; i < positions.size(); i++) {
                        plansList[i] = plans[positions.get(i)];
                    }
                    if (prepaidRadio.isChecked()) {
                        showPlanDialog(context, plansList);
                    }
                } else if(positions.size() == 1) {
                    plan = plans[positions.get(0)];
                    proceedWithPlan(plan);
                }  else {
                    // With no plan at the typed amount, a Topup plan is built from the circle
                    // label and the amount. For the listed operator labels, a Special alternative
                    // is offered next to it in a dialog; for any other operator, Topup goes
                    // straight through.
                    String spinnerText = circleText.getText().toString();
                    final RechargePlan topup = new RechargePlan(0, "Topup", 4, spinnerText, 0, amount);
                    switch (operatorText.getText().toString()) {
                        case "Tata Docomo":
                        case "BSNL":
                        case "MTNL":
                        case "T24":
                        case "Telenor":
                        case "Videocon Mobile Services":
                            final RechargePlan special = new RechargePlan(0, "Special", 9, spinnerText, 0, amount);
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                            final PlanAdapter2 adapter = new PlanAdapter2(context, R.layout.welraro_dialog_plans_selector, topup, special);
                            dialogBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    RechargePlan selectedItem = adapter.getPlan(which);
                                    proceedWithPlan(selectedItem);
                                }
                            });
                            dialogBuilder.setTitle("Please select your plan");
                            dialogBuilder.show();
                            break;
                        default:
                            proceedWithPlan(topup);
                    }
                }
            } else {
                // Talktime comes from the caption: an empty caption gives 0, and an unparseable
                // one is logged and leaves 0, so "120" gives 120.
                int talktime = 0;
                try {
                    talktime = rechargeData.caption.isEmpty() ? 0 :  Integer.parseInt(rechargeData.caption);
                } catch (NumberFormatException e) {
                    AnalyticUtils.logException(e);
                }

                proceedWithPlan(new RechargePlan(
                        rechargeData.selectedPlanId,
                        rechargeData.note,
                        rechargeData.selectedCategoryId, rechargeData.circle, talktime, rechargeData.label
                ));
            }
        } else if (prepaidRadio.isChecked()) {
            // This exit skips the analytics event below.
            Toast.makeText(context, "Plans are not loaded yet, please try again", Toast.LENGTH_SHORT).show();
            return;
        } else if(postpaidRadio.isChecked()) {
            // Postpaid always proceeds with a General plan for the circle label, without any plan
            // matching.
            plan = new RechargePlan(0, "General", 0,
                    circleText.getText().toString(),
                    30);
            proceedWithPlan(plan);
        }
        // Analytics
        Map<String, Object> analyticsMap = new HashMap<>();
        analyticsMap.put("Operator", rechargeData.operator);
        analyticsMap.put("Type", rechargeData.rechargeType);
        analyticsMap.put("Circle", rechargeData.circle);
        analyticsMap.put("Plan_Name", rechargeData.label);
        analyticsMap.put("Was_Error", false);
        AnalyticsManager.sendEvent("Recharge_Proceed_Tapped", analyticsMap);
    }

    /**
     * Java runs field initializers before the constructor body, so this watcher already exists
     * when the constructor attaches it to the labels.
     */
    private final WelraroTextWatcher subtitleWatcher = new WelraroTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateProceedState();
        }
    };

    /**
     * Checks, in order: a phone of at least 10 characters that does not start with "22", a real
     * operator label and id, a real circle label and id, and an amount of at least 3. With
     * everything else valid, amount "2" disables the button and "3" enables it.
     */
    private void updateProceedState() {
        String mobile = phoneEditText.getText().toString();
        if (mobile.isEmpty() || mobile.length() < 10 || mobile.startsWith("22")) {
            setProceedEnabled(false);
            return;
        }
        if (operatorText.getText().toString().equals("Operator")
                || rechargeData.getOperatorId() == -1) {
            setProceedEnabled(false);
            return;
        }
        if (circleText.getText().toString().equals("Circle")
                || rechargeData.getCircleId() == -1) {
            setProceedEnabled(false);
            return;
        }
        String amountText = amountEditText.getText().toString();
        if (amountText.isEmpty() || Integer.parseInt(amountText) < 3) {
            setProceedEnabled(false);
            return;
        }
        setProceedEnabled(true);
    }

    /**
     * Also hides the arrows, so a caller that wants them visible must set them after calling this,
     * as fetchOperatorInfo does.
     */
    public void showLocationFields() {
        operatorText.setVisibility(View.VISIBLE);
        circleText.setVisibility(View.VISIBLE);
        operatorProgress.setVisibility(View.GONE);
        circleProgress.setVisibility(View.GONE);
        operatorMore.setVisibility(View.GONE);
        circleMore.setVisibility(View.GONE);
    }

    /**
     * Casts the contract to RechargeForm and fills the fields from it. Operator and circle ids are
     * worked out again from their names, and plans are fetched when both ids resolve.
     */
    public void bind(RechargeContract contract) {
        rechargeData = (RechargeForm) contract;
        boolean preFilled = false;
        if (rechargeData.mobile != null) {
            phoneEditText.setText(rechargeData.mobile);
            phoneEditText.setSelection(rechargeData.mobile.length());
            preFilled = true;
        }
        // Checking a radio here fires onCheckedChanged, which can start a plan fetch using the
        // form's ids as they are before the name lookups below.
        if ("Prepaid".equalsIgnoreCase(rechargeData.rechargeType)) {
            prepaidRadio.setChecked(true);
            browseText.setVisibility(View.VISIBLE);
            proceedButton.setText(proceedButton.getResources().
                    getString(R.string.pay_btn_recharge_text));
        } else if ("Postpaid".equalsIgnoreCase(rechargeData.rechargeType)) {
            postpaidRadio.setChecked(true);
            browseText.setVisibility(View.GONE);
            proceedButton.setText(proceedButton.getResources().
                    getString(R.string.pay_btn_bill_text));
        }
        if (rechargeData.operator != null) {
            rechargeData.setOperatorId(findOperatorId(rechargeData.operator));
            showOperator(rechargeData.operator);
        }
        if (rechargeData.circle != null) {
            rechargeData.setCircleId(findCircleId(rechargeData.circle));
            showCircle(rechargeData.circle);
        }
        // Amounts of 2 or less count as absent: 2 leaves the field blank, and 3 is shown.
        if (rechargeData.amount > 2) {
            amountEditText.setText(String.valueOf(rechargeData.amount));
            preFilled = true;
        }
        if (rechargeData.getCircleId() != -1 && rechargeData.getOperatorId() != -1) {
            fetchPlans(
                    rechargeData.getOperatorId(),
                    rechargeData.getCircleId()
            );
        }

        // ready is cleared only after the prefill setText calls above, so when ready was set those
        // calls hit the watchers' early return and later user edits go through.
        if (preFilled) {
            rechargeData.ready = false;
        }
        updateProceedState();
    }

    /**
     * Returns the id of the first circle name that contains the given text, or -1 if none does.
     * Because matching is by substring, text that is part of several names resolves to the
     * earliest of them.
     */
    private int findCircleId(String circle) {
        for (int i = 0; i < circleNames.length; i++) {
            if (circleNames[i].contains(circle)) {
                return circleIds.getInt(i, 0);
            }
        }
        return -1;
    }

    /**
     * Same substring, first-match rule as findCircleId, applied to the operator arrays.
     */
    private int findOperatorId(String name) {
        for (int i = 0; i < operatorNames.length; i++) {
            if (operatorNames[i].contains(name)) {
                return operatorIds.getInt(i, 0);
            }
        }
        return -1;
    }
}
