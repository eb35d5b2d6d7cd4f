/*
 * Handles an edit control on StickerView. Touch down reports the current sticker as double tapped
 * to the operation listener, but only when both a listener and a current sticker exist. Touch up
 * passes the event on to handleEditTouchUp.
 */
package n.a.a.a.j.v0.touch;

import android.view.MotionEvent;

import traditional.couple.suit.editor.couplestickerview.StickerView;

/**
 * Handle sticker edit events
 */
public class StickerEditTouchHandler implements StickerTouchHandler {

    @Override
    public void onTouchDown(StickerView stickerView, MotionEvent event) {
        if (stickerView.getOnStickerOperationListener() != null) {
            if (stickerView.getCurrentSticker() != null) {
                stickerView.getOnStickerOperationListener().onStickerDoubleTapped(stickerView.getCurrentSticker());
            }
        }
    }

    @Override
    public void onTouchMove(StickerView stickerView, MotionEvent event) { }

    @Override
    public void onTouchUp(StickerView stickerView, MotionEvent event) {
        stickerView.handleEditTouchUp(event);
    }

}
