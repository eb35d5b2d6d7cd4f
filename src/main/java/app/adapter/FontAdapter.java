/*
 * Lists font file names and previews each font by loading it from the app's assets and applying it
 * to the row's preview text. Rows are reused through a FontViewHolder kept in the view's tag, so
 * views are looked up only when a row is first inflated. The context must be an Activity, because
 * inflating casts it to one.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import traditional.couple.suit.editor.R;

public class FontAdapter extends ArrayAdapter {
    public final String pathPrefix;
    public final String[] items;
    public final Context context;
    public final int layoutResId;

    /**
     * pathPrefix is joined directly to each file name to form the asset path, so it must end with
     * its own separator.
     */
    public FontAdapter(Context context, int textViewResourceId, String[] objects, String pathPrefix) {
        super(context, textViewResourceId, objects);
        this.layoutResId = textViewResourceId;
        this.context = context;
        this.items = objects;
        context.getAssets();
        this.pathPrefix = pathPrefix;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FontViewHolder previewHolder;
        if (view == null) {
            view = ((Activity) context).getLayoutInflater().inflate(layoutResId, viewGroup, false);
            previewHolder = new FontViewHolder();
            previewHolder.previewText = view.findViewById(R.id.img_preview);
            previewHolder.cardView = view.findViewById(R.id.card_view);
            previewHolder.cardView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            view.setTag(previewHolder);
        } else {
            previewHolder = (FontViewHolder) view.getTag();
        }

        try {
            previewHolder.previewText.setTypeface(Typeface.createFromAsset(context.getAssets(), pathPrefix + items[i]));
            // The full asset path is stored as the preview's tag, so code that handles the row can
            // read which font it shows.
            previewHolder.previewText.setTag(pathPrefix + items[i]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }
}
