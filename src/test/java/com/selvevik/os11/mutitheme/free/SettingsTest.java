/*
 * Drives the settings tab of MainActivity under Robolectric and checks that each control writes
 * its value to AppPreferences and shows it, either at once or on the next start. Each test seeds
 * preferences, opens the tab through openSettings, acts on views, then reads prefs() back. The
 * AppPreferences singleton and the static ThemeManager.themeDir carry state between the screens
 * and the assertions. AppStart.idle runs after actions whose effects are posted, and a second
 * startApp shows what a fresh home builds from the stored values.
 */
package com.selvevik.os11.mutitheme.free;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selvevik.os11.mutitheme.free.preferences.AppPreferences;
import com.selvevik.os11.mutitheme.free.theme.ThemeManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import phone.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppFixture {

    /**
     * Starts the app on its home screen and taps the settings tab, so the returned activity holds
     * the settings views every test acts on.
     */
    private MainActivity openSettings() throws Exception {
        MainActivity home = startApp();
        click(home, R.id.imTabSetting);
        return home;
    }

    /**
     * This is the singleton the screens write to, so the tests read back exactly what the UI
     * stored.
     */
    private AppPreferences prefs() {
        return AppPreferences.getInstance(app);
    }

    /**
     * Returns the drawable resource id the ImageView's drawable was created from, which is how the
     * switch and play/pause icons are compared.
     */
    private static int icon(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** Shows a slider by tapping its label, lets it lay out, and drags it to a height fraction. */
    private static void drag(Activity activity, int label, int bar, float fromTop) {
        // The slider stays hidden until its label is tapped. Idling the main looper for 100 ms
        // lets layout give the slider a height, and the touch coordinates below are fractions of
        // that height.
        activity.findViewById(label).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View seek = activity.findViewById(bar);
        assertEquals(View.VISIBLE, seek.getVisibility());
        // x stays at 1 and y is a fraction of the height, so the bars are driven along their
        // height. A quarter of the way down gives 75 on the alpha bar in the test below.
        touch(seek, MotionEvent.ACTION_DOWN, 1, seek.getHeight() * fromTop);
        touch(seek, MotionEvent.ACTION_MOVE, 1, seek.getHeight() * fromTop);
        touch(seek, MotionEvent.ACTION_UP, 1, seek.getHeight() * fromTop);
    }

    @Test
    public void themeGridAppliesTappedTheme() throws Exception {
        // The stored name is set first so that grid item 0 matches the theme already in use.
        prefs().setThemeName("Theme While");
        MainActivity home = openSettings();
        click(home, R.id.rlTheme);
        GridView grid = (GridView) home.findViewById(R.id.gvTheme);
        assertEquals(5, grid.getAdapter().getCount());
        // Tapping the theme already in use must not tear down the activity.
        grid.performItemClick(null, 0, 0);
        AppStart.idle();
        assertFalse(home.isDestroyed());
        // A different theme is saved by name, the activity is destroyed so it can rebuild, and the
        // static themeDir moves to that theme's asset folder.
        grid.performItemClick(null, 1, 1);
        AppStart.idle();
        assertEquals("Theme Black", prefs().getThemeName());
        assertTrue(home.isDestroyed());
        assertEquals("theme_black/", ThemeManager.themeDir);
    }

    @Test
    public void wallpaperPickedFromGalleryIsStored() throws Exception {
        MainActivity home = openSettings();
        click(home, R.id.rlBackground);
        // The background row must start a gallery pick for a result, with request code 6, on the
        // external image store. The test then delivers the pick's result by hand.
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(6, pick.requestCode);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // A media-store row whose _data column holds a real file path is inserted, so the picked
        // content Uri resolves to that path. The preference stores the path, not the Uri.
        ContentValues image = new ContentValues();
        String path = new File("sample/sunset.png").getAbsolutePath();
        image.put("_data", path);
        Uri picked = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(path, prefs().getWallpaperUri());
        // theme_while draws a gradient, but a picked wallpaper is shown at the next start
        assertTrue(startApp().backgroundView.getDrawable() instanceof BitmapDrawable);
        // a pick the media store has no row for
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/99")));
        // A Uri with no matching row resets the stored wallpaper to an empty string instead of
        // keeping the earlier path.
        assertEquals("", prefs().getWallpaperUri());
    }

    @Test
    public void alphaAndBlurBarsStoreAndApply() throws Exception {
        prefs().setThemePath("theme_pink"); // its wallpaper is its bg.jpg
        MainActivity home = openSettings();
        click(home, R.id.rlBlur);
        // A drag to a quarter of the height gives an alpha of 0.75. The value is stored and
        // applied to the background view at once, and after idling the bar hides again.
        drag(home, R.id.tv_alpha, R.id.seekAlpha, 0.25f);
        assertEquals(0.75f, prefs().getAlphaBackground(), 0.001);
        assertEquals(0.75f, home.backgroundView.getAlpha(), 0.001);
        AppStart.idle();
        assertEquals(View.GONE, home.findViewById(R.id.seekAlpha).getVisibility());

        // The unblurred bitmap is kept for comparison. A drag to half of the blur bar's height
        // stores a radius of 13.
        Bitmap before = ((BitmapDrawable) home.backgroundView.getDrawable()).getBitmap();
        drag(home, R.id.tv_blur, R.id.seekBlur, 0.5f);
        assertEquals(13, prefs().getBlurBackground());
        Bitmap blurred = ((BitmapDrawable) home.backgroundView.getDrawable()).getBitmap();
        assertFalse(before.sameAs(blurred));
        // the next start blurs by the stored radius
        assertTrue(blurred.sameAs(((BitmapDrawable) startApp().backgroundView.getDrawable()).getBitmap()));

        // a tap on the alpha bar keeps its own value
        home.findViewById(R.id.tv_alpha).performClick();
        View alpha = home.findViewById(R.id.seekAlpha);
        // A touch-down and touch-up at y = 1 with no move in between must leave the stored 0.75
        // untouched.
        touch(alpha, MotionEvent.ACTION_DOWN, 1, 1);
        touch(alpha, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(0.75f, prefs().getAlphaBackground(), 0.001);

        // opened again, the bars stand where they were left
        click(home, R.id.rlBlur);
        // The bars show stored values rescaled to 0..100: alpha 0.75 shows as 75, and blur 13 of a
        // 24 maximum shows as 13 * 100 / 24 = 54 with integer division.
        assertEquals(75, ((SeekBar) home.findViewById(R.id.seekAlpha)).getProgress());
        assertEquals(13 * 100 / 24, ((SeekBar) home.findViewById(R.id.seekBlur)).getProgress());

        // a drag past the top reports the top once
        List<Integer> reported = new ArrayList<>();
        ((SeekBar) alpha).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                reported.add(progress);
            }
            public void onStartTrackingTouch(SeekBar bar) {
            }
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        touch(alpha, MotionEvent.ACTION_DOWN, 1, 1);
        // Across the DOWN at y = 1 and a MOVE to minus half the height, exactly one value, 100,
        // may be reported.
        touch(alpha, MotionEvent.ACTION_MOVE, 1, -alpha.getHeight() / 2f);
        assertEquals(Collections.singletonList(100), reported);
    }

    @Test
    public void blurOnGradientThemeKeepsTheGradient() throws Exception {
        MainActivity home = openSettings(); // theme_while has no wallpaper file
        click(home, R.id.rlBlur);
        // The radius is stored even though this theme has no wallpaper bitmap, and the background
        // keeps its GradientDrawable instead of being replaced.
        drag(home, R.id.tv_blur, R.id.seekBlur, 0.5f);
        assertEquals(13, prefs().getBlurBackground());
        assertTrue(home.backgroundView.getDrawable() instanceof GradientDrawable);
    }

    @Test
    public void textSizeBarStoresSize() throws Exception {
        MainActivity home = openSettings();
        click(home, R.id.rlTextSize);
        SeekBar bar = (SeekBar) home.findViewById(R.id.seekSize);
        // the third of four steps
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 2 / 3f;
        touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
        assertEquals(17, prefs().getTextSize());
        TextView sample = (TextView) home.findViewById(R.id.tvTextSize);
        // The sample's size is in sp, so its pixel size is 17 times scaledDensity.
        assertEquals(17 * home.getResources().getDisplayMetrics().scaledDensity, sample.getTextSize(), 0.01);
        // Reopening the row must put the bar back on step 2 from the stored size.
        click(home, R.id.rlTextSize);
        assertEquals(2, bar.getProgress());
    }

    @Test
    public void soundRowIsStoredAndPlayButtonPreviews() throws Exception {
        MainActivity home = openSettings();
        click(home, R.id.rlSound);
        ListView list = (ListView) home.findViewById(R.id.lvSound);
        int last = list.getAdapter().getCount() - 1; // "Default", the stored id 0
        assertEquals(View.VISIBLE, row(list, last).findViewById(R.id.imChooseSound).getVisibility());
        // Choosing row 1 stores R.raw.bird and moves the check mark, so only the chosen row shows
        // imChooseSound.
        list.performItemClick(null, 1, 1);
        assertEquals(R.raw.bird, prefs().getSoundId());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.imChooseSound).getVisibility());
        assertEquals(View.GONE, row(list, last).findViewById(R.id.imChooseSound).getVisibility());

        // Robolectric's media player needs media info registered for the exact android.resource
        // Uri the row plays. With a 500 ms duration, playback ends on idling and the icon turns
        // back from pause to play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.bird),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        row(list, 1).findViewById(R.id.imPlay).performClick();
        assertEquals(R.drawable.pause, icon(row(list, 1).findViewById(R.id.imPlay)));
        AppStart.idle();
        assertEquals(R.drawable.play, icon(row(list, 1).findViewById(R.id.imPlay)));
    }

    @Test
    public void switchesToggleAndResetRestoresDefaults() throws Exception {
        // Values other than the defaults are stored first, so the reset has something to undo.
        prefs().setAlphaBackground(0.5f);
        prefs().setBlurBackground(13);
        prefs().setSoundId(R.raw.bird);
        prefs().setThemePath("theme_black");
        MainActivity home = openSettings();
        // Each switch turns its preference off and swaps its icon to switch_off.
        click(home, R.id.imEnableSound);
        click(home, R.id.imEnableVibrate);
        assertFalse(prefs().isSoundEnabled());
        assertFalse(prefs().isVibrateEnabled());
        assertEquals(R.drawable.switch_off, icon(home.findViewById(R.id.imEnableSound)));
        assertEquals(R.drawable.switch_off, icon(home.findViewById(R.id.imEnableVibrate)));

        // Reset recreates the home and restores the defaults: both switches on, alpha 1, blur 1,
        // sound id 0 and the theme_while folder.
        click(home, R.id.rlDefault);
        assertTrue(home.isDestroyed());
        assertTrue(prefs().isSoundEnabled());
        assertTrue(prefs().isVibrateEnabled());
        assertEquals(1f, prefs().getAlphaBackground(), 0);
        assertEquals(1, prefs().getBlurBackground());
        assertEquals(0, prefs().getSoundId());
        assertEquals("theme_while/", ThemeManager.themeDir);
    }

    @Test
    public void passcodeSwitchSetsCodeEnteredTwice() throws Exception {
        MainActivity home = openSettings();
        // Turning the lock on opens ActivityLock for REQUEST_SWITCH with key_login false. The
        // home's start-up lock sends true instead.
        click(home, R.id.imEnableLock);
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_SWITCH, asked.requestCode);
        assertFalse(asked.intent.getBooleanExtra("key_login", true));

        Activity lock = Robolectric.buildActivity(ActivityLock.class, asked.intent).setup().get();
        // The first four digits change the title to ask for re-entry. A mismatch shows a toast and
        // clears the four slots, and only a matching pair stores the password and finishes the
        // screen.
        type(lock, 1, 2, 3, 4);
        TextView title = (TextView) lock.findViewById(R.id.tv_pass_title);
        assertEquals("Re-enter Passcode", title.getText().toString());
        type(lock, 5, 6, 7, 8);
        assertEquals("These passwords don't match.", ShadowToast.getTextOfLatestToast());
        assertEquals(" _  _  _  _ ", shown(lock));
        type(lock, 1, 2, 3, 4);
        AppStart.idle();
        assertEquals("1234", prefs().getPassword());
        assertTrue(lock.isFinishing());
        // The lock's result code is passed back to the home by hand. The home then enables the
        // passcode and shows switch_on.
        shadowOf(home).receiveResult(asked.intent, shadowOf(lock).getResultCode(), null);
        assertTrue(prefs().isPassEnabled());
        assertEquals(R.drawable.switch_on, icon(home.findViewById(R.id.imEnableLock)));
    }
}
