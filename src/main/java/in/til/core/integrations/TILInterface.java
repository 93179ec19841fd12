package in.til.core.integrations;

/**
 * Callback handed to every {@link in.til.core.TilSDK} call; it hears about a call that could not
 * reach its integration.
 */
public interface TILInterface {
    /**
     * Gets the failure report; its message is whatever TilSDK put in it.
     */
    void onSdkFailure(TILSDKExceptionDto tilsdkExceptionDto);
}
