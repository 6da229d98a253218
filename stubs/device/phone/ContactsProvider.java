// Stand-in for the phone's contacts provider (authority com.android.contacts), not part of the
// app: used only by the tests and the start runner.
package phone;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Contacts with one number each. Answers CommonDataKinds.Phone.CONTENT_URI (data/phones) and
 * PhoneLookup.CONTENT_FILTER_URI/<number> (numbers match loosely); adding a contact notifies
 * Contacts.CONTENT_URI.
 */
public class ContactsProvider extends SqlProvider {

    private static final String COLUMNS = " d.data1, c.display_name, c.lookup, c.photo_uri"
            + " FROM data d JOIN contacts c ON c._id = d.contact_id";

    public ContactsProvider() {
        super("CREATE TABLE contacts(_id INTEGER PRIMARY KEY, display_name TEXT, lookup TEXT, photo_uri TEXT)",
                "CREATE TABLE data(_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT)",
                "CREATE VIEW phones AS SELECT d._id, d.contact_id," + COLUMNS,
                "CREATE VIEW phone_lookup AS SELECT d.contact_id AS _id, d._id AS data_id," + COLUMNS);
    }

    /** Adds a contact (photoUri may be null) and returns its id. */
    public long addContact(String name, String number, String photoUri) {
        ContentValues v = new ContentValues();
        v.put("display_name", name);
        v.put("photo_uri", photoUri);
        long id = db.insert("contacts", null, v);
        v = new ContentValues();
        v.put("lookup", "lookup" + id);
        db.update("contacts", v, "_id=?", new String[]{String.valueOf(id)});
        v = new ContentValues();
        v.put("contact_id", id);
        v.put("data1", number);
        db.insert("data", null, v);
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        return id;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = uri.getPathSegments().get(0);
        if (table.equals("phone_lookup")) {
            // the phone rows whose number matches the one the uri ends with
            List<String> ids = new ArrayList<>();
            Cursor phones = db.query("phones", new String[]{"_id", "data1"}, null, null, null, null, null);
            while (phones.moveToNext()) {
                if (PhoneNumberUtils.compare(uri.getLastPathSegment(), phones.getString(1))) {
                    ids.add(phones.getString(0));
                }
            }
            phones.close();
            // For phone_lookup uris the caller's selection and arguments are replaced by the
            // number match, whereas the real contacts provider applies them on top of it.
            selection = "data_id IN (" + TextUtils.join(",", Collections.nCopies(ids.size(), "?")) + ")";
            selectionArgs = ids.toArray(new String[0]);
        } else {
            // Every other path is read from the phones view, unlike the real provider, which
            // answers each path from its own data.
            table = "phones";
        }
        return query(uri, table, projection, selection, selectionArgs, sortOrder);
    }
}
