/*
 * Shows a list of filter thumbnails and borders the one selected position. Tapping a thumbnail
 * increments ClickCounter.count, records that position as selected, rebinds every row and passes
 * the position to the hosting activity. The activity must implement OnItemSelectedListener,
 * because the constructor casts it.
 */
package app.touch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.filter.model.FilterItem;

import traditional.couple.suit.editor.R;

public class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {

    public ArrayList<FilterItem> items = null;
    public Activity activity;
    /**
     * Kept as a string and parsed on each bind; starting at "0" borders the first item before any
     * tap.
     */
    String selectedPosition = "0";
    private final OnItemSelectedListener listener;

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    public FilterAdapter(Activity activity, ArrayList<FilterItem> items) {
        this.items = items;
        this.activity = activity;
        // Throws ClassCastException when the activity does not implement OnItemSelectedListener.
        listener = (OnItemSelectedListener) activity;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.new_filter_adt, parent, false);
        return new FilterViewHolder(v);
    }

    private void selectItem(int position, View v) {
        ClickCounter.count++;
        selectedPosition = String.valueOf(position);
        // Rebinding all rows hides the border on the old selection and shows it on the new one.
        notifyDataSetChanged();
        listener.onItemSelected(position);
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void onBindViewHolder(FilterViewHolder holder, @SuppressLint("RecyclerView") int position) {

        holder.thumbnail.setImageResource(items.get(position).getImageResId());
        holder.title.setText(items.get(position).getTitle());

        if (position == Integer.parseInt(selectedPosition))
            holder.border.setVisibility(View.VISIBLE);
        else
            holder.border.setVisibility(View.INVISIBLE);

        // The click listener captures the position passed to this bind, not the holder's live
        // adapter position.
        holder.thumbnail.setOnClickListener(v -> selectItem(position, v));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
