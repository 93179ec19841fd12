/*
 * A ChatElement built with the constant 1 that adds one settable int field, type.
 */
package ai.welraro.android.sdk.data.api.model;

public class TypedModel extends ChatElement {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public TypedModel() {
        super(1);
    }
}
