package app.imaging;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * An effect that GPUImage (and GPUImageView) runs on a photo: GPUImage's own filters applied in
 * the given order. Made with no filter it is the identity filter, which leaves the photo as it is.
 */
public class BaseEffect extends GPUImageFilterGroup {

	public BaseEffect() {
		this(new GPUImageFilter());
	}

	protected BaseEffect(GPUImageFilter... filters) {
		// Copied into an ArrayList because Arrays.asList has a fixed size, so a later addFilter on
		// the group would throw.
		super(new ArrayList<GPUImageFilter>(Arrays.asList(filters)));
	}
}
