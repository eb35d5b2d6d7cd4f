/*
 * Shows filter thumbnails and titles in a RecyclerView and marks the chosen one. The hosting
 * activity must implement OnFilterSelectedListener, because the constructor casts it. A tap stores
 * the tapped position as a string and rebinds every row, so only that row shows its border. It
 * then passes the position to the activity.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.filter.model.FilterItem;
import app.touch.ClickCounter;

import java.util.ArrayList;

import traditional.couple.suit.editor.R;

public class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {
    public final Activity activity;
    public final ArrayList<FilterItem> items;
    public final OnFilterSelectedListener listener;
    /**
     * Starts at "0", so the first row is marked before any tap. Every bind parses it back to an
     * int.
     */
    public String selectedPosition = "0";

    public FilterAdapter(Activity activity, ArrayList<FilterItem> items) {
        this.items = items;
        this.activity = activity;
        // Throws ClassCastException if the activity does not implement the listener.
        listener = (OnFilterSelectedListener) activity;
    }

    private void onItemClicked(int position, View view) {
        ClickCounter.count++;
        selectedPosition = String.valueOf(position);
        // Rebinding all rows is what hides the old border and shows the new one.
        notifyDataSetChanged();
        listener.onFilterSelected(position);
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void onBindViewHolder(FilterViewHolder filterViewHolder, @SuppressLint("RecyclerView") int i) {
        filterViewHolder.thumbnail.setImageResource(items.get(i).getImageResId());
        filterViewHolder.title.setText(items.get(i).getTitle());
        int visibility;
        if (i == Integer.parseInt(selectedPosition)) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.INVISIBLE;
        }
        filterViewHolder.border.setVisibility(visibility);
        // The listener keeps the position i from this bind and reports it on click.
        filterViewHolder.thumbnail.setOnClickListener(view -> {
            onItemClicked(i, view);
        });
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new FilterViewHolder(LayoutInflater.from(activity).inflate(R.layout.new_filter_adt, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnFilterSelectedListener {
        void onFilterSelected(int position);
    }
}
