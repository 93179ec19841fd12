/*
 * Shares one static LruCache of query result lists by key, created lazily and holding at most ten
 * entries. Keys can be marked as pending and are then all evicted together by flushPending. Every
 * method synchronizes on the class.
 */
package ai.welraro.android.sdk.form;

import ai.welraro.android.sdk.data.api.QueryResults;

import android.util.LruCache;

import java.util.ArrayList;

public class FormResultCache {
    private static final ArrayList<String> pendingKeys = new ArrayList<>();
    private static LruCache<String, ArrayList<QueryResults>> cache;


    public static synchronized LruCache<String, ArrayList<QueryResults>> getCache() {
        if (cache == null) {
            // The default LruCache sizing counts each entry as 1, so ten lists are kept before the
            // least recently used one is evicted.
            cache = new LruCache<>(10);
        }
        return cache;
    }

    public static synchronized void addPendingKey(String key) {
        // A key that is already pending is not added again.
        if (!pendingKeys.contains(key)) {
            pendingKeys.add(key);
        }
    }

    public static synchronized void flushPending() {
        for (String key : pendingKeys) {
            // Goes through getCache so that the cache exists even if nothing has been stored yet.
            getCache().remove(key);
        }
        // The pending list is emptied only after every key in it has been removed from the cache.
        pendingKeys.clear();
    }
}
