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
        AssetManager assets = context.getAssets();
        try {
            for (String folder : assets.list("emoji")) {
                File dir = new File(path, folder);
                dir.mkdirs();
                for (String name : assets.list("emoji/" + folder)) {
                    File file = new File(dir, name);
                    if (file.exists()) {
                        continue;
                    }
                    OutputStream out = new FileOutputStream(file);
                    out.write(BitmapUtils.readStream(assets.open("emoji/" + folder + "/" + name)));
                    out.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
