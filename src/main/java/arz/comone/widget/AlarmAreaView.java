package arz.comone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the motion-detection area as a framed rectangle over the picture. The corners are in
 * percent of the view (0..100), the same form DragScaleView hands back and the device stores.
 */
public class AlarmAreaView extends View {

    public static final int FULL = 100;

    private static final int COLOR_FRAME = 0xFFFF5A5A;
    private static final int COLOR_FILL = 0x33FF5A5A;

    private Paint framePaint;
    private Paint fillPaint;
    private RectF areaRect = new RectF();

    private int leftTopX = 0;
    private int leftTopY = 0;
    private int rightBottomX = FULL;
    private int rightBottomY = FULL;

    public AlarmAreaView(Context context) {
        this(context, null);
    }

    public AlarmAreaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlarmAreaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        framePaint.setColor(COLOR_FRAME);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(COLOR_FILL);
    }

    /**
     * Sets the area by its left-top and right-bottom corners in percent. Values are clamped to
     * 0..100 and swapped when given the wrong way round.
     */
    public void setArea(int leftTopX, int leftTopY, int rightBottomX, int rightBottomY) {
        int x1 = clamp(leftTopX);
        int y1 = clamp(leftTopY);
        int x2 = clamp(rightBottomX);
        int y2 = clamp(rightBottomY);
        this.leftTopX = Math.min(x1, x2);
        this.rightBottomX = Math.max(x1, x2);
        this.leftTopY = Math.min(y1, y2);
        this.rightBottomY = Math.max(y1, y2);
        invalidate();
    }

    private static int clamp(int percent) {
        return percent < 0 ? 0 : (percent > FULL ? FULL : percent);
    }

    /**
     * The area in pixels of a view of the given size.
     */
    public RectF getAreaRect(int width, int height) {
        return new RectF((float) width * leftTopX / FULL, (float) height * leftTopY / FULL,
                (float) width * rightBottomX / FULL, (float) height * rightBottomY / FULL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        areaRect.set(getAreaRect(w, h));
        float half = framePaint.getStrokeWidth() / 2;
        areaRect.inset(half, half);
        canvas.drawRect(areaRect, fillPaint);
        canvas.drawRect(areaRect, framePaint);
    }
}
