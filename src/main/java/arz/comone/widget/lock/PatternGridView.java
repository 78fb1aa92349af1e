/*
 * Draws a square 3 x 3 grid of circles and turns one touch stroke into an ordered list of joined
 * points, which subclasses receive through onPatternFinished. ACTION_DOWN wipes the old pattern,
 * then each touch event that lands inside a circle joins that circle to linedCycles, along with
 * any unused circle lying straight between it and the previous point. Drawing and touch share
 * linedCycles, the finger position and the isDrawing and isError flags, and each change calls
 * invalidate so onDraw repaints from them. Subclasses read linedCycles directly and can mark the
 * result with showError or wipe it with viewClear.
 */
package arz.comone.widget.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3 x 3 grid of circles that GestureView and GestureLockView share. The user joins circles
 * with one stroke; the points are numbered 0..8 row by row, and a pattern is written as the digits
 * of its points in order, e.g. "0124678". Passing straight over an unused circle joins it too.
 */
abstract class PatternGridView extends View {

    /**
     * A point p sits at row p / GRID and column p % GRID, so points run from 0 to GRID * GRID - 1.
     */
    public static final int GRID = 3;

    private static final int COLOR_NORMAL = 0xFFCCCCCC;
    private static final int COLOR_SELECTED = 0xFF29A1F7;
    private static final int COLOR_ERROR = 0xFFFF5A5A;

    private Paint circlePaint;
    private Paint dotPaint;
    private Paint linePaint;

    /**
     * Points in the order they were joined; addPoint keeps each one at most once.
     */
    protected final List<Integer> linedCycles = new ArrayList<>();
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; only then does onDraw add the line
     * from the last point to the finger.
     */
    private boolean isDrawing = false;
    /**
     * Switches the lines and the joined circles to the error colour until showError(false) or
     * viewClear.
     */
    private boolean isError = false;
    private float fingerX;
    private float fingerY;

    PatternGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Widths are in dp: a 2 dp circle outline and a 4 dp joining line.
        float density = context.getResources().getDisplayMetrics().density;
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2 * density);
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeWidth(4 * density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Pattern text of a list of points, e.g. [0, 1, 2, 4] gives "0124".
     */
    public static String encodeGesture(List<Integer> points) {
        StringBuilder sb = new StringBuilder();
        if (points != null) {
            for (Integer p : points) {
                sb.append(p);
            }
        }
        return sb.toString();
    }

    /**
     * The point between two points of a straight row, column or diagonal two steps apart, or -1.
     */
    static int middleOf(int from, int to) {
        // The middle exists only when both row sums and both column sums are even. For 0 to 8,
        // rows 0+2 and columns 0+2 give mid 1*3+1 = 4. For 2 to 6 it is also 4. For 0 to 5, rows
        // 0+1 are odd, giving -1.
        int r1 = from / GRID;
        int c1 = from % GRID;
        int r2 = to / GRID;
        int c2 = to % GRID;
        if ((r1 + r2) % 2 != 0 || (c1 + c2) % 2 != 0) {
            return -1;
        }
        int mid = (r1 + r2) / 2 * GRID + (c1 + c2) / 2;
        // When from equals to, mid equals both of them, so the answer is -1.
        return (mid == from || mid == to) ? -1 : mid;
    }

    /**
     * Called when the finger lifts with at least one point joined; the list is a copy.
     */
    protected abstract void onPatternFinished(List<Integer> points);

    /**
     * Wipes the drawn pattern and the error colour.
     */
    public void viewClear() {
        linedCycles.clear();
        isDrawing = false;
        isError = false;
        invalidate();
    }

    protected void showError(boolean error) {
        isError = error;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A side measured UNSPECIFIED takes the other side's size. A side given EXACTLY keeps its
        // size, and any other side takes the smaller one. For example, width EXACTLY 720 and
        // height AT_MOST 1280 measure as 720 x 720.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            h = w;
        }
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            w = h;
        }
        // Square: the grid takes the smaller side.
        int size = Math.min(w, h);
        setMeasuredDimension(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? w : size,
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? h : size);
    }

    private float cellSize() {
        // Cells come from the smaller side so the grid stays square and the circles stay round.
        return Math.min(getWidth(), getHeight()) / (float) GRID;
    }

    private float offsetX() {
        // Centres the square grid along the longer side. In a 720 x 1280 view, cells are 240 and
        // offsetY is (1280 - 720) / 2 = 280.
        return (getWidth() - cellSize() * GRID) / 2;
    }

    private float offsetY() {
        return (getHeight() - cellSize() * GRID) / 2;
    }

    protected float centerXOf(int point) {
        // Example: in a 720-wide view, point 5 (column 2) has its centre at 0 + 240 * 2.5 = 600.
        return offsetX() + cellSize() * (point % GRID + 0.5f);
    }

    protected float centerYOf(int point) {
        return offsetY() + cellSize() * (point / GRID + 0.5f);
    }

    protected float circleRadius() {
        // A diameter of 0.6 cell leaves gaps, so no two circles overlap and a touch hits at most
        // one.
        return cellSize() * 0.3f;
    }

    private int pointAt(float x, float y) {
        // Compares squared distances, so no square root is taken; a touch outside every circle
        // gives -1.
        float r = circleRadius();
        for (int i = 0; i < GRID * GRID; i++) {
            float dx = x - centerXOf(i);
            float dy = y - centerYOf(i);
            if (dx * dx + dy * dy <= r * r) {
                return i;
            }
        }
        return -1;
    }

    private void addPoint(int point) {
        // Misses (-1) and circles already joined are dropped, so passing back over a circle adds
        // nothing.
        if (point < 0 || linedCycles.contains(point)) {
            return;
        }
        if (!linedCycles.isEmpty()) {
            // The middle point goes in before the new point, keeping the list in stroke order. For
            // 1, 0, 2 the middle of 0 and 2 is 1, which is already used, so the list stays [1, 0,
            // 2].
            int mid = middleOf(linedCycles.get(linedCycles.size() - 1), point);
            if (mid >= 0 && !linedCycles.contains(mid)) {
                linedCycles.add(mid);
            }
        }
        linedCycles.add(point);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before layout the sizes are zero and every centre would collapse, so nothing is drawn.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        int activeColor = isError ? COLOR_ERROR : COLOR_SELECTED;
        float r = circleRadius();

        linePaint.setColor(activeColor);
        // The lines are drawn first so that the circles and dots paint over their ends.
        for (int i = 1; i < linedCycles.size(); i++) {
            int a = linedCycles.get(i - 1);
            int b = linedCycles.get(i);
            canvas.drawLine(centerXOf(a), centerYOf(a), centerXOf(b), centerYOf(b), linePaint);
        }
        if (isDrawing && !linedCycles.isEmpty()) {
            int last = linedCycles.get(linedCycles.size() - 1);
            canvas.drawLine(centerXOf(last), centerYOf(last), fingerX, fingerY, linePaint);
        }

        for (int i = 0; i < GRID * GRID; i++) {
            boolean selected = linedCycles.contains(i);
            circlePaint.setColor(selected ? activeColor : COLOR_NORMAL);
            canvas.drawCircle(centerXOf(i), centerYOf(i), r, circlePaint);
            dotPaint.setColor(selected ? activeColor : COLOR_NORMAL);
            // A joined circle gets a dot of a third of its radius, and an unjoined one a dot of a
            // sixth.
            canvas.drawCircle(centerXOf(i), centerYOf(i), selected ? r / 3 : r / 6, dotPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled grid consumes no touches, so the pattern cannot change.
        if (!isEnabled()) {
            return false;
        }
        // Stored for every action because onDraw uses them for the trailing line.
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new stroke wipes the previous pattern and any error colour.
                viewClear();
                isDrawing = true;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the stroke midway.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                addPoint(pointAt(fingerX, fingerY));
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Each move event samples one position; only the circle under it, plus its middle
                // point, can join.
                addPoint(pointAt(fingerX, fingerY));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // CANCEL ends the stroke without reporting it, but the joined points stay drawn.
                isDrawing = false;
                invalidate();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    performClick();
                    if (!linedCycles.isEmpty()) {
                        // A copy is passed so the receiver's list is not changed when the next
                        // ACTION_DOWN clears linedCycles.
                        onPatternFinished(new ArrayList<>(linedCycles));
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
