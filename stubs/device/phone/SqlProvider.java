// Stand-in for the phone (base of its device providers), not part of the app: used only by the
// tests and the start runner.
package phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/** A provider over an in-memory SQLite database made from the given statements; unanswered writes do nothing. */
abstract class SqlProvider extends ContentProvider {

    SQLiteDatabase db;
    private final String[] schema;

    SqlProvider(String... schema) {
        this.schema = schema;
    }

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                for (String sql : schema) {
                    d.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    Cursor query(Uri uri, String table, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every uri, while the phone's own providers report a MIME type for the
        // uris they serve.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
