package n.a.a.a.j.v0.touch;

/**
 * Handle sticker single tap events
 */
public class StickerSingleTapHandler  extends BaseStickerTouchHandler {

    @Override
    public int getActionId() {
        // Action id passed to performAction on every touch-down.
        return 1;
    }

}
