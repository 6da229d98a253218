/*
 * Represents one SMS or MMS message as a Realm object; ConversationDao finds it by id together
 * with typeMMS, because the two kinds may reuse an id, or by threadId for a whole conversation.
 * The int constants give names to values, but nothing here checks a field against them, and
 * isImage is the only method that computes a result.
 */
package com.selvevik.os11.mutitheme.free.model;

import io.realm.RealmObject;

/**
 * A Realm-stored message record. Each getter/setter pair reads or writes exactly one field.
 */
public class Message extends RealmObject {

    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_INBOX = 1;
    public static final int TYPE_SENT = 2;
    public static final int TYPE_DRAFT = 3;

    public static final int STATUS_PENDING = 1;
    public static final int STATUS_SENT = 2;
    public static final int STATUS_DELIVERED = 3;
    public static final int STATUS_FAILED = 4;
    public static final int STATUS_READ = 5;

    public long id;
    /**
     * Links the message to Conversation.threadId; deleteConversation removes every message with
     * the matching value.
     */
    public long threadId;
    public String address;
    public String body;
    public long date;
    public int status;
    /**
     * Matched by ConversationDao.findMessage unless the type passed there is -1; written only
     * through setTypeMms.
     */
    public int typeMMS;
    public String contentType;
    public byte[] data;
    /**
     * A boolean here, whereas Conversation keeps its read flag as an int.
     */
    public boolean read;
    public String subject;

    public String getBody() {
        return body;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public long getThreadId() {
        return threadId;
    }

    public void setTypeMms(int typeMMS) {
        this.typeMMS = typeMMS;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public long getId() {
        return id;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getDate() {
        return date;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Reads status, the field updateMessage copies over from the incoming message.
     */
    public int getType() {
        return status;
    }

    public byte[] getData() {
        return data;
    }

    public int getTypeMms() {
        return typeMMS;
    }

    public String getSubject() {
        return subject;
    }

    public String getAddress() {
        return address;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * A null contentType gives false; "image/png" gives true, as does any value beginning with
     * "image".
     */
    public boolean isImage() {
        return contentType != null && contentType.startsWith("image");
    }

    public boolean isRead() {
        return read;
    }

    /**
     * This sets status, not typeMMS; setTypeMms is the one that sets typeMMS.
     */
    public void setType(int status) {
        this.status = status;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

}
