// Stand-in for QuadFlask colorpicker's ColorPickerView: the library is not served. This small view
// draws a wheel of colour dots (hue around, saturation outwards, `density` rings) above a
// brightness strip; a touch picks the dot (or the brightness) under the finger.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends View {

    /** FLOWER: dots grow towards the rim; CIRCLE: all dots the same size. */
    public enum WHEEL_TYPE {
        FLOWER,
        CIRCLE
    }

    private final List<OnColorSelectedListener> listeners = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint stripPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;

    private WHEEL_TYPE wheelType = WHEEL_TYPE.FLOWER;
    private int density = 10;
    private float hue;
    private float saturation;
    private float value = 1f;
    private int selectedColor = Color.WHITE;
    private boolean draggingStrip;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = context.getResources().getDisplayMetrics().density;
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(2 * dp);
    }

    /** Used by the stand-in dialog builder. */
    public void setInitialColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hue = hsv[0];
        saturation = hsv[1];
        value = hsv[2];
        selectedColor = color;
        invalidate();
    }

    /** Used by the stand-in dialog builder. */
    public void setWheelType(WHEEL_TYPE wheelType) {
        this.wheelType = wheelType == null ? WHEEL_TYPE.FLOWER : wheelType;
        invalidate();
    }

    /** Number of rings of dots, at least 2. Used by the stand-in dialog builder. */
    public void setDensity(int density) {
        this.density = Math.max(2, density);
        invalidate();
    }

    /** Used by the stand-in dialog builder. */
    public void addOnColorSelectedListener(OnColorSelectedListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /** The colour picked last, or the initial colour. Used by the stand-in dialog builder. */
    public int getSelectedColor() {
        return selectedColor;
    }

    // ---- geometry ----

    private float stripHeight() {
        return 32 * dp;
    }

    private float gap() {
        return 12 * dp;
    }

    private float wheelSize() {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom() - stripHeight() - gap();
        return Math.max(0, Math.min(w, h));
    }

    private float centerX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float centerY() {
        return getPaddingTop() + wheelSize() / 2f;
    }

    private float ringSpacing() {
        return wheelSize() / 2f / (density - 0.5f);
    }

    private float stripTop() {
        return getPaddingTop() + wheelSize() + gap();
    }

    private static int dotsOnRing(int ring) {
        return ring == 0 ? 1 : 6 * ring;
    }

    private float dotRadius(int ring) {
        float spacing = ringSpacing();
        if (wheelType == WHEEL_TYPE.CIRCLE) {
            return spacing * 0.42f;
        }
        return spacing * (0.25f + 0.3f * ring / (density - 1f));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = (int) (280 * dp);
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? wanted + getPaddingLeft() + getPaddingRight()
                : MeasureSpec.getSize(widthMeasureSpec);
        int wheel = width - getPaddingLeft() - getPaddingRight();
        int height = resolveSize(wheel + (int) (stripHeight() + gap()) + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        if (wheelSize() <= 0) {
            return;
        }
        float cx = centerX();
        float cy = centerY();
        float spacing = ringSpacing();
        float[] hsv = new float[3];
        int nearestRing = Math.round(saturation * (density - 1));
        int nearestDot = nearestDot(nearestRing, hue);
        float markX = cx;
        float markY = cy;
        float markR = dotRadius(nearestRing);
        for (int ring = 0; ring < density; ring++) {
            int dots = dotsOnRing(ring);
            float radius = ring * spacing;
            for (int i = 0; i < dots; i++) {
                double angle = 2 * Math.PI * i / dots;
                float x = cx + (float) (radius * Math.cos(angle));
                float y = cy - (float) (radius * Math.sin(angle));
                hsv[0] = (float) Math.toDegrees(angle);
                hsv[1] = ring / (density - 1f);
                hsv[2] = value;
                dotPaint.setColor(Color.HSVToColor(hsv));
                canvas.drawCircle(x, y, dotRadius(ring), dotPaint);
                if (ring == nearestRing && i == nearestDot) {
                    markX = x;
                    markY = y;
                }
            }
        }
        markPaint.setColor(value > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(markX, markY, markR + 2 * dp, markPaint);

        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = stripTop();
        hsv[0] = hue;
        hsv[1] = saturation;
        hsv[2] = 1f;
        stripPaint.setShader(new LinearGradient(left, 0, right, 0, Color.BLACK, Color.HSVToColor(hsv),
                Shader.TileMode.CLAMP));
        canvas.drawRect(left, top, right, top + stripHeight(), stripPaint);
        float knobX = left + value * (right - left);
        markPaint.setColor(value > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawRect(knobX - 3 * dp, top - 2 * dp, knobX + 3 * dp, top + stripHeight() + 2 * dp, markPaint);
    }

    private static int nearestDot(int ring, float hueDegrees) {
        int dots = dotsOnRing(ring);
        return Math.round(hueDegrees / 360f * dots) % dots;
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (wheelSize() <= 0) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                draggingStrip = y >= stripTop() - gap() / 2;
                pick(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                pick(x, y);
                return true;
            case MotionEvent.ACTION_UP:
                pick(x, y);
                for (OnColorSelectedListener listener : new ArrayList<>(listeners)) {
                    listener.onColorSelected(selectedColor);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void pick(float x, float y) {
        if (draggingStrip) {
            float left = getPaddingLeft();
            float right = getWidth() - getPaddingRight();
            value = Math.max(0f, Math.min(1f, (x - left) / Math.max(1f, right - left)));
        } else {
            float dx = x - centerX();
            float dy = centerY() - y;
            int ring = Math.min(density - 1, Math.round((float) Math.hypot(dx, dy) / ringSpacing()));
            float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
            if (angle < 0) {
                angle += 360f;
            }
            int dots = dotsOnRing(ring);
            hue = ring == 0 ? 0f : nearestDot(ring, angle) * 360f / dots;
            saturation = ring / (density - 1f);
        }
        // Color.HSVToColor with no alpha argument gives an opaque colour, so any alpha in the
        // initial colour is dropped from the first touch on, whereas the library keeps an alpha
        // value in the selected colour.
        selectedColor = Color.HSVToColor(new float[] {hue, saturation, value});
        invalidate();
    }
}
