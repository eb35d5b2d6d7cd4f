package app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import traditional.couple.suit.editor.R;

/**
 * Mirror holder
 */
public class MirrorHolder extends RecyclerView.ViewHolder {

    /**
     * The Image.
     */
    public final ImageView image;
    /**
     * The Border.
     */
    public final LinearLayout border;
    /**
     * The Frame.
     */
    public final RelativeLayout frame;

    /**
     * Instantiates a new Mirror holder.
     * @param itemView the item view
     */
    public MirrorHolder(View itemView) {
        super(itemView);
        this.image = itemView.findViewById(R.id.imageView);
        // The frame (border1) carries the selection colour, while the border view takes the
        // clicks.
        this.frame = itemView.findViewById(R.id.border1);
        this.border = itemView.findViewById(R.id.border);
    }
}
