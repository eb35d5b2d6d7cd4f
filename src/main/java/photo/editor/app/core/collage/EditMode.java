package photo.editor.app.core.collage;

/**
 * The collage's tools and piece actions. CollageViewActivity matches the piece actions by
 * ordinal (4 filter, 6 edit, 19 rotate, 20 flip vertically, 21 flip horizontally, 22 replace), so
 * the order of the constants must not change. FILTER is both the main filter tool and a piece's
 * filter action; the constants from ADJUST to BEAUTY are tools the collage does not offer and only
 * hold their places.
 */
public enum EditMode {
    NONE,
    LAYOUT,
    BORDER,
    RATIO,
    FILTER,
    STICKER,
    EDIT,
    TEXT,
    BACKGROUND,
    PIECE,
    ADJUST,
    BRUSH,
    CROP,
    ERASER,
    OVERLAY,
    MOSAIC,
    SPLASH,
    BLUR,
    BEAUTY,
    ROTATE,
    FLIP_VERTICAL,
    FLIP_HORIZONTAL,
    REPLACE
}
