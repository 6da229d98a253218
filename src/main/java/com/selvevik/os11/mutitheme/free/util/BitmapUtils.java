/*
 * Gives the rest of the app static picture and sound helpers that need no Android blur support.
 * Blurring runs entirely in Java arrays through paired boxBlur passes. The popup background is
 * composed from the stored wallpaper or, failing that, the static ThemeManager.currentTheme
 * gradient, so it reflects whatever theme this process loaded last. Media playback goes through
 * temporary files and one static MediaPlayer: play replaces it, and its completion listener
 * releases it and deletes the file.
 */
package com.selvevik.os11.mutitheme.free.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.selvevik.os11.mutitheme.free.database.ConversationDao;
import com.selvevik.os11.mutitheme.free.preferences.AppPreferences;
import com.selvevik.os11.mutitheme.free.theme.ThemeManager;
import com.selvevik.os11.mutitheme.free.theme.json.AppMessageTheme;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * The player of the sound now playing, or null; shared by every playMedia call so a new sound
     * can release the previous one.
     */
    private static MediaPlayer mediaPlayer;

    /**
     * Returns a blurred copy: three box-blur passes of radius/2 each way come close to a Gaussian
     * of the given radius (1..25).
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // pixels holds the picture and temp the transposed intermediate. Both are w*h ints, so a
        // 1000x1000 bitmap needs about 8 MB besides the bitmap itself.
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Example: radius 10 gives r = 5 and an 11-pixel window. Radius 1 gives r = 0, and the
        // picture is copied unblurred. Values outside 1..25 are clamped first.
        int r = Math.min(Math.max(radius, 1), 25) / 2;
        if (r > 0) {
            for (int i = 0; i < 3; i++) {
                // each call blurs the rows and writes them transposed, so two calls blur both ways
                boxBlur(pixels, temp, w, h, r);
                boxBlur(temp, pixels, h, w, r);
            }
        }
        // A new ARGB_8888 bitmap is always returned; the input bitmap is only read.
        Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, w, 0, 0, w, h);
        return blurred;
    }

    /**
     * Blurs each of h rows of width w with a running sum over 2r+1 pixels and writes the result
     * transposed, so out is h wide and w tall. The next call passes h and w swapped. Each output
     * pixel costs the same work whatever r is.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r) {
        int size = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            // sums start at size / 2 so the divisions below round
            int a = size / 2, red = size / 2, g = size / 2, b = size / 2;
            // Primes the window for x = 0. Offsets below 0 read pixel 0, so the first pixel counts
            // r + 1 times. Example r = 2, size 5: sums start at 2, and (2 + total) / 5 rounds to
            // nearest.
            for (int i = -r; i <= r; i++) {
                int p = in[row + Math.min(Math.max(i, 0), w - 1)];
                // Alpha uses >>> so an opaque 0xff does not come out negative.
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                // Each channel average is at most 255, so the four shifted values never overlap.
                out[x * h + y] = ((a / size) << 24) | ((red / size) << 16) | ((g / size) << 8) | (b / size);
                // slide the window: edge pixels repeat past the borders
                int pIn = in[row + Math.min(x + r + 1, w - 1)];
                int pOut = in[row + Math.max(x - r, 0)];
                // The window for x covers x-r..x+r; adding x+r+1 and dropping x-r moves it to x+1.
                a += (pIn >>> 24) - (pOut >>> 24);
                red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    /**
     * The top of the bitmap scaled to the screen width, cut to the given height in screen pixels,
     * as the popup at the top of the screen covers it.
     */
    public static Bitmap cropBitmap(Context context, Bitmap bitmap, int height) {
        // Example: a 1080-pixel-wide screen and a 540-wide bitmap give scale 2, so height 300
        // takes 150 source rows and returns 1080x300.
        float scale = (float) context.getResources().getDisplayMetrics().widthPixels / bitmap.getWidth();
        // Clamped to at least one row, since createBitmap rejects a zero height, and to at most
        // the whole bitmap.
        int sourceHeight = Math.max(1, Math.min(bitmap.getHeight(), (int) (height / scale)));
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // The matrix scales the cut strip to screen width, and filter true smooths the
        // enlargement.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), sourceHeight, matrix, true);
    }

    public static Bitmap decodeBitmap(byte[] data) {
        // BitmapFactory returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    // Null when the file is missing or not an image
    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    // PNG keeps drawings' transparency
    public static byte[] toBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * Scales down so the longer side is at most maxSize, keeping the aspect ratio. Smaller
     * bitmaps are returned as they are.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int maxSize) {
        // Example: 4000x3000 with maxSize 1000 gives longer 4000 and a 1000x750 result; integer
        // division rounds each side down.
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= maxSize) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * maxSize / longer,
                bitmap.getHeight() * maxSize / longer, true);
    }

    /**
     * Draws the view at its laid-out size, which must not be 0.
     */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // The drawing includes the view's background and children as they are at this moment.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes the bitmap as PNG to dir + fileName, creating dir. showToast tells the user how it
     * went.
     */
    public static void saveBitmap(Context context, String dir, String fileName, Bitmap bitmap, boolean showToast) {
        // mkdirs returns false when dir already exists; the result is ignored, and a real failure
        // surfaces as an IOException when the file is opened.
        new File(dir).mkdirs();
        String message;
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, fileName));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // The message joins dir and fileName directly, while the file itself is built with new
            // File(dir, fileName).
            message = "Saved to " + dir + fileName;
        } catch (IOException e) {
            e.printStackTrace();
            message = "Save error";
        }
        if (showToast) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The stored wallpaper blurred with the stored radius. As in AppUtils.applyBackground, with no
     * wallpaper the theme shows its gradient, and a path containing "bg.jpg" is a theme asset.
     * With no picture and no gradient (e.g. no theme loaded in the service), a plain white screen.
     */
    public static Bitmap getBackgroundBitmap(Context context) {
        AppPreferences preferences = AppPreferences.getInstance(context);
        AppMessageTheme theme = ThemeManager.currentTheme;
        String path = preferences.getWallpaperUri();
        Bitmap bitmap = null;
        // An empty stored path skips straight to the drawn fallback.
        if (!path.isEmpty()) {
            // Either loader may yield null, and that case also falls through to the drawn
            // background.
            bitmap = path.contains("bg.jpg") ? AppUtils.loadAsset(context, path) : decodeFile(path);
        }
        if (bitmap != null) {
            // blurBitmap clamps the stored radius to 1..25.
            return blurBitmap(context, bitmap, preferences.getBlurBackground());
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Sized to the full display metrics, so it covers the screen as a picture wallpaper would.
        bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (theme != null && !theme.color_start.isEmpty()) {
            // color_end on top, as AppUtils.applyBackground draws it
            int[] colors = theme.color_center.isEmpty()
                    ? new int[]{Color.parseColor(theme.color_end), Color.parseColor(theme.color_start)}
                    : new int[]{Color.parseColor(theme.color_end), Color.parseColor(theme.color_center), Color.parseColor(theme.color_start)};
            // rote_gradien of trbl or tlbr picks a diagonal; anything else, null included, draws
            // top to bottom.
            GradientDrawable.Orientation orientation = "trbl".equals(theme.rote_gradien) ? GradientDrawable.Orientation.TR_BL
                    : "tlbr".equals(theme.rote_gradien) ? GradientDrawable.Orientation.TL_BR : GradientDrawable.Orientation.TOP_BOTTOM;
            GradientDrawable gradient = new GradientDrawable(orientation, colors);
            gradient.setBounds(0, 0, metrics.widthPixels, metrics.heightPixels);
            gradient.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        return bitmap;
    }

    /**
     * Refreshes the stored contact name and photo when this number has a conversation, so the
     * popup and the notification show the contact as it is now.
     */
    public static void cacheAvatar(Context context, String number) {
        ConversationDao dao = new ConversationDao();
        // -1 means no stored conversation has this address, and nothing is refreshed.
        if (dao.findThreadIdByAddress(number) != -1) {
            // refreshContactNames receives only the context, not this number.
            dao.refreshContactNames(context);
        }
        // The dao is closed whether or not a refresh happened.
        dao.close();
    }

    // Passcode mistake
    public static void notifyError(Context context) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
    }

    /**
     * Plays media bytes through a temporary file, removed when playback ends.
     */
    public static void playMedia(byte[] data) {
        try {
            // A null suffix gives the file a .tmp ending in the JVM's temporary directory;
            // MediaPlayer later reads it by path.
            File file = File.createTempFile("media", null);
            FileOutputStream out = new FileOutputStream(file);
            out.write(data);
            out.close();
            // play takes over the file and deletes it once playback completes.
            play(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays an MMS part, a content:// URI, through its bytes.
     */
    public static void playMedia(Context context, String url) {
        try {
            // readStream reads the whole part and closes the provider stream before playback
            // starts.
            playMedia(readStream(context.getContentResolver().openInputStream(Uri.parse(url))));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // One sound at a time: a new one stops the previous
    private static void play(final File file) throws IOException {
        if (mediaPlayer != null) {
            // Releasing stops the previous sound at once, so only one sound ever plays.
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                // Clears the field only while it still points to this player, so a newer player is
                // never dropped.
                if (mediaPlayer == mp) {
                    mediaPlayer = null;
                }
                file.delete();
            }
        });
        mediaPlayer.setDataSource(file.getPath());
        // prepare runs synchronously and throws IOException for media it cannot play, which
        // reaches playMedia's catch.
        mediaPlayer.prepare();
        mediaPlayer.start();
    }
}
