// Stand-in for the phone (its device providers and their data), not part of the app: registers
// the telephony, contacts and media providers with Robolectric and fills them from a phone file.
package phone;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Telephony;

import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Phone file (JSON, comments allowed, file names relative to it): {contacts: [{name, number,
 * photo?}], sms: [{address, body, date (ms), type (1 inbox, 2 sent, 3 draft, 4 outbox, 5 failed),
 * read?}], mms: [{address, body?, image?, date (ms), box (1 inbox, 2 sent), read?}], images: [file]}.
 * Threads come from the addresses, as on a phone.
 */
public final class Phone {

    static class Data {
        List<Contact> contacts = new ArrayList<>();
        List<Message> sms = new ArrayList<>();
        List<Message> mms = new ArrayList<>();
        List<String> images = new ArrayList<>();
    }

    static class Contact {
        String name, number, photo;
    }

    static class Message {
        String address, body, image;
        long date;
        int type = 1, box = 1;
        Integer read;
    }

    private Phone() {
    }

    /** Registers the providers, empty; returns the contacts provider (contacts are added on it). */
    public static ContactsProvider register() {
        ProviderInfo info = new ProviderInfo();
        info.authority = "sms;mms;mms-sms";
        // One TelephonyProvider answers the sms, mms and mms-sms authorities together, where the
        // phone registers a separate provider for each.
        Robolectric.buildContentProvider(TelephonyProvider.class).create(info);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        return Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
    }

    /**
     * Registers the providers and fills them from the phone file at path; contacts get their
     * photos when photos is set.
     */
    public static void load(String path, boolean photos) throws IOException {
        ContactsProvider contacts = register();
        File dir = new File(path).getAbsoluteFile().getParentFile();
        Reader reader = new FileReader(path);
        Data data = new Gson().fromJson(reader, Data.class);
        reader.close();
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        for (Contact c : data.contacts) {
            contacts.addContact(c.name, c.number, c.photo == null || !photos ? null : Uri.fromFile(new File(dir, c.photo)).toString());
        }
        for (Message m : data.sms) {
            ContentValues v = values(m, "type", m.type);
            v.put("address", m.address);
            v.put("body", m.body);
            v.put("date", m.date);
            resolver.insert(Uri.parse("content://sms"), v);
        }
        for (Message m : data.mms) {
            // what a phone keeps of a received or sent MMS: pdu, text and picture parts, addresses
            ContentValues v = values(m, "msg_box", m.box);
            v.put("thread_id", Telephony.Threads.getOrCreateThreadId(context, m.address));
            v.put("date", m.date / 1000);
            v.put("m_type", m.box == 1 ? 132 : 128);
            v.put("ct_t", "application/vnd.wap.multipart.related");
            String id = resolver.insert(Uri.parse("content://mms"), v).getLastPathSegment();
            Uri parts = Uri.parse("content://mms/" + id + "/part");
            if (m.body != null) {
                v = new ContentValues();
                v.put("ct", "text/plain");
                v.put("chset", 106);
                v.put("text", m.body);
                resolver.insert(parts, v);
            }
            if (m.image != null) {
                File image = new File(dir, m.image);
                v = new ContentValues();
                v.put("seq", 1);
                v.put("ct", URLConnection.guessContentTypeFromName(image.getName()));
                v.put("cl", image.getName());
                OutputStream os = resolver.openOutputStream(resolver.insert(parts, v));
                Files.copy(image.toPath(), os);
                os.close();
            }
            // type 137 from, 151 to
            Uri addr = Uri.parse("content://mms/" + id + "/addr");
            resolver.insert(addr, address(m.box == 1 ? m.address : "insert-address-token", 137));
            if (m.box != 1) {
                resolver.insert(addr, address(m.address, 151));
            }
        }
        for (String image : data.images) {
            ContentValues v = new ContentValues();
            // Only the file path is stored for each image, while the phone's media provider also
            // records columns such as MIME type, size and dimensions.
            v.put("_data", new File(dir, image).getAbsolutePath());
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        }
    }

    private static ContentValues values(Message m, String box, int value) {
        ContentValues v = new ContentValues();
        v.put(box, value);
        if (m.read != null) {
            v.put("read", m.read);
        }
        return v;
    }

    private static ContentValues address(String address, int type) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("type", type);
        v.put("charset", 106);
        return v;
    }

    /**
     * Serves a content uri's streams from a file. Robolectric's resolver would open a file
     * descriptor that it can't close on Java 17 without --add-opens java.base/java.io.
     */
    static void serve(Context context, Uri uri, final File file) {
        ShadowContentResolver resolver = shadowOf(context.getContentResolver());
        resolver.registerInputStreamSupplier(uri, () -> call(() -> new FileInputStream(file)));
        resolver.registerOutputStreamSupplier(uri, () -> call(() -> new FileOutputStream(file)));
    }

    private static <T> T call(Callable<T> callable) {
        try {
            return callable.call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
