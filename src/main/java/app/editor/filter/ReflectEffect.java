/*
 * Mirrors one half of the photo into the other in one shader pass, darkening the mirrored half the
 * further it is from the middle.
 */
package app.editor.filter;

import android.app.Activity;

import app.imaging.BaseEffect;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * A reflection as on water: the lower half shows the upper half upside down, darkening towards
 * the bottom.
 */
public class ReflectEffect extends BaseEffect {
	/**
	 * A pixel with y above 0.5 samples the point 1 - y, and its shade falls from 1.0 at y = 0.5 to
	 * 0.4 at y = 1, so y = 0.75 shows y = 0.25 at 70% brightness.
	 */
	private static final String REFLECT_FRAGMENT_SHADER = "" +
			"precision mediump float;\n" +
			"varying highp vec2 textureCoordinate;\n" +
			"uniform sampler2D inputImageTexture;\n" +
			"void main()\n" +
			"{\n" +
			"    highp vec2 coordinate = textureCoordinate;\n" +
			"    float shade = 1.0;\n" +
			"    if (coordinate.y > 0.5) {\n" +
			"        coordinate.y = 1.0 - coordinate.y;\n" +
			"        shade = 1.0 - (textureCoordinate.y - 0.5) * 1.2;\n" +
			"    }\n" +
			"    vec4 color = texture2D(inputImageTexture, coordinate);\n" +
			"    gl_FragColor = vec4(color.rgb * shade, color.a);\n" +
			"}";

	public ReflectEffect(Activity activity) {
		super(new GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, REFLECT_FRAGMENT_SHADER));
	}
}
