/*
 * Pairs a form presenter with the view it drives. The presenter receives its view through
 * BasePresenter and calls these view methods to set the header and the send button. It then
 * inserts one row per field at a given child position and opens the multi-select and day picker
 * dialogs with their current checked flags.
 */
package ai.welraro.android.sdk.form;

import ai.welraro.android.sdk.base.BasePresenter;
import ai.welraro.android.sdk.data.api.model.FormFields;

import android.support.annotation.LayoutRes;

interface FormContract {
    interface FormPresenter extends BasePresenter<FormView> {
    }

    interface FormView {
        void inflateView(@LayoutRes int formLayout);

        void clearPreviousFields();

        void setTitle(String title);

        void setSubtitle(String subtitle);

        void setSubtitleVisibility(boolean isVisible);

        void setSendActive(boolean hasValues);

        /**
         * The presenter treats a count above three as a layout already holding rows from an
         * earlier render.
         */
        int getChildCount();

        void addTextField(int position, FormFields fields);

        void addSavedAddress(int position, FormFields fields);

        void addSearchField(int position, FormFields fields, boolean enterText);

        void addPickerField(int position, FormFields fields);

        void addDateField(int position, FormFields fields);

        /**
         * startDateColumnIndex is the position of the preceding start date row, or -1 if none came
         * before it.
         */
        void addEndDateField(int position, FormFields fields, int startDateColumnIndex);

        void addTimeField(int position, FormFields fields);

        void addContactPicker(int position, FormFields fields);

        void addMultiSelectDayPickerField(int position, FormFields fields);

        /**
         * checked holds one flag per entry of the DayPickerData week values, in the same order.
         */
        void showMultiSelectDayPickerDialog(int position, FormFields fields, boolean[] checked, DayPickerData data);

        void addMultiSelectPickerField(int position, FormFields fields);

        void showMultiSelectPickerDialog(int position, FormFields fields, boolean[] checked, FormFields formSelect);
    }
}
