/*
 * Checks the contact screen opened from a thread's info tab. For a known contact the call and edit
 * buttons start ACTION_CALL and ACTION_EDIT intents; no call intent starts once the call
 * permission is denied, and nothing opens when the stored thread names a contact the phone lacks.
 * For an unknown number the info button offers to create a contact, and the silent switch adds the
 * number to the blocked SMS list or removes it, keeping its state across visits. Every test seeds
 * an SMS before starting the app, so there is one thread to open.
 */
package com.selvevik.os11.mutitheme.free;

import android.Manifest;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;

import com.selvevik.os11.mutitheme.free.model.Conversation;
import com.selvevik.os11.mutitheme.free.preferences.AppPreferences;

import org.junit.Test;

import java.util.Collections;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactScreenTest extends AppFixture {

    /**
     * Set by openContact, or directly when a test must change data between starting the app and
     * opening the thread.
     */
    private MainActivity home;

    /** Opens the only thread and its contact screen. */
    private void openContact() throws Exception {
        home = startApp();
        openThread(home);
        click(home, R.id.imTabContentInfo);
        assertTrue(visible(home, R.id.layoutContact));
    }

    /**
     * Clearing the queue first means the intent returned was started by this click, and null means
     * the click started nothing.
     */
    private Intent clickForIntent(int id) throws Exception {
        shadowOf(app).clearNextStartedActivities();
        click(home, id);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Gives the drawable resource the switch image was created from, so the test can compare it
     * with switch_on and switch_off.
     */
    private int silentIcon() {
        return shadowOf(((ImageView) home.findViewById(R.id.im_silent)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void contactScreenCallsAndEditsContact() throws Exception {
        long id = contacts.addContact("Anna", "5551000", null);
        sms("5551000", "hi", 1000000L, 1, 1);
        openContact();
        View contact = home.findViewById(R.id.layoutContact);
        assertEquals("Anna", text(contact, R.id.tvFragmentContactName));
        assertEquals("5551000", text(contact, R.id.tvFragmentContactNumber));
        Intent call = clickForIntent(R.id.imFragmentContentCall);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5551000", call.getDataString());
        Intent edit = clickForIntent(R.id.imFragmentContentInfo);
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        // The expected lookup key is "lookup" followed by the contact id, e.g. id 3 gives lookup3.
        assertEquals(ContactsContract.Contacts.getLookupUri(id, "lookup" + id), edit.getData());
        // no call without the permission
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        assertNull(clickForIntent(R.id.imFragmentContentCall));
    }

    @Test
    public void contactGoneSinceTheThreadWasNamedOpensNothing() throws Exception {
        sms("5552000", "hi", 1000000L, 1, 1);
        home = startApp();
        // the thread keeps the name of a contact the phone no longer has
        Realm realm = Realm.getInstance(new RealmConfiguration.Builder().name("imessage.realm").schemaVersion(11L).build());
        realm.beginTransaction();
        // The phone has one thread, so findFirst is that thread; the change must be committed
        // before the thread is opened.
        realm.where(Conversation.class).findFirst().setContactName("Anna");
        realm.commitTransaction();
        openThread(home);
        click(home, R.id.imTabContentInfo);
        assertNull(clickForIntent(R.id.imFragmentContentInfo));
    }

    @Test
    public void unknownNumberOffersNewContactAndSilentSwitchIsKept() throws Exception {
        sms("5552000", "hi", 1000000L, 1, 1);
        openContact();
        Intent create = clickForIntent(R.id.imFragmentContentInfo);
        assertEquals(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, create.getAction());
        assertEquals("tel:5552000", create.getDataString());
        assertEquals(R.drawable.switch_off, silentIcon());
        click(home, R.id.im_silent);
        assertEquals(R.drawable.switch_on, silentIcon());
        // Switching on stores exactly this number in the blocked list.
        assertEquals(Collections.singletonList("5552000"), AppPreferences.getInstance(app).getBlockedSmsList());
        // back to the conversation and in again: still silent; switched off, the number goes
        click(home, R.id.llTabContactBack);
        click(home, R.id.imTabContentInfo);
        assertEquals(R.drawable.switch_on, silentIcon());
        click(home, R.id.im_silent);
        assertEquals(R.drawable.switch_off, silentIcon());
        assertEquals(Collections.emptyList(), AppPreferences.getInstance(app).getBlockedSmsList());
    }
}
