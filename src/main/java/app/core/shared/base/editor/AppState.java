package app.core.shared.base.editor;

import android.graphics.Bitmap;

/**
 * Process-wide static state shared between the editors and the sticker and background panels.
 */
public abstract class AppState {
	/** The open editor's tag: "XYZ" collage, "PQR" suit editor, "ABC" hair style. */
	public static String currentEditor;
	/** The sticker the user chose in the sticker panel. */
	public static Bitmap stickerBitmap;
	/** The background the user chose in the background panel. */
	public static Bitmap backgroundBitmap;
	/**
	 * Static like the fields above: one value for the whole process, lost when the process ends.
	 */
	public static int selectedCategoryPosition;
}
