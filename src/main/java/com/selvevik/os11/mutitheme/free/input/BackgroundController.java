/*
 * Lets the user tune MainActivity's background image with two vertical seek bars, one for
 * transparency and one for blur. Tapping a bar's label reveals that bar, and a shared two-second
 * timer hides it again. The constructor loads the stored alpha and blur into the bars and applies
 * the alpha at once. Dragging the alpha bar changes the view's alpha live, while blur is applied
 * only on release by decoding the stored wallpaper and blurring it; releasing either bar saves its
 * value to AppPreferences. The context must be a MainActivity whose backgroundView is already set,
 * because the constructor binds views and sets its alpha.
 */
package com.selvevik.os11.mutitheme.free.input;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;

import com.selvevik.os11.mutitheme.free.MainActivity;
import com.selvevik.os11.mutitheme.free.R;
import com.selvevik.os11.mutitheme.free.custom.VerticalSeekBar;
import com.selvevik.os11.mutitheme.free.preferences.AppPreferences;
import com.selvevik.os11.mutitheme.free.util.AppUtils;
import com.selvevik.os11.mutitheme.free.util.BitmapUtils;

/**
 * Both seek bars share one hide timer; each stores its own progress on release.
 */
class BackgroundController implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private MainActivity activity;
    private Context context;
    private VerticalSeekBar alphaSeekBar;
    private VerticalSeekBar blurSeekBar;
    private float alpha;
    private AppPreferences settings;
    private Handler handler;
    /**
     * Hides whichever bar is showing. Removing the remaining queued copies means that when both
     * labels were tapped, one run hides both and the second post never fires.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (alphaSeekBar.getVisibility() == View.VISIBLE) {
                alphaSeekBar.setVisibility(View.GONE);
                alphaSeekBar.startAnimation(AnimationUtils.loadAnimation(context, R.anim.down_right_to_left));
            }
            if (blurSeekBar.getVisibility() == View.VISIBLE) {
                blurSeekBar.setVisibility(View.GONE);
                blurSeekBar.startAnimation(AnimationUtils.loadAnimation(context, R.anim.hide_seekbar_blur));
            }
            handler.removeCallbacks(hideRunnable);
        }
    };

    BackgroundController(Context context) {
        this.context = context;
        this.activity = (MainActivity) context;
        settings = AppPreferences.getInstance(activity);
        // A Handler built this way posts to the constructing thread's looper, so the hide runnable
        // runs where the views were bound.
        handler = new Handler();
        bindSeekBars();
    }

    private void bindSeekBars() {
        alphaSeekBar = (VerticalSeekBar) activity.findViewById(R.id.seekAlpha);
        alphaSeekBar.setOnSeekBarChangeListener(this);
        blurSeekBar = (VerticalSeekBar) activity.findViewById(R.id.seekBlur);
        blurSeekBar.setOnSeekBarChangeListener(this);
        // blur radius 0..24 mapped to progress 0..100
        int blur = settings.getBlurBackground() * 100 / 24;
        if (blur == -1) {
            blurSeekBar.setProgress(0);
        } else blurSeekBar.setProgress(blur);
        // Alpha is stored in 0..1, so a stored 0.5 sets progress 50 and the view's alpha to 0.5.
        alphaSeekBar.setProgress((int) (settings.getAlphaBackground() * 100));
        activity.backgroundView.setAlpha(settings.getAlphaBackground());
        activity.findViewById(R.id.tv_alpha).setOnClickListener(this);
        activity.findViewById(R.id.tv_blur).setOnClickListener(this);
    }

    private void applyBlur(int radius) {
        final String path = settings.getWallpaperUri();
        // With no wallpaper path, the blur is saved but the image is left as it is. As in
        // AppUtils.applyBackground, a path containing "bg.jpg" is the theme's asset, any other a
        // file.
        if (!path.isEmpty()) {
            Bitmap mutableBitmap = path.contains("bg.jpg") ? AppUtils.loadAsset(context, path) : BitmapUtils.decodeFile(path);
            // The blurred result replaces the image, so each release blurs a fresh decode of the
            // wallpaper, not the previously blurred bitmap.
            mutableBitmap = BitmapUtils.blurBitmap(context, mutableBitmap, radius);
            activity.backgroundView.setImageBitmap(mutableBitmap);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_alpha:
                // A tap while the bar is already showing does nothing and does not restart the
                // hide timer.
                if (alphaSeekBar.getVisibility() == View.GONE) {
                    alphaSeekBar.setVisibility(View.VISIBLE);
                    alphaSeekBar.startAnimation(AnimationUtils.loadAnimation(context, R.anim.show_seekbar_alpha));
                    handler.postDelayed(hideRunnable, 2000);
                }
                break;
            case R.id.tv_blur:
                if (blurSeekBar.getVisibility() == View.GONE) {
                    blurSeekBar.setVisibility(View.VISIBLE);
                    blurSeekBar.startAnimation(AnimationUtils.loadAnimation(context, R.anim.up_right_to_left));
                    handler.postDelayed(hideRunnable, 2000);
                }
                break;
        }
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int i, boolean b) {
        // Clamped to 0..100. Only the alpha bar applies it live.
        if (i < 0) alpha = 0;
        else if (i > 100) alpha = 100;
        else alpha = i;
        if (seekBar.getId() == R.id.seekAlpha) {
            // Progress 40 gives alpha 0.4; the blur bar's progress is only read on release.
            activity.backgroundView.setAlpha(alpha / 100);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Cancels the pending hide so the bar stays up while it is dragged.
        handler.removeCallbacks(hideRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.seekBlur) {
            // Progress 0..100 becomes a radius of 1..25; for example, progress 50 gives 50*24/100
            // = 12, plus 1, which is 13.
            int radius = (int) (seekBar.getProgress() * (24F) / 100) + 1;
            settings.setBlurBackground(radius);
            applyBlur(radius);
        } else
            settings.setAlphaBackground(seekBar.getProgress() / 100f);
        // The bar hides two seconds after release.
        handler.postDelayed(hideRunnable, 2000);
    }
}
