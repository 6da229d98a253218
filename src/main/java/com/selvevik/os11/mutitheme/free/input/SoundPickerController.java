/*
 * Fills the sound list with the bundled notification sounds plus a Default entry, and marks the
 * item whose id matches the one stored in preferences. On a tap it stores the tapped item's id and
 * moves the mark to that item. soundList backs the SoundAdapter, so changing its items and calling
 * notifyDataSetChanged redraws the marks.
 */
package com.selvevik.os11.mutitheme.free.input;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selvevik.os11.mutitheme.free.MainActivity;
import com.selvevik.os11.mutitheme.free.R;
import com.selvevik.os11.mutitheme.free.adapter.SoundAdapter;
import com.selvevik.os11.mutitheme.free.model.SelectableItem;
import com.selvevik.os11.mutitheme.free.preferences.AppPreferences;

import java.util.ArrayList;

class SoundPickerController implements AdapterView.OnItemClickListener {
    private ArrayList<SelectableItem> soundList;
    private SoundAdapter adapter;
    private Context context;
    private MainActivity activity;
    private AppPreferences preferences;

    SoundPickerController(Context context) {
        this.context = context;
        activity = (MainActivity) context;
        preferences = AppPreferences.getInstance(activity);
        setupList();
    }

    /**
     * Builds 27 items: the 26 from buildSoundList, then Default last.
     */
    private void setupList() {
        soundList = new ArrayList<>();
        soundList.addAll(buildSoundList());
        // Default is built with 0, the same value the settings reset passes to setSoundId.
        soundList.add(new SelectableItem("Default", 0, false, false));
        int id = preferences.getSoundId();
        // A stored -1 marks nothing, as does an id that matches no item. Only the first match is
        // marked.
        if (id != -1) {
            for (SelectableItem sound : soundList) {
                if (sound.getPosition() == id) {
                    sound.setEnabled(true);
                    break;
                }
            }
        }

        ListView lv = (ListView) activity.findViewById(R.id.lvSound);
        adapter = new SoundAdapter(context, R.layout.item_list_sound, soundList);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        lv.setDividerHeight(0);
    }

    /**
     * Each item pairs a label with a raw sound resource.
     */
    private ArrayList<SelectableItem> buildSoundList() {
        ArrayList<SelectableItem> ring = new ArrayList<>();
        ring.add(new SelectableItem("bang bang", R.raw.bang_bang, false, false));
        ring.add(new SelectableItem("bird", R.raw.bird, false, false));
        ring.add(new SelectableItem("blut blut", R.raw.blut_blut, false, false));
        ring.add(new SelectableItem("chic chic chic", R.raw.chic_chic_chic, false, false));
        ring.add(new SelectableItem("crank", R.raw.crank, false, false));
        ring.add(new SelectableItem("discreet tone", R.raw.discreet_tone, false, false));
        ring.add(new SelectableItem("excelet tone", R.raw.excelet_tone, false, false));
        ring.add(new SelectableItem("fiyya", R.raw.fiyya, false, false));
        ring.add(new SelectableItem("fly fly", R.raw.fly_fly, false, false));
        ring.add(new SelectableItem("ice cream", R.raw.ice_cream, false, false));
        ring.add(new SelectableItem("imessage", R.raw.imessage, false, false));
        ring.add(new SelectableItem("iphone new", R.raw.iphone_new, false, false));
        ring.add(new SelectableItem("ken", R.raw.ken, false, false));
        ring.add(new SelectableItem("message", R.raw.message, false, false));
        ring.add(new SelectableItem("messenger", R.raw.messenger, false, false));
        ring.add(new SelectableItem("number one", R.raw.number_one, false, false));
        ring.add(new SelectableItem("old nokia", R.raw.old_nokia, false, false));
        ring.add(new SelectableItem("one piece", R.raw.one_piece, false, false));
        ring.add(new SelectableItem("ping ping", R.raw.ping_ping, false, false));
        ring.add(new SelectableItem("pop pop", R.raw.pop_pop, false, false));
        ring.add(new SelectableItem("ring", R.raw.ring, false, false));
        ring.add(new SelectableItem("samsung tone", R.raw.samsung_tone, false, false));
        ring.add(new SelectableItem("sound", R.raw.sound, false, false));
        ring.add(new SelectableItem("spectrum iphone", R.raw.spectrum_iphone, false, false));
        ring.add(new SelectableItem("text message", R.raw.text_message, false, false));
        ring.add(new SelectableItem("windows", R.raw.windows, false, false));
        return ring;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes soundList directly, which works because the adapter was built over this
        // same list. Clearing every mark first leaves exactly one marked item.
        preferences.setSoundId(soundList.get(position).getPosition());
        for (SelectableItem sound: soundList) {
            sound.setEnabled(false);
        }
        soundList.get(position).setEnabled(true);
        adapter.notifyDataSetChanged();
    }
}
