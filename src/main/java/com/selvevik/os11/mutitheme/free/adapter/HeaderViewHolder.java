/*
 * Binds the header row's camera and gallery areas and reports taps on them through the shared
 * OnItemClickListener with the header's own adapter position.
 */
package com.selvevik.os11.mutitheme.free.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.selvevik.os11.mutitheme.free.R;

class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private GalleryAdapter.OnItemClickListener listener;

    HeaderViewHolder(View itemView, GalleryAdapter.OnItemClickListener listener) {
        super(itemView);
        this.listener = listener;

        RelativeLayout rlCamera = (RelativeLayout) itemView.findViewById(R.id.rl_header_camera);
        rlCamera.setOnClickListener(this);

        RelativeLayout rlGallery = (RelativeLayout) itemView.findViewById(R.id.rl_header_gallery);
        rlGallery.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_header_camera: {
                // The camera area reports true; the default branch sends false for the gallery
                // area and for any other view using this listener.
                listener.onItemClick(getAdapterPosition(), true);
                break;
            }
            default: {
                listener.onItemClick(getAdapterPosition(), false);
                break;
            }
        }
    }

}
