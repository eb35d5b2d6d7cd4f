package photo.editor.app.core.collage;

/** Told which filter (one of BitmapTools.filterNames) the user picked in a filter strip. */
public interface FilterListener {
    /**
     * Called on every tap, including a repeat tap on the filter already picked.
     */
    void onFilterApply(String filterName);
}
