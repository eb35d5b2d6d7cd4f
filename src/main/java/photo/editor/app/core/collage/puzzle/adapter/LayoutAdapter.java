/*
 * Shows each PuzzleLayout passed to setLayoutData as a 120-pixel square preview, redrawn on every
 * bind. Cells are drawn pink for the selected layout and grey-blue otherwise, or filled with the
 * given photos. createPreview sets the layout's padding to 4 and its outer bounds to the square
 * for the drawing, then restores the padding, but the outer bounds stay at the square. A tap
 * selects the layout, rebinds all items and passes the layout and its position to the callback,
 * which must be set before any tap.
 */
package photo.editor.app.core.collage.puzzle.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import traditional.couple.suit.editor.R;
import traditional.couple.suit.editor.new_collage.puzzle.PuzzleLayout;

/** The layouts for the photo count, each shown as a small drawing of its cells. */
public class LayoutAdapter extends RecyclerView.Adapter<LayoutAdapter.Holder> {

    /**
     * This is the side of the preview bitmap, in pixels.
     */
    private static final int PREVIEW_SIZE = 120;

    public List<PuzzleLayout> layouts = new ArrayList<>();
    /** Photos drawn into the preview cells, in turn; null draws the cells plain. */
    public List<Bitmap> bitmaps;
    public Callback callback;
    /**
     * -1 means no layout is highlighted until a tap or a call to setSelectedIndex.
     */
    public int selectedIndex = -1;

    @SuppressLint("NotifyDataSetChanged")
    public void setLayoutData(List<PuzzleLayout> layouts, List<Bitmap> bitmaps) {
        this.layouts = layouts;
        this.bitmaps = bitmaps;
        notifyDataSetChanged();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /** The layout's cells drawn on a square, the selected layout's in the accent colour. */
    public Bitmap createPreview(PuzzleLayout layout, boolean selected) {
        Bitmap preview = Bitmap.createBitmap(PREVIEW_SIZE, PREVIEW_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(preview);
        canvas.drawColor(Color.WHITE);
        // The layout's own padding is saved here so the preview's 4-pixel gaps do not stay in the
        // layout.
        float padding = layout.padding;
        layout.setPadding(4);
        // This makes getAreaRect below return cells in the square's pixels; these bounds are not
        // put back afterwards.
        layout.setOuterBounds(new RectF(0, 0, PREVIEW_SIZE, PREVIEW_SIZE));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColor(selected ? Color.parseColor("#FF4081") : Color.parseColor("#B0BEC5"));
        for (int i = 0; i < layout.getAreaCount(); i++) {
            RectF cell = layout.getAreaRect(i);
            if (bitmaps == null || bitmaps.isEmpty()) {
                canvas.drawRect(cell, paint);
            } else {
                // Photos are used in turn and repeat when there are fewer photos than cells: 2
                // photos over 3 cells give photos 0, 1, 0.
                Bitmap bitmap = bitmaps.get(i % bitmaps.size());
                // The middle of the photo with the cell's shape.
                float scale = Math.min(bitmap.getWidth() / cell.width(), bitmap.getHeight() / cell.height());
                // Example: a 1000x500 photo and a 40x80 cell give a scale of min(25, 6.25) = 6.25,
                // a 250x500 source rectangle, left 375 and top 0.
                int w = (int) (cell.width() * scale);
                int h = (int) (cell.height() * scale);
                int left = (bitmap.getWidth() - w) / 2;
                int top = (bitmap.getHeight() - h) / 2;
                canvas.drawBitmap(bitmap, new Rect(left, top, left + w, top + h), cell, paint);
            }
        }
        layout.setPadding(padding);
        return preview;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.collage_item_layout, parent, false));
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // A new preview bitmap is built on every bind; nothing is cached.
        holder.preview.setImageBitmap(createPreview(layouts.get(position), position == selectedIndex));
        holder.itemView.setContentDescription("Layout " + (position + 1));
        holder.itemView.setOnClickListener(v -> {
            selectedIndex = holder.getAdapterPosition();
            notifyDataSetChanged();
            callback.onLayoutSelected(layouts.get(selectedIndex), selectedIndex);
        });
    }

    @Override
    public int getItemCount() {
        return layouts.size();
    }

    public interface Callback {
        void onLayoutSelected(PuzzleLayout layout, int position);
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView preview;

        public Holder(View view) {
            super(view);
            preview = view.findViewById(R.id.collage_layout_preview);
        }
    }
}
