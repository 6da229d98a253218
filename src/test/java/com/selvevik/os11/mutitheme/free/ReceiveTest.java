/*
 * Tests the receiving side: SMS_DELIVER broadcasts built from hand-made PDUs, and MMS arriving as
 * a WAP push followed by a faked carrier download. They also cover the ServiceMessage popup with
 * its overlay window and notification, and keeping SMS and MMS apart when their ids are equal. pdu
 * and deliver build and broadcast SMS. notificationInd, retrieveConf, part and deliverMms build an
 * MMS and answer the app's download request. overlay finds the popup among the window manager's
 * views. Both delivery helpers end by taking the next started service, which is how the tests get
 * the ServiceMessage start intent they then run by hand.
 */
package com.selvevik.os11.mutitheme.free;

import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.mms.pdu_alt.EncodedStringValue;
import com.google.android.mms.pdu_alt.NotificationInd;
import com.google.android.mms.pdu_alt.PduBody;
import com.google.android.mms.pdu_alt.PduComposer;
import com.google.android.mms.pdu_alt.PduHeaders;
import com.google.android.mms.pdu_alt.PduPart;
import com.google.android.mms.pdu_alt.SendReq;
import com.selvevik.os11.mutitheme.free.broadcast.BroadcastMms;
import com.selvevik.os11.mutitheme.free.database.ConversationDao;
import com.selvevik.os11.mutitheme.free.model.Message;
import com.selvevik.os11.mutitheme.free.preferences.AppPreferences;
import com.selvevik.os11.mutitheme.free.service.ServiceMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import phone.AppStart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReceiveTest extends AppFixture {

    /** A GSM SMS-DELIVER pdu: no SMSC, national number, UCS-2 text. */
    static byte[] pdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        out.write(4);
        // The address length counts digits, not bytes: "5551234" writes 7 although it packs into 4
        // bytes.
        out.write(from.length());
        out.write(0x81);
        // Digits are packed two to a byte with each pair swapped, so an odd count is padded with
        // F. "5551234" becomes "5551234F" and is written as 0x55, 0x15, 0x32, 0xF4.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            // The pair is read high digit second: chars "5" and "1" at positions 2 and 3 give
            // "15", parsed as hex.
            out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        out.write(0);
        out.write(8);
        out.write(new byte[]{0x52, 0x10, 0x10, 0, 0, 0, 0}, 0, 7);
        // out.write keeps only the low 8 bits of the length, so the text must stay within 127
        // characters (254 bytes) for the length byte to be right; "Hello" gives 10.
        byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
        out.write(ud.length);
        out.write(ud, 0, ud.length);
        return out.toByteArray();
    }

    /** The system's SMS_DELIVER broadcast of one message in parts; returns the service start it led to. */
    Intent deliver(String from, String... parts) throws Exception {
        // Each part becomes its own PDU in one broadcast. The receiver joins them in order, so
        // "Hel" and "lo" are stored as "Hello".
        Object[] pdus = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            pdus[i] = pdu(from, parts[i]);
        }
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION);
        intent.putExtra("pdus", pdus);
        intent.putExtra("format", "3gpp");
        app.sendBroadcast(intent);
        // Idling lets the receiver finish storing and start the service before the started service
        // is taken.
        AppStart.idle();
        return shadowOf(app).getNextStartedService();
    }

    /** The popup's view among the windows on screen, or null. */
    static View overlay(ServiceMessage popup) {
        // The popup is recognised by holding a tvLayoutName view. The first window with one is
        // returned, so another window holding that id would be taken instead.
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
        // The second argument of findMessage picks the kind, used in this file as 0 for SMS and 3
        // for MMS.
        assertEquals("Hello", dao.findMessage(service.getLongExtra("key_sms_id", -1), 0).getBody());
        // the screen is woken for the popup, not kept on
        PowerManager.WakeLock wake = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wake.isHeld());
        // Advancing the main looper 16 simulated seconds shows the wake lock is released within
        // that time, not held open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertFalse(wake.isHeld());

        deliver("5551234", "again");
        // A second delivery from the same address lands in the same thread and replaces its
        // snippet.
        assertEquals("again", dao.getConversation(thread).getSnippet());

        // Once another package is the default SMS app, the delivery is not stored: the count stays
        // at 2, for "Hello" and "again".
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
        deliver("5559999", "not mine");
        assertEquals(2, count("content://sms", null));
    }

    /** An m-notification-ind of an MMS waiting at this location: PduComposer makes none, its appenders write it. */
    static byte[] notificationInd(Context context, String location) throws Exception {
        // An anonymous subclass overrides make to write the headers in this order with the
        // protected appenders. It returns the bytes collected in mMessage.
        return new PduComposer(context, new NotificationInd()) {
            @Override
            public byte[] make() {
                appendOctet(PduHeaders.MESSAGE_TYPE);
                appendOctet(PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND);
                appendOctet(PduHeaders.TRANSACTION_ID);
                appendTextString("T1");
                appendOctet(PduHeaders.MMS_VERSION);
                appendShortInteger(PduHeaders.CURRENT_MMS_VERSION);
                appendOctet(PduHeaders.MESSAGE_CLASS);
                appendOctet(PduHeaders.MESSAGE_CLASS_PERSONAL);
                appendOctet(PduHeaders.MESSAGE_SIZE);
                appendLongInteger(50000);
                // a day from now
                appendOctet(PduHeaders.EXPIRY);
                // Five covers the relative-token octet plus the long integer 86400, whose three
                // value bytes follow one length octet.
                appendValueLength(5);
                appendOctet(PduHeaders.VALUE_RELATIVE_TOKEN);
                appendLongInteger(86400);
                appendOctet(PduHeaders.CONTENT_LOCATION);
                appendTextString(location);
                return mMessage.toByteArray();
            }
        }.make();
    }

    /** The carrier's m-retrieve-conf with a text and a picture part: PduComposer makes a send-req, whose type byte is turned. */
    static byte[] retrieveConf(Context context, String from, String text, byte[] png) throws Exception {
        SendReq conf = new SendReq();
        conf.setFrom(new EncodedStringValue(from));
        // to this phone alone
        conf.setTo(new EncodedStringValue[]{new EncodedStringValue("5550000")});
        // The MMS date field is in seconds, hence the division of the millisecond clock.
        conf.setDate(System.currentTimeMillis() / 1000);
        PduBody body = new PduBody();
        body.addPart(part("text/plain", "text.txt", text.getBytes()));
        body.addPart(part("image/png", "picture.png", png));
        conf.setBody(body);
        // PduComposer writes the message-type header first, so byte 1 holds its value and is
        // overwritten to make the send-req read as a retrieve-conf.
        byte[] pdu = new PduComposer(context, conf).make();
        pdu[1] = (byte) PduHeaders.MESSAGE_TYPE_RETRIEVE_CONF;
        return pdu;
    }

    static PduPart part(String type, String name, byte[] data) {
        PduPart part = new PduPart();
        part.setContentType(type.getBytes());
        part.setContentLocation(name.getBytes());
        part.setData(data);
        return part;
    }

    /**
     * The phone's way for an MMS: a WAP push of its m-notification-ind to the default SMS app's
     * receiver, then the carrier answers the download; returns the service start it led to.
     */
    Intent deliverMms(String from, String text, byte[] png) throws Exception {
        // the phone hands the push to the default SMS app's receiver by name
        Intent push = new Intent(Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION);
        // The explicit component sends the push straight to BroadcastMms instead of matching
        // receivers by intent filter.
        push.setComponent(new ComponentName(app, BroadcastMms.class));
        push.setType("application/vnd.wap.mms-message");
        // each MMS waits at its own location
        push.putExtra("data", notificationInd(app, "http://mmsc/" + Uri.encode(text)));
        // the phone's SmsManager outlives a test: its last request may be an earlier one
        ShadowSmsManager carrier = shadowOf(SmsManager.getDefault());
        // The earlier params object is kept so the wait below can tell a new download request from
        // an old one by identity.
        Object earlier = carrier.getLastDownloadedMultimediaMessageParams();
        app.sendBroadcast(push);
        await(() -> carrier.getLastDownloadedMultimediaMessageParams() != earlier);
        ShadowSmsManager.DownloadMultimediaMessageParams request = carrier.getLastDownloadedMultimediaMessageParams();
        // The carrier's answer is written to the content URI the app passed in its download
        // request. That is where the app reads the downloaded MMS.
        OutputStream os = resolver.openOutputStream(request.getContentUri());
        os.write(retrieveConf(app, from, text, png));
        os.close();
        // Firing the app's downloaded intent with RESULT_OK tells it the download finished, which
        // leads it to store the MMS and start the popup service.
        request.getDownloadedIntent().send(Activity.RESULT_OK);
        await(() -> shadowOf(app).peekNextStartedService() != null);
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void mmsPushDownloadedStoresMmsShowsPopupAndHome() throws Exception {
        AppStart.allowAll();
        // the phone was copied into the store on an earlier start
        AppPreferences.getInstance(app).setSyncMessage(false);
        byte[] png = Files.readAllBytes(Paths.get("sample/picture.png"));
        Intent service = deliverMms("5553000", "photo for you", png);
        ConversationDao dao = new ConversationDao();
        // Kind 3 finds the MMS by the id carried in the service start.
        Message message = dao.findMessage(service.getLongExtra("key_sms_id", -1), 3);
        assertEquals("photo for you", message.getBody());
        assertEquals("image/png", message.getContentType());
        // The message's subject holds a content URI whose bytes are exactly the picture sent, so
        // the image part is stored intact.
        assertArrayEquals(png, resolver.openInputStream(Uri.parse(message.getSubject())).readAllBytes());

        // The service is run by hand with the captured start intent; idle lets it put up its
        // overlay.
        ServiceMessage popup = Robolectric.buildService(ServiceMessage.class, service).create().startCommand(0, 1).get();
        AppStart.idle();
        assertEquals("5553000", text(overlay(popup), R.id.tvLayoutName));
        assertEquals("photo for you", text(overlay(popup), R.id.tvLayoutContent));

        ListView home = (ListView) startApp().findViewById(R.id.lvFragmentHome);
        assertEquals("5553000", text(row(home, 1), R.id.tvHomeName));
    }

    @Test
    public void smsAndMmsOfOneIdEachTouchOnlyTheirOwn() throws Exception {
        // each provider counts its own ids: SMS 1, MMS 1 and 2
        byte[] png = Files.readAllBytes(Paths.get("sample/picture.png"));
        sms("5551000", "sms one", 1000L, 1, 1);
        mms("5553000", "image/png", png, 2);
        mms("5553000", "image/png", png, 3);
        MainActivity main = startApp();
        ConversationDao dao = new ConversationDao();

        // Delete on the bubble of MMS 1
        ListView list = openThread(main);
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
        click(main, R.id.tvDelContent);
        assertEquals(1, count("content://mms", null));
        assertEquals(1, list.getAdapter().getCount());
        // Only MMS 1 is deleted: SMS 1, with the same id, is still stored and readable, so deletes
        // are keyed on the kind as well as the id.
        assertNull(dao.findMessage(1, 3));
        assertEquals(1, count("content://sms", "_id=1"));
        assertEquals("sms one", dao.findMessage(1, 0).getBody());

        // SMS 2 is sent while MMS 2 is stored
        main.onBackPressed();
        // openThread is given 2 here; the thread opened this way is the one the "hello" SMS is
        // sent in.
        openThread(main, 2);
        ((EditText) main.findViewById(R.id.edtTabText)).setText("hello");
        click(main, R.id.im_sent);
        ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
        await(() -> dao.findMessage(2, 0) != null);
        // The sent result is reported only after the new SMS is stored, because the wait above
        // needs SMS 2 to exist first.
        radio.getLastSentTextMessageParams().getSentIntent().send(app, Activity.RESULT_OK, null);
        AppStart.idle();
        // SMS 2 moves to type 2 on the sent result, while MMS 2, with the same id, keeps type 1.
        assertEquals(2, dao.findMessage(2, 0).getType());
        assertEquals(1, dao.findMessage(2, 3).getType());

        // SMS 3 and 4 come in, then MMS 4 (its m-notification-ind was MMS 3): the notification is the MMS's
        deliver("5551000", "sms three");
        deliver("5551000", "sms four");
        Robolectric.buildService(ServiceMessage.class, deliverMms("5553000", "mms four", png)).create().startCommand(0, 1);
        AppStart.idle();
        // The notification's title and text are the MMS's, although two SMS arrived before it.
        assertEquals("5553000", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("mms four", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void popupNotifiesShowsOverlayAndPullsUpQuickReply() throws Exception {
        AppStart.allowAll();
        Intent start = deliver("5551234", "Hello");
        // The controller is kept so the same service instance can be started a second time below.
        ServiceController<ServiceMessage> controller = Robolectric.buildService(ServiceMessage.class, start).create().startCommand(0, 1);
        ServiceMessage popup = controller.get();
        AppStart.idle();
        Notification notification = notification();
        assertEquals("5551234", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        View overlay = overlay(popup);
        assertEquals("5551234", text(overlay, R.id.tvLayoutName));
        assertEquals("Hello", text(overlay, R.id.tvLayoutContent));
        // Tapping close removes the overlay window, so overlay returns null.
        overlay.findViewById(R.id.imLayoutClose).performClick();
        assertNull(overlay(popup));

        // a contact saved for the number renames the thread
        contacts.addContact("Anna", "555-1234", null);
        long thread = new ConversationDao().findThreadIdByAddress("5551234");
        assertEquals("Anna", new ConversationDao().getConversation(thread).getContactName());

        // A second start on the same service puts back the same view object, now titled with the
        // contact name.
        controller.startCommand(0, 2);
        AppStart.idle();
        assertEquals(overlay, overlay(popup));
        assertEquals("Anna", text(overlay, R.id.tvLayoutName));
        ScrollView scroll = (ScrollView) overlay.findViewById(R.id.scroll);
        // Scrolling the overlay to the top is what starts ActivityReply for the thread, checked
        // through the next started activity.
        scroll.scrollTo(0, 0);
        Intent reply = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityReply.class.getName(), reply.getComponent().getClassName());
        assertEquals(thread, reply.getLongExtra("thread_id", -1));
    }

    @Test
    public void notificationTapOpensThreadAndNoOverlayOverTheApp() throws Exception {
        // The app is in front and AppStart.allowAll is not called here, and the popup puts up no
        // overlay.
        startApp();
        Intent start = deliver("5551234", "Hello");
        ServiceMessage popup = Robolectric.buildService(ServiceMessage.class, start).create().startCommand(0, 1).get();
        assertNull(overlay(popup));
        // Following the notification's saved content intent opens the app on the thread with
        // 5551234.
        Activity home = AppStart.follow(shadowOf(notification().contentIntent).getSavedIntent());
        assertEquals("5551234", ((TextView) home.findViewById(R.id.tvTabContent)).getText().toString());
    }
}
