/*
 * Draws a 3 x 3 grid of circles inside the largest centred square and marks a pattern on it.
 * setLinedCycles builds a new list of the valid points, and onDraw joins consecutive points with
 * lines and then draws each of the nine circles, filled in the selected colour when listed and as
 * a grey outline otherwise.
 */
package arz.comone.widget.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Small 3 x 3 preview of a drawn pattern: the points given to setLinedCycles (0..8, row by row)
 * are filled and joined in order.
 */
public class GestureResultView extends View {

    private static final int GRID = PatternGridView.GRID;
    private static final int COLOR_NORMAL = 0xFFCCCCCC;
    private static final int COLOR_SELECTED = 0xFF29A1F7;

    private Paint circlePaint;
    private Paint linePaint;
    /**
     * Never null; setLinedCycles and viewClear replace it with a new list, and the caller's list
     * is not kept.
     */
    private List<Integer> linedCycles = new ArrayList<>();

    public GestureResultView(Context context) {
        this(context, null);
    }

    public GestureResultView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStrokeWidth(density);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(COLOR_SELECTED);
        linePaint.setStrokeWidth(density);
    }

    /**
     * Shows these points; values outside 0..8 are skipped.
     */
    public void setLinedCycles(List<Integer> linedCycles) {
        this.linedCycles = new ArrayList<>();
        if (linedCycles != null) {
            for (Integer p : linedCycles) {
                if (p != null && p >= 0 && p < GRID * GRID) {
                    this.linedCycles.add(p);
                }
            }
        }
        invalidate();
    }

    public void viewClear() {
        linedCycles = new ArrayList<>();
        invalidate();
    }

    private float cell() {
        // Cell side is the shorter view side divided by 3, keeping the grid square; a 300 x 240
        // view gives 80.
        return Math.min(getWidth(), getHeight()) / (float) GRID;
    }

    private float cx(int p) {
        // Column is p % 3 and the margin centres the grid; in 300 x 240, point 5 sits at 30 + 80 *
        // 2.5 = 230 across and, by cy, 80 * 1.5 = 120 down.
        return (getWidth() - cell() * GRID) / 2 + cell() * (p % GRID + 0.5f);
    }

    private float cy(int p) {
        return (getHeight() - cell() * GRID) / 2 + cell() * (p / GRID + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        // Lines are drawn first so the filled circles cover their ends; a point listed twice is
        // one circle but still gets lines to it.
        for (int i = 1; i < linedCycles.size(); i++) {
            int a = linedCycles.get(i - 1);
            int b = linedCycles.get(i);
            canvas.drawLine(cx(a), cy(a), cx(b), cy(b), linePaint);
        }
        // Circle radius is a quarter of the cell.
        float r = cell() * 0.25f;
        for (int i = 0; i < GRID * GRID; i++) {
            boolean selected = linedCycles.contains(i);
            circlePaint.setColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
            circlePaint.setStyle(selected ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(cx(i), cy(i), r, circlePaint);
        }
    }
}
