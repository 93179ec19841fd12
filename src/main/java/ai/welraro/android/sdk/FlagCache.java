package ai.welraro.android.sdk;

import ai.welraro.android.sdk.data.api.model.DefaultModel;

import android.util.SparseBooleanArray;

/**
 * <p>Gives information about whether the user has already seen this session </p>
 * <p> Note: This storage ceases to exist after the session has been disbanded</p>
 */


public class FlagCache {
    /**
     * Public shared monitor object; this class does not synchronize on it itself.
     */
    public static final DefaultModel lock = new DefaultModel();

    /**
     * Null means empty; clear() drops the array, and it is recreated lazily on the next access.
     */
    private static SparseBooleanArray flags;

    public static void setFlag(int id, boolean value) {
        if (flags == null) flags = new SparseBooleanArray();
        flags.put(id, value);
    }

    public static boolean getFlag(int id) {
        if (flags == null) {
            //create a flags array for the first time
            flags = new SparseBooleanArray();
            return false;
        }

        // Ids never set read as false.
        return flags.get(id);
    }

    public static void clear() {
        flags = null;
    }

}
