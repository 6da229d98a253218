/*
 * Represents one thread's summary as a Realm object, with accessors whose names differ from the
 * fields behind them, so code should go through getRead, getAttachmentCount, isSelected and
 * getSnippet rather than the public fields. ConversationDao looks these objects up by threadId or
 * address and writes them inside its transactions, while copy lifts the values into a detached
 * object.
 */
package com.selvevik.os11.mutitheme.free.model;

import io.realm.RealmObject;

/**
 * A Realm-stored summary of one thread. Each getter/setter pair touches one field. The fields keep
 * their stored names: messageCount holds the read flag, unreadCount the attachment flag and pinned
 * the home list's edit-mode selection.
 */
public class Conversation extends RealmObject {

    public String address;
    public String body;
    public String contactName;
    public String photoUri;
    public long date;
    public long threadId;
    public long lastMessageDate;
    public int messageCount;
    public int unreadCount;
    public boolean pinned;

    // Returns a new, unmanaged copy of this conversation.
    public Conversation copy() {
        // Its setters can be called without an open transaction, unlike those of a stored object.
        Conversation conversation = new Conversation();

        // The strings are shared references, not duplicated.
        conversation.setAddress(getAddress());
        conversation.setSnippet(getSnippet());
        conversation.setPhotoUri(getPhotoUri());
        conversation.setContactName(getContactName());
        conversation.setDate(getDate());
        conversation.setThreadId(getThreadId());
        conversation.setLastMessageDate(getLastMessageDate());
        // getRead and getAttachmentCount return the messageCount and unreadCount values, which
        // land in the same fields on the copy.
        conversation.setRead(getRead());
        conversation.setAttachmentCount(getAttachmentCount());
        conversation.setSelected(isSelected());

        return conversation;
    }

    /**
     * markAsRead passes 1 here; updateConversation and upsertConversation pass the caller's int
     * through unchanged.
     */
    public void setRead(int read) {
        messageCount = read;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setSelected(boolean selected) {
        pinned = selected;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Written by upsertConversation but left alone by updateConversation.
     */
    public void setAttachmentCount(int attachmentCount) {
        unreadCount = attachmentCount;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public void setSnippet(String snippet) {
        body = snippet;
    }

    public String getSnippet() {
        return body;
    }

    /**
     * None of ConversationDao's updates call this; updateConversation writes its lastMessageDate
     * argument to date instead.
     */
    public void setLastMessageDate(long lastMessageDate) {
        this.lastMessageDate = lastMessageDate;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactName() {
        return contactName;
    }

    public long getDate() {
        return date;
    }

    public long getThreadId() {
        return threadId;
    }

    public long getLastMessageDate() {
        return lastMessageDate;
    }

    public int getRead() {
        return messageCount;
    }

    public int getAttachmentCount() {
        return unreadCount;
    }

    public boolean isSelected() {
        return pinned;
    }

}
