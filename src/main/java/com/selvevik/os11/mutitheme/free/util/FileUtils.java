/*
 * Prepares folders and reads text for the rest of the app. setup and prepareDir only create
 * directories and ignore mkdirs results, since a folder that already exists is fine. readText
 * reuses BitmapUtils.readStream, so it keeps that method's rule of reading to the end and closing.
 * scanFile hands a written path to the media scanner.
 */
package com.selvevik.os11.mutitheme.free.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * First run: creates the folders on external storage that the app writes to (emoji, camera
     * pictures, saved pictures).
     */
    public static void setup(Context context) {
        String root = Environment.getExternalStorageDirectory().toString();
        // The leading dot makes .emoji a hidden folder by the usual file-browser convention.
        new File(root + "/Android/data/" + context.getPackageName() + "/.emoji").mkdirs();
        new File(root + "/message").mkdirs();
        new File(root + "/Pictures").mkdirs();
    }

    /**
     * Creates the theme's folder (themeDir ends with "/") under the app's files.
     */
    public static void prepareDir(Context context, String themeDir) {
        // The folder is resolved against the app's private files directory, not external storage.
        new File(context.getFilesDir(), themeDir).mkdirs();
    }

    /**
     * Reads the stream as UTF-8 to its end and closes it.
     */
    public static String readText(InputStream in) throws IOException {
        return new String(BitmapUtils.readStream(in), "UTF-8");
    }

    // Lets the gallery see a saved file
    public static void scanFile(Context context, String path) {
        // Null MIME types let the scanner infer the type from the file; the null listener means
        // completion is not reported.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
