package traditional.couple.suit.editor.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * GPUImage renders through EGL, which Robolectric lacks: this one takes the place of an editor's
 * GPUImage, records the filter and the picture it is given, and answers with a blue picture.
 */
class RecordingGPUImage extends GPUImage {
    GPUImageFilter filter;
    Bitmap input;
    /**
     * Every filtered picture is this same 8 x 8 blue bitmap, so a test can tell it apart from any
     * input.
     */
    final Bitmap result = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);

    RecordingGPUImage(Context context) {
        super(context);
        result.eraseColor(Color.BLUE);
    }

    /** A phone reports OpenGL ES 2, which GPUImage checks before anything else. */
    static void reportOpenGlEs2() {
        ConfigurationInfo info = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 reads as 2.0.
        info.reqGlEsVersion = 0x20000;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    @Override
    public void setFilter(GPUImageFilter filter) {
        // Does not call super, so no GL work is set up.
        this.filter = filter;
    }

    @Override
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        // Keeps a reference to the picture it was given rather than a copy, so tests can check its
        // identity.
        input = bitmap;
        return result;
    }
}
