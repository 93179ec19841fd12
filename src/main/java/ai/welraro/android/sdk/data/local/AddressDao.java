/*
 * Static helpers over the Address table, all routed through WelraroDatabaseHelper. Saving tries an
 * update keyed on _id and inserts only when no row changed. Reads turn cursor rows into Address
 * objects and close the cursor, and the lookups filter on the id and nickname columns.
 */
package ai.welraro.android.sdk.data.local;

import ai.welraro.android.sdk.data.api.model.Address;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class AddressDao {
    public static final String[] addressColumns = new String[]{
            "_id",
            "id",
            "active",
            "area",
            "city",
            "country",
            "created_at",
            "flat_no",
            "formatted_address",
            "landmark",
            "lat",
            "lng",
            "modified_at",
            "nickname",
            "pincode",
            "state"
    };

    /**
     * Matches on the _id column, not on id. Any exception is printed and reported as 0 rows, which
     * saveAddress reads as the cue to insert instead.
     */
    public static int updateAddress(int id, ContentValues values) {
        int numRowsUpdated;
        try {
            numRowsUpdated = WelraroDatabaseHelper.update("Address",
                    values,
                    "_id = " + id,
                    null);
        } catch (Exception e) {
            e.printStackTrace();
            numRowsUpdated = 0;
        }
        return numRowsUpdated;
    }

    /**
     * Upsert: a result of 0 from updateAddress leads to an insert built from fresh content values.
     * The return value is 0 on every path.
     */
    public static long saveAddress(Address address) {
        int row = updateAddress(address.getId(), address.getContentValues());
        if (row == 0) {
            WelraroDatabaseHelper.insert("Address", address.getContentValues());
        }
        return 0;
    }

    @NonNull
    public static List<Address> getActiveAddresses() {
        // Active rows are those whose active column holds the text 'true'.
        Cursor cursor = WelraroDatabaseHelper.query("Address", addressColumns, "active = \'true\'", null, null, null, null);
        return addressesFromCursor(cursor);
    }

    /**
     * Walks getCount() rows from the first one and then closes the cursor, so callers must not
     * reuse it. A null cursor yields an empty list.
     */
    private static List<Address> addressesFromCursor(Cursor cursor) {
        List<Address> addresses = new ArrayList<>();
        if (cursor != null) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                Address address = new Address(cursor);
                addresses.add(address);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return addresses;
    }

    public static boolean hasAddressWithId(int id) {
        // Deletes every row whose id column matches and returns true when at least one row was
        // removed.
        int numRowsDeleted = WelraroDatabaseHelper.delete("Address", "id = " + id, null);
        return numRowsDeleted >= 1;
    }

    /**
     * Looks for another active address with the same nickname, excluding the given id. Returns the
     * first match's id, or 0 when there is none.
     */
    public static int findIdByNickname(String nickname, String id) {
        final String selection = "active = ? AND nickname = ? AND id != ?";
        final String[] selectionArgs = new String[]{
                "true",
                nickname,
                id
        };
        final Cursor cursor = WelraroDatabaseHelper.query(
                "Address",
                new String[]{
                        "id"
                },
                selection,
                selectionArgs,
                null,
                null,
                null);
        int addressId = 0;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            addressId = cursor.getInt(0);
        }
        cursor.close();
        return addressId;
    }
}
