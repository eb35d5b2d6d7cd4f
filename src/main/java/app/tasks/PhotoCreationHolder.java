package app.tasks;

import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import traditional.couple.suit.editor.activity.MyPhotoCreationActivity;

/**
 * Photo creation holder
 */
public class PhotoCreationHolder {
    /**
     * Photo creation holder
     * @param photoAdapter the photo adapter
     */
    public PhotoCreationHolder(MyPhotoCreationActivity.PhotoAdapter photoAdapter) {
    }

    /**
     * The Thumbnail.
     */
    public ImageView thumbnail;
    /**
     * The Share button.
     */
    public ImageView shareButton;
    /**
     * The Card.
     */
    public CardView card;
    /**
     * The Delete button.
     */
    public ImageView deleteButton;
}
