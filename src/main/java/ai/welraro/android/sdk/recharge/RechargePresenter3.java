/*
 * Loads recharge data over Retrofit and reports back through a RechargeView or through per-call
 * callbacks. searchOperator fetches past transactions for both merchants and splits the finished
 * ones by merchant. loadPlans fetches the operator list for a recharge type, and submitRecharge
 * fetches the form fields for a chosen operator. Every request is enqueued asynchronously, and the
 * lifecycle hooks do nothing.
 */
package ai.welraro.android.sdk.recharge;

import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.common.ServiceGenerator;
import ai.welraro.android.sdk.internal.StringUtils;
import ai.welraro.android.sdk.internal.Validate;
import ai.welraro.android.sdk.recharge.bill.RechargeField;
import ai.welraro.android.sdk.recharge.bill.RechargeForm;
import ai.welraro.android.sdk.recharge.bill.RechargeOption;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class RechargePresenter3 implements RechargePresenter2 {

    private RechargeView view;
    /**
     * These merchant ids are used both in the transactions query and to sort the returned
     * transactions into the DTH and electricity lists.
     */
    private String dthMerchant = "oxigen_dth";

    private String electricityMerchant = "oxigen_electricity";

    RechargePresenter3(RechargeView view) {
        this.view = view;
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void destroy() {
    }

    /**
     * typedString is not used, and the call always asks for types "1, 2" and both merchants.
     * Transactions still in progress, and any whose merchant matches neither id, are dropped. An
     * unsuccessful response or a network failure calls view.onReady instead of
     * onTransactionsLoaded.
     */
    @Override
    public void searchOperator(String typedString) {
        RechargeApi2 rechargeApi2 = ServiceGenerator.createService(RechargeApi2.class);
        Call<JsonObject> call = rechargeApi2.getTransactions("1, 2", dthMerchant + "," + electricityMerchant);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (Validate.isResponseSuccessful(response)) {
                    JsonObject jsonObject = response.body();
                    List<Transaction> transactionList = new Gson()
                            .fromJson(jsonObject.get("objects"), new TypeToken<List<Transaction>>() {
                            }.getType());
                    List<Transaction> dthList = new ArrayList<>();
                    List<Transaction> electricityList = new ArrayList<>();
                    for (Transaction transaction : transactionList) {
                        if (!transaction.isInProgress()) {
                            String merchant = transaction.getMerchant();
                            if (dthMerchant.equals(merchant)) {
                                dthList.add(transaction);
                            } else if (electricityMerchant.equals(merchant)) {
                                electricityList.add(transaction);
                            }
                        }
                    }
                    view.onTransactionsLoaded(dthList, electricityList);
                } else {
                    view.onReady();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                view.onReady();
            }
        });
    }

    /**
     * Forwards the tapped operator straight to the view without making any request.
     */
    @Override
    public void selectPlan(RechargeOption option, int rechargeTypeId) {
        view.onPlanSelected(option, rechargeTypeId);
    }

    /**
     * Sends {"type": name} and passes a non-empty operators array to onSuccess. A successful body
     * without one passes its error string to onError.
     */
    @Override
    public void loadPlans(int rechargeTypeId, final DataCallback<RechargeOption> callback) {
        final String rechargeType = rechargeTypeName(rechargeTypeId);
        JsonObject formRequestJson = new JsonObject();
        formRequestJson.addProperty("type", rechargeType);
        RechargeApi2 rechargeApi = ServiceGenerator.createService(RechargeApi2.class);
        Call<JsonObject> call = rechargeApi.getBillPaymentOperators(formRequestJson);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // An unsuccessful response is routed through onFailure, so the caller receives
                // "Network Failed" in that case.
                if (Validate.isResponseSuccessful(response)) {
                    final JsonObject formResponseJson = response.body();
                    if (formResponseJson.has("operators") && formResponseJson.get("operators").isJsonArray() && formResponseJson.get("operators").getAsJsonArray().size() > 0) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<RechargeOption>>() {
                        }.getType();
                        List<RechargeOption> operators = gson.fromJson(formResponseJson.getAsJsonArray("operators"), type);
                        callback.onSuccess(operators);
                    } else {
                        // This branch relies on the body having an error field whenever operators
                        // is absent, empty or not an array.
                        callback.onError(formResponseJson.get("error").getAsString());
                    }
                } else {
                    onFailure(call, new WelraroException(response.message()));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (callback != null) {
                    callback.onError("Network Failed");
                }
            }
        });
    }

    /**
     * The request carries type, operator value and the hashed user id. A form counts as received
     * only if it has at least one field, and an empty form or an unsuccessful response goes to
     * onFailure.
     */
    @Override
    public void submitRecharge(int rechargeTypeId,
                               final RechargeOption operator,
                               String userId,
                               final ai.welraro.android.sdk.Callback<RechargeForm> callback) {
        final String rechargeType = rechargeTypeName(rechargeTypeId);
        JsonObject formRequestJson = new JsonObject();
        formRequestJson.addProperty("type", rechargeType);
        formRequestJson.addProperty("operator", operator.getOptionValue());
        // user_id is sent as the hashed form of userId, not the raw value.
        formRequestJson.addProperty("user_id", StringUtils.getHashString(userId));
        RechargeApi2 rechargeApi = ServiceGenerator.createService(RechargeApi2.class);
        Call<RechargeForm> call = rechargeApi.getBillPaymentFormFields(formRequestJson);
        call.enqueue(new Callback<RechargeForm>() {
            @Override
            public void onResponse(Call<RechargeForm> call,
                                   Response<RechargeForm> response) {
                if (Validate.isResponseSuccessful(response)) {
                    RechargeForm serviceForm =
                            response.body();
                    List<RechargeField> fields = serviceForm.getFields();
                    if (fields != null && !fields.isEmpty()) {
                        callback.success(serviceForm);
                    } else {
                        onFailure(call, new WelraroException(serviceForm.getError()));
                    }
                } else {
                    onFailure(call, new WelraroException(response.message()));
                }
            }

            // t is ignored, so the callback gets "Network Failed" in every failure case, including
            // when the form carried the server's own error text.
            @Override
            public void onFailure(Call<RechargeForm> call,
                                  Throwable t) {
                if (callback != null) {
                    callback.failure(new WelraroException("Network Failed"));
                }
            }
        });
    }

    /**
     * Example: 1 gives dth, 2 gives electricity, and 0 or any other id gives recharge.
     */
    private String rechargeTypeName(int rechargeTypeId) {
        String rechargeType;
        switch (rechargeTypeId) {
            case 1:
                rechargeType = "dth";
                break;
            case 2:
                rechargeType = "electricity";
                break;
            default:
                rechargeType = "recharge";
        }
        return rechargeType;
    }
}
