package traditional.couple.suit.editor.new_collage.puzzle;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * A collage layout: the collage rectangle divided into cells (areas) by straight lines. Every
 * inner line comes from one step that cuts a cell in two. Line positions are fractions of the
 * collage's height (horizontal lines) or width (vertical lines), so a layout fits any size, and an
 * inner line can be dragged between the lines beyond its neighbouring cells.
 */
public class PuzzleLayout {

    /** A cell never gets narrower or lower than this fraction of the collage. */
    public static final float MIN_CELL = 0.08f;

    /**
     * One cut: cell {@code area} is split by a horizontal or vertical line at {@code ratio} of its
     * height or width. The top or left part keeps the index, the other part comes right after it.
     */
    public static final class Step {
        public final int area;
        public final boolean horizontal;
        public final float ratio;

        public Step(int area, boolean horizontal, float ratio) {
            this.area = area;
            this.horizontal = horizontal;
            this.ratio = ratio;
        }
    }

    /** What rebuilds a layout as it is now (PuzzleLayoutUtil.create). */
    public static final class Info {
        public final List<Step> steps;
        public final float[] linePositions;
        public final float padding;
        public final float radian;

        public Info(List<Step> steps, float[] linePositions, float padding, float radian) {
            this.steps = steps;
            this.linePositions = linePositions;
            this.padding = padding;
            this.radian = radian;
        }
    }

    public static final class Line {
        public final boolean horizontal;
        /** Fraction of the collage's height (horizontal line) or width (vertical line). */
        public float position;
        /** The perpendicular lines its ends lie on: left and right, or top and bottom. */
        public final Line start;
        public final Line end;

        Line(boolean horizontal, float position, Line start, Line end) {
            this.horizontal = horizontal;
            this.position = position;
            this.start = start;
            this.end = end;
        }
    }

    public static final class Area {
        public final Line left;
        public final Line top;
        public final Line right;
        public final Line bottom;

        Area(Line left, Line top, Line right, Line bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    public final List<Step> steps;
    /**
     * The outer vertical lines have no ends, so getLinePoints must never be given outerLeft or
     * outerRight; only inner lines go into lines.
     */
    public final Line outerLeft = new Line(false, 0f, null, null);
    public final Line outerRight = new Line(false, 1f, null, null);
    public final Line outerTop = new Line(true, 0f, outerLeft, outerRight);
    public final Line outerBottom = new Line(true, 1f, outerLeft, outerRight);
    public final List<Line> lines = new ArrayList<>();
    public final List<Area> areas = new ArrayList<>();
    public final RectF bounds = new RectF();
    public float padding;
    public float radian;

    public PuzzleLayout(List<Step> steps) {
        this.steps = steps;
        // The layout starts as one cell bounded by the four outer lines. Each step replaces one
        // cell and inserts one more, so n steps give n + 1 cells and n lines, and lines[i] is the
        // line made by steps[i].
        areas.add(new Area(outerLeft, outerTop, outerRight, outerBottom));
        for (Step step : steps) {
            Area area = areas.get(step.area);
            Line line;
            Area first;
            Area second;
            if (step.horizontal) {
                // The position is absolute: a cell from 0.5 to 1.0 cut at ratio 0.5 puts the line
                // at 0.75. Its ends are the cell's own side lines, so it spans only that cell.
                line = new Line(true, area.top.position + step.ratio * (area.bottom.position - area.top.position), area.left, area.right);
                first = new Area(area.left, area.top, area.right, line);
                second = new Area(area.left, line, area.right, area.bottom);
            } else {
                line = new Line(false, area.left.position + step.ratio * (area.right.position - area.left.position), area.top, area.bottom);
                first = new Area(area.left, area.top, line, area.bottom);
                second = new Area(line, area.top, area.right, area.bottom);
            }
            lines.add(line);
            // The first half keeps the index and the second goes right after it, shifting every
            // later cell by one. A later step's area index therefore counts cells as they stand
            // after the steps before it; an index outside the list throws.
            areas.set(step.area, first);
            areas.add(step.area + 1, second);
        }
    }

    public Info getInfo() {
        // The positions follow the order of lines, which is the order of steps.
        float[] positions = new float[lines.size()];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = lines.get(i).position;
        }
        return new Info(steps, positions, padding, radian);
    }

    public int getAreaCount() {
        return areas.size();
    }

    public void setPadding(float padding) {
        this.padding = padding;
    }

    public void setRadian(float radian) {
        this.radian = radian;
    }

    /** The collage rectangle, in view pixels. */
    public void setOuterBounds(RectF outer) {
        bounds.set(outer);
    }

    /** Cell i in view pixels: padding inside the outer border, half of it each side of an inner line. */
    public RectF getAreaRect(int index) {
        Area area = areas.get(index);
        RectF rect = new RectF(x(area.left), y(area.top), x(area.right), y(area.bottom));
        // Outer edges get the whole padding and inner edges half on each side, so every gap is one
        // padding wide. For a width of 1000, a left line at 0.5 and a padding of 20, left = 510.
        rect.left += area.left == outerLeft ? padding : padding / 2;
        rect.top += area.top == outerTop ? padding : padding / 2;
        rect.right -= area.right == outerRight ? padding : padding / 2;
        rect.bottom -= area.bottom == outerBottom ? padding : padding / 2;
        return rect;
    }

    /** Pixel x of a vertical line, or pixel y of a horizontal one. */
    public float x(Line line) {
        return bounds.left + line.position * bounds.width();
    }

    public float y(Line line) {
        return bounds.top + line.position * bounds.height();
    }

    /** The line's ends in view pixels: {x1, y1, x2, y2}. */
    public float[] getLinePoints(Line line) {
        if (line.horizontal) {
            return new float[]{x(line.start), y(line), x(line.end), y(line)};
        }
        return new float[]{x(line), y(line.start), x(line), y(line.end)};
    }

    /**
     * Moves an inner line by offset pixels, no closer than MIN_CELL to the far side of a cell it
     * borders. Returns whether it moved.
     */
    public boolean moveLine(Line line, float offset) {
        float lower = 0f;
        float upper = 1f;
        // Only cells that border the line count: lower becomes the highest far edge on one side,
        // upper the lowest on the other.
        for (Area area : areas) {
            if (line.horizontal) {
                if (area.bottom == line) lower = Math.max(lower, area.top.position);
                if (area.top == line) upper = Math.min(upper, area.bottom.position);
            } else {
                if (area.right == line) lower = Math.max(lower, area.left.position);
                if (area.left == line) upper = Math.min(upper, area.right.position);
            }
        }
        float size = line.horizontal ? bounds.height() : bounds.width();
        // Before the view has a size, the pixel offset cannot be converted, and dividing by zero
        // is avoided.
        if (size <= 0) return false;
        // The pixel offset becomes a fraction: 50 pixels on a 1000-pixel height is 0.05. With far
        // edges at 0.2 and 0.9 the line stays within 0.28 to 0.82. If they are closer than 2 ×
        // MIN_CELL, the outer max wins and the line sits at lower + MIN_CELL.
        float target = Math.max(lower + MIN_CELL, Math.min(upper - MIN_CELL, line.position + offset / size));
        if (target == line.position) return false;
        // Lines whose ends lie on this one hold it by reference, so they follow without being
        // touched.
        line.position = target;
        return true;
    }
}
