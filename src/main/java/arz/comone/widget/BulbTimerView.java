package arz.comone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

/**
 * Dial for the bulb's off-delay. One round of the dial is one hour; the user turns the handle
 * clockwise to add time and back to take it away, over at most maxRounds rounds. The time shows
 * as "H:MM" in the middle, and on release it is rounded to whole minutes and handed to the
 * listener in milliseconds.
 */
public class BulbTimerView extends View {

    public interface TimerSelectedListener {
        void onTimeMillsSelected(long mills);
    }

    public static final long ROUND_MILLS = 60 * 60 * 1000L;
    public static final long MINUTE_MILLS = 60 * 1000L;

    private static final int COLOR_RING = 0xFFE6E6E6;
    private static final int COLOR_FULL_ROUND = 0xFF9CD2FB;
    private static final int COLOR_ARC = 0xFF29A1F7;
    private static final int COLOR_HANDLE = 0xFF29A1F7;
    private static final int COLOR_TEXT = 0xFF333333;

    private Paint ringPaint;
    private Paint arcPaint;
    private Paint handlePaint;
    private Paint textPaint;
    private RectF ringRect = new RectF();

    private int maxRounds = 1;
    private long valueMills = 0;
    private boolean isDragging = false;
    private double lastTouchAngle;

    private TimerSelectedListener timerSelectedListener;

    public BulbTimerView(Context context) {
        this(context, null);
    }

    public BulbTimerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BulbTimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(10 * density);
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(10 * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(COLOR_ARC);
        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setColor(COLOR_HANDLE);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(COLOR_TEXT);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTimerSelectedListener(TimerSelectedListener listener) {
        this.timerSelectedListener = listener;
    }

    /**
     * How many rounds (hours) the dial can be turned; at least 1.
     */
    public void setMaxRounds(int maxRounds) {
        this.maxRounds = Math.max(1, maxRounds);
        valueMills = clampMills(valueMills, this.maxRounds);
        invalidate();
    }

    /**
     * Shows a delay reported by the device, clamped to the dial; the listener is not called.
     */
    public void setInitValue(long mills) {
        if (!isDragging) {
            valueMills = clampMills(mills, maxRounds);
            invalidate();
        }
    }

    public long getValueMills() {
        return valueMills;
    }

    public static long clampMills(long mills, int maxRounds) {
        long max = maxRounds * ROUND_MILLS;
        return mills < 0 ? 0 : (mills > max ? max : mills);
    }

    /**
     * Rounds to the nearest whole minute.
     */
    public static long roundToMinute(long mills) {
        return (mills + MINUTE_MILLS / 2) / MINUTE_MILLS * MINUTE_MILLS;
    }

    /**
     * Time added by turning the handle from one angle to another (degrees clockwise from 12
     * o'clock). The shorter way round is taken, so crossing 12 o'clock adds or removes time
     * smoothly.
     */
    public static long millsForTurn(double fromAngle, double toAngle) {
        double delta = toAngle - fromAngle;
        while (delta > 180) {
            delta -= 360;
        }
        while (delta < -180) {
            delta += 360;
        }
        return Math.round(delta / 360 * ROUND_MILLS);
    }

    /**
     * Text of a delay, hours and minutes, e.g. 5400000 gives "1:30".
     */
    public static String formatMills(long mills) {
        long minutes = mills / MINUTE_MILLS;
        return String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60);
    }

    private float centerX() {
        return getWidth() / 2f;
    }

    private float centerY() {
        return getHeight() / 2f;
    }

    private float ringRadius() {
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - ringPaint.getStrokeWidth();
    }

    /**
     * Angle of a point round the centre, clockwise from 12 o'clock, in [0, 360).
     */
    private double touchAngle(float x, float y) {
        double angle = Math.toDegrees(Math.atan2(x - centerX(), centerY() - y));
        return angle < 0 ? angle + 360 : angle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = ringRadius();
        if (r <= 0) {
            return;
        }
        float cx = centerX();
        float cy = centerY();
        ringRect.set(cx - r, cy - r, cx + r, cy + r);

        long fullRounds = valueMills / ROUND_MILLS;
        long inRound = valueMills % ROUND_MILLS;
        // A lighter ring tells that at least one whole hour is set.
        ringPaint.setColor(fullRounds > 0 ? COLOR_FULL_ROUND : COLOR_RING);
        canvas.drawOval(ringRect, ringPaint);

        float sweep = 360f * inRound / ROUND_MILLS;
        if (sweep > 0) {
            canvas.drawArc(ringRect, -90, sweep, false, arcPaint);
        }

        double handleAngle = Math.toRadians(sweep);
        float hx = (float) (cx + r * Math.sin(handleAngle));
        float hy = (float) (cy - r * Math.cos(handleAngle));
        canvas.drawCircle(hx, hy, ringPaint.getStrokeWidth(), handlePaint);

        textPaint.setTextSize(r / 2.5f);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.drawText(formatMills(valueMills), cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isDragging = true;
                lastTouchAngle = touchAngle(event.getX(), event.getY());
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE: {
                double angle = touchAngle(event.getX(), event.getY());
                valueMills = clampMills(valueMills + millsForTurn(lastTouchAngle, angle), maxRounds);
                lastTouchAngle = angle;
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    isDragging = false;
                    valueMills = roundToMinute(valueMills);
                    invalidate();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        performClick();
                        if (timerSelectedListener != null) {
                            timerSelectedListener.onTimeMillsSelected(valueMills);
                        }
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
