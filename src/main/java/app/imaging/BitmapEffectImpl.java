package app.imaging;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageOverlayBlendFilter;

/**
 * Lays the texture over the photo with an overlay blend: the texture's colours tint the photo while
 * its lights and shadows stay.
 */
public class BitmapEffectImpl extends BitmapEffect {

	public BitmapEffectImpl() {
		// The photo is the first input and the texture set through setBitmap the second.
		super(new GPUImageOverlayBlendFilter());
	}
}
