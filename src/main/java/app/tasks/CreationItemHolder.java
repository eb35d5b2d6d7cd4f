package app.tasks;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import traditional.couple.suit.editor.activity.MyCreationActivity;

/**
 * Creation item holder
 */
public class CreationItemHolder {
    /**
     * Instantiates a new Creation item holder.
     * @param albumAdapter the album adapter
     */
    public CreationItemHolder(MyCreationActivity.AlbumAdapter albumAdapter) {
    }

    /**
     * The Thumbnail.
     */
    public ImageView thumbnail;
    /**
     * The Title.
     */
    public TextView title;
    /**
     * The Card.
     */
    public CardView card;
    /**
     * The Delete button.
     */
    public ImageView deleteButton;
    /**
     * The Photo count text.
     */
    public TextView photoCountText;
}
