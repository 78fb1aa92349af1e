/*
 * Builds a vertical control panel in code: a toggle and two gradient seek bars, each wired back to
 * this view as its listener, which turns the widget callbacks into OnBulbChangeListener calls. The
 * toggle's checked state decides which bars are enabled through refreshBarsEnabled. That method
 * runs after construction, after setInitValue and on every toggle change. The isInitializing flag
 * brackets setInitValue's changes so the callbacks they trigger are not forwarded, and
 * setInitValue then reports all three values itself.
 */
package arz.comone.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.ToggleButton;

/**
 * Bulb controls: an ON/OFF switch, a brightness bar (dark to bright) and a colour-temperature bar
 * (warm to cool). Both bars are percentages 0..100 and work only while the bulb is on.
 * While a bar is dragged the listener gets each value with isPick false, and the final value with
 * isPick true when the finger lifts.
 */
public class BulbLightCtrlView extends LinearLayout implements SeekBar.OnSeekBarChangeListener,
        CompoundButton.OnCheckedChangeListener {

    public interface OnBulbChangeListener {
        void onLightChanged(float lightPercent, boolean isPick);

        void onColorTempChanged(float colorTempPercent, boolean isPick);

        void onStateChanged(boolean isOpen, boolean isFromUser);
    }

    /**
     * Used as each seek bar's max, so a bar's progress is already the percentage; it is also the
     * upper bound in clampPercent.
     */
    public static final int MAX_PERCENT = 100;

    private static final int COLOR_LIGHT_LOW = 0xFF4A4A4A;
    private static final int COLOR_LIGHT_HIGH = 0xFFFFE27A;
    private static final int COLOR_TEMP_WARM = 0xFFFFA64D;
    private static final int COLOR_TEMP_COOL = 0xFFD6ECFF;

    private ToggleButton powerBtn;
    private SeekBar lightSeekBar;
    private SeekBar colorTempSeekBar;
    private OnBulbChangeListener onBulbChangeListener;
    /**
     * Set while the views are changed from code, so their callbacks are not taken as user input.
     */
    private boolean isInitializing = false;

    public BulbLightCtrlView(Context context) {
        this(context, null);
    }

    public BulbLightCtrlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        // Sixteen density-independent pixels in real pixels; with density 2 this is a 32 px top
        // margin above each bar.
        int gap = (int) (16 * density);

        powerBtn = new ToggleButton(context);
        powerBtn.setTextOn("ON");
        powerBtn.setTextOff("OFF");
        // The toggle is unchecked before the listener is attached on the next line, so
        // construction fires no onStateChanged.
        powerBtn.setChecked(false);
        powerBtn.setOnCheckedChangeListener(this);
        addView(powerBtn, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        lightSeekBar = createBar(context, COLOR_LIGHT_LOW, COLOR_LIGHT_HIGH, density);
        LayoutParams lightLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lightLp.topMargin = gap;
        addView(lightSeekBar, lightLp);

        colorTempSeekBar = createBar(context, COLOR_TEMP_WARM, COLOR_TEMP_COOL, density);
        LayoutParams tempLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tempLp.topMargin = gap;
        addView(colorTempSeekBar, tempLp);

        // The toggle starts off, so both bars start disabled.
        refreshBarsEnabled();
    }

    private SeekBar createBar(Context context, int startColor, int endColor, float density) {
        SeekBar seekBar = new SeekBar(context);
        seekBar.setMax(MAX_PERCENT);
        GradientDrawable track = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{startColor, endColor});
        track.setCornerRadius(4 * density);
        // The intrinsic height gives the track a thickness of 8 dp; the width of 0 leaves the
        // length to the bar's layout.
        track.setSize(0, (int) (8 * density));
        seekBar.setProgressDrawable(track);
        // Both bars share this one listener; notifyBar tells them apart by comparing the bar with
        // lightSeekBar.
        seekBar.setOnSeekBarChangeListener(this);
        return seekBar;
    }

    public void setOnBulbChangeListener(OnBulbChangeListener listener) {
        this.onBulbChangeListener = listener;
    }

    /**
     * Shows the state reported by the device and passes it on with isPick / isFromUser false, so
     * labels follow but nothing is sent back. Percentages are clamped to 0..100.
     */
    public void setInitValue(int lightPercent, int colorTempPercent, boolean isOpen) {
        int light = clampPercent(lightPercent);
        int colorTemp = clampPercent(colorTempPercent);
        // Raised before the programmatic changes so onCheckedChanged does not report them as user
        // input; setProgress from code already arrives with fromUser false.
        isInitializing = true;
        lightSeekBar.setProgress(light);
        colorTempSeekBar.setProgress(colorTemp);
        powerBtn.setChecked(isOpen);
        isInitializing = false;
        // onCheckedChanged only runs when the checked state really changes, so this call keeps the
        // bars in step even when isOpen equals the current state.
        refreshBarsEnabled();
        // Sent even when nothing changed, in the order light, colour temperature, state.
        if (onBulbChangeListener != null) {
            onBulbChangeListener.onLightChanged(light, false);
            onBulbChangeListener.onColorTempChanged(colorTemp, false);
            onBulbChangeListener.onStateChanged(isOpen, false);
        }
    }

    public static int clampPercent(int percent) {
        // For example, -5 gives 0, 130 gives 100, and 42 stays 42.
        return percent < 0 ? 0 : (percent > MAX_PERCENT ? MAX_PERCENT : percent);
    }

    private void refreshBarsEnabled() {
        boolean isOpen = powerBtn.isChecked();
        lightSeekBar.setEnabled(isOpen);
        colorTempSeekBar.setEnabled(isOpen);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Runs even during setInitValue, so enabling the bars always follows the toggle.
        refreshBarsEnabled();
        if (!isInitializing && onBulbChangeListener != null) {
            onBulbChangeListener.onStateChanged(isChecked, true);
        }
    }

    private void notifyBar(SeekBar seekBar, boolean isPick) {
        if (onBulbChangeListener == null) {
            return;
        }
        // With a max of 100, a progress of 37 becomes 37.0f.
        float percent = seekBar.getProgress();
        if (seekBar == lightSeekBar) {
            onBulbChangeListener.onLightChanged(percent, isPick);
        } else {
            onBulbChangeListener.onColorTempChanged(percent, isPick);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser filters out progress set from code, so only drags and taps reach the listener
        // here.
        if (fromUser && !isInitializing) {
            notifyBar(seekBar, false);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The final value was usually already sent with isPick false by the last move, so the
        // listener receives it again with isPick true.
        if (!isInitializing) {
            notifyBar(seekBar, true);
        }
    }
}
