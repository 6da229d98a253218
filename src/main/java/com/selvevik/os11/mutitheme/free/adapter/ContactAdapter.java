/*
 * Backs a contact list view with two lists: the constructor copies the given contacts into a fixed
 * snapshot, filter rebuilds the live list from that snapshot and notifies the view, and getCount,
 * getItem and getView all read the live list. The live list is the same object handed to
 * ArrayAdapter and passed in by the caller, so filtering changes what both of them see. Rows are
 * recycled through a view holder whose colors and typefaces are applied once, when its row is
 * inflated.
 */
package com.selvevik.os11.mutitheme.free.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selvevik.os11.mutitheme.free.R;
import com.selvevik.os11.mutitheme.free.model.Contact;
import com.selvevik.os11.mutitheme.free.theme.ThemeManager;

import java.util.ArrayList;
import java.util.Locale;

public class ContactAdapter extends ArrayAdapter {

    private LayoutInflater inflater;
    /**
     * Live, filtered list; filter clears and refills it in place and never replaces it.
     */
    private ArrayList<Contact> contacts;
    /**
     * Snapshot taken at construction; later changes to the caller's list do not reach it, and
     * filter searches only this list.
     */
    private ArrayList<Contact> allContacts;

    public ContactAdapter(Context context, int resId, ArrayList<Contact> contacts) {
        super(context, resId, contacts);
        inflater = LayoutInflater.from(context);
        this.contacts = contacts;
        allContacts = new ArrayList<>(contacts);
    }

    public Contact getContact(int position) {
        return contacts.get(position);
    }

    /**
     * Returns the snapshot itself, not a copy, so changes made through it affect later filtering.
     */
    public ArrayList<Contact> getAllContacts() {
        return allContacts;
    }

    // Keeps only contacts whose lower-cased number or name contains the query
    public void filter(String query) {
        contacts.clear();
        // An empty query restores every contact, and a null query throws NullPointerException. The
        // query is lowered like the contact fields, so "Ann" finds Anna.
        query = query.toLowerCase(Locale.getDefault());
        if (query.isEmpty()) {
            contacts.addAll(allContacts);
        } else {
            for (Contact contact : allContacts) {
                if (!contact.getNumber().toLowerCase(Locale.getDefault()).contains(query)
                        && !contact.getName().toLowerCase(Locale.getDefault()).contains(query)) {
                    continue;
                }
                contacts.add(contact);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return getContact(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so the same contact gets a different id once filtering moves it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Contact contact = getContact(position);
        ContactViewHolder holder;
        // Theme colors and typefaces are read from ThemeManager only here, so recycled rows keep
        // the values set when they were inflated; Color.parseColor throws IllegalArgumentException
        // on a malformed color string.
        if (convertView == null) {
            holder = new ContactViewHolder();
            convertView = inflater.inflate(R.layout.item_contact, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.tvItemContact);
            holder.number = (TextView) convertView.findViewById(R.id.tvItemNumber);
            holder.name.setTextColor(Color.parseColor(ThemeManager.currentTheme.newMessageScreen.color_text_name));
            holder.number.setTextColor(Color.parseColor(ThemeManager.currentTheme.newMessageScreen.color_text_number));
            holder.name.setTypeface(ThemeManager.boldTypeface);
            holder.number.setTypeface(ThemeManager.normalTypeface);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }
        holder.name.setText(contact.getName());
        holder.number.setText(contact.getNumber());
        return convertView;
    }

    class ContactViewHolder {
        TextView name;
        TextView number;
    }
}
