// Stands in for android.support.v4.app.RemoteInput of the Android support library (v4): wraps the
// framework android.app.RemoteInput (notification reply input) and its result lookup.
package android.support.v4.app;

import android.content.Intent;
import android.os.Bundle;

public final class RemoteInput {

    final android.app.RemoteInput mRemoteInput;

    RemoteInput(android.app.RemoteInput remoteInput) {
        mRemoteInput = remoteInput;
    }

    public static Bundle getResultsFromIntent(Intent intent) {
        return android.app.RemoteInput.getResultsFromIntent(intent);
    }

    public static final class Builder {
        private final android.app.RemoteInput.Builder mBuilder;

        public Builder(String resultKey) {
            mBuilder = new android.app.RemoteInput.Builder(resultKey);
        }

        public RemoteInput build() {
            return new RemoteInput(mBuilder.build());
        }
    }
}
