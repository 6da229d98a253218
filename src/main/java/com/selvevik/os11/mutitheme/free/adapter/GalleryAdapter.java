/*
 * Shows a RecyclerView grid whose list starts with a header row and then holds pairs of image file
 * paths, each pair drawn as a stacked top and bottom image. A null entry picks the header view
 * type, and getItemViewType, onCreateViewHolder and onBindViewHolder all rest on that same null
 * check. Taps travel back from the view holders through OnItemClickListener as an adapter position
 * plus a flag naming which slot was hit.
 */
package com.selvevik.os11.mutitheme.free.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.selvevik.os11.mutitheme.free.R;
import com.selvevik.os11.mutitheme.free.model.NamePair;

import java.io.File;
import java.util.ArrayList;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is kept by reference and indexed directly by adapter position, so it carries the
     * header null at index 0 as GalleryLoader builds it.
     */
    private ArrayList<NamePair> items;
    private Context context;
    private OnItemClickListener listener;

    public GalleryAdapter(Context context, ArrayList<NamePair> items, OnItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    public interface OnItemClickListener {
        /**
         * isPrimary is true for the top image or the camera area, and false for the bottom image
         * or any other header area.
         */
        void onItemClick(int adapterPosition, boolean isPrimary);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Type 1 comes from a non-null pair; any other type, in practice 0, builds the header.
        if (viewType == 1) {
            View view = layoutInflater.inflate(R.layout.item_girdview_gallery, parent, false);
            viewHolder = new GalleryViewHolder(view, listener, context);
        } else {
            View view = layoutInflater.inflate(R.layout.header_girdview, parent, false);
            viewHolder = new HeaderViewHolder(view, listener);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header holders need no binding, so only gallery rows load images.
        if (holder instanceof GalleryViewHolder) {
            GalleryViewHolder galleryViewHolder = (GalleryViewHolder) holder;

            //Nạp Top Image
            Glide.with(context)
                    .load(Uri.fromFile(new File(items.get(position).first)))
                    .placeholder(-1)
                    .into(galleryViewHolder.getTopImage());

            //Nạp Bottom Image
            if (items.get(position).second != null) {
                // VISIBLE is set again because a recycled holder may still be GONE from an earlier
                // row that had no second image.
                galleryViewHolder.getBottomImage().setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(Uri.fromFile(new File(items.get(position).second)))
                        .placeholder(-1)
                        .into(galleryViewHolder.getBottomImage());
            } else {
                galleryViewHolder.getBottomImage().setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        //Vì object tại vị trí 0 có giá trị là null nên chúng ta loại Header ViewHolder
        if (items.get(position) == null) {
            // Any null entry becomes a header, not only the one at index 0.
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
