/*
 * Base for touch handlers that trigger a numbered StickerView action on touch down; subclasses
 * supply only the id, and move and up events do nothing.
 */
package n.a.a.a.j.v0.touch;

import android.view.MotionEvent;

import traditional.couple.suit.editor.couplestickerview.StickerView;

public abstract class BaseStickerTouchHandler implements StickerTouchHandler {

    @Override
    public void onTouchDown(StickerView stickerView, MotionEvent event) {
        // Runs the subclass's action at once, when the finger first lands.
        stickerView.performAction(getActionId());
    }

    @Override
    public void onTouchMove(StickerView stickerView, MotionEvent event) { }

    @Override
    public void onTouchUp(StickerView stickerView, MotionEvent event) { }

    /**
     * the action id which trigger events;
     *
     * @return the action id
     */
    public abstract int getActionId();
}
