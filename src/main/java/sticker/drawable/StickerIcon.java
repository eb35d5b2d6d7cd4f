package sticker.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import n.a.a.a.j.v0.touch.StickerTouchHandler;

/**
 * Icon drawn in a circle at one corner (gravity 0..3) of the selected sticker; its touch handler
 * acts on that sticker. The centre starts at (0, 0) and the radius at 30.
 */
public class StickerIcon extends DrawableSticker {
    public float centerX;
    public float centerY;
    /**
     * Also the hit radius, and the drawable is scaled to a 2 * radius square.
     */
    public float radius = 30;
    /**
     * Index into StickerView's corner order: 0 top-left, 1 top-right, 2 bottom-left, 3
     * bottom-right.
     */
    public final int gravity;
    public final String eventName;
    /**
     * StickerView calls this without a null check, so it must be set before the icon can be
     * touched.
     */
    public StickerTouchHandler iconEvent;

    public StickerIcon(Drawable drawable, int gravity, String eventName) {
        super(drawable);
        this.gravity = gravity;
        this.eventName = eventName;
    }

    public void setIconEvent(StickerTouchHandler iconEvent) {
        this.iconEvent = iconEvent;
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
