/*
 * A sync job that SyncManager submits; the result of call is read as an Exception or null.
 */
package ai.welraro.android.sdk.sync;

import java.util.concurrent.Callable;

public interface SyncTask extends Callable<Object> {

}
