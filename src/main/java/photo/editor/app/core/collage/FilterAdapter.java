/*
 * Binds each preview bitmap and the name at the same position into one item of a filter strip, and
 * gives the item at selectedIndex a pink background. A tap moves selectedIndex to the tapped item
 * and rebinds every item, so only that item stays highlighted. It then passes that position's name
 * to the FilterListener. previews and names are read as parallel lists, and the item count comes
 * from previews alone.
 */
package photo.editor.app.core.collage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import traditional.couple.suit.editor.R;

/** Filter previews with their names; a tap hands the filter's name to the listener. */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.Holder> {

    public final List<Bitmap> previews;
    public final FilterListener listener;
    public final Context context;
    public final List<String> names;
    /**
     * This starts at 0, so the first preview is highlighted before any tap.
     */
    public int selectedIndex = 0;

    public FilterAdapter(List<Bitmap> previews, FilterListener listener, Context context, List<String> names) {
        this.previews = previews;
        this.listener = listener;
        this.context = context;
        this.names = names;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.collage_item_filter, parent, false));
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.preview.setImageBitmap(previews.get(position));
        holder.preview.setBackgroundColor(position == selectedIndex ? Color.parseColor("#FF4081") : Color.TRANSPARENT);
        holder.name.setText(names.get(position));
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the tap happens rather than captured at bind time, because
            // the holder may since have been rebound to another item.
            selectedIndex = holder.getAdapterPosition();
            notifyDataSetChanged();
            listener.onFilterApply(names.get(selectedIndex));
        });
    }

    @Override
    public int getItemCount() {
        // names must have at least this many entries, or binding an item past its end throws.
        return previews.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView preview;
        public final TextView name;

        public Holder(View view) {
            super(view);
            preview = view.findViewById(R.id.collage_filter_preview);
            name = view.findViewById(R.id.collage_filter_name);
        }
    }
}
