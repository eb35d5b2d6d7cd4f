/*
 * Holds the thumbnail, title and border views of one filter row, found once in the inflated row
 * layout so FilterAdapter can rebind them without further lookups.
 */
package app.touch;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import traditional.couple.suit.editor.R;

public class FilterViewHolder extends RecyclerView.ViewHolder {

    public final ImageView thumbnail;
    public final TextView title;
    public final RelativeLayout border;

    public FilterViewHolder(View view) {
        super(view);

        thumbnail = view.findViewById(R.id.thumbnail);
        border = view.findViewById(R.id.border);
        title = view.findViewById(R.id.txtTitle);

    }
}
