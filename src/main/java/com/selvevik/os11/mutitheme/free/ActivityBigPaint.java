/*
 * Runs a drawing screen with a seven-swatch palette. The palette comes from a JSON list in
 * preferences, or from seven defaults when that string is empty, and the selected index is also
 * restored from preferences. Tapping a swatch makes it the pen color and draws it with an outline
 * while the others stay filled. A long press opens a picker overlay whose Done replaces that
 * swatch's color and saves the whole list. The paint view's touch-start callback reveals clear and
 * send. Send renders the canvas to a PNG and returns its path as the "data" extra with RESULT_OK;
 * every other exit returns RESULT_CANCELED.
 */
package com.selvevik.os11.mutitheme.free;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvevik.os11.mutitheme.free.constants.AppConstants;
import com.selvevik.os11.mutitheme.free.custom.paint.MyPaint;
import com.selvevik.os11.mutitheme.free.database.ConversationDao;
import com.selvevik.os11.mutitheme.free.preferences.AppPreferences;
import com.selvevik.os11.mutitheme.free.model.Conversation;
import com.rarepebble.colorpicker.ColorPickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ActivityBigPaint extends Activity implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Same value as the default passed to getLongExtra(KEY_THREAD_ID, -1). bindViews skips the
     * conversation header only when threadId equals it.
     */
    public static long noThreadId = -1;
    /**
     * colorViews, colorViewIds and colors are parallel: index i of each describes the same swatch.
     * bindViews reads colors.get(i) for all seven ids, so a stored palette must hold at least
     * seven entries.
     */
    private ImageView[] colorViews = new ImageView[7];
    private int[] colorViewIds = new
            int[]{R.id.im_color_1, R.id.im_color_2, R.id.im_color_3, R.id.im_color_4, R.id.im_color_5,
            R.id.im_color_6, R.id.im_color_7};
    private ArrayList<String> colors;
    /**
     * Read from preferences with no range check; it indexes colors and colorViews directly, so it
     * has to stay within 0..6.
     */
    private int selectedIndex;
    private AppPreferences settings;
    private MyPaint paintView;
    private long threadId;
    private RelativeLayout pickColorLayout;
    private ColorPickerView colorPicker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_paint);

        settings = AppPreferences.getInstance(this);
        String jsonColors = settings.getColorsJson();
        colors = new ArrayList<>();
        // An empty stored string means no palette has been saved yet. The defaults are not written
        // back; they reach preferences only when saveColor first runs.
        if (jsonColors.isEmpty()) {
            colors.add("#ed1b24");
            colors.add("#01bafd");
            colors.add("#ff7e00");
            colors.add("#0bff01");
            colors.add("#fffc00");
            colors.add("#ff00fc");
            colors.add("#ffffff");
        } else {
            Type type = new TypeToken<List<String>>() {
            }.getType();
            // Gson builds an ArrayList for a List type. A mutable list is needed because saveColor
            // replaces entries in place.
            colors = new Gson().fromJson(jsonColors, type);
        }
        selectedIndex = settings.getChooseColor();

        // Square drawing area: screen width minus margins
        RelativeLayout box = (RelativeLayout) findViewById(R.id.rl_big_paint);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) box.getLayoutParams();
        int width = getResources().getDisplayMetrics().widthPixels;
        float dp_size = getResources().getDimension(R.dimen._40dp);
        // Only the height is set here; the width comes from the layout. For example, a 1080 px
        // wide screen with the dimension resolving to 120 px gives a 960 px tall box.
        params.height = (int) (width - dp_size);
        box.setLayoutParams(params);

        paintView = (MyPaint) findViewById(R.id.view_big_paint);
        // The callback uses clearButton and sendButton, which bindViews assigns later in onCreate.
        // That is before any touch can be delivered, so the fields are set by the time it fires.
        paintView.touchStartListener = new MyPaint.TouchStartListener() {
            @Override
            public void onTouchStart() {
                clearButton.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.VISIBLE);
            }
        };
        Intent intent = getIntent();
        if (intent != null) {
            // The pen starts in the selected swatch's color. A missing thread extra leaves
            // threadId at -1, which equals noThreadId.
            paintView.setColor(Color.parseColor(colors.get(selectedIndex)));
            threadId = intent.getLongExtra(AppConstants.KEY_THREAD_ID, -1);
        }

        bindViews();
    }

    /**
     * The filled builders mark unselected swatches and the stroked builders (10 px outline) mark
     * the selected one. Each pair takes either a hex string or an int color, and every swatch is a
     * square of size_pick_paint.
     */
    private GradientDrawable createFilledSwatch(String sColor) {
        GradientDrawable border = new GradientDrawable();
        border.setShape(GradientDrawable.RECTANGLE);
        border.setColor(Color.parseColor(sColor));
        border.setSize((int) getResources().getDimension(R.dimen.size_pick_paint), (int) getResources().getDimension(R.dimen.size_pick_paint));
        return border;
    }

    private GradientDrawable createFilledSwatchFromColor(int color) {
        GradientDrawable border = new GradientDrawable();
        border.setShape(GradientDrawable.RECTANGLE);
        border.setColor(color);
        border.setSize((int) getResources().getDimension(R.dimen.size_pick_paint), (int) getResources().getDimension(R.dimen.size_pick_paint));
        return border;
    }

    private GradientDrawable createStrokedSwatch(String sColor) {
        GradientDrawable border = new GradientDrawable();
        border.setShape(GradientDrawable.RECTANGLE);
        border.setStroke(10, Color.parseColor(sColor));
        border.setSize((int) getResources().getDimension(R.dimen.size_pick_paint), (int) getResources().getDimension(R.dimen.size_pick_paint));
        return border;
    }

    private GradientDrawable createStrokedSwatchFromColor(int color) {
        GradientDrawable border = new GradientDrawable();
        border.setShape(GradientDrawable.RECTANGLE);
        border.setStroke(10, color);
        border.setSize((int) getResources().getDimension(R.dimen.size_pick_paint), (int) getResources().getDimension(R.dimen.size_pick_paint));
        return border;
    }

    /**
     * The swatch picked by the last long press; tv_done and saveColor write to this slot. It is 0
     * until a long press sets it.
     */
    private int editIndex;

    private void bindViews() {
        if (threadId != noThreadId) {
            Conversation conversation = new ConversationDao().getConversation(threadId);
            ImageView avatar = (ImageView) findViewById(R.id.im_paint_title);
            // With no photo URI, a default contact icon is shown; with no contact name, the raw
            // address is used as the title.
            if (conversation.getPhotoUri().isEmpty()) {
                avatar.setImageResource(R.drawable.ic_contact_dark);
            } else {
                avatar.setImageURI(Uri.parse(conversation.getPhotoUri()));
            }

            TextView title = (TextView) findViewById(R.id.tv_paint_title);
            if (conversation.getContactName().isEmpty()) {
                title.setText(conversation.getAddress());
            } else {
                title.setText(conversation.getContactName());
            }
        }

        for (int i = 0; i < colorViewIds.length; i++) {
            colorViews[i] = (ImageView) findViewById(colorViewIds[i]);
            colorViews[i].setOnClickListener(this);
            colorViews[i].setOnLongClickListener(this);
            // Exactly one swatch, the one at selectedIndex, gets the stroked drawable; the six
            // others are filled.
            if (i != selectedIndex) {
                colorViews[i].setImageDrawable(createFilledSwatch(colors.get(i)));
            } else {
                colorViews[i].setImageDrawable(createStrokedSwatch(colors.get(i)));
            }
        }

        ImageView done = (ImageView) findViewById(R.id.im_paint_done);
        done.setOnClickListener(this);

        // The color picker overlay swallows all touches behind it
        pickColorLayout = (RelativeLayout) findViewById(R.id.rl_pick_color);
        pickColorLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        colorPicker = (ColorPickerView) findViewById(R.id.colorPicker);
        TextView done_pick = (TextView) findViewById(R.id.tv_done);
        done_pick.setOnClickListener(this);

        TextView cancel_pick = (TextView) findViewById(R.id.tv_cancel);
        cancel_pick.setOnClickListener(this);

        clearButton = (ImageView) findViewById(R.id.im_clear_paint);
        clearButton.setOnClickListener(this);

        sendButton = (ImageView) findViewById(R.id.im_paint_sent);
        sendButton.setOnClickListener(this);
    }

    private ImageView clearButton;
    private ImageView sendButton;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_paint_done: {
                setResult(RESULT_CANCELED);
                finish();
                break;
            }
            case R.id.im_clear_paint: {
                // Clearing wipes the background, strokes and point list. Clear is then removed
                // from the layout (GONE) and send is hidden but keeps its space (INVISIBLE), until
                // the next touch start shows both again.
                paintView.setBackground(0);
                paintView.clearStrokes();
                paintView.setArrPointPaint(null);
                clearButton.setVisibility(View.GONE);
                sendButton.setVisibility(View.INVISIBLE);
                break;
            }
            case R.id.im_paint_sent: {
                // The app's own Pictures folder, so clearing it below removes only earlier drawings.
                String dir = Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + File.separator + "Pictures";
                // The name is the current millisecond count plus ".png", so each send gets a fresh
                // file name.
                String fileName = dir + "/" + System.currentTimeMillis() + ".png";

                File direct = new File(dir);

                // When the folder already exists, every file in it is deleted before the new one
                // is written. Only the latest drawing survives, and a path returned by an earlier
                // send no longer points to a file.
                if (!direct.exists()) {
                    direct.mkdirs();
                } else {
                    String[] fileNames = direct.list();
                    for (String name : fileNames) {
                        new File(direct, name).delete();
                    }
                }
                try {
                    FileOutputStream out = new FileOutputStream(fileName);
                    Bitmap bitmap = captureView(paintView);
                    // compress reports failure by returning false rather than throwing. The stream
                    // is closed first, then the false result is turned into an IOException so it
                    // takes the same cancel path as a write error.
                    boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                    if (!written) {
                        throw new IOException("PNG not written: " + fileName);
                    }
                } catch (IOException e) {
                    // No file to hand on: the caller gets a cancel, not a path.
                    e.printStackTrace();
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
                }

                Intent intent = new Intent();
                // The extra holds the absolute path of the PNG just written.
                intent.putExtra("data", fileName);
                setResult(RESULT_OK, intent);
                finish();
                break;
            }

            case R.id.tv_done: {
                // The edited swatch keeps its selected or unselected look. Only when it is the
                // selected one does the pen color change as well.
                if (editIndex != selectedIndex) {
                    colorViews[editIndex].setImageDrawable(createFilledSwatchFromColor(colorPicker.getColor()));
                } else {
                    colorViews[editIndex].setImageDrawable(createStrokedSwatchFromColor(colorPicker.getColor()));
                    paintView.setColor(colorPicker.getColor());
                }
                // Saving runs after the swatch is redrawn, and it stores the picker color with its
                // alpha dropped.
                saveColor(colorPicker.getColor());

                pickColorLayout.setVisibility(View.GONE);
                break;
            }
            case R.id.tv_cancel: {
                pickColorLayout.setVisibility(View.GONE);
                break;
            }
            default: {
                // Swatch taps land here. The old selection is redrawn filled first, then the
                // tapped index becomes selected, is saved to preferences, is outlined and sets the
                // pen color.
                colorViews[selectedIndex].setImageDrawable(createFilledSwatch(colors.get(selectedIndex)));
                for (int i = 0; i < colorViews.length; i++) {
                    if (v.getId() == colorViewIds[i]) {
                        selectedIndex = i;
                        settings.setChooseColor(selectedIndex);
                        colorViews[i].setImageDrawable(createStrokedSwatch(colors.get(i)));
                        paintView.setColor(Color.parseColor(colors.get(i)));
                        break;
                    }
                }
            }
        }
    }

    private void saveColor(int value) {
        // The mask drops the alpha byte, so 0xFF12AB34 becomes "#12AB34". Stored colors are
        // therefore always six-digit hex, which Color.parseColor reads back as opaque. Removing
        // and then inserting at editIndex keeps the list at seven entries, and the whole list is
        // then re-serialized.
        String sColor = String.format("#%06X", 0xFFFFFF & value);
        colors.remove(editIndex);
        colors.add(editIndex, sColor);
        Gson gson = new Gson();
        String json = gson.toJson(colors);
        settings.setColorsJson(json);
    }

    /**
     * The bitmap matches the view's current size, so the view must already be laid out.
     * Bitmap.createBitmap throws when the width or height is zero, and send only becomes visible
     * after a touch on the laid-out view.
     */
    public Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean onLongClick(View v) {
        for (int i = 0; i < colorViewIds.length; i++) {
            if (colorViewIds[i] == v.getId()) {
                editIndex = i;
                colorPicker.setColor(Color.parseColor(colors.get(i)));
                pickColorLayout.setVisibility(View.VISIBLE);
                break;
            }
        }
        return true;
    }
}
