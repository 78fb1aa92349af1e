package arz.comone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * PTZ rocker: a round pad with a knob the user drags. While dragging it reports the direction,
 * the angle and the x and y speeds (each -MAX_SPEED..MAX_SPEED, x to the right and y upwards);
 * on release the knob springs back and the last direction is reported once more with both speeds
 * 0, which stops the head.
 */
public class CircleSteeringView extends View {

    /**
     * Direction codes as the device SDK takes them: 0 up, 1 down, 2 left, 3 right.
     */
    public enum DirectionEnum {
        UP(0, "上"),
        DOWN(1, "下"),
        LEFT(2, "左"),
        RIGHT(3, "右");

        private final int intValue;
        private final String strValue;

        DirectionEnum(int intValue, String strValue) {
            this.intValue = intValue;
            this.strValue = strValue;
        }

        public int getIntValue() {
            return intValue;
        }

        public String getStrValue() {
            return strValue;
        }
    }

    public interface DirectionCallback {
        /**
         * @param directionEnum the quarter the knob points into
         * @param angle         degrees, 0 to the right, counter-clockwise, in [0, 360)
         * @param xSpeed        horizontal speed, positive to the right
         * @param ySpeed        vertical speed, positive upwards
         */
        void onDirectionChanged(DirectionEnum directionEnum, double angle, int xSpeed, int ySpeed);
    }

    public static final int MAX_SPEED = 10;

    /**
     * Knob moves shorter than this part of the pad radius are not reported.
     */
    private static final float DEAD_ZONE = 0.1f;

    private static final int COLOR_PAD = 0x66000000;
    private static final int COLOR_PAD_BORDER = 0x99FFFFFF;
    private static final int COLOR_KNOB = 0xCCFFFFFF;
    private static final int COLOR_ARROW = 0xCCFFFFFF;

    private Paint padPaint;
    private Paint borderPaint;
    private Paint knobPaint;
    private Paint arrowPaint;

    private float knobOffsetX = 0;
    private float knobOffsetY = 0;

    private DirectionEnum lastDirection = null;
    private int lastXSpeed = 0;
    private int lastYSpeed = 0;

    private DirectionCallback directionCallback;

    public CircleSteeringView(Context context) {
        this(context, null);
    }

    public CircleSteeringView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleSteeringView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        padPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        padPaint.setColor(COLOR_PAD);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(COLOR_PAD_BORDER);
        knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        knobPaint.setColor(COLOR_KNOB);
        arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arrowPaint.setColor(COLOR_ARROW);
    }

    public void setDirectionCallback(DirectionCallback directionCallback) {
        this.directionCallback = directionCallback;
    }

    /**
     * Angle of an offset in screen coordinates (y down), in degrees counter-clockwise from the
     * right, in [0, 360).
     */
    public static double angleOf(float dx, float dy) {
        double angle = Math.toDegrees(Math.atan2(-dy, dx));
        if (angle < 0) {
            angle += 360;
        }
        return angle;
    }

    /**
     * Quarter of an angle: 45..135 up, 135..225 left, 225..315 down, the rest right.
     */
    public static DirectionEnum directionOf(double angle) {
        if (angle >= 45 && angle < 135) {
            return DirectionEnum.UP;
        } else if (angle >= 135 && angle < 225) {
            return DirectionEnum.LEFT;
        } else if (angle >= 225 && angle < 315) {
            return DirectionEnum.DOWN;
        }
        return DirectionEnum.RIGHT;
    }

    /**
     * Speed for a knob offset along one axis, proportional to the offset and clamped to
     * -MAX_SPEED..MAX_SPEED.
     */
    public static int speedOf(float offset, float radius) {
        if (radius <= 0) {
            return 0;
        }
        int speed = Math.round(offset / radius * MAX_SPEED);
        if (speed > MAX_SPEED) {
            speed = MAX_SPEED;
        } else if (speed < -MAX_SPEED) {
            speed = -MAX_SPEED;
        }
        return speed;
    }

    private float padRadius() {
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    private float knobRadius() {
        return padRadius() / 3f;
    }

    /**
     * Largest distance the knob centre may go from the pad centre.
     */
    private float travelRadius() {
        return padRadius() - knobRadius();
    }

    private float centerX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = padRadius();
        if (r <= 0) {
            return;
        }
        float cx = centerX();
        float cy = centerY();
        canvas.drawCircle(cx, cy, r - borderPaint.getStrokeWidth(), padPaint);
        canvas.drawCircle(cx, cy, r - borderPaint.getStrokeWidth(), borderPaint);

        // A small dot near the rim for each of the four directions.
        float dotR = r / 14f;
        float dotDist = r * 0.8f;
        canvas.drawCircle(cx, cy - dotDist, dotR, arrowPaint);
        canvas.drawCircle(cx, cy + dotDist, dotR, arrowPaint);
        canvas.drawCircle(cx - dotDist, cy, dotR, arrowPaint);
        canvas.drawCircle(cx + dotDist, cy, dotR, arrowPaint);

        canvas.drawCircle(cx + knobOffsetX, cy + knobOffsetY, knobRadius(), knobPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveKnob(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveKnob(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                releaseKnob();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    performClick();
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

    private void moveKnob(float x, float y) {
        float travel = travelRadius();
        float dx = x - centerX();
        float dy = y - centerY();
        double distance = Math.sqrt(dx * dx + dy * dy);
        if (distance > travel && distance > 0) {
            float k = (float) (travel / distance);
            dx *= k;
            dy *= k;
            distance = travel;
        }
        knobOffsetX = dx;
        knobOffsetY = dy;
        invalidate();

        if (distance < travel * DEAD_ZONE) {
            return;
        }
        double angle = angleOf(dx, dy);
        DirectionEnum direction = directionOf(angle);
        int xSpeed = speedOf(dx, travel);
        int ySpeed = speedOf(-dy, travel);
        // Only changes are reported, so a finger resting on the pad sends nothing more.
        if (direction != lastDirection || xSpeed != lastXSpeed || ySpeed != lastYSpeed) {
            lastDirection = direction;
            lastXSpeed = xSpeed;
            lastYSpeed = ySpeed;
            if (directionCallback != null) {
                directionCallback.onDirectionChanged(direction, angle, xSpeed, ySpeed);
            }
        }
    }

    private void releaseKnob() {
        knobOffsetX = 0;
        knobOffsetY = 0;
        invalidate();
        if (lastDirection != null) {
            DirectionEnum direction = lastDirection;
            double angle;
            switch (direction) {
                case UP:
                    angle = 90;
                    break;
                case LEFT:
                    angle = 180;
                    break;
                case DOWN:
                    angle = 270;
                    break;
                default:
                    angle = 0;
                    break;
            }
            lastDirection = null;
            lastXSpeed = 0;
            lastYSpeed = 0;
            if (directionCallback != null) {
                directionCallback.onDirectionChanged(direction, angle, 0, 0);
            }
        }
    }
}
