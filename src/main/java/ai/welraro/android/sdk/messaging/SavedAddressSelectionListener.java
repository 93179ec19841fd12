/*
 * When the user picks a saved address, sends it to the business with the id given at construction,
 * in two steps. First it stores a note made of the nickname joined to the displayable address,
 * then it sends an unstored chat message naming the nickname.
 */
package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.data.api.model.Address;
import ai.welraro.android.sdk.data.api.model.Business;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.data.local.DataHelper;

class SavedAddressSelectionListener implements AddressCallback
{
	private final int businessId;

	SavedAddressSelectionListener(int businessId)
	{
		this.businessId = businessId;
	}

	@Override
	public void onAddressPicked(Address address, MessagingActivity messagingActivity)
	{
		Business business = DataHelper.getBusiness(businessId);
		messagingActivity.messagingPresenter.sendAndStoreNoteMessage(business, address.getNickName() + address.getDisplayableAddress());
		Chat chat = new Chat("Saved Address: " + address.getNickName(), business, 1);
		ChatService.sendMessageWithoutStoring(chat, 17);
	}
}
