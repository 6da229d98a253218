/*
 * Checks the home screen thread list, where row 0 is always the search header and threads follow
 * newest first. The tests cover unread and attachment markers, search by name or number prefix,
 * Edit mode with selection, select-all and confirmed deletion, and swipe-to-delete. The helpers
 * read rows by building fresh adapter views and check the tick against the current theme's ticked
 * image.
 */
package com.selvevik.os11.mutitheme.free;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.provider.Telephony;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvevik.os11.mutitheme.free.theme.ThemeManager;
import com.selvevik.os11.mutitheme.free.util.AppUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import phone.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeScreenTest extends AppFixture {

    private MainActivity home;
    private ListView list;

    private void startHome() throws Exception {
        home = startApp();
        list = (ListView) home.findViewById(R.id.lvFragmentHome);
    }

    /** The name on row i of the home list (row 0 is the search header). */
    private String name(int i) {
        return text(row(list, i), R.id.tvHomeName);
    }

    private boolean shown(int i, int id) {
        return row(list, i).findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * The tick counts as set only if its bitmap equals, pixel for pixel, the current theme's
     * ticked image loaded from the theme folder at call time.
     */
    private boolean ticked(int i) {
        ImageView tick = (ImageView) row(list, i).findViewById(R.id.imHomeDelMessage);
        return ((BitmapDrawable) tick.getDrawable()).getBitmap().sameAs(AppUtils.loadAsset(app,
                ThemeManager.themeDir + ThemeManager.currentTheme.homeScreen.itemThreadMessage.img_ticked));
    }

    private void tap(int i) throws Exception {
        shadowOf(list).performItemClick(i);
        AppStart.idle();
    }

    /**
     * Takes the most recent dialog, so it must follow the click that opened the delete dialog.
     */
    private void confirmDelete() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_dialog_delete).performClick();
        AppStart.idle();
    }

    @Test
    public void homeListsThreadsNewestFirst() throws Exception {
        // The SMS dates are in milliseconds and the MMS date in seconds: 3000 s is 3,000,000 ms,
        // so the MMS thread is the newest.
        sms("5551000", "old news", 1000000L, 1, 1);
        sms("5552000", "fresh news", 2000000L, 1, 0);
        // newest: a read MMS with a picture
        mms("5553000", "image/png", new byte[0], 3000);
        startHome();
        // row 0 is the search header
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("5553000", name(1));
        assertEquals("fresh news", text(row(list, 2), R.id.tvHomeContent));
        assertEquals("5551000", name(3));
        // the unread dot only on the unread thread, the attachment icon only on the picture's
        assertFalse(shown(1, R.id.imHomeNewMessage));
        assertTrue(shown(2, R.id.imHomeNewMessage));
        assertFalse(shown(3, R.id.imHomeNewMessage));
        assertTrue(shown(1, R.id.imHomeAttach));
        assertFalse(shown(2, R.id.imHomeAttach));
    }

    @Test
    public void searchFiltersByNameOrNumberPrefixThenTapOpensThread() throws Exception {
        contacts.addContact("Anna", "5551000", null);
        contacts.addContact("Hanna", "5552000", null);
        sms("5551000", "hi from anna", 1600000001000L, 1, 1);
        sms("5552000", "hi from hanna", 1600000002000L, 1, 1);
        sms("4443000", "hi from a number", 1600000003000L, 1, 1);
        startHome();
        // a new message makes Anna's thread the newest
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION).putExtra("format", "3gpp")
                .putExtra("pdus", new Object[]{ReceiveTest.pdu("5551000", "news from anna")}));
        AppStart.idle();
        EditText search = (EditText) row(list, 0).findViewById(R.id.edtFragmentHomeSearch);
        // Each case is the query followed by the expected names in order; the header takes the
        // query's place, so c.length is the row count. "555" matches both numbers; "nna" and "000"
        // match only inside names or numbers, not at their start, leaving the header alone. An
        // empty query lists all three: Anna's thread first, then 4443000 (sent at ...3000), then
        // Hanna (...2000).
        String[][] cases = {{"AN", "Anna"}, {"555", "Anna", "Hanna"}, {"444", "4443000"},
                {"nna", }, {"000", }, {"", "Anna", "4443000", "Hanna"}};
        for (String[] c : cases) {
            search.setText(c[0]);
            assertEquals(c[0], c.length, list.getAdapter().getCount());
            for (int i = 1; i < c.length; i++) {
                assertEquals(c[0], c[i], name(i));
            }
        }
        // Only Hanna matches "han", so row 1 is her thread with its one message.
        search.setText("han");
        ListView messages = openThread(home);
        assertTrue(visible(home, R.id.layoutContent));
        assertEquals(1, messages.getAdapter().getCount());
        // the search is cleared for the way back
        assertEquals("", search.getText().toString());
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void editModeSelectsAndDeletesThreads() throws Exception {
        sms("5551000", "one", 1000000L, 1, 1);
        sms("5552000", "two", 2000000L, 1, 1);
        sms("5553000", "three", 3000000L, 1, 1);
        startHome();
        TextView edit = (TextView) home.findViewById(R.id.tvTabEdit);
        // Edit, select a row, Cancel: nothing stays selected
        click(home, R.id.tvTabEdit);
        assertEquals("Cancel", edit.getText().toString());
        assertTrue(visible(home, R.id.rlHomeCancel));
        assertFalse(visible(home, R.id.tvHomeDel));
        // Threads are newest first, so row 2 is "two" and row 1 is "three".
        tap(2);
        assertTrue(ticked(2));
        assertFalse(ticked(1));
        assertTrue(visible(home, R.id.tvHomeDel));
        click(home, R.id.tvTabEdit);
        assertEquals("Edit", edit.getText().toString());
        assertFalse(visible(home, R.id.rlHomeCancel));
        // Edit, select "two", Delete, confirm
        click(home, R.id.tvTabEdit);
        // Entering Edit mode again starts with nothing selected.
        assertFalse(ticked(2));
        tap(2);
        click(home, R.id.tvHomeDel);
        confirmDelete();
        assertEquals(0, count("content://sms", "address='5552000'"));
        assertEquals(2, home.repository.getAllConversations().size());
        // Two threads plus the header remain, still newest first.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("5553000", name(1));
        assertEquals("5551000", name(2));
        assertFalse(visible(home, R.id.rlHomeCancel));
        // Edit, Select all, Delete, confirm
        click(home, R.id.tvTabEdit);
        click(home, R.id.tvHomeAll);
        assertTrue(ticked(1) && ticked(2));
        click(home, R.id.tvHomeDel);
        confirmDelete();
        assertEquals(0, count("content://sms", null));
        assertEquals(0, home.repository.getAllConversations().size());
        // Only the search header is left.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void swipeDeleteRemovesThread() throws Exception {
        sms("5551000", "one", 1000000L, 1, 1);
        sms("5552000", "two", 2000000L, 1, 1);
        startHome();
        // swipe the second thread row to the left
        View second = list.getChildAt(2 - list.getFirstVisiblePosition());
        float y = second.getTop() + second.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A leftward swipe from x 600 to 100 in 50 px steps, with event times t+50 up to t+500 and
        // the up at t+600.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, y, 0));
        for (int x = 550; x >= 100; x -= 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600 - x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, y, 0));
        AppStart.idle();
        ArrayList<View> found = new ArrayList<>();
        // The swipe revealed a Delete button inside that row, found by its text.
        second.findViewsWithText(found, "Delete", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        AppStart.idle();
        confirmDelete();
        assertEquals(0, count("content://sms", "address='5551000'"));
        assertEquals(1, count("content://sms", null));
        assertEquals(1, home.repository.getAllConversations().size());
        // The header and the 5552000 thread remain.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("5552000", name(1));
    }
}
