/*
 * A fragment that inflates a layout holding a RechargeSelfServeView, initializes that view with
 * the id of the "rechargechannel" business, and forwards activity results to it.
 */
package ai.welraro.android.sdk.recharge;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.local.DataHelper;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class RechargeFragment2 extends Fragment {

    RechargeSelfServeView selfServeView;

    public static RechargeFragment2 newInstance() {
        return new RechargeFragment2();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.welraro_fragment_recharge, container, false);
        selfServeView = (RechargeSelfServeView) view.findViewById(R.id.recharge_self_serve_view);
        // DataHelper.getBusiness must return a business for this key here, because getId is called
        // on the result straight away.
        selfServeView.init(DataHelper.getBusiness("rechargechannel").getId());
        return view;
    }

    /**
     * Works only after onCreateView has set selfServeView. The result is delivered first, then
     * resume is called on the view.
     */
    public void forwardActivityResult(int requestCode, int resultCode, Intent data) {
        selfServeView.activityResult(requestCode, resultCode, data);
        selfServeView.resume();
    }
}
