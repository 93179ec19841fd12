package ai.welraro.android.sdk;

import android.support.annotation.Keep;

/**
 * Base interface for SDK modules
 */
@Keep
public interface ApiOptions {}
