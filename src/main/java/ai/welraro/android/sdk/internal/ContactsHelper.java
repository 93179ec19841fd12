/*
 * Reads the device's contacts through the platform contacts provider and turns them into Gson JSON
 * for the rest of the library. The list method runs one query over contacts and then two more per
 * contact row, one for phone numbers and one for email addresses. Contacts with no qualifying
 * phone number are left out. The selection given to the constructor filters every list query,
 * while the caller supplies the matching arguments and sort order on each call. The callback
 * variant runs the same blocking work through AsyncRunner and passes the result to the caller's
 * callback.
 */
package ai.welraro.android.sdk.internal;

import ai.welraro.android.sdk.Callback;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.sync.AsyncRunner;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.concurrent.Callable;

@Keep
public class ContactsHelper {

    /**
     * Used to reach the content resolver for every query.
     */
    private Context context;
    /**
     * Raw WHERE text applied in getContacts; its "?" placeholders are filled from the
     * selectionArgs given on each call, so their counts must agree.
     */
    private String selection;

    /**
     * @param selection Optional part of the SQL WHERE clause that selects a specific set of rows. Null selects all rows.
     */
    public ContactsHelper(Context context, String selection) {
        this.context = context;
        this.selection = selection;
    }

    /*
     *   Returns Id of the last contact on the device
     */
    public long getLastContactId() {
        // Returns 0 when no contact with a phone number exists. The "LIMIT 1" is appended to the
        // sort order because the query call has no separate limit argument, and the descending
        // order puts the highest _ID first.
        String[] projection = {ContactsContract.Contacts._ID};

        Cursor cursor = context.getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI, // Data Uri
                projection, // Select some fields from the contact
                ContactsContract.Contacts.HAS_PHONE_NUMBER + " != ? ", // Apply the default selection "where" clause
                new String[]{"0"}, // The default selection params for "where" clause
                ContactsContract.Contacts._ID + " DESC" + " LIMIT 1"); // Sort order

        try {
            // Ensure the cursor is not null and contains data
            if (cursor != null && cursor.getCount() > 0) {
                // The count check above guarantees a first row, so this move always lands on it.
                cursor.moveToNext();
                return cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID)); // Id of last contact on the device
            }

            return 0L;
        } finally {
            if (cursor != null) {
                cursor.close(); // Close the cursor after use
            }
        }
    }

    /**
     * Blocks on provider queries and issues two extra queries per contact row, so it belongs off
     * the main thread. Each JSON object carries id, unique_id (the lookup key), name, emails,
     * mobile_numbers and photo_uri. With no rows or a null cursor, the result is an empty array.
     */
    @WorkerThread
    public JsonArray getContacts(final String[] selectionArgs, final String sortOrder) {

        String[] projection = {ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI};

        ContentResolver contentResolver = this.context.getContentResolver();

        JsonArray contact_infos = new JsonArray();
        Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, projection, selection, selectionArgs, sortOrder);

        try {
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String contact_id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

                    // Numbers are fetched before building the object so that contacts with none
                    // can be skipped without also running the email query.
                    JsonArray mobileNumbers = getContactNumbers(contentResolver, contact_id);

                    if (mobileNumbers.size() > 0) {
                        JsonObject contact_info = new JsonObject();
                        contact_info.addProperty("id", contact_id);
                        contact_info.addProperty("unique_id", cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY)));
                        contact_info.addProperty("name", cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
                        contact_info.add("emails", getContactEmails(contentResolver, contact_id));
                        contact_info.add("mobile_numbers", mobileNumbers);
                        contact_info.addProperty("photo_uri", cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI)));
                        contact_infos.add(contact_info);
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return contact_infos;
    }

    /**
     * The result reaches the callback through AsyncListener.onResponse and may be null, so callers
     * must handle a null array.
     */
    public void getContacts(final String[] selectionArgs, final String sortOrder, final Callback<JsonArray> callback) {
        AsyncRunner.executeCallable(new Callable<JsonArray>() {
            @Override
            public JsonArray call() throws Exception {
                return getContacts(selectionArgs, sortOrder);
            }
        }, new AsyncListener<JsonArray>() {
            @Override
            public void onResponse(@Nullable JsonArray s) {
                callback.success(s);
            }
        });
    }

    @WorkerThread
    private JsonArray getContactNumbers(ContentResolver contentResolver, String contact_id) {
        // Returns the distinct raw NUMBER values for one contact, in cursor order.
        JsonArray contact_numbers = new JsonArray();

        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };


        Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                new String[]{contact_id}, null);

        try {
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String mobileNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // Numbers shorter than 10 characters are dropped; the length counts spaces and
                    // symbols, so "98 765 4321" (11 characters) passes, while "12345" does not.
                    if (mobileNumber != null && mobileNumber.length() >= 10) {
                        JsonPrimitive mobileNumberPrimitive = new JsonPrimitive(mobileNumber);
                        // JsonArray.contains compares by element equality, so two identical
                        // strings are kept once. Differently formatted forms of one number are
                        // both kept.
                        if (!contact_numbers.contains(mobileNumberPrimitive)) {
                            contact_numbers.add(mobileNumberPrimitive);
                        }
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return contact_numbers;
    }

    @WorkerThread
    private JsonArray getContactEmails(ContentResolver contentResolver, String contact_id) {
        // Returns the distinct, non-null email addresses for one contact, in cursor order.
        JsonArray contact_emails = new JsonArray();
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                ContactsContract.CommonDataKinds.Email.ADDRESS
        };

        Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                projection, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                new String[]{contact_id}, null);

        try {
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int addressIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS);

                    // getColumnIndex returns -1 when the column is not in the cursor, and reading
                    // index -1 would fail.
                    if (addressIndex != -1) {
                        String email = cursor.getString(addressIndex);

                        if (email != null && !contact_emails.contains(new JsonPrimitive((email)))) {
                            contact_emails.add(email);
                        }
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return contact_emails;
    }
}
