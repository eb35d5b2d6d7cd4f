package app.tasks;

import traditional.couple.suit.editor.activity.EraserActivity;

/**
 * Eraser show task
 */
public class EraserShowTask implements Runnable {

    public final EraserActivity.ShowCallback owner;

    /**
     * Instantiates a new Eraser show task.
     * @param eraserActivity the owning callback
     */
    public EraserShowTask(EraserActivity.ShowCallback eraserActivity) {
        this.owner = eraserActivity;
    }

    @Override
    public void run() {
        // Runs the show call on the eraser of the activity held by the owning callback; owner and
        // its activity must be non-null.
        owner.activity.eraseView.show();
    }
}
