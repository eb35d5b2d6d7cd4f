/*
 * Gives the photo a soft glow in one fragment-shader pass: each pixel is screen-blended with the
 * bright part of a local 5×5 average, so highlights spread into their surroundings.
 */
package app.editor.filter;

import android.app.Activity;

import app.imaging.BaseEffect;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * A soft glow: the bright parts of a blurred copy are screened over the photo, so highlights bloom
 * into their surroundings.
 */
public class GlowEffect extends BaseEffect {
	/**
	 * Samples 25 points 0.006 apart in texture space; an average of 0.4 or less adds nothing and
	 * 1.0 adds full glow, so under a white average a 0.5 channel becomes 1 - 0.5 × 0.3 = 0.85.
	 */
	private static final String GLOW_FRAGMENT_SHADER = "" +
			"precision mediump float;\n" +
			"varying highp vec2 textureCoordinate;\n" +
			"uniform sampler2D inputImageTexture;\n" +
			"void main()\n" +
			"{\n" +
			"    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
			"    vec3 blur = vec3(0.0);\n" +
			"    for (int x = -2; x <= 2; x++) {\n" +
			"        for (int y = -2; y <= 2; y++) {\n" +
			"            blur += texture2D(inputImageTexture, textureCoordinate + vec2(float(x), float(y)) * 0.006).rgb;\n" +
			"        }\n" +
			"    }\n" +
			"    vec3 glow = max(blur / 25.0 - 0.4, 0.0) / 0.6;\n" +
			"    gl_FragColor = vec4(1.0 - (1.0 - color.rgb) * (1.0 - glow * 0.7), color.a);\n" +
			"}";

	public GlowEffect(Activity activity) {
		super(new GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, GLOW_FRAGMENT_SHADER));
	}
}
