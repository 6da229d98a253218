package com.selvevik.os11.mutitheme.free.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.selvevik.os11.mutitheme.free.database.ConversationDao;
import com.selvevik.os11.mutitheme.free.model.Conversation;
import com.selvevik.os11.mutitheme.free.model.Message;
import com.selvevik.os11.mutitheme.free.util.SmsMmsHelper;

import java.util.ArrayList;

/**
 * Exports all conversations to the database
 */
public class ExportDataTask extends AsyncTask<Void, Void, Void> {

    /**
     * interface to return back to UI thread
     */
    public interface ExportListener {
        public void onFinished();
    }

    private ExportListener listener;
    private Context context;

    public ExportDataTask(Context context, ExportListener listener) {
        super();
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... undeedParams) {

        // open a connection to the database
        ConversationDao dao = new ConversationDao();

        // delete old data
        dao.deleteAll();

        // load all conversations again
        ArrayList<Conversation> convs = SmsMmsHelper.loadConversations(context, false);
        // The table is emptied first so a rerun replaces the stored data instead of adding
        // duplicates, and conversations are inserted before their messages.
        for (Conversation conv : convs) {
            dao.insertConversation(conv);
        }

        // load all Sms and Mms
        ArrayList<Message> msgs = SmsMmsHelper.loadSmsAndMms(context);
        for (Message msg : msgs) {
            dao.insertMessage(msg);
        }

        // close the database
        dao.close();

        return null;
    }

    @Override
    protected void onPostExecute(Void param) {
        super.onPostExecute(param);
        // Runs on the UI thread after doInBackground returns, and calls the listener without a
        // null check, so the constructor must be given one.
        listener.onFinished();
    }
}
