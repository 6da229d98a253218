/*
 * Shows an incoming message as an overlay window drawn over other apps, and turns a drag on it
 * into opening the reply screen. onCreate inflates the popup once, builds its window parameters
 * and wires the views. Each start intent with a message id then runs showSms, which loads the
 * message and its conversation, fills the text views and attaches the window through showPopup.
 * The popup is detached through hidePopup by the close button, by a 15 second timer, or by the
 * fade-out after a reply starts. The scroll listener keeps the background crop and the popup scale
 * in step with the scroll offset.
 */
package com.selvevik.os11.mutitheme.free.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.selvevik.os11.mutitheme.free.ActivityReply;
import com.selvevik.os11.mutitheme.free.R;
import com.selvevik.os11.mutitheme.free.constants.AppConstants;
import com.selvevik.os11.mutitheme.free.custom.ScrollViewExt;
import com.selvevik.os11.mutitheme.free.custom.SettingsObserver;
import com.selvevik.os11.mutitheme.free.database.ConversationDao;
import com.selvevik.os11.mutitheme.free.preferences.AppPreferences;
import com.selvevik.os11.mutitheme.free.model.Conversation;
import com.selvevik.os11.mutitheme.free.model.Message;
import com.selvevik.os11.mutitheme.free.util.AppUtils;
import com.selvevik.os11.mutitheme.free.util.BitmapUtils;

public class ServiceMessage extends Service implements View.OnClickListener {

    private ScrollViewExt scrollView;
    /**
     * Last offset reported by the scroll listener; onScrollStopped reads it to decide whether to
     * snap back.
     */
    private int scrollY;

    private Handler handler;
    private View popupView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private RelativeLayout popupRoot;
    private TextView nameView, contentView;

    private Bitmap backgroundBitmap;
    private SelectableRoundedImageView backgroundView;

    /**
     * popupShown tracks whether popupView is attached to the window manager. replyPending is armed
     * when the view rests at its bottom offset and is used once, on the next drag below 100.
     */
    private boolean popupShown, replyPending;
    /**
     * Thread of the last shown message, passed on to the reply screen.
     */
    private long threadId;

    /**
     * showPopup posts this for 15 seconds and hidePopup removes it, so a popup closed early is not
     * removed a second time.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hidePopup();
            handler.removeCallbacks(this);
        }
    };
    private SettingsObserver contactObserver;

    /**
     * Must run after popupView is inflated. The listener reads popupRoot and backgroundView only
     * when scrolling happens, which is after they are assigned below.
     */
    private void initViews() {

        scrollView = (ScrollViewExt) popupView.findViewById(R.id.scroll);
        scrollToBottom();
        scrollView.setScrollViewListener(new ScrollViewExt.ScrollListener() {
            @Override
            public void onScrolled(int scrollY) {
                ServiceMessage.this.scrollY = scrollY;
                // The crop height is height_view_scoll - scrollY + margin_popup. When scrollY
                // equals height_view_scoll it is margin_popup, the same crop showPopup starts
                // with, and each pixel scrolled up adds one pixel.
                backgroundView.setImageBitmap(BitmapUtils.cropBitmap(ServiceMessage.this, backgroundBitmap, (int) (getResources().getDimension(R.dimen.height_view_scoll) - scrollY + getResources().getDimension(R.dimen.margin_popup))));
                // This is float division because getDimension returns a float. A scrollY of 0
                // gives 1.07, half of height_view_scoll gives 1.035, and the full height gives
                // 1.0.
                float scale = 1 + (1 - (scrollY / getResources().getDimension(R.dimen.height_view_scoll))) * 0.07f;
                popupRoot.setScaleY(scale);
                popupRoot.setScaleX(scale);

                // A drag to below 100 opens the reply screen, but only after replyPending was
                // armed at the bottom. Clearing the flag stops repeated launches while the
                // scrolling continues.
                if (scrollY < 100 && replyPending) {
                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(2040);
                    Intent intent = new Intent(ServiceMessage.this, ActivityReply.class);
                    intent.putExtra(AppConstants.KEY_THREAD_ID, threadId);
                    // NEW_TASK is required when an activity is started from a Service context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    replyPending = false;

                    // The popup is detached only when the fade ends, so the animation stays
                    // visible.
                    Animation fadeOut = AnimationUtils.loadAnimation(ServiceMessage.this, android.R.anim.fade_out);
                    fadeOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            hidePopup();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    popupRoot.startAnimation(fadeOut);
                } else if (scrollY == getResources().getDimension(R.dimen.height_view_scoll)) {
                    replyPending = true;
                }
            }

            @Override
            public void onScrollStopped() {
                // Letting go at 100 or more snaps back to the bottom, so only a drag below 100
                // leads to the reply path.
                if (scrollY >= 100)
                    scrollToBottom();
            }
        });

        popupRoot = (RelativeLayout) popupView.findViewById(R.id.rl_popup);
        popupView.findViewById(R.id.imLayoutClose).setOnClickListener(this);
        nameView = (TextView) popupView.findViewById(R.id.tvLayoutName);
        contentView = (TextView) popupView.findViewById(R.id.tvLayoutContent);
        backgroundView = (SelectableRoundedImageView) popupView.findViewById(R.id.im_background);

        backgroundView.setAlpha(0.2f);
    }

    /**
     * Loads the message and its conversation, posts the notification and fills the popup. The
     * type is the message's kind (typeMms), as the receivers pass it.
     */
    private void showSms(long messageId, int type) {
        // findMessage and getConversation both run before the DAO is closed at the end of this
        // method.
        ConversationDao conversationDao = new ConversationDao();
        Message message = conversationDao.findMessage(messageId, type);
        threadId = message.getThreadId();
        Conversation conversation = conversationDao.getConversation(threadId);
        AppUtils.showNotification(ServiceMessage.this, message, conversation);

        // Falls back to the raw address when no contact name is known.
        if (conversation.getContactName().isEmpty()) {
            nameView.setText(conversation.getAddress());
        } else {
            nameView.setText(conversation.getContactName());
        }
        // With a null body, the content view keeps its previous text.
        if (message.getBody() != null) {
            // types 0 and 3 carry plain text, everything else is shown as MMS
            if (message.getTypeMms() == 0 || message.getTypeMms() == 3) {
                contentView.setText(message.getBody());
            } else {
                contentView.setText("This is mms Messenger");
            }
        }
        showPopup();
        conversationDao.close();
    }

    /**
     * Posted so the scroll runs after the next layout pass, when the content height is known.
     */
    private void scrollToBottom() {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    private void showPopup() {
        AppPreferences preferences = AppPreferences.getInstance(this);

        // Nothing is attached while the popup is already showing or while isActivityRunning is
        // set. The text views were still updated, and a message arriving during display does not
        // restart the 15 second timer.
        if (!popupShown && !preferences.isActivityRunning()) {
            // Reloaded on each show, replacing the bitmap read in onCreate.
            backgroundBitmap = BitmapUtils.getBackgroundBitmap(this);
            scrollToBottom();
            backgroundView.setImageBitmap(BitmapUtils.cropBitmap(this, backgroundBitmap, (int) (getResources().getDimension(R.dimen.margin_popup))));
            windowManager.addView(popupView, layoutParams);
            popupShown = true;
            handler.postDelayed(hideRunnable, 15000);
        }
    }

    /**
     * Must only run while the popup is attached, because WindowManager.removeView throws for a
     * view it does not hold.
     */
    private void hidePopup() {
        layoutParams.flags = 1000;
        windowManager.removeView(popupView);
        popupShown = false;
        handler.removeCallbacks(hideRunnable);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so it returns no binder.
        return null;
    }

    @Override
    public void onClick(View v) {
        // Only the close button acts; clicks on popupView itself fall through the switch.
        switch (v.getId()) {
            case R.id.imLayoutClose:
                hidePopup();
                handler.removeCallbacks(hideRunnable);
                break;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Registered here and unregistered in onDestroy, so the observer lives as long as the
        // service.
        contactObserver = new SettingsObserver(this);
        getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactObserver);

        handler = new Handler();

        LayoutInflater inflater = (LayoutInflater) this.getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated once with no parent and reused for every message.
        popupView = inflater.inflate(R.layout.layout_popup, null);
        popupView.setOnClickListener(this);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();
        // Full width and wrap-content height, pinned to the top with a translucent pixel format.
        layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // TYPE_SYSTEM_ERROR makes the window draw above other apps, which needs the overlay
        // permission.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.flags = 1000;
        layoutParams.gravity = Gravity.TOP;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        backgroundBitmap = BitmapUtils.getBackgroundBitmap(this);

        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        getContentResolver().unregisterContentObserver(contactObserver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts the service. A missing id reads as -1, and
        // then nothing is shown.
        if (intent != null) {
            long smsId = intent.getLongExtra(AppConstants.KEY_SMS_ID, -1);
            if (smsId != -1) {
                showSms(smsId, intent.getIntExtra("key_sms_type", -1));
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
