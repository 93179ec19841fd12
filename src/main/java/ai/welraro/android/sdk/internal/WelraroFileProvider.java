/*
 * An empty subclass of the support library FileProvider; all behaviour comes from the parent
 * class.
 */
package ai.welraro.android.sdk.internal;

import android.support.v4.content.FileProvider;

public class WelraroFileProvider extends FileProvider {
}
