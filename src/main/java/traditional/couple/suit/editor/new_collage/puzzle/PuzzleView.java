/*
 * Keeps the photos as pieces whose list index matches the layout's cell index, so piece i always
 * gets cell i's rectangle from PuzzleLayout.getAreaRect. Every change of view size, padding or a
 * dragged line runs relayoutPieces to hand each piece its new rectangle. While touch is enabled,
 * StickerView first decides on each down whether it takes the gesture. If it does not,
 * onTouchEvent runs a small state machine (none, drag, zoom, line move) that rebuilds the touched
 * piece's matrix from its matrix at the gesture's start, then animates the piece back over its
 * cell. The selection, handlingPiece, gets the outline and handle bars and is what replace, flip
 * and rotate act on.
 */
package traditional.couple.suit.editor.new_collage.puzzle;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.steelkiwi.cropiwa.AspectRatio;

import java.util.ArrayList;
import java.util.List;

import photo.editor.app.core.collage.puzzle.PuzzlePiece;
import sticker.drawable.Sticker;
import traditional.couple.suit.editor.couplestickerview.StickerView;

/**
 * The collage: each photo (piece) drawn in its cell of the layout, with the stickers over them.
 * While touch is enabled a tap selects a piece (a second tap lets it go), one finger drags it and
 * two zoom it, and it springs back to cover its cell when let go; the bars on the selected piece's
 * inner edges drag the lines between cells. While touch is off the stickers take the touches.
 */
public class PuzzleView extends StickerView {

    /**
     * Gesture states kept in mode: DRAG and ZOOM act on touchedPiece, MOVE_LINE acts on
     * handlingLine, and NONE ignores moves.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private static final int MOVE_LINE = 3;

    /**
     * Receives the tapped piece and its index in the piece list, which is also its cell index in
     * the layout.
     */
    public interface OnPieceSelectedListener {
        void onPieceSelected(PuzzlePiece piece, int position);
    }

    public interface OnPieceUnSelectedListener {
        void onPieceUnSelected();
    }

    /**
     * Piece i sits in layout area i; this order is the only link between a photo and its cell.
     */
    private final List<PuzzlePiece> pieces = new ArrayList<>();
    /**
     * The view's own rectangle from (0, 0); it is the collage's outer bounds given to the layout
     * and the frame drawn when needDrawOuterLine is set.
     */
    private final RectF bounds = new RectF();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handleBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The touched piece's matrix when the drag or zoom began; each move resets the matrix to it
     * and applies the total offset or scale since then, because both are measured from the
     * gesture's start.
     */
    private final Matrix downMatrix = new Matrix();
    /**
     * Pixels a finger may wander from the down point before the gesture counts as a move rather
     * than a tap.
     */
    private final int touchSlop;
    /**
     * The largest half-length of a handle bar and the touch radius around a bar's centre.
     */
    private final float handleRadius;

    private PuzzleLayout puzzleLayout;
    /**
     * The selected piece; it outlasts gestures and is cleared only by a tap, updateLayout or
     * release.
     */
    private PuzzlePiece handlingPiece;
    private PuzzlePiece previousHandlingPiece;
    /**
     * The piece under the current gesture, set on down and cleared on up or cancel, independent of
     * the selection.
     */
    private PuzzlePiece touchedPiece;
    /**
     * The inner line whose handle bar was pressed; non-null only while mode is MOVE_LINE.
     */
    private PuzzleLayout.Line handlingLine;
    private OnPieceSelectedListener onPieceSelectedListener;
    private OnPieceUnSelectedListener onPieceUnSelectedListener;
    private AspectRatio aspectRatio;
    /**
     * Kept here as well as in the layout so that a layout set later gets the same padding and
     * corner radius.
     */
    private float piecePadding;
    private float pieceRadian;
    private boolean touchEnable = true;
    private boolean needDrawLine;
    private boolean needDrawOuterLine;
    private int animateDuration = 300;
    private int backgroundResourceMode;

    private int mode = NONE;
    /**
     * Decided at ACTION_DOWN and held for the whole gesture, so a sticker drag never also moves a
     * piece.
     */
    private boolean stickerGesture;
    /**
     * Set once a move passes touchSlop; a gesture with moved or zoomed set is not treated as a
     * tap.
     */
    private boolean moved;
    private boolean zoomed;
    /**
     * The down point gives drag offsets and the tap check; the last point gives the per-event line
     * step, since moveLine takes a step rather than a total.
     */
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    /**
     * Finger distance and midpoint when the second finger landed; the zoom scale is the current
     * distance over oldDistance, about that fixed midpoint.
     */
    private float oldDistance;
    private float midX;
    private float midY;

    public PuzzleView(Context context) {
        this(context, null);
    }

    public PuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 24 dp in pixels; at density 2 this is 48 px.
        handleRadius = 24 * context.getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(4);
        selectedPaint.setColor(Color.BLACK);
        selectedPaint.setStyle(Paint.Style.STROKE);
        selectedPaint.setStrokeWidth(4);
        handleBarPaint.setColor(Color.BLACK);
        handleBarPaint.setStrokeCap(Paint.Cap.ROUND);
        // Handle bars are three times the line width; setLineSize keeps that ratio.
        handleBarPaint.setStrokeWidth(4 * 3);
    }

    // --- Layout ----------------------------------------------------------

    public void setPuzzleLayout(PuzzleLayout layout) {
        // Padding and radian are copied into the layout before its bounds are set, then every
        // existing piece is moved into its cell; if the view is not sized yet, bounds is empty and
        // onSizeChanged repeats the relayout.
        puzzleLayout = layout;
        layout.setPadding(piecePadding);
        layout.setRadian(pieceRadian);
        layout.setOuterBounds(bounds);
        relayoutPieces();
        invalidate();
    }

    public PuzzleLayout getPuzzleLayout() {
        return puzzleLayout;
    }

    /** Changes the layout keeping the photos, in order, as many as it has cells for. */
    public void updateLayout(PuzzleLayout layout) {
        // Pieces are rebuilt rather than moved: only the drawable and path are carried over from
        // each old piece.
        List<PuzzlePiece> old = new ArrayList<>(pieces);
        pieces.clear();
        // Selection is cleared because the old pieces leave the list, and innerEdges and handleBar
        // look a piece up by its index.
        handlingPiece = null;
        previousHandlingPiece = null;
        // Called while pieces is empty, so its relayout does nothing; the copies below get their
        // rectangles directly.
        setPuzzleLayout(layout);
        for (PuzzlePiece piece : old) {
            // Photos beyond the new cell count are dropped; 5 photos into a 3-cell layout keep the
            // first 3.
            if (pieces.size() < layout.getAreaCount()) {
                // pieces.size() is the next free cell index, growing 0, 1, 2 as copies are added.
                PuzzlePiece copy = new PuzzlePiece(piece.getDrawable(), layout.getAreaRect(pieces.size()));
                copy.path = piece.path;
                pieces.add(copy);
            }
        }
        invalidate();
    }

    public AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    /** The ratio the collage is shown at (its host sizes the view to it). */
    public void setAspectRatio(AspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(0, 0, w, h);
        if (puzzleLayout != null) {
            puzzleLayout.setOuterBounds(bounds);
            relayoutPieces();
        }
    }

    /**
     * Callers make sure puzzleLayout is set; the layout must have at least as many areas as there
     * are pieces.
     */
    private void relayoutPieces() {
        for (int i = 0; i < pieces.size(); i++) {
            pieces.get(i).setArea(puzzleLayout.getAreaRect(i));
        }
    }

    // --- Look ------------------------------------------------------------

    public float getPiecePadding() {
        return piecePadding;
    }

    public void setPiecePadding(float padding) {
        // Stored before the null check so that setPuzzleLayout can give it to a layout set later.
        piecePadding = padding;
        if (puzzleLayout != null) {
            puzzleLayout.setPadding(padding);
            relayoutPieces();
        }
        invalidate();
    }

    public float getPieceRadian() {
        return pieceRadian;
    }

    /** The radius of the cells' rounded corners, in pixels. */
    public void setPieceRadian(float radian) {
        // No relayout: the radius changes only how pieces and the selection outline are drawn.
        pieceRadian = radian;
        if (puzzleLayout != null) {
            puzzleLayout.setRadian(radian);
        }
        invalidate();
    }

    public void setNeedDrawLine(boolean needDrawLine) {
        this.needDrawLine = needDrawLine;
        invalidate();
    }

    public void setNeedDrawOuterLine(boolean needDrawOuterLine) {
        this.needDrawOuterLine = needDrawOuterLine;
        invalidate();
    }

    public void setLineSize(int lineSize) {
        linePaint.setStrokeWidth(lineSize);
        selectedPaint.setStrokeWidth(lineSize);
        handleBarPaint.setStrokeWidth(lineSize * 3);
        invalidate();
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    public void setSelectedLineColor(int color) {
        selectedPaint.setColor(color);
        invalidate();
    }

    public void setHandleBarColor(int color) {
        handleBarPaint.setColor(color);
        invalidate();
    }

    /** How long a let-go piece takes to spring back over its cell, in milliseconds. */
    public void setAnimateDuration(int duration) {
        animateDuration = duration;
    }

    /** 0 a colour, 1 a drawable resource, 2 an image: what the background was set from. */
    public int getBackgroundResourceMode() {
        return backgroundResourceMode;
    }

    public void setBackgroundResourceMode(int mode) {
        backgroundResourceMode = mode;
    }

    public void setTouchEnable(boolean touchEnable) {
        this.touchEnable = touchEnable;
    }

    // --- Pieces ----------------------------------------------------------

    public List<PuzzlePiece> getPuzzlePieces() {
        return pieces;
    }

    /** Puts the photo in the next empty cell; nothing happens when every cell has one. */
    public void addPiece(Bitmap bitmap) {
        // Also ignored before a layout is set, since there are no cells to fill.
        if (puzzleLayout == null || pieces.size() >= puzzleLayout.getAreaCount()) {
            return;
        }
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        drawable.setAntiAlias(true);
        drawable.setFilterBitmap(true);
        // The new piece takes the cell at index pieces.size(), the first one without a photo.
        pieces.add(new PuzzlePiece(drawable, puzzleLayout.getAreaRect(pieces.size())));
        invalidate();
    }

    public void addPieces(List<Bitmap> bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            addPiece(bitmap);
        }
    }

    /** Puts the photo in the selected piece's place. */
    public void replace(Bitmap bitmap, String path) {
        // Only the drawable and path change; the piece keeps its matrix and its cell.
        if (handlingPiece == null) {
            return;
        }
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        drawable.setAntiAlias(true);
        drawable.setFilterBitmap(true);
        handlingPiece.setDrawable(drawable);
        handlingPiece.path = path;
        invalidate();
    }

    public PuzzlePiece getHandlingPiece() {
        return handlingPiece;
    }

    public void setHandlingPiece(PuzzlePiece piece) {
        handlingPiece = piece;
    }

    /** The piece selected before the current one (or just let go). */
    public void setPreviousHandlingPiece(PuzzlePiece piece) {
        previousHandlingPiece = piece;
    }

    public void flipVertically() {
        if (handlingPiece != null) {
            // Mirrored about the centre of the piece's mapped bounds, so the photo flips in place.
            RectF mapped = handlingPiece.getMappedBounds();
            handlingPiece.matrix.postScale(1, -1, mapped.centerX(), mapped.centerY());
            invalidate();
        }
    }

    public void flipHorizontally() {
        if (handlingPiece != null) {
            RectF mapped = handlingPiece.getMappedBounds();
            handlingPiece.matrix.postScale(-1, 1, mapped.centerX(), mapped.centerY());
            invalidate();
        }
    }

    /** Turns the selected piece about its centre and scales it up if it then leaves a gap. */
    public void rotate(float degrees) {
        if (handlingPiece != null) {
            RectF mapped = handlingPiece.getMappedBounds();
            handlingPiece.matrix.postRotate(degrees, mapped.centerX(), mapped.centerY());
            // getCoveringMatrix is read after the rotation, so its result takes the new angle into
            // account.
            handlingPiece.matrix.set(handlingPiece.getCoveringMatrix());
            invalidate();
        }
    }

    public void setOnPieceSelectedListener(OnPieceSelectedListener listener) {
        onPieceSelectedListener = listener;
    }

    public void setOnPieceUnSelectedListener(OnPieceUnSelectedListener listener) {
        onPieceUnSelectedListener = listener;
    }

    // --- Drawing ---------------------------------------------------------

    /** The pieces alone, as they are to be saved. */
    public void drawPieces(Canvas canvas) {
        for (PuzzlePiece piece : pieces) {
            // Each piece is drawn with this view's pieceRadian rather than the radian copy held by
            // the layout.
            piece.draw(canvas, pieceRadian);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a layout there are no cells, so nothing beyond the superclass's drawing is
        // shown.
        if (puzzleLayout == null) {
            return;
        }
        drawPieces(canvas);
        if (needDrawLine) {
            for (PuzzleLayout.Line line : puzzleLayout.lines) {
                float[] p = puzzleLayout.getLinePoints(line);
                // Each inner line spans only between the perpendicular lines it was cut between,
                // not across the whole collage.
                canvas.drawLine(p[0], p[1], p[2], p[3], linePaint);
            }
        }
        if (needDrawOuterLine) {
            canvas.drawRect(bounds, linePaint);
        }
        if (handlingPiece != null) {
            // Outlines the piece's cell rectangle after padding, with the same corner radius as
            // the pieces.
            canvas.drawRoundRect(handlingPiece.area, pieceRadian, pieceRadian, selectedPaint);
            for (PuzzleLayout.Line line : innerEdges(handlingPiece)) {
                float[] bar = handleBar(handlingPiece, line);
                canvas.drawLine(bar[0], bar[1], bar[2], bar[3], handleBarPaint);
            }
        }
    }

    /** The stickers alone on a transparent bitmap the size of the view. */
    public Bitmap createOverlayBitmap() {
        // ARGB_8888 keeps alpha, so the pixels no sticker covers stay transparent; stickers not
        // shown are skipped.
        Bitmap overlay = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        for (Sticker sticker : getStickers()) {
            if (sticker.shown) {
                sticker.draw(canvas);
            }
        }
        return overlay;
    }

    /** Drops the photos and the stickers. */
    public void release() {
        // The layout and the paint settings are kept, so new photos can be added to the same
        // cells.
        pieces.clear();
        handlingPiece = null;
        previousHandlingPiece = null;
        touchedPiece = null;
        getStickers().clear();
    }

    // --- Touch -----------------------------------------------------------

    /** The lines along the piece's cell that can be dragged (those not on the collage's border). */
    private List<PuzzleLayout.Line> innerEdges(PuzzlePiece piece) {
        // pieces.indexOf gives the cell index, so the piece must still be in the list; each side
        // is compared by identity with the outer lines.
        PuzzleLayout.Area area = puzzleLayout.areas.get(pieces.indexOf(piece));
        List<PuzzleLayout.Line> edges = new ArrayList<>();
        if (area.left != puzzleLayout.outerLeft) edges.add(area.left);
        if (area.top != puzzleLayout.outerTop) edges.add(area.top);
        if (area.right != puzzleLayout.outerRight) edges.add(area.right);
        if (area.bottom != puzzleLayout.outerBottom) edges.add(area.bottom);
        return edges;
    }

    /** A short bar in the middle of the piece's edge along the line: {x1, y1, x2, y2}. */
    private float[] handleBar(PuzzlePiece piece, PuzzleLayout.Line line) {
        RectF area = piece.area;
        // Half-length is the smaller of handleRadius and a quarter of the cell's shorter side; at
        // density 2 a 120 by 400 px cell gives min(48, 30) = 30, a 60 px bar.
        float half = Math.min(handleRadius, Math.min(area.width(), area.height()) / 4);
        if (line.horizontal) {
            // Whether the line is this cell's top or its bottom decides which edge of the padded
            // rectangle the bar lies on.
            float y = line == puzzleLayout.areas.get(pieces.indexOf(piece)).top ? area.top : area.bottom;
            return new float[]{area.centerX() - half, y, area.centerX() + half, y};
        }
        float x = line == puzzleLayout.areas.get(pieces.indexOf(piece)).left ? area.left : area.right;
        return new float[]{x, area.centerY() - half, x, area.centerY() + half};
    }

    private PuzzleLayout.Line findHandleLine(float x, float y) {
        if (handlingPiece == null) {
            return null;
        }
        for (PuzzleLayout.Line line : innerEdges(handlingPiece)) {
            float[] bar = handleBar(handlingPiece, line);
            // A touch within handleRadius of a bar's centre grabs that line; the first match in
            // left, top, right, bottom order wins.
            if (Math.hypot(x - (bar[0] + bar[2]) / 2, y - (bar[1] + bar[3]) / 2) <= handleRadius) {
                return line;
            }
        }
        return null;
    }

    /**
     * The first piece in list order whose contains accepts the point; padding gaps may match none.
     */
    private PuzzlePiece findPiece(float x, float y) {
        for (PuzzlePiece piece : pieces) {
            if (piece.contains(x, y)) {
                return piece;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With touch off, StickerView handles every event.
        if (!touchEnable) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // An unlocked sticker under the finger takes the whole gesture.
            stickerGesture = !isLocked() && super.onTouchEvent(event);
        } else if (stickerGesture) {
            // Later events of a sticker gesture go to StickerView, and the return below keeps them
            // from the piece logic.
            super.onTouchEvent(event);
        }
        if (stickerGesture) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                moved = false;
                zoomed = false;
                // Handle bars are checked before pieces, so a press near the selected cell's edge
                // moves the line, not the piece under the finger.
                handlingLine = findHandleLine(downX, downY);
                touchedPiece = handlingLine == null ? findPiece(downX, downY) : null;
                mode = handlingLine != null ? MOVE_LINE : touchedPiece != null ? DRAG : NONE;
                if (touchedPiece != null) {
                    // Snapshot for a drag; a second finger landing takes a fresh one.
                    downMatrix.set(touchedPiece.matrix);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A zoom starts only when the count becomes exactly two; a third finger changes
                // nothing.
                if (touchedPiece != null && event.getPointerCount() == 2) {
                    mode = ZOOM;
                    zoomed = true;
                    // Fingers 100 px apart that later spread to 150 px give a scale of 1.5 about
                    // this midpoint.
                    oldDistance = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                    midX = (event.getX(0) + event.getX(1)) / 2;
                    midY = (event.getY(0) + event.getY(1)) / 2;
                    downMatrix.set(touchedPiece.matrix);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Compared with the down point, not the last point, so a slow drag still passes
                // the slop.
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    moved = true;
                }
                // The translation is the total offset from the down point applied to downMatrix,
                // so the photo keeps pace with the finger.
                if (mode == DRAG && moved) {
                    touchedPiece.matrix.set(downMatrix);
                    touchedPiece.matrix.postTranslate(event.getX() - downX, event.getY() - downY);
                } else if (mode == ZOOM && event.getPointerCount() >= 2 && oldDistance > 0) {
                    float scale = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) / oldDistance;
                    touchedPiece.matrix.set(downMatrix);
                    touchedPiece.matrix.postScale(scale, scale, midX, midY);
                } else if (mode == MOVE_LINE) {
                    // The offset is this event's step since the last one; moveLine clamps it and
                    // returns false when the line stays put, so pieces are relaid only after a
                    // real move.
                    float offset = handlingLine.horizontal ? event.getY() - lastY : event.getX() - lastX;
                    if (puzzleLayout.moveLine(handlingLine, offset)) {
                        relayoutPieces();
                    }
                }
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The zoom ends with the second finger; the rest of the gesture moves nothing.
                if (mode == ZOOM) {
                    mode = NONE;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Checked in order: a tap on a piece, a moved or zoomed piece, then a tap on no
                // piece; a finished line drag leaves mode at MOVE_LINE and matches none of them.
                if (touchedPiece != null && !moved && !zoomed) {
                    onPieceTapped(touchedPiece);
                } else if (touchedPiece != null) {
                    springBack(touchedPiece);
                } else if (mode == NONE && !moved && handlingPiece != null) {
                    // A tap beside every piece lets the selected one go.
                    previousHandlingPiece = handlingPiece;
                    handlingPiece = null;
                    if (onPieceUnSelectedListener != null) {
                        onPieceUnSelectedListener.onPieceUnSelected();
                    }
                }
                // Gesture state is reset for the next down, while handlingPiece stays so the
                // selection outlasts the gesture.
                mode = NONE;
                touchedPiece = null;
                handlingLine = null;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel never selects but still springs a touched piece back; the animation's
                // frames redraw the view.
                if (touchedPiece != null) {
                    springBack(touchedPiece);
                }
                mode = NONE;
                touchedPiece = null;
                handlingLine = null;
                break;
        }
        return true;
    }

    /** A tap on the selected piece lets it go; a tap on another piece selects that one. */
    private void onPieceTapped(PuzzlePiece piece) {
        // Records the selection from before this tap in both branches, even when it was null.
        previousHandlingPiece = handlingPiece;
        if (piece == handlingPiece) {
            handlingPiece = null;
            if (onPieceUnSelectedListener != null) {
                onPieceUnSelectedListener.onPieceUnSelected();
            }
        } else {
            handlingPiece = piece;
            if (onPieceSelectedListener != null) {
                // The index passed is also the piece's cell index in the layout.
                onPieceSelectedListener.onPieceSelected(piece, pieces.indexOf(piece));
            }
        }
    }

    /** Animates the piece to the nearest placement that covers its cell. */
    private void springBack(PuzzlePiece piece) {
        // All nine matrix values are interpolated linearly from the current placement to the
        // covering one; halfway (f = 0.5) a translation of 100 heading for 0 is at 50.
        float[] from = new float[9];
        float[] to = new float[9];
        piece.matrix.getValues(from);
        // The target is computed once, at release; a layout change during the animation does not
        // retarget it.
        piece.getCoveringMatrix().getValues(to);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        // animateDuration is read when the spring starts, so a change affects only later springs.
        animator.setDuration(animateDuration);
        animator.addUpdateListener(animation -> {
            float f = (float) animation.getAnimatedValue();
            float[] values = new float[9];
            for (int i = 0; i < 9; i++) {
                values[i] = from[i] + (to[i] - from[i]) * f;
            }
            piece.matrix.setValues(values);
            invalidate();
        });
        animator.start();
    }
}
