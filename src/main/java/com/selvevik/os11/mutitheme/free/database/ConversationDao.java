package com.selvevik.os11.mutitheme.free.database;

import android.content.Context;
import android.telephony.PhoneNumberUtils;

import com.selvevik.os11.mutitheme.free.model.Conversation;
import com.selvevik.os11.mutitheme.free.model.Message;
import com.selvevik.os11.mutitheme.free.util.SmsMmsHelper;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

/**
 * Data access over one Realm instance opened in the constructor; callers must call close() when
 * finished. Every write below sits between realm.g() and realm.h() on that same instance.
 */
public class ConversationDao {

    private Realm realm;

    public ConversationDao() {
        // Every DAO opens the same file at the same schema version, so all of them see the same
        // stored data.
        RealmConfiguration config = new RealmConfiguration.Builder().a("imessage.realm").schemaVersion(11L).c();
        realm = Realm.getInstance(config);
    }

    private RealmResults<Conversation> queryAllConversations() {
        return realm.where(Conversation.class).g();
    }

    /*Public API*/

    public Message findMessage(long messageId, int type) {

        // A type of -1 matches on id alone. Any other value must also equal typeMMS, so the same
        // id can exist under different typeMMS values.
        if (type == -1) {
            return realm.where(Message.class)
                    .a("id", messageId)
                    .i();
        }
        return realm.where(Message.class)
                .a("id", messageId)
                .a("typeMMS", type)
                .i();
    }

    public RealmResults<Message> findMessagesByThread(long threadId) {
        return realm.where(Message.class).a("threadId", threadId).h();

    }

    /**
     * Returns the messages of the first conversation whose address PhoneNumberUtils.compare treats
     * as the same number, so differently formatted numbers can still match. Returns null, not an
     * empty result, when no conversation matches.
     */
    public RealmResults<Message> findMessagesByAddress(String address) {
        RealmResults<Message> ret = null;

        for (Conversation conversation : queryAllConversations()) {
            if (PhoneNumberUtils.compare(conversation.b(), address)) {
                ret = findMessagesByThread(conversation.g());
                break;
            }
        }

        return ret;
    }

    public void deleteAll() {
        realm.a(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(Conversation.class).g().f();
                realm.where(Message.class).g().f();
            }
        });
    }

    public void setPinned(long threadId, boolean pinned) {
        Conversation conversation = realm.where(Conversation.class)
                .a("threadId", threadId)
                .i();
        realm.g();
        conversation.a(pinned);
        realm.h();
    }

    public void setMessageData(long messageId, byte[] data) {
        Message message = realm.where(Message.class)
                .a("id", messageId)
                .i();

        realm.g();
        message.a(data);
        realm.h();
    }

    /**
     * For each conversation, index 0 of the queried array becomes contactName and index 1 becomes
     * photoUri.
     */
    public void refreshContactNames(Context context) {
        RealmResults<Conversation> results = realm.where(Conversation.class).g();
        realm.g();
        for (Conversation conversation : results) {
            String[] contactNamePhotoUri = SmsMmsHelper.
                    queryContact(context, conversation.b());
            conversation.d(contactNamePhotoUri[0]);
            conversation.c(contactNamePhotoUri[1]);
        }
        realm.h();
    }

    public void insertMessage(Message message) {
        realm.g();
        realm.a(message);
        realm.h();
    }

    public void insertConversation(Conversation conversation) {
        realm.g();
        realm.a(conversation);
        realm.h();
    }

    /**
     * Returns false and writes nothing when no conversation has this threadId. Unread count,
     * pinned flag and contact fields are left as stored.
     */
    public boolean updateConversation(long threadId, String body, long lastMessageDate, int messageCount) {
        boolean result = false;

        Conversation conversation = realm.where(Conversation.class)
                .a("threadId", threadId)
                .i();

        if (conversation != null) {
            result = true;

            realm.g();
            conversation.b(body);
            conversation.a(lastMessageDate);
            conversation.a(messageCount);
            realm.h();
        }
        return result;
    }

    /**
     * Uses the same loose number match as findMessagesByAddress. Only the first matching
     * conversation counts, and -1 means none matched.
     */
    public long findThreadIdByAddress(String address) {
        long ret = -1;
        for (Conversation conversation : realm.where(Conversation.class).g()) {
            if (PhoneNumberUtils.compare(address, conversation.b())) {
                ret = conversation.g();
                break;
            }
        }
        return ret;
    }

    public RealmResults<Conversation> getAllConversations() {
        return realm.where(Conversation.class).h();
    }

    public void deleteMessage(long messageId) {
        Message message = realm.where(Message.class)
                .a("id", messageId)
                .i();

        realm.g();
        message.n();
        realm.h();
    }

    public void setMessageType(long messageId, int type) {
        Message message = realm.where(Message.class)
                .a("id", messageId)
                .i();

        realm.g();
        message.a(type);
        realm.h();
    }

    /**
     * Finds the stored copy by both id and typeMMS, then takes only data, body and status from the
     * given message. Address, date, read and subject keep their stored values.
     */
    public void updateMessage(final Message message) {
        Message existingMessage = realm.where(Message.class)
                .a("id", message.c())
                .a("typeMMS", message.g())
                .i();
        realm.g();
        existingMessage.a(message.f());
        existingMessage.a(message.a());
        existingMessage.a(message.e());
        realm.h();
    }

    /**
     * For a known threadId, only body, date, messageCount and unreadCount are overwritten.
     * Address, contact name, photo, lastMessageDate and pinned are kept. An unknown threadId
     * inserts the whole object.
     */
    public void upsertConversation(Conversation conversation) {
        Conversation existingConversation = realm.where(Conversation.class)
                .a("threadId", conversation.g())
                .i();
        if (existingConversation != null) {
            realm.g();
            existingConversation.b(conversation.c());
            existingConversation.a(conversation.f());
            existingConversation.a(conversation.i());
            existingConversation.b(conversation.j());
            realm.h();
        } else insertConversation(conversation);
    }

    public void close() {
        realm.close();
    }

    public void markAsRead(long threadId) {
        Conversation conversation = realm.where(Conversation.class)
                .a("threadId", threadId)
                .i();
        realm.g();
        conversation.a(1);
        realm.h();
    }

    public void deleteConversation(long threadId) {
        // Both queries are built before realm.g(), and the conversation and all of its messages
        // are removed within the same g()/h() pair.
        final RealmResults<Conversation> conversations = realm.where(Conversation.class)
                .a("threadId", threadId)
                .g();
        final RealmResults<Message> messages = realm.where(Message.class)
                .a("threadId", threadId)
                .g();
        realm.g();
        conversations.f();
        messages.f();
        realm.h();
    }

    public Conversation getConversation(long threadId) {
        return realm.where(Conversation.class)
                .a("threadId", threadId)
                .i();
    }

}
