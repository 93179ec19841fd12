/*
 * A ChatElement with no fields of its own, built with the constant 3.
 */
package ai.welraro.android.sdk.data.api.model;

public class DefaultModel extends ChatElement {

    public DefaultModel() {
        super(3);
    }
}
