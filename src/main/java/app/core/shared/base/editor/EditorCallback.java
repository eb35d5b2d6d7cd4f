package app.core.shared.base.editor;

/**
 * The open editor, told when the user has chosen a sticker (in AppState.stickerBitmap).
 */
public interface EditorCallback {
	/**
	 * The sticker is not passed; read it from AppState.stickerBitmap.
	 */
	void onStickerSelected();
}
