/*
 * Holds one gallery row with a top and a bottom image, sizes both as equal squares, and turns taps
 * on them into OnItemClickListener calls.
 */
package com.selvevik.os11.mutitheme.free.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvevik.os11.mutitheme.free.R;

class GalleryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ImageView topImage;
    private ImageView bottomImage;

    private GalleryAdapter.OnItemClickListener listener;

    GalleryViewHolder(View itemView, GalleryAdapter.OnItemClickListener listener, Context context) {
        super(itemView);

        // getDimension gives pixels as a float; halving and casting truncates, so 201 px yields
        // images of 100 by 100.
        int sizeItem = (int) (context.getResources().getDimension(R.dimen.height_big_media) / 2);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sizeItem, sizeItem);

        topImage = (ImageView) itemView.findViewById(R.id.im_item_gallery_top);
        topImage.setOnClickListener(this);
        bottomImage = (ImageView) itemView.findViewById(R.id.im_item_gallery_bottom);
        bottomImage.setOnClickListener(this);

        // One params object serves both images, giving each a width and height of sizeItem.
        topImage.setLayoutParams(params);
        bottomImage.setLayoutParams(params);

        this.listener = listener;
    }

    ImageView getTopImage() {
        return topImage;
    }

    ImageView getBottomImage() {
        return bottomImage;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_item_gallery_top: {
                // getAdapterPosition counts the header row too, so it indexes the adapter list
                // directly; top taps report true and bottom taps false.
                listener.onItemClick(getAdapterPosition(), true);
                break;
            }
            case R.id.im_item_gallery_bottom: {
                listener.onItemClick(getAdapterPosition(), false);
                break;
            }
        }
    }

}
