package app.effect;

/**
 * One frame of the frame strip: the preview drawable shown in the strip and the frame drawable
 * laid over the picture.
 */
public class BorderItem {
	/**
	 * Both are drawable resource ids: image for the strip, frameResource over the picture.
	 */
	private final int image;
	private final int frameResource;

	public BorderItem(int image, int frameResource) {
		this.image = image;
		this.frameResource = frameResource;
	}

	public int getImage() {
		return image;
	}

	public int getFrameResource() {
		return frameResource;
	}
}
