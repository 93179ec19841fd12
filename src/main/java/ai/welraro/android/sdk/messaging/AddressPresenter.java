/*
 * Contract between an address screen and its presenter: the presenter loads addresses on request,
 * and the view displays the resulting list.
 */
package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.common.BasePresenter;
import ai.welraro.android.sdk.common.BaseView;
import ai.welraro.android.sdk.data.api.model.Address;

import java.util.List;

interface AddressPresenter extends BasePresenter
{
	void loadAddresses();

	interface AddressView extends BaseView
	{
		void showAddresses(List<Address> addressList);
	}
}
