/*
 * Lets MultiTouchListener implementations skip onMultiTouchEnd, which does nothing here.
 */
package app.touch;

import android.view.View;

public abstract class MultiTouchAdapter implements MultiTouchDetector.MultiTouchListener {

    @Override
    public void onMultiTouchEnd(View v, MultiTouchDetector d) {
    }
}
