/*
 * Turns a fixed table of cut sequences into PuzzleLayout objects for a photo count. forPieceCount
 * clamps the count, picks that count's group of rows, splits each row into triples and builds one
 * PuzzleLayout.Step per triple. Every call returns new layout objects.
 */
package photo.editor.app.core.collage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import traditional.couple.suit.editor.new_collage.puzzle.PuzzleLayout;

/**
 * The layouts offered for each photo count, 2 to 9. Each row is one layout written as cuts of
 * three numbers: the cell to cut, H (horizontal line) or V (vertical line), and where along the
 * cell the line goes.
 */
public abstract class PuzzleLayouts {

    /**
     * H and V serve only as markers inside the float rows: a second number equal to H becomes the
     * Step's horizontal flag, and any other value counts as vertical.
     */
    private static final float H = 1f;
    private static final float V = 0f;
    /**
     * T and 2 * T put a line at one third or two thirds of a cell.
     */
    private static final float T = 1f / 3;

    /**
     * The outer index is the photo count minus 2. Each row for n photos holds n-1 cuts, so 3(n-1)
     * numbers; the 2-photo rows have one cut, the 9-photo rows eight.
     */
    private static final float[][][] LAYOUTS = {
            // 2 photos
            {{0, V, .5f}, {0, H, .5f}, {0, V, T}, {0, V, 2 * T}, {0, H, T}, {0, H, 2 * T}},
            // 3
            {{0, V, T, 1, V, .5f}, {0, H, T, 1, H, .5f}, {0, V, .5f, 1, H, .5f}, {0, V, .5f, 0, H, .5f},
                    {0, H, .5f, 1, V, .5f}, {0, H, .5f, 0, V, .5f}},
            // 4
            {{0, H, .5f, 0, V, .5f, 2, V, .5f}, {0, V, .25f, 1, V, T, 2, V, .5f}, {0, H, .25f, 1, H, T, 2, H, .5f},
                    {0, H, .6f, 1, V, T, 2, V, .5f}, {0, V, .6f, 1, H, T, 2, H, .5f}, {0, H, .4f, 0, V, T, 1, V, .5f}},
            // 5
            {{0, H, .5f, 0, V, .5f, 2, V, T, 3, V, .5f}, {0, H, .5f, 0, V, T, 1, V, .5f, 3, V, .5f},
                    {0, V, .5f, 1, H, .25f, 2, H, T, 3, H, .5f}, {0, H, .7f, 0, H, .5f, 0, V, .5f, 2, V, .5f},
                    {0, V, .5f, 0, H, .5f, 2, H, T, 3, H, .5f}},
            // 6
            {{0, H, .5f, 0, V, T, 1, V, .5f, 3, V, T, 4, V, .5f}, {0, H, T, 1, H, .5f, 0, V, .5f, 2, V, .5f, 4, V, .5f},
                    {0, H, .5f, 1, H, .5f, 1, V, .5f, 3, V, T, 4, V, .5f}},
            // 7
            {{0, H, .5f, 0, V, T, 1, V, .5f, 3, V, .25f, 4, V, T, 5, V, .5f},
                    {0, V, .4f, 1, H, T, 2, H, .5f, 1, V, .5f, 3, V, .5f, 5, V, .5f},
                    {0, H, T, 1, H, .5f, 0, V, .5f, 2, V, T, 3, V, .5f, 5, V, .5f}},
            // 8
            {{0, H, .25f, 1, H, T, 2, H, .5f, 0, V, .5f, 2, V, .5f, 4, V, .5f, 6, V, .5f},
                    {0, H, .5f, 0, V, .25f, 1, V, T, 2, V, .5f, 4, V, .25f, 5, V, T, 6, V, .5f},
                    {0, H, T, 1, H, .5f, 0, V, T, 1, V, .5f, 3, V, .5f, 5, V, T, 6, V, .5f}},
            // 9
            {{0, H, T, 1, H, .5f, 0, V, T, 1, V, .5f, 3, V, T, 4, V, .5f, 6, V, T, 7, V, .5f},
                    {0, V, T, 1, V, .5f, 0, H, T, 1, H, .5f, 3, H, T, 4, H, .5f, 6, H, T, 7, H, .5f},
                    {0, H, .25f, 1, H, 2 * T, 0, V, .25f, 1, V, T, 2, V, .5f, 5, V, .25f, 6, V, T, 7, V, .5f}}
    };

    /** New layouts for count photos (fewer than 2 get the 2-photo ones, more than 9 the 9-photo ones). */
    public static List<PuzzleLayout> forPieceCount(int count) {
        List<PuzzleLayout> layouts = new ArrayList<>();
        // Clamping examples: a count of 1 gives max(2, min(9, 1)) - 2 = 0, the 2-photo rows; a
        // count of 12 gives 9 - 2 = 7, the last group.
        for (float[] cuts : LAYOUTS[Math.max(2, Math.min(9, count)) - 2]) {
            // Each row's length is a multiple of 3, so integer division gives the cut count; 6
            // numbers give 2 steps.
            PuzzleLayout.Step[] steps = new PuzzleLayout.Step[cuts.length / 3];
            for (int i = 0; i < steps.length; i++) {
                // The cell index is stored as a float and truncated back to an int here.
                steps[i] = new PuzzleLayout.Step((int) cuts[3 * i], cuts[3 * i + 1] == H, cuts[3 * i + 2]);
            }
            layouts.add(new PuzzleLayout(Arrays.asList(steps)));
        }
        return layouts;
    }
}
