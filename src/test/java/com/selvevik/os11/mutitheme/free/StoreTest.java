/*
 * Tests the app's message store on the fixture phone: what one ConversationDao writes must be read
 * back by another after the first is closed, upserts and updates must merge as asserted, and
 * SmsMmsHelper must turn the SMS, MMS and contact rows given to loadPhone into Message and
 * Conversation objects. The picture file goes into phoneDir before loadPhone because the JSON
 * names it as both a contact photo and an MMS image.
 */
package com.selvevik.os11.mutitheme.free;

import android.net.Uri;

import com.selvevik.os11.mutitheme.free.database.ConversationDao;
import com.selvevik.os11.mutitheme.free.model.Conversation;
import com.selvevik.os11.mutitheme.free.model.Message;
import com.selvevik.os11.mutitheme.free.util.SmsMmsHelper;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StoreTest extends AppFixture {

    /**
     * Starts with an empty contact name, so a test that wants a name sets it afterwards.
     */
    static Conversation conversation(long threadId, String address, String snippet) {
        Conversation c = new Conversation();
        c.setThreadId(threadId);
        c.setAddress(address);
        c.setSnippet(snippet);
        c.setContactName("");
        return c;
    }

    /**
     * The body follows the id, so message 70 reads "text 70".
     */
    static Message message(long id, long threadId) {
        Message m = new Message();
        m.setId(id);
        m.setThreadId(threadId);
        m.setBody("text " + id);
        return m;
    }

    /**
     * Closing the writer first shows that the rows outlive the DAO that wrote them.
     */
    @Test
    public void storeIsSharedByDaos() throws Exception {
        ConversationDao writer = new ConversationDao();
        writer.insertConversation(conversation(7, "5551234", "hi"));
        writer.insertMessage(message(70, 7));
        writer.close();
        ConversationDao reader = new ConversationDao();
        assertEquals("hi", reader.getConversation(7).getSnippet());
        assertEquals("text 70", reader.findMessage(70, 0).getBody());
    }

    @Test
    public void conversationsUpsertUpdateMatchLooseNumbersAndDelete() {
        ConversationDao dao = new ConversationDao();
        Conversation first = conversation(7, "+1 555-123-4567", "hi");
        first.setContactName("Anna");
        dao.upsertConversation(first);
        Conversation next = conversation(7, "other", "again");
        next.setAttachmentCount(1);
        // A second upsert of thread 7 takes the new snippet and attachment count, but the first
        // address and contact name must stay.
        dao.upsertConversation(next);
        Conversation kept = dao.getConversation(7);
        assertEquals("again", kept.getSnippet());
        assertEquals(1, kept.getAttachmentCount());
        assertEquals("Anna", kept.getContactName());
        assertEquals("+1 555-123-4567", kept.getAddress());

        // Returns true only for a stored thread; thread 8 gives false and no row is made.
        assertTrue(dao.updateConversation(7, "third", 5000L, 1));
        assertEquals("third", dao.getConversation(7).getSnippet());
        assertEquals(5000L, dao.getConversation(7).getDate());
        assertFalse(dao.updateConversation(8, "none", 1L, 1));
        assertNull(dao.getConversation(8));

        // Numbers match loosely: "(555) 123 4567" finds "+1 555-123-4567", and an unknown number
        // gives -1.
        assertEquals(7, dao.findThreadIdByAddress("(555) 123 4567"));
        assertEquals(-1, dao.findThreadIdByAddress("5559999"));
        dao.insertMessage(message(70, 7));
        // Message 80's thread 8 has no conversation row, so the address lookup skips it and
        // deleting thread 7 leaves it in place.
        dao.insertMessage(message(80, 8));
        assertEquals("text 70", dao.findMessagesByAddress("5551234567").get(0).getBody());
        assertEquals(1, dao.findMessagesByAddress("5551234567").size());
        assertNull(dao.findMessagesByAddress("5559999"));

        dao.deleteConversation(7);
        assertNull(dao.getConversation(7));
        assertNull(dao.findMessage(70, -1));
        assertNotNull(dao.findMessage(80, -1));
    }

    @Test
    public void helperMapsProviderRows() throws Exception {
        File dir = phoneDir.getRoot();
        Files.write(new File(dir, "pic.png").toPath(), new byte[]{1, 2, 3});
        loadPhone("{contacts: [{name: 'Anna', number: '555-1234', photo: 'pic.png'}],"
                + " sms: [{address: '5551234', body: 'in', date: 1000000, type: 1, read: 0},"
                + " {address: '5551234', body: 'out', date: 2000000, type: 2}],"
                + " mms: [{address: '5557000', body: 'look', image: 'pic.png', date: 3000000, box: 1},"
                + " {address: '5558000', body: 'sent', date: 4000000, box: 2}]}");

        Message sms = SmsMmsHelper.loadSms(app, "sent");
        assertEquals(1, count("content://sms", "_id=" + sms.getId() + " AND thread_id=" + sms.getThreadId() + " AND body='out'"));
        assertEquals("5551234", sms.getAddress());
        assertEquals(2000000L, sms.getDate());
        assertEquals(2, sms.getType());
        assertEquals(0, sms.getTypeMms());
        // The sent SMS has no read value in the JSON yet reads as read; the inbox one was loaded
        // with read 0.
        assertTrue(sms.isRead());
        assertFalse(SmsMmsHelper.loadSms(app, "inbox").isRead());

        Message mms = SmsMmsHelper.loadMms(app, "inbox");
        assertEquals("look", mms.getBody());
        assertEquals("5557000", mms.getAddress());
        assertEquals(3000000L, mms.getDate());
        assertEquals(1, mms.getType());
        assertEquals(3, mms.getTypeMms());
        assertEquals("image/png", mms.getContentType());
        // getSubject holds the picture part's uri, and opening it yields the three bytes of
        // pic.png.
        assertEquals(3, app.getContentResolver().openInputStream(Uri.parse(mms.getSubject())).available());
        // the newest of any box, an outgoing one, is kept under its recipient
        assertEquals("5558000", SmsMmsHelper.loadMms(app, "").getAddress());

        // There are three threads, one per address, newest first: the sent MMS at 4000000, then
        // the received MMS with its picture, then the two SMS of 5551234.
        List<Conversation> threads = SmsMmsHelper.loadConversations(app, false);
        assertEquals(3, threads.size());
        assertEquals("5558000", threads.get(0).getAddress());
        assertEquals(1, threads.get(0).getRead());
        assertEquals(1, threads.get(1).getAttachmentCount());
        assertEquals(0, threads.get(2).getAttachmentCount());
        assertEquals(0, threads.get(2).getRead());
        // 555-1234 matches 5551234 loosely, so that thread takes the contact's name and photo uri;
        // 5558000 has no contact and gets an empty name.
        assertEquals("Anna", threads.get(2).getContactName());
        assertEquals(Uri.fromFile(new File(dir, "pic.png")).toString(), threads.get(2).getPhotoUri());
        assertEquals("", threads.get(0).getContactName());
        assertEquals(1, SmsMmsHelper.loadConversations(app, true).size());
    }
}
