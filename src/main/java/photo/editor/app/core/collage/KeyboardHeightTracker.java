package photo.editor.app.core.collage;

import android.content.Context;

/**
 * Keeps the height of the soft keyboard last seen by the collage's text editor, so its colour and
 * font panel can take the keyboard's place at the same height. 0 means not measured yet.
 */
public abstract class KeyboardHeightTracker {

    private static final String PREFS = "collage";
    private static final String KEYBOARD_HEIGHT = "keyboard_height";

    public static void update(Context context, int keyboardHeight) {
        // apply() writes in the background, but the new value reads back at once.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEYBOARD_HEIGHT, keyboardHeight).apply();
    }

    public static int getKeyboardHeight(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEYBOARD_HEIGHT, 0);
    }
}
