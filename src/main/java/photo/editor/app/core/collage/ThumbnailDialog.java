/*
 * Shows the piece's original bitmap above a horizontal strip of filter previews named after
 * BitmapTools.filterNames. Each tap filters the original again through BitmapTools.applyFilter,
 * not the last result, and shows it in the preview. Apply passes the latest filtered bitmap to the
 * Callback, or nothing if no filter was tapped, and then closes the dialog; Cancel only closes it.
 */
package photo.editor.app.core.collage;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;

import traditional.couple.suit.editor.R;

/**
 * Filters for one piece: the filter previews made from its thumbnail; a tap shows the piece
 * through that filter, and Apply hands the filtered piece to the callback.
 */
public class ThumbnailDialog extends Dialog implements FilterListener {

    public final Callback callback;
    public final Bitmap original;
    public final ImageView preview;
    /**
     * This stays null until the first filter tap, and it holds only the latest choice.
     */
    public Bitmap filtered;

    public ThumbnailDialog(Activity activity, Callback callback, Bitmap original, List<Bitmap> variants) {
        super(activity);
        this.callback = callback;
        this.original = original;
        setContentView(R.layout.collage_dialog_thumbnail);
        preview = findViewById(R.id.collage_thumbnail_preview);
        preview.setImageBitmap(original);
        RecyclerView filters = findViewById(R.id.collage_thumbnail_filters);
        filters.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // variants must line up with filterNames by position, since FilterAdapter pairs the two
        // lists by index and counts its items from variants.
        filters.setAdapter(new FilterAdapter(variants, this, activity, Arrays.asList(BitmapTools.filterNames)));
        findViewById(R.id.collage_thumbnail_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.collage_thumbnail_apply).setOnClickListener(v -> {
            if (filtered != null) {
                callback.onBitmapReceived(filtered);
            }
            dismiss();
        });
    }

    public static ThumbnailDialog show(Activity activity, Callback callback, Bitmap original, List<Bitmap> variants) {
        ThumbnailDialog dialog = new ThumbnailDialog(activity, callback, original, variants);
        dialog.show();
        // This is set after show, so the dialog fills the screen's width and its height wraps the
        // content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    @Override
    public void onFilterApply(String filterName) {
        filtered = BitmapTools.applyFilter(original, filterName);
        preview.setImageBitmap(filtered);
    }

    public interface Callback {
        void onBitmapReceived(Bitmap bitmap);
    }
}
