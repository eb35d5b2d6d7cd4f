package app.tasks;

import android.view.WindowManager;

import traditional.couple.suit.editor.activity.PhotoEditActivity;

/**
 * Photo unlock task
 */
public class PhotoUnlockTask implements Runnable {

    /**
     * The Owner.
     */
    public final PhotoEditActivity.EditCallback owner;

    /**
     * Instantiates a new Photo unlock task.
     * @param owner the owning callback
     */
    public PhotoUnlockTask(PhotoEditActivity.EditCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Re-enables the action button and clears FLAG_NOT_TOUCHABLE together, so the window
        // accepts touches again as soon as the button works.
        owner.activity.actionButton.setEnabled(true);
        owner.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}
