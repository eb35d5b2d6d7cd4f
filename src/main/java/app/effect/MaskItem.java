package app.effect;

/**
 * One mirror layout of the mirror strip: its name, how many views it uses (2 or 4), the
 * orientation of the two-view row (LinearLayout.HORIZONTAL or VERTICAL), its mirror effect number
 * and its thumbnail drawable.
 */
public class MaskItem {
	private final String name;
	private final int viewCount;
	/**
	 * Values are stored as given, unchecked; orientation applies only to the two-view row.
	 */
	private final int orientation;
	private final int effectType;
	private final int thumbnail;

	public MaskItem(String name, int viewCount, int orientation, int effectType, int thumbnail) {
		this.name = name;
		this.viewCount = viewCount;
		this.orientation = orientation;
		this.effectType = effectType;
		this.thumbnail = thumbnail;
	}

	public int getViewCount() {
		return viewCount;
	}

	public int getOrientation() {
		return orientation;
	}

	public int getEffectType() {
		return effectType;
	}

	public int getThumbnail() {
		return thumbnail;
	}
}
