package photo.editor.app.core.collage.puzzle;

import traditional.couple.suit.editor.new_collage.puzzle.PuzzleLayout;

public abstract class PuzzleLayoutUtil {

    /** A new layout with the same cells, line positions, padding and radian as the one the info came from. */
    public static PuzzleLayout create(PuzzleLayout.Info info) {
        PuzzleLayout layout = new PuzzleLayout(info.steps);
        // Assumes the rebuilt layout yields its lines in the same order, and at least as many, as
        // when the info was taken.
        for (int i = 0; i < info.linePositions.length; i++) {
            layout.lines.get(i).position = info.linePositions[i];
        }
        layout.setPadding(info.padding);
        layout.setRadian(info.radian);
        return layout;
    }
}
