package app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import traditional.couple.suit.editor.R;

/**
 * Frame holder
 */
public class FrameHolder extends RecyclerView.ViewHolder {

    /**
     * The Image.
     */
    public final ImageView image;
    /**
     * The Border.
     */
    public final RelativeLayout border;
    /**
     * The Label.
     */
    public final TextView label;

    /**
     * Instantiates a new Frame holder.
     * @param itemView the item view
     */
    public FrameHolder(View itemView) {
        super(itemView);
        // Each lookup returns null if the inflated layout lacks the id; the adapter dereferences
        // border and label without checks.
        image = itemView.findViewById(R.id.imageView);
        border = itemView.findViewById(R.id.border);
        // The label holds the "none" text shown only on the first frame item.
        label = itemView.findViewById(R.id.txtNone);
    }
}
