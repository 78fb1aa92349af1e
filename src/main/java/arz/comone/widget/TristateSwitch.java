/*
 * Draws a three-position switch as a rounded track with one dot per position and a round thumb,
 * and turns touches into a state of 0, 1 or 2. While a finger is down, onTouchEvent records dragX
 * and sets isDragging, and onDraw places the thumb there; on release stateForX maps the x to a
 * state. changeState then stores the state, redraws and tells the listener. initTristate takes the
 * same changeState path with isFromUser false, so device reports and user picks reach the same
 * callback.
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
 * Switch with three positions (left 0, middle 1, right 2), used for the night-vision mode where 2
 * is automatic. The thumb follows the finger and snaps to the nearest position on release.
 */
public class TristateSwitch extends View {

    public static final int STATE_COUNT = 3;

    private static final int COLOR_TRACK = 0xFFD8D8D8;
    private static final int COLOR_TRACK_ON = 0xFF29A1F7;
    private static final int COLOR_DOT = 0xFFFFFFFF;
    private static final int COLOR_THUMB = 0xFFFFFFFF;
    private static final int COLOR_THUMB_BORDER = 0xFFBDBDBD;

    private Paint trackPaint;
    private Paint dotPaint;
    private Paint thumbPaint;
    private Paint thumbBorderPaint;
    private RectF trackRect = new RectF();

    /**
     * Settled position, 0..2; only changeState writes it, with values from stateForX or checked by
     * isValidState.
     */
    private int state = 0;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; while true onDraw follows dragX
     * instead of state.
     */
    private boolean isDragging = false;
    private float dragX;

    private TristateChangeListener tristateChangeListener;

    public TristateSwitch(Context context) {
        this(context, null);
    }

    public TristateSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TristateSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(COLOR_DOT);
        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setColor(COLOR_THUMB);
        thumbBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbBorderPaint.setColor(COLOR_THUMB_BORDER);
        thumbBorderPaint.setStyle(Paint.Style.STROKE);
        thumbBorderPaint.setStrokeWidth(2);
        setClickable(true);
    }

    public void setTristateChangeListener(TristateChangeListener listener) {
        this.tristateChangeListener = listener;
    }

    /**
     * Shows a state reported by the device and tells the listener with isFromUser false. Codes
     * other than 0, 1 and 2 are ignored.
     */
    public void initTristate(int stateCode) {
        if (!isValidState(stateCode)) {
            return;
        }
        changeState(stateCode, false);
    }

    public static boolean isValidState(int stateCode) {
        return stateCode >= 0 && stateCode < STATE_COUNT;
    }

    /**
     * Position under x in a view of the given width: each third of the width is one state. Values
     * outside the view clamp to the ends.
     */
    public static int stateForX(float x, int width) {
        // Before layout the width is 0 and would divide by zero, so state 0 is returned.
        if (width <= 0) {
            return 0;
        }
        // With width 300: x 150 gives 1.5, so 1; x 299 gives 2; x 300 gives 3, clamped to 2; x
        // -150 gives -1, clamped to 0.
        int s = (int) (x * STATE_COUNT / width);
        if (s < 0) {
            s = 0;
        } else if (s >= STATE_COUNT) {
            s = STATE_COUNT - 1;
        }
        return s;
    }

    /**
     * Notifies even when newState equals state: onTouchEvent checks for a change first, but
     * initTristate does not.
     */
    private void changeState(int newState, boolean isFromUser) {
        state = newState;
        invalidate();
        if (tristateChangeListener != null) {
            tristateChangeListener.onTristateChanged(state, isFromUser);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // 96 x 30 dp is the wanted size; resolveSize lets an exact or smaller parent size win.
        int w = resolveSize((int) (96 * density), widthMeasureSpec);
        int h = resolveSize((int) (30 * density), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    /**
     * Dot centres are spread evenly between ends inset by radius, so the thumb stays inside the
     * track; with width 300, no padding and radius 15, states 0, 1 and 2 sit at 15, 150 and 285.
     */
    private float centerXOf(int s, float radius) {
        float left = getPaddingLeft() + radius;
        float right = getWidth() - getPaddingRight() - radius;
        return left + (right - left) * s / (STATE_COUNT - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float radius = (bottom - top) / 2;
        // Radius is 0 or less when padding takes the whole height; nothing is drawn then.
        if (radius <= 0) {
            return;
        }
        trackRect.set(getPaddingLeft(), top, getWidth() - getPaddingRight(), bottom);

        // The track is coloured unless the switch sits at state 0.
        trackPaint.setColor(state == 0 || !isEnabled() ? COLOR_TRACK : COLOR_TRACK_ON);
        // A disabled switch also keeps the grey track.
        canvas.drawRoundRect(trackRect, radius, radius, trackPaint);

        float cy = top + radius;
        for (int i = 0; i < STATE_COUNT; i++) {
            // Position dots are a fifth of the track radius.
            canvas.drawCircle(centerXOf(i, radius), cy, radius / 5, dotPaint);
        }

        float thumbX;
        if (isDragging) {
            float min = centerXOf(0, radius);
            float max = centerXOf(STATE_COUNT - 1, radius);
            // dragX is clamped between the two end centres so the thumb cannot leave the track
            // when the finger goes past an end.
            thumbX = Math.max(min, Math.min(max, dragX));
        } else {
            thumbX = centerXOf(state, radius);
        }
        // The thumb is 2 px smaller than the track radius; the border circle reuses the same
        // centre and radius in stroke style.
        canvas.drawCircle(thumbX, cy, radius - 2, thumbPaint);
        canvas.drawCircle(thumbX, cy, radius - 2, thumbBorderPaint);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Redraws so the track colour follows the enabled state.
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false leaves the touch unconsumed by a disabled switch.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isDragging = true;
                dragX = event.getX();
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the horizontal drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                dragX = event.getX();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                isDragging = false;
                // The state is the third of the full width under the release point.
                int picked = stateForX(event.getX(), getWidth());
                if (picked != state) {
                    changeState(picked, true);
                } else {
                    // Nothing changed, but isDragging is now false, so a redraw snaps the thumb
                    // back to the centre of the current state.
                    invalidate();
                }
                // Runs on every release, whether or not the state changed.
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops the drag and keeps the old state.
                isDragging = false;
                invalidate();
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
