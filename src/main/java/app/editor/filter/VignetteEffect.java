package app.editor.filter;

import android.app.Activity;

import app.imaging.BaseEffect;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * Darkens the photo towards its corners, leaving the centre as it is.
 */
public class VignetteEffect extends BaseEffect {

	public VignetteEffect(Activity activity) {
		// The library's default centre, colour and radii apply.
		super(new GPUImageVignetteFilter());
	}
}
