package photo.editor.app.core.collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters and blur for the collage, done in plain Java: the filters are colour matrices drawn
 * through a Paint and the blur is a box blur on the pixels. The CGE native renderer
 * (CGENativeLibrary) they were written for is not available here, since its stand-in has no native
 * code.
 */
public abstract class BitmapTools {

    /**
     * Previews come in this order, so a strip index maps back to a name here; a name without a
     * case in getColorMatrix gives the original.
     */
    public static final String[] filterNames = {"Original", "Mono", "Sepia", "Vivid", "Warm", "Cool", "Fade",
            "Bright", "Contrast", "Vintage", "Noir", "Invert"};

    /** The colour matrix of a filter; an unknown name gives the identity. */
    public static ColorMatrix getColorMatrix(String filterName) {
        ColorMatrix matrix = new ColorMatrix();
        // A null name throws NullPointerException in the switch.
        switch (filterName) {
            case "Mono":
                matrix.setSaturation(0f);
                break;
            case "Sepia":
                matrix.setSaturation(0f);
                // Grey first, then tinted: grey 100 becomes 107, 74, 43, a brown.
                matrix.postConcat(scale(1.07f, 0.74f, 0.43f, 0f));
                break;
            case "Vivid":
                matrix.setSaturation(1.6f);
                break;
            case "Warm":
                matrix.set(scale(1.12f, 1.02f, 0.85f, 0f));
                break;
            case "Cool":
                matrix.set(scale(0.88f, 1.0f, 1.15f, 0f));
                break;
            case "Fade":
                matrix.setSaturation(0.7f);
                // Black 0 becomes 40 and white 255 becomes 244, lifting blacks and dimming whites.
                matrix.postConcat(scale(0.8f, 0.8f, 0.8f, 40f));
                break;
            case "Bright":
                matrix.set(scale(1f, 1f, 1f, 35f));
                break;
            case "Contrast":
                // Stretches values about 128: 1.35 × 128 - 44.8 = 128, so 128 stays put and others
                // move away; Noir does the same at 1.5 with offset -64.
                matrix.set(scale(1.35f, 1.35f, 1.35f, -0.35f * 128));
                break;
            case "Vintage":
                matrix.setSaturation(0.4f);
                matrix.postConcat(scale(1.05f, 0.9f, 0.7f, 25f));
                break;
            case "Noir":
                matrix.setSaturation(0f);
                matrix.postConcat(scale(1.5f, 1.5f, 1.5f, -0.5f * 128));
                break;
            case "Invert":
                // Each channel becomes 255 - c; alpha is kept.
                matrix.set(scale(-1f, -1f, -1f, 255f));
                break;
        }
        return matrix;
    }

    /** Multiplies red, green and blue by r, g, b and adds offset (0..255) to each. */
    private static ColorMatrix scale(float r, float g, float b, float offset) {
        // Rows are R, G, B, A; the fifth column adds the offset on the 0..255 scale and may be
        // negative, as for Contrast and Noir. Results are clamped to 0..255.
        return new ColorMatrix(new float[]{
                r, 0, 0, 0, offset,
                0, g, 0, 0, offset,
                0, 0, b, 0, offset,
                0, 0, 0, 1, 0});
    }

    /** A new bitmap: the given one through the named filter. */
    public static Bitmap applyFilter(Bitmap bitmap, String filterName) {
        // Always a new ARGB_8888 bitmap of the same size; the source is left as it is.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(getColorMatrix(filterName)));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    /** The thumbnail through every filter, in the order of filterNames. */
    public static List<Bitmap> createFilterPreviews(Bitmap thumbnail) {
        List<Bitmap> previews = new ArrayList<>();
        for (String name : filterNames) {
            // One bitmap per filter at the thumbnail's size, 12 in all, so pass a small thumbnail.
            previews.add(applyFilter(thumbnail, name));
        }
        return previews;
    }

    /** A blurred copy: three box blurs of the given radius (close to a Gaussian), across and then down. */
    public static Bitmap blur(Bitmap bitmap, float radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The radius rounds to whole pixels, at least 1: 0.4 gives 1, 2.6 gives 3.
        int r = Math.max(1, Math.round(radius));
        int[] pixels = new int[width * height];
        // Each half-pass reads one array and writes the other, so no pixel is read after being
        // overwritten.
        int[] buffer = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, width, height, r, 1, width);
            // After each pair the result is back in pixels, which the next pass and createBitmap
            // read.
            boxBlur(buffer, pixels, height, width, r, width, 1);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * One box blur along lines of count pixels each, step apart within a line and next apart from
     * line to line; pixels beyond the ends repeat the end pixel.
     */
    private static void boxBlur(int[] in, int[] out, int count, int lines, int r, int step, int next) {
        // Sums are always divided by the full window, since clamped indices repeat the end pixel
        // rather than shrink the window.
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * next;
            int a = 0, red = 0, green = 0, blue = 0;
            // Seeds the window around position 0; indices below 0 read the first pixel, so with r
            // = 2 it counts three times.
            for (int i = -r; i <= r; i++) {
                int p = in[base + Math.max(0, Math.min(count - 1, i)) * step];
                // >>> keeps alpha in 0..255, while >> would carry the sign bit in.
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
            }
            for (int i = 0; i < count; i++) {
                // Written before sliding, so out[i] is the mean of i - r..i + r; each sum is at
                // most 255 × window, so every average fits in 8 bits.
                out[base + i * step] = (a / window) << 24 | (red / window) << 16 | (green / window) << 8 | blue / window;
                // Slide by one: drop the pixel at i - r and add the one at i + r + 1, both clamped
                // to the line.
                int leaving = in[base + Math.max(0, i - r) * step];
                int entering = in[base + Math.min(count - 1, i + r + 1) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                red += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                green += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                blue += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }
}
