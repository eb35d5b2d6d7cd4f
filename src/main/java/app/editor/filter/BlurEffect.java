package app.editor.filter;

import android.app.Activity;

import app.imaging.BaseEffect;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;

/**
 * Softens the whole photo with a Gaussian blur.
 */
public class BlurEffect extends BaseEffect {

	public BlurEffect(Activity activity) {
		// The blur size is fixed at 2; larger values spread the samples wider.
		super(new GPUImageGaussianBlurFilter(2f));
	}
}
