package app.adapter;

import android.graphics.drawable.Drawable;
import android.widget.ProgressBar;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Glide load listener
 */
public class GlideLoadListener implements RequestListener<Drawable> {

    /**
     * The Holder.
     */
    public final SingleImageHolder holder;

    /**
     * Instantiates a new Glide load listener.
     * @param imageGridAdapter the image grid adapter
     * @param singleImageHolder the single image holder
     */
    public GlideLoadListener(ImageGridAdapter imageGridAdapter, SingleImageHolder singleImageHolder) {
        this.holder = singleImageHolder;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // Returning false lets the loader handle the failure itself; the progress bar stays
        // visible on error.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Hides the spinner once the image is ready; returning false still lets the loader set it
        // on the target.
        holder.progressBar.setVisibility(ProgressBar.GONE);
        return false;
    }
}
