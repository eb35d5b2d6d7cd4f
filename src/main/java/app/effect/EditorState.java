/*
 * Editor-wide state kept in static mutable fields, so all code in the process reads and replaces
 * the same selections and photos.
 */
package app.effect;

import android.graphics.Bitmap;

public abstract class EditorState {
	public static Bitmap selectedSuit;
	public static Bitmap selectedSticker;
	public static Bitmap background;
	public static Bitmap womanPhoto;
	public static Bitmap manPhoto;
	public static String path = "";
	
	public static boolean pickingWoman = false;
	public static boolean suitHidden = false;
}
