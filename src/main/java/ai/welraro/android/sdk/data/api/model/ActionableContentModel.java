/*
 * A chat element holding display text, a list of Actionable entries, a boolean flag and a map of
 * named parameters, each exposed through a plain getter and setter. Its constructor hands the
 * constant 2 to ChatElement, where the sibling models pass 1 and 3.
 */
package ai.welraro.android.sdk.data.api.model;

import ai.welraro.android.sdk.data.api.hsl.Actionable;

import java.util.List;
import java.util.Map;

public class ActionableContentModel extends ChatElement {

    private String text;
    private List<Actionable> actionables;
    private boolean flag;
    private Map<String, Object> params;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ActionableContentModel() {
        super(2);
    }

    public List<Actionable> getActionables() {
        return actionables;
    }

    public void setActionables(List<Actionable> actionables) {
        this.actionables = actionables;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
