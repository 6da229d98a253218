/*
 * Fills a RelativeLayout with 15 snowflake images at random places and animates them on a Handler
 * every 50 ms. Each tick moves every flake, changes its transparency and, once it leaves the
 * screen, puts it back at a random spot with a new tilt. Positions are held as left and top
 * margins in parallel arrays indexed by flake. The animation starts as soon as the layout is
 * constructed, and stop removes the pending tick.
 */
package com.selvevik.os11.mutitheme.free.custom.paint;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selvevik.os11.mutitheme.free.R;

import java.util.Random;

public class SnowfallLayout extends RelativeLayout {
    private int screenWidth;
    private int screenHeight;

    private int[] tops;
    private int[] lefts;
    /**
     * One tilt value reused for whichever flake is being placed; it is read only right after it is
     * set.
     */
    private int angle;
    private float[] alphas;

    private ImageView[] flakes;
    private RelativeLayout.LayoutParams[] flakeParams;

    private Handler handler;
    /**
     * One flag for all flakes, so whichever flake crosses alpha 0 or 1 flips the fade direction of
     * the rest too.
     */
    private boolean fadingOut;
    private Random random;
    // Moves every flake down and right, fades it, and respawns it once it leaves the screen
    private Runnable animator = new Runnable() {
        @Override
        public void run() {
            int diff = 6;
            for (int i = 0; i < flakes.length; i++) {
                // Each tick moves a flake 5 px down and 6 px right, about 100 px down per second.
                tops[i] += (diff - 1);
                lefts[i] += diff;
                if (!fadingOut) {
                    // At 0.02 per tick, fading from 1 to 0 takes about 50 ticks, or 2.5 seconds.
                    alphas[i] -= 0.02;
                    if (alphas[i] <= 0) fadingOut = true;
                } else {
                    alphas[i] += 0.02;
                    if (alphas[i] >= 1) fadingOut = false;
                }
                // Leaving by the bottom or right edge respawns the flake fully opaque.
                if (tops[i] >= screenHeight || lefts[i] >= screenWidth) {
                    // The flake's size is subtracted so it lands fully on screen: with a
                    // 1080-pixel width and a 100-pixel flake, left falls in 0 to 979.
                    tops[i] = random.nextInt((int) (screenHeight - getResources().getDimension(R.dimen.size_image)));
                    alphas[i] = 1;
                    lefts[i] = random.nextInt((int) (screenWidth - getResources().getDimension(R.dimen.size_image)));
                    // Respawned flakes tilt between -20 and 19 degrees, while initial ones use -15
                    // to 14.
                    angle = random.nextInt(20 * 2) - 20;
                    flakes[i].setRotation(angle);
                }

                flakeParams[i].setMargins(lefts[i], tops[i], 0, 0);
                flakes[i].setAlpha(alphas[i]);
                // Reapplying the params makes the layout place the flake at its updated margins.
                flakes[i].setLayoutParams(flakeParams[i]);
            }
            // The loop reschedules itself until stop removes it.
            handler.postDelayed(this, 50);
        }
    };

    public SnowfallLayout(Context context) {
        super(context);
        initFlakes(context);
    }

    public SnowfallLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFlakes(context);
    }

    public SnowfallLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFlakes(context);
    }

    private void initFlakes(Context context) {
        flakes = new ImageView[15];
        tops = new int[flakes.length];
        lefts = new int[flakes.length];
        alphas = new float[flakes.length];
        flakeParams = new RelativeLayout.LayoutParams[flakes.length];

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        handler = new Handler();
        random = new Random();
        for (int i = 0; i < flakes.length; i++) {
            alphas[i] = 1;

            flakeParams[i] = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.size_image), (int) getResources().getDimension(R.dimen.size_image));

            angle = random.nextInt(15 * 2) - 15;
            lefts[i] = random.nextInt((int) (screenWidth - getResources().getDimension(R.dimen.size_image)));
            tops[i] = random.nextInt((int) (screenHeight - getResources().getDimension(R.dimen.size_image)));

            flakes[i] = new ImageView(context);
            flakes[i].setImageResource(R.drawable.icon_snowflake);
            flakeParams[i].setMargins(lefts[i], tops[i], 0, 0);
            flakes[i].setLayoutParams(flakeParams[i]);
            flakes[i].setRotation(angle);

            addView(flakes[i]);
        }

        start();
    }

    public void start() {
        // Removing first keeps a second start from running two loops at once.
        handler.removeCallbacks(animator);
        handler.post(animator);
    }

    public void stop() {
        handler.removeCallbacks(animator);
    }
}
