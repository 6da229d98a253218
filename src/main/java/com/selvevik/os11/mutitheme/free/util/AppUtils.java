/*
 * Static helpers that theme the screen, post one message notification and check device state.
 * applyStatusBarTheme and applyBackground read the theme from ThemeManager.currentTheme or a
 * passed AppMessageTheme, plus the wallpaper, blur and alpha values saved in AppPreferences.
 * showNotification stores the notified thread in AppPreferences and cancelNotificationForThread
 * reads it back, so showNotification must run before a later cancel can match. The remaining
 * methods stand alone: asset and JSON conversion, conversation sorting, and checks for the default
 * SMS app, permissions and mobile data, plus a timed wake lock.
 */
package com.selvevik.os11.mutitheme.free.util;

import static com.selvevik.os11.mutitheme.free.theme.ThemeManager.currentTheme;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.support.v4.app.NotificationCompat;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvevik.os11.mutitheme.free.MainActivity;
import com.selvevik.os11.mutitheme.free.R;
import com.selvevik.os11.mutitheme.free.constants.AppConstants;
import com.selvevik.os11.mutitheme.free.preferences.AppPreferences;
import com.selvevik.os11.mutitheme.free.model.Conversation;
import com.selvevik.os11.mutitheme.free.model.Message;
import com.selvevik.os11.mutitheme.free.theme.ThemeManager;
import com.selvevik.os11.mutitheme.free.theme.json.AppMessageTheme;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AppUtils {
    /**
     * If the asset cannot be opened, the stream stays null and decodeStream returns null. An
     * opened stream is closed after decoding.
     */
    public static Bitmap loadAsset(Context context, String name) {
        AssetManager mngr = context.getAssets();
        InputStream in = null;
        try {
            in = mngr.open(name);
        } catch (final IOException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        try {
            if (in != null) in.close();
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Gson writes the list as a JSON array string, e.g. a list of "a" and "b" becomes ["a","b"].
     */
    public static String toJson(ArrayList<String> array) {
        return new Gson().toJson(array);
    }

    public static ArrayList<String> fromJson(String json) {
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds an
        // ArrayList<String> instead of guessing element types; ["a","b"] comes back as a
        // two-element list.
        Type listType = new TypeToken<ArrayList<String>>() {
        }.getType();
        return new Gson().fromJson(json, listType);
    }


    /**
     * On Lollipop and later the status and navigation bars are painted directly in
     * theme.color_noti. Older releases instead make the status bar translucent, push rl_main down
     * by the status bar height and paint a tint view behind the bar. Color.parseColor throws
     * IllegalArgumentException if color_noti is not a valid color string.
     */
    public static void applyStatusBarTheme(Activity context, AppMessageTheme theme) {
        Window window = context.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
            // FLAG_TRANSLUCENT_STATUS cleared, so both flag changes come first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(theme.color_noti));
            window.setNavigationBarColor(Color.parseColor(theme.color_noti));
        } else {
            // On this path the activity's layout must contain a RelativeLayout with id rl_main.
            RelativeLayout rl_main = (RelativeLayout) context.findViewById(R.id.rl_main);
            // The height comes from the platform dimen status_bar_height; if that resource is
            // missing the id is 0 and the top padding stays 0.
            int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int result = 0;
            if (resId > 0) {
                result = context.getResources().getDimensionPixelSize(resId);
            }

            // The top padding keeps content out from under the translucent status bar enabled just
            // below.
            rl_main.setPadding(0, result, 0, 0);
            WindowManager.LayoutParams winParams = window.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            // OR-ing adds the translucent flag without dropping flags already set on the window.
            winParams.flags |= bits;
            window.setAttributes(winParams);

            SystemBarTintManager mTintManager = new SystemBarTintManager(context);
            mTintManager.setStatusBarTintEnabled(true);
            mTintManager.setNavigationBarTintEnabled(true);
            mTintManager.setStatusBarTintColor(Color.parseColor(theme.color_noti));
        }
    }

    /**
     * Every message notification shares NOTIFICATION_ID. It is cancelled only when the stored thread
     * matches, and -1 then marks that none is shown.
     */
    public static void cancelNotificationForThread(Context context, long threadId) {
        if (AppPreferences.getInstance(context).getNotificationNumber() == threadId) {
            AppPreferences.getInstance(context).setNotificationNumber(-1L);
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(AppConstants.NOTIFICATION_ID);
        }
    }

    /**
     * The saved wallpaper, else the theme's bg_all, is drawn blurred by the saved radius. With
     * neither, a gradient is drawn, or nothing if color_start is empty. A path containing
     * "bg.jpg" is treated as an asset rather than a file.
     */
    public static void applyBackground(Context context, ImageView bg) {
        String path_bg = AppPreferences.getInstance(context).getWallpaperUri();
        // fromOut selects a file decode over an asset load. It is decided from the saved
        // preference alone, before the theme fallback below.
        boolean fromOut = path_bg != null;


        if (fromOut && path_bg.contains("bg.jpg")) {
            fromOut = false;
        }
        // An empty saved wallpaper falls back to bg_all under ThemeManager.themeDir. Because
        // fromOut was already true for the non-null empty preference, that theme path is then
        // decoded as a file.
        if (path_bg.isEmpty()) {
            if (!currentTheme.bg_all.isEmpty()) {
                path_bg = ThemeManager.themeDir + currentTheme.bg_all;
            }
        }


        if (path_bg.isEmpty()) {
            if (!currentTheme.color_start.isEmpty()) {
                int[] colors;
                // The colors run from color_end to color_start, with color_center between them
                // when it is set. With the default TOP_BOTTOM, color_end is at the top.
                if (currentTheme.color_center.isEmpty()) {
                    colors = new int[]{Color.parseColor(currentTheme.color_end), Color.parseColor(currentTheme.color_start)};
                } else {
                    colors = new int[]{Color.parseColor(currentTheme.color_end), Color.parseColor(currentTheme.color_center),
                            Color.parseColor(currentTheme.color_start)};
                }
                GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;

                // "trbl" gives top-right to bottom-left and "tlbr" gives top-left to bottom-right.
                // Any other value keeps the TOP_BOTTOM default.
                switch (currentTheme.rote_gradien) {
                    case "trbl":
                        orientation = GradientDrawable.Orientation.TR_BL;
                        break;

                    case "tlbr":
                        orientation = GradientDrawable.Orientation.TL_BR;
                        break;

                    default:
                        break;

                }
                GradientDrawable gd = new GradientDrawable(
                        orientation,
                        colors);
                gd.setShape(GradientDrawable.RECTANGLE);
                bg.setImageDrawable(gd);
            }
        } else {
            Bitmap bitmap = fromOut ? BitmapUtils.decodeFile(path_bg) : loadAsset(context, path_bg);
            // The saved blur value from getBlurBackground is passed to blurBitmap together with
            // the decoded bitmap.
            bg.setImageBitmap(BitmapUtils.blurBitmap(context, bitmap, AppPreferences.getInstance(context).getBlurBackground()));
        }

        // Alpha is applied on every path, including the one where no drawable was set.
        bg.setAlpha(AppPreferences.getInstance(context).getAlphaBackground());
    }

    public static void showNotification(Context context, Message newMessage, Conversation conversation) {
        // display notification

        Bitmap largeIcon;
        // The large icon is the contact photo loaded through MediaStore. It falls back to
        // ic_contact_dark when the URI is null or empty, or when loading throws IOException.
        if (conversation.getPhotoUri() != null) {
            if (!conversation.getPhotoUri().isEmpty()) {
                try {
                    largeIcon = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(conversation.getPhotoUri()));
                } catch (IOException e) {
                    largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_contact_dark);
                }
            } else {
                largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_contact_dark);
            }
        } else {
            largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_contact_dark);
        }

        String contactName;
        // The title is the contact name, or the raw address when the name is null or empty.
        if (conversation.getContactName() != null) {
            if (conversation.getContactName().isEmpty()) {
                contactName = conversation.getAddress();
            } else {
                contactName = conversation.getContactName();
            }
        } else {
            contactName = conversation.getAddress();
        }

        String text;
        // Only typeMms 0 or 3 shows the message body. Every other type shows a fixed text instead.
        if (newMessage.getTypeMms() == 0 || newMessage.getTypeMms() == 3) {
             text = newMessage.getBody();
        } else {
            text = "this is mms messenger";
        }

        // setAutoCancel removes the notification when the user taps it. The inbox style below
        // repeats the title and holds the text as its only line.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context).setAutoCancel(true)
                        .setSmallIcon(R.drawable.message).setContentTitle(contactName)
                        .setLargeIcon(largeIcon)
                        .setContentText(text);
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        inboxStyle.setBigContentTitle(contactName);
        inboxStyle.addLine(text);

        mBuilder.setStyle(inboxStyle);

// Creates an Intent for the Activity
        Intent notifyIntent =
                new Intent(context, MainActivity.class);
        // MainActivity receives the thread id through KEY_THREAD_ID. NEW_TASK with CLEAR_TASK
        // starts it in a fresh task in place of any existing one.
        notifyIntent.putExtra(AppConstants.KEY_THREAD_ID, newMessage.getThreadId());
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras, so tapping always opens the thread of the latest notification.
        PendingIntent notifyPendingIntent =
                PendingIntent.getActivity(
                        context,
                        0,
                        notifyIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        mBuilder.setContentIntent(notifyPendingIntent);

// sets an ID for the notification, so it can be updated


        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under the fixed NOTIFICATION_ID replaces any message notification already shown
        // instead of adding another.
        notificationManager.notify(
                AppConstants.NOTIFICATION_ID,
                mBuilder.build()
        );
        // The thread id saved here is what cancelNotificationForThread compares against later.
        AppPreferences.getInstance(context).setNotificationNumber(conversation.getThreadId());
    }

    /**
     * Returns true only when this package is the default SMS app. Otherwise it opens the system
     * prompt to change the default and returns false at once, without waiting for the user's
     * choice. It also returns false when no default is set, since equals(null) is false.
     */
    public static boolean ensureDefaultSmsApp(Context context) {
        String myPackage = context.getPackageName();
        if (!myPackage.equals(Telephony.Sms.getDefaultSmsPackage(context))) {
            // App is not default.
            // Show the "not currently set as the default SMS app" interface
            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, myPackage);
            context.startActivity(intent);
            return false;
        } else {
            return true;
        }

    }

    /**
     * Sorts in place, newest first. Each date is turned into a string and the pair is compared
     * second against first, so "1700" sorts before "1600".
     */
    public static void sortConversations(ArrayList<Conversation> conversations) {
        Collections.sort(conversations, new Comparator() {
            public int compareByDateDesc(Conversation first, Conversation second) {
                return ("" + second.getDate()).compareTo("" + first.getDate());
            }

            @Override
            public int compare(Object first, Object second) {
                return compareByDateDesc((Conversation) first, (Conversation) second);
            }
        });
    }

    /**
     * Returns true only if all six permissions are granted to the caller or to this app. One
     * denied permission makes the result false.
     */
    public static boolean hasRequiredPermissions(Context context) {
        int readSms = context.checkCallingOrSelfPermission("android.permission.READ_SMS");
        int readContacts = context.checkCallingOrSelfPermission("android.permission.READ_CONTACTS");
        int readPhoneState = context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE");
        int readStorage = context.checkCallingOrSelfPermission("android.permission.READ_EXTERNAL_STORAGE");
        int recordAudio = context.checkCallingOrSelfPermission("android.permission.RECORD_AUDIO");
        int callPhone = context.checkCallingOrSelfPermission("android.permission.CALL_PHONE");
        return readSms == PackageManager.PERMISSION_GRANTED
                && readContacts == PackageManager.PERMISSION_GRANTED
                && readPhoneState == PackageManager.PERMISSION_GRANTED
                && readStorage == PackageManager.PERMISSION_GRANTED
                && recordAudio == PackageManager.PERMISSION_GRANTED
                && callPhone == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reads the non-public getMobileDataEnabled method of the ConnectivityManager instance by
     * reflection. Any failure, such as a missing method or a denied call, is swallowed and leaves
     * the result false.
     */
    public static boolean isMobileDataEnabled(Context context) {
        ConnectivityManager dataManager;
        boolean mobileDataEnabled = false; // Assume disabled
        dataManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        try {
            Class cmClass = Class.forName(dataManager.getClass().getName());
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
            // setAccessible is needed because the method is not public. Without it, invoke throws
            // and the method returns false.
            method.setAccessible(true); // Make the method callable
            // get the setting for "mobile data"
            mobileDataEnabled = (Boolean) method.invoke(dataManager);
        } catch (Exception ignored) {
        }

        return mobileDataEnabled;
    }

    public static void acquireWakeLock(final Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired,
        // not only keeping an already lit screen on.
        android.os.PowerManager.WakeLock wl = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
        // Released by itself once the popup has hidden (ServiceMessage hides it after 15 s).
        wl.acquire(15000);


    }

}
