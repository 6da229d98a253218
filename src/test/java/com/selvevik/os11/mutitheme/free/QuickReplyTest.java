/*
 * Walks ActivityReply, the quick-reply screen, in one test. Running ServiceMessage for an unread
 * message posts a notification; opening the reply screen for that thread lists its messages,
 * clears the notification and marks everything read. A reply then goes out through SmsManager, a
 * new intent switches the screen to another thread, and close finishes it. The last step destroys
 * a fresh reply activity straight after setup, so teardown runs before its background loading has
 * delivered.
 */
package com.selvevik.os11.mutitheme.free;

import android.app.Activity;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.selvevik.os11.mutitheme.free.database.ConversationDao;
import com.selvevik.os11.mutitheme.free.service.ServiceMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSmsManager;

import phone.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QuickReplyTest extends AppFixture {

    @Test
    public void quickReplyShowsThreadMarksReadAndAnswers() throws Exception {
        sms("5553000", "other thread", 500000L, 1, 1);
        sms("5552000", "see you", 1000000L, 2, 1);
        // Of the three seeded messages, only this one has 0 as its last argument; the check of
        // read=0 below goes from this one row to none.
        long id = sms("5552000", "on my way", 2000000L, 1, 0);
        startApp();
        Intent popup = new Intent(app, ServiceMessage.class).putExtra("key_sms_id", id);
        // The service is run by hand with the id of the unread message, as the popup would be. It
        // posts the notification that opening the reply screen must clear.
        Robolectric.buildService(ServiceMessage.class, popup).create().startCommand(0, 1);
        assertNotNull(notification());
        long thread = new ConversationDao().findThreadIdByAddress("5552000");

        Activity reply = AppStart.follow(new Intent(app, ActivityReply.class).putExtra("thread_id", thread));
        // Only the thread's two messages are listed; the message from 5553000 belongs to another
        // thread.
        assertEquals(2, ((ListView) reply.findViewById(R.id.lv_message_resent)).getAdapter().getCount());
        assertNotNull(((ImageView) reply.findViewById(R.id.im_wallpaper)).getDrawable());
        assertNull(notification());
        assertEquals(0, count("content://sms", "read=0"));
        assertEquals(1, new ConversationDao().getConversation(thread).getRead());

        ((EditText) reply.findViewById(R.id.edtTabText)).setText("coming");
        click(reply, R.id.im_sent);
        // The sent message is read right after the click, with no wait.
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("5552000", sent.getDestinationAddress());
        assertEquals("coming", sent.getText());
        // a popup of another thread reaches the open screen
        ((ActivityReply) reply).onNewIntent(new Intent().putExtra("thread_id", new ConversationDao().findThreadIdByAddress("5553000")));
        AppStart.idle();
        ListView list = (ListView) reply.findViewById(R.id.lv_message_resent);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("other thread", text(row(list, 0), R.id.tv_item_message_sms));
        click(reply, R.id.im_close);
        assertTrue(reply.isFinishing());

        // closed before its theme has loaded
        Robolectric.buildActivity(ActivityReply.class).setup().destroy();
    }
}
