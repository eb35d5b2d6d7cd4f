package app.touch;

import java.io.File;

/**
 * Static app-wide values. FilterAdapter increments count on every filter tap.
 */
public abstract class ClickCounter {

    public static int sessionCount = 0;

    public static int count = 0;

    /** The tool that opened the photo picker: 1 hair style, 2 manual blur, 3 collage, 4 mirror, 5 edit, 6 replace a collage piece, 7 man/woman cut-out. */
    public static int mode;

    /** The last image an editor saved, which Save & Share sends. */
    public static File savedFile;

    public static File cacheDir;

}
