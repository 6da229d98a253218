/*
 * Reads every image file path from the external MediaStore table on a background thread and groups
 * consecutive rows into pairs for the two-slot gallery rows. doInBackground delegates to
 * loadImages. On the main thread, onPostExecute passes the finished list through deliverResult to
 * OnImagesLoadedListener.
 */
package com.selvevik.os11.mutitheme.free.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.selvevik.os11.mutitheme.free.model.NamePair;

import java.util.ArrayList;

public class GalleryLoader extends AsyncTask<Void, Void, ArrayList<NamePair>> {

    private Context context;
    private OnImagesLoadedListener listener;

    /**
     * Only the file path column is requested, which is why the loop reads column 0.
     */
    private final String[] projection = new String[]{MediaStore.Images.Media.DATA};

    public GalleryLoader(Context context, OnImagesLoadedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    protected ArrayList<NamePair> loadImages(Void... voids) {
        ArrayList<NamePair> items = new ArrayList<>();

        //Lấy ra cursor trỏ tới bảng MediaStore lưu trữ các tài nguyên ảnh.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                , projection, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String data = cursor.getString(0);
                // Each path fills the open second slot of the last pair, or else starts a new
                // pair; paths a to e give (a,b), (c,d), (e,null).
                if (items.size() > 0) {
                    if (items.get(items.size() - 1).second == null) {
                        items.get(items.size() - 1).second = data;
                    } else {
                        NamePair namePair = new NamePair();
                        namePair.first = data;
                        items.add(namePair);
                    }
                } else {
                    NamePair namePair = new NamePair();
                    namePair.first = data;
                    items.add(namePair);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }

        //Add fake data thể hiện item với Header.
        items.add(0, null);

        return items;
    }

    protected void deliverResult(ArrayList<NamePair> items) {
        super.onPostExecute(items);

        listener.onImagesLoaded(items);
    }

    public interface OnImagesLoadedListener {
        void onImagesLoaded(ArrayList<NamePair> items);
    }

    @Override
    protected ArrayList<NamePair> doInBackground(Void... voids) {
        return loadImages(voids);
    }

    @Override
    protected void onPostExecute(ArrayList<NamePair> namePairs) {
        deliverResult(namePairs);
    }

}
