/*
 * Lists mirror masks as thumbnails, highlights one selection and reports taps to the host
 * activity. The selected index is kept as a string and parsed on every bind to pick the highlight
 * color. A tap stores the new index, rebinds all rows so the highlight moves, and then calls
 * onMirrorSelected on the activity.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import app.effect.MaskItem;
import app.touch.ClickCounter;

import traditional.couple.suit.editor.R;

/**
 * Mirror adapter
 */
public class MirrorAdapter extends RecyclerView.Adapter<MirrorHolder> {


    public final Activity context;
    public final ArrayList<MaskItem> items;
    /**
     * This is the host activity itself, cast in the constructor. An activity that does not
     * implement MirrorListener fails there with ClassCastException.
     */
    public final MirrorAdapter.MirrorListener listener;
    /**
     * Starts at "0", so the first row is highlighted before any tap.
     */
    public String selectedPosition = "0";

    /**
     * Instantiates a new Mirror adapter.
     * @param context the context
     * @param items   the items
     */
    public MirrorAdapter(Activity context, ArrayList<MaskItem> items) {
        this.context = context;
        this.items = items;
        listener = (MirrorAdapter.MirrorListener) context;
    }

    private void onItemClicked(int position, View view) {
        ClickCounter.count++;
        try {
            selectedPosition = String.valueOf(position);
            // Rebinds every row, which clears the old highlight and draws the new one before the
            // listener runs.
            notifyDataSetChanged();
            // Any exception from the listener is caught below and printed, so the new selection
            // stays in place.
            listener.onMirrorSelected(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(MirrorHolder holder, @SuppressLint("RecyclerView") int position) {
        try {
            // Example: after a tap on row 2 the value is "2", so row 2 gets Button_Selected_Color
            // and every other row the transparent color.
            holder.frame.setBackgroundColor(position == Integer.parseInt(selectedPosition) ? ContextCompat.getColor(context, R.color.Button_Selected_Color) : ContextCompat.getColor(context, R.color.transpernt));

            Glide.with(context).load(items.get(position).getThumbnail()).into(holder.image);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Only the border view takes taps, and it uses the position captured at bind time.
        holder.border.setOnClickListener(view -> onItemClicked(position, view));
    }

    @Override
    public MirrorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MirrorHolder(LayoutInflater.from(context).inflate(R.layout.module_mirrro_adapter_mirror, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Mirror listener
     */
    public interface MirrorListener {
        /**
         * On mirror selected.
         * @param pos the pos
         */
        void onMirrorSelected(int pos);
    }
}
