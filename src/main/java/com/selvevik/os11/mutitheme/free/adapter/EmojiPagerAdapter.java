/*
 * Pages through emoji folders. Each page is a grid of every file in one folder, and each tab shows
 * that folder's 1.png as its icon. The constructor reads the folder list to build the tab preview
 * paths, and getCount follows that array, so the page count is fixed from then on. A tap in a grid
 * hands the full path of the tapped file to the EmojiListener.
 */
package com.selvevik.os11.mutitheme.free.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.selvevik.os11.mutitheme.free.R;
import com.selvevik.os11.mutitheme.free.fragments.EmojiFragment;

import java.io.File;
import java.util.ArrayList;

public class EmojiPagerAdapter extends PagerAdapter implements PagerSlidingTabStrip.CustomTabProvider {
	private Context context;
    private ArrayList<String> folderPaths;
    /**
     * One preview path per folder, index-aligned with folderPaths.
     */
    private String[] previewUrls;
    private EmojiFragment.EmojiListener listener;

    public EmojiPagerAdapter(Context context, ArrayList<String> folderPaths, EmojiFragment.EmojiListener listener) {
        this.context = context;
        this.folderPaths = folderPaths;
        this.listener = listener;
        this.previewUrls = new String[folderPaths.size()];
        for (int i = 0; i < folderPaths.size(); i++) {
            previewUrls[i] = folderPaths.get(i) + "/1.png";
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.fragment_viewpager_emoji, container, false);
        GridView gvEmoji = (GridView) view.findViewById(R.id.gv_emoji);

        ArrayList<String> emojiUrls = new ArrayList<String>();
        // File.list returns null when the path is not a readable directory, and this loop then
        // throws NullPointerException; File.list also does not guarantee the order of the names it
        // returns.
        for (String url : new File(folderPaths.get(position)).list()) {
            emojiUrls.add(folderPaths.get(position) + "/" + url);
        }
        final EmojiGridAdapter adapter = new EmojiGridAdapter(context, R.layout.item_gv_theme_emoji, emojiUrls);
        gvEmoji.setAdapter(adapter);
        gvEmoji.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The grid item is the path built above: the folder, then "/", then the file name.
                listener.onEmojiSelected(adapter.getItem(i));
            }
        });

        // The returned grid is the object that isViewFromObject compares by identity and that
        // destroyItem removes from the container, so all three must refer to the same view.
        container.addView(gvEmoji);
        return gvEmoji;
    }

    @Override
    public int getCount() {
        return previewUrls.length;
    }

    @Override
    public View getCustomTabView(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.custom_tab_pager_emoji, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.im_custom_tab);
        // Tab icons are squares the size of the _30dp dimension in pixels, and FIT_XY stretches
        // each preview to fill that square.
        int size = (int) context.getResources().getDimension(R.dimen._30dp);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageURI(Uri.parse(previewUrls[position]));
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the grid that instantiateItem added and returned for this page.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void tabUnselected(View view) {

    }

    @Override
    public void tabSelected(View view) {

    }
}
