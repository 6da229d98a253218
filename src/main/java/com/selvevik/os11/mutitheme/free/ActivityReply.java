/*
 * Shows one thread's messages over the wallpaper, with an input bar for replying. onCreate marks
 * the activity as running in preferences, cancels the notification with NOTIFICATION_ID and starts
 * loading the theme. The intent is handled only in the theme callback, so every view that reads
 * ThemeManager is built after its fields are filled. onNewIntent reads the thread id, marks the
 * thread read and rebuilds the list from a Realm query whose listener creates the adapter on the
 * first change and refreshes it afterwards. onDestroy clears the running flag and detaches the
 * listener before closing the repository.
 */
package com.selvevik.os11.mutitheme.free;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.selvevik.os11.mutitheme.free.adapter.MessageAdapter;
import com.selvevik.os11.mutitheme.free.constants.AppConstants;
import com.selvevik.os11.mutitheme.free.database.ConversationDao;
import com.selvevik.os11.mutitheme.free.preferences.AppPreferences;
import com.selvevik.os11.mutitheme.free.input.MediaInputBar;
import com.selvevik.os11.mutitheme.free.model.Conversation;
import com.selvevik.os11.mutitheme.free.model.Message;
import com.selvevik.os11.mutitheme.free.theme.ThemeLoadTask;
import com.selvevik.os11.mutitheme.free.theme.ThemeManager;
import com.selvevik.os11.mutitheme.free.util.AppUtils;
import com.selvevik.os11.mutitheme.free.util.BitmapUtils;
import com.selvevik.os11.mutitheme.free.util.SmsMmsHelper;
import com.selvevik.os11.mutitheme.free.theme.json.AppMessageTheme;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

public class ActivityReply extends Activity implements View.OnClickListener {
    private ConversationDao repository;
    private long threadId;
    private AppPreferences settings;
    /**
     * The listener must be removed from the same results object it was added to, so these two
     * fields are always replaced together.
     */
    private RealmChangeListener<RealmResults<Message>> changeListener;
    private RealmResults<Message> results;
    private MessageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resent);
        repository = new ConversationDao();
        settings = AppPreferences.getInstance(this);
        settings.setActivityRunning(true);

        loadTheme();
        cancelNotification();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        settings.setActivityRunning(false);
        // results stays null when no thread was shown, or the theme had not loaded yet.
        if (results != null) {
            results.removeChangeListener(changeListener);
        }
        repository.close();
    }

    private void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(AppConstants.NOTIFICATION_ID);
    }

    private void loadTheme() {
        ThemeManager.initTheme(ActivityReply.this, new ThemeLoadTask.ThemeLoadListener() {
            @Override
            public void onThemeLoaded(AppMessageTheme theme) {
                ThemeManager.currentTheme = theme;
                // Font file names from the theme are resolved against themeDir in the assets.
                ThemeManager.normalTypeface = Typeface.createFromAsset(getAssets(), ThemeManager.themeDir + theme.font_normal);
                ThemeManager.boldTypeface = Typeface.createFromAsset(getAssets(), ThemeManager.themeDir + theme.font_bold);

                // Handling the launch intent through onNewIntent means the first launch and later
                // intents follow one path.
                onNewIntent(getIntent());
            }
        });
    }

    private void loadMessages() {
        AppUtils.applyStatusBarTheme(this, ThemeManager.currentTheme);

        ImageView background = (ImageView) findViewById(R.id.im_wallpaper);
        background.setImageBitmap(BitmapUtils.getBackgroundBitmap(this));

        ImageView close = (ImageView) findViewById(R.id.im_close);
        close.setOnClickListener(this);

        final ListView listView = (ListView) findViewById(R.id.lv_message_resent);
        listView.setDividerHeight(0);

        // Another thread's intent replaces the shown thread: its results and adapter go.
        if (results != null) {
            results.removeChangeListener(changeListener);
        }
        // With no adapter, the next change notification builds a fresh adapter over the new
        // results and scrolls to the last message.
        adapter = null;
        changeListener = new RealmChangeListener<RealmResults<Message>>() {
            @Override
            public void onChange(RealmResults<Message> messages) {
                // The adapter is created here, not in loadMessages, so the list stays empty until
                // Realm first calls the listener.
                if (adapter == null) {
                    adapter = new MessageAdapter(ActivityReply.this, android.R.layout.simple_list_item_1, messages);
                    listView.setAdapter(adapter);
                    listView.setSelection(results.size() - 1);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        };

        results = repository.findMessagesByThread(threadId);
        results.addChangeListener(changeListener);
        // Each load makes a new input bar, aimed at the thread's address and id.
        MediaInputBar mediaInputBar = new MediaInputBar(this);
        Conversation conversation = repository.getConversation(threadId);
        mediaInputBar.setNumber(conversation.getAddress());
        mediaInputBar.threadId = threadId;
        mediaInputBar.resetTextBackground();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            threadId = intent.getLongExtra(AppConstants.KEY_THREAD_ID, -1);

            // -1 is the default returned when the extra is missing; with no thread to show, the
            // screen closes.
            if (threadId != -1) {
                SmsMmsHelper.markThreadRead(this, threadId);
                loadMessages();

            } else {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_close: {
                finish();
                break;
            }
        }
    }
}
