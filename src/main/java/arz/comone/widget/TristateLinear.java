package arz.comone.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Three-level selector (0 low, 1 middle, 2 high) shown as three bars of rising height; the bars up
 * to the picked level are lit. Used for the automatic night-vision sensitivity, which the screen
 * enables only while the night-vision mode is automatic.
 */
public class TristateLinear extends LinearLayout implements View.OnClickListener {

    public static final int STATE_COUNT = 3;

    private static final int COLOR_ON = 0xFF29A1F7;
    private static final int COLOR_OFF = 0xFFD8D8D8;
    private static final int COLOR_DISABLED_ON = 0xFF9BB7CC;

    /**
     * Bar heights as parts of the view height.
     */
    private static final float[] BAR_HEIGHT_SCALE = {0.4f, 0.7f, 1.0f};

    private View[] bars = new View[STATE_COUNT];
    private int state = 0;
    private TristateChangeListener tristateChangeListener;

    public TristateLinear(Context context) {
        this(context, null);
    }

    public TristateLinear(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.BOTTOM);
        float density = context.getResources().getDisplayMetrics().density;
        int gap = (int) (4 * density);
        for (int i = 0; i < STATE_COUNT; i++) {
            View bar = new View(context);
            bar.setTag(i);
            bar.setOnClickListener(this);
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            if (i > 0) {
                lp.leftMargin = gap;
            }
            addView(bar, lp);
            bars[i] = bar;
        }
        refreshBars();
    }

    public void setTristateChangeListener(TristateChangeListener listener) {
        this.tristateChangeListener = listener;
    }

    /**
     * Shows a level reported by the device and tells the listener with isFromUser false. Codes
     * other than 0, 1 and 2 are ignored.
     */
    public void initTristate(int stateCode) {
        if (stateCode < 0 || stateCode >= STATE_COUNT) {
            return;
        }
        changeState(stateCode, false);
    }

    /**
     * A bar is lit when its index is not above the picked level.
     */
    public static boolean isLit(int barIndex, int stateCode) {
        return barIndex <= stateCode;
    }

    @Override
    public void onClick(View v) {
        if (!isEnabled()) {
            return;
        }
        int picked = (Integer) v.getTag();
        if (picked != state) {
            changeState(picked, true);
        }
    }

    private void changeState(int newState, boolean isFromUser) {
        state = newState;
        refreshBars();
        if (tristateChangeListener != null) {
            tristateChangeListener.onTristateChanged(state, isFromUser);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (bars == null) {
            return;
        }
        for (View bar : bars) {
            if (bar != null) {
                bar.setEnabled(enabled);
            }
        }
        refreshBars();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bars get their heights once the view height is known.
        post(new Runnable() {
            @Override
            public void run() {
                int height = getHeight() - getPaddingTop() - getPaddingBottom();
                for (int i = 0; i < STATE_COUNT; i++) {
                    LayoutParams lp = (LayoutParams) bars[i].getLayoutParams();
                    lp.height = (int) (height * BAR_HEIGHT_SCALE[i]);
                    bars[i].setLayoutParams(lp);
                }
            }
        });
    }

    private void refreshBars() {
        if (bars == null) {
            return;
        }
        float radius = 3 * getResources().getDisplayMetrics().density;
        for (int i = 0; i < STATE_COUNT; i++) {
            if (bars[i] == null) {
                continue;
            }
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(radius);
            int color;
            if (isLit(i, state)) {
                color = isEnabled() ? COLOR_ON : COLOR_DISABLED_ON;
            } else {
                color = COLOR_OFF;
            }
            drawable.setColor(color);
            bars[i].setBackground(drawable);
        }
    }
}
