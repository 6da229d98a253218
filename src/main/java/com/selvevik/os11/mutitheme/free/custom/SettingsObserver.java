/*
 * On each change of the observed content, refreshes stored contact names through a new
 * ConversationDao and closes it. The null Handler makes onChange run on the delivering thread
 * rather than a chosen looper.
 */
package com.selvevik.os11.mutitheme.free.custom;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import com.selvevik.os11.mutitheme.free.database.ConversationDao;

public class SettingsObserver extends ContentObserver {
    private Context context;

    public SettingsObserver(Context context) {
        super(null);
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        ConversationDao dao = new ConversationDao();
        dao.refreshContactNames(context);
        dao.close();
    }
}
