/*
 * Checks that ServiceProviderAdapter inflates a row and binds a single RechargeOption's name, and
 * that the build's string resources resolve. The test calls inflateViewHolder and bindOperator
 * directly, with a bare FrameLayout as parent, so no list view or layout pass is involved.
 */
package ai.welraro.android.sdk.recharge;

import static org.junit.Assert.assertEquals;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.recharge.bill.RechargeOption;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The build's resources: a row layout inflates through the adapter that uses it, and strings read back. */
@RunWith(RobolectricTestRunner.class)
public class ServiceProviderAdapterTest {

    @Test
    public void operatorRowInflatesFromItsLayoutAndShowsTheOperator() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceProviderAdapter adapter = new ServiceProviderAdapter(null);
        RechargeOption option = new RechargeOption();
        option.setOptionName("Airtel");
        adapter.setOperators(Collections.singletonList(option));

        ServiceProviderAdapter.ServiceProviderViewHolder holder =
                adapter.inflateViewHolder(new FrameLayout(app), 0);
        adapter.bindOperator(holder, 0);

        assertEquals("Airtel", holder.name.getText().toString());
        // The option carries a name but no logo, so the row is expected to hide its logo view
        // rather than show an empty one.
        assertEquals(View.GONE, holder.logo.getVisibility());
        assertEquals("Operator", app.getString(R.string.operator));
    }
}
