// Stand-in for the phone's media provider (authority media, images only), not part of the app:
// used only by the tests and the start runner.
package phone;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/** MediaStore.Images.Media.EXTERNAL_CONTENT_URI[/<id>]: picture files (_id, _data). */
public class MediaProvider extends SqlProvider {

    public MediaProvider() {
        super("CREATE TABLE images(_id INTEGER PRIMARY KEY, _data TEXT)");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getLastPathSegment().matches("\\d+")) {
            // A numeric id replaces the caller's selection, where the real media provider applies
            // both.
            selection = "_id=?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        return query(uri, "images", projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, db.insert("images", null, values));
        Phone.serve(getContext(), result, new File(values.getAsString("_data")));
        getContext().getContentResolver().notifyChange(uri, null);
        return result;
    }
}
