/*
 * A drawing view that records every touch point so the drawing can later be played back or erased
 * point by point. Strokes live in two parallel lists, paths and paints, and onDraw draws each path
 * with the paint of the same index; points holds the same drawing as PaintPoints marking where
 * colour runs and lifts begin. replay and rewind rebuild those lists from points on a Handler
 * every 20 ms, and a second finger wipes everything and shows a heart background after half a
 * second.
 */
package com.selvevik.os11.mutitheme.free.custom.paint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selvevik.os11.mutitheme.free.R;

import java.util.ArrayList;

public class MyPaint extends View implements View.OnTouchListener {
    /**
     * Replay source: each entry carries x, y, colour, whether it opens a new paint, and whether it
     * is a moveTo rather than a lineTo.
     */
    public ArrayList<PaintPoint> points;
    /**
     * Resource shown behind the strokes; 0 means plain black, as setBackground applies.
     */
    public int backgroundRes;
    public TouchStartListener touchStartListener;

    private ArrayList<Path> paths;
    private ArrayList<Paint> paints;
    private int color;

    private boolean touchActive;
    private boolean multiTouch;
    /**
     * Set by setColor once a stroke exists, so the next touch-down can open a new path in the new
     * colour.
     */
    private boolean colorChanged;

    /**
     * Index into points of the next point replay draws; shared with its posted Runnable.
     */
    private int drawIndex;

    public MyPaint(Context context) {
        super(context);
        init();
    }

    public MyPaint(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyPaint(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private Paint createPaint(int color) {
        Paint paint = new Paint();

        paint.setColor(color);
        paint.setStrokeWidth(5f);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        return paint;
    }

    private void init() {
        setBackgroundColor(Color.BLACK);
        touchActive = true;
        paths = new ArrayList<>();
        points = new ArrayList<>();
        paints = new ArrayList<>();
        this.setOnTouchListener(this);
    }

    public void clearStrokes() {
        paths.clear();
        paints.clear();
        invalidate();
    }

    // Redraws the recorded points one by one, every 20 ms
    public void replay(final int background, final ReplayListener callback) {
        setBackground(background);

        // Clearing first means replay rebuilds every path from points alone.
        clearStrokes();

        drawIndex = 0;
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (drawIndex < points.size()) {
                    // The first point, and each point that opened a new colour, gets its own paint
                    // and path.
                    if (drawIndex == 0 || points.get(drawIndex).newStroke) {
                        paints.add(createPaint(points.get(drawIndex).color));
                        paths.add(new Path());
                    }

                    // Touch-down points are moveTo points, so each finger lift leaves a gap
                    // instead of a joining line.
                    if (!(drawIndex == 0) && !points.get(drawIndex).moveTo) {
                        paths.get(paths.size() - 1).lineTo(points.get(drawIndex).x, points.get(drawIndex).y);
                    } else {
                        paths.get(paths.size() - 1).moveTo(points.get(drawIndex).x, points.get(drawIndex).y);
                    }

                    invalidate();

                    drawIndex++;

                    // One point per 20 ms: 500 points take about ten seconds before
                    // onReplayFinished is called.
                    handler.postDelayed(this, 20);
                } else {
                    handler.removeCallbacks(this);
                    callback.onReplayFinished();
                }
            }
        }, 20);
    }

    // Erases the drawing point by point from its start, rebuilding the paths each step
    public void rewind() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (points.size() > 0) {
                    paths.clear();

                    // When the first remaining point opened a colour, the first paint is dropped
                    // as well.
                    if (points.get(0).newStroke) {paints.remove(0);}

                    // Paths are rebuilt from all remaining points each tick; the first point
                    // always starts a path with moveTo.
                    for (int i = 0; i < points.size(); i++) {
                        if ((i == 0) || points.get(i).newStroke) {
                            Path p = new Path();

                            p.moveTo(points.get(i).x, points.get(i).y);
                            paths.add(p);
                        } else {
                            if (points.get(i).moveTo) {
                                paths.get(paths.size() - 1).moveTo(points.get(i).x, points.get(i).y);
                            } else {
                                paths.get(paths.size() - 1).lineTo(points.get(i).x, points.get(i).y);
                            }
                        }
                    }

                    invalidate();

                    // Dropping the oldest point after drawing makes the drawing shrink from its
                    // start: 300 points take about 300 ticks of 20 ms.
                    points.remove(0);

                    handler.postDelayed(this, 20);
                } else {
                    paints.clear();
                    paths.clear();
                    invalidate();

                    setBackground(0);

                    handler.removeCallbacks(this);
                }
            }
        }, 20);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // paths must hold at least as many entries as paints, since each paint is paired with the
        // path of the same index.
        if (paints.size() > 0) {
            for (int i = 0; i < paints.size(); i++) {
                canvas.drawPath(paths.get(i), paints.get(i));
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (touchActive) {
            float x = event.getX();
            float y = event.getY();

            // Masking the action lets second-finger events arrive as POINTER_DOWN and POINTER_UP.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    touchStartListener.onTouchStart();
                    // The first stroke gets its path and paint here, in the current colour.
                    if (paints.size() == 0) {
                        paths.add(new Path());
                        paints.add(createPaint(color));
                    }
                    boolean newStroke = false;
                    multiTouch = false;
                    // A new path opens only when the colour really differs from the last paint's,
                    // so picking the same colour again keeps the current stroke.
                    if (colorChanged && paints.get(paints.size() - 1).getColor() != color) {
                        newStroke = true;
                        colorChanged = false;
                        paths.add(new Path());
                        paints.add(createPaint(color));
                    }

                    paths.get(paths.size() - 1).moveTo(x, y);
                    // Touch-down points are stored as moveTo, and as newStroke only when a new
                    // paint opened.
                    points.add(new PaintPoint(x, y, color, newStroke, true));

                    break;
                case MotionEvent.ACTION_MOVE:
                    // After a second finger goes down, moves are ignored until the next touch-down
                    // clears multiTouch.
                    if (!multiTouch && paths.size() > 0) {
                        paths.get(paths.size() - 1).lineTo(x, y);
                        points.add(new PaintPoint(x, y, color, false, false));
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger clears the drawing and shows the heart background
                    multiTouch = true;
                    final Handler handler = new Handler();
                    // The wipe waits 500 ms, then clears paths, paints and points, so nothing of
                    // this drawing can be replayed.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            paths.clear();
                            paints.clear();
                            points.clear();
                            invalidate();

                            backgroundRes = R.drawable.ic_heart;
                            setBackgroundResource(R.drawable.ic_heart);
                            handler.removeCallbacks(this);
                        }
                    }, 500);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting one of several fingers opens a fresh path and paint in the current
                    // colour.
                    paths.add(new Path());
                    paints.add(createPaint(color));
                    break;
                default:
                    break;
            }

            invalidate();
        }

        // All events are consumed, even with touch switched off.
        return true;
    }

    public void setArrPointPaint(ArrayList<PaintPoint> path) {
        points.clear();
        // A null list leaves points empty.
        if (path != null) points.addAll(path);
    }

    public void setBackground(int background) {
        backgroundRes = background;

        if (background != 0) {
            setBackgroundResource(background);
        } else setBackgroundColor(Color.BLACK);
    }

    public void setColor(int color) {
        this.color = color;

        // Before any stroke exists no flag is needed, as the first touch-down creates its paint in
        // the current colour.
        if (paints.size() != 0) colorChanged = true;
    }

    public void setTouchActive(boolean touchActive) {
        this.touchActive = touchActive;
    }

    public interface ReplayListener {
        void onReplayFinished();
    }

    public interface TouchStartListener {
        void onTouchStart();
    }
}
