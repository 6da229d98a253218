package com.selvevik.os11.mutitheme.free;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.selvevik.os11.mutitheme.free.preferences.AppPreferences;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import phone.AppStart;
import phone.ContactsProvider;
import phone.Phone;

/**
 * The phone of the README's start (stubs/device), empty, and helpers to drive the app on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppFixture {

    protected Application app;
    protected ContentResolver resolver;
    protected ContactsProvider contacts;

    @Before
    public void setUpPhone() throws Exception {
        // the settings singleton outlives the application of the previous test
        Field instance = AppPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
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

    protected boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected int count(String uri, String selection) {
        Cursor cursor = resolver.query(Uri.parse(uri), null, selection, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
