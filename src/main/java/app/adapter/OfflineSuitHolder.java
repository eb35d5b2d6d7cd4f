/*
 * Holds a suit row's image view and its progress bar. OfflineSuitAdapter reaches the bar through
 * the static getProgressBar accessor and hides it on every bind.
 */
package app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import traditional.couple.suit.editor.R;

public class OfflineSuitHolder extends RecyclerView.ViewHolder {
    public final ImageView image;
    public final ProgressBar progressBar;

    public OfflineSuitHolder(View view) {
        super(view);
        image = view.findViewById(R.id.mandreshsingle);
        progressBar = view.findViewById(R.id.mandreshsingleprogressBar);
    }

    public static ProgressBar getProgressBar(OfflineSuitHolder holder) {
        return holder.progressBar;
    }
}
