/*
 * Tests the bill-payment pieces below the screens. RechargePresenter3 posts a form request and
 * returns a parsed RechargeForm, and RechargeAdapter turns that form into one ServiceFormFieldView
 * per field in the form row. With no provider chosen, a pay tap reaches no payment, and both
 * presenter calls report a server failure as the same message. The first and third tests point the
 * SDK at a local HttpServer through ScreenTestSupport.initSdk. The second needs only a
 * RechargeHost that records submitPayment calls.
 */
package ai.welraro.android.sdk.recharge;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ai.welraro.android.sdk.Callback;
import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.ScreenTestSupport;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.data.api.model.payment.PaymentSmartAction;
import ai.welraro.android.sdk.recharge.bill.RechargeField;
import ai.welraro.android.sdk.recharge.bill.RechargeForm;
import ai.welraro.android.sdk.recharge.bill.RechargeOption;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.google.gson.JsonArray;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillPaymentFormTest {

    /**
     * Two fields in order, subscriber_id then amount, each with a type number and a regex; the
     * form row must show them in this order.
     */
    private static final String FORM_JSON = "{\"bill_fetch\":false,"
            + "\"complete_button_value\":\"Pay\",\"incomplete_button_value\":\"Fetch bill\","
            + "\"fields\":[{\"name\":\"Subscriber ID\",\"key\":\"subscriber_id\",\"type\":1,\"regex\":\"^[0-9]{10}$\"},"
            + "{\"name\":\"Amount\",\"key\":\"amount\",\"type\":2,\"regex\":\"^[0-9]+$\"}]}";

    @Test
    public void formFieldsFromTheServerReachTheFormRow() throws Exception {
        AtomicReference<String> requestBody = new AtomicReference<>();
        // Port 0 lets the system pick a free port, which ScreenTestSupport.baseUrl reads back from
        // the server.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/integration/get_billpayment_formfields/", exchange -> {
            // The body is captured on the server's thread and read on the test thread, which the
            // AtomicReference makes visible across threads.
            requestBody.set(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            byte[] body = FORM_JSON.getBytes(UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The exact body length is sent because the whole body is known before writing.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            ScreenTestSupport.initSdk(app, ScreenTestSupport.baseUrl(server));

            RechargeOption operator = new RechargeOption();
            operator.setOptionName("Tata Sky");
            operator.setOptionValue("tatasky");
            AtomicReference<RechargeForm> received = new AtomicReference<>();
            // Recharge type 1 with the operator's value; the request body is expected to carry
            // "type":"dth" and the option value as "operator".
            new RechargePresenter3(null).submitRecharge(1, operator, "user-1", new Callback<RechargeForm>() {
                @Override
                public void success(RechargeForm result) {
                    received.set(result);
                }

                @Override
                public void failure(WelraroException e) {
                    // Any failure callback is turned into an AssertionError, because this test
                    // only expects success.
                    throw new AssertionError(e);
                }
            });
            ScreenTestSupport.idleUntil(() -> received.get() != null);
            assertNotNull(received.get());
            assertTrue(requestBody.get().contains("\"type\":\"dth\""));
            assertTrue(requestBody.get().contains("\"operator\":\"tatasky\""));

            // The page hands the picked provider and its form to the adapter (onProviderChosen).
            RechargeAdapter adapter = new RechargeAdapter(1, null, null, null, null);
            // Form and operator are set before binding, because the row reads them when it is
            // bound.
            adapter.setForm(received.get());
            adapter.setOperatorDetails(operator);
            RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(app), 0);
            adapter.onBindViewHolder(holder, 0);

            ViewGroup form = (ViewGroup) holder.itemView;
            assertEquals("Tata Sky", ((EditText) form.findViewById(R.id.service_provider_et)).getText().toString());
            List<String> shown = new ArrayList<>();
            // Only direct children of the row are walked, so each field view must sit at the top
            // level to be counted.
            for (int i = 0; i < form.getChildCount(); i++) {
                View child = form.getChildAt(i);
                if (child instanceof ServiceFormFieldView) {
                    RechargeField field = ((ServiceFormFieldView) child).getOperatorField();
                    shown.add(field.getFieldKey() + ":" + field.getFieldName());
                }
            }
            List<String> expected = new ArrayList<>();
            expected.add("subscriber_id:Subscriber ID");
            expected.add("amount:Amount");
            // Each entry is key:name, so a wrong order, a missing field or a swapped label fails
            // the comparison.
            assertEquals(expected, shown);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void payTapBeforeAProviderIsChosenStartsNoPayment() {
        Application app = RuntimeEnvironment.getApplication();
        List<PaymentSmartAction> started = new ArrayList<>();
        // Only submitPayment records anything; the other host methods return null or do nothing,
        // as this row never needs them.
        RechargeAdapter adapter = new RechargeAdapter(1, null, new RechargeHost() {
            @Override
            public List<Transaction> getTransactions(int rechargeType) {
                return null;
            }

            @Override
            public void showTransactionLists(List transactionList, int rechargeType) {
            }

            @Override
            public void submitPayment(PaymentSmartAction paymentSmartAction, int rechargeType) {
                started.add(paymentSmartAction);
            }

            @Override
            public void submitForm(String name, JsonArray array) {
            }
        }, null, null);
        // The form row as a page first shows it: no provider chosen, no fields yet.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(app), 0);
        // No setForm or setOperatorDetails call comes first, so the row is bound with no provider
        // and no fields.
        adapter.onBindViewHolder(holder, 0);

        View pay = holder.itemView.findViewById(R.id.btn_pay);
        // The button is enabled even in this state, so it is the click handler that must stop the
        // payment.
        assertTrue(pay.isEnabled());
        pay.performClick();
        assertTrue(started.isEmpty());
    }

    @Test
    public void serverErrorsReachTheCallbacks() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A context on the /integration/ prefix also matches every path below it, so both
        // presenter calls hit this handler.
        server.createContext("/integration/", exchange -> {
            // A length of -1 sends the 503 with no response body.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        server.start();
        try {
            ScreenTestSupport.initSdk(RuntimeEnvironment.getApplication(), ScreenTestSupport.baseUrl(server));
            RechargePresenter3 presenter = new RechargePresenter3(null);
            AtomicReference<String> operatorsError = new AtomicReference<>();
            // Any success is turned into an AssertionError, because only onError is expected.
            presenter.loadPlans(1, new RechargePresenter2.DataCallback<RechargeOption>() {
                @Override
                public void onError(String error) {
                    operatorsError.set(error);
                }

                @Override
                public void onSuccess(List<RechargeOption> data) {
                    throw new AssertionError(data);
                }
            });
            RechargeOption operator = new RechargeOption();
            operator.setOptionName("Tata Sky");
            operator.setOptionValue("tatasky");
            AtomicReference<String> formError = new AtomicReference<>();
            presenter.submitRecharge(1, operator, "user-1", new Callback<RechargeForm>() {
                @Override
                public void success(RechargeForm result) {
                    throw new AssertionError(result);
                }

                @Override
                public void failure(WelraroException e) {
                    formError.set(e.getMessage());
                }
            });
            // The test waits for both results, since each is set from its own callback at its own
            // time.
            ScreenTestSupport.idleUntil(() -> operatorsError.get() != null && formError.get() != null);
            // Both calls must turn the 503 into the same fixed text.
            assertEquals("Network Failed", operatorsError.get());
            assertEquals("Network Failed", formError.get());
        } finally {
            server.stop(0);
        }
    }
}
