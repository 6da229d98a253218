/*
 * Shows emoji images in a grid with one cell per file path string, sizes each image from the
 * screen width, and recycles cells through a view holder.
 */
package com.selvevik.os11.mutitheme.free.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selvevik.os11.mutitheme.free.R;

import java.util.List;

class EmojiGridAdapter extends ArrayAdapter<String> {

    private Context context;

    EmojiGridAdapter(Context context, int resId, List<String> objects) {
        super(context, resId, objects);
        this.context = context;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        EmojiViewHolder holder;
        if (convertView == null) {
            holder = new EmojiViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gv_theme_emoji, parent, false);
            holder.imageView = (ImageView) convertView.findViewById(R.id.item_theme_emoji);

            // widthPixels / 3 is integer division before the float conversion, so a 1000 px screen
            // gives 333, and the 5:3 ratio below makes the height 199.8, cast to 199.
            float imageWidth = context.getResources().getDisplayMetrics().widthPixels / 3;
            float imageHeight = imageWidth * 3.0f / 5.0f;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) imageWidth, (int) imageHeight);
            holder.imageView.setLayoutParams(layoutParams);

            convertView.setTag(holder);
        } else {
            holder = (EmojiViewHolder) convertView.getTag();
        }
        // Each item string is parsed as a URI and loaded into the image on every bind, whether the
        // cell is new or recycled.
        holder.imageView.setImageURI(Uri.parse(getItem(position)));
        return convertView;
    }

    private class EmojiViewHolder {
        ImageView imageView;
    }
}
