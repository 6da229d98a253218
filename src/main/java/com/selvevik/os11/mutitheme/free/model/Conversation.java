package com.selvevik.os11.mutitheme.free.model;

import io.realm.RealmObject;
import io.realm.l;

/**
 * A Realm-stored summary of one thread. Each single-letter accessor from l touches one field:
 * a(int) sets messageCount, b(int) sets unreadCount, a(long) sets date, b(long) sets threadId and
 * c(long) sets lastMessageDate.
 */
public class Conversation extends RealmObject implements l {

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
        Conversation conversation = new Conversation();

        // Getters and setters pair up by field. b is address, c body, d photoUri, e contactName, f
        // date, g threadId, h lastMessageDate, i messageCount, j unreadCount and k pinned. The
        // strings are shared references, not duplicated.
        conversation.a(b());
        conversation.b(c());
        conversation.c(d());
        conversation.d(e());
        conversation.a(f());
        conversation.b(g());
        conversation.c(h());
        conversation.a(i());
        conversation.b(j());
        conversation.a(k());

        return conversation;
    }

    @Override
    public void a(int i) {
        messageCount = i;
    }

    @Override
    public void a(long l) {
        date = l;
    }

    @Override
    public void a(String s) {
        address = s;
    }

    @Override
    public void a(boolean pinned) {
        this.pinned = pinned;
    }

    @Override
    public String b() {
        return address;
    }

    @Override
    public void b(int i) {
        unreadCount = i;
    }

    @Override
    public void b(long l) {
        threadId = l;
    }

    @Override
    public void b(String s) {
        body = s;
    }

    @Override
    public String c() {
        return body;
    }

    @Override
    public void c(long l) {
        lastMessageDate = l;
    }

    @Override
    public void c(String s) {
        photoUri = s;
    }

    @Override
    public String d() {
        return photoUri;
    }

    @Override
    public void d(String s) {
        contactName = s;
    }

    @Override
    public String e() {
        return contactName;
    }

    @Override
    public long f() {
        return date;
    }

    @Override
    public long g() {
        return threadId;
    }

    @Override
    public long h() {
        return lastMessageDate;
    }

    @Override
    public int i() {
        return messageCount;
    }

    @Override
    public int j() {
        return unreadCount;
    }

    @Override
    public boolean k() {
        return pinned;
    }

}
