/*
 * Draws a faint full ring with a 90-degree arc over it, into arcRect once RingBounds.fit returns
 * true. A looping ValueAnimator writes startAngle and redraws on each update, so the arc turns
 * once per second. It turns only between startAnimate and stopAnimate, and detaching the view from
 * its window stops it.
 */
package arz.comone.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Loading indicator: an arc turning round a faint ring while animating.
 */
public class CircleProgress extends View {

    private static final int COLOR_RING = 0x33FFFFFF;
    private static final int COLOR_ARC = 0xFFFFFFFF;
    /**
     * The linear 0 to 360 animation over this time gives 360 degrees per second; at 250 ms
     * startAngle is 90.
     */
    private static final long ROUND_DURATION_MS = 1000;
    private static final float ARC_SWEEP = 90;

    private Paint ringPaint;
    private Paint arcPaint;
    private RectF arcRect = new RectF();
    private float startAngle = 0;
    private ValueAnimator animator;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float strokeWidth = 3 * context.getResources().getDisplayMetrics().density;
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(COLOR_RING);
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(COLOR_ARC);
    }

    /**
     * Starts turning the arc; calling it while running does nothing.
     */
    public void startAnimate() {
        if (animator != null && animator.isRunning()) {
            return;
        }
        // A new animator is made on each start, so after stopAnimate the turn starts again from 0
        // degrees.
        animator = ValueAnimator.ofFloat(0, 360);
        animator.setDuration(ROUND_DURATION_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofFloat makes the animated value a Float.
                startAngle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Stops the arc where it is; safe to call when not running.
     */
    public void stopAnimate() {
        if (animator != null) {
            // Cancelling leaves startAngle at its last value, so the arc stays drawn where it
            // stopped; clearing the field lets the next start build a fresh animator.
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The repeat count is infinite, so without this the animator would keep redrawing a
        // detached view.
        stopAnimate();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // When fit returns false, nothing is drawn, not even the faint ring.
        if (!RingBounds.fit(this, arcPaint.getStrokeWidth(), arcRect)) {
            return;
        }
        canvas.drawOval(arcRect, ringPaint);
        // Canvas arc angles run clockwise from 3 o'clock, so a startAngle of 0 begins the arc at
        // the right.
        canvas.drawArc(arcRect, startAngle, ARC_SWEEP, false, arcPaint);
    }
}
