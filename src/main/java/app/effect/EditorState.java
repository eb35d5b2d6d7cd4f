package app.effect;

import android.graphics.Bitmap;

/**
 * Process-wide static state shared between editor screens.
 */
public abstract class EditorState {
	public static Bitmap thumbnail;
	public static Bitmap preview;
	public static Bitmap background;
	public static Bitmap overlay;
	public static Bitmap frame;
	/**
	 * Starts as an empty string, not null.
	 */
	public static String path = "";
	
	public static boolean ready = false;
	public static boolean dirty = false;
}
