package sticker.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

/**
 * Drawable sticker that can also draw a circle. The centre starts at (0, 0) and the radius at 30.
 */
public class CircleSticker extends DrawableSticker {
    public float centerX;
    public float centerY;
    public float radius = (float) 30;

    public CircleSticker(Drawable drawable) {
        super(drawable);
    }

    public void drawWithCircle(Canvas canvas, Paint paint) {
        // The circle is drawn in plain canvas coordinates, without the sticker matrix, and the
        // sticker is drawn over it.
        canvas.drawCircle(centerX, centerY, radius, paint);
        super.draw(canvas);
    }

    public float getRadius() {
        return radius;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }
}
