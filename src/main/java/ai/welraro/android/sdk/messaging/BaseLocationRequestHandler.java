/*
 * Decides how to answer a location request from the messaging screen. A known user location is
 * used straight away. Otherwise the permission flag is checked, and when permission is granted the
 * handler opens either the address list or the place picker once, then acts on the next request
 * with whatever location has arrived. Subclasses supply the final action and say whether the
 * address list is always preferred.
 */
package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.WelraroSingleton;
import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.address.AddressHelper;
import ai.welraro.android.sdk.data.api.model.Address;
import ai.welraro.android.sdk.internal.UIUtils;

import java.util.List;

abstract class BaseLocationRequestHandler implements LocationRequestHandler
{
	/**
	 * These flags are boxed so that null means the caller never set them; a null permission is
	 * treated as denied, and a null picker preference becomes true.
	 */
	Boolean preferPlacePicker;
	Boolean locationPermissionGranted;
	/**
	 * This is set before the first picker opens and is never cleared, so each handler opens at
	 * most one picker and later requests only read the location.
	 */
	private boolean placePickerOpened;

	@Override
	public void handleLocationRequest(MessagingActivity context)
	{
		if (WelraroSingleton.INSTANCE.getUserLocation() != null)
		{
			context.nullifyLocationAction();
			performLocationAction(context);
		}
		else if (locationPermissionGranted == null)
		{
			context.nullifyLocationAction();
			context.sendLocationDeniedMessage();
		}
		else if (locationPermissionGranted)
		{
			if (preferPlacePicker == null)
			{
				preferPlacePicker = true;
			}
			if (preferPlacePicker)
			{
				if (!placePickerOpened)
				{
					placePickerOpened = true;
					List<Address> addressList = AddressHelper.getAddresses();
					// For example, with no saved addresses a subclass returning false gets the
					// default place picker, while one returning true still gets the address list.
					if (supportsAddressList() || !addressList.isEmpty())
					{
						context.openAddressList(R.string.address_picker_pick_location, "map");
					}
					else
					{
						// Open Default PlacePicker
						UIUtils.openPlacePicker(context, 122);
					}
				}
				else
				{
					if (WelraroSingleton.INSTANCE.getUserLocation() != null)
					{
						context.nullifyLocationAction();
						performLocationAction(context);
					}
					else
					{
						context.sendLocationDeniedMessage();
						context.nullifyLocationAction();
					}
				}
			}
			else
			{
				if (WelraroSingleton.INSTANCE.getUserLocation() == null)
				{
					context.sendLocationNotFoundMessage();
					context.nullifyLocationAction();
				}
				else
				{
					performLocationAction(context);
				}
			}
		}
		else
		{
			context.sendLocationDeniedMessage();
			context.nullifyLocationAction();
		}
	}

	@Override
	public void setPreferPlacePicker(boolean preferPlacePicker)
	{
		this.preferPlacePicker = preferPlacePicker;
	}

	@Override
	public void setLocationPermissionGranted(boolean locationPermissionGranted)
	{
		this.locationPermissionGranted = locationPermissionGranted;
	}

	protected abstract boolean supportsAddressList();
	protected abstract void performLocationAction(MessagingActivity context);
}
