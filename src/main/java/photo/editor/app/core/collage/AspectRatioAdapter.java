/*
 * Shows the nine aspect ratios of RATIOS as boxes shaped like each ratio, with the chosen one
 * highlighted. A tap records its position in selectedIndex and redraws every box so the highlight
 * moves. It then sends the ratio as a cropiwa AspectRatio to the callback, which must be set
 * before the first tap.
 */
package photo.editor.app.core.collage;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.steelkiwi.cropiwa.AspectRatio;

import traditional.couple.suit.editor.R;

/** The aspect ratios the collage can take, each shown as a box of that shape. */
public class AspectRatioAdapter extends RecyclerView.Adapter<AspectRatioAdapter.Holder> {

    private static final int[][] RATIOS = {{1, 1}, {4, 5}, {5, 4}, {3, 4}, {4, 3}, {2, 3}, {3, 2}, {9, 16}, {16, 9}};

    /** Whether each box has its ratio written under it. */
    public final boolean showNames;
    public Callback callback;
    /**
     * -1 highlights no box; setSelectedIndex does not redraw, so a change made after binding shows
     * only once the list is refreshed.
     */
    public int selectedIndex = -1;

    public AspectRatioAdapter(boolean showNames) {
        this.showNames = showNames;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.collage_item_ratio, parent, false));
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(Holder holder, int position) {
        int width = RATIOS[position][0];
        int height = RATIOS[position][1];
        // The box is 40 dp on its longer side.
        ViewGroup.LayoutParams params = holder.box.getLayoutParams();
        // The longer of the current width and height is kept as the side, so a recycled box that
        // was shrunk for another ratio regains its full size. With a side of 40, 16:9 gives 40 ×
        // 22 (integer division), and a later 9:16 gives 22 × 40.
        int side = params.width = Math.max(params.width, params.height);
        params.width = width >= height ? side : side * width / height;
        params.height = height >= width ? side : side * height / width;
        holder.box.setLayoutParams(params);
        holder.box.setBackgroundColor(position == selectedIndex ? Color.parseColor("#FF4081") : Color.parseColor("#90A4AE"));
        holder.name.setText(width + ":" + height);
        holder.name.setVisibility(showNames ? View.VISIBLE : View.GONE);
        // width and height are captured at bind time, so the tap sends this row's ratio.
        holder.itemView.setOnClickListener(v -> {
            selectedIndex = holder.getAdapterPosition();
            notifyDataSetChanged();
            callback.applyAspectRatio(new AspectRatio(width, height));
        });
    }

    @Override
    public int getItemCount() {
        return RATIOS.length;
    }

    public interface Callback {
        void applyAspectRatio(AspectRatio aspectRatio);
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final View box;
        public final TextView name;

        public Holder(View view) {
            super(view);
            box = view.findViewById(R.id.collage_ratio_box);
            name = view.findViewById(R.id.collage_ratio_name);
        }
    }
}
