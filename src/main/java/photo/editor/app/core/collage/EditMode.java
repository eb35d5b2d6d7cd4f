package photo.editor.app.core.collage;

/**
 * The collage's tools and piece actions. FILTER is both the main filter tool and a piece's filter
 * action; the constants from ADJUST to BEAUTY are tools the collage does not offer.
 */
public enum EditMode {
    NONE,
    LAYOUT,
    BORDER,
    RATIO,
    FILTER,
    STICKER,
    /**
     * This is the piece action labelled "Crop", which opens CropDialog.
     */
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
