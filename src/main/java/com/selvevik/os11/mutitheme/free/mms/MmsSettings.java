/*
 * Holds the MMS connection values that sending and downloading need, resolved once into a static
 * instance that get hands out and reload can replace. Values come from the phone's current APN
 * rows when they can be read, otherwise from three keys in the default shared preferences. An
 * unknown value is an empty string rather than null.
 */
package com.selvevik.os11.mutitheme.free.mms;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.text.TextUtils;

/**
 * MMSC, proxy and port of the phone's current APN; empty strings when unknown.
 */
public class MmsSettings {

    /**
     * Shared by every get call; null until the first get or a reload with cache true.
     */
    private static MmsSettings instance;

    private String mmsc = "";
    private String mmsProxy = "";
    private String mmsPort = "";

    /**
     * Later calls return the same object until a cached reload replaces it, so a caller holding
     * the returned object keeps the values it had.
     */
    public static MmsSettings get(Context context) {
        if (instance == null) {
            reload(context, true);
        }
        return instance;
    }

    /**
     * Reads the current APN again; with cache it becomes the one get returns. Reading the APN table
     * needs a permission only system apps hold, so where it fails or has no MMSC, the APN that
     * klinker's ApnUtils.initDefaultApns saved in the default preferences is used.
     */
    public static MmsSettings reload(Context context, boolean cache) {
        MmsSettings settings = new MmsSettings();
        try {
            // Any failure here, such as the provider refusing access, is caught below and leads to
            // the preferences.
            Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(Telephony.Carriers.CONTENT_URI, "current"),
                    new String[]{Telephony.Carriers.MMSC, Telephony.Carriers.MMSPROXY, Telephony.Carriers.MMSPORT}, null, null, null);
            if (cursor != null) {
                // the current APNs of a phone are often one for data and one for MMS
                while (settings.mmsc.isEmpty() && cursor.moveToNext()) {
                    // Proxy and port are taken from the same row as the MMSC, so values from
                    // different APN rows never mix.
                    if (!TextUtils.isEmpty(cursor.getString(0))) {
                        settings.mmsc = cursor.getString(0);
                        settings.mmsProxy = TextUtils.isEmpty(cursor.getString(1)) ? "" : cursor.getString(1);
                        settings.mmsPort = TextUtils.isEmpty(cursor.getString(2)) ? "" : cursor.getString(2);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (settings.mmsc.isEmpty()) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            settings.mmsc = preferences.getString("mmsc_url", "");
            settings.mmsProxy = preferences.getString("mms_proxy", "");
            settings.mmsPort = preferences.getString("mms_port", "");
        }
        if (cache) {
            // With cache false the caller gets fresh values without changing what get returns.
            instance = settings;
        }
        return settings;
    }

    public String getMmsc() {
        return mmsc;
    }

    public String getMmsProxy() {
        return mmsProxy;
    }

    public String getMmsPort() {
        return mmsPort;
    }
}
