/*
 * Checks the collage layouts from PuzzleLayouts on a 600 x 400 collage. cells sets the bounds and
 * reads each area's rectangle, and assertTiles checks that these tile the collage. One test sweeps
 * every layout for 2 to 9 photos and drags each inner line to both of its limits. The other test
 * follows one line of the 2 x 2 grid to its stop, then rebuilds the layout from getInfo and checks
 * that the cells, radius and padding survive.
 */
package traditional.couple.suit.editor.new_collage.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import photo.editor.app.core.collage.PuzzleLayouts;
import photo.editor.app.core.collage.puzzle.PuzzleLayoutUtil;

@RunWith(RobolectricTestRunner.class)
public class PuzzleLayoutTest {

    /**
     * A 600 x 400 collage; the cells must add up to its area, 240 000 square px.
     */
    private static final RectF COLLAGE = new RectF(0, 0, 600, 400);

    private static List<RectF> cells(PuzzleLayout layout) {
        // The bounds are set on every call, so cells read after a moveLine reflect the moved line.
        layout.setOuterBounds(COLLAGE);
        List<RectF> cells = new ArrayList<>();
        for (int i = 0; i < layout.getAreaCount(); i++) {
            cells.add(layout.getAreaRect(i));
        }
        return cells;
    }

    /** The cells lie inside the collage, none overlaps another, and together they cover it. */
    private static void assertTiles(String name, List<RectF> cells) {
        float covered = 0;
        for (int i = 0; i < cells.size(); i++) {
            RectF cell = cells.get(i);
            // Every cell must have a positive width and height.
            assertTrue(name + " cell " + i + " " + cell, cell.width() > 0 && cell.height() > 0);
            assertTrue(name + " cell " + i + " " + cell, COLLAGE.contains(cell));
            covered += cell.width() * cell.height();
            for (int j = i + 1; j < cells.size(); j++) {
                RectF overlap = new RectF();
                // An overlap counts only above 0.01 square px, since cells sharing an edge
                // intersect with zero area.
                assertFalse(name + " cells " + i + " and " + j,
                        overlap.setIntersect(cell, cells.get(j)) && overlap.width() * overlap.height() > 0.01f);
            }
        }
        // Cells that lie inside, do not overlap and add up to the collage area within 1 square px
        // cover it exactly.
        assertEquals(name, COLLAGE.width() * COLLAGE.height(), covered, 1f);
    }

    @Test
    public void everyLayoutForTwoToNinePhotosTilesTheCollageWithOneCellPerPhoto() {
        for (int count = 2; count <= 9; count++) {
            List<PuzzleLayout> layouts = PuzzleLayouts.forPieceCount(count);
            // Each photo count must offer at least two layouts.
            assertTrue(layouts.size() >= 2);
            for (int k = 0; k < layouts.size(); k++) {
                PuzzleLayout layout = layouts.get(k);
                assertEquals(count, layout.getAreaCount());
                assertTiles(count + "/" + k, cells(layout));
                // Every inner line, dragged as far as it goes both ways, still leaves a tiling.
                for (PuzzleLayout.Line line : layout.lines) {
                    // Moving +1000 and then -2000 px pushes the line past both of its limits, so
                    // both extremes are checked.
                    layout.moveLine(line, 1000);
                    assertTiles(count + "/" + k + " dragged", cells(layout));
                    layout.moveLine(line, -2000);
                    assertTiles(count + "/" + k + " dragged back", cells(layout));
                }
            }
        }
    }

    @Test
    public void draggedLineStopsShortOfTheNextLineAndTheInfoRebuildsTheSameCells() {
        // 2x2 grid: the horizontal middle line, then a vertical line in each half.
        PuzzleLayout layout = PuzzleLayouts.forPieceCount(4).get(0);
        cells(layout);
        PuzzleLayout.Line middle = layout.lines.get(0);
        assertTrue(layout.moveLine(middle, 100));
        // The line starts at 0.5; 100 px on a 400 px high collage is 0.25, giving 0.75.
        assertEquals(0.75f, middle.position, 1e-4f);
        assertTrue(layout.moveLine(middle, 1000));
        // Moving 1000 px would pass 1, so the line stops at 1 - MIN_CELL, leaving the lower cells
        // their minimum size.
        assertEquals(1 - PuzzleLayout.MIN_CELL, middle.position, 1e-4f);
        // At the limit, moveLine reports false because nothing moved.
        assertFalse(layout.moveLine(middle, 10));
        // The vertical line of the lower half ends on the moved line.
        float[] lower = layout.getLinePoints(layout.lines.get(2));
        // Points come as x0, y0, x1, y1: the lower vertical line runs from the moved line down to
        // the bottom edge at 400.
        assertEquals(400 * (1 - PuzzleLayout.MIN_CELL), lower[1], 0.01f);
        assertEquals(400, lower[3], 0.01f);

        layout.setPadding(10);
        layout.setRadian(20);
        // A new layout is built from the info, which carries the moved line and the radius; the
        // cells below show the padding too.
        PuzzleLayout copy = PuzzleLayoutUtil.create(layout.getInfo());
        assertEquals(20, copy.radian, 0);
        List<RectF> original = cells(layout);
        List<RectF> rebuilt = cells(copy);
        // RectF equality compares all four edges, so the rebuilt cells match exactly.
        assertEquals(original, rebuilt);
        // Padding: 10 px at the border, 5 px each side of an inner line.
        assertEquals(new RectF(10, 10, 295, 400 * (1 - PuzzleLayout.MIN_CELL) - 5), rebuilt.get(0));
    }
}
