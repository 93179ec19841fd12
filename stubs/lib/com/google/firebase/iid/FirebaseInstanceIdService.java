// Stand-in for Firebase's token-refresh service (com.google.firebase.iid.FirebaseInstanceIdService):
// a plain Service whose onTokenRefresh() subclasses override; no Firebase service ever calls it.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /** Called when the instance ID token changes; does nothing by default. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
