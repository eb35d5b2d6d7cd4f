/*
 * Fades a view from fully opaque to fully transparent over 500 ms and can call back when the fade
 * ends. Only alpha changes, so the view keeps its visibility and layout space.
 */
package traditional.couple.suit.editor.new_collage.sticker_module;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class ViewAnimation {
    public static void fadeOut(View view) {
        fadeOut(view, null);
    }

    public static void fadeOut(View view, AnimListener animListener) {
        // Alpha is reset first, so the fade always starts from opaque, even on a view that has
        // already faded out.
        view.setAlpha(1f);
        view.animate().setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The callback is optional, and a null listener just skips it.
                if (animListener != null)
                    animListener.onFinish();
                super.onAnimationEnd(animation);
            }
        }).alpha(0f);
    }


    public interface AnimListener {
        void onFinish();
    }
}
