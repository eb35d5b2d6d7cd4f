package app.tasks;

import traditional.couple.suit.editor.activity.EraserActivity;

/**
 * Eraser show task
 */
public class EraserShowTask implements Runnable {

    public final EraserActivity.ShowCallback owner;

    /**
     * Instantiates a new Eraser show task.
     * @param owner the owning callback
     */
    public EraserShowTask(EraserActivity.ShowCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Runs the redo call on the eraser of the activity held by the owning callback; owner and
        // its activity must be non-null.
        owner.activity.eraseView.redo();
    }
}
