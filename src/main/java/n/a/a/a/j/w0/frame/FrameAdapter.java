/*
 * Grid adapter for sticker files given as absolute paths. Each cell loads its file into a
 * thumbnail with Glide. A tap decodes the same file into a Drawable, turns it into a Bitmap,
 * stores that in AppState.stickerBitmap, and then notifies the EditorCallback, which can read the
 * bitmap from there.
 */
package n.a.a.a.j.w0.frame;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import app.core.shared.base.editor.AppState;
import app.core.shared.base.editor.EditorCallback;
import app.touch.ClickCounter;

import traditional.couple.suit.editor.R;

public class FrameAdapter extends RecyclerView.Adapter<FrameViewHolder> {
    public final EditorCallback listener;
    public final Context context;
    /**
     * The caller's list itself, not a copy, so the grid shows changes to it only after a notify
     * call.
     */
    public final ArrayList<String> framePaths;

    public FrameAdapter(Context context, EditorCallback listener, final ArrayList<String> framePaths) {
        this.context = context;
        this.listener = listener;
        this.framePaths = framePaths;
    }

    @Override
    public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FrameViewHolder(LayoutInflater.from(context).inflate(R.layout.offline_frames_item, parent, false));
    }

    /**
     * Binds each item in the ArrayList to a view
     *
     * @param position which position you want to load
     */
    @Override
    public void onBindViewHolder(FrameViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        Glide
                .with(context)
                .load(framePaths.get(position))
                .into(holder.thumbnail);

        // The position is captured at bind time, so a click uses the index this cell was bound
        // with.
        holder.itemView.setOnClickListener(view -> onItemClick(position, view));
    }

    private void onItemClick(int position, View view) {
        ClickCounter.count++;
        Drawable drawable = Drawable.createFromPath(framePaths.get(position));
        // A missing or undecodable file gives no sticker.
        if (drawable == null) {
            return;
        }
        // The bitmap is stored before the callback, so the editor finds it when notified.
        AppState.stickerBitmap = toBitmap(drawable);
        listener.onStickerSelected();
    }

    @Override
    public int getItemCount() {
        return framePaths.size();
    }

    /**
     * Returns a BitmapDrawable's own bitmap directly, without copying. Any other drawable is drawn
     * onto a new ARGB_8888 bitmap of its intrinsic size, so a 120 by 80 drawable gives a 120 by 80
     * bitmap.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
            if (bmpDrawable.getBitmap() != null) {
                return bmpDrawable.getBitmap();
            }
        }
        Bitmap bitmap;
        // Drawables without an intrinsic size report -1, and empty ones may report 0, so a 1 by 1
        // bitmap is used for them.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap =
                    Bitmap.createBitmap(
                            1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
        } else {
            bitmap =
                    Bitmap.createBitmap(
                            drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight(),
                            Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        // The bounds cover the whole bitmap, so the drawable fills it.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
