package com.selvevik.os11.mutitheme.free.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
                    InputStream in = assets.open("emoji/" + folder + "/" + name);
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                    in.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
