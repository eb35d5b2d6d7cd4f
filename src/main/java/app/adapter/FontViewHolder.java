/*
 * Caches a font row's preview text and card views in the row's tag.
 */
package app.adapter;

import android.widget.TextView;

import androidx.cardview.widget.CardView;

public class FontViewHolder {
    public TextView previewText;
    public CardView cardView;
}
