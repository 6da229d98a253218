// Stand-in phone start, not part of the app: runs the app under Robolectric on a phone file.
// mvn -q test -Dtest=AppStart -Dphone=sample/phone.json [-Dscreenshot=target/home.png]
package phone;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.selvevik.os11.mutitheme.free.MainActivity;
import com.selvevik.os11.mutitheme.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTelephony;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Loads the phone, grants what the app asks for, makes it the default SMS app, starts MainActivity
 * and follows the app's own activities until none is started; then prints the home list and saves
 * the screen as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Robolectric's legacy graphics can't decode an ImageView's photo URI: no photos there
        boolean nativeGraphics = ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE;
        Phone.load(System.getProperty("phone", "sample/phone.json"), nativeGraphics);
        allowAll();
        Application app = RuntimeEnvironment.getApplication();
        Activity home = follow(Intent.makeMainActivity(new ComponentName(app, MainActivity.class)));

        AdapterView<?> list = (AdapterView<?>) home.findViewById(R.id.lvFragmentHome);
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row.findViewById(R.id.tvHomeName) != null) {
                System.out.println(String.format("%s %-20s | %-40s | %s",
                        row.findViewById(R.id.imHomeNewMessage).getVisibility() == View.VISIBLE ? "*" : " ",
                        text(row, R.id.tvHomeName), text(row, R.id.tvHomeContent), text(row, R.id.tvHomeDate)));
            }
        }

        if (!nativeGraphics) {
            System.out.println("no picture of the screen: Robolectric's native graphics are not available here");
            return;
        }
        View screen = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("screenshot", "target/home.png")).getAbsoluteFile();
        file.getParentFile().mkdirs();
        FileOutputStream os = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        os.close();
        System.out.println("screen: " + file);
    }

    /** Grants what the app asks for, as its user would, and makes it the default SMS app. */
    public static void allowAll() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (permissions != null) {
            // Every permission the manifest requests is granted at once, whereas on a phone the
            // user grants runtime permissions through prompts and may refuse them.
            shadowOf(app).grantPermissions(permissions);
        }
        // Drawing over other apps is switched on here, while on a phone the user must allow it in
        // the system settings.
        ShadowSettings.setCanDrawOverlays(true);
        // This makes the app the default SMS app directly, where a phone needs the user to confirm
        // the change in a system dialog.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
    }

    /**
     * Starts the activity of the intent and each of the app's activities started after it; returns
     * the last one still open.
     */
    public static Activity follow(Intent next) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // background work runs in order; its results wait for the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity open = null;
        for (int i = 0; next != null && i < 10; i++, next = shadowOf(app).getNextStartedActivity()) {
            // Intents without a component or for other packages are printed and skipped, where a
            // phone would resolve and start them.
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                System.out.println("not followed: " + next);
                continue;
            }
            System.out.println("start " + next.getComponent().getShortClassName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            idle();
            if (!activity.isFinishing()) {
                open = activity;
            }
        }
        return open;
    }

    /** 2 s of main looper time (the theme loads 100 ms after onCreate), some real time for other threads. */
    public static void idle() throws InterruptedException {
        for (int t = 0; t < 20; t++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }
}
