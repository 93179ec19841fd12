package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.data.api.model.Address;

/**
 * Fills one field of a form when an address is picked; the address nickname is the value placed in
 * formField of form formId.
 */
class RequestedFormFiller implements AddressCallback {
    private final String formField;
    private final int formId;
    private final MessagingPresenter.View view;

    RequestedFormFiller(String formField, int formId, MessagingPresenter.View view) {
        this.formField = formField;
        this.formId = formId;
        this.view = view;
    }

    @Override
    public void onAddressPicked(Address address, MessagingActivity messagingActivity) {
        view.fillRequestedForm(formField, address.getNickName(), formId);
    }
}
