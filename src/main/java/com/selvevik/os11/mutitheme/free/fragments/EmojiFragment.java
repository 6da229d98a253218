/*
 * Shows a tabbed pager of emoji images for the caller to pick from. onCreate copies the bundled
 * emoji assets into a hidden folder under the app's directory on external storage and collects the
 * full path of each file there. onViewCreated, which runs later, hands those paths and the
 * listener to the pager adapter and tints the tab indicator with the current theme's color.
 */
package com.selvevik.os11.mutitheme.free.fragments;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.selvevik.os11.mutitheme.free.R;
import com.selvevik.os11.mutitheme.free.adapter.EmojiPagerAdapter;
import com.selvevik.os11.mutitheme.free.theme.ThemeManager;
import com.selvevik.os11.mutitheme.free.utils.FileHelper;

import java.io.File;
import java.util.ArrayList;

public class EmojiFragment extends Fragment implements View.OnClickListener {

    //list file path of emoji
    private ArrayList<String> emojiPaths;
    /**
     * Passed to the adapter by value when the view is created, so it must be set before then;
     * assigning it afterwards does not reach the existing adapter.
     */
    public EmojiListener listener;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.im_download_emoji:
                Toast.makeText(getActivity(), "Update next version.", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //create folder data hold emoji
        String path = Environment.getExternalStorageDirectory() + "/Android/data/" + getActivity().getPackageName() + "/.emoji/";

        // Copying runs before the folder is listed, so the listing includes the copied files.
        FileHelper.copyEmojiAssets(getActivity(), path);

        emojiPaths = new ArrayList<>();

        File folder = new File(path);
        // File.list returns null when the folder is missing or unreadable, which leaves the list
        // empty; entry order is not specified.
        String[] listFile = folder.list();

        if (listFile != null) {
            for (String data : listFile) {
                // The path ends in a slash, so a listed name such as a.png is appended directly to
                // give the file's full path.
                String realPath = path + data;
                emojiPaths.add(realPath);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_emoji, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //load emoji view pager in fragment
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tab_emoji);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.vp_emoji);

        EmojiPagerAdapter adapter = new EmojiPagerAdapter(getActivity(), emojiPaths, listener);
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);
        // Color.parseColor throws IllegalArgumentException if the theme's color string is not in a
        // format it accepts, such as #RRGGBB.
        tabStrip.setIndicatorColor(Color.parseColor(ThemeManager.currentTheme.detailScreen.boxSend.color_icon_choose));

        //download emoji icon
        ImageView imDownLoad = (ImageView) view.findViewById(R.id.im_download_emoji);
        imDownLoad.setOnClickListener(this);
    }

    public interface EmojiListener {
        public void onEmojiSelected(String path);
    }
}
