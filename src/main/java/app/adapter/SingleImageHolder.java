/*
 * Caches one grid cell's picture view and its loading spinner. ImageGridAdapter shows the spinner
 * on bind, and GlideLoadListener hides it once the picture is ready.
 */
package app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import traditional.couple.suit.editor.R;

public class SingleImageHolder extends RecyclerView.ViewHolder {

    public final ImageView image;
    public final ProgressBar progressBar;

    public SingleImageHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.mandreshsingle);
        progressBar = itemView.findViewById(R.id.mandreshsingleprogressBar);
    }
}
