package traditional.couple.suit.editor.couplestickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import sticker.drawable.Sticker;
import sticker.drawable.StickerIcon;
import sticker.drawable.TextSticker;

/**
 * Holds stickers over its content (its children, or what a subclass draws). A touched sticker is
 * dragged with one finger and scaled and rotated with two; the icons at the corners of the
 * selected sticker run their touch handlers. A locked view moves nothing and draws no selection,
 * so a capture of it shows the stickers only.
 */
public class StickerView extends FrameLayout {
    // Action ids for performAction: 1 is a drag, as StickerSingleTapHandler asks.
    private static final int ACTION_NONE = 0;
    private static final int ACTION_DRAG = 1;
    /**
     * Two-finger zoom pivots on the midpoint between the fingers.
     */
    private static final int ACTION_ZOOM_WITH_TWO_FINGER = 2;
    /**
     * Icon zoom pivots on the sticker centre and follows one finger.
     */
    private static final int ACTION_ZOOM_WITH_ICON = 3;

    /**
     * Kept in drawing order: the last sticker is drawn on top and is hit first.
     */
    private final List<Sticker> stickers = new ArrayList<>();
    private final List<StickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix downMatrix = new Matrix();
    private final PointF midPoint = new PointF();
    private final int touchSlop;

    private Sticker handlingSticker;
    private Sticker lastClickedSticker;
    private StickerIcon currentIcon;
    private OperationListener onStickerOperationListener;
    /**
     * Read on every move; only ACTION_DRAG and the two zoom modes change the sticker.
     */
    private int currentMode = ACTION_NONE;
    private float downX;
    private float downY;
    private float oldDistance;
    private float oldRotation;
    private long lastClickTime;
    private boolean locked;
    /**
     * When set, a drag keeps the sticker centre inside the view.
     */
    private boolean constrained;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setColor(Color.GRAY);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2f);
        // A subclass that draws content in onDraw gets it drawn under the stickers.
        setWillNotDraw(false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so stickers sit over them.
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            if (sticker.shown) {
                sticker.draw(canvas);
            }
        }
        if (handlingSticker == null || locked) {
            return;
        }
        // Corners come as top-left, top-right, bottom-left, bottom-right.
        float[] c = handlingSticker.getTransformedCorners();
        canvas.drawLine(c[0], c[1], c[2], c[3], borderPaint);
        canvas.drawLine(c[0], c[1], c[4], c[5], borderPaint);
        canvas.drawLine(c[2], c[3], c[6], c[7], borderPaint);
        canvas.drawLine(c[6], c[7], c[4], c[5], borderPaint);
        // Icons are placed again on every draw so they follow the sticker's corners.
        placeIcons();
        for (StickerIcon icon : icons) {
            icon.drawWithCircle(canvas, borderPaint);
        }
    }

    /** Centres each icon on the corner its gravity names (0..3 in the corner order above). */
    private void placeIcons() {
        float[] c = handlingSticker.getTransformedCorners();
        for (StickerIcon icon : icons) {
            // Gravity 3, for example, reads c[6] and c[7], the bottom-right corner.
            float x = c[icon.gravity * 2];
            float y = c[icon.gravity * 2 + 1];
            float r = icon.getRadius();
            icon.setCenterX(x);
            icon.setCenterY(y);
            // Scales the icon drawable to a 2r square and moves it so that it is centred on the
            // corner: a 60 px drawable with r 30 gets scale 1 and offset (x - 30, y - 30).
            icon.getMatrix().setScale(2 * r / icon.getWidth(), 2 * r / icon.getHeight());
            icon.getMatrix().postTranslate(x - r, y - r);
        }
    }

    private StickerIcon findCurrentIcon(float x, float y) {
        if (handlingSticker == null) {
            return null;
        }
        // Placing icons before the hit test keeps their centres on the current corners even before
        // the next draw.
        placeIcons();
        for (StickerIcon icon : icons) {
            float dx = icon.getCenterX() - x;
            float dy = icon.getCenterY() - y;
            // Compares squared distances, so no square root is needed. When icons overlap, the
            // first in the list wins.
            if (dx * dx + dy * dy <= icon.getRadius() * icon.getRadius()) {
                return icon;
            }
        }
        return null;
    }

    /** The topmost sticker under the point, or null. */
    private Sticker findHandlingSticker(float x, float y) {
        // Searches from the end, so the topmost sticker is found first.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).isHit(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A touch on a sticker or an icon is taken from the children; any other touch goes to them.
        if (!locked && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return findCurrentIcon(ev.getX(), ev.getY()) != null || findHandlingSticker(ev.getX(), ev.getY()) != null;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch outside every sticker is not taken, so the views below receive it.
                return onTouchDown(event);
            case MotionEvent.ACTION_POINTER_DOWN:
                // Needs exactly two pointers. The start distance, angle, midpoint and matrix are
                // taken here, so the zoom is measured from this moment.
                if (handlingSticker != null && event.getPointerCount() == 2) {
                    oldDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    oldRotation = rotation(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    midPoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    downMatrix.set(handlingSticker.getMatrix());
                    currentMode = ACTION_ZOOM_WITH_TWO_FINGER;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                handleMove(event);
                if (currentIcon != null) {
                    // Runs after handleMove, so the icon handler sees the matrix as it has just
                    // been changed.
                    currentIcon.iconEvent.onTouchMove(this, event);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (currentMode == ACTION_ZOOM_WITH_TWO_FINGER && handlingSticker != null && onStickerOperationListener != null) {
                    onStickerOperationListener.onStickerZoomFinished(handlingSticker);
                }
                // Lifting one finger ends the gesture. The remaining finger does nothing until a
                // new down.
                currentMode = ACTION_NONE;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onTouchUp(event);
                break;
        }
        // Taking the event keeps this gesture's later events coming here.
        return true;
    }

    private boolean onTouchDown(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        // A drag by default; an icon touch or a touch outside every sticker resets it below.
        currentMode = ACTION_DRAG;
        currentIcon = findCurrentIcon(downX, downY);
        if (currentIcon != null) {
            // The icon's handler picks the action (performAction, zoomCurrentSticker) or acts at
            // once (flip, delete, edit). An icon zoom turns and scales around the sticker centre.
            currentMode = ACTION_NONE;
            // An icon is found only while a sticker is selected, so handlingSticker is set here.
            PointF center = handlingSticker.getTransformedCenter();
            midPoint.set(center.x, center.y);
            oldDistance = distance(center.x, center.y, downX, downY);
            oldRotation = rotation(center.x, center.y, downX, downY);
            downMatrix.set(handlingSticker.getMatrix());
            currentIcon.iconEvent.onTouchDown(this, event);
        } else {
            handlingSticker = findHandlingSticker(downX, downY);
            if (handlingSticker == null) {
                currentMode = ACTION_NONE;
                if (onStickerOperationListener != null) {
                    onStickerOperationListener.onTouchedOutside();
                }
                invalidate();
                // Declining the down means this gesture's later events do not come here.
                return false;
            }
            downMatrix.set(handlingSticker.getMatrix());
            if (onStickerOperationListener != null) {
                onStickerOperationListener.onStickerTouchedDown(handlingSticker);
            }
        }
        invalidate();
        return true;
    }

    private void handleMove(MotionEvent event) {
        if (handlingSticker == null) {
            return;
        }
        Matrix matrix = handlingSticker.getMatrix();
        if (currentMode == ACTION_DRAG) {
            // The matrix is rebuilt from the down state on every move, so the offset is the total
            // since the touch began and steps do not pile up.
            matrix.set(downMatrix);
            matrix.postTranslate(event.getX() - downX, event.getY() - downY);
            if (constrained) {
                constrainSticker(handlingSticker);
            }
            if (onStickerOperationListener != null) {
                onStickerOperationListener.onDragged(event.getX(), event.getY());
            }
        } else if (currentMode == ACTION_ZOOM_WITH_TWO_FINGER && event.getPointerCount() >= 2) {
            zoomAndRotate(distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1)),
                    rotation(event.getX(0), event.getY(0), event.getX(1), event.getY(1)));
        } else if (currentMode == ACTION_ZOOM_WITH_ICON) {
            zoomAndRotate(distance(midPoint.x, midPoint.y, event.getX(), event.getY()),
                    rotation(midPoint.x, midPoint.y, event.getX(), event.getY()));
        }
    }

    /** Scales by the distance ratio and turns by the angle change, both since the gesture began. */
    private void zoomAndRotate(float distance, float rotation) {
        // Fingers that start 100 px apart and move to 150 px give a scale of 1.5.
        float scale = distance / oldDistance;
        Matrix matrix = handlingSticker.getMatrix();
        matrix.set(downMatrix);
        matrix.postScale(scale, scale, midPoint.x, midPoint.y);
        // Uniform scale and rotation about the same pivot can be applied in either order. An angle
        // that wraps past ±180 changes the difference by 360, which looks the same.
        matrix.postRotate(rotation - oldRotation, midPoint.x, midPoint.y);
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onZoomed(midPoint.x, midPoint.y);
            onStickerOperationListener.onRotated(midPoint.x, midPoint.y);
        }
    }

    private void onTouchUp(MotionEvent event) {
        if (currentIcon != null) {
            currentIcon.iconEvent.onTouchUp(this, event);
        }
        if (handlingSticker != null && onStickerOperationListener != null) {
            // A move within touch slop on both axes still counts as a click.
            boolean moved = Math.abs(event.getX() - downX) >= touchSlop || Math.abs(event.getY() - downY) >= touchSlop;
            if (currentMode == ACTION_DRAG && !moved && currentIcon == null) {
                onStickerOperationListener.onStickerClicked(handlingSticker);
                // A second click on the same sticker within the double-tap time is a double tap.
                if (lastClickedSticker == handlingSticker && event.getEventTime() - lastClickTime <= ViewConfiguration.getDoubleTapTimeout()) {
                    onStickerOperationListener.onStickerDoubleTapped(handlingSticker);
                }
                // The time of each click is kept, so a third quick click is another double tap.
                lastClickedSticker = handlingSticker;
                lastClickTime = event.getEventTime();
            } else if (currentMode == ACTION_DRAG) {
                onStickerOperationListener.onStickerDragFinished(handlingSticker);
            } else if (currentMode == ACTION_ZOOM_WITH_ICON) {
                onStickerOperationListener.onStickerZoomFinished(handlingSticker);
            }
        }
        currentMode = ACTION_NONE;
        currentIcon = null;
        invalidate();
    }

    /** Moves the sticker back so that its centre stays inside the view. */
    private void constrainSticker(Sticker sticker) {
        PointF center = sticker.getTransformedCenter();
        // A centre at x = -20 gives dx = 20, a centre 15 px past the right edge gives dx = -15,
        // and a centre inside the view gives 0.
        float dx = Math.max(0, -center.x) - Math.max(0, center.x - getWidth());
        float dy = Math.max(0, -center.y) - Math.max(0, center.y - getHeight());
        sticker.getMatrix().postTranslate(dx, dy);
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    private static float rotation(float x1, float y1, float x2, float y2) {
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    /** Sets the action the following moves perform (1 drags the selected sticker). */
    public void performAction(int actionId) {
        // Any int is accepted, but only 1, 2 and 3 move the sticker in handleMove.
        currentMode = actionId;
    }

    /** The following moves turn and scale the selected sticker around its centre. */
    public void zoomCurrentSticker() {
        currentMode = ACTION_ZOOM_WITH_ICON;
    }

    /** Ends an edit icon's touch: no move follows it, and the view redraws. */
    public void handleEditTouchUp(MotionEvent event) {
        currentMode = ACTION_NONE;
        invalidate();
    }

    public void deleteCurrentSticker() {
        if (handlingSticker != null) {
            Sticker sticker = handlingSticker;
            stickers.remove(sticker);
            // With no selection the border and icons are no longer drawn.
            handlingSticker = null;
            if (onStickerOperationListener != null) {
                onStickerOperationListener.onStickerDeleted(sticker);
            }
            invalidate();
        }
    }

    /** Mirrors the selected sticker left to right around its own centre. */
    public void flipCurrentSticker() {
        if (handlingSticker != null) {
            PointF center = handlingSticker.getCenter();
            // preScale about the untransformed centre mirrors along the sticker's own axis, even
            // when it is rotated.
            handlingSticker.getMatrix().preScale(-1, 1, center.x, center.y);
            handlingSticker.setFlipped(!handlingSticker.isFlipped());
            if (onStickerOperationListener != null) {
                onStickerOperationListener.onStickerFlipped(handlingSticker);
            }
            invalidate();
        }
    }

    /**
     * Adds the sticker in the middle of the view, scaled to fit half its width and height, and
     * selects it. Before the view has a size the sticker keeps its own matrix.
     */
    public void addSticker(Sticker sticker) {
        if (getWidth() > 0 && getHeight() > 0) {
            // In a 1000x800 view a 400x400 sticker gets scale min(1.25, 1.0) = 1.0 and is moved to
            // (300, 200).
            float scale = Math.min(getWidth() / 2f / sticker.getWidth(), getHeight() / 2f / sticker.getHeight());
            sticker.getMatrix().setScale(scale, scale);
            sticker.getMatrix().postTranslate((getWidth() - sticker.getWidth() * scale) / 2, (getHeight() - sticker.getHeight() * scale) / 2);
        }
        // Added last, so it is drawn on top and hit first.
        stickers.add(sticker);
        handlingSticker = sticker;
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerAdded(sticker);
        }
        invalidate();
    }

    public void addTextSticker(TextSticker sticker) {
        addSticker(sticker);
    }

    public List<Sticker> getStickers() {
        // This is the live list; changes to it show on the next draw.
        return stickers;
    }

    public Sticker getCurrentSticker() {
        return handlingSticker;
    }

    public void setHandlingSticker(Sticker sticker) {
        handlingSticker = sticker;
        invalidate();
    }

    public void setIcons(List<StickerIcon> icons) {
        this.icons.clear();
        // The given list is copied, so later changes to it do not affect the view.
        this.icons.addAll(icons);
        invalidate();
    }

    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public OperationListener getOnStickerOperationListener() {
        return onStickerOperationListener;
    }

    public void setOnStickerOperationListener(OperationListener listener) {
        onStickerOperationListener = listener;
    }

    public interface OperationListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerTouchedDown(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        /** Also sent by the edit icon: edit this sticker. */
        void onStickerDoubleTapped(Sticker sticker);

        void onTouchedOutside();

        void onDragged(float x, float y);

        void onZoomed(float x, float y);

        void onRotated(float x, float y);
    }
}
