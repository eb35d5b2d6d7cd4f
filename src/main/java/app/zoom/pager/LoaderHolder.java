/*
 * Wraps one ImageLoader so a pager page can carry it; of() builds a holder, and withLoader()
 * replaces the loader and returns the holder for chaining.
 */
package app.zoom.pager;

public class LoaderHolder {
    private ImageLoader loader;

    public static LoaderHolder of(ImageLoader loader) {
        LoaderHolder loaderHolder = new LoaderHolder();
        loaderHolder.withLoader(loader);
        return loaderHolder;
    }

    public ImageLoader getLoader() {
        return loader;
    }

    public LoaderHolder withLoader(ImageLoader loader) {
        this.loader = loader;
        return this;
    }
}
