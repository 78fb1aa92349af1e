/*
 * Draws a ring with an arc filled clockwise from the top in proportion to a 0..100 value, and that
 * value as a percentage in the centre. setProgress clamps the value into a volatile field and asks
 * for a redraw through postInvalidate. onDraw reads the field once, so the arc and the text show
 * the same number. It gets the square ring area from RingBounds.fit and draws nothing when no ring
 * fits.
 */
package arz.comone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress with the percentage in its middle. setProgress may be called from any thread.
 */
public class CycleProgressView extends View {

    public static final int MAX_PROGRESS = 100;

    private static final int COLOR_RING = 0xFFE0E0E0;
    private static final int COLOR_PROGRESS = 0xFF29A1F7;
    private static final int COLOR_TEXT = 0xFF29A1F7;

    private Paint ringPaint;
    private Paint progressPaint;
    private Paint textPaint;
    private RectF ringRect = new RectF();

    /**
     * Volatile, so a value written by a worker thread in setProgress is seen by the UI thread in
     * onDraw.
     */
    private volatile int progress = 0;

    public CycleProgressView(Context context) {
        this(context, null);
    }

    public CycleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CycleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        // The ring and the arc have the same width; RingBounds.fit takes this width off the square
        // so the stroke stays inside the view.
        ringPaint.setStrokeWidth(4 * density);
        ringPaint.setColor(COLOR_RING);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(4 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(COLOR_PROGRESS);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(COLOR_TEXT);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Sets the percentage, clamped to 0..100, and redraws through postInvalidate so worker threads
     * may call it.
     */
    public void setProgress(int progress) {
        this.progress = clamp(progress);
        postInvalidate();
    }

    public static int clamp(int progress) {
        if (progress < 0) {
            return 0;
        }
        return progress > MAX_PROGRESS ? MAX_PROGRESS : progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!RingBounds.fit(this, ringPaint.getStrokeWidth(), ringRect)) {
            return;
        }
        canvas.drawOval(ringRect, ringPaint);
        // Read once into a local, so a setProgress call that lands during drawing cannot give the
        // arc and the text different values.
        int p = progress;
        // A start of -90 degrees is twelve o'clock, and the sweep runs clockwise; for example p =
        // 25 gives 360 * 25 / 100 = 90 degrees, a quarter ring.
        canvas.drawArc(ringRect, -90, 360f * p / MAX_PROGRESS, false, progressPaint);

        textPaint.setTextSize(ringRect.width() / 4);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative and descent positive, so taking away their half-sum from centerY puts
        // the middle of the glyphs on the ring's centre, not the baseline.
        float baseline = ringRect.centerY() - (fm.ascent + fm.descent) / 2;
        canvas.drawText(p + "%", ringRect.centerX(), baseline, textPaint);
    }
}
