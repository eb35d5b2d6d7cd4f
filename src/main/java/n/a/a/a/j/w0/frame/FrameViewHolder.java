/*
 * Holds one grid cell's image view, looked up once when the holder is created so each bind can
 * reuse it.
 */
package n.a.a.a.j.w0.frame;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import traditional.couple.suit.editor.R;

public class FrameViewHolder extends RecyclerView.ViewHolder {
    public final ImageView thumbnail;

    public FrameViewHolder(View viewItem) {
        super(viewItem);
        thumbnail = viewItem.findViewById(R.id.img);
    }
}
