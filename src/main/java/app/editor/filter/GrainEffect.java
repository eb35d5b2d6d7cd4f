/*
 * Adds film grain in one shader pass, shifting each pixel's colour by a noise value computed from
 * its texture coordinate.
 */
package app.editor.filter;

import android.app.Activity;

import app.imaging.BaseEffect;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Film grain: every pixel is lightened or darkened by a small random amount.
 */
public class GrainEffect extends BaseEffect {
	/**
	 * fract keeps the noise in 0..1, so each channel moves by -0.08..0.08 and is clamped to 0..1;
	 * the same coordinate always gets the same shift, so the grain stays put between renders.
	 */
	private static final String GRAIN_FRAGMENT_SHADER = "" +
			"precision mediump float;\n" +
			"varying highp vec2 textureCoordinate;\n" +
			"uniform sampler2D inputImageTexture;\n" +
			"void main()\n" +
			"{\n" +
			"    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
			"    highp float noise = fract(sin(dot(textureCoordinate, vec2(12.9898, 78.233))) * 43758.5453);\n" +
			"    gl_FragColor = vec4(clamp(color.rgb + (noise - 0.5) * 0.16, 0.0, 1.0), color.a);\n" +
			"}";

	public GrainEffect(Activity activity) {
		super(new GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, GRAIN_FRAGMENT_SHADER));
	}
}
