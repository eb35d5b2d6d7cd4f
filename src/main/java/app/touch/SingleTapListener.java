/*
 * Reports only a single tap-up as handled, so the GestureDetector in ItemClickListener returns
 * true for taps.
 */
package app.touch;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class SingleTapListener extends GestureDetector.SimpleOnGestureListener {

    public SingleTapListener(ItemClickListener owner) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }
}
