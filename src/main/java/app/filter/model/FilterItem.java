package app.filter.model;

/**
 * One entry of a filter strip: its thumbnail drawable and its title.
 */
public class FilterItem {
	/**
	 * A drawable resource id; both values are fixed at construction.
	 */
	private final int imageResId;
	private final String title;

	public FilterItem(int imageResId, String title) {
		this.imageResId = imageResId;
		this.title = title;
	}

	public int getImageResId() {
		return imageResId;
	}

	public String getTitle() {
		return title;
	}
}
