package app.touch;

import java.io.File;

/**
 * Static app-wide values. FilterAdapter increments clickCount on every filter tap.
 */
public abstract class ClickCounter {

    public static int sessionCount = 0;

    public static int clickCount = 0;

    public static File cacheDir;

}
