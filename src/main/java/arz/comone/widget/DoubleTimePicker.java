/*
 * Holds a start and a stop time of day in four fields that setPickTime always clamps. show builds
 * an AlertDialog with four wrapping two-digit wheels that start from those fields. Pressing OK
 * copies the wheel values back through setPickTime and then calls confirmPick, so the listener
 * gets hours in 0..23 and minutes in 0..59. Any way the dialog closes reaches the listener's
 * onDismiss. The listener field is read only when the user acts, not when the dialog is built.
 */
package arz.comone.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Locale;

/**
 * Dialog for a time range of one day: a start time and a stop time, each as hour and minute.
 * The listener may be set before or after show(); it is read when the user answers. onDismiss is
 * called whenever the dialog goes away, after onPickConfirm when the user confirmed.
 */
public class DoubleTimePicker {

    public interface OnPickTimeListener {
        void onPickConfirm(int startHour, int startMin, int stopHour, int stopMin);

        void onDismiss();
    }

    /**
     * Until setPickTime is called, the range covers the whole day, 00:00 to 23:59.
     */
    private int startHour = 0;
    private int startMin = 0;
    private int stopHour = 23;
    private int stopMin = 59;

    private OnPickTimeListener pickTimeListener;

    public DoubleTimePicker() {
    }

    public void setPickTimeConfirmListener(OnPickTimeListener listener) {
        this.pickTimeListener = listener;
    }

    /**
     * Sets the times the dialog starts from; hours are clamped to 0..23 and minutes to 0..59.
     */
    public void setPickTime(int startHour, int startMin, int stopHour, int stopMin) {
        this.startHour = clamp(startHour, 23);
        this.startMin = clamp(startMin, 59);
        this.stopHour = clamp(stopHour, 23);
        this.stopMin = clamp(stopMin, 59);
    }

    private static int clamp(int value, int max) {
        // For example clamp(-3, 59) gives 0, clamp(75, 59) gives 59 and clamp(30, 59) gives 30.
        return value < 0 ? 0 : (value > max ? max : value);
    }

    /**
     * Hands the current times to the listener, as the OK button does.
     */
    public void confirmPick() {
        if (pickTimeListener != null) {
            pickTimeListener.onPickConfirm(startHour, startMin, stopHour, stopMin);
        }
    }

    /**
     * Two-digit text of a time part, e.g. 7 gives "07".
     */
    public static String twoDigits(int value) {
        // Locale.US keeps ASCII digits whatever the phone's locale. Values of 100 or more still
        // print in full, for example 123 gives "123".
        return String.format(Locale.US, "%02d", value);
    }

    public void show(Context context) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);

        // The field values are already within 0..23 or 0..59, so each fits the range of its wheel.
        final NumberPicker startHourNP = createPicker(context, 23, startHour);
        final NumberPicker startMinNP = createPicker(context, 59, startMin);
        final NumberPicker stopHourNP = createPicker(context, 23, stopHour);
        final NumberPicker stopMinNP = createPicker(context, 59, stopMin);

        content.addView(startHourNP);
        content.addView(createLabel(context, ":"));
        content.addView(startMinNP);
        content.addView(createLabel(context, "  -  "));
        content.addView(stopHourNP);
        content.addView(createLabel(context, ":"));
        content.addView(stopMinNP);

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(content)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The wheels are read at click time. setPickTime must run before
                        // confirmPick, or the listener would get the times from before the dialog
                        // opened.
                        setPickTime(startHourNP.getValue(), startMinNP.getValue(),
                                stopHourNP.getValue(), stopMinNP.getValue());
                        confirmPick();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // This is set on the built dialog, not the builder, so it runs for OK, cancel, back and
        // touches outside alike; after OK it runs after onPickConfirm.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (pickTimeListener != null) {
                    pickTimeListener.onDismiss();
                }
            }
        });
        dialog.show();
    }

    private static NumberPicker createPicker(Context context, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setValue(value);
        // Wrapping lets the minutes scroll from 59 straight on to 00.
        picker.setWrapSelectorWheel(true);
        // Blocking descendant focus keeps the wheel's inner edit field from taking focus, so
        // tapping a wheel does not open the soft keyboard.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int v) {
                return twoDigits(v);
            }
        });
        return picker;
    }

    private static View createLabel(Context context, String text) {
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextSize(18);
        return label;
    }
}
