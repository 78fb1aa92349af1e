package arz.comone.widget;

import android.content.Context;
import android.view.View;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Drop-down calendar for the replay screens (see CalendarDropDown). Tapping a day, or OK for the
 * day already marked, hands that day to the listener as milliseconds of its midnight in UTC (the
 * day the user sees, independent of the phone's zone) and closes the window.
 */
public class ReplayCalendarPicker extends CalendarDropDown {

    public interface DatePickerListener {
        void onPick(long pickTimeMills);
    }

    private DatePickerListener datePickerListener;

    public ReplayCalendarPicker(Context context, View anchorView, DatePickerListener listener) {
        super(context, anchorView);
        this.datePickerListener = listener;
    }

    /**
     * Midnight UTC of a day in milliseconds; month counts from 0 as in Calendar, so
     * (1970, 0, 2) gives 86400000.
     */
    public static long zeroTimeUTC(int year, int monthFromZero, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(year, monthFromZero, dayOfMonth, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    @Override
    protected void picked(int year, int monthFromZero, int dayOfMonth) {
        if (datePickerListener != null) {
            datePickerListener.onPick(zeroTimeUTC(year, monthFromZero, dayOfMonth));
        }
    }
}
