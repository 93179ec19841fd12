// Stand-in for Play services' exception (com.google.android.gms.common) reporting that Google Play
// services are not installed; the stand-ins throw it where the real service would be needed.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
    /** Reason code; 1 means the services are missing. */
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available (" + errorCode + ")");
        this.errorCode = errorCode;
    }
}
