/*
 * Location handler that replaces the base decision logic entirely: every request opens the place
 * picker with the request code given at construction, whatever the known location, permission or
 * saved addresses.
 */
package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.internal.UIUtils;

class PlacePickerHandler extends BaseLocationRequestHandler
{
	private final int requestCode;

	PlacePickerHandler(int requestCode)
	{
		this.requestCode = requestCode;
	}

	@Override
	public void handleLocationRequest(MessagingActivity context)
	{
		UIUtils.openPlacePicker(context, requestCode);
	}

	@Override
	protected void performLocationAction(MessagingActivity context)
	{
		// Not invoked from this handler
	}

	@Override
	protected boolean supportsAddressList()
	{
		return false;
	}
}
