package n.a.a.a.j.v0.touch;

import android.view.MotionEvent;

import traditional.couple.suit.editor.couplestickerview.StickerView;

/**
 * 贴图控件手指接触事件处理类
 * 在控件上的触摸事件由该类做处理
 *
 * Capture the handling of user touch events on [StickerView]
 */
public interface StickerTouchHandler {

    /**
     * Called for the down, move and up of a touch, each with the view that received it.
     */
    void onTouchDown(StickerView stickerView, MotionEvent event);

    void onTouchMove(StickerView stickerView, MotionEvent event);

    void onTouchUp(StickerView stickerView, MotionEvent event);
}
