/*
 * Switches MainActivity between screens made of a header tab and a content layout, sliding the
 * layouts and fading the tabs, and reports the screen now showing through setTabIndex. The show
 * methods step forward to new message (1), conversation (2), contact (3), settings (4) or a
 * settings detail (5). switchTab with the same index plays that step in reverse with the same
 * views. The media tab fades along with the home, new message, conversation and contact
 * transitions, but the settings transitions leave it alone. Construct this only after the layout
 * is set and ThemeManager.currentTheme is loaded.
 */
package com.selvevik.os11.mutitheme.free.input;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvevik.os11.mutitheme.free.MainActivity;
import com.selvevik.os11.mutitheme.free.R;
import com.selvevik.os11.mutitheme.free.theme.ThemeManager;
import com.selvevik.os11.mutitheme.free.util.AppUtils;

public class TabAnimator {

    private Context context;
    private MainActivity activity;
    private LinearLayout mediaTab, contactLayout;
    private RelativeLayout homeTab, newSmsTab, contentTab, contactTab, homeLayout, settingTab, newSmsLayout, contentLayout, settingContentTab, settingLayout;
    /**
     * The view passed to showDetail, kept so that switchTab(5) can slide it back out.
     */
    private View detailView;
    private TextView titleText;

    public TabAnimator(Context context) {
        this.context = context;
        this.activity = (MainActivity) context;
        bindTabViews();
        bindLayoutViews();
    }

    /**
     * When isFromTabs is true, layoutIn and tabIn are shown and the others hidden. When false, the
     * same pair is reversed, so a back call passes the same views as the forward call.
     */
    private void animateTabs(View layoutIn, View layoutOut, int animIdIn, int animIdOut, View tabIn, View tabOut, View mediaTab, boolean isFromTabs, boolean mediaGone) {
        // Both layouts animate in either direction; only the visibilities set afterwards decide
        // which one ends up shown.
        layoutIn.startAnimation(AnimationUtils.loadAnimation(context, animIdIn));
        layoutOut.startAnimation(AnimationUtils.loadAnimation(context, animIdOut));
        if (isFromTabs) {
            tabIn.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_fade_in));
            tabOut.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_fade_out));
            // A null media tab is left untouched. When mediaGone is true the forward step hides
            // the tab, which showContact uses to hide the media bar on the contact screen.
            if (mediaTab != null) {
                if (!mediaGone) {
                    mediaTab.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_fade_in));
                    mediaTab.setVisibility(View.VISIBLE);
                } else {
                    mediaTab.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_fade_out));
                    mediaTab.setVisibility(View.GONE);
                }
            }
            tabIn.setVisibility(View.VISIBLE);
            tabOut.setVisibility(View.GONE);
            layoutIn.setVisibility(View.VISIBLE);
            layoutOut.setVisibility(View.GONE);
        } else {
            // The reverse step inverts mediaGone, so switchTab(3) passes true again and the media
            // tab fades back in on return from the contact screen.
            if (mediaTab != null) {
                if (mediaGone) {
                    mediaTab.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_fade_in));
                    mediaTab.setVisibility(View.VISIBLE);
                } else {
                    mediaTab.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_fade_out));
                    mediaTab.setVisibility(View.GONE);
                }
            }
            // Here tabOut fades in and tabIn fades out, the mirror of the forward branch.
            tabOut.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_fade_in));
            tabIn.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_fade_out));
            tabIn.setVisibility(View.GONE);
            tabOut.setVisibility(View.VISIBLE);
            layoutIn.setVisibility(View.GONE);
            layoutOut.setVisibility(View.VISIBLE);
        }
    }

    private void bindTabViews() {
        homeTab = (RelativeLayout) activity.findViewById(R.id.tabHome);
        newSmsTab = (RelativeLayout) activity.findViewById(R.id.tabNewSms);
        contentTab = (RelativeLayout) activity.findViewById(R.id.tabContent);
        contactTab = (RelativeLayout) activity.findViewById(R.id.tabContact);
        settingTab = (RelativeLayout) activity.findViewById(R.id.tabSetting);
        mediaTab = (LinearLayout) activity.findViewById(R.id.tabMedia);
        settingContentTab = (RelativeLayout) activity.findViewById(R.id.tabSettingContent);

        // With no header image, each tab gets a solid colour from the theme; Color.parseColor
        // throws IllegalArgumentException on a colour string it cannot read.
        if (ThemeManager.currentTheme.img_bg_header.isEmpty()) {
            homeTab.setBackgroundColor(Color.parseColor(ThemeManager.currentTheme.homeScreen.titleHome.color_bg_header));
            newSmsTab.setBackgroundColor(Color.parseColor(ThemeManager.currentTheme.newMessageScreen.color_bg_header));
            contentTab.setBackgroundColor(Color.parseColor(ThemeManager.currentTheme.detailScreen.titleDetailScreen.color_bg_header));
            contactTab.setBackgroundColor(Color.parseColor(ThemeManager.currentTheme.userScreen.color_bg_header));
            settingTab.setBackgroundColor(Color.parseColor(ThemeManager.currentTheme.homeScreen.titleHome.color_bg_header));
            settingContentTab.setBackgroundColor(Color.parseColor(ThemeManager.currentTheme.homeScreen.titleHome.color_bg_header));
        } else {
            // With a header image, the same asset is drawn into two image views and all six tabs
            // are made transparent so the image shows through.
            ImageView tabBackground = (ImageView) activity.findViewById(R.id.im_bg_tab);
            tabBackground.setImageBitmap(AppUtils.loadAsset(activity, ThemeManager.themeDir + ThemeManager.currentTheme.img_bg_header));
            ImageView newSmsTabBackground = (ImageView) activity.findViewById(R.id.im_background_tab_new);
            newSmsTabBackground.setImageBitmap(AppUtils.loadAsset(activity, ThemeManager.themeDir + ThemeManager.currentTheme.img_bg_header));

            homeTab.setBackgroundColor(Color.TRANSPARENT);
            newSmsTab.setBackgroundColor(Color.TRANSPARENT);
            contentTab.setBackgroundColor(Color.TRANSPARENT);
            contactTab.setBackgroundColor(Color.TRANSPARENT);
            settingTab.setBackgroundColor(Color.TRANSPARENT);
            settingContentTab.setBackgroundColor(Color.TRANSPARENT);
        }
        titleText = (TextView) activity.findViewById(R.id.tvTabSettingTitleContent);
        // The settings detail title uses the home title colour in both cases.
        titleText.setTextColor(Color.parseColor(ThemeManager.currentTheme.homeScreen.titleHome.color_tv_title));
    }

    private void bindLayoutViews() {
        homeLayout = (RelativeLayout) activity.findViewById(R.id.layoutHome);
        newSmsLayout = (RelativeLayout) activity.findViewById(R.id.layoutNewSms);
        contentLayout = (RelativeLayout) activity.findViewById(R.id.layoutContent);
        contactLayout = (LinearLayout) activity.findViewById(R.id.layoutContact);
        settingLayout = (RelativeLayout) activity.findViewById(R.id.layoutSetting);
    }

    /**
     * Slides the new message screen up over home and records index 1.
     */
    void showNewSms() {
        animateTabs(newSmsLayout, homeLayout, R.anim.up_bottom_to_top, R.anim.down_bottom_to_top, newSmsTab, homeTab, mediaTab, true, false);
        activity.setTabIndex(1);
    }

    // Animates back out of the given tab
    public void switchTab(int tabIndex) {
        // Each case replays the forward transition of the same index with mirrored animations; any
        // index outside 1..5, including 0, does nothing.
        switch (tabIndex) {
            case 1:
                animateTabs(newSmsLayout, homeLayout, R.anim.up_top_to_bottom, R.anim.down_top_to_bottom, newSmsTab, homeTab, mediaTab, false, false);
                break;
            case 2:
                animateTabs(contentLayout, homeLayout, R.anim.up_left_to_right, R.anim.down_left_to_right, contentTab, homeTab, mediaTab, false, false);
                break;
            case 3:
                animateTabs(contactLayout, contentLayout, R.anim.up_left_to_right, R.anim.down_left_to_right, contactTab, contentTab, mediaTab, false, true);
                break;
            case 4:
                animateTabs(settingLayout, homeLayout, R.anim.up_bottom_to_top_setting, R.anim.down_bottom_to_top_setting, settingTab, homeTab, null, false, false);
                break;
            case 5:
                // Relies on the view saved by showDetail.
                animateTabs(detailView, settingLayout, R.anim.up_left_to_right, R.anim.down_left_to_right, settingContentTab, settingTab, null, false, false);
                break;
        }
    }

    /**
     * The title and the view are stored before animating so that switchTab(5) reverses the same
     * view later.
     */
    void showDetail(View view, String title) {
        titleText.setText(title);
        detailView = view;
        animateTabs(view, settingLayout, R.anim.up_right_to_left, R.anim.down_right_to_left, settingContentTab, settingTab, null, true, false);
        activity.setTabIndex(5);
    }

    /**
     * Slides the conversation in from the right over home and records index 2.
     */
    void showContent() {
        animateTabs(contentLayout, homeLayout, R.anim.up_right_to_left, R.anim.down_right_to_left, contentTab, homeTab, mediaTab, true, false);
        activity.setTabIndex(2);
    }

    /**
     * Contact slides in over the conversation rather than over home, which is why back from 3
     * returns to 2.
     */
    void showContact() {
        animateTabs(contactLayout, contentLayout, R.anim.up_right_to_left, R.anim.down_right_to_left, contactTab, contentTab, mediaTab, true, true);
        activity.setTabIndex(3);
    }

    /**
     * Settings replaces home with its own animations and no media tab change, then records index
     * 4.
     */
    void showSetting() {
        animateTabs(settingLayout, homeLayout, R.anim.up_top_to_bottom_setting, R.anim.down_top_to_bottom_setting, settingTab, homeTab, null, true, false);
        activity.setTabIndex(4);
    }

}
