package app.editor.filter;

import android.app.Activity;

import app.imaging.BaseEffect;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

/**
 * A faded look: lower contrast lifts the blacks and dims the whites, and the colours are muted.
 */
public class FadeEffect extends BaseEffect {

	public FadeEffect(Activity activity) {
		// Both at 0.7, where 1.0 would leave the photo as it is; contrast is applied before
		// saturation.
		super(new GPUImageContrastFilter(0.7f), new GPUImageSaturationFilter(0.7f));
	}
}
