/*
 * Runs a small drawing panel: a MyPaint canvas, seven color buttons, and send, clear and expand
 * buttons. The palette and selected index come from AppPreferences through loadColors, which runs
 * when the view is created and again after every activity result; picking a color saves the new
 * index. A touch on the canvas shows send and clear and hides expand, while sending or clearing
 * reverses that. Expand opens ActivityBigPaint for the current thread, and a returned file path
 * goes to the callback, which setCallback must supply before send or a result.
 */
package com.selvevik.os11.mutitheme.free.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvevik.os11.mutitheme.free.ActivityBigPaint;
import com.selvevik.os11.mutitheme.free.R;
import com.selvevik.os11.mutitheme.free.constants.AppConstants;
import com.selvevik.os11.mutitheme.free.custom.paint.MyPaint;
import com.selvevik.os11.mutitheme.free.custom.paint.PaintPoint;
import com.selvevik.os11.mutitheme.free.preferences.AppPreferences;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PaintFragment extends Fragment implements View.OnClickListener {

    /**
     * Matched only in this fragment's onActivityResult, which also requires RESULT_OK.
     */
    public static final int REQUEST_PAINT = 1;
    //id of current conversation
    public long threadId;
    //is list color
    private ArrayList<String> colors;
    //reference to paint view
    private MyPaint paintView;
    //index of the selected color
    private int selectedIndex;
    //ids of the color buttons
    private int[] colorIds = {R.id.rb_red, R.id.rb_blue, R.id.rb_orange
            , R.id.rb_green, R.id.rb_yellow, R.id.rb_pink, R.id.rb_white};
    //reference to image view
    private ImageView[] colorViews = new ImageView[7];
    //use for call back
    private PaintListener callback;
    //button send
    private ImageView sendButton;
    //button zoom view
    private ImageView expandButton;
    //button clear view
    private ImageView clearButton;

    /**
     * Filled square used for unselected buttons, with both sides taken from the size_pick_paint
     * dimension.
     */
    private GradientDrawable createSwatch(String hexColor) {
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.RECTANGLE);
        swatch.setColor(Color.parseColor(hexColor));
        swatch.setSize((int) getResources().getDimension(R.dimen.size_pick_paint), (int) getResources().getDimension(R.dimen.size_pick_paint));

        return swatch;
    }

    /**
     * create button color
     */
    private void loadColors() {
        AppPreferences settings = AppPreferences.getInstance(getActivity());

        //load json color, if empty use default color red, blue, orange, green
        //yellow pink, white
        String json = settings.getColorsJson();
        // getColorsJson must not return null, since isEmpty is called on it directly.
        if (json.isEmpty()) {
            colors.add("#ed1b24");
            colors.add("#01bafd");
            colors.add("#ff7e00");
            colors.add("#0bff01");
            colors.add("#fffc00");
            colors.add("#ff00fc");
            colors.add("#ffffff");
        } else {
            Type listType = new TypeToken<List<String>>() {
            }.getType();
            // Gson returns a new list that replaces the one made in onCreate.
            colors = new Gson().fromJson(json, listType);
        }
        //reload paint view color
        selectedIndex = settings.getChooseColor();
        // The stored index is used unchecked, so it must be below seven and valid in colors. With
        // the default palette and index 0, this parses #ed1b24 into an opaque red color int.
        paintView.setColor(Color.parseColor(colors.get(selectedIndex)));

        //add button color
        for (int i = 0; i < colorIds.length; i++) {
            if (selectedIndex == i) {
                colorViews[i].setImageDrawable(createSelectedSwatch(colors.get(i)));
            } else {
                colorViews[i].setImageDrawable(createSwatch(colors.get(i)));
            }
        }
    }

    /**
     * Selected buttons get an outline only: a 10-pixel stroke in the color with no fill set, at
     * the same size as createSwatch.
     */
    private GradientDrawable createSelectedSwatch(String hexColor) {
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.RECTANGLE);
        swatch.setStroke(10, Color.parseColor(hexColor));
        swatch.setSize((int) getResources().getDimension(R.dimen.size_pick_paint), (int) getResources().getDimension(R.dimen.size_pick_paint));

        return swatch;
    }

    /**
     * set call back for this fragment
     *
     * @param callback interface to call back
     */
    public void setCallback(PaintListener callback) {
        this.callback = callback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //result for expand activity
        if (resultCode == Activity.RESULT_OK) {
            // The result must carry a non-null string extra named data, because new File throws
            // NullPointerException on a null path.
            if (data != null && requestCode == REQUEST_PAINT) {
                String path = data.getStringExtra("data");
                callback.onImageReady(Uri.fromFile(new File(path)));
            }
        }

        // Runs for every result, cancelled ones included, so the palette and selection are re-read
        // from preferences each time.
        loadColors();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.im_clear_paint:
                // Clearing empties the strokes, resets the background to 0 and drops the point
                // list. It then returns the buttons to their idle state until the next touch shows
                // send and clear again.
                paintView.clearStrokes();
                paintView.setBackground(0);
                paintView.setArrPointPaint(null);
                clearButton.setVisibility(View.GONE);
                sendButton.setVisibility(View.GONE);
                expandButton.setVisibility(View.VISIBLE);
                break;
            case R.id.im_paint_sent:
                // The drawing is handed to the callback before rewind runs on the view.
                callback.onPaintSent(paintView.points, paintView.backgroundRes);
                paintView.rewind();
                expandButton.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.GONE);
                clearButton.setVisibility(View.GONE);
                break;

            case R.id.im_paint_top:
                Intent intent = new Intent(getActivity(), ActivityBigPaint.class);
                // threadId is whatever the owner assigned before expand was pressed.
                intent.putExtra(AppConstants.KEY_THREAD_ID, threadId);
                startActivityForResult(intent, REQUEST_PAINT);
                break;

            default:
                // Only color buttons reach this branch, since they and the three handled buttons
                // are the only views given this listener. The old button is un-highlighted first.
                colorViews[selectedIndex].setImageDrawable(createSwatch(colors.get(selectedIndex)));
                for (int i = 0; i < colorIds.length; i++) {
                    // Tapping rb_blue matches i = 1, which saves 1 to preferences, outlines that
                    // button and sets the paint to colors.get(1), #01bafd in the default palette.
                    if (v.getId() == colorIds[i]) {
                        selectedIndex = i;
                        AppPreferences.getInstance(getActivity()).setChooseColor(selectedIndex);
                        colorViews[i].setImageDrawable(createSelectedSwatch(colors.get(i)));
                        paintView.setColor(Color.parseColor(colors.get(i)));
                        break;
                    }
                }
                break;
        }
    }

    /**
     * colors is allocated here, before onViewCreated, where loadColors either appends the defaults
     * to it or replaces it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //list color
        colors = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paint, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //initial paint view
        paintView = (MyPaint) view.findViewById(R.id.view_fragment_paint);
        // Index i in colorIds, colorViews and colors names the same button, so colors must hold at
        // least seven entries. The views are bound here, before loadColors sets drawables on them.
        for (int i = 0; i < colorIds.length; i++) {
            colorViews[i] = (ImageView) view.findViewById(colorIds[i]);
            colorViews[i].setOnClickListener(this);
        }

        loadColors();
        for (int i = 0; i < colorIds.length; i++) {
            if (selectedIndex != i) {
                colorViews[i].setImageDrawable(createSwatch(colors.get(i)));
            } else {
                colorViews[i].setImageDrawable(createSelectedSwatch(colors.get(i)));
            }
        }

        // The three buttons are assigned below; this listener only touches them when a touch
        // starts, after onViewCreated has returned.
        paintView.touchStartListener = new MyPaint.TouchStartListener() {
            @Override
            public void onTouchStart() {
                sendButton.setVisibility(View.VISIBLE);
                clearButton.setVisibility(View.VISIBLE);
                expandButton.setVisibility(View.GONE);
            }
        };

        expandButton = (ImageView) view.findViewById(R.id.im_paint_top);
        expandButton.setOnClickListener(this);

        sendButton = (ImageView) view.findViewById(R.id.im_paint_sent);
        sendButton.setOnClickListener(this);

        clearButton = (ImageView) view.findViewById(R.id.im_clear_paint);
        clearButton.setOnClickListener(this);
    }

    /**
     * interface for call back activity
     */
    public interface PaintListener {
        /**
         * call when image ready to send
         *
         * @param path uri path of image
         */
        public void onImageReady(Uri path);

        /**
         * call when press button sent in paint view
         *
         * @param points  list paint point
         * @param bgResId bg paint view
         */
        public void onPaintSent(ArrayList<PaintPoint> points, int bgResId);
    }

}
