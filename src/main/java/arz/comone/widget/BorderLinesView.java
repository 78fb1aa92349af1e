package arz.comone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Transparent overlay that splits the view into rows and columns with thin lines and draws a
 * border round it, e.g. the 2 x 2 split of the panorama live picture.
 */
public class BorderLinesView extends View {

    private static final int COLOR_LINE = 0xFFFFFFFF;

    private Paint linePaint;
    private int rowCount = 1;
    private int columnCount = 1;

    public BorderLinesView(Context context) {
        this(context, null);
    }

    public BorderLinesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BorderLinesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(COLOR_LINE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(Math.max(1, context.getResources().getDisplayMetrics().density));
    }

    /**
     * Sets how many rows and columns the lines make; values below 1 count as 1.
     */
    public void setCount(int rowCount, int columnCount) {
        this.rowCount = Math.max(1, rowCount);
        this.columnCount = Math.max(1, columnCount);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        float half = linePaint.getStrokeWidth() / 2;
        canvas.drawRect(half, half, w - half, h - half, linePaint);
        for (int r = 1; r < rowCount; r++) {
            float y = (float) h * r / rowCount;
            canvas.drawLine(0, y, w, y, linePaint);
        }
        for (int c = 1; c < columnCount; c++) {
            float x = (float) w * c / columnCount;
            canvas.drawLine(x, 0, x, h, linePaint);
        }
    }
}
