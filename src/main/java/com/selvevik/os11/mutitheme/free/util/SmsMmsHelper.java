/*
 * Queries the telephony and contacts providers and builds Conversation and Message objects;
 * nothing is cached, so every call reads the providers again. SMS and MMS rows are read by column
 * position, so each query's projection and the reader that follows it must stay in step. The
 * writers change the provider first and then the app's own store, through a fresh ConversationDao
 * that is closed after each use.
 */
package com.selvevik.os11.mutitheme.free.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.text.TextUtils;

import com.selvevik.os11.mutitheme.free.database.ConversationDao;
import com.selvevik.os11.mutitheme.free.model.Conversation;
import com.selvevik.os11.mutitheme.free.model.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Reads the phone's SMS/MMS providers into the app's models.
 */
public class SmsMmsHelper {

    // PduHeaders FROM and TO, the address types of an MMS
    private static final int ADDRESS_FROM = 137;
    private static final int ADDRESS_TO = 151;

    /**
     * Threads newest first; latestOnly stops after the newest one. A group thread is kept under
     * its first recipient.
     */
    public static ArrayList<Conversation> loadConversations(Context context, boolean latestOnly) {
        ArrayList<Conversation> conversations = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        // simple=true asks the threads URI for the thread rows themselves rather than their
        // messages.
        Uri uri = Telephony.Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true").build();
        Cursor cursor = resolver.query(uri, new String[]{Telephony.Threads._ID, Telephony.Threads.DATE,
                Telephony.Threads.RECIPIENT_IDS, Telephony.Threads.SNIPPET, Telephony.Threads.READ,
                Telephony.Threads.HAS_ATTACHMENT}, null, null, Telephony.Threads.DATE + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Conversation conversation = new Conversation();
                conversation.setThreadId(cursor.getLong(0));
                conversation.setDate(cursor.getLong(1));
                // Each thread costs two more queries, one for its address and one for its contact;
                // latestOnly limits that to one thread.
                conversation.setAddress(loadRecipient(resolver, cursor.getString(2)));
                String snippet = cursor.getString(3);
                // A null snippet becomes an empty string so callers can use it directly.
                conversation.setSnippet(snippet == null ? "" : snippet);
                conversation.setRead(cursor.getInt(4));
                conversation.setAttachmentCount(cursor.getInt(5));
                String[] contact = queryContact(context, conversation.getAddress());
                conversation.setContactName(contact[0]);
                conversation.setPhotoUri(contact[1]);
                conversations.add(conversation);
                // The break comes after the add, so latestOnly yields exactly one thread, or none
                // when the provider has none.
                if (latestOnly) {
                    break;
                }
            }
            cursor.close();
        }
        return conversations;
    }

    // recipient_ids holds space-separated canonical address ids
    private static String loadRecipient(ContentResolver resolver, String recipientIds) {
        String address = "";
        // Only the first id is looked up: "12 34" gives 12. Null or blank ids, or an id with no
        // row, give an empty address.
        if (recipientIds != null && !recipientIds.trim().isEmpty()) {
            Cursor cursor = resolver.query(Uri.parse("content://mms-sms/canonical-addresses"), new String[]{"address"},
                    "_id = ?", new String[]{recipientIds.trim().split(" ")[0]}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    address = cursor.getString(cursor.getColumnIndex("address"));
                }
                cursor.close();
            }
        }
        return address;
    }

    /**
     * The newest SMS of a box ("inbox", "outbox", "sent"...), or null when the box is empty.
     */
    public static Message loadSms(Context context, String box) {
        Message message = null;
        // querySms sorts newest first, so the first row is the newest in the box.
        Cursor cursor = querySms(context, Uri.parse("content://sms/" + box));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                message = readSms(cursor);
            }
            cursor.close();
        }
        return message;
    }

    /**
     * The newest MMS of a box, or of any box for "", or null when there is none.
     */
    public static Message loadMms(Context context, String box) {
        Message message = null;
        Cursor cursor = queryMms(context, Uri.parse(box.isEmpty() ? "content://mms" : "content://mms/" + box));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                message = readMms(context, cursor);
            }
            cursor.close();
        }
        return message;
    }

    /**
     * Every SMS (typeMms 0) and MMS (typeMms 3) of the phone, oldest first: the store keeps this
     * order and a conversation lists it top down, new messages added below.
     */
    public static ArrayList<Message> loadSmsAndMms(Context context) {
        ArrayList<Message> messages = new ArrayList<>();
        // Both queries sort newest first; the sort below turns them into one list, oldest first.
        Cursor cursor = querySms(context, Telephony.Sms.CONTENT_URI);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                messages.add(readSms(cursor));
            }
            cursor.close();
        }
        cursor = queryMms(context, Telephony.Mms.CONTENT_URI);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                messages.add(readMms(context, cursor));
            }
            cursor.close();
        }
        // SMS and MMS dates can be compared because readMms turns MMS seconds into milliseconds.
        // The sort is stable, so equal dates keep the order they were added in: every SMS before
        // any MMS.
        Collections.sort(messages, new Comparator<Message>() {
            @Override
            public int compare(Message a, Message b) {
                // Long.compare avoids the overflow that turning a difference of two long dates
                // into an int could cause.
                return Long.compare(a.getDate(), b.getDate());
            }
        });
        return messages;
    }

    private static Cursor querySms(Context context, Uri uri) {
        // Column order is fixed: readSms reads indexes 0 to 6 as id, thread, address, body, date,
        // type and read.
        return context.getContentResolver().query(uri, new String[]{Telephony.Sms._ID, Telephony.Sms.THREAD_ID,
                Telephony.Sms.ADDRESS, Telephony.Sms.BODY, Telephony.Sms.DATE, Telephony.Sms.TYPE,
                Telephony.Sms.READ}, null, null, Telephony.Sms.DATE + " DESC");
    }

    private static Message readSms(Cursor cursor) {
        Message message = new Message();
        message.setId(cursor.getLong(0));
        message.setThreadId(cursor.getLong(1));
        message.setAddress(cursor.getString(2));
        message.setBody(cursor.getString(3));
        message.setDate(cursor.getLong(4));
        message.setType(cursor.getInt(5));
        // Only the value 1 counts as read.
        message.setRead(cursor.getInt(6) == 1);
        message.setTypeMms(0);
        return message;
    }

    private static Cursor queryMms(Context context, Uri uri) {
        // readMms reads these five columns by position: id, thread, date, box and read.
        return context.getContentResolver().query(uri, new String[]{Telephony.Mms._ID, Telephony.Mms.THREAD_ID,
                Telephony.Mms.DATE, Telephony.Mms.MESSAGE_BOX, Telephony.Mms.READ}, null, null,
                // dates are whole seconds, so the id orders two MMS of the same second
                Telephony.Mms.DATE + " DESC, " + Telephony.Mms._ID + " DESC");
    }

    /**
     * The text part gives the body; the first other part (SMIL skipped) is left in the provider,
     * its URI in subject and its type in contentType. Data is filled later when shown.
     */
    private static Message readMms(Context context, Cursor cursor) {
        ContentResolver resolver = context.getContentResolver();
        long id = cursor.getLong(0);
        Message message = new Message();
        message.setId(id);
        message.setThreadId(cursor.getLong(1));
        // MMS dates are stored in seconds
        message.setDate(cursor.getLong(2) * 1000);
        // The message box is stored as the type, and it later decides which address is looked up.
        message.setType(cursor.getInt(3));
        message.setRead(cursor.getInt(4) == 1);
        message.setTypeMms(3);
        // Starts empty, so the first non-null text part fills it and later text parts are skipped.
        message.setBody("");

        Cursor parts = resolver.query(Uri.parse("content://mms/part"), new String[]{Telephony.Mms.Part._ID,
                Telephony.Mms.Part.CONTENT_TYPE, Telephony.Mms.Part.TEXT}, Telephony.Mms.Part.MSG_ID + " = ?",
                new String[]{String.valueOf(id)}, null);
        if (parts != null) {
            while (parts.moveToNext()) {
                String type = parts.getString(1);
                if ("text/plain".equals(type)) {
                    if (message.getBody().isEmpty() && parts.getString(2) != null) {
                        message.setBody(parts.getString(2));
                    }
                } else if (!"application/smil".equals(type) && message.getSubject() == null) {
                    message.setSubject("content://mms/part/" + parts.getLong(0));
                    message.setContentType(type);
                }
            }
            parts.close();
        }

        // An incoming MMS is kept under its sender, an outgoing one under its recipient
        Cursor addresses = resolver.query(Uri.parse("content://mms/" + id + "/addr"), new String[]{Telephony.Mms.Addr.ADDRESS},
                Telephony.Mms.Addr.TYPE + " = ?",
                new String[]{String.valueOf(message.getType() == Telephony.Mms.MESSAGE_BOX_INBOX ? ADDRESS_FROM : ADDRESS_TO)}, null);
        if (addresses != null) {
            if (addresses.moveToFirst()) {
                // Only the first matching address is taken; with none, the address is left unset.
                message.setAddress(addresses.getString(0));
            }
            addresses.close();
        }
        return message;
    }

    /**
     * Marks the thread's messages read in the provider and the stored conversation read, which
     * clears its unread dot.
     */
    public static void markThreadRead(Context context, long threadId) {
        ContentValues values = new ContentValues();
        values.put("read", 1);
        // The read = 0 condition limits the update to unread rows of this thread.
        String[] args = new String[]{String.valueOf(threadId), "0"};
        context.getContentResolver().update(Telephony.Sms.CONTENT_URI, values, "thread_id = ? AND read = ?", args);
        context.getContentResolver().update(Telephony.Mms.CONTENT_URI, values, "thread_id = ? AND read = ?", args);

        // The app's store is updated after both providers, through its own short-lived dao.
        ConversationDao dao = new ConversationDao();
        dao.markAsRead(threadId);
        dao.close();
    }

    /**
     * Deletes the SMS (typeMms 0) or MMS from its provider and its stored copy, so live lists
     * drop it.
     */
    public static void deleteSms(Context context, long id, int typeMms) {
        context.getContentResolver().delete(Uri.parse((typeMms == 0 ? "content://sms/" : "content://mms/") + id), null, null);

        ConversationDao dao = new ConversationDao();
        // The stored copy is matched by both id and typeMms, because SMS and MMS ids come from
        // separate tables and can be equal.
        dao.deleteMessage(id, typeMms);
        dao.close();
    }

    /**
     * {name, photo URI} of the contact with this number; "" for what is unknown.
     */
    public static String[] queryContact(Context context, String number) {
        String[] contact = new String[]{"", ""};
        // PhoneLookup needs a number to filter on
        if (TextUtils.isEmpty(number)) {
            return contact;
        }
        // Uri.encode escapes characters such as + and # so the number stays one path segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup.PHOTO_URI}, null, null, null);
        if (cursor != null) {
            // When several contacts share the number, only the first match is used; a null column
            // leaves its entry as "".
            if (cursor.moveToFirst()) {
                if (cursor.getString(0) != null) contact[0] = cursor.getString(0);
                if (cursor.getString(1) != null) contact[1] = cursor.getString(1);
            }
            cursor.close();
        }
        return contact;
    }
}
