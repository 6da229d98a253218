/*
 * Carries one sample as public fields set once by the constructor. The two flags tell whoever
 * walks a list of samples whether to begin a fresh stroke or only lift the pen before this point.
 */
package com.selvevik.os11.mutitheme.free.custom.paint;

/**
 * One touch sample of MyPaint. newStroke opens a new path and paint in this colour; moveTo starts
 * a subpath here (finger down) instead of drawing a line to it.
 */
public class PaintPoint {

    public float x;
    public float y;
    public int color;
    public boolean newStroke;
    public boolean moveTo;

    public PaintPoint(float x, float y, int color, boolean newStroke, boolean moveTo) {
        this.x = x;
        this.y = y;
        this.color = color;
        this.newStroke = newStroke;
        this.moveTo = moveTo;
    }
}
