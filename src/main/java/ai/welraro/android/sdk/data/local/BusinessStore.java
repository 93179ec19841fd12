/*
 * Keeps business rows from BusinessesInfo in two in-memory layers: the shared WelraroCache keyed
 * by id, and businessIdsByViaName mapping a via name to that id. Lookups by via name try the index
 * and the cache before querying. saveBusiness and cacheAllBusinesses refill both layers after
 * writing or reading. Saves are upserts that update by _id and insert when nothing matched.
 * loadBusiness by id reads straight from the database and touches neither layer.
 */
package ai.welraro.android.sdk.data.local;

import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.data.api.model.Business;
import ai.welraro.android.sdk.internal.DatabaseQuery;
import ai.welraro.android.sdk.sync.AsyncRunner;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads and writes BusinessesInfo and keeps WelraroCache plus the via-name index in step with saved
 * rows.
 */
public class BusinessStore {
    /**
     * Maps via_name to business id so later lookups can go to WelraroCache before the database.
     */
    final static HashMap<String, Integer> businessIdsByViaName = new HashMap<>();

    /**
     * Column list passed to every query here that builds a Business from a cursor.
     */
    public static final String[] businessColumns = new String[]{
            "_id",
            "active",
            "created_at",
            "image_name",
            "modified_at",
            "name",
            "via_name",
            "preview_text",
            "archived",
            "sort_order",
            "city_list",
            "task_box_header",
            "image_url"
    };

    /**
     * Returns null when no row has that _id. Any failure while reading is rethrown as
     * NullPointerException carrying the original message. The finally block closes the cursor if
     * an earlier branch has not already done so.
     */
    static Business loadBusiness(int id) {
        Business business = null;
        Cursor cursor = WelraroDatabaseHelper.query("BusinessesInfo",businessColumns, "_id LIKE \'" + id + "\'",null,null,null,null);
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    business = new Business(cursor);
                    cursor.close();
                } else {
                    cursor.close();
                }
            } catch (Exception e) {
                throw new NullPointerException(e.getMessage());
            } finally {
                if(!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return business;
    }

    /**
     * An index hit followed by a cache hit returns without a query; an index hit with nothing in
     * the cache still falls through to the database. A found row is stored in both layers under
     * the caller's viaName exactly as given. Because LIKE ignores ASCII case, "abc" and "ABC" can
     * match the same row yet get separate index entries. No match throws NullPointerException
     * rather than returning null.
     */
    static Business loadBusinessByViaName(String viaName) throws NullPointerException {
        Business business = null;
        if (businessIdsByViaName.containsKey(viaName)) {
            int id = businessIdsByViaName.get(viaName);
            business = WelraroCache.INSTANCE.getBusinessesFromCache().get(id);
        }

        if (business == null) {
            Cursor cursor = WelraroDatabaseHelper.query("BusinessesInfo", businessColumns, "upper(via_name) LIKE ?", new String[]{viaName},null,null,null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                business = new Business(cursor);
                WelraroCache.INSTANCE.putBusinessInCache(business.getId(),business);
                businessIdsByViaName.put(viaName,business.getId());
                cursor.close();
            } else {
                cursor.close();
                throw new NullPointerException("Could not create business object with vianame " + viaName);
            }
        }

        return business;
    }

    /**
     * Only SQLiteException is caught. It is printed and turned into 0, which makes saveBusiness
     * insert.
     */
    public static int updateBusiness(int id, ContentValues values) {
        int numRowsUpdated;
        try {
            numRowsUpdated = WelraroDatabaseHelper.update("BusinessesInfo",
                    values,
                    "_id = " + id,
                    null);
        } catch (SQLiteException e) {
            e.printStackTrace();
            numRowsUpdated = 0;
        }
        return numRowsUpdated;
    }

    /**
     * The same ContentValues serve both the update and the insert. The cache and the index are
     * refreshed on every call, whatever the database outcome, and the return value is always 0.
     */
    public static long saveBusiness(Business businessInfo) {
        ContentValues values = businessInfo.getContentValues();
        int row = updateBusiness(businessInfo.getId(), values);
        if (row == 0) {
            WelraroDatabaseHelper.insert("BusinessesInfo", values);
        }
        WelraroCache.INSTANCE.putBusinessInCache(businessInfo.getId(),businessInfo);
        businessIdsByViaName.put(businessInfo.getViaName(), businessInfo.getId());
        return 0;
    }

    public static void setArchived(int businessId, boolean isArchived) {
        ContentValues cv = new ContentValues();
        // Rewrites only the archived column of the row with this _id.
        cv.put("archived", isArchived);
        long count = WelraroDatabaseHelper.update("BusinessesInfo", cv, "_id = " + businessId, null);
    }

    /**
     * Starts at true and keeps it only when the cursor is null or the stored value is 1. A missing
     * row or any other value gives false. Example: archived 0 gives false, archived 1 gives true.
     */
    public static boolean isArchived(int businessId) {
        boolean isArchived = true;
        Cursor c = WelraroDatabaseHelper.rawQuery(
                "select archived from BusinessesInfo" +
                        " WHERE _id LIKE \'" + businessId + "\'", null);

        if (c != null) {
            c.moveToFirst();
            if (c.getCount() > 0) {
                int aryIsArchived = c.getInt(c.getColumnIndex("archived"));
                if (aryIsArchived != 1) {
                    isArchived = false;
                }
            } else {
                isArchived = false;
            }
            c.close();
        }
        return isArchived;
    }

    public static String getLastModifiedDate() {
        // Fallback returned when the table is empty, the newest modified_at is null, or anything
        // throws.
        String lastModifiedDate = "2010-01-01";
        try {
            // Sorting modified_at descending makes the first row carry the newest value.
            Cursor bizCursor = WelraroDatabaseHelper.query("BusinessesInfo", businessColumns, null, null, null, null, "modified_at DESC");
            if (bizCursor != null && bizCursor.getCount() > 0) {
                bizCursor.moveToFirst();
                lastModifiedDate = bizCursor.getString(bizCursor.getColumnIndex("modified_at"));
                if (lastModifiedDate == null) {
                    lastModifiedDate = "2010-01-01";
                }
                bizCursor.close();
            }
        } catch (Exception ignore) {
        }
        return lastModifiedDate;
    }

    /**
     * The cache and index are filled inside the query loop, so that happens regardless of what is
     * done with the returned list. The second argument to executeDbTask is null.
     */
    public static void cacheAllBusinesses() {
        AsyncRunner.executeDbTask(new DatabaseQuery<List<Business>>() {
            @Override
            public List<Business> execute(SQLiteDatabase database) {
                return queryActiveBusinesses(database);
            }

            public List<Business> queryActiveBusinesses(SQLiteDatabase database) {
                // Selects rows with active LIKE '1' and archived = 0, ordered by sort_order
                // ascending, so the cache is filled in that order.
                Cursor cursor = WelraroDatabaseHelper.query("BusinessesInfo",
                        businessColumns,
                        "active LIKE \'1\'" + " AND archived = 0 ",
                        null,
                        null,
                        null,
                        "sort_order ASC");
                List<Business> myBusinesses = new ArrayList<>();
                if (cursor != null) {
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        Business business = new Business(cursor);
                        myBusinesses.add(business);
                        WelraroCache.INSTANCE.putBusinessInCache(business.getId(), business);
                        businessIdsByViaName.put(business.getViaName(), business.getId());
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
                return myBusinesses;
            }
        }, null);
    }
}
