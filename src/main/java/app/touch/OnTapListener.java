/*
 * Callback that receives the view that was tapped.
 */
package app.touch;

import android.view.View;

public interface OnTapListener {
    void onTap(View v);
}
