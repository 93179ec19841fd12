/*
 * Declares a callback that receives the selected item as an int.
 */
package ai.welraro.android.sdk.messaging;

public interface SelectionCallback
{
    void onSelect(int selectedItem);
}
