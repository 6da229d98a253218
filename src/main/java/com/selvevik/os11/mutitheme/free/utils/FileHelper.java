/*
 * Copies the emoji asset tree into a folder on disk by walking AssetManager listings recursively.
 * copyEmojiAssets starts the walk at "emoji" under the given folder and prints, rather than
 * throws, any IOException, so a failed copy can leave some files missing. copy descends into every
 * listed name and writes only leaf entries that are not yet on disk.
 */
package com.selvevik.os11.mutitheme.free.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.selvevik.os11.mutitheme.free.util.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileHelper {

    /**
     * Copies assets/emoji/<folder>/<file> to path<folder>/<file> (path ends with "/"), creating
     * the folders. Files already there are kept.
     */
    public static void copyEmojiAssets(Context context, String path) {
        try {
            copy(context.getAssets(), "emoji", new File(path));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A phone lists a folder's own names, Robolectric the files under it with their folders
     * ("food/2.png"): an entry with nothing listed under it is a file.
     */
    private static void copy(AssetManager assets, String asset, File file) throws IOException {
        String[] names = assets.list(asset);
        for (String name : names) {
            copy(assets, asset + "/" + name, new File(file, name));
        }
        // Only a leaf with no file yet is written, so a second run keeps existing files; mkdirs is
        // needed because folder entries never create their own directories.
        if (names.length == 0 && !file.exists()) {
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            out.write(BitmapUtils.readStream(assets.open(asset)));
            out.close();
        }
    }
}
