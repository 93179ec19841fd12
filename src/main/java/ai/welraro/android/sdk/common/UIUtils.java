package ai.welraro.android.sdk.common;

/**
 * Base of internal.UIUtils; the view helpers themselves live there.
 */
public class UIUtils {
}
