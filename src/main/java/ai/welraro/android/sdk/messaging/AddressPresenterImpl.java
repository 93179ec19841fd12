/*
 * Presenter that reads active addresses from local storage and hands them to its view; its
 * lifecycle callbacks do nothing.
 */
package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.data.api.model.Address;
import ai.welraro.android.sdk.data.local.AddressDao;

import java.util.List;

class AddressPresenterImpl implements AddressPresenter
{
	AddressView mView;

	AddressPresenterImpl(AddressView view)
	{
		mView = view;
	}


	@Override
	public void resume()
	{

	}

	@Override
	public void pause()
	{

	}

	@Override
	public void stop()
	{

	}

	@Override
	public void destroy()
	{

	}

	@Override
	public void loadAddresses()
	{
		List<Address> addressList = AddressDao.getActiveAddresses();
		// An empty list or a null view skips the display, but the blocker analytics event below is
		// still sent on every call.
		if (addressList.size() > 0 && mView != null)
		{
			mView.showAddresses(addressList);
		}
		MessagingAnalytics.sendLocationBlockerEvent("Shown");
	}
}
