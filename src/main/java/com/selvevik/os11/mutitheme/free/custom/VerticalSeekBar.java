/*
 * Stands a horizontal SeekBar upright by swapping its measured sides and rotating its canvas, and
 * replaces the stock touch handling with its own. That handling maps the finger's height to
 * progress and reports start, change and stop to one stored listener. Progress runs from 0 at the
 * bottom to max at the top, and setProgressAndThumb moves the bar and redraws the thumb from code.
 */
package com.selvevik.os11.mutitheme.free.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
    /**
     * Last value reported to the listener, so a move that lands on the same value is not reported
     * twice.
     */
    private int lastProgress = 0;
    /**
     * Kept here instead of in the superclass, so only this class's touch code ever calls it.
     */
    private OnSeekBarChangeListener changeListener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public synchronized int getMaximum(){
        return getMax();
    }

    @Override
    protected void onDraw(Canvas c) {
        // Draw the horizontal seek bar rotated to stand upright
        c.rotate(-90);
        // After turning -90 degrees the drawing lies outside the view; shifting by the height
        // moves it back in.
        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width and height are swapped because the bar is drawn rotated
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The superclass measured with swapped specs, so its width is the upright bar's height;
        // swapping again reports the upright size.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Hands the superclass swapped sizes so it lays out the track along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int iValue;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                changeListener.onStartTrackingTouch(this);
                // A drag reports a change from where the bar stands now, which setProgress may
                // have moved since the last drag.
                lastProgress = getProgress();
                setPressed(true);
                setSelected(true);
                break;
            case MotionEvent.ACTION_MOVE:
                super.onTouchEvent(event);

                // Maps the finger's y to progress and flips it so the top is max: with max 100 and
                // height 400, y = 100 gives 25, then 75.
                iValue = (int) ((getMax()) * (event.getY()) / getHeight());
                iValue = getMax() - iValue;

                // A finger dragged above or below the view yields values past either end; these
                // clamp to 0 and max.
                if (iValue < 0) iValue = 0;
                if (iValue > getMax()) iValue = getMax();

                setProgress(iValue);

                if (iValue != lastProgress) {
                    lastProgress = iValue;
                    changeListener.onProgressChanged(this, iValue, true);
                }
                // Rerunning the size logic makes the superclass recompute the thumb position for
                // the new progress.
                onSizeChanged(getWidth(), getHeight(), 0, 0);

                setPressed(true);
                setSelected(true);
                break;
            case MotionEvent.ACTION_UP:
                changeListener.onStopTrackingTouch(this);
                setPressed(false);
                setSelected(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                super.onTouchEvent(event);
                setPressed(false);
                setSelected(false);
                break;
        }

        // Every event is consumed while enabled, so the parent never receives the drag.
        return true;
    }

    public synchronized void setMaximum(int maximum) {
        setMax(maximum);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener onChangeListener) {
        changeListener = onChangeListener;
    }

    public synchronized void setProgressAndThumb(int iValue){
        // The expression reduces to iValue: with max 100 and iValue 30 it is 100 - 70 = 30.
        setProgress(getMax() - (getMax() - iValue));

        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
