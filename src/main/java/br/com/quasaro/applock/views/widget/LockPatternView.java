/*
 * Draws the pattern grid and turns touch events into a pattern. onTouchEvent passes each finger
 * position to touchCell, which maps it to a cell through the same geometry helpers onDraw uses
 * and, through addCell, keeps the ordered pattern list and the selected grid in step. The listener
 * hears a start, each added cell and, on lift, the finished pattern; callers then choose the
 * display mode or clear the grid. A new touch always discards the previous pattern.
 */
package br.com.quasaro.applock.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import br.com.quasaro.booster.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A 3x3 grid of dots joined by dragging a finger across them. The cells touched, in order, form
 * the pattern, which is reported to the listener when the finger lifts. The grid is the largest
 * square that fits the view, centred in it.
 */
public class LockPatternView extends View {

    /**
     * One dot of the grid. There is a single instance per cell, so patterns compare with equals.
     */
    public static class Cell {
        /**
         * Filled once when the class loads; of hands out these shared instances, and an index
         * outside 0..2 throws.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    CELLS[row][column] = new Cell(row, column);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "(" + row + "," + column + ")";
        }
    }

    /**
     * Correct and Animate draw the pattern in the lock colour, Wrong in red.
     */
    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Pattern keeps the order of the cells; selected mirrors it for quick lookup and must always
     * hold the same cells.
     */
    private OnPatternListener listener;
    private final ArrayList<Cell> pattern = new ArrayList<>(9);
    private final boolean[][] selected = new boolean[3][3];
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    private boolean tactileFeedbackEnabled;
    /**
     * True from the first cell hit until the finger lifts or the gesture is cancelled; only then
     * is the line drawn on to the finger.
     */
    private boolean inProgress;
    /**
     * The last touch position, where the trailing line segment ends.
     */
    private float fingerX;
    private float fingerY;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int correctColor;
    private final int wrongColor;
    private final float density;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are given in dp and multiplied by the density, so at density 2 the ring stroke is
        // 4 px and the path stroke 8 px.
        density = getResources().getDisplayMetrics().density;
        correctColor = ContextCompat.getColor(context, R.color.lock_bg_blue);
        wrongColor = ContextCompat.getColor(context, R.color.text_red);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(4 * density);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedbackEnabled = enabled;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        // Only the colour changes; the cells stay as they are.
        invalidate();
    }

    /**
     * Shows the given cells, in order, in the given mode.
     */
    public void setPattern(DisplayMode mode, List<Cell> cells) {
        // Resetting sets the mode to Correct, so the mode passed in is applied last and the grid
        // redrawn.
        resetPattern();
        for (Cell cell : cells) {
            pattern.add(cell);
            selected[cell.row][cell.column] = true;
        }
        setDisplayMode(mode);
    }

    public void clearPattern() {
        resetPattern();
        invalidate();
    }

    public void enableInput() {
        inputEnabled = true;
    }

    public void disableInput() {
        inputEnabled = false;
    }

    /**
     * Leaves the grid empty and ready for a new gesture, without redrawing or notifying the
     * listener.
     */
    private void resetPattern() {
        pattern.clear();
        for (boolean[] row : selected) {
            Arrays.fill(row, false);
        }
        displayMode = DisplayMode.Correct;
        inProgress = false;
    }

    private float cellSize() {
        // One third of the shorter side: a 300 x 600 view gives cells 100 px wide.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int column) {
        // The leftover width is split evenly on both sides; in a 300 x 600 view the row offset is
        // (600 - 300) / 2 = 150, so the top row centres sit at y = 200.
        return (getWidth() - 3 * cellSize()) / 2 + cellSize() * (column + 0.5f);
    }

    private float centerY(int row) {
        return (getHeight() - 3 * cellSize()) / 2 + cellSize() * (row + 0.5f);
    }

    /**
     * The cell whose touch circle (a third of the cell wide on each side) holds the point, or null.
     */
    private Cell cellAt(float x, float y) {
        // With 100 px cells the radius is about 33 px, so the gaps between cells pick nothing.
        float radius = cellSize() / 3;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float dx = x - centerX(column);
                float dy = y - centerY(row);
                if (dx * dx + dy * dy <= radius * radius)
                    return Cell.of(row, column);
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the events unconsumed while input is off.
        if (!inputEnabled || !isEnabled())
            return false;
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch clears the last pattern and its Wrong mode before the first cell is
                // checked.
                resetPattern();
                touchCell(fingerX, fingerY);
                break;
            case MotionEvent.ACTION_MOVE:
                touchCell(fingerX, fingerY);
                break;
            case MotionEvent.ACTION_UP:
                // A gesture that never reached a cell reports nothing on lift.
                if (inProgress) {
                    inProgress = false;
                    if (listener != null)
                        listener.onPatternDetected(new ArrayList<>(pattern));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (inProgress) {
                    resetPattern();
                    if (listener != null)
                        listener.onPatternCleared();
                }
                break;
        }
        // Every event redraws, so the trailing line follows the finger even when no cell is added.
        invalidate();
        return true;
    }

    /**
     * Adds the cell under the finger if it is new. A cell jumped over on a straight line from the
     * last one (for example the centre between two corners) joins first, if it is free.
     */
    private void touchCell(float x, float y) {
        Cell cell = cellAt(x, y);
        // A cell already in the pattern is skipped, so each cell appears at most once.
        if (cell == null || selected[cell.row][cell.column])
            return;
        if (!inProgress) {
            inProgress = true;
            if (listener != null)
                listener.onPatternStart();
        } else {
            // Inside a gesture the pattern holds at least one cell, since inProgress is only set
            // when the first is added.
            Cell last = pattern.get(pattern.size() - 1);
            int rows = cell.row - last.row;
            int columns = cell.column - last.column;
            // Both steps even means the cells are two apart in line, e.g. from (0,0) to (2,2)
            // gives steps 2 and 2, and the middle (1,1) is added first.
            if (rows % 2 == 0 && columns % 2 == 0) {
                // The halved steps stay exact for negative moves too: from (2,0) to (0,0), -2 / 2
                // = -1 gives (1,0).
                Cell middle = Cell.of(last.row + rows / 2, last.column + columns / 2);
                if (!selected[middle.row][middle.column])
                    addCell(middle);
            }
        }
        addCell(cell);
    }

    private void addCell(Cell cell) {
        selected[cell.row][cell.column] = true;
        pattern.add(cell);
        if (tactileFeedbackEnabled)
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        // The listener receives the live list, which changes as more cells are added.
        if (listener != null)
            listener.onPatternCellAdded(pattern);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Correct and Animate share the lock colour; only Wrong switches to red.
        int color = displayMode == DisplayMode.Wrong ? wrongColor : correctColor;
        float size = cellSize();

        if (!pattern.isEmpty()) {
            // The path is rebuilt from the cell centres on every draw, so a resized view still
            // draws correctly.
            path.rewind();
            for (int i = 0; i < pattern.size(); i++) {
                Cell cell = pattern.get(i);
                if (i == 0)
                    path.moveTo(centerX(cell.column), centerY(cell.row));
                else
                    path.lineTo(centerX(cell.column), centerY(cell.row));
            }
            if (inProgress)
                path.lineTo(fingerX, fingerY);
            pathPaint.setColor(color);
            // Alpha is set after the colour, since setColor also replaces the alpha.
            pathPaint.setAlpha(160);
            canvas.drawPath(path, pathPaint);
        }

        ringPaint.setColor(color);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float x = centerX(column);
                float y = centerY(row);
                if (selected[row][column]) {
                    // Selected cells get a ring a quarter of the cell wide and a coloured dot; the
                    // rest a white dot.
                    canvas.drawCircle(x, y, size / 4, ringPaint);
                    dotPaint.setColor(color);
                } else {
                    dotPaint.setColor(Color.WHITE);
                }
                canvas.drawCircle(x, y, 6 * density, dotPaint);
            }
        }
    }
}
