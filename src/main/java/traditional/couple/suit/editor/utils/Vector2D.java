package traditional.couple.suit.editor.utils;

import android.graphics.PointF;

/**
 * A 2D vector: the span between the two fingers of a gesture.
 */
public class Vector2D extends PointF {

    /** The angle in degrees that turns the first vector onto the second, in -180..180. */
    public static float angleBetween(Vector2D from, Vector2D to) {
        // Each atan2 is in -180..180, so the difference is in -360..360 and one wrap brings it
        // into range. For example, 170 to -170 gives -340, which becomes 20.
        double degrees = Math.toDegrees(Math.atan2(to.y, to.x) - Math.atan2(from.y, from.x));
        if (degrees > 180) {
            degrees -= 360;
        } else if (degrees < -180) {
            degrees += 360;
        }
        return (float) degrees;
    }
}
