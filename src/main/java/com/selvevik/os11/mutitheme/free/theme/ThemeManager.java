/*
 * Holds theme state in static fields shared across the app and starts loading the theme chosen in
 * preferences. initTheme sets themeDir before it prepares the directory and schedules
 * ThemeLoadTask, which reads themeDir when it runs.
 */
package com.selvevik.os11.mutitheme.free.theme;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;

import com.selvevik.os11.mutitheme.free.preferences.AppPreferences;
import com.selvevik.os11.mutitheme.free.theme.json.AppMessageTheme;
import com.selvevik.os11.mutitheme.free.util.FileUtils;

public class ThemeManager {

    public static String themeDir;
    public static AppMessageTheme currentTheme;
    public static Typeface normalTypeface;
    public static Typeface boldTypeface;

    public static void initTheme(final Context context, final ThemeLoadTask.ThemeLoadListener listener) {
        ThemeManager.themeDir = AppPreferences.getInstance(context).getThemePath() + "/";

        FileUtils.prepareDir(context, ThemeManager.themeDir);

        // new Handler() binds to the calling thread's looper, so initTheme must be called from a
        // thread that has one. The task starts 100 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new ThemeLoadTask(context, listener).execute(ThemeManager.themeDir);
            }
        }, 100);

    }
}
