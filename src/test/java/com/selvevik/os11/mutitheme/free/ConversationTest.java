/*
 * Drives one thread's message list. Opening a thread marks its SMS and conversation read. Rows
 * show a date only on a new day and a change marker where the sender changes. Leaving a thread
 * saves the typed text as that thread's draft, and opening the thread again restores the draft.
 * The remaining tests check that a reused row does not show a late-loading MMS picture, that a
 * drag slides the times in, and that a long press copies or deletes a message.
 */
package com.selvevik.os11.mutitheme.free;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selvevik.os11.mutitheme.free.adapter.MessageAdapter;
import com.selvevik.os11.mutitheme.free.database.ConversationDao;
import com.selvevik.os11.mutitheme.free.model.Message;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.util.Calendar;

import io.realm.RealmResults;
import phone.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ConversationTest extends AppFixture {

    /**
     * A fixed day in March 2021 at hour:05 in the default zone, e.g. at(1, 9) is 1 March 09:05,
     * which the "09:05" time check relies on.
     */
    static long at(int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.set(2021, Calendar.MARCH, day, hour, 5, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void openingMarksReadShowsBubblesAndKeepsDraft() throws Exception {
        contacts.addContact("Anna", "5551000", null);
        // Type 1 is received and 2 sent, read 0 unread; the other number's message is older, so
        // its thread is home row 2.
        sms("5551000", "hi there", at(1, 9), 1, 0);
        sms("5551000", "hello back", at(1, 10), 2, 1);
        sms("5551000", "next day", at(2, 8), 1, 0);
        long other = sms("5552000", "other thread", at(1, 8), 1, 1);
        MainActivity main = startApp();
        ListView list = openThread(main);
        ConversationDao dao = new ConversationDao();
        // Opening the thread marked both unread inbox rows read on the phone.
        assertEquals(0, count("content://sms", "read=0"));
        assertEquals(1, dao.getAllConversations().get(0).getRead());
        assertEquals("Anna", text(main.findViewById(R.id.tabContent), R.id.tvTabContent));

        assertEquals(3, list.getAdapter().getCount());
        View first = row(list, 0), second = row(list, 1), third = row(list, 2);
        assertEquals("hi there", text(first, R.id.tv_item_message_sms));
        assertEquals(DateFormat.getDateInstance(DateFormat.SHORT).format(at(1, 9)), text(first, R.id.tv_item_message_date));
        assertEquals("09:05", text(first, R.id.tv_item_message_time));
        // Only the second row, sent after a received one, carries the sender-change view.
        assertNull(first.findViewById(R.id.rl_item_message_change));
        assertNotNull(second.findViewById(R.id.rl_item_message_change));
        // The second message falls on the first one's day, so its date is hidden; the third is on
        // 2 March and shows one.
        assertEquals(View.GONE, second.findViewById(R.id.tv_item_message_date).getVisibility());
        assertEquals(View.VISIBLE, third.findViewById(R.id.tv_item_message_date).getVisibility());

        ((EditText) main.findViewById(R.id.edtTabText)).setText("half written");
        main.onBackPressed();
        AppStart.idle();
        // 3 is the SMS draft box: going back saved the typed text as a stored draft.
        assertEquals(3, stored("half written"));
        // a draft in another thread is kept apart
        openThread(main, 2);
        ((EditText) main.findViewById(R.id.edtTabText)).setText("other draft");
        main.onBackPressed();
        AppStart.idle();
        openThread(main, 2);
        assertEquals("other draft", ((EditText) main.findViewById(R.id.edtTabText)).getText().toString());
        ((EditText) main.findViewById(R.id.edtTabText)).setText("");
        main.onBackPressed();
        AppStart.idle();
        openThread(main);
        assertEquals("half written", ((EditText) main.findViewById(R.id.edtTabText)).getText().toString());
        // Reopening put the draft back in the text box and took it out of storage.
        assertEquals(-1, stored("half written"));

        // a thread whose only stored message is its draft opens with it
        main.onBackPressed();
        AppStart.idle();
        openThread(main, 2);
        ((EditText) main.findViewById(R.id.edtTabText)).setText("only draft");
        main.onBackPressed();
        AppStart.idle();
        // Removes the thread's one real message, so only its draft is stored.
        dao.deleteMessage(other, 0);
        openThread(main, 2);
        assertTrue(visible(main, R.id.layoutContent));
        assertEquals("only draft", ((EditText) main.findViewById(R.id.edtTabText)).getText().toString());
        // The thread kept by its draft still counts as a conversation.
        assertEquals(2, dao.getAllConversations().size());
        dao.close();
    }

    @Test
    public void lateMmsPictureSkipsARowShowingAnotherMessage() throws Exception {
        // MMS dates are in seconds, hence the division by 1000.
        mms("5551000", "image/png", Files.readAllBytes(Paths.get("sample/picture.png")), at(1, 9) / 1000);
        sms("5551000", "text after", at(1, 10), 1, 1);
        MainActivity main = startApp();
        ConversationDao dao = new ConversationDao();
        RealmResults<Message> messages = dao.findMessagesByThread(dao.getAllConversations().get(0).getThreadId());
        // The adapter is built directly so the test controls which row view is reused.
        MessageAdapter adapter = new MessageAdapter(main, android.R.layout.simple_list_item_1, messages);
        // the row starts loading the picture, then the list reuses it for the text
        View row = adapter.getView(0, null, new ListView(main));
        adapter.getView(1, row, new ListView(main));
        // Waits for the picture data to arrive after the row moved on; the reused row's image view
        // must stay hidden.
        await(() -> messages.get(0).getData() != null);
        assertEquals(View.GONE, row.findViewById(R.id.im_item_message_mms).getVisibility());
        dao.close();
    }

    @Test
    public void dragShowsTimesAndLongPressCopiesAndDeletes() throws Exception {
        sms("5551000", "first", at(1, 9), 1, 1);
        sms("5551000", "second", at(1, 10), 2, 1);
        MainActivity main = startApp();
        ListView list = openThread(main);
        // a drag 100 px to the left moves the times in by half of it
        View swipe = main.findViewById(R.id.viewTouchContent);
        // Down at x 300 and a move to 200 make a 100 px drag, so the time's right margin is 50
        // plus margin_text_date.
        touch(swipe, MotionEvent.ACTION_DOWN, 300, 10);
        touch(swipe, MotionEvent.ACTION_MOVE, 200, 10);
        float margin = main.getResources().getDimension(R.dimen.margin_text_date);
        RelativeLayout.LayoutParams time = (RelativeLayout.LayoutParams) row(list, 0).findViewById(R.id.tv_item_message_time).getLayoutParams();
        assertEquals((int) (50 + margin), time.rightMargin);

        // Long-pressing row 1 opens the copy and delete bar for "second".
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 0);
        assertTrue(visible(main, R.id.llCopyDelContent));
        click(main, R.id.tvCopyContent);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("second", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Long-pressing row 0 and deleting removes "first" from the phone and from the list.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        click(main, R.id.tvDelContent);
        assertEquals(0, count("content://sms", "body='first'"));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("second", text(row(list, 0), R.id.tv_item_message_sms));

        click(main, R.id.imTabContentInfo);
        assertTrue(visible(main, R.id.layoutContact));
    }
}
