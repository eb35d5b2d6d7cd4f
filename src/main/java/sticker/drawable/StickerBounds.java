/*
 * Computes the axis-aligned box around a flat array of x,y pairs, as used by Sticker's hit test.
 */
package sticker.drawable;

import android.graphics.RectF;

public abstract class StickerBounds {

    // Rounds each point to one decimal before taking the bounding rectangle.
    public static RectF computeBounds(float[] points) {
        RectF rectF = new RectF(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
        int i = 1;
        while (i < points.length) {
            // For example, 12.34 becomes 12.3 and 12.36 becomes 12.4.
            float x = Math.round(points[i - 1] * 10.0f) / 10.0f;
            float y = Math.round(points[i] * 10.0f) / 10.0f;
            rectF.left = Math.min(x, rectF.left);
            rectF.top = Math.min(y, rectF.top);
            rectF.right = Math.max(x, rectF.right);
            rectF.bottom = Math.max(y, rectF.bottom);
            i += 2;
        }
        // With an empty array the rect stays at +infinity..-infinity, and sort swaps it to
        // -infinity..+infinity, a box that contains every point.
        rectF.sort();
        return rectF;
    }
}
