package app.editor.filter;

import android.app.Activity;

import app.imaging.BaseEffect;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;

/**
 * Turns the photo into a pencil sketch: dark edge lines on white.
 */
public class SketchEffect extends BaseEffect {

	public SketchEffect(Activity activity) {
		// No arguments, so the library's default edge strength applies.
		super(new GPUImageSketchFilter());
	}
}
