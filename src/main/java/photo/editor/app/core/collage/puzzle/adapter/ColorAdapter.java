/*
 * Offers one of three kinds of background swatch, fixed by the constructor used: the COLORS hex
 * codes, the GRADIENTS drawable resources, or the given photo drawables. getSelection builds a
 * Selection for a position. It is used both to draw a swatch and, on a tap, to report the choice
 * after selectedIndex moves and all items are rebound. The selected item shows its frame view;
 * while selectedIndex is -1, no frame shows.
 */
package photo.editor.app.core.collage.puzzle.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import traditional.couple.suit.editor.R;

/**
 * Background choices: plain colours, gradients (drawable resources) or the pieces' photos (to be
 * blurred). A tap hands the choice to the callback as a Selection.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.Holder> {

    /**
     * Each code is parsed with Color.parseColor at every bind and is also kept as the Selection's
     * name and the swatch's description.
     */
    private static final String[] COLORS = {"#ffffff", "#000000", "#9e9e9e", "#f44336", "#e91e63", "#9c27b0",
            "#673ab7", "#3f51b5", "#2196f3", "#03a9f4", "#00bcd4", "#009688", "#4caf50", "#8bc34a", "#cddc39",
            "#ffeb3b", "#ffc107", "#ff9800", "#ff5722", "#795548"};
    private static final int[] GRADIENTS = {R.drawable.collage_gradient_1, R.drawable.collage_gradient_2,
            R.drawable.collage_gradient_3, R.drawable.collage_gradient_4, R.drawable.collage_gradient_5,
            R.drawable.collage_gradient_6, R.drawable.collage_gradient_7, R.drawable.collage_gradient_8};

    public final Context context;
    public final Callback callback;
    public final boolean gradients;
    /** The photos offered, or null for colours and gradients. */
    public final List<Drawable> drawables;
    /**
     * -1 means nothing is selected, so no frame shows until a tap or a call to setSelectedIndex.
     */
    public int selectedIndex = -1;

    /** Plain colours. */
    public ColorAdapter(Context context, Callback callback) {
        this(context, callback, false);
    }

    /** Gradients when gradients is true, else plain colours. */
    public ColorAdapter(Context context, Callback callback, boolean gradients) {
        this.context = context;
        this.callback = callback;
        this.gradients = gradients;
        this.drawables = null;
    }

    /** The given photos. */
    public ColorAdapter(Context context, Callback callback, List<Drawable> drawables) {
        this.context = context;
        this.callback = callback;
        this.gradients = false;
        this.drawables = drawables;
    }

    /**
     * This only sets the field; items already shown keep their frame state until they are rebound.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public Selection getSelection(int position) {
        if (drawables != null) {
            // For a photo, color stays 0 and isColor stays false, and drawable is the list's own
            // object; the swatch draws a copy of it.
            Selection selection = new Selection(0, "", false);
            selection.isImage = true;
            selection.drawable = drawables.get(position);
            return selection;
        }
        if (gradients) {
            // The resource id goes into color with isColor false, which is how onBindViewHolder
            // tells a gradient from a plain colour.
            return new Selection(GRADIENTS[position], "", false);
        }
        return new Selection(Color.parseColor(COLORS[position]), COLORS[position], true);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.collage_item_swatch, parent, false));
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Selection selection = getSelection(position);
        // Both are cleared first because holders are reused; otherwise a holder that showed a
        // photo could keep it behind a colour or gradient swatch.
        holder.swatch.setImageDrawable(null);
        holder.swatch.setBackground(null);
        holder.swatch.setContentDescription(selection.name);
        if (selection.drawable != null) {
            // A copy of the piece's drawable: an ImageView resizes the drawable it shows.
            holder.swatch.setImageDrawable(selection.drawable.getConstantState().newDrawable());
        } else if (selection.isColor) {
            holder.swatch.setBackgroundColor(selection.color);
        } else {
            // This branch is reached for gradients, where color holds a drawable resource id, not
            // an ARGB value.
            holder.swatch.setBackgroundResource(selection.color);
        }
        holder.frame.setVisibility(position == selectedIndex ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            selectedIndex = holder.getAdapterPosition();
            notifyDataSetChanged();
            callback.onBackgroundSelected(getSelection(selectedIndex));
        });
    }

    @Override
    public int getItemCount() {
        // Photos are checked before gradients, in the same order as getSelection.
        return drawables != null ? drawables.size() : gradients ? GRADIENTS.length : COLORS.length;
    }

    public interface Callback {
        void onBackgroundSelected(Selection selection);
    }

    /**
     * A background: a colour (isColor), a photo (drawable, isImage) or a drawable resource whose id
     * is kept in color.
     */
    public static class Selection {
        /**
         * An ARGB colour when isColor is true, a drawable resource id for a gradient, or 0 for a
         * photo.
         */
        public int color;
        /** The colour's hex code, empty for the others. */
        public String name;
        public boolean isColor;
        public boolean isImage;
        public Drawable drawable;

        public Selection(int color, String name, boolean isColor) {
            this.color = color;
            this.name = name;
            this.isColor = isColor;
        }
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView swatch;
        public final ImageView frame;

        public Holder(View view) {
            super(view);
            swatch = view.findViewById(R.id.collage_swatch);
            frame = view.findViewById(R.id.collage_swatch_frame);
        }
    }
}
