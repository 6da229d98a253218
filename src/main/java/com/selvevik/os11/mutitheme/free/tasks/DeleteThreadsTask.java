package com.selvevik.os11.mutitheme.free.tasks;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Telephony;

import com.selvevik.os11.mutitheme.free.database.ConversationDao;

import java.util.ArrayList;

/**
 * Deletes the passed thread ids asynchronously
 */
public class DeleteThreadsTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    private ArrayList<Long> threadIds;

    public DeleteThreadsTask(Context context, ArrayList<Long> threadIds) {
        this.context = context;
        this.threadIds = threadIds;
    }

    @Override
    protected Void doInBackground(Void... undeedParams) {

        // get a connection to the database
        ConversationDao dao = new ConversationDao();

        // delete each conversation
        for (long id : threadIds) {

            // delete the conversation from the mms/sms
            String threadId = "content://mms-sms/conversations/" + id;
            Uri uri = Uri.parse(threadId);
            context.getContentResolver().delete(uri, null, null);

            // if the app is default, delete the conversation from the database
            String appPackage = context.getPackageName();
            // The provider delete above is attempted for every id, but the local row goes only
            // when this app is the default SMS app; the check is repeated on each pass.
            String defaultPackage = Telephony.Sms.getDefaultSmsPackage(context);
            if (appPackage.equals(defaultPackage)) {
                dao.deleteConversation(id);
            }
        }

        // close the connection to the database
        dao.close();

        // There is no onPostExecute, so callers get no signal when deletion ends.
        return null;
    }
}
