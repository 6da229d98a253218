/*
 * Wraps a ScrollView so that one registered listener hears of scrolling: each scroll change passes
 * on the new vertical offset, and each finger lift is reported as a stop. With no listener set,
 * both events reach only the ScrollView itself.
 */
package com.selvevik.os11.mutitheme.free.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollViewExt extends ScrollView {
    private ScrollListener scrollListener = null;

    public ScrollViewExt(Context context) {
        super(context);
    }

    public ScrollViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewExt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrolled(t);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // This fires when the finger leaves, even if a fling keeps the view moving afterwards;
            // the event still reaches the superclass below.
            case MotionEvent.ACTION_UP:
                if (scrollListener != null) {
                    scrollListener.onScrollStopped();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void setScrollViewListener(ScrollListener scrollViewListener) {
        this.scrollListener = scrollViewListener;
    }

    public static interface ScrollListener {
        void onScrolled(int t);
        void onScrollStopped();
    }
}
