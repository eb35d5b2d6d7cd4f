/*
 * Holds the thumbnail, border layout and title views, found once per filter row, so FilterAdapter
 * can bind them without searching the layout again.
 */
package app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import traditional.couple.suit.editor.R;

public class FilterViewHolder extends RecyclerView.ViewHolder {
    public final ImageView thumbnail;
    public final RelativeLayout border;
    public final TextView title;

    public FilterViewHolder(View view) {
        super(view);
        thumbnail = view.findViewById(R.id.thumbnail);
        border = view.findViewById(R.id.border);
        title = view.findViewById(R.id.txtTitle);
    }
}
