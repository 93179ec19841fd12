/*
 * Strategy for answering a location request, configured with a picker preference and a permission
 * state.
 */
package ai.welraro.android.sdk.messaging;

interface LocationRequestHandler
{
	void handleLocationRequest(MessagingActivity context);
	void setPreferPlacePicker(boolean preferPlacePicker);
	void setLocationPermissionGranted(boolean locationPermissionGranted);
}
