/*
 * Lets the user drag a rectangle over a picture, keeping it in percent of the view rather than in
 * pixels so it does not depend on the view's size. onDraw and touchModeAt convert it to pixels in
 * drawRect through updateDrawRect each time. A touch down picks a mode: one of the corners within
 * three handle radii, else the inside to move the whole rectangle, else nothing. Later moves
 * either shift the whole area through moveBy or move the two sides of the held corner through the
 * side setters. Each of these keeps the area within 0..100 and each side at least MIN_SIDE long.
 */
package arz.comone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Rectangle over a picture that the user moves by dragging its inside and resizes by dragging a
 * corner. getX1/getY1 (left-top) and getX2/getY2 (right-bottom) give the corners in percent of
 * the view, 0..100, the form the device takes for the motion-detection area.
 */
public class DragScaleView extends View {

    public static final float FULL = 100f;
    /**
     * Smallest side of the rectangle, in percent.
     */
    public static final float MIN_SIDE = 10f;

    private static final int COLOR_FRAME = 0xFFFF5A5A;
    private static final int COLOR_FILL = 0x33FF5A5A;
    private static final int COLOR_HANDLE = 0xFFFFFFFF;

    /**
     * Touch modes are chosen on ACTION_DOWN and kept in touchMode until ACTION_UP or
     * ACTION_CANCEL.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_MOVE = 1;
    private static final int TOUCH_LEFT_TOP = 2;
    private static final int TOUCH_RIGHT_TOP = 3;
    private static final int TOUCH_LEFT_BOTTOM = 4;
    private static final int TOUCH_RIGHT_BOTTOM = 5;

    private Paint framePaint;
    private Paint fillPaint;
    private Paint handlePaint;
    private float handleRadius;

    /**
     * The rectangle in percent of the view.
     */
    private RectF area = new RectF(25, 25, 75, 75);
    /**
     * Pixel form of area, computed again before each draw and hit test, so it follows any change
     * in the view's size.
     */
    private RectF drawRect = new RectF();

    private int touchMode = TOUCH_NONE;
    /**
     * Last finger position in pixels; only move mode uses it, as a step from one event to the
     * next.
     */
    private float lastX;
    private float lastY;

    public DragScaleView(Context context) {
        this(context, null);
    }

    public DragScaleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(COLOR_FRAME);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(COLOR_FILL);
        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setColor(COLOR_HANDLE);
        handleRadius = 8 * density;
    }

    /**
     * The corners are rounded to whole percent, for example 24.6 gives 25 and 24.4 gives 24.
     */
    public int getX1() {
        return Math.round(area.left);
    }

    public int getY1() {
        return Math.round(area.top);
    }

    public int getX2() {
        return Math.round(area.right);
    }

    public int getY2() {
        return Math.round(area.bottom);
    }

    /**
     * Moves the rectangle by a distance in percent, keeping its size and keeping it inside the
     * view.
     */
    public void moveBy(float dxPercent, float dyPercent) {
        // The step is limited so neither edge leaves 0..100. For example, with left 20, right 70
        // and dx -30, max(-20, min(30, -30)) gives -20, so left stops at 0 and the width stays 50.
        float dx = Math.max(-area.left, Math.min(FULL - area.right, dxPercent));
        float dy = Math.max(-area.top, Math.min(FULL - area.bottom, dyPercent));
        area.offset(dx, dy);
        invalidate();
    }

    /**
     * Moves one side to a position in percent, kept inside the view and at least MIN_SIDE from
     * the opposite side.
     */
    private void setLeft(float x) {
        // For example, with right at 60 and x at 55, min(50, 55) gives 50, so left stops at 50 and
        // the width stays at MIN_SIDE. A corner moves its two sides independently, and each one
        // checks against the other side's current value.
        area.left = Math.max(0, Math.min(area.right - MIN_SIDE, x));
    }

    private void setRight(float x) {
        area.right = Math.min(FULL, Math.max(area.left + MIN_SIDE, x));
    }

    private void setTop(float y) {
        area.top = Math.max(0, Math.min(area.bottom - MIN_SIDE, y));
    }

    private void setBottom(float y) {
        area.bottom = Math.min(FULL, Math.max(area.top + MIN_SIDE, y));
    }

    private float toPercentX(float px) {
        // Before layout the width is 0; returning 0 avoids dividing by zero, so a move then does
        // nothing.
        return getWidth() <= 0 ? 0 : px * FULL / getWidth();
    }

    private float toPercentY(float px) {
        return getHeight() <= 0 ? 0 : px * FULL / getHeight();
    }

    private void updateDrawRect() {
        drawRect.set(area.left * getWidth() / FULL, area.top * getHeight() / FULL,
                area.right * getWidth() / FULL, area.bottom * getHeight() / FULL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        updateDrawRect();
        canvas.drawRect(drawRect, fillPaint);
        canvas.drawRect(drawRect, framePaint);
        canvas.drawCircle(drawRect.left, drawRect.top, handleRadius, handlePaint);
        canvas.drawCircle(drawRect.right, drawRect.top, handleRadius, handlePaint);
        canvas.drawCircle(drawRect.left, drawRect.bottom, handleRadius, handlePaint);
        canvas.drawCircle(drawRect.right, drawRect.bottom, handleRadius, handlePaint);
        // The outlines are drawn over the filled handles so each corner shows as a ringed dot.
        canvas.drawCircle(drawRect.left, drawRect.top, handleRadius, framePaint);
        canvas.drawCircle(drawRect.right, drawRect.top, handleRadius, framePaint);
        canvas.drawCircle(drawRect.left, drawRect.bottom, handleRadius, framePaint);
        canvas.drawCircle(drawRect.right, drawRect.bottom, handleRadius, framePaint);
    }

    private static boolean isNear(float x, float y, float px, float py, float range) {
        return Math.abs(x - px) <= range && Math.abs(y - py) <= range;
    }

    private int touchModeAt(float x, float y) {
        updateDrawRect();
        // The hit area is a square three handle radii each way, larger than the drawn handle.
        // Corners are tested before the inside, so a touch near a corner resizes rather than
        // moves. In a small rectangle whose corner zones overlap, the first match wins, starting
        // at left-top.
        float range = handleRadius * 3;
        if (isNear(x, y, drawRect.left, drawRect.top, range)) {
            return TOUCH_LEFT_TOP;
        } else if (isNear(x, y, drawRect.right, drawRect.top, range)) {
            return TOUCH_RIGHT_TOP;
        } else if (isNear(x, y, drawRect.left, drawRect.bottom, range)) {
            return TOUCH_LEFT_BOTTOM;
        } else if (isNear(x, y, drawRect.right, drawRect.bottom, range)) {
            return TOUCH_RIGHT_BOTTOM;
        } else if (drawRect.contains(x, y)) {
            return TOUCH_MOVE;
        }
        return TOUCH_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchMode = touchModeAt(x, y);
                lastX = x;
                lastY = y;
                // This keeps a scrolling parent from taking over the gesture once a drag has
                // started.
                if (touchMode != TOUCH_NONE && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Returning false for a touch outside the rectangle means the view gets no more
                // events of that gesture, so the touch reaches the views behind it.
                return touchMode != TOUCH_NONE;
            case MotionEvent.ACTION_MOVE:
                // The finger is clamped to 0..100, so a corner dragged past the view's edge pins
                // its sides to that edge.
                float px = Math.max(0, Math.min(FULL, toPercentX(x)));
                float py = Math.max(0, Math.min(FULL, toPercentY(y)));
                switch (touchMode) {
                    case TOUCH_MOVE:
                        // Move mode uses the pixel step and leaves limits to moveBy. For example,
                        // in a 400 px wide view a 40 px step is 10 percent.
                        moveBy(toPercentX(x - lastX), toPercentY(y - lastY));
                        break;
                    case TOUCH_LEFT_TOP:
                        setLeft(px);
                        setTop(py);
                        break;
                    case TOUCH_RIGHT_TOP:
                        setRight(px);
                        setTop(py);
                        break;
                    case TOUCH_LEFT_BOTTOM:
                        setLeft(px);
                        setBottom(py);
                        break;
                    case TOUCH_RIGHT_BOTTOM:
                        setRight(px);
                        setBottom(py);
                        break;
                    default:
                        break;
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ending the gesture clears the mode, so later moves without a new down change
                // nothing.
                touchMode = TOUCH_NONE;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public String toString() {
        return "DragScaleView{x1=" + getX1() + ", y1=" + getY1() + ", x2=" + getX2() + ", y2=" + getY2() + "}";
    }
}
