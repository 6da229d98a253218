/*
 * Drives the message thread screen: the constructor themes the header, the copy/delete popup and
 * the back bar, then queries the thread's messages and attaches a Realm change listener. That
 * listener builds the adapter on the first change it reports and refreshes it after that; stored
 * drafts are moved into the compose box through the ThreadController and deleted, and an emptied
 * thread deletes its conversation and goes back. A long press shows the copy/delete popup near the
 * last recorded touch, and horizontal drags on a touch overlay slide the date column. release must
 * be called when leaving the screen: it detaches the listener and saves any unsent text as a new
 * draft.
 */
package com.selvevik.os11.mutitheme.free.input;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.joooonho.SelectableRoundedImageView;
import com.selvevik.os11.mutitheme.free.MainActivity;
import com.selvevik.os11.mutitheme.free.R;
import com.selvevik.os11.mutitheme.free.adapter.MessageAdapter;
import com.selvevik.os11.mutitheme.free.model.Message;
import com.selvevik.os11.mutitheme.free.theme.ThemeManager;
import com.selvevik.os11.mutitheme.free.util.AppUtils;
import com.selvevik.os11.mutitheme.free.util.DateFormatter;
import com.selvevik.os11.mutitheme.free.util.SmsMmsHelper;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

/**
 * Handler for messaging list screen
 */
class MessageListHandler implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemLongClickListener {
    // Activity ref
    private MainActivity activity;
    /**
     * Owns the compose box text and the switch between thread and detail modes.
     */
    private ThreadController controller;

    private long threadId;
    private String phoneNumber;

    // views
    private ListView listView;
    private LinearLayout copyLayout;

    /**
     * Last touch point on the long-press overlay, in that view's coordinates; read by
     * onItemLongClick to place the popup.
     */
    private int pressX;
    private int pressY;
    /**
     * Raw screen x where the current swipe began.
     */
    private int touchStartX;

    // Copy text
    private long selectedId;
    /**
     * MMS type of the long-pressed message, passed to deleteSms with its id.
     */
    private int selectedType;
    private String copiedText;
    // message data
    private MessageAdapter adapter;

    /**
     * Kept as fields so release can detach the same listener from the same results.
     */
    private RealmResults<Message> results;
    private RealmChangeListener<RealmResults<Message>> changeListener;

    private String displayName;
    private String photoUri;

    /**
     * The activity must be a MainActivity, and phoneNumber, photoUri and displayName must not be
     * null, since isEmpty is called on them.
     */
    MessageListHandler(Activity activity, ThreadController controller,
                       String phoneNumber, String photoUri, String displayName, long threadId) {
        this.activity = (MainActivity) activity;
        this.controller = controller;

        this.displayName = displayName;
        this.phoneNumber = phoneNumber;
        this.photoUri = photoUri;
        this.threadId = threadId;

        initViews();
        // The message list and its listener are set up once the header and popup views exist.
        initList();
    }

    /**
     * Initializes views
     */
    private void initViews() {
        activity.findViewById(R.id.view_line_content).setBackgroundColor(Color.parseColor(ThemeManager.currentTheme.detailScreen.titleDetailScreen.color_line));

        SelectableRoundedImageView imTabContent = (SelectableRoundedImageView) activity.findViewById(R.id.imTabContent);
        // An empty photo URI shows the theme's placeholder; otherwise Glide loads the picture
        // asynchronously.
        if (photoUri.isEmpty()) {
            imTabContent.setImageBitmap(
                    AppUtils.loadAsset(activity, ThemeManager.themeDir + ThemeManager.currentTheme.detailScreen.titleDetailScreen.img_no_contact));
        } else {
            // set picture fill image contact
            Glide.with(activity)
                    .load(Uri.parse(photoUri))
                    .into(imTabContent);
        }

        TextView tvName = (TextView) activity.findViewById(R.id.tvTabContent);
        tvName.setTextColor(Color.parseColor(ThemeManager.currentTheme.detailScreen.titleDetailScreen.color_tv_name_user));
        tvName.setTypeface(ThemeManager.boldTypeface);

        // With no display name the header shows the raw number.
        if (this.displayName.isEmpty()) {
            tvName.setText(this.phoneNumber);
        } else {
            tvName.setText(this.displayName);
        }

        ImageView infoButton = (ImageView) activity.findViewById(R.id.imTabContentInfo);
        infoButton.setImageBitmap(
                AppUtils.loadAsset(activity, ThemeManager.themeDir + ThemeManager.currentTheme.detailScreen.titleDetailScreen.img_info));
        infoButton.setOnClickListener(this);

        // -- swipe view
        activity.findViewById(R.id.viewTouchContent).setOnTouchListener(this);
        // -- long press
        activity.findViewById(R.id.viewGoneLayoutCopyContent).setOnTouchListener(this);
        // -- copy layout
        copyLayout = (LinearLayout) activity.findViewById(R.id.llCopyDelContent);
        TextView tvCopy = (TextView) activity.findViewById(R.id.tvCopyContent);
        tvCopy.setOnClickListener(this);

        TextView tvDelete = (TextView) activity.findViewById(R.id.tvDelContent);
        tvDelete.setOnClickListener(this);

        tvCopy.setTypeface(ThemeManager.normalTypeface);
        tvDelete.setTypeface(ThemeManager.normalTypeface);

        tvCopy.setTextColor(Color.parseColor(ThemeManager.currentTheme.detailScreen.contentMesseer.color_text_box));
        tvDelete.setTextColor(Color.parseColor(ThemeManager.currentTheme.detailScreen.contentMesseer.color_text_box));
        // -- set background
        StateListDrawable copyBackground = (StateListDrawable) tvCopy.getBackground();
        // The cast requires these views' backgrounds to be StateListDrawables; filtering the
        // drawable itself tints every state with the theme colour.
        copyBackground.setColorFilter(Color.parseColor(ThemeManager.currentTheme.detailScreen.contentMesseer.color_box_copy_del), PorterDuff.Mode.ADD);
        tvCopy.setBackground(copyBackground);

        StateListDrawable deleteBackground = (StateListDrawable) tvDelete.getBackground();
        deleteBackground.setColorFilter(Color.parseColor(ThemeManager.currentTheme.detailScreen.contentMesseer.color_box_copy_del), PorterDuff.Mode.ADD);
        tvDelete.setBackground(deleteBackground);
        // -- line center
        activity.findViewById(R.id.viewLineCopyDel).setBackgroundColor(Color.parseColor(ThemeManager.currentTheme.detailScreen.contentMesseer.color_line_center));

        ImageView im_back = (ImageView) activity.findViewById(R.id.im_back);
        im_back.setImageBitmap(
                AppUtils.loadAsset(activity, ThemeManager.themeDir + ThemeManager.currentTheme.detailScreen.titleDetailScreen.img_back));

        TextView tv_back = (TextView) activity.findViewById(R.id.tv_back);
        tv_back.setTypeface(ThemeManager.normalTypeface);
        tv_back.setTextColor(Color.parseColor(ThemeManager.currentTheme.detailScreen.titleDetailScreen.color_tv_back));

        LinearLayout llTabContentBack = (LinearLayout) activity.findViewById(R.id.llTabContentBack);
        llTabContentBack.setOnClickListener(this);
    }

    /**
     * Initializes list of messages in thread
     */
    private void initList() {
        listView = (ListView) activity.findViewById(R.id.lvContent);
        // A zero divider height removes spacing between message rows.
        listView.setDividerHeight(0);
        listView.setOnItemLongClickListener(this);

        changeListener = new RealmChangeListener<RealmResults<Message>>() {
            @Override
            public void onChange(RealmResults<Message> messages) {
                // type 3 marks a draft: move its text back to the compose box and drop the stored
                // draft. That delete calls this listener again, which then shows the list, so a
                // thread holding only the draft is not taken for an emptied one.
                boolean draftRestored = false;
                // Iterating from the last index down means a row dropped from the results shifts
                // only indexes already visited.
                for (int i = messages.size() - 1; i >= 0; i--) {
                    if (messages.get(i).getType() == Message.TYPE_DRAFT) {
                        // If several drafts are present, the one at the lowest index is written
                        // last and stays in the box.
                        controller.setEditText(messages.get(i).getBody());
                        activity.repository.deleteMessage(messages.get(i));
                        draftRestored = true;
                    }
                }
                if (draftRestored) {
                    return;
                }

                // The first delivery creates the adapter over the live results; later ones only
                // notify it and jump to the newest row.
                if (adapter == null) {
                    adapter = new MessageAdapter(activity, android.R.layout.simple_list_item_1, messages);
                    listView.setAdapter(adapter);

                    listView.setSelection(results.size() - 1);
                } else {
                    adapter.notifyDataSetChanged();

                    // if thread empty, go to conversation list screen
                    if (messages.size() <= 0) {
                        activity.repository.deleteConversation(threadId);

                        activity.onBackPressed();
                    } else {
                        listView.setSelection(results.size() - 1);
                    }
                }


            }
        };
        // The listener is attached only after it is fully built.
        results = activity.repository.findMessagesByThread(threadId);
        results.addChangeListener(changeListener);
    }

    /**
     * Called on exit this screen
     */
    void release() {
        // Unregistering keeps the callback from firing after the screen is left, where it could
        // otherwise restore and delete the draft saved below, delete the conversation or call
        // onBackPressed again. It comes first, as the store calls this thread's listeners at
        // once on commit.
        results.removeChangeListener(changeListener);

        // Unsent text is stored as a draft message dated now; the listener restores it to the
        // compose box the next time this thread opens.
        if (!controller.getEditText().isEmpty()) {
            // update draft
            Message message = new Message();
            message.setType(Message.TYPE_DRAFT);
            message.setBody(controller.getEditText());
            message.setThreadId(threadId);
            message.setDate(System.currentTimeMillis());
            activity.repository.insertMessage(message);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llTabContentBack:
                activity.onBackPressed();
                break;

            case R.id.tvDelContent:
                // delete sms
                copyLayout.setVisibility(View.GONE);
                // Deleting needs the app to be the default SMS app; the popup hides either way.
                if (AppUtils.ensureDefaultSmsApp(activity)) {
                    SmsMmsHelper.deleteSms(activity, selectedId, selectedType);
                }
                break;

            case R.id.tvCopyContent:
                // copiedText comes from the last long-pressed row.
                ClipData clipData = ClipData.newPlainText("copied", copiedText);
                ((ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE)).setPrimaryClip(clipData);
                copyLayout.setVisibility(View.GONE);
                break;

            case R.id.imTabContentInfo:
                controller.switchMode(ThreadController.MODE_DETAIL);
                // copyLayout only serves as a view on this screen for hiding the keyboard.
                DateFormatter.hideKeyboard(activity, copyLayout);
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long entryId) {
        // The popup sits one popup width left of and one height above the press. For example,
        // pressX 300 with a width of 100 gives x 200; x is kept between 0 and the screen width
        // minus two widths, so on a 1080 px screen at most 880, and y is floored at 0.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) copyLayout.getLayoutParams();
        int x = (int) (pressX - activity.getResources().getDimension(R.dimen.width_layout_copy));
        int y = (int) (pressY - activity.getResources().getDimension(R.dimen.height_layout_copy));
        if (x < 0) {
            x = 0;
        } else if (x > activity.getResources().getDisplayMetrics().widthPixels - (activity.getResources().getDimension(R.dimen.width_layout_copy) * 2)) {
            x = (int) (activity.getResources().getDisplayMetrics().widthPixels - (activity.getResources().getDimension(R.dimen.width_layout_copy) * 2));
        }
        if (y < 0) {
            y = 0;
        }
        layoutParams.setMargins(x, y, 0, 0);
        copyLayout.setLayoutParams(layoutParams);
        copyLayout.setVisibility(View.VISIBLE);
        // The row's body, id and MMS type are saved for the copy and delete buttons.
        Message message = adapter.getItem(i);
        if (message != null) {
            copiedText = adapter.getItem(i).getBody();
            selectedId = message.getId();
            selectedType = message.getTypeMms();
        }
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.viewGoneLayoutCopyContent:
                // A touch while the popup is shown dismisses it; otherwise the point is recorded
                // for a following long press. Returning false leaves the event unconsumed.
                if (copyLayout.getVisibility() == View.VISIBLE) {
                    copyLayout.setVisibility(View.GONE);
                } else {
                    pressX = (int) event.getX();
                    pressY = (int) event.getY();
                }
                break;
            case R.id.viewTouchContent:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartX = (int) event.getRawX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The offset is half the leftward drag: down at 500 and moved to 400 gives
                        // 50 px. It is applied only when greater than 0 and within text_date_move,
                        // so rightward drags are ignored.
                        int x = (int) ((touchStartX - event.getRawX()) / 2);
                        if ((x <= activity.getResources().getDimension(R.dimen.text_date_move)) && (x > 0)) {
                            adapter.setDateMargin(x);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Lifting the finger slides the dates back.
                        adapter.setDateMargin(0);
                        break;
                }
                // consume swipe touches
                return true;
        }
        return false;
    }
}
