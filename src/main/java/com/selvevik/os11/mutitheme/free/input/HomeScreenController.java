/*
 * Builds and drives the home screen's conversation list. It styles the title bar, search box, list
 * rows and bottom bar from the current theme, then binds a live Realm query of all conversations
 * to a swipeable list adapter. A tap either opens a conversation through the navigator or, while
 * the bottom bar is showing, toggles a selection flag stored in the repository. Swipe-delete and
 * the bottom-bar delete button both set selectedPosition and open one shared confirmation dialog,
 * whose callback leaves edit mode and starts a DeleteThreadsTask.
 */
package com.selvevik.os11.mutitheme.free.input;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.selvevik.os11.mutitheme.free.MainActivity;
import com.selvevik.os11.mutitheme.free.R;
import com.selvevik.os11.mutitheme.free.adapter.ThreadAdapter;
import com.selvevik.os11.mutitheme.free.custom.dialog.DeleteConfirmDialog;
import com.selvevik.os11.mutitheme.free.model.Conversation;
import com.selvevik.os11.mutitheme.free.tasks.DeleteThreadsTask;
import com.selvevik.os11.mutitheme.free.theme.ThemeManager;
import com.selvevik.os11.mutitheme.free.util.AppUtils;
import com.selvevik.os11.mutitheme.free.util.NinePatchUtils;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

class HomeScreenController implements View.OnClickListener, AdapterView.OnItemClickListener {


    /**
     * Cast from the constructor's Context, so this controller must be built with a MainActivity;
     * its repository handles every read and write of selection flags.
     */
    private MainActivity activity;
    private ThreadController navigator;
    private SwipeMenuListView threadList;
    private EditText searchInput;
    private ThreadAdapter adapter;
    /**
     * Live Realm results. The select-all, clear-selection and delete-collection loops all read
     * this unfiltered list, not the adapter's filtered view.
     */
    private RealmResults<Conversation> threads;
    private RealmChangeListener<RealmResults<Conversation>> threadsListener;
    private TextView editButton;
    private RelativeLayout bottomBar;
    private TextView deleteButton;

    private DeleteConfirmDialog confirmDialog;
    /**
     * Sentinel for selectedPosition meaning "delete every selected thread" rather than a single
     * swiped row.
     */
    private final int defaultPosition = -1;
    /**
     * Set just before confirmDialog.show(): the swiped row's position for swipe-delete, or
     * defaultPosition for the bottom-bar delete button.
     */
    private int selectedPosition;

    /**
     * The order matters: initViews must assign threadList before loadThreads calls setAdapter on
     * it. initConfirmDialog comes last because only later clicks use the dialog.
     */
    HomeScreenController(Context context, ThreadController navigator) {
        this.activity = (MainActivity) context;
        this.navigator = navigator;
        initViews();
        loadThreads();
        initConfirmDialog();
    }

    private void loadThreads() {
        threads = activity.repository.getAllConversations();
        threadsListener = new RealmChangeListener<RealmResults<Conversation>>() {
            @Override
            public void onChange(RealmResults<Conversation> elements) {
                // The listener reads the adapter field when it fires, so it uses the adapter
                // assigned a few lines below even though it is registered first.
                adapter.reload();
            }
        };
        // The listener calls adapter.reload(). removeThreadsListener() unregisters this same
        // instance, so the field must keep the object that was registered here.
        threads.addChangeListener(threadsListener);
        adapter = new ThreadAdapter(threads, activity);
        threadList.setAdapter(adapter);
        // The header view added in initViews sits at list position 0, so selecting position 1 puts
        // the first conversation at the top and scrolls the search header out of view.
        threadList.setSelection(1);
    }

    private void initViews() {
        activity.findViewById(R.id.view_line_home).setBackgroundColor(Color.parseColor(ThemeManager.currentTheme.homeScreen.titleHome.color_line));
        ImageView newMessageButton = (ImageView) activity.findViewById(R.id.imTabNewSms);
        newMessageButton.setImageBitmap(AppUtils.loadAsset(activity, ThemeManager.themeDir
                + ThemeManager.currentTheme.homeScreen.titleHome.img_new_messger));
        newMessageButton.setOnClickListener(this);
        ImageView settingsButton = (ImageView) activity.findViewById(R.id.imTabSetting);
        settingsButton.setImageBitmap(AppUtils.loadAsset(activity, ThemeManager.themeDir
                + ThemeManager.currentTheme.homeScreen.titleHome.img_setting));
        settingsButton.setOnClickListener(this);

        threadList = (SwipeMenuListView) activity.findViewById(R.id.lvFragmentHome);

        // The search box lives inside this header, so it scrolls with the list and shifts every
        // data row's list position up by one.
        View headerView = LayoutInflater.from(activity).inflate(R.layout.header_view, null);
        threadList.addHeaderView(headerView);
        threadList.setDividerHeight(0);
        threadList.setOnItemClickListener(this);

        // Each row gets a single swipe action, a themed Delete item. It is index 0 in
        // onMenuItemClick below.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(activity.getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.parseColor(ThemeManager.currentTheme.homeScreen.itemThreadMessage.color_bg_del)));
                deleteItem.setWidth((int) activity.getResources().getDimension(R.dimen.height_tab));
                deleteItem.setTitle("Delete");
                deleteItem.setTitleSize(13);
                deleteItem.setTitleColor(Color.parseColor(ThemeManager.currentTheme.homeScreen.itemThreadMessage.color_text_del));
                menu.addMenuItem(deleteItem);
            }
        };

        threadList.setMenuCreator(creator);

        threadList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // swipe delete
                switch (index) {
                    case 0:
                        // The position is stored as is and later passed straight to
                        // adapter.getFilteredItem when the user confirms.
                        selectedPosition = position;
                        confirmDialog.show();
                        break;
                }
                return false;
            }
        });

        LinearLayout searchBar = (LinearLayout) activity.findViewById(R.id.ll_search);
        searchBar.setBackgroundColor(Color.parseColor(ThemeManager.currentTheme.homeScreen.searchHome.color_bg_search));

        searchInput = (EditText) headerView.findViewById(R.id.edtFragmentHomeSearch);
        searchInput.setTypeface(ThemeManager.normalTypeface);
        searchInput.setHintTextColor(Color.parseColor(ThemeManager.currentTheme.homeScreen.searchHome.color_text_hint));
        searchInput.setTextColor(Color.parseColor(ThemeManager.currentTheme.homeScreen.searchHome.color_text_input));
        // An empty image name falls back to a rounded rectangle filled with the theme colour.
        // Otherwise the image file in the theme directory is decoded as a nine-patch.
        if (ThemeManager.currentTheme.homeScreen.searchHome.img_bg_search_box.isEmpty()) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.parseColor(ThemeManager.currentTheme.homeScreen.searchHome.color_bg_search_box));
            drawable.setCornerRadius(activity.getResources().getDimension(R.dimen.radius_search));
            drawable.setShape(GradientDrawable.RECTANGLE);
            searchInput.setBackground(drawable);
        } else try (InputStream is = new FileInputStream(ThemeManager.themeDir
                + ThemeManager.currentTheme.homeScreen.searchHome.img_bg_search_box)) {
            Bitmap srcBmp = BitmapFactory.decodeStream(is);
            NinePatchDrawable drawable = NinePatchUtils.createDrawable(activity.getResources(), srcBmp);
            searchInput.setBackground(drawable);
        } catch (IOException e) {
            e.printStackTrace();
        }

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The text is lower-cased with the default locale on every keystroke before
                // filtering. For example, typing "Mo" passes "mo" to the adapter.
                String text = s.toString().toLowerCase(Locale.getDefault());
                adapter.filter(text);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Left-aligned while typing, centred when idle.
                if (hasFocus) {
                    searchInput.setGravity(Gravity.START);
                } else {
                    searchInput.setGravity(Gravity.CENTER_HORIZONTAL);
                }
            }
        });

        editButton = (TextView) activity.findViewById(R.id.tvTabEdit);
        editButton.setTypeface(ThemeManager.normalTypeface);
        editButton.setTextColor(Color.parseColor(ThemeManager.currentTheme.homeScreen.titleHome.color_tv_edit_cancel));
        editButton.setOnClickListener(this);

        TextView home_title = (TextView) activity.findViewById(R.id.tvTabTitle);
        home_title.setTypeface(ThemeManager.boldTypeface);
        home_title.setTextColor(Color.parseColor(ThemeManager.currentTheme.homeScreen.titleHome.color_tv_title));

        bottomBar = (RelativeLayout) activity.findViewById(R.id.rlHomeCancel);
        bottomBar.setBackgroundColor(Color.parseColor(ThemeManager.currentTheme.homeScreen.bottomBar.color_bottom_bar));
        deleteButton = ((TextView) activity.findViewById(R.id.tvHomeDel));
        deleteButton.setTypeface(ThemeManager.normalTypeface);
        deleteButton.setTextColor(Color.parseColor(ThemeManager.currentTheme.homeScreen.bottomBar.color_text));
        deleteButton.setOnClickListener(this);
        TextView selectAllButton = ((TextView) activity.findViewById(R.id.tvHomeAll));
        selectAllButton.setTypeface(ThemeManager.normalTypeface);
        selectAllButton.setTextColor(Color.parseColor(ThemeManager.currentTheme.homeScreen.bottomBar.color_text));
        selectAllButton.setOnClickListener(this);
    }

    private void initConfirmDialog() {
        confirmDialog = new DeleteConfirmDialog(activity, R.style.Theme_Dialog,
                activity.getResources().getString(R.string.confirm_delete),
                activity.getResources().getString(R.string.confirm_delete_content),
                new DeleteConfirmDialog.Callback() {

                    @Override
                    public void onChoice(boolean cancel) {
                        // Cancel clears the selection flag on every selected thread through the
                        // repository and turns off selection mode. Nothing is deleted.
                        if (cancel) {
                            exitEditMode();
                            for (int i = 0; i < threads.size(); i++) {
                                if (threads.get(i).isSelected()) {
                                    activity.repository.setThreadSelected(threads.get(i).getThreadId(), false);
                                }
                            }
                            adapter.setSelectionMode(false);
                        } else {
                            exitEditMode();
                            ArrayList<Long> selectedThreads = new ArrayList<Long>();
                            // A swiped row deletes only that row's thread, even if other threads
                            // are flagged as selected. Otherwise all flagged threads are
                            // collected.
                            if (selectedPosition != defaultPosition) {
                                selectedThreads.add(adapter.getFilteredItem(selectedPosition).getThreadId());
                            } else {
                                // The scan runs from the end, so the ids are listed last-to-first.
                                // With threads 0 and 2 selected, the list is [id of 2, id of 0].
                                for (int i = threads.size() - 1; i >= 0; i--) {
                                    if (threads.get(i).isSelected()) {
                                        selectedThreads.add(threads.get(i).getThreadId());
                                    }
                                }
                            }
                            // Deletion runs only when AppUtils.ensureDefaultSmsApp returns true.
                            // Selection mode ends either way.
                            if (AppUtils.ensureDefaultSmsApp(activity)) {
                                new DeleteThreadsTask(activity, selectedThreads).execute();
                                confirmDialog.cancel();
                            }
                            adapter.setSelectionMode(false);
                        }
                    }
                });
    }

    /**
     * Resets the Edit label and hides the bottom bar. The fade-out only plays if the bar is
     * actually visible, so it never animates a bar that is already hidden. It does not change
     * adapter selection mode; callers do that themselves.
     */
    private void exitEditMode() {
        editButton.setText("Edit");
        if (bottomBar.getVisibility() == View.VISIBLE) {
            bottomBar.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_fade_out));
            bottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * Must be called by the owner when the screen is torn down. It removes the exact listener
     * instance registered in loadThreads.
     */
    void removeThreadsListener() {
        threads.removeChangeListener(threadsListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvHomeDel:
                // Marks this as a multi-selection delete, so the dialog callback collects every
                // flagged thread instead of a single row.
                selectedPosition = defaultPosition;
                confirmDialog.show();
                break;
            case R.id.tvHomeAll:
                // Flags every thread that is not already selected, ignoring any search filter,
                // then reveals the delete button.
                for (int i = 0; i < threads.size(); i++) {
                    if (!threads.get(i).isSelected()) {
                        activity.repository.setThreadSelected(threads.get(i).getThreadId(), true);
                    }
                }
                deleteButton.setVisibility(View.VISIBLE);
                break;
            case R.id.imTabSetting:
                navigator.switchMode(ThreadController.MODE_SETTINGS);
                break;
            case R.id.imTabNewSms:
                navigator.switchMode(ThreadController.MODE_NEW_MESSAGE);
                break;
            case R.id.tvTabEdit:
                // Toggles edit mode. On entry, the delete button stays hidden until a row is
                // selected. On exit, every selection flag is cleared, matching the dialog's cancel
                // path.
                if (!adapter.isSelectionMode()) {
                    adapter.setSelectionMode(true);
                    editButton.setText("Cancel");
                    bottomBar.startAnimation(AnimationUtils.loadAnimation(activity,
                            R.anim.anim_fade_in));
                    bottomBar.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.GONE);
                } else {
                    adapter.setSelectionMode(false);
                    editButton.setText("Edit");
                    bottomBar.startAnimation(AnimationUtils.loadAnimation(activity,
                            R.anim.anim_fade_out));
                    bottomBar.setVisibility(View.GONE);
                    for (int i = 0; i < threads.size(); i++) {
                        if (threads.get(i).isSelected()) {
                            activity.repository.setThreadSelected(threads.get(i).getThreadId(), false);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts one for the search header at list position 0. A tap at list position 3 maps to
        // filtered item 2.
        Conversation thread = adapter.getFilteredItem(position - 1);
        // A visible bottom bar is the edit-mode signal. In that mode, a tap toggles the thread's
        // stored selection flag instead of opening it.
        if (bottomBar.getVisibility() == View.VISIBLE) {
            long threadId = thread.getThreadId();
            boolean isSelected = !thread.isSelected();
            activity.repository.setThreadSelected(threadId, isSelected);
            // flag to check there is no item selected
            boolean isAllDeselected = true;
            // After the write, the full list is scanned for any selected thread. The delete button
            // shows if at least one is found and hides when none remain.
            for (int i = 0; i < threads.size(); i++) {
                if (threads.get(i).isSelected()) {
                    deleteButton.setVisibility(View.VISIBLE);
                    isAllDeselected = false;
                    break;
                }
            }
            if (isAllDeselected) {
                deleteButton.setVisibility(View.GONE);
            }
        } else {
            // The thread id is set before switching mode so the conversation screen opens on the
            // tapped thread.
            navigator.setThreadId(thread.getThreadId());
            navigator.switchMode(ThreadController.MODE_CONVERSATION);
            navigator.setHeaderOpen(false);
            // Clearing the search text fires the text watcher, which calls adapter.filter with an
            // empty string.
            searchInput.setText("");
        }
    }

}
