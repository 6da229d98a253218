/*
 * Runs the app's main screen. It sends the user to a permission or message-sync screen when
 * needed. Otherwise it loads the theme and, once the theme callback arrives, builds the tab
 * animator and thread controller and opens any thread named by the launch intent. tabIndex records
 * which screen is showing (0 home, 1 new message, 2 conversation, 3 contact, 4 settings, 5 a
 * settings detail); TabAnimator sets it and each back press walks it back one level.
 * onActivityResult handles the results from the lock screen, the password switch and an image
 * picker, and settings, repository and the controllers are reached by helper classes through
 * public fields and setters.
 */
package com.selvevik.os11.mutitheme.free;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.madrid.lona.abc.BackPressHelper;
import com.madrid.lona.abc.LaunchHelper;
import com.selvevik.os11.mutitheme.free.constants.AppConstants;
import com.selvevik.os11.mutitheme.free.database.ConversationDao;
import com.selvevik.os11.mutitheme.free.preferences.AppPreferences;
import com.selvevik.os11.mutitheme.free.input.TabAnimator;
import com.selvevik.os11.mutitheme.free.input.ThreadController;
import com.selvevik.os11.mutitheme.free.theme.ThemeLoadTask;
import com.selvevik.os11.mutitheme.free.theme.ThemeManager;
import com.selvevik.os11.mutitheme.free.util.AppUtils;
import com.selvevik.os11.mutitheme.free.theme.json.AppMessageTheme;

public class MainActivity extends Activity {

    /**
     * Request code for the lock screen opened from onCreate; cancelling that screen closes this
     * activity.
     */
    public static final int REQUEST_LOCK = 1;
    /**
     * Request code whose OK result toggles the password setting and updates the switch image.
     */
    public static final int REQUEST_SWITCH = 2;
    private TabAnimator threadPanel;
    private ThreadController threadController;
    public ImageView backgroundView;
    /**
     * May stay null; a REQUEST_SWITCH result updates its image only when it is set.
     */
    public ImageView switchView;
    public AppPreferences settings;
    public ConversationDao repository;
    /**
     * Starts at 0, the home screen.
     */
    private int tabIndex;

    /**
     * Views are set up only inside the theme callback because TabAnimator reads
     * ThemeManager.currentTheme and its colours while binding, so currentTheme and both typefaces
     * are assigned first.
     */
    private void loadTheme() {
        ThemeManager.initTheme(this, new ThemeLoadTask.ThemeLoadListener() {
            @Override
            public void onThemeLoaded(final AppMessageTheme theme) {
                ThemeManager.currentTheme = theme;
                ThemeManager.normalTypeface = Typeface.createFromAsset(getAssets(), ThemeManager.themeDir + theme.font_normal);
                ThemeManager.boldTypeface = Typeface.createFromAsset(getAssets(), ThemeManager.themeDir + theme.font_bold);
                AppUtils.ensureDefaultSmsApp(MainActivity.this);
                AppUtils.applyStatusBarTheme(MainActivity.this, theme);
                // If no wallpaper has been picked yet, the theme's own background becomes the
                // stored wallpaper, so later blur and alpha have a path to work on. A theme drawn as
                // a gradient has no background file, so nothing is stored for it.
                if (settings.getWallpaperUri().isEmpty() && !theme.bg_all.isEmpty()) {
                    settings.setWallpaperUri(ThemeManager.themeDir + ThemeManager.currentTheme.bg_all);
                }
                // The controllers must exist before the launch intent is replayed, since
                // onNewIntent calls threadController directly.
                setupViews();
                onNewIntent(getIntent());
            }
        });
    }

    /**
     * The animator is built before the controller that receives it; backgroundView is null until
     * this runs.
     */
    private void setupViews() {
        threadPanel = new TabAnimator(this);
        threadController = new ThreadController(this, threadPanel);
        backgroundView = (ImageView) findViewById(R.id.imBackground);
        AppUtils.applyBackground(this, backgroundView);
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The picked image's file path is read from the media store. If the query returns no
            // cursor, no row or no path column, the empty string is stored as the wallpaper.
            if (requestCode == 6) {
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                String path = "";
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    if (cursor.moveToFirst() && columnIndex != -1) {
                        path = cursor.getString(columnIndex);
                    }
                    cursor.close();
                }
                settings.setWallpaperUri(path);
                Glide.with(this).load(path).into(backgroundView);
            } else if (requestCode == REQUEST_SWITCH) {
                // Turning the lock off clears the saved password first, while turning it on leaves
                // the password as it is; the flag is then flipped and the switch image follows the
                // new value.
                if (settings.isPassEnabled()) {
                    settings.setPassword("");
                }
                settings.setPassEnabled(!settings.isPassEnabled());
                if (switchView != null) {
                    if (settings.isPassEnabled()) {
                        switchView.setImageResource(R.drawable.switch_on);
                    } else {
                        switchView.setImageResource(R.drawable.switch_off);
                    }
                }

            }
        } else if (resultCode == RESULT_CANCELED) {
            switch (requestCode) {
                // Backing out of the lock screen closes the main screen instead of leaving it open
                // underneath.
                case REQUEST_LOCK:
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // On home the helper sees the back press first, and the default back action runs only when
        // it returns false.
        if (tabIndex == 0) {
            if (!BackPressHelper.getInstance(this).handleBackPress()) {
                super.onBackPressed();
            }
        } else {
            // The animation and the controller release both need the index of the screen being
            // left, so they run before tabIndex changes.
            threadPanel.switchTab(tabIndex);
            threadController.resetMode(tabIndex);
            // step back to the parent tab
            if (tabIndex == 1 || tabIndex == 2 || tabIndex == 4) tabIndex = 0;
            else if (tabIndex == 3) tabIndex = 2;
            // Index 5, a settings detail, matches neither branch above, so it is lowered here to
            // 4, the settings list.
            if (tabIndex > 4) tabIndex = 4;
            // The keyboard is hidden from the tab text field whichever screen was left.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(findViewById(R.id.edtTabText).getWindowToken(), 0);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 23 and up, missing permissions send the user to the permission screen and this
        // activity finishes without loading anything.
        if (!AppUtils.hasRequiredPermissions(this) && Build.VERSION.SDK_INT >= 23) {
            startActivity(new Intent(this, ActivityPermission.class));
            finish();
        } else {
            settings = AppPreferences.getInstance(this);
            repository = new ConversationDao();
            // A pending message sync takes over the launch in the same way.
            if (settings.isSyncMessage()) {
                startActivity(new Intent(this, ActivitySyncMessage.class));
                finish();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The overlay permission screen is only opened, not waited for, and start-up
                    // continues at once.
                    if (!Settings.canDrawOverlays(this)) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    }
                }
                // The layout must be set before loadTheme, whose callback looks up views in it.
                setContentView(R.layout.activity_main);
                // Paired with the false written in onDestroy.
                settings.setActivityRunning(true);
                loadTheme();
                // With a password set, the lock screen opens on top, and its CANCELED result
                // finishes this activity in onActivityResult.
                if (settings.isPassEnabled()) {
                    Intent intent = new Intent(MainActivity.this, ActivityLock.class);
                    intent.putExtra(AppConstants.KEY_LOGIN, true);
                    startActivityForResult(intent, REQUEST_LOCK);
                }
                LaunchHelper.start(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each field is null-checked because onCreate can finish early, and the controller is only
        // created once the theme callback runs.
        if (settings != null) {
            settings.setActivityRunning(false);
        }
        if (threadController != null) {
            threadController.releaseResources();
        }
        if (repository != null) {
            repository.close();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            if (intent.getAction() != null) {
                // Any action other than ACTION_SENDTO is ignored.
                if (intent.getAction().equals(Intent.ACTION_SENDTO)) {
                    String address = String.valueOf(intent.getData());
                    // Everything after the last colon is taken as the number, so "smsto:" followed
                    // by digits yields just the digits.
                    String number = address.substring(address.lastIndexOf(":") + 1);
                    threadController.openThreadByNumber(number);
                }
            } else {
                // With no action, the thread id extra is read; it defaults to -1 when absent, and
                // openThread treats -1 as no thread.
                long threadId = intent.getLongExtra(AppConstants.KEY_THREAD_ID, -1);
                threadController.openThread(threadId);
            }
        }
    }
}
