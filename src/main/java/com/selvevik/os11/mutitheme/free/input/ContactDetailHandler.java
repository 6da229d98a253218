/*
 * Binds the contact detail screen to one stored conversation: the constructor reads its address,
 * contact name and photo from the activity's repository, then initViews themes the screen's views
 * and routes their clicks to onClick. A silent flag is set when the number matches an entry in the
 * stored blocked-SMS list. Each toggle of that flag edits the in-memory list and writes the whole
 * list back to the preferences store. Clicks start a phone call, open the system contacts app to
 * create or edit the contact, flip the silent switch, or go back.
 */
package com.selvevik.os11.mutitheme.free.input;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.joooonho.SelectableRoundedImageView;
import com.selvevik.os11.mutitheme.free.MainActivity;
import com.selvevik.os11.mutitheme.free.R;
import com.selvevik.os11.mutitheme.free.preferences.AppPreferences;
import com.selvevik.os11.mutitheme.free.model.Conversation;
import com.selvevik.os11.mutitheme.free.theme.ThemeManager;
import com.selvevik.os11.mutitheme.free.util.AppUtils;

import java.util.ArrayList;

/**
 * Handler for hanlding contact detail screen
 */
class ContactDetailHandler implements View.OnClickListener {
    // activity ref
    private MainActivity activity;

    // data related
    private String photoUri;
    private String phoneNumber;
    private String contactName;

    // silent related
    private boolean silent;
    /**
     * Working copy of the stored blocked list; toggles edit this copy and then save it whole, so
     * it has to start out matching the store.
     */
    private ArrayList<String> silentNumbers;
    private AppPreferences silentStore;
    /**
     * Assigned in initViews before updateSilentIcon first reads it.
     */
    private ImageView silentButton;

    /**
     * The context is cast to MainActivity, so it must be that activity, and its layout must
     * already hold the contact detail views, since every view here is looked up on it.
     */
    ContactDetailHandler(Context context, long id) {
        activity = (MainActivity) context;
        Conversation conversation = activity.repository.getConversation(id);
        phoneNumber = conversation.getAddress();
        contactName = conversation.getContactName();
        photoUri = conversation.getPhotoUri();

        silentStore = AppPreferences.getInstance(activity);

        // Runs last because initViews reads the three fields assigned above.
        initViews();
    }

    /**
     * Initializes views
     */
    private void initViews() {
        activity.findViewById(R.id.view_line_contact).setBackgroundColor(Color.parseColor(ThemeManager.currentTheme.detailScreen.titleDetailScreen.color_line));

        // initlialize views
        ImageView imFragmentContentCall = (ImageView) activity.findViewById(R.id.imFragmentContentCall);

        imFragmentContentCall.setImageBitmap(
                AppUtils.loadAsset(activity, ThemeManager.themeDir + ThemeManager.currentTheme.userScreen.img_call));

        imFragmentContentCall.setOnClickListener(this);

        ImageView imFragmentContentInfo = (ImageView) activity.findViewById(R.id.imFragmentContentInfo);
        imFragmentContentInfo.setImageBitmap(
                AppUtils.loadAsset(activity, ThemeManager.themeDir + ThemeManager.currentTheme.userScreen.img_infor));
        imFragmentContentInfo.setOnClickListener(this);

        TextView tvTabContactName = (TextView) activity.findViewById(R.id.tvTabContactName);
        tvTabContactName.setTextColor(Color.parseColor(ThemeManager.currentTheme.userScreen.color_tv_back));
        tvTabContactName.setTypeface(ThemeManager.normalTypeface);
        // With no saved contact name the title shows the raw number instead, so the bar is never
        // blank.
        if (contactName.isEmpty()) {
            tvTabContactName.setText(phoneNumber);
        } else {
            tvTabContactName.setText(contactName);
        }

        ImageView im_tab_contact_back = (ImageView) activity.findViewById(R.id.im_tab_contact_back);
        im_tab_contact_back.setImageBitmap(
                AppUtils.loadAsset(activity, ThemeManager.themeDir + ThemeManager.currentTheme.detailScreen.titleDetailScreen.img_back));

        // initialize contact photo
        SelectableRoundedImageView imFragmentContact = (SelectableRoundedImageView) activity.findViewById(R.id.imFragmentContact);
        // An empty photo URI falls back to the theme's placeholder asset; otherwise Glide loads
        // the picture asynchronously into the rounded view.
        if (photoUri.isEmpty()) {
            imFragmentContact.setImageBitmap(
                    AppUtils.loadAsset(activity, ThemeManager.themeDir + ThemeManager.currentTheme.userScreen.img_no_contact));
        } else {
            // set picture fill image contact
            Glide.with(activity)
                    .load(Uri.parse(photoUri))
                    .into(imFragmentContact);
        }
        // -- set name
        TextView tvFragmentContactName = (TextView) activity.findViewById(R.id.tvFragmentContactName);
        tvFragmentContactName.setTypeface(ThemeManager.boldTypeface);
        tvFragmentContactName.setTextColor(Color.parseColor(ThemeManager.currentTheme.userScreen.color_tv_name));
        // Unlike the title bar, this field gets the name even when it is empty.
        tvFragmentContactName.setText(contactName);
        // -- set number
        TextView tvFragmentContactNumber = (TextView) activity.findViewById(R.id.tvFragmentContactNumber);
        tvFragmentContactNumber.setTypeface(ThemeManager.normalTypeface);
        tvFragmentContactNumber.setTextColor(Color.parseColor(ThemeManager.currentTheme.userScreen.color_tv_number));
        tvFragmentContactNumber.setText(phoneNumber);

        TextView tvTabContactTitle = (TextView) activity.findViewById(R.id.tv_tab_contact_title);
        tvTabContactTitle.setTextColor(Color.parseColor(ThemeManager.currentTheme.userScreen.color_tv_title));
        tvTabContactTitle.setTypeface(ThemeManager.boldTypeface);

        LinearLayout llTabContactBack = (LinearLayout) activity.findViewById(R.id.llTabContactBack);
        llTabContactBack.setOnClickListener(this);

        // -- get silent conversation list
        silentNumbers = new ArrayList<>();
        // A null stored list is treated as empty; entries are added into a new list, so the later
        // remove and add work on this handler's own list.
        if (silentStore.getBlockedSmsList() != null) {
            silentNumbers.addAll(silentStore.getBlockedSmsList());
        }

        ((TextView) activity.findViewById(R.id.tv_silent)).setTextColor(Color.parseColor(ThemeManager.currentTheme.userScreen.color_silent));

        silentButton = (ImageView) activity.findViewById(R.id.im_silent);
        silentButton.setOnClickListener(this);

        // -- init silent state
        for (String number : silentNumbers) {
            // PhoneNumberUtils.compare matches numbers by their digits rather than as exact
            // strings, so the same number saved in another format still counts; the first match
            // ends the scan.
            if (PhoneNumberUtils.compare(number, phoneNumber)) {
                silent = true;
                break;
            }
        }
        // -- update silent icon
        updateSilentIcon();

        activity.findViewById(R.id.rl_bg_info).setBackgroundColor(Color.parseColor(ThemeManager.currentTheme.userScreen.color_bg_detail));
        activity.findViewById(R.id.rl_bg_silent).setBackgroundColor(Color.parseColor(ThemeManager.currentTheme.userScreen.color_bg_detail));
    }

    /**
     * Updates silent icon
     */
    private void updateSilentIcon() {
        // The icon only mirrors the silent field, so this has to be called after every change to
        // it.
        if (silent) {
            silentButton.setImageResource(R.drawable.switch_on);
        } else {
            silentButton.setImageResource(R.drawable.switch_off);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imFragmentContentCall:
                try {
                    // An empty number skips the call, and without CALL_PHONE granted the click
                    // does nothing and asks for no permission.
                    if (!phoneNumber.isEmpty()) {
                        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            // Uri.encode escapes characters such as '#' so they stay part of the
                            // dialed number instead of being parsed as URI syntax.
                            activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(phoneNumber))));
                        }
                    }
                } catch (Exception e) {
                    // Any exception from starting the call, such as no app handling ACTION_CALL,
                    // ends in this toast.
                    Toast.makeText(activity, "Call fail...", Toast.LENGTH_LONG).show();
                }

                break;

            case R.id.imFragmentContentInfo:
                // An unnamed sender goes straight to the contacts app's create form prefilled with
                // the number; the extra asks that app to return here after saving.
                if (contactName.isEmpty()) {
                    Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, Uri.parse("tel:" + phoneNumber));
                    intent.putExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE, true);
                    intent.putExtra("finishActivityOnSaveCompleted", true);
                    activity.startActivity(intent);
                } else {
                    // Open the existing contact for editing
                    Uri phoneNumberLookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
                    // The phone lookup URI returns contacts whose numbers match the encoded
                    // number, with all columns since the projection is null.
                    Cursor c = activity.getContentResolver().query(phoneNumberLookupUri, null, null, null, null);

                    if (c != null) {
                        // No row: the contact is gone or its number no longer matches.
                        if (!c.moveToFirst()) {
                            c.close();
                            break;
                        }
                        // Only the first matching contact is used.
                        final long contactId = c.getLong(c.getColumnIndex(ContactsContract.PhoneLookup._ID));
                        final String lookUpKey = c.getString(c.getColumnIndex(ContactsContract.PhoneLookup.LOOKUP_KEY));
                        // The cursor is closed before the editor starts, since only the id and key
                        // are needed.
                        c.close();

                        Intent viewIntent = new Intent(Intent.ACTION_EDIT);
                        // A lookup URI built from both id and key lets the contacts provider find
                        // the contact even if its id has changed.
                        viewIntent.setDataAndType(ContactsContract.Contacts.getLookupUri(contactId, lookUpKey), ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                        viewIntent.putExtra("finishActivityOnSaveCompleted", true);
                        activity.startActivity(viewIntent);
                    }
                }
                break;

            case R.id.im_silent:
                // The flag flips first, so the icon and the list edit below both follow the new
                // state.
                silent = !silent;
                updateSilentIcon();
                if (!silent) {
                    // Only the first entry that compares equal to this number is removed.
                    for (int i = 0; i < silentNumbers.size(); i++) {
                        if (PhoneNumberUtils.compare(silentNumbers.get(i), phoneNumber)) {
                            silentNumbers.remove(i);
                            break;
                        }
                    }
                } else {
                    // The number is stored exactly as the conversation holds it.
                    silentNumbers.add(phoneNumber);
                }
                // The whole list is saved on each toggle.
                silentStore.setBlockedSmsList(silentNumbers);
                break;

            case R.id.llTabContactBack:
                // Leaves through the activity's own back handling.
                activity.onBackPressed();
                break;
        }
    }
}
