/*
 * Callback that receives a Form once it has loaded.
 */
package ai.welraro.android.sdk.form;

import ai.welraro.android.sdk.data.api.model.Form;

public interface FormLoadListener {
    void onFormLoaded(Form form);
}
