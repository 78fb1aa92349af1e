/*
 * Splits its height into equal cells, one for each entry of LETTERS, and draws each letter centred
 * in its cell at a size that fits both the cell height and the view width. choose holds the
 * touched index, or -1 while no finger is down; it drives both the highlight and the background
 * tint. onTouchEvent maps the finger's y to an index with letterIndexAt. Only when that index
 * changes does it notify the listener, update the pop-up text and redraw. Lifting or cancelling
 * the touch clears the choice and hides the pop-up.
 */
package arz.comone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Column of letters A-Z and # beside the country list. Touching or sliding over it reports the
 * letter under the finger (once per change) and shows it in the given pop-up TextView while the
 * finger is down.
 */
public class SideLitterBar extends View {

    public interface OnLetterChangeListener {
        void onLetterChange(String letter);
    }

    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private static final int COLOR_TEXT = 0xFF666666;
    private static final int COLOR_TEXT_CHOSEN = 0xFF29A1F7;
    private static final int COLOR_TOUCH_BG = 0x22000000;

    private Paint textPaint;
    /**
     * -1 means no touch. Any value from 0 is an index into LETTERS.
     */
    private int choose = -1;
    private TextView letterTextView;
    private OnLetterChangeListener onLetterChangeListener;

    public SideLitterBar(Context context) {
        this(context, null);
    }

    public SideLitterBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideLitterBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The TextView that shows the touched letter large; hidden while not touched.
     */
    public void setTextView(TextView textView) {
        this.letterTextView = textView;
        if (letterTextView != null) {
            letterTextView.setVisibility(View.INVISIBLE);
        }
    }

    public void setOnLetterChangeListener(OnLetterChangeListener listener) {
        this.onLetterChangeListener = listener;
    }

    /**
     * Index into LETTERS of a touch at y in a bar of the given height; outside the bar clamps to
     * the first or last letter.
     */
    public static int letterIndexAt(float y, int height) {
        // Before layout the height is 0, and this avoids a division by zero.
        if (height <= 0) {
            return 0;
        }
        // For example, with height 540 and y 110, 110 / 540 * 27 is about 5.5, giving index 5,
        // "F". A cast toward zero turns a small negative y into 0. Larger negative values and any
        // y past the bottom are caught by the checks below.
        int index = (int) (y / height * LETTERS.length);
        if (index < 0) {
            index = 0;
        } else if (index >= LETTERS.length) {
            index = LETTERS.length - 1;
        }
        return index;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        int width = getWidth();
        if (height <= 0) {
            return;
        }
        if (choose >= 0) {
            canvas.drawColor(COLOR_TOUCH_BG);
        }
        float cellHeight = (float) height / LETTERS.length;
        // For example, a height of 540 gives cells of 20 px; with a width of 30 the text is
        // min(16, 24) = 16 px.
        textPaint.setTextSize(Math.min(cellHeight * 0.8f, width * 0.8f));
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        for (int i = 0; i < LETTERS.length; i++) {
            textPaint.setColor(i == choose ? COLOR_TEXT_CHOSEN : COLOR_TEXT);
            textPaint.setFakeBoldText(i == choose);
            // Centres the glyphs in cell i. Ascent is negative and descent positive, so taking
            // away their half-sum moves the baseline below the cell's middle.
            float baseline = cellHeight * i + cellHeight / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(LETTERS[i], width / 2f, baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int index = letterIndexAt(event.getY(), getHeight());
                // Only a change of cell notifies, so sliding within one letter does not repeat the
                // callback.
                if (index != choose) {
                    choose = index;
                    if (onLetterChangeListener != null) {
                        onLetterChangeListener.onLetterChange(LETTERS[index]);
                    }
                    if (letterTextView != null) {
                        letterTextView.setText(LETTERS[index]);
                        letterTextView.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the choice means that touching the same letter again reports it again.
                choose = -1;
                if (letterTextView != null) {
                    letterTextView.setVisibility(View.INVISIBLE);
                }
                invalidate();
                if (action == MotionEvent.ACTION_UP) {
                    // Calling performClick on ACTION_UP lets click listeners and accessibility
                    // services treat the touch as a click.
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
}
