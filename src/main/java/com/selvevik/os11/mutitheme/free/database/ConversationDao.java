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
 * finished. Every write below sits between beginTransaction() and commitTransaction() on that
 * same instance.
 */
public class ConversationDao {

    private Realm realm;

    public ConversationDao() {
        // Every DAO opens the same file at the same schema version, so all of them see the same
        // stored data.
        RealmConfiguration config = new RealmConfiguration.Builder().name("imessage.realm").schemaVersion(11L).build();
        realm = Realm.getInstance(config);
    }

    private RealmResults<Conversation> queryAllConversations() {
        return realm.where(Conversation.class).findAll();
    }

    /*Public API*/

    public Message findMessage(long messageId, int type) {

        // A type of -1 matches on id alone. Any other value must also equal typeMMS, so the same
        // id can exist under different typeMMS values.
        if (type == -1) {
            return realm.where(Message.class)
                    .equalTo("id", messageId)
                    .findFirst();
        }
        return realm.where(Message.class)
                .equalTo("id", messageId)
                .equalTo("typeMMS", type)
                .findFirst();
    }

    public RealmResults<Message> findMessagesByThread(long threadId) {
        return realm.where(Message.class).equalTo("threadId", threadId).findAllAsync();

    }

    /**
     * Returns the messages of the first conversation whose address PhoneNumberUtils.compare treats
     * as the same number, so differently formatted numbers can still match. Returns null, not an
     * empty result, when no conversation matches.
     */
    public RealmResults<Message> findMessagesByAddress(String address) {
        RealmResults<Message> ret = null;

        for (Conversation conversation : queryAllConversations()) {
            if (PhoneNumberUtils.compare(conversation.getAddress(), address)) {
                ret = findMessagesByThread(conversation.getThreadId());
                break;
            }
        }

        return ret;
    }

    public void deleteAll() {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(Conversation.class).findAll().deleteAllFromRealm();
                realm.where(Message.class).findAll().deleteAllFromRealm();
            }
        });
    }

    public void setThreadSelected(long threadId, boolean selected) {
        Conversation conversation = realm.where(Conversation.class)
                .equalTo("threadId", threadId)
                .findFirst();
        realm.beginTransaction();
        conversation.setSelected(selected);
        realm.commitTransaction();
    }

    // An SMS and an MMS can share an id, so the kind picks the message as in findMessage. A pair
    // that is not stored writes nothing.
    public void setMessageData(long messageId, int type, byte[] data) {
        Message message = findMessage(messageId, type);

        if (message != null) {
            realm.beginTransaction();
            message.setData(data);
            realm.commitTransaction();
        }
    }

    /**
     * For each conversation, index 0 of the queried array becomes contactName and index 1 becomes
     * photoUri.
     */
    public void refreshContactNames(Context context) {
        RealmResults<Conversation> results = realm.where(Conversation.class).findAll();
        realm.beginTransaction();
        for (Conversation conversation : results) {
            String[] contactNamePhotoUri = SmsMmsHelper.
                    queryContact(context, conversation.getAddress());
            conversation.setContactName(contactNamePhotoUri[0]);
            conversation.setPhotoUri(contactNamePhotoUri[1]);
        }
        realm.commitTransaction();
    }

    public void insertMessage(Message message) {
        realm.beginTransaction();
        realm.copyToRealm(message);
        realm.commitTransaction();
    }

    public void insertConversation(Conversation conversation) {
        realm.beginTransaction();
        realm.copyToRealm(conversation);
        realm.commitTransaction();
    }

    /**
     * Returns false and writes nothing when no conversation has this threadId. The attachment
     * flag, the selection and contact fields are left as stored.
     */
    public boolean updateConversation(long threadId, String body, long lastMessageDate, int read) {
        boolean result = false;

        Conversation conversation = realm.where(Conversation.class)
                .equalTo("threadId", threadId)
                .findFirst();

        if (conversation != null) {
            result = true;

            realm.beginTransaction();
            conversation.setSnippet(body);
            conversation.setDate(lastMessageDate);
            conversation.setRead(read);
            realm.commitTransaction();
        }
        return result;
    }

    /**
     * Uses the same loose number match as findMessagesByAddress. Only the first matching
     * conversation counts, and -1 means none matched.
     */
    public long findThreadIdByAddress(String address) {
        long ret = -1;
        for (Conversation conversation : realm.where(Conversation.class).findAll()) {
            if (PhoneNumberUtils.compare(address, conversation.getAddress())) {
                ret = conversation.getThreadId();
                break;
            }
        }
        return ret;
    }

    public RealmResults<Conversation> getAllConversations() {
        return realm.where(Conversation.class).findAllAsync();
    }

    // An SMS and an MMS can share an id, so the kind picks the message as in findMessage.
    public void deleteMessage(long messageId, int type) {
        deleteMessage(findMessage(messageId, type));
    }

    public void deleteMessage(Message message) {
        realm.beginTransaction();
        message.deleteFromRealm();
        realm.commitTransaction();
    }

    // A pair that is not stored writes nothing.
    public void setMessageType(long messageId, int typeMms, int type) {
        Message message = findMessage(messageId, typeMms);

        if (message != null) {
            realm.beginTransaction();
            message.setType(type);
            realm.commitTransaction();
        }
    }

    /**
     * Finds the stored copy by both id and typeMMS, then takes only data, body and status from the
     * given message. Address, date, read and subject keep their stored values. A pair that is not
     * stored writes nothing.
     */
    public void updateMessage(final Message message) {
        Message existingMessage = realm.where(Message.class)
                .equalTo("id", message.getId())
                .equalTo("typeMMS", message.getTypeMms())
                .findFirst();
        if (existingMessage != null) {
            realm.beginTransaction();
            existingMessage.setData(message.getData());
            existingMessage.setBody(message.getBody());
            existingMessage.setType(message.getType());
            realm.commitTransaction();
        }
    }

    /**
     * For a known threadId, only body, date, the read and the attachment flags are overwritten.
     * Address, contact name, photo, lastMessageDate and the selection are kept. An unknown threadId
     * inserts the whole object.
     */
    public void upsertConversation(Conversation conversation) {
        Conversation existingConversation = realm.where(Conversation.class)
                .equalTo("threadId", conversation.getThreadId())
                .findFirst();
        if (existingConversation != null) {
            realm.beginTransaction();
            existingConversation.setSnippet(conversation.getSnippet());
            existingConversation.setDate(conversation.getDate());
            existingConversation.setRead(conversation.getRead());
            existingConversation.setAttachmentCount(conversation.getAttachmentCount());
            realm.commitTransaction();
        } else insertConversation(conversation);
    }

    public void close() {
        realm.close();
    }

    public void markAsRead(long threadId) {
        Conversation conversation = realm.where(Conversation.class)
                .equalTo("threadId", threadId)
                .findFirst();
        realm.beginTransaction();
        conversation.setRead(1);
        realm.commitTransaction();
    }

    public void deleteConversation(long threadId) {
        // Both queries are built before beginTransaction(), and the conversation and all of its
        // messages are removed within the same transaction.
        final RealmResults<Conversation> conversations = realm.where(Conversation.class)
                .equalTo("threadId", threadId)
                .findAll();
        final RealmResults<Message> messages = realm.where(Message.class)
                .equalTo("threadId", threadId)
                .findAll();
        realm.beginTransaction();
        conversations.deleteAllFromRealm();
        messages.deleteAllFromRealm();
        realm.commitTransaction();
    }

    public Conversation getConversation(long threadId) {
        return realm.where(Conversation.class)
                .equalTo("threadId", threadId)
                .findFirst();
    }

}
