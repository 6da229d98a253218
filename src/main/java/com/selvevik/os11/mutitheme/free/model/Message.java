package com.selvevik.os11.mutitheme.free.model;

import io.realm.RealmObject;
import io.realm.j;

/**
 * A Realm-stored message record. Each single-letter accessor from j reads or writes exactly one
 * field. Overloads differ only by argument type: a(String) sets body, a(int) sets status, a(long)
 * sets threadId and a(boolean) sets read.
 */
public class Message extends RealmObject implements j {

    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_INBOX = 1;
    public static final int TYPE_SENT = 2;
    public static final int TYPE_DRAFT = 3;

    /**
     * The status values run from 1 to 5. A status field never assigned keeps the int default 0,
     * which matches none of them.
     */
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_SENT = 2;
    public static final int STATUS_DELIVERED = 3;
    public static final int STATUS_FAILED = 4;
    public static final int STATUS_READ = 5;

    public long id;
    public long threadId;
    public String address;
    public String body;
    public long date;
    public int status;
    public int typeMMS;
    public String contentType;
    public byte[] data;
    public boolean read;
    public String subject;

    @Override
    public String a() {
        return body;
    }

    @Override
    public void a(byte[] paramArrayOfByte) {
        data = paramArrayOfByte;
    }

    @Override
    public void a(String s) {
        body = s;
    }

    @Override
    public void a(boolean read) {
        this.read = read;
    }

    @Override
    public long b() {
        return threadId;
    }

    @Override
    public void b(int i) {
        typeMMS = i;
    }

    @Override
    public void b(long l) {
        id = l;
    }

    @Override
    public void b(String subject) {
        this.subject = subject;
    }

    @Override
    public long c() {
        return id;
    }

    @Override
    public void c(long l) {
        date = l;
    }

    @Override
    public void c(String s) {
        address = s;
    }

    @Override
    public long d() {
        return date;
    }

    @Override
    public void d(String s) {
        contentType = s;
    }

    @Override
    public int e() {
        return status;
    }

    @Override
    public byte[] f() {
        return data;
    }

    @Override
    public int g() {
        return typeMMS;
    }

    @Override
    public String h() {
        return subject;
    }

    @Override
    public String i() {
        return address;
    }

    @Override
    public String j() {
        return contentType;
    }

    @Override
    public boolean k() {
        return read;
    }

    /**
     * This sets status, not typeMMS; b(int) is the one that sets typeMMS.
     */
    @Override
    public void a(int s) {
        status = s;
    }

    @Override
    public void a(long l) {
        threadId = l;
    }

}
