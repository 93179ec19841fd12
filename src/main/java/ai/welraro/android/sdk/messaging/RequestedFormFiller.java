package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.data.api.model.Address;

/**
 * Fills one field of a form when an address is picked; the address nickname is the value placed in
 * the field at position of form formId.
 */
class RequestedFormFiller implements AddressCallback {
    private final String formId;
    private final int position;
    private final MessagingPresenter.View view;

    RequestedFormFiller(String formId, int position, MessagingPresenter.View view) {
        this.formId = formId;
        this.position = position;
        this.view = view;
    }

    @Override
    public void onAddressPicked(Address address, MessagingActivity messagingActivity) {
        view.fillRequestedForm(formId, address.getNickName(), position);
    }
}
