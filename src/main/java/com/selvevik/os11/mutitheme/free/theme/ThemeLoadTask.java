/*
 * Reads the theme JSON from the app's assets on a background thread, parses it with Gson into
 * AppMessageTheme and hands the result to a listener on the UI thread. doInBackground calls
 * loadTheme, and onPostExecute passes the result through deliverTheme.
 */
package com.selvevik.os11.mutitheme.free.theme;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.selvevik.os11.mutitheme.free.theme.json.AppMessageTheme;
import com.selvevik.os11.mutitheme.free.util.FileUtils;

public class ThemeLoadTask extends AsyncTask {

    public interface ThemeLoadListener {
        void onThemeLoaded(AppMessageTheme theme);
    }

    private ThemeLoadListener listener;

    Context context;

    public ThemeLoadTask(Context context, ThemeLoadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Load theme json here
     */
    protected AppMessageTheme loadTheme(String... themes) {
        AppMessageTheme theme = null;
        try {
            String json = FileUtils.readText(context.getAssets().open(ThemeManager.themeDir + "json_style_imesseger.txt"));
            theme = new Gson().fromJson(json, AppMessageTheme.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return theme;
    }

    protected void deliverTheme(AppMessageTheme theme) {
        super.onPostExecute(theme);

        // Runs on the UI thread as part of onPostExecute; listener must be non-null.
        listener.onThemeLoaded(theme);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadTheme();
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverTheme((AppMessageTheme) result);
    }
}
