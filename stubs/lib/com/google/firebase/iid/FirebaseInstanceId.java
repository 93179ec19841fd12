// Stand-in for Firebase instance IDs (com.google.firebase.iid.FirebaseInstanceId): without the
// Firebase service there is no token, so getToken() returns null.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
