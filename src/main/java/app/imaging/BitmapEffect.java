package app.imaging;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

/**
 * An effect that blends a second picture (a texture set with setBitmap) into the photo through
 * one of GPUImage's two-input blend filters.
 */
public abstract class BitmapEffect extends BaseEffect {
	/**
	 * Kept apart from the group's list so setBitmap reaches the blend filter directly.
	 */
	private final GPUImageTwoInputFilter blend;

	protected BitmapEffect(GPUImageTwoInputFilter blend) {
		super(blend);
		this.blend = blend;
	}

	public void setBitmap(Bitmap bitmap) {
		blend.setBitmap(bitmap);
	}
}
