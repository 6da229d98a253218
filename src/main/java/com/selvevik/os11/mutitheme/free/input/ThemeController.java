/*
 * Lets the user switch among five built-in themes shown in a grid. The constructor finds the grid,
 * builds the theme list and attaches ThemeGridAdapter, then installs the click handler and builds
 * a confirmation dialog. loadThemes runs before either handler exists, and both handlers read the
 * themes list. Switching a theme writes its name and path to AppPreferences, clears the wallpaper
 * URI and recreates the activity.
 */
package com.selvevik.os11.mutitheme.free.input;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.selvevik.os11.mutitheme.free.MainActivity;
import com.selvevik.os11.mutitheme.free.R;
import com.selvevik.os11.mutitheme.free.adapter.ThemeGridAdapter;
import com.selvevik.os11.mutitheme.free.theme.remote.model.ThemeItem;
import com.selvevik.os11.mutitheme.free.custom.dialog.DeleteConfirmDialog;
import com.selvevik.os11.mutitheme.free.preferences.AppPreferences;
import com.selvevik.os11.mutitheme.free.util.AppUtils;

import java.util.ArrayList;

public class ThemeController {
    private MainActivity activity;

    private AppPreferences settings;

    private DeleteConfirmDialog confirmDialog;

    private GridView themeGrid;

    private ThemeGridAdapter themeAdapter;

    private ArrayList<ThemeItem> themes;

    /**
     * Index into themes of the theme the confirmation dialog applies.
     */
    private int selectedIndex;

    private Context context;

    public ThemeController(Context context) {
        this.context = context;
        // The context must be a MainActivity, or this cast throws ClassCastException.
        this.activity = (MainActivity) context;
        settings = AppPreferences.getInstance(activity);

        themeGrid = (GridView) activity.findViewById(R.id.gvTheme);

        loadThemes();

        setupItemClick();

        initConfirmDialog();
    }

    private void initConfirmDialog() {
        confirmDialog = new DeleteConfirmDialog(
                activity,
                R.style.Theme_Dialog,
                activity.getResources().getString(R.string.confirm_theme),
                activity.getResources().getString(R.string.confirm_theme_content),
                new DeleteConfirmDialog.Callback() {
                    @Override
                    public void onChoice(boolean cancel) {
                        // Only the button that is not cancel applies the theme at selectedIndex.
                        if (!cancel) {
                            // Makes the same three preference writes and the same recreate as a
                            // grid click.
                            settings.setThemeName(themes.get(selectedIndex).name);
                            settings.setThemePath(themes.get(selectedIndex).path);
                            settings.setWallpaperUri("");
                            activity.recreate();

                            confirmDialog.cancel();
                        }
                    }
                });
    }

    private void setupItemClick() {
        // Clicking an item switches to that theme
        themeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Themes are matched by name, so tapping the current theme does nothing and no
                // recreate happens.
                if (!settings.getThemeName().equals(themes.get(i).name)) {
                    settings.setThemeName(themes.get(i).name);
                    settings.setThemePath(themes.get(i).path);
                    settings.setWallpaperUri("");
                    activity.recreate();
                }
            }
        });
    }

    /**
     * Builds the fixed list of five themes. Each path is an asset folder name, and its thumbnail
     * is read from thumb.jpg inside that folder, as in theme_black/thumb.jpg. The name is what
     * AppPreferences stores and what a click compares.
     */
    private void loadThemes() {
        themes = new ArrayList<>();
        themes.clear();

        ThemeItem theme1 = new ThemeItem();
        theme1.name = "Theme While";
        theme1.thumbnail = AppUtils.loadAsset(context, "theme_while" + "/" + "thumb.jpg");
        theme1.path = "theme_while";
        themes.add(theme1);

        ThemeItem theme2 = new ThemeItem();
        theme2.name = "Theme Black";
        theme2.thumbnail = AppUtils.loadAsset(context, "theme_black" + "/" + "thumb.jpg");
        theme2.path = "theme_black";
        themes.add(theme2);

        ThemeItem theme3 = new ThemeItem();
        theme3.name = "Theme Pink";
        theme3.thumbnail = AppUtils.loadAsset(context, "theme_pink" + "/" + "thumb.jpg");
        theme3.path = "theme_pink";
        themes.add(theme3);

        ThemeItem theme4 = new ThemeItem();
        theme4.name = "Theme Rose";
        theme4.thumbnail = AppUtils.loadAsset(context, "theme_rose" + "/" + "thumb.jpg");
        theme4.path = "theme_rose";
        themes.add(theme4);

        ThemeItem theme5 = new ThemeItem();
        theme5.name = "Theme Sport";
        theme5.thumbnail = AppUtils.loadAsset(context, "theme_sport" + "/" + "thumb.jpg");
        theme5.path = "theme_sport";
        themes.add(theme5);

         // The first call creates the adapter over this list and attaches it to the grid; the
         // constructor is the only caller shown, so this is the branch it takes.
         if (themeAdapter == null) {
            themeAdapter = new ThemeGridAdapter(context, R.layout.item_gv_theme_buy, themes);
            themeGrid.setAdapter(themeAdapter);
        } else {
            themeAdapter.notifyDataSetChanged();
        }
    }

}
