/*
 * Drives the picture through one Matrix that it owns. fitImage rebuilds it to fit and center
 * whenever the bitmap or view size changes. Pinch and double tap scale it around a focus point
 * through zoomBy, and drags translate it. keepInView corrects it after every change and hands it
 * to setImageMatrix. zoom records the scale over the fitted picture so zoomBy can clamp it between
 * 1 and MAX_ZOOM, and both gesture detectors see every touch event.
 */
package com.selvevik.os11.mutitheme.free.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView whose picture fits the view and zooms by pinch (up to 4x) or double tap, and pans
 * by dragging while zoomed.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2.5f;

    /**
     * Changed in place; every change ends in setImageMatrix so the drawn picture follows it.
     */
    private Matrix imageMatrix = new Matrix();
    // zoom over the fitted picture
    private float zoom = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type makes the ImageView draw with imageMatrix instead of its own
        // fitting.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is the change since the last callback, so zoomBy multiplies it
                // into zoom rather than setting it.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            // Example: at zoom 2.5 the factor 1/2.5 brings zoom back to exactly 1; at zoom 1 the
            // factor 2.5 zooms to 2.5.
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // zoomed in goes back to fit, fitted zooms in at the tap
                zoomBy(zoom > 1f ? 1f / zoom : DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distances are the previous position minus the current one, so negating them
                // moves the picture with the finger.
                imageMatrix.postTranslate(-distanceX, -distanceY);
                keepInView();
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Refits on every new bitmap, so the previous picture's zoom and pan do not carry over.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refits on resize; any zoom and pan in effect are lost.
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true claims the whole gesture, which the detectors need in order to see the
        // moves and ups that follow a down.
        return true;
    }

    // Centers the whole picture at zoom 1
    private void fitImage() {
        Drawable drawable = getDrawable();
        // Without a drawable, or before layout, there is nothing to fit; onSizeChanged calls again
        // once the view has a size.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Example: a 1000x2000 view and a 500x500 picture give min(2, 4) = 2, so the picture
        // becomes 1000x1000 and is moved down by 500 to center it.
        float scale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight());
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * scale) / 2,
                (getHeight() - drawable.getIntrinsicHeight() * scale) / 2);
        zoom = 1f;
        setImageMatrix(imageMatrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Example: zoom 3 and factor 2 give min(6, 4) = 4, so the matrix scales by 4/3. Pinching
        // below the fit stops at 1.
        float newZoom = Math.max(1f, Math.min(zoom * factor, MAX_ZOOM));
        imageMatrix.postScale(newZoom / zoom, newZoom / zoom, focusX, focusY);
        zoom = newZoom;
        keepInView();
    }

    // A side smaller than the view is centered; a larger one may not leave a gap at its edges
    private void keepInView() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // Maps the picture's own bounds through the matrix to find where it sits on screen now.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        imageMatrix.mapRect(rect);
        imageMatrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
        setImageMatrix(imageMatrix);
    }

    /**
     * Returns the shift for one axis; in these examples the view size is 1000. A picture at
     * 200..800 fits and gets (1000 - 600) / 2 - 200 = 0. One at 100..2100 gets -100 to close the
     * gap at its start. One at -1500..500 gets 500 to close the gap at its end, and one at
     * -100..1900 gets 0.
     */
    private float offset(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }
}
