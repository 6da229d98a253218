package com.selvevik.os11.mutitheme.free;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selvevik.os11.mutitheme.free.database.ConversationDao;
import com.selvevik.os11.mutitheme.free.model.Message;
import com.selvevik.os11.mutitheme.free.service.ServiceMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import phone.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ReceiveTest extends AppFixture {

    /** A GSM SMS-DELIVER pdu: no SMSC, national number, UCS-2 text. */
    static byte[] pdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        out.write(4);
        out.write(from.length());
        out.write(0x81);
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        out.write(0);
        out.write(8);
        out.write(new byte[]{0x52, 0x10, 0x10, 0, 0, 0, 0}, 0, 7);
        byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
        out.write(ud.length);
        out.write(ud, 0, ud.length);
        return out.toByteArray();
    }

    /** The system's SMS_DELIVER broadcast of one message in parts; returns the service start it led to. */
    Intent deliver(String from, String... parts) throws Exception {
        Object[] pdus = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            pdus[i] = pdu(from, parts[i]);
        }
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION);
        intent.putExtra("pdus", pdus);
        intent.putExtra("format", "3gpp");
        app.sendBroadcast(intent);
        AppStart.idle();
        return shadowOf(app).getNextStartedService();
    }

    /** The popup's view among the windows on screen, or null. */
    static View overlay(ServiceMessage popup) {
        WindowManager wm = (WindowManager) popup.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) shadowOf(wm)).getViews()) {
            if (view.findViewById(R.id.tvLayoutName) != null) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void smsDeliverFillsInboxAndStoreAndStartsPopup() throws Exception {
        AppStart.allowAll();
        Intent service = deliver("5551234", "Hel", "lo");
        assertEquals(1, count("content://sms/inbox", "address='5551234' AND body='Hello'"));
        ConversationDao dao = new ConversationDao();
        long thread = dao.findThreadIdByAddress("5551234");
        assertEquals("Hello", dao.getConversation(thread).getSnippet());
        assertEquals(ServiceMessage.class.getName(), service.getComponent().getClassName());
        assertEquals("Hello", dao.findMessage(service.getLongExtra("key_sms_id", -1), 0).getBody());

        deliver("5551234", "again");
        assertEquals("again", dao.getConversation(thread).getSnippet());

        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
        deliver("5559999", "not mine");
        assertEquals(2, count("content://sms", null));
    }

    @Test
    public void mmsReceiverStoresInboxMmsAndStartsPopup() throws Exception {
        loadPhone("{mms: [{address: '5553000', body: 'photo for you', date: 1700000000000}]}");
        app.sendBroadcast(new Intent(app.getPackageName() + ".MMS_RECEIVER"));
        AppStart.idle();
        Intent service = shadowOf(app).getNextStartedService();
        ConversationDao dao = new ConversationDao();
        Message message = dao.findMessage(service.getLongExtra("key_sms_id", -1), 3);
        assertEquals("photo for you", message.getBody());
        assertEquals("5553000", dao.getConversation(message.getThreadId()).getAddress());
    }

    @Test
    public void popupNotifiesShowsOverlayAndPullsUpQuickReply() throws Exception {
        AppStart.allowAll();
        Intent start = deliver("5551234", "Hello");
        ServiceController<ServiceMessage> controller = Robolectric.buildService(ServiceMessage.class, start).create().startCommand(0, 1);
        ServiceMessage popup = controller.get();
        AppStart.idle();
        Notification notification = notification();
        assertEquals("5551234", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        View overlay = overlay(popup);
        assertEquals("5551234", text(overlay, R.id.tvLayoutName));
        assertEquals("Hello", text(overlay, R.id.tvLayoutContent));
        overlay.findViewById(R.id.imLayoutClose).performClick();
        assertNull(overlay(popup));

        // a contact saved for the number renames the thread
        contacts.addContact("Anna", "555-1234", null);
        long thread = new ConversationDao().findThreadIdByAddress("5551234");
        assertEquals("Anna", new ConversationDao().getConversation(thread).getContactName());

        controller.startCommand(0, 2);
        AppStart.idle();
        assertEquals(overlay, overlay(popup));
        assertEquals("Anna", text(overlay, R.id.tvLayoutName));
        ScrollView scroll = (ScrollView) overlay.findViewById(R.id.scroll);
        scroll.scrollTo(0, 0);
        Intent reply = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityReply.class.getName(), reply.getComponent().getClassName());
        assertEquals(thread, reply.getLongExtra("thread_id", -1));
    }

    @Test
    public void notificationTapOpensThreadAndNoOverlayOverTheApp() throws Exception {
        startApp();
        Intent start = deliver("5551234", "Hello");
        ServiceMessage popup = Robolectric.buildService(ServiceMessage.class, start).create().startCommand(0, 1).get();
        assertNull(overlay(popup));
        Activity home = AppStart.follow(shadowOf(notification().contentIntent).getSavedIntent());
        assertEquals("5551234", ((TextView) home.findViewById(R.id.tvTabContent)).getText().toString());
    }
}
