package in.til.core.integrations;

/**
 * Failure report passed to {@link TILInterface#onSdkFailure}; message holds what TilSDK gave it
 * (the key of the integration that could not be reached).
 */
public class TILSDKExceptionDto {
    public String message;

    /**
     * Keeps message as given, null included; nothing is checked here.
     */
    public TILSDKExceptionDto(String message) {
        this.message = message;
    }
}
