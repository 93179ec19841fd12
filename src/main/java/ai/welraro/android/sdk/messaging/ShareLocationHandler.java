/*
 * Location handler whose final action shares the cached current user address; when there are no
 * saved addresses it falls back to the default place picker.
 */
package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.WelraroCache;

class ShareLocationHandler extends BaseLocationRequestHandler
{
	@Override
	protected void performLocationAction(MessagingActivity context)
	{
		context.shareLocationToGogo(WelraroCache.INSTANCE.getCurrentUserAddress());
	}

	@Override
	protected boolean supportsAddressList()
	{
		return false;
	}
}
