// Stand-in for android-gpuimage-plus' CGENativeLibrary: the library (and its native GL renderer) is
// not served; this loads no native library and its filter returns an unfiltered copy.
package org.wysaid.nativePort;

import android.graphics.Bitmap;

public final class CGENativeLibrary {

    private static LoadImageCallback loadImageCallback;
    private static Object loadImageCallbackArg;

    private CGENativeLibrary() {
    }

    public static void setLoadImageCallback(LoadImageCallback callback, Object arg) {
        loadImageCallback = callback;
        loadImageCallbackArg = arg;
    }

    /** Returns a mutable copy of the bitmap, unchanged: the effect rule is not rendered. */
    public static Bitmap filterImage_MultipleEffects(Bitmap bitmap, String rule, float intensity) {
        if (bitmap == null) {
            return null;
        }
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        return bitmap.copy(config, true);
    }

    public interface LoadImageCallback {

        Bitmap loadImage(String name, Object arg);

        void loadImageOK(Bitmap bmp, Object arg);
    }
}
