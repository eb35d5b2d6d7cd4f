package app.adapter;

import android.graphics.drawable.Drawable;
import android.widget.ProgressBar;

import d.d.a.c0.a_2;
import d.d.a.c0.x.s0;

/**
 * Glide load listener
 */
public class GlideLoadListener implements d.d.a.g0.f_2<Drawable> {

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
    public boolean a(s0 e, Object model, d.d.a.g0.l.k_2<Drawable> target, boolean isFirstResource) {
        // Returning false lets the loader handle the failure itself; the progress bar stays
        // visible on error.
        return false;
    }

    @Override
    public boolean b(Drawable resource, Object model, d.d.a.g0.l.k_2<Drawable> target, a_2 dataSource, boolean isFirstResource) {
        // Hides the spinner once the image is ready; returning false still lets the loader set it
        // on the target.
        holder.progressBar.setVisibility(ProgressBar.GONE);
        return false;
    }
}
