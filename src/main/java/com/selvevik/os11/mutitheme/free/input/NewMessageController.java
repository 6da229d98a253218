/*
 * Runs the new-message screen: it themes and wires the recipient field, the compose field, the
 * contact list and the message list, which take turns being visible. Phone contacts load in the
 * background through ContactQueryTask and fill contactAdapter. That adapter filters suggestions as
 * the recipient field changes and also resolves typed names to numbers. When the user moves to the
 * compose field, searchRecipients splits the comma-separated recipients and hands them to the
 * ThreadController. For exactly one recipient it then shows that address's messages through
 * updateResults, which keeps changeListener registered on the shown results until they are
 * replaced or release is called.
 */
package com.selvevik.os11.mutitheme.free.input;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvevik.os11.mutitheme.free.MainActivity;
import com.selvevik.os11.mutitheme.free.R;
import com.selvevik.os11.mutitheme.free.adapter.ContactAdapter;
import com.selvevik.os11.mutitheme.free.adapter.MessageAdapter;
import com.selvevik.os11.mutitheme.free.model.Contact;
import com.selvevik.os11.mutitheme.free.model.Message;
import com.selvevik.os11.mutitheme.free.theme.ThemeManager;
import com.selvevik.os11.mutitheme.free.util.AppUtils;
import com.selvevik.os11.mutitheme.free.util.DateFormatter;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;

/**
 * Handles clicks on the cancel label and the add-contact icon, and taps on rows of the contact
 * list.
 */
class NewMessageController implements View.OnClickListener, AdapterView.OnItemClickListener {
    private MainActivity activity;
    private EditText recipientField;
    ListView contactList;
    private ListView messageList;
    private ThreadController callback;
    /**
     * Results currently shown in messageList; set to null when the shown results are cleared, and
     * null before the first lookup.
     */
    private RealmResults<Message> conversations;
    private MessageAdapter conversationAdapter;
    ContactAdapter contactAdapter;
    Context context;
    private RealmChangeListener<RealmResults<Message>> changeListener;
    private boolean resultsAttached;

    /**
     * Opens the screen with a number already filled in as the first recipient, followed by a comma
     * so the next entry starts after it.
     */
    NewMessageController(Context context, ThreadController callback, String number) {
        this.context = context;
        activity = (MainActivity) context;
        this.callback = callback;
        bindViews();
        recipientField.setText((number + ",").trim());
        callback.setHeaderTitle(number);
        // The setText above fires the recipient watcher, which switches to the contact list, so
        // these two lines must run after it to show the message list instead.
        contactList.setVisibility(View.GONE);
        messageList.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the screen with an empty recipient field, since bindViews clears it.
     */
    NewMessageController(Context context, ThreadController callback) {
        this.context = context;
        activity = (MainActivity) context;
        this.callback = callback;
        bindViews();
    }

    /**
     * A null argument clears the shown results and calls setHeaderOpen(true). A non-null one
     * replaces them, attaches changeListener, builds a new adapter and calls setHeaderOpen(false).
     */
    private void updateResults(RealmResults<Message> results) {
        if (results == null) {
            // removeChangeListener is called only after a matching addChangeListener call.
            // resultsAttached records that pairing, and release relies on it too.
            if (resultsAttached) {
                conversations.removeChangeListener(changeListener);
            }
            if (conversations != null) {
                conversations = null;
            }
            if (conversationAdapter != null) {
                conversationAdapter = null;
                messageList.setAdapter(null);
            }
            resultsAttached = false;
            callback.setHeaderOpen(true);
        } else {
            // The results shown before stop listening, as in the null case above.
            if (resultsAttached) {
                conversations.removeChangeListener(changeListener);
            }
            if (conversations != null) {
                conversations = null;
            }
            conversations = results;
            conversations.addChangeListener(changeListener);
            // setupAdapter reads conversations, so it must run after the assignment above.
            setupAdapter();
            // Set only after addChangeListener, so a later null update or release knows
            // removeChangeListener must be called.
            resultsAttached = true;
            callback.setHeaderOpen(false);
        }
    }

    /**
     * Looks up every view by id on the activity, applies theme colors and typefaces, registers
     * listeners, starts the contact query and creates changeListener. Both constructors call it
     * before touching any of these views.
     */
    private void bindViews() {
        recipientField = (EditText) activity.findViewById(R.id.edtTabNewContact);
        recipientField.setTypeface(ThemeManager.normalTypeface);
        recipientField.setTextColor(Color.parseColor(ThemeManager.currentTheme.newMessageScreen.color_text_input));
        recipientField.setText("");
        recipientField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Any edit to the recipients brings back the contact list and filters it by the entry
            // after the last comma: for "Ann,Bo" the string becomes ",Ann,Bo" and the filter gets
            // "Bo". The added leading comma makes an empty field filter by "". No filtering
            // happens until the contact query has set contactAdapter.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (messageList.getVisibility() == View.VISIBLE) {
                    messageList.setVisibility(View.GONE);
                }
                if (contactList.getVisibility() == View.GONE) {
                    contactList.setVisibility(View.VISIBLE);
                }
                String str = "," + s.toString();
                if (str.lastIndexOf(",") < str.length() && contactAdapter != null) {
                    contactAdapter.filter(str.substring(str.lastIndexOf(",") + 1));
                }
            }
        });
        recipientField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // On leaving the field, the text is made to end with a comma and a leading comma
                // is dropped: "Ann" becomes "Ann,", and ",Ann" becomes ",Ann," and then "Ann,". An
                // empty field stays empty, since lastIndexOf and length() - 1 both give -1. Each
                // setText here also fires the recipient watcher.
                if (!hasFocus) {
                    String txt = recipientField.getText().toString();
                    if (txt.lastIndexOf(",") != txt.length() - 1) {
                        txt = txt + ",";
                        recipientField.setText(txt);
                    }
                    if (txt.length() >= 1 && txt.substring(0, 1).equals(",")) {
                        recipientField.setText(txt.substring(1));
                    }
                }
            }
        });
        EditText composeField = (EditText) activity.findViewById(R.id.edtTabText);
        composeField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Typing a message switches back to the message list. searchRecipients runs only on
            // the keystroke that makes that list visible again, so recipients are parsed once per
            // return from the contact list, not on every character.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (contactList.getVisibility() == View.VISIBLE) {
                    contactList.setVisibility(View.GONE);
                }
                if (messageList.getVisibility() == View.GONE) {
                    messageList.setVisibility(View.VISIBLE);
                    searchRecipients();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ImageView btnSwitchList = (ImageView) activity.findViewById(R.id.imTabNewContact);
        btnSwitchList.setImageBitmap(AppUtils.loadAsset(activity, ThemeManager.themeDir + ThemeManager.currentTheme.newMessageScreen.img_add_contact));
        btnSwitchList.setOnClickListener(this);
        this.contactList = (ListView) this.activity.findViewById(R.id.listViewContact);
        this.contactList.setOnItemClickListener(this);
        this.messageList = (ListView) this.activity.findViewById(R.id.listViewMessage);
        this.messageList.setDividerHeight(0);
        // The query runs on a background thread and onPostExecute runs on the UI thread, where the
        // adapter is built and attached. Until then contactAdapter stays null, which the recipient
        // watcher and searchRecipients check for. execute is given a Void array so the cast in
        // doInBackground holds.
        new ContactQueryTask(context) {
            protected void showContacts(ArrayList<Contact> mContactList) {
                super.onPostExecute(mContactList);
                contactAdapter = new ContactAdapter(context, R.layout.item_contact, mContactList);
                contactList.setAdapter(contactAdapter);
            }

            protected void onPostExecute(Object obj) {
                showContacts((ArrayList) obj);
            }
        }.execute(new Void[0]);
        // Keeps the list scrolled to its last message and redraws it whenever the attached results
        // change.
        changeListener = new RealmChangeListener<RealmResults<Message>>() {
            @Override
            public void onChange(RealmResults<Message> results) {
                if (results != null && results.size() > 0) {
                    messageList.setSelection(conversations.size() - 1);
                }
                conversationAdapter.notifyDataSetChanged();
            }
        };
        TextView title = (TextView) activity.findViewById(R.id.tv_new_title);
        title.setTextColor(Color.parseColor(ThemeManager.currentTheme.newMessageScreen.color_tv_title));
        title.setTypeface(ThemeManager.boldTypeface);
        TextView cancel = (TextView) activity.findViewById(R.id.tvTabNewCancel);
        cancel.setTextColor(Color.parseColor(ThemeManager.currentTheme.newMessageScreen.color_tv_cancel));
        cancel.setTypeface(ThemeManager.normalTypeface);
        cancel.setOnClickListener(this);
        TextView to = (TextView) activity.findViewById(R.id.tv_new_to);
        to.setTextColor(Color.parseColor(ThemeManager.currentTheme.newMessageScreen.color_tv_to));
        to.setTypeface(ThemeManager.normalTypeface);
        View rlBottom = activity.findViewById(R.id.rl_tab_bottom);
        rlBottom.setBackgroundColor(Color.parseColor(ThemeManager.currentTheme.newMessageScreen.color_bg_header_small));
        View rlHeader = activity.findViewById(R.id.rlTabTop);
        rlHeader.setBackgroundColor(Color.parseColor(ThemeManager.currentTheme.newMessageScreen.color_bg_header));
        View lineHeader = activity.findViewById(R.id.view_line_tab_new);
        lineHeader.setBackgroundColor(Color.parseColor(ThemeManager.currentTheme.newMessageScreen.color_line));
    }

    /**
     * Parses the recipient field into phone numbers and passes them to the callback. If exactly
     * one number results, its messages are shown; if none result, the header is hidden instead.
     */
    private void searchRecipients() {
        if (recipientField != null) {
            ArrayList<String> recipientsList = new ArrayList();
            String recipients = recipientField.getText().toString();
            if (!recipients.isEmpty()) {
                // Reads at most 100 entries, each ending at a comma, and never reads text after
                // the last comma. For "123,Ann," the first pass takes "123" and continues because
                // the two commas differ. The second pass takes "Ann" from "Ann," and stops because
                // that holds a single comma. For "123,456" only "123" is read.
                int i = 0;
                while (true) {
                    if (i >= 100) {
                        break;
                    } else {
                        // Each comma-separated entry is either a phone number or a contact name
                        String recipient = recipients.substring(0, recipients.indexOf(","));
                        // An empty entry, as between two commas, is neither a number nor a name.
                        if (recipient.startsWith("+") && TextUtils.isDigitsOnly(recipient.substring(1))
                                || !recipient.isEmpty() && TextUtils.isDigitsOnly(recipient)) {
                            recipientsList.add(recipient);
                        } else if (contactAdapter != null) {
                            // Exact, case-sensitive name match. Every contact row with that name
                            // adds its number, so one name can yield several numbers. Before the
                            // contact query has delivered, no name resolves.
                            for (Contact contact : contactAdapter.getAllContacts()) {
                                if (recipient.equals(contact.getName())) {
                                    recipientsList.add(contact.getNumber());
                                }
                            }
                        }
                        if (recipients.lastIndexOf(",") == recipients.indexOf(",")) {
                            break;
                        }
                        i++;
                        recipients = recipients.substring(recipients.indexOf(",") + 1);
                    }
                }
            }
            // setRecipients gets every collected number, duplicates included. Only a single number
            // leads to a message lookup; two or more clear the shown results.
            if (recipientsList.size() > 0) {
                callback.setRecipients(recipientsList);
                if (recipientsList.size() == 1) {
                    RealmResults<Message> mConversations = activity.repository.findMessagesByAddress(recipientsList.get(0));
                    // A null lookup result is handled like several recipients: the shown results
                    // are cleared.
                    if (mConversations != null) {
                        updateResults(mConversations);
                    } else {
                        updateResults(null);
                    }
                } else {
                    updateResults(null);
                }
            } else {
                callback.hideHeader();
            }
        }
    }

    /**
     * Builds a new MessageAdapter over conversations, so conversations must be set first, as
     * updateResults does.
     */
    private void setupAdapter() {
        conversationAdapter = new MessageAdapter(this.activity, android.R.layout.simple_list_item_1, conversations);
        messageList.setAdapter(conversationAdapter);
    }

    /**
     * Detaches the list adapter, and calls removeChangeListener only if addChangeListener was
     * called earlier.
     */
    public void release() {
        if (conversationAdapter != null) {
            conversationAdapter = null;
        }
        messageList.setAdapter(null);
        if (resultsAttached) {
            conversations.removeChangeListener(changeListener);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTabNewCancel:
                activity.onBackPressed();
                break;
            case R.id.imTabNewContact:
                String recipients = recipientField.getText().toString();
                // The add-contact icon closes the current entry with a comma, so "Ann" becomes
                // "Ann," and a picked contact is appended after it. An empty field gets no comma.
                // Then the contact list is shown and the keyboard hidden.
                if (!recipients.isEmpty()) {
                    if (!recipients.substring(recipients.length() - 1).equals(",")) {
                        recipientField.setText((recipients + ",").trim());
                    }
                }
                messageList.setVisibility(View.GONE);
                contactList.setVisibility(View.VISIBLE);
                DateFormatter.hideKeyboard(activity, recipientField);
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the entry after the last comma with the picked contact's name and a comma: "Ann,Bo"
     * becomes "Ann,Bob," for a contact named Bob. With no comma, or only one at index 0, the whole
     * text is replaced, so "Bo" becomes "Bob,". The cursor moves to the end so typing starts a new
     * entry.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String currentRecipients = recipientField.getText().toString();
        if (currentRecipients.lastIndexOf(",") > 0) {
            currentRecipients = currentRecipients.substring(0, currentRecipients.lastIndexOf(",")) + "," + contactAdapter.getContact(position).getName() + ",";
            recipientField.setText(currentRecipients);
            recipientField.setSelection(recipientField.length());
        } else {
            recipientField.setText((contactAdapter.getContact(position).getName() + ",").trim());
            recipientField.setSelection(recipientField.length());
        }
    }

    /**
     * Reads every phone-number row of the device contacts into a list of Contact objects, each
     * with a display name and a number.
     */
    class ContactQueryTask extends AsyncTask {
        private Context context;

        ContactQueryTask(Context context) {
            this.context = context;
        }

        protected ArrayList<Contact> loadContacts(Void... voids) {
            ArrayList<Contact> contactList = new ArrayList();
            // Column 0 is the display name and column 1 the phone number, in the order of the
            // projection. A contact with several numbers yields one Contact per number, and two
            // resource strings are removed from each number. A null cursor gives an empty list.
            Cursor mCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{"display_name", "data1"}, null, null, null);
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    String number = mCursor.getString(1);
                    number = number.replace(context.getResources().getString(R.string.char_special), "");
                    contactList.add(new Contact(mCursor.getString(0), number.replace(context.getResources().getString(R.string.char_space), "")));
                }
                mCursor.close();
            }
            return contactList;
        }

        /**
         * Worker-thread entry point of the AsyncTask; its result reaches the onPostExecute
         * override in the anonymous subclass in bindViews.
         */
        protected Object doInBackground(Object[] params) {
            return loadContacts((Void[]) params);
        }
    }
}
