/*
 * Robolectric tests of the new-message screen in MainActivity: picking a contact from the filtered
 * list, showing the chosen thread's history and sending, opening from smsto intents, and turning
 * typed recipient text into numbers. openNewMessage starts the app, opens the tab and keeps the
 * recipient and compose fields. recipients() then drives those fields and reads the resolved
 * numbers. Messages and contacts are seeded through the AppFixture helpers before the app starts,
 * because the screens read them when they load. recipients() reaches the numbers by reflection
 * through the private fields threadController, header and numbers, so renaming any of them breaks
 * these tests.
 */
package com.selvevik.os11.mutitheme.free;

import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import phone.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewMessageTest extends AppFixture {

    /**
     * home, to and text are set by openNewMessage, or by hand in
     * nameTypedBeforeContactsLoadResolvesOnceTheyHave. They must be set before recipients is
     * called, or it fails with a NullPointerException.
     */
    private MainActivity home;
    private EditText to;
    private EditText text;

    private void openNewMessage() throws Exception {
        home = startApp();
        click(home, R.id.imTabNewSms);
        to = (EditText) home.findViewById(R.id.edtTabNewContact);
        text = (EditText) home.findViewById(R.id.edtTabText);
    }

    /**
     * getDeclaredField looks only at the runtime class's own fields, not its superclasses. An
     * inherited field therefore throws NoSuchFieldException, and setAccessible is needed because
     * the fields read here are private.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Types the recipients, moves to the compose box and types there; returns the numbers the send would use. */
    private Object recipients(String typed) throws Exception {
        // Focusing the recipient field and then the compose box makes the recipient field lose
        // focus, which is when the screen takes in the recipients. Typing into the compose box
        // does the same, so each call resolves the list afresh.
        to.requestFocus();
        to.setText(typed);
        text.requestFocus();
        text.setText("x");
        // The result is the live list the send would use, read after both focus changes and text
        // updates have run on this thread.
        return field(field(field(home, "threadController"), "header"), "numbers");
    }

    @Test
    public void newMessagePicksContactShowsHistoryAndSends() throws Exception {
        // The list shows "+1 555-0100" as "+15550100", with spaces and dashes gone. Bob's "555
        // 0200" matches the seeded message from "5550200", which is how his history is found
        // later.
        contacts.addContact("Anna", "+1 555-0100", null);
        contacts.addContact("Bob", "555 0200", null);
        sms("5550200", "earlier with bob", 1000000L, 1, 1);
        openNewMessage();
        assertTrue(visible(home, R.id.layoutNewSms));
        ListView contactList = (ListView) home.findViewById(R.id.listViewContact);
        assertEquals(2, contactList.getAdapter().getCount());
        assertEquals("Anna", text(row(contactList, 0), R.id.tvItemContact));
        assertEquals("+15550100", text(row(contactList, 0), R.id.tvItemNumber));
        // Filtering on "Bo" leaves only Bob's row out of the two contacts.
        to.setText("Bo");
        assertEquals(1, contactList.getAdapter().getCount());
        shadowOf(contactList).performItemClick(0);
        // A picked contact is written as its name plus a trailing comma, the same form the field
        // takes when it loses focus.
        assertEquals("Bob,", to.getText().toString());
        text.setText("hello bob");
        // Typing a text hides the contact list; the history list then holds the one earlier
        // message from Bob.
        assertFalse(visible(home, R.id.listViewContact));
        ListView history = (ListView) home.findViewById(R.id.listViewMessage);
        assertEquals(1, history.getAdapter().getCount());
        click(home, R.id.im_sent);
        // the sender runs on its own thread
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        await(() -> sms.getLastSentTextMessageParams() != null);
        ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
        // The destination is the seeded number "5550200", not the name typed in the field.
        assertEquals("5550200", sent.getDestinationAddress());
        assertEquals("hello bob", sent.getText());
    }

    @Test
    public void smstoOpensKnownThreadOrNewMessage() throws Exception {
        sms("5551000", "known", 1000000L, 1, 1);
        home = startApp();
        // the system hands the intent to the running singleTask activity
        home.onNewIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:5551000")));
        AppStart.idle();
        assertTrue(visible(home, R.id.layoutContent));
        assertEquals(1, ((ListView) home.findViewById(R.id.lvContent)).getAdapter().getCount());
        // Going back first leaves the open thread, so the second intent is not handled from inside
        // it.
        home.onBackPressed();
        home.onNewIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:5559999")));
        AppStart.idle();
        assertTrue(visible(home, R.id.layoutNewSms));
        // A number with no stored thread opens the new-message screen with the number and a
        // trailing comma already filled in.
        assertEquals("5559999,", ((EditText) home.findViewById(R.id.edtTabNewContact)).getText().toString());
    }

    @Test
    public void recipientsResolveNumbersAndNames() throws Exception {
        // Two contacts share the name Anna, so that one name resolves to both of her numbers, in
        // the order they were added.
        contacts.addContact("Anna", "5550101", null);
        contacts.addContact("Anna", "5550102", null);
        contacts.addContact("Bob", "5550200", null);
        openNewMessage();
        // numbers, +numbers, a name with two numbers; leaving the field adds the last comma
        assertEquals(Arrays.asList("5551234", "+4479", "5550101", "5550102"), recipients("5551234,+4479,Anna"));
        assertEquals("5551234,+4479,Anna,", to.getText().toString());
        // a leading comma goes on leaving the field
        assertEquals(Collections.singletonList("5550200"), recipients(",Bob"));
        // The leading comma is dropped and the trailing one added, leaving "Bob,".
        assertEquals("Bob,", to.getText().toString());
        // names match exactly
        assertEquals(Collections.emptyList(), recipients("anna"));
        // an empty entry between two commas is skipped
        assertEquals(Arrays.asList("5551234", "5550200"), recipients("5551234,,Bob"));
    }

    @Test
    public void nameTypedBeforeContactsLoadResolvesOnceTheyHave() throws Exception {
        contacts.addContact("Anna", "5550101", null);
        home = startApp();
        home.findViewById(R.id.imTabNewSms).performClick(); // the contact query has not delivered
        to = (EditText) home.findViewById(R.id.edtTabNewContact);
        text = (EditText) home.findViewById(R.id.edtTabText);
        // Before idle the contact query has not delivered, so the name resolves to nothing. The
        // second call after idle re-reads and finds the number, which shows resolution is redone
        // on each change and not cached empty.
        assertEquals(Collections.emptyList(), recipients("Anna"));
        AppStart.idle();
        assertEquals(Collections.singletonList("5550101"), recipients("Anna"));
    }

    @Test
    public void historyShownTwiceStopsListeningWhenLeft() throws Exception {
        sms("5550200", "earlier", 1000000L, 1, 1);
        openNewMessage();
        // The same number is taken in twice, so the history is shown twice. The count of 1 below
        // checks its rows are not doubled.
        recipients("5550200");
        recipients("5550200");
        assertEquals(1, ((ListView) home.findViewById(R.id.listViewMessage)).getAdapter().getCount());
        // Cancel leaves the new-message screen before the delivery arrives.
        click(home, R.id.tvTabNewCancel);
        // a new message in that thread after the screen is left
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION).putExtra("format", "3gpp")
                .putExtra("pdus", new Object[]{ReceiveTest.pdu("5550200", "later")}));
        AppStart.idle();
        // The message from the thread once shown on that screen is stored exactly once after the
        // screen has been left.
        assertEquals(1, count("content://sms", "body='later'"));
    }
}
