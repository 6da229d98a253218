/*
 * Decides which screen a message thread opens in and creates the controller for that screen, with
 * TabAnimator playing the transition. It keeps the current thread id and one MediaInputBar header
 * shared by every screen, and keeps the header's thread id and numbers in step with it.
 * MainActivity calls openThread or openThreadByNumber for a launch intent. On back it calls
 * resetMode, which releases the controller of the screen being left.
 */
package com.selvevik.os11.mutitheme.free.input;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

import com.selvevik.os11.mutitheme.free.MainActivity;
import com.selvevik.os11.mutitheme.free.R;
import com.selvevik.os11.mutitheme.free.model.Conversation;
import com.selvevik.os11.mutitheme.free.util.SmsMmsHelper;

import java.util.ArrayList;

public class ThreadController {
    /**
     * Values for switchMode; these are not the tab indices that resetMode receives.
     */
    static final int MODE_CONVERSATION = 0;
    static final int MODE_DETAIL = 1;
    static final int MODE_SETTINGS = 2;
    static final int MODE_NEW_MESSAGE = 3;
    private MainActivity activity;
    private long threadId;
    private TabAnimator tabs;
    private MessageListHandler conversation;
    private NewMessageController newThreadScreen;
    private HomeScreenController homeScreen;
    private MediaInputBar header;

    public ThreadController(Activity activity, TabAnimator panel) {
        this.activity = (MainActivity) activity;
        this.tabs = panel;
        this.header = new MediaInputBar(activity);
        homeScreen = new HomeScreenController(activity, this);
    }

    public long getThreadId() {
        return threadId;
    }

    // mode is the tab index being left
    public void resetMode(int mode) {
        // Leaving the conversation releases its list and sets the id to -1, so no thread is
        // current once back on home.
        if (mode == 2) {
            conversation.release();
            threadId = -1;
            conversation = null;
        } else {
            if (mode == 1) {
                newThreadScreen.release();
                newThreadScreen = null;
            }
        }
        // The input is reset only when returning to home (from 1, 2 or 4), so going back from
        // contact to the conversation keeps any typed text.
        if (mode == 1 || mode == 2 || mode == 4) {
            header.resetInput();
        }
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
        // The header keeps its own copy of the id, so both are set together.
        header.threadId = threadId;
    }


    public void openThreadByNumber(String n) {

        // The char_number string resource is removed from the number before the lookup.
        String number = n.replace(activity.getResources().getString(R.string.char_number), "");

        long threadId = 0;
        Uri uri = Uri.parse("content://mms-sms/canonical-addresses");

        // address -> recipient id -> thread id
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{"_id"}, "address = ?", new String[]{number}, null);
        // The address lookup is an exact match, and the thread query is an equality on
        // recipient_ids, so only a thread whose recipient list is that single id is found; any
        // miss leaves threadId at 0.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                long recipient_id = cursor.getLong(cursor.getColumnIndex("_id"));
                cursor.close();
                uri = Uri.parse("content://mms-sms/conversations?simple=true");
                cursor = activity.getApplicationContext().getContentResolver().query(uri, new String[]{"_id"}, "recipient_ids=" + recipient_id, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    threadId = cursor.getLong(0);
                    cursor.close();
                } else {
                    threadId = 0;
                    if (cursor != null) cursor.close();
                }
            } else {
                threadId = 0;
                cursor.close();
            }
        } else threadId = 0;
        // A found thread opens as a conversation; otherwise the new message screen opens with the
        // number filled in.
        if (threadId != 0) {
            this.threadId = threadId;
            switchMode(MODE_CONVERSATION);
        } else {
            tabs.showNewSms();
            newThreadScreen = new NewMessageController(activity, this, number);
        }
    }

    void setRecipients(ArrayList<String> recipients) {
        header.setNumbers(recipients);
    }

    void setHeaderOpen(boolean isOpen){
        header.showNewMediaFlag = isOpen;
    }

    /**
     * Called from MainActivity.onDestroy.
     */
    public void releaseResources() {
        homeScreen.removeThreadsListener();
    }

    void switchMode(int mode) {
        switch (mode) {
            case MODE_CONVERSATION:
                // The conversation is read from the repository by threadId, which must already be
                // set when this mode is chosen.
                tabs.showContent();
                SmsMmsHelper.markThreadRead(activity, threadId);
                Conversation thread = activity.repository.getConversation(threadId);
                conversation = new MessageListHandler(activity, this, thread.getAddress(), thread.getPhotoUri(), thread.getContactName(), threadId);
                header.threadId = threadId;
                setHeaderTitle(thread.getAddress());
                break;
            case MODE_DETAIL:
                // The contact and settings controllers are not kept in fields; only the new
                // message controller is, so that resetMode can release it.
                new ContactDetailHandler(activity, threadId);
                tabs.showContact();
                break;
            case MODE_SETTINGS:
                new SettingsController(activity, tabs);
                tabs.showSetting();
                break;
            case MODE_NEW_MESSAGE:
                newThreadScreen = new NewMessageController(activity, this);
                tabs.showNewSms();
                break;
        }
    }

    public void openThread(long threadId) {
        this.threadId = threadId;
        // -1, the value MainActivity uses for a missing extra, is stored but opens nothing.
        if (threadId != -1) {
            switchMode(MODE_CONVERSATION);
        }
    }

    void setHeaderTitle(String title) {
        header.setNumber(title);
    }

    void hideHeader() {
        header.clearNumbers();
    }

    void setEditText(String editText) {
        header.getInputText().setText(editText);
    }

    String getEditText() {
        return header.getInputText().getText().toString();
    }
}
