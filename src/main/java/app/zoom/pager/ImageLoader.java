/*
 * Contract for filling an ImageView with an image or with a placeholder, calling back once loading
 * has finished.
 */
package app.zoom.pager;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {

    void load(Context context, ImageView imageView, LoadCallback callback);

    void loadPlaceholder(Context context, ImageView imageView, LoadCallback callback);

    public interface LoadCallback {
        void onLoaded();
    }
}
