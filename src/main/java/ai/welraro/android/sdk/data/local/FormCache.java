/*
 * Keeps forms in an in-memory map keyed by the id string and hands each caller a copy. On a miss
 * it reads the form from local storage through FormStorage.getForm on AsyncRunner, caches it and
 * delivers a copy to the listener. The map and the single shared instance are both created on
 * first use.
 */
package ai.welraro.android.sdk.data.local;

import ai.welraro.android.sdk.data.api.model.Form;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.sync.AsyncRunner;

import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public final class FormCache {
    private static FormCache instance;
    private WelraroDatabaseHelper dbHelper = WelraroDatabaseHelper.getInstance();

    /**
     * Stays null until the first loadForm call, and clear only empties it.
     */
    private Map<String, Form> forms;

    public static FormCache getInstance() {
        if (instance == null) {
            instance = new FormCache();
        }
        return instance;
    }

    private FormCache() {
    }

    /**
     * A cache hit calls the listener at once on the caller's thread. A miss calls it later from
     * the async callback, and with a null listener nothing gets cached.
     */
    public void loadForm(final String formId, final boolean active, final AsyncListener<Form> listener) {
        if (forms != null) {
            Form form = forms.get(formId);
            if (form == null) {
                fetchFormAsync(formId, active, listener);
            } else {
                // hand out a copy so callers cannot modify the cached instance
                Form newForm = new Form(form);
                if (listener != null) {
                    listener.onResponse(newForm);
                }
            }
        } else {
            // On the first call the map is empty, so the form is always fetched from storage.
            forms = new HashMap<>();
            fetchFormAsync(formId, active, listener);
        }
    }

    private void fetchFormAsync(final String formId, final boolean active, final AsyncListener<Form> listener) {
        AsyncRunner.executeCallable(new Callable<Form>() {
            @Override
            public Form call() throws Exception {
                return fetchForm();
            }

            public Form fetchForm() throws Exception {
                return FormStorage.getForm(formId, active);
            }
        }, new AsyncListener() {
            @Override
            public void onResponse(@Nullable Object data) {
                onFormLoaded((Form) data);
            }

            public void onFormLoaded(@Nullable Form result) {
                // If no row matches, or the form is not active when active was asked for, the
                // listener is never called and nothing is cached.
                if (result != null) {
                    if (listener != null) {
                        // The result is cached only when a listener exists, and the fetched
                        // instance is kept while a copy is handed out.
                        forms.put(formId, result);
                        listener.onResponse(new Form(result));
                    }
                }
            }
        });
    }

    /**
     * The map object is kept, so later loads fetch from storage again.
     */
    public void clear() {
        if (forms != null)
            forms.clear();
    }

}
