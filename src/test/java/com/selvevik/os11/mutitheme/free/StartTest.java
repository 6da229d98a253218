/*
 * Covers app start-up: the permission gate, the first-run copy of phone messages into the app's
 * store, theme colours read from assets, and the passcode lock on the home. MainActivity finishes
 * itself and starts another screen while a step is pending, so the tests pop that intent with
 * next() and build the screen from it. Permission answers and lock results are delivered by hand
 * through receiveResult, in the way the system returns them.
 */
package com.selvevik.os11.mutitheme.free;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvevik.os11.mutitheme.free.database.ConversationDao;
import com.selvevik.os11.mutitheme.free.model.Conversation;
import com.selvevik.os11.mutitheme.free.preferences.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStreamReader;
import java.util.Arrays;

import phone.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppFixture {

    /**
     * Consumes the next intent the app started and asserts that it targets the expected class.
     */
    private Intent next(Class<?> expected) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Answers the permission request the screen has open, as the system does. */
    private void answer(Activity ask, String[] asked, int result) {
        // A permission request shows up as an activity start with ACTION_REQUEST_PERMISSIONS. The
        // reply carries the requested names and one result per name, all set to the same value.
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        int[] results = new int[asked.length];
        Arrays.fill(results, result);
        shadowOf(ask).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    @Test
    public void permissionScreenAsksUntilAllGranted() throws Exception {
        // Without permissions, the main screen finishes at once and hands over to
        // ActivityPermission.
        assertTrue(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
        Activity ask = Robolectric.buildActivity(ActivityPermission.class, next(ActivityPermission.class)).setup().get();
        String[] asked = shadowOf(ask).getLastRequestedPermission().requestedPermissions;
        answer(ask, asked, PackageManager.PERMISSION_DENIED);
        // A denial keeps the permission screen open.
        assertFalse(ask.isFinishing());
        // a tap asks again
        ((ViewGroup) ask.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // The grant is applied to the shadow app as well as reported, so later permission checks
        // also pass.
        shadowOf(app).grantPermissions(asked);
        answer(ask, asked, PackageManager.PERMISSION_GRANTED);
        assertTrue(ask.isFinishing());
        // Once everything is granted, the screen finishes and starts MainActivity again.
        next(MainActivity.class);
    }

    @Test
    public void firstRunCopiesPhoneIntoStoreThenGoesHome() throws Exception {
        // two threads: SMS both ways and a text MMS
        loadPhone("{sms: [{address: '5551000', body: 'hi', date: 1000000, type: 1},"
                + " {address: '5552000', body: 'yo', date: 2000000, type: 2}],"
                + " mms: [{address: '5551000', body: 'look', date: 3000000, box: 1}]}");
        // With permissions allowed and the phone loaded, the first run must go to
        // ActivitySyncMessage.
        AppStart.allowAll();
        assertTrue(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
        // The screens followed from the sync intent must end on MainActivity, with the sync flag
        // cleared.
        Activity home = AppStart.follow(next(ActivitySyncMessage.class));
        assertTrue(home instanceof MainActivity);
        assertFalse(AppPreferences.getInstance(app).isSyncMessage());

        ConversationDao store = new ConversationDao();
        // Two addresses make two conversations. The MMS joins the thread for 5551000, giving 3
        // messages across 2 threads.
        assertEquals(2, store.getAllConversations().size());
        int messages = 0;
        for (Conversation c : store.getAllConversations()) {
            messages += store.findMessagesByThread(c.getThreadId()).size();
        }
        assertEquals(3, messages);
        // one row per thread below the search header
        assertEquals(3, ((ListView) home.findViewById(R.id.lvFragmentHome)).getAdapter().getCount());

        // the next start goes straight home
        assertFalse(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
        // No intent was started, so neither the sync screen nor the permission screen was
        // launched.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void themeFromAssetsColoursTheHome() throws Exception {
        assertTitleColoured(startApp(), "theme_while"); // the default
        AppPreferences.getInstance(app).setThemePath("theme_black");
        assertTitleColoured(startApp(), "theme_black");
    }

    private void assertTitleColoured(MainActivity home, String theme) throws Exception {
        // The expected colours come from the theme's own asset JSON, under home_screen.title_home,
        // so the check follows the asset rather than fixed values.
        JsonObject title = JsonParser.parseReader(new InputStreamReader(app.getAssets().open(theme + "/json_style_imesseger.txt")))
                .getAsJsonObject().getAsJsonObject("home_screen").getAsJsonObject("title_home");
        assertEquals(Color.parseColor(title.get("color_tv_title").getAsString()),
                ((TextView) home.findViewById(R.id.tvTabTitle)).getCurrentTextColor());
        assertEquals(Color.parseColor(title.get("color_bg_header").getAsString()),
                ((ColorDrawable) home.findViewById(R.id.tabHome).getBackground()).getColor());
    }

    @Test
    public void passcodeLocksHomeUntilRightCode() throws Exception {
        AppPreferences prefs = AppPreferences.getInstance(app);
        // Sync is turned off and a passcode is set, so start-up goes straight to the lock request.
        prefs.setSyncMessage(false);
        prefs.setPassEnabled(true);
        prefs.setPassword("1234");
        AppStart.allowAll();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppStart.idle();
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_LOCK, asked.requestCode);
        assertTrue(asked.intent.getBooleanExtra("key_login", false));

        Activity lock = Robolectric.buildActivity(ActivityLock.class, asked.intent).setup().get();
        // 4321 is wrong for the stored 1234, and the extra 1 typed right after it is the input
        // that must be dropped.
        type(lock, 4, 3, 2, 1);
        type(lock, 1);
        // a wrong code takes no input until its error animation has played
        assertEquals(" *  *  *  * ", shown(lock));
        AppStart.idle();
        assertEquals(" _  _  _  _ ", shown(lock));
        assertFalse(lock.isFinishing());
        // The right code finishes the lock with RESULT_OK, and the home stays open once it gets
        // that result.
        type(lock, 1, 2, 3, 4);
        AppStart.idle();
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertFalse(home.isFinishing());

        // A second lock built from the same intent is left with back. That cancels it, and a
        // cancelled result finishes the home.
        lock = Robolectric.buildActivity(ActivityLock.class, asked.intent).setup().get();
        lock.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(lock).getResultCode());
        shadowOf(home).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertTrue(home.isFinishing());
    }
}
