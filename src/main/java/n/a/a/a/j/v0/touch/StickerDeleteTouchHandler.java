/*
 * Deletes the current sticker as soon as a finger touches down; move and up events are ignored, so
 * one press removes it.
 */
package n.a.a.a.j.v0.touch;

import android.view.MotionEvent;

import traditional.couple.suit.editor.couplestickerview.StickerView;

/**
 * Handle sticker delete events
 */
public class StickerDeleteTouchHandler implements StickerTouchHandler {

    @Override
    public void onTouchDown(StickerView stickerView, MotionEvent event) {
        stickerView.deleteCurrentSticker();
    }

    @Override
    public void onTouchMove(StickerView stickerView, MotionEvent event) { }

    @Override
    public void onTouchUp(StickerView stickerView, MotionEvent event) { }
}
