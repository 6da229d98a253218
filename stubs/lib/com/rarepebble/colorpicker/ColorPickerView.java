// Stand-in for rarepebble's com.rarepebble.colorpicker.ColorPickerView (not the library): a
// touch colour field. Hue runs across the width; down the height the colour goes from white
// (top) to full saturation (middle) to black (bottom).
package com.rarepebble.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The library's picker combines separate hue-saturation, value, and optional alpha and hex
 * controls; this stub is a single field, and every colour picked by touch is opaque.
 */
public class ColorPickerView extends View {

    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
            Color.MAGENTA, Color.RED};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.RED;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float mid = h / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(new LinearGradient(0, 0, w, 0, HUES, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, paint);
        paint.setShader(new LinearGradient(0, 0, 0, h, new int[] {Color.WHITE, 0xFFFFFF, 0, Color.BLACK},
                new float[] {0, 0.5f, 0.5f, 1}, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, paint);
        paint.setShader(null);

        // A ring where the current colour lies in the field.
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        float y = hsv[1] < 1 ? hsv[1] * mid : mid + (1 - hsv[2]) * mid;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(hsv[0] / 360 * w, y, 12, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = Math.max(0, Math.min(getWidth(), event.getX()));
        float y = Math.max(0, Math.min(getHeight(), event.getY()));
        float mid = getHeight() / 2f;
        float[] hsv = {Math.min(359.9f, x / getWidth() * 360), 1, 1};
        if (y < mid) {
            hsv[1] = y / mid;
        } else {
            hsv[2] = 1 - (y - mid) / mid;
        }
        setColor(Color.HSVToColor(hsv));
        return true;
    }
}
