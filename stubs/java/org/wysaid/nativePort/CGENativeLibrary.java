// Stand-in for android-gpuimage-plus' CGENativeLibrary: the library (and its native GL renderer) is
// not served; this holds the load-image callback the app sets and loads no native library.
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

    public interface LoadImageCallback {

        Bitmap loadImage(String name, Object arg);

        void loadImageOK(Bitmap bmp, Object arg);
    }
}
