/*
 * Lists selectable sounds, each with a play button and a check icon shown for enabled entries.
 * Tapping play clears every selection, marks that item selected and redraws so its button shows
 * pause, then asks RingtonePlayer to play the item's position. When the player calls onFinished,
 * every selection is cleared again so all buttons return to play. The selection state lives in the
 * item list passed in, which this adapter and its ArrayAdapter base share.
 */
package com.selvevik.os11.mutitheme.free.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvevik.os11.mutitheme.free.R;
import com.selvevik.os11.mutitheme.free.model.SelectableItem;
import com.selvevik.os11.mutitheme.free.util.RingtonePlayer;

import java.util.ArrayList;

public class SoundAdapter extends ArrayAdapter<SelectableItem> implements RingtonePlayer.Callback {

    private Context context;
    private ArrayList<SelectableItem> sounds;
    /**
     * Created with this adapter as its callback, so the player's finish reports arrive in
     * onFinished.
     */
    private RingtonePlayer player;

    public SoundAdapter(Context context, int resource, ArrayList<SelectableItem> sounds) {
        super(context, resource, sounds);
        this.context = context;
        this.sounds = sounds;
        player = new RingtonePlayer(this);
    }

    /**
     * Clears every item rather than tracking which one played; the click handler keeps at most one
     * selected, so this resets them all.
     */
    @Override
    public void onFinished() {
        for (SelectableItem selectableItem : sounds) {
            selectableItem.setSelected(false);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(final int index, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_sound, parent, false);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.imChooseSound);
            holder.playButton = (ImageView) convertView.findViewById(R.id.imPlay);
            holder.titleView = (TextView) convertView.findViewById(R.id.tvItemSound);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set the visibility so a recycled row never keeps the previous item's check
        // icon.
        if (sounds.get(index).isEnabled()) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }
        holder.titleView.setText(sounds.get(index).getTitle());
        if (sounds.get(index).isSelected()) {
            holder.playButton.setImageResource(R.drawable.pause);
        } else {
            holder.playButton.setImageResource(R.drawable.play);
        }
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing everything and then setting one keeps exactly one item selected; the
                // redraw runs before play so the pause icon appears at once.
                for (SelectableItem selectableItem : sounds) {
                    selectableItem.setSelected(false);
                }
                sounds.get(index).setSelected(true);
                notifyDataSetChanged();
                player.play(context, sounds.get(index).getPosition());
            }
        });

        return convertView;
    }

    private class ViewHolder {
        ImageView checkIcon;
        ImageView playButton;
        TextView titleView;
    }
}
