/*
 * Backs the main tool strip with seven fixed tools. Each item is an icon with an optional name,
 * inflated from the shared tool item layout. A tap passes the tool's EditMode to the Callback.
 * Holder is also used by PieceControlAdapter, so changing its view ids or layout affects both
 * strips.
 */
package photo.editor.app.core.collage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import traditional.couple.suit.editor.R;

/** The collage's main tool strip: a tap opens that tool's panel through the callback. */
public class ToolsAdapter extends RecyclerView.Adapter<ToolsAdapter.Holder> {

    /**
     * MODES, NAMES and ICONS are read by the same position. Adding a tool means adding it to all
     * three arrays at the same place, and getItemCount follows MODES.
     */
    private static final EditMode[] MODES = {EditMode.LAYOUT, EditMode.BORDER, EditMode.RATIO, EditMode.FILTER,
            EditMode.STICKER, EditMode.TEXT, EditMode.BACKGROUND};
    private static final String[] NAMES = {"Layout", "Border", "Ratio", "Filter", "Sticker", "Text", "Background"};
    private static final int[] ICONS = {R.drawable.collage_tool_layout, R.drawable.collage_tool_border,
            R.drawable.collage_tool_ratio, R.drawable.collage_tool_filter, R.drawable.collage_tool_sticker,
            R.drawable.collage_tool_text, R.drawable.collage_tool_background};

    public final Callback callback;
    /** Whether each icon has its name under it. */
    public final boolean showNames;

    public ToolsAdapter(Callback callback, boolean showNames) {
        this.callback = callback;
        this.showNames = showNames;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.collage_item_tool, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.icon.setImageResource(ICONS[position]);
        holder.name.setText(NAMES[position]);
        // GONE, not INVISIBLE, so a hidden name takes no room under the icon.
        holder.name.setVisibility(showNames ? View.VISIBLE : View.GONE);
        // The name is also the item's accessibility label, even when it is not shown.
        holder.itemView.setContentDescription(NAMES[position]);
        holder.itemView.setOnClickListener(v -> callback.onModeSelected(MODES[holder.getAdapterPosition()]));
    }

    @Override
    public int getItemCount() {
        return MODES.length;
    }

    public interface Callback {
        void onModeSelected(EditMode mode);
    }

    /**
     * Keeps the icon and name views that are looked up once for each inflated item.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView name;

        public Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.collage_tool_icon);
            name = view.findViewById(R.id.collage_tool_name);
        }
    }
}
