/*
 * Lays out theme previews in cells a third of the screen wide. Each cell is filled from the
 * theme's bitmap when it has one, or otherwise by a Glide load of imageThumb, and an icon marks
 * the selected theme.
 */
package com.selvevik.os11.mutitheme.free.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.selvevik.os11.mutitheme.free.R;
import com.selvevik.os11.mutitheme.free.theme.remote.model.ThemeItem;

import java.util.List;

public class ThemeGridAdapter extends ArrayAdapter<ThemeItem> {

    private Context context;

    public ThemeGridAdapter(Context context, int layoutId, List<ThemeItem> objects) {
        super(context, layoutId, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThemeItem theme = getItem(position);
        ThemeViewHolder holder;

        if (convertView == null) {
            holder = new ThemeViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gv_theme_buy, parent, false);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.rl_item_theme_buy);
            holder.preview = (ImageView) convertView.findViewById(R.id.im_item_theme_buy);
            holder.chooseIcon = (ImageView) convertView.findViewById(R.id.imChoose);

            // Four gaps of the _5dp dimension are taken off the screen width before it is split in
            // three, and the height keeps a 300:533 ratio. With a 1080 px screen and _5dp at 15
            // px, the margin is 60, the width 340 and the height 604.07, cast to 604.
            float margin = 4 * context.getResources().getDimension(R.dimen._5dp);
            float width = (context.getResources().getDisplayMetrics().widthPixels - margin) / 3;
            float height = width * 533f / 300f;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) width, (int) height);
            holder.container.setLayoutParams(params);

            convertView.setTag(holder);
        } else {
            holder = (ThemeViewHolder) convertView.getTag();
        }

        // A bitmap takes precedence over imageThumb, so a theme that has both never goes through
        // Glide.
        if (theme.thumbnail != null) {
            holder.preview.setImageBitmap(theme.thumbnail);
        } else Glide.with(context).load(theme.imageThumb).placeholder(-1).into(holder.preview);

        // If selected
        if (theme.selected) {
            // Both branches set the visibility because a recycled cell keeps the icon state of the
            // theme it last showed.
            holder.chooseIcon.setVisibility(View.VISIBLE);
        } else {
            holder.chooseIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ThemeViewHolder {
        RelativeLayout container;
        ImageView preview;
        ImageView chooseIcon;
    }
}
