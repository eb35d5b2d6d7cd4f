/*
 * Reports single taps on RecyclerView children to an OnItemClickListener without taking over any
 * touch. Each intercepted event goes to a GestureDetector whose SingleTapListener reports only the
 * tap-up, and at that point the child under the finger and its adapter position are passed on.
 */
package app.touch;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ItemClickListener implements RecyclerView.OnItemTouchListener {

    private final GestureDetector detector;
    private final OnItemClickListener listener;

    public ItemClickListener(Context context, final OnItemClickListener listener) {
        this.listener = listener;

        detector = new GestureDetector(context,
                new SingleTapListener(this));
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        View childView = rv.findChildViewUnder(e.getX(), e.getY());

        // Short-circuit order means the detector sees events only when a child is under the touch
        // and a listener exists.
        if (childView != null && listener != null && detector.onTouchEvent(e)) {

            // The position can be RecyclerView.NO_POSITION (-1) when the child no longer has a
            // bound adapter position.
            listener.onItemClick(childView, rv.getChildAdapterPosition(childView));
        }
        // Never intercepting leaves scrolling and child clicks to the RecyclerView; onTouchEvent
        // therefore never receives events.
        return false;

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
