package app.tasks;

import traditional.couple.suit.editor.activity.EraserActivity;

/**
 * Eraser hide task
 */
public class EraserHideTask implements Runnable {

    public final EraserActivity.HideCallback owner;

    /**
     * Instantiates a new Eraser hide task.
     * @param owner the owning callback
     */
    public EraserHideTask(EraserActivity.HideCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Runs the undo call on the eraser of the activity held by the owning callback; owner and
        // its activity must be non-null.
        owner.activity.eraseView.undo();
    }
}
