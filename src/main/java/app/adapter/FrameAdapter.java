/*
 * Binds frame thumbnails into a RecyclerView and highlights one entry. Entry 0 is a white tile
 * with a visible label in place of a loaded image. The highlighted index comes from
 * selectedPosition, which setSelected sets; an empty string highlights nothing.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.effect.BorderItem;

import com.bumptech.glide.Glide;

import traditional.couple.suit.editor.R;

/**
 * Frame adapter
 */
public class FrameAdapter extends RecyclerView.Adapter<FrameHolder> {

    public final Activity context;
    public final ArrayList<BorderItem> items;
    /**
     * Index of the highlighted row, kept as text; it starts at "0", so the first tile is
     * highlighted at the start.
     */
    public String selectedPosition = "0";

    /**
     * Instantiates a new Frame adapter.
     * @param context the context
     * @param items   the items
     */
    public FrameAdapter(Activity context, ArrayList<BorderItem> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(FrameHolder holder, int position) {
        // Example: with "3", only row 3 shows its border. A non-empty value that is not a number
        // makes parseInt throw here.
        if (selectedPosition.equals("") || position != Integer.parseInt(selectedPosition)) {
            holder.border.setVisibility(View.INVISIBLE);
        } else {
            holder.border.setVisibility(View.VISIBLE);
        }
        // Holders are never reused, so each row keeps exactly the state set in its own bind.
        holder.setIsRecyclable(false);
        if (position == 0) {
            holder.label.setVisibility(View.VISIBLE);
            holder.image.setBackgroundColor(Color.WHITE);
        } else {
            holder.label.setVisibility(View.GONE);
            // Other rows load the item's image with Glide into the tile.
            Glide.with(context).load(items.get(position).getImage()).into(holder.image);
        }
    }

    @Override
    public FrameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FrameHolder(LayoutInflater.from(context).inflate(R.layout.collage_adt_frame, parent, false));
    }

    /**
     * Set selected.
     * @param position the position
     */
    public void setSelected(String position) {
        // Only stores the value; a row shows the new highlight only when it is bound again.
        this.selectedPosition = position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
