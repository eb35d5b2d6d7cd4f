/*
 * Calls zoomCurrentSticker once on touch down and ignores move and up events.
 */
package n.a.a.a.j.v0.touch;

import android.view.MotionEvent;

import traditional.couple.suit.editor.couplestickerview.StickerView;

/**
 * Handle sticker zoom events
 */
public class StickerZoomTouchHandler implements StickerTouchHandler {

    @Override
    public void onTouchDown(StickerView stickerView, MotionEvent event) {
        stickerView.zoomCurrentSticker();
    }

    @Override
    public void onTouchMove(StickerView stickerView, MotionEvent event) { }

    @Override
    public void onTouchUp(StickerView stickerView, MotionEvent event) { }

}
