/*
 * Abstract query that runs against a given SQLiteDatabase and returns a typed result.
 */
package ai.welraro.android.sdk.internal;

import android.database.sqlite.SQLiteDatabase;

public abstract class DatabaseQuery<T> {
    public abstract T execute(SQLiteDatabase db);
}
