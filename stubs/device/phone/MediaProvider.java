// Stand-in for the phone's media provider (authority media, images only), not part of the app:
// used only by the tests and the start runner.
package phone;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.net.URLConnection;

/** MediaStore.Images.Media.EXTERNAL_CONTENT_URI[/<id>]: picture files (_id, _data, _display_name, mime_type, date_added). */
public class MediaProvider extends SqlProvider {

    public MediaProvider() {
        super("CREATE TABLE images(_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, mime_type TEXT, date_added INTEGER)");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getLastPathSegment().matches("\\d+")) {
            selection = "_id=?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        return query(uri, "images", projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues v = new ContentValues(values);
        String path = v.getAsString("_data");
        v.put("_display_name", new File(path).getName());
        v.put("mime_type", URLConnection.guessContentTypeFromName(path));
        v.put("date_added", System.currentTimeMillis() / 1000);
        Uri result = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, db.insert("images", null, v));
        Phone.serve(getContext(), result, new File(path));
        getContext().getContentResolver().notifyChange(uri, null);
        return result;
    }
}
