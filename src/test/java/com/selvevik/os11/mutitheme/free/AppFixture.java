/*
 * Base for the Robolectric app tests: before each test it resets the settings singleton and takes
 * the application, its content resolver and the contacts provider from Phone.register. Tests seed
 * the phone first (sms, mms, contacts, loadPhone), then call startApp and drive views with the
 * click, openThread, touch and type helpers. Every driving helper calls AppStart.idle so posted
 * work finishes before the next assertion. Results are read back through the resolver (count),
 * ConversationDao (stored) and the shadow NotificationManager (notification).
 */
package com.selvevik.os11.mutitheme.free;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Telephony;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvevik.os11.mutitheme.free.constants.AppConstants;
import com.selvevik.os11.mutitheme.free.database.ConversationDao;
import com.selvevik.os11.mutitheme.free.model.Message;
import com.selvevik.os11.mutitheme.free.preferences.AppPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import phone.AppStart;
import phone.ContactsProvider;
import phone.Phone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone of the README's start (stubs/device), empty, and helpers to drive the app on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppFixture {

    /**
     * Replaced in setUpPhone before every test, so no test sees another test's application or
     * resolver.
     */
    protected Application app;
    protected ContentResolver resolver;
    /**
     * The contacts provider registered for this test; tests add people through it before starting
     * the app.
     */
    protected ContactsProvider contacts;
    /** The folder of the phone's files: loadPhone's phone.json and the files it names. */
    @Rule
    public TemporaryFolder phoneDir = new TemporaryFolder();

    @Before
    public void setUpPhone() throws Exception {
        // the settings singleton outlives the application of the previous test
        Field instance = AppPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the target object is null; the next test's code no longer sees
        // the old instance.
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        contacts = Phone.register();
    }

    /** Puts an SMS on the phone; returns its id. */
    protected long sms(String address, String body, long date, int type, int read) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        values.put("type", type);
        values.put("read", read);
        return Long.parseLong(resolver.insert(Uri.parse("content://sms"), values).getLastPathSegment());
    }

    /** Puts a read inbox MMS from this address with one part of this type on the phone, as a phone keeps it. */
    protected void mms(String address, String type, byte[] bytes, long seconds) throws Exception {
        ContentValues v = new ContentValues();
        v.put("thread_id", Telephony.Threads.getOrCreateThreadId(app, address));
        v.put("date", seconds);
        v.put("msg_box", 1);
        v.put("read", 1);
        String id = resolver.insert(Uri.parse("content://mms"), v).getLastPathSegment();
        v = new ContentValues();
        v.put("ct", type);
        OutputStream os = resolver.openOutputStream(resolver.insert(Uri.parse("content://mms/" + id + "/part"), v));
        os.write(bytes);
        os.close();
        v = new ContentValues();
        v.put("address", address);
        v.put("type", 137);
        resolver.insert(Uri.parse("content://mms/" + id + "/addr"), v);
    }

    /** Writes phoneDir/phone.json (stubs/device/phone/Phone's format) and loads it onto the phone, photos too. */
    protected void loadPhone(String json) throws Exception {
        File file = new File(phoneDir.getRoot(), "phone.json");
        Files.write(file.toPath(), json.getBytes());
        Phone.load(file.getPath(), true);
    }

    /** Starts the app as its user does, with everything allowed, and returns the home screen. */
    protected MainActivity startApp() throws Exception {
        AppStart.allowAll();
        return (MainActivity) AppStart.follow(Intent.makeMainActivity(new ComponentName(app, MainActivity.class)));
    }

    /** Clicks a view and lets the app settle. */
    protected void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        AppStart.idle();
    }

    /** Taps the home row of the newest thread and returns the conversation list. */
    protected static ListView openThread(MainActivity main) throws Exception {
        // Row 0 of the home list is the search header, so the newest thread is row 1.
        return openThread(main, 1);
    }

    /** Taps this home row (1 is the newest thread) and returns the conversation list. */
    protected static ListView openThread(MainActivity main, int row) throws Exception {
        ListView home = (ListView) main.findViewById(R.id.lvFragmentHome);
        // A fresh row view from the adapter stands in for the clicked child, so the row need not
        // be laid out on screen.
        home.performItemClick(home.getAdapter().getView(row, null, home), row, 0);
        AppStart.idle();
        return (ListView) main.findViewById(R.id.lvContent);
    }

    /** Lets the app and the sender's thread work until the condition holds (at most ~12 s of real time). */
    protected static void await(BooleanSupplier condition) throws Exception {
        // The condition is checked before each idle, so one that already holds costs nothing;
        // after 60 rounds without it the assertion fails the test.
        for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) {
            AppStart.idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Sends one event whose down time and event time are both now, with no meta keys.
     */
    protected static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Taps digits on the lock screen. */
    protected static void type(Activity lock, int... digits) {
        // Digit d taps R.id.tv_d; a digit outside 0 to 9 throws ArrayIndexOutOfBoundsException.
        int[] ids = {R.id.tv_0, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6, R.id.tv_7, R.id.tv_8, R.id.tv_9};
        for (int d : digits) {
            lock.findViewById(ids[d]).performClick();
        }
    }

    /** The code dots of the lock screen. */
    protected static String shown(Activity lock) {
        return ((TextView) lock.findViewById(R.id.tv_pass)).getText().toString();
    }

    /**
     * Builds a new view from the adapter instead of reading the on-screen child, so it reflects
     * the current data even before layout.
     */
    protected static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * A null selection counts every row under the URI.
     */
    protected int count(String uri, String selection) {
        Cursor cursor = resolver.query(Uri.parse(uri), null, selection, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** SMS box (type) of the stored message with this body in the first thread, -1 if none. */
    protected static int stored(String body) {
        ConversationDao dao = new ConversationDao();
        int type = -1;
        for (Message m : dao.findMessagesByThread(dao.getAllConversations().get(0).getThreadId())) {
            type = body.equals(m.getBody()) ? m.getType() : type;
        }
        dao.close();
        return type;
    }

    /** The app's notification of a new message, or null. */
    protected Notification notification() {
        // The shadow gives back the notification posted under the app's id, or null when none is
        // showing.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(AppConstants.NOTIFICATION_ID);
    }
}
