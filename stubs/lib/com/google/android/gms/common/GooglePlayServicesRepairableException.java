// Stand-in for Play services' exception (com.google.android.gms.common) reporting that Google Play
// services are present but need a user action (update, enable) first.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
