/*
 * Inbox row state for the archived-messages button; expanded starts false and flips on each
 * toggle.
 */
package ai.welraro.android.sdk.inbox;

class ArchivedElement implements InboxElement {

    private boolean expanded;

    boolean isExpanded() {
        return expanded;
    }

    void toggle() {
        expanded = !expanded;
    }

    @Override
    public int getElementType() {
        return ARCHIVED_BUTTON_TYPE;
    }
}
