/*
 * Forwards Paho trace output to Logcat at debug or error level, dropping all of it unless
 * WelraroLib debug mode is on; MqttConnection.connect installs it on the client and toggles
 * tracing by the same flag.
 */
package ai.welraro.android.sdk.mqtt;

import ai.welraro.android.sdk.WelraroLib;

import android.util.Log;

import org.eclipse.paho.android.service.MqttTraceHandler;

class MqttTraceLogger implements MqttTraceHandler{

    @Override
    public void traceDebug(String tag, String message) {
        if (WelraroLib.isDebugEnabled()){
            Log.d(tag, message);
        }
    }

    @Override
    public void traceError(String tag, String message) {
        if (WelraroLib.isDebugEnabled()){
            Log.e(tag, message);
        }
    }

    @Override
    public void traceException(String tag, String message, Exception e) {
        if (WelraroLib.isDebugEnabled()){
            Log.e(tag, message, e);
        }
    }
}
