/*
 * Pairs a name with one number, both fixed at construction; a contact with several numbers needs
 * several objects.
 */
package com.selvevik.os11.mutitheme.free.model;

/**
 * One phone number of a contact.
 */
public class Contact {

    private String name;
    private String number;

    public Contact(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
