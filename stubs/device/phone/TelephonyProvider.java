// Stand-in for the phone's telephony provider (authorities sms, mms, mms-sms), not part of the
// app: used only by the tests and the start runner.
package phone;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The real provider's tables: threads, canonical_addresses, sms, pdu (mms), part, addr. Threads
 * follow their messages (date, snippet, message_count, read, has_attachment).
 */
public class TelephonyProvider extends SqlProvider {

    private static final List<String> SMS_BOXES = Arrays.asList("", "inbox", "sent", "draft", "outbox", "failed");
    private static final List<String> MMS_BOXES = Arrays.asList("", "inbox", "sent", "drafts", "outbox");

    /** Where a uri points: table, row filter (where, arg) and a value it fixes (key, value), e.g. a box. */
    private static class Target {
        String table, where, arg, key, value;
    }

    public TelephonyProvider() {
        super("CREATE TABLE threads(_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER DEFAULT 0, message_count INTEGER DEFAULT 0,"
                        + " recipient_ids TEXT, snippet TEXT, snippet_cs INTEGER DEFAULT 0, read INTEGER DEFAULT 1,"
                        + " archived INTEGER DEFAULT 0, type INTEGER DEFAULT 0, error INTEGER DEFAULT 0, has_attachment INTEGER DEFAULT 0)",
                "CREATE TABLE canonical_addresses(_id INTEGER PRIMARY KEY, address TEXT)",
                "CREATE TABLE sms(_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT, person INTEGER, date INTEGER,"
                        + " date_sent INTEGER DEFAULT 0, read INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER,"
                        + " subject TEXT, body TEXT, seen INTEGER DEFAULT 0)",
                // with the columns PduPersister.load and klinker's MMS download read and write
                "CREATE TABLE pdu(_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, date INTEGER, msg_box INTEGER,"
                        + " read INTEGER DEFAULT 0, m_id TEXT, sub TEXT, sub_cs INTEGER, ct_t TEXT, ct_l TEXT, exp INTEGER,"
                        + " m_cls TEXT, m_type INTEGER, v INTEGER, m_size INTEGER, pri INTEGER, rr INTEGER, rpt_a INTEGER,"
                        + " st INTEGER, tr_id TEXT, retr_st INTEGER, retr_txt TEXT, retr_txt_cs INTEGER, read_status INTEGER,"
                        + " ct_cls INTEGER, resp_txt TEXT, d_tm INTEGER, d_rpt INTEGER, seen INTEGER DEFAULT 0,"
                        + " locked INTEGER DEFAULT 0, date_sent INTEGER DEFAULT 0)",
                "CREATE TABLE part(_id INTEGER PRIMARY KEY, mid INTEGER, seq INTEGER DEFAULT 0, ct TEXT, name TEXT,"
                        + " chset INTEGER, cd TEXT, fn TEXT, cid TEXT, cl TEXT, ctt_s INTEGER, ctt_t TEXT, _data TEXT, text TEXT)",
                "CREATE TABLE addr(_id INTEGER PRIMARY KEY, msg_id INTEGER, contact_id INTEGER, address TEXT, type INTEGER,"
                        + " charset INTEGER)",
                // content://mms-sms/conversations/<id>: both kinds, mms dates (s) in ms as normalized_date
                "CREATE VIEW messages AS SELECT _id, thread_id, address, body, date, date AS normalized_date, read, type,"
                        + " NULL AS msg_box FROM sms UNION ALL SELECT _id, thread_id, NULL, sub, date, date * 1000, read, NULL,"
                        + " msg_box FROM pdu");
    }

    private static Target target(Uri uri) {
        List<String> s = uri.getPathSegments();
        String first = s.isEmpty() ? "" : s.get(0), last = s.isEmpty() ? "" : s.get(s.size() - 1);
        Target t = new Target();
        if (last.matches("\\d+")) {
            t.where = "_id=?";
            t.arg = last;
        }
        if (uri.getAuthority().equals("sms")) {
            t.table = "sms";
            box(t, "type", SMS_BOXES.indexOf(first));
        } else if (uri.getAuthority().equals("mms")) {
            if (s.size() == 2 && (last.equals("part") || last.equals("addr"))) {
                // content://mms/<id>/part, content://mms/<id>/addr
                t.table = last;
                t.key = last.equals("part") ? "mid" : "msg_id";
                t.value = t.arg = first;
                t.where = t.key + "=?";
            } else {
                t.table = first.equals("part") ? "part" : "pdu";
                box(t, "msg_box", MMS_BOXES.indexOf(first.equals("draft") ? "drafts" : first));
            }
        } else if (first.equals("conversations")) {
            // content://mms-sms/conversations?simple=true lists the threads, /<id> a thread's messages
            t.table = s.size() > 1 ? "messages" : "threads";
            if (s.size() > 1) {
                t.where = "thread_id=?";
            }
        } else if (first.equals("canonical-addresses")) {
            t.table = "canonical_addresses";
        } else {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return t;
    }

    private static void box(Target t, String column, int box) {
        if (box > 0) {
            t.key = column;
            t.value = String.valueOf(box);
        }
    }

    private static String where(Target t, String selection) {
        if (TextUtils.isEmpty(selection)) {
            return t.where;
        }
        return t.where == null ? selection : t.where + " AND (" + selection + ")";
    }

    private static String[] args(Target t, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        if (t.arg != null) {
            args.add(t.arg);
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.isEmpty() ? null : args.toArray(new String[0]);
    }

    /** Conversation uris write to the messages of both tables. */
    private static List<String> tables(Target t) {
        return t.table.equals("messages") ? Arrays.asList("sms", "pdu") : Collections.singletonList(t.table);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPathSegments().contains("threadID")) {
            // Telephony.Threads.getOrCreateThreadId: content://mms-sms/threadID?recipient=a&recipient=b
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            cursor.addRow(new Object[]{threadId(uri.getQueryParameters("recipient"))});
            return cursor;
        }
        Target t = target(uri);
        if (t.where == null && t.key != null) {
            // a box uri lists that box
            t.where = t.key + "=?";
            t.arg = t.value;
        }
        if (sortOrder == null && Arrays.asList("sms", "pdu", "threads").contains(t.table)) {
            sortOrder = "date DESC";
        }
        return query(uri, t.table, projection, where(t, selection), args(t, selectionArgs), sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target t = target(uri);
        ContentValues v = new ContentValues(values);
        if (t.key != null) {
            v.put(t.key, t.value);
        }
        boolean sms = t.table.equals("sms");
        Integer box = v.getAsInteger(sms ? "type" : "msg_box");
        if ((sms || t.table.equals("pdu")) && !v.containsKey("read") && (box == null || box != 1)) {
            // like the real providers: only inbox messages start unread
            v.put("read", 1);
        }
        Long threadId = v.getAsLong("thread_id");
        if (sms && (threadId == null || threadId == 0) && v.getAsString("address") != null) {
            v.put("thread_id", threadId(Collections.singletonList(v.getAsString("address"))));
        }
        // A row inserted without a date keeps none here, whereas the phone's SMS provider fills in
        // the current time.
        long id = db.insert(t.table, null, v);
        Uri result = Uri.parse("content://" + uri.getAuthority() + "/" + id);
        if (t.table.equals("addr")) {
            result = Uri.parse("content://mms/" + t.value + "/addr/" + id);
        } else if (t.table.equals("part")) {
            result = Uri.parse("content://mms/part/" + id);
            if (!"text/plain".equals(v.getAsString("ct")) && !"application/smil".equals(v.getAsString("ct"))) {
                // media bytes go to a file, written and read through the part's uri
                File file = new File(getContext().getCacheDir(), "parts/PART_" + id);
                file.getParentFile().mkdirs();
                v = new ContentValues();
                v.put("_data", file.getPath());
                db.update("part", v, "_id=?", new String[]{String.valueOf(id)});
                Phone.serve(getContext(), result, file);
            }
        }
        changed(uri, false);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = target(uri);
        int count = 0;
        for (String table : tables(t)) {
            count += db.update(table, values, where(t, selection), args(t, selectionArgs));
        }
        if (count > 0) {
            changed(uri, false);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = target(uri);
        int count = 0;
        for (String table : tables(t)) {
            count += db.delete(table, where(t, selection), args(t, selectionArgs));
        }
        // parts still waiting for their message (PduPersister's dummy id) stay
        db.execSQL("DELETE FROM part WHERE mid NOT IN (SELECT _id FROM pdu) AND mid != ?", new Object[]{Long.MAX_VALUE});
        db.execSQL("DELETE FROM addr WHERE msg_id NOT IN (SELECT _id FROM pdu)");
        changed(uri, true);
        return count;
    }

    /** Thread of these recipients, made (with their canonical addresses) when missing. */
    private long threadId(List<String> recipients) {
        List<Long> ids = new ArrayList<>();
        for (String recipient : recipients) {
            ids.add(addressId(recipient));
        }
        Collections.sort(ids);
        String recipientIds = TextUtils.join(" ", ids);
        Cursor cursor = db.query("threads", new String[]{"_id"}, "recipient_ids=?", new String[]{recipientIds}, null, null, null);
        long id = cursor.moveToFirst() ? cursor.getLong(0) : -1;
        cursor.close();
        if (id == -1) {
            ContentValues v = new ContentValues();
            v.put("recipient_ids", recipientIds);
            v.put("date", System.currentTimeMillis());
            id = db.insert("threads", null, v);
        }
        return id;
    }

    private long addressId(String address) {
        Cursor cursor = db.query("canonical_addresses", new String[]{"_id", "address"}, null, null, null, null, null);
        long id = -1;
        while (id == -1 && cursor.moveToNext()) {
            if (address.equals(cursor.getString(1)) || PhoneNumberUtils.compare(address, cursor.getString(1))) {
                id = cursor.getLong(0);
            }
        }
        cursor.close();
        if (id == -1) {
            ContentValues v = new ContentValues();
            v.put("address", address);
            id = db.insert("canonical_addresses", null, v);
        }
        return id;
    }

    /** Brings the threads up to date with their messages (a delete drops emptied threads) and notifies. */
    private void changed(Uri uri, boolean deleted) {
        String messages = " FROM messages WHERE thread_id = threads._id";
        db.execSQL("UPDATE threads SET message_count = (SELECT COUNT(*)" + messages + " AND COALESCE(type, msg_box, 0) != 3),"
                + " read = NOT EXISTS (SELECT 1" + messages + " AND read = 0),"
                + " has_attachment = EXISTS (SELECT 1 FROM part JOIN pdu ON part.mid = pdu._id WHERE pdu.thread_id = threads._id"
                + " AND part.ct NOT IN ('text/plain', 'application/smil')),"
                + " date = COALESCE((SELECT MAX(normalized_date)" + messages + "), date),"
                + " snippet = COALESCE((SELECT COALESCE(body, '')" + messages + " ORDER BY normalized_date DESC LIMIT 1), snippet)");
        if (deleted) {
            db.execSQL("DELETE FROM threads WHERE _id NOT IN (SELECT thread_id FROM messages WHERE thread_id IS NOT NULL)");
        }
        getContext().getContentResolver().notifyChange(uri, null);
        getContext().getContentResolver().notifyChange(Uri.parse("content://mms-sms/"), null);
    }
}
