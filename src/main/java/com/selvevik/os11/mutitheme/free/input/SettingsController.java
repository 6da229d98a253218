/*
 * Drives the settings screen: it colors its labels from the current theme, draws each switch from
 * the stored preferences and routes every click through one onClick. Rows for theme, blur, text
 * size and sound open a detail panel through the TabAnimator host, and each tap creates a
 * controller for that panel. The sound and vibrate switches flip their preference in place, while
 * the lock switch and the background row start other activities for a result. The reset row
 * rewrites several preferences and recreates the activity.
 */
package com.selvevik.os11.mutitheme.free.input;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvevik.os11.mutitheme.free.ActivityLock;
import com.selvevik.os11.mutitheme.free.MainActivity;
import com.selvevik.os11.mutitheme.free.R;
import com.selvevik.os11.mutitheme.free.constants.AppConstants;
import com.selvevik.os11.mutitheme.free.preferences.AppPreferences;
import com.selvevik.os11.mutitheme.free.theme.ThemeManager;
import com.selvevik.os11.mutitheme.free.util.AppUtils;

class SettingsController implements View.OnClickListener {

    private ImageView vibrateSwitch;
    private ImageView soundSwitch;
    /**
     * Detail panels handed to host.showDetail when their row is tapped.
     */
    private RelativeLayout textSizeLayout;
    private LinearLayout soundLayout;
    private LinearLayout themeLayout;
    private RelativeLayout blurLayout;

    private MainActivity activity;
    private TabAnimator host;
    private AppPreferences preferences;

    SettingsController(Context context, TabAnimator callback) {
        this.host = callback;
        activity = (MainActivity) context;
        // preferences must be set before bindViews, which reads it to draw the switches.
        preferences = AppPreferences.getInstance(context);
        bindViews();
    }

    /**
     * Looks up the settings views on the activity, registers this controller as their click
     * listener and applies theme colors, typefaces and back images.
     */
    private void bindViews() {
        View lineSetting = activity.findViewById(R.id.view_line_setting);
        lineSetting.setBackgroundColor(Color.parseColor( ThemeManager.currentTheme.homeScreen.titleHome.color_line));

        RelativeLayout rlTheme = (RelativeLayout) activity.findViewById(R.id.rlTheme);
        rlTheme.setOnClickListener(this);
        RelativeLayout rlBackground = (RelativeLayout) activity.findViewById(R.id.rlBackground);
        rlBackground.setOnClickListener(this);
        RelativeLayout rlBlur = (RelativeLayout) activity.findViewById(R.id.rlBlur);
        rlBlur.setOnClickListener(this);
        RelativeLayout rlTextSize = (RelativeLayout) activity.findViewById(R.id.rlTextSize);
        rlTextSize.setOnClickListener(this);
        RelativeLayout rlSound = (RelativeLayout) activity.findViewById(R.id.rlSound);
        rlSound.setOnClickListener(this);
        RelativeLayout rlDefault = (RelativeLayout) activity.findViewById(R.id.rlDefault);
        rlDefault.setOnClickListener(this);
        soundSwitch = (ImageView) activity.findViewById(R.id.imEnableSound);
        soundSwitch.setOnClickListener(this);
        vibrateSwitch = (ImageView) activity.findViewById(R.id.imEnableVibrate);
        vibrateSwitch.setOnClickListener(this);
        // The lock switch is kept on the activity rather than here, so it stays reachable from the
        // activity, to which the lock screen's result returns.
        activity.switchView = (ImageView) activity.findViewById(R.id.imEnableLock);
        activity.switchView.setOnClickListener(this);

        // Each switch starts out showing its stored value.
        setSwitchIcon(soundSwitch, preferences.isSoundEnabled());
        setSwitchIcon(vibrateSwitch, preferences.isVibrateEnabled());
        setSwitchIcon(activity.switchView, preferences.isPassEnabled());

        textSizeLayout = (RelativeLayout) activity.findViewById(R.id.layoutTextSize);
        soundLayout = (LinearLayout) activity.findViewById(R.id.layoutSound);
        themeLayout = (LinearLayout) activity.findViewById(R.id.layoutTheme);
        blurLayout = (RelativeLayout) activity.findViewById(R.id.layout_blur);

        ImageView imBack = (ImageView) activity.findViewById(R.id.im_tab_setting_back);
        imBack.setImageBitmap(AppUtils.loadAsset(activity, ThemeManager.themeDir + ThemeManager.currentTheme.detailScreen.titleDetailScreen.img_back));
        TextView title = (TextView) activity.findViewById(R.id.tvTabSettingTitle);
        title.setTypeface(ThemeManager.boldTypeface);
        title.setTextColor(Color.parseColor(ThemeManager.currentTheme.homeScreen.titleHome.color_tv_title));
        TextView backTitle = (TextView) activity.findViewById(R.id.tv_tab_setting_back);
        backTitle.setTypeface(ThemeManager.normalTypeface);
        backTitle.setTextColor(Color.parseColor(ThemeManager.currentTheme.homeScreen.titleHome.color_tv_edit_cancel));

        // There are two back targets, one on the list and one on the detail panel; onClick sends
        // both to onBackPressed.
        LinearLayout layoutBack = (LinearLayout) activity.findViewById(R.id.llTabSettingBack);
        layoutBack.setOnClickListener(this);
        LinearLayout llTabSettingBackContent = (LinearLayout) activity.findViewById(R.id.llTabSettingBackContent);
        llTabSettingBackContent.setOnClickListener(this);

        ImageView imBackContentLayout = (ImageView) activity.findViewById(R.id.im_setting_content_back);
        imBackContentLayout.setImageBitmap(AppUtils.loadAsset(activity, ThemeManager.themeDir + ThemeManager.currentTheme.detailScreen.titleDetailScreen.img_back));
        TextView titleContentLayout = (TextView) activity.findViewById(R.id.tvTabSettingTitleContent);
        titleContentLayout.setTypeface(ThemeManager.boldTypeface);
        titleContentLayout.setTextColor(Color.parseColor(ThemeManager.currentTheme.homeScreen.titleHome.color_tv_title));
        TextView backTitleContentLayout = (TextView) activity.findViewById(R.id.tv_setting_content_back);
        backTitleContentLayout.setTypeface(ThemeManager.normalTypeface);
        backTitleContentLayout.setTextColor(Color.parseColor(ThemeManager.currentTheme.homeScreen.titleHome.color_tv_edit_cancel));

        TextView tv1 = (TextView) activity.findViewById(R.id.tv_face_1);
        tv1.setTextColor(Color.parseColor(ThemeManager.currentTheme.settingScreen.color_tv_face));
        TextView tv2 = (TextView) activity.findViewById(R.id.tv_face_2);
        tv2.setTextColor(Color.parseColor(ThemeManager.currentTheme.settingScreen.color_tv_face));

        // Every setting label gets the same item color.
        int[] arrayIdDetail = {R.id.tv_setting_theme, R.id.tv_setting_background, R.id.tv_setting_blur,
                R.id.tv_setting_text_size, R.id.tv_setting_sound, R.id.tv_setting_vibrate, R.id.tv_setting_reset, R.id.tv_setting_lock};
        for (int id : arrayIdDetail) {
            TextView tv = (TextView) activity.findViewById(id);
            tv.setTextColor(Color.parseColor(ThemeManager.currentTheme.settingScreen.color_tv_item));
        }
    }

    /**
     * Shows the on or off drawable for a switch.
     */
    private void setSwitchIcon(ImageView view, boolean isOn) {
        if (isOn) {
            view.setImageResource(R.drawable.switch_on);
        } else {
            view.setImageResource(R.drawable.switch_off);
        }
    }

    /**
     * Tells the lock screen through key_login whether a password is already enabled. The result
     * comes back to the activity under MainActivity.REQUEST_SWITCH.
     */
    private void openLockScreen() {
        Intent intent = new Intent(activity, ActivityLock.class);
        if (!preferences.isPassEnabled()) {
            intent.putExtra(AppConstants.KEY_LOGIN, false);
        } else {
            intent.putExtra(AppConstants.KEY_LOGIN, true);
        }
        activity.startActivityForResult(intent, MainActivity.REQUEST_SWITCH);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Each panel row shows its layout under the given title and then creates a new
            // controller for the activity, on every tap.
            case R.id.rlTheme:
                host.showDetail(themeLayout, "Theme");
                new ThemeController(activity);
                break;
            case R.id.rlBackground:
                try {
                    // Asks the system for an image picker; the chosen image returns to the
                    // activity's onActivityResult with request code 6. A failure to start is
                    // printed and otherwise ignored.
                    Intent intentBackground = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    activity.startActivityForResult(intentBackground, 6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.rlBlur:
                host.showDetail(blurLayout, "Blur");
                new BackgroundController(activity);
                break;
            case R.id.rlTextSize:
                host.showDetail(textSizeLayout, "Text size");
                new TextSizeController(activity);
                break;
            case R.id.rlSound:
                host.showDetail(soundLayout, "Sound");
                new SoundPickerController(activity);
                break;
            case R.id.imEnableSound:
                // Flips the stored value, then reads it back so the icon follows what was saved.
                preferences.setSoundEnabled(!preferences.isSoundEnabled());
                setSwitchIcon(soundSwitch, preferences.isSoundEnabled());
                break;
            case R.id.imEnableVibrate:
                preferences.setVibrateEnabled(!preferences.isVibrateEnabled());
                setSwitchIcon(vibrateSwitch, preferences.isVibrateEnabled());
                break;
            case R.id.imEnableLock:
                // Neither the lock preference nor its icon changes here; only the lock screen is
                // started.
                openLockScreen();
                break;
            // Resets background alpha, wallpaper, blur, theme, sound, vibrate and the sound id,
            // then recreates the activity so its screens are rebuilt from those values. The lock
            // setting is left as it is.
            case R.id.rlDefault:
                preferences.setAlphaBackground(1.0f);
                preferences.setWallpaperUri("");
                preferences.setBlurBackground(1);
                preferences.setThemeName(AppConstants.DEFAULT_THEME_KEY);
                preferences.setThemePath("theme_while");
                preferences.setSoundEnabled(true);
                preferences.setVibrateEnabled(true);
                preferences.setSoundId(0);
                activity.recreate();
                break;
            case R.id.llTabSettingBack:
            case R.id.llTabSettingBackContent:
                activity.onBackPressed();
                break;
        }
    }
}
