/*
 * Lists the six actions for a single collage piece. Each item uses the main tool strip's item
 * layout and ToolsAdapter.Holder. A tap passes the tapped item's EditMode to the Callback, which
 * decides what the action does.
 */
package photo.editor.app.core.collage;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import traditional.couple.suit.editor.R;

/** The actions on the selected piece: a tap hands the action to the callback. */
public class PieceControlAdapter extends RecyclerView.Adapter<ToolsAdapter.Holder> {

    /**
     * ACTIONS, NAMES and ICONS are read by the same position, so they must keep the same length
     * and order; note that EDIT is labelled Crop here.
     */
    private static final EditMode[] ACTIONS = {EditMode.REPLACE, EditMode.FILTER, EditMode.EDIT, EditMode.ROTATE,
            EditMode.FLIP_HORIZONTAL, EditMode.FLIP_VERTICAL};
    private static final String[] NAMES = {"Replace", "Filter", "Crop", "Rotate", "Flip H", "Flip V"};
    private static final int[] ICONS = {R.drawable.collage_tool_replace, R.drawable.collage_tool_filter,
            R.drawable.collage_tool_edit, R.drawable.collage_tool_rotate, R.drawable.collage_tool_flip_h,
            R.drawable.collage_tool_flip_v};

    public final Callback callback;

    public PieceControlAdapter(Callback callback) {
        this.callback = callback;
    }

    @Override
    public ToolsAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ToolsAdapter.Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.collage_item_tool, parent, false));
    }

    @Override
    public void onBindViewHolder(ToolsAdapter.Holder holder, int position) {
        holder.icon.setImageResource(ICONS[position]);
        holder.name.setText(NAMES[position]);
        holder.itemView.setContentDescription(NAMES[position]);
        // The action is looked up when the tap happens, through getAdapterPosition, so a rebound
        // holder reports the item it currently shows.
        holder.itemView.setOnClickListener(v -> callback.handleMenuAction(ACTIONS[holder.getAdapterPosition()]));
    }

    @Override
    public int getItemCount() {
        return ACTIONS.length;
    }

    public interface Callback {
        void handleMenuAction(EditMode action);
    }
}
