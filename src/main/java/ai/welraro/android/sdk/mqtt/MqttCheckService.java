/*
 * One-shot service that disconnects MqttConnection when the user is not online and either the
 * network is down or the client is connected, then stops itself.
 */
package ai.welraro.android.sdk.mqtt;

import ai.welraro.android.sdk.WelraroSingleton;
import ai.welraro.android.sdk.internal.AndroidUtils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class MqttCheckService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(shouldReconnect() && !WelraroSingleton.INSTANCE.isUserOnline()) {
            MqttConnection.getInstance(this)
                    .disconnect();
        }
        // Stops right after the check, so each start runs it once.
        stopSelf();

        return super.onStartCommand(intent, flags, startId);
    }

    private boolean shouldReconnect() {
        return !AndroidUtils.isNetworkAvailable(this) || MqttConnection.getInstance(getApplicationContext())
                .isConnected();
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
