/*
 * Plain mutable holder for one title string, reachable directly or through accessors.
 */
package app.effect;

public class Label {	
	public String title;
	
	public String getTitle() {
		return this.title;
	}
	
	public void setTitle(final String title) {
		this.title = title;
	}
}
