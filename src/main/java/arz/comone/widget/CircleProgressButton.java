package arz.comone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button that draws how far a task has got as a ring round its text, e.g. the sound-wave pairing
 * button. updateProgress(0, total) clears the ring.
 */
public class CircleProgressButton extends Button {

    private static final int COLOR_PROGRESS = 0xFF29A1F7;

    private Paint progressPaint;
    private RectF ringRect = new RectF();
    private int current = 0;
    private int total = 100;

    public CircleProgressButton(Context context) {
        this(context, null);
    }

    public CircleProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public CircleProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        progressPaint.setColor(COLOR_PROGRESS);
    }

    /**
     * Shows cur out of total; cur is clamped to [0, total] and a total of 0 or less shows nothing.
     */
    public void updateProgress(int cur, int total) {
        this.current = cur;
        this.total = total;
        invalidate();
    }

    /**
     * Angle of the ring for cur out of total, from 0 to 360.
     */
    public static float sweepAngle(int cur, int total) {
        if (total <= 0 || cur <= 0) {
            return 0;
        }
        if (cur >= total) {
            return 360;
        }
        return 360f * cur / total;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float sweep = sweepAngle(current, total);
        if (sweep <= 0) {
            return;
        }
        float half = progressPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight()) - 2 * half;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        ringRect.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        canvas.drawArc(ringRect, -90, sweep, false, progressPaint);
    }
}
