package arz.comone.widget;

import android.content.Context;
import android.view.View;

import java.util.Locale;

/**
 * Drop-down calendar under an anchor view (see CalendarDropDown). Tapping a day, or OK for the day
 * already marked, hands the date to the listener as "yyyy-MM-dd" (the form the album index stores)
 * and closes the window.
 */
public class PopWindowPickCalendar extends CalendarDropDown {

    public interface DatePickerListener {
        void onPick(String date);
    }

    private DatePickerListener datePickerListener;

    public PopWindowPickCalendar(Context context, View anchorView, DatePickerListener listener) {
        super(context, anchorView);
        this.datePickerListener = listener;
    }

    /**
     * Date text of a day; month counts from 0 as in Calendar, so (2018, 0, 5) gives "2018-01-05".
     */
    public static String formatDate(int year, int monthFromZero, int dayOfMonth) {
        return String.format(Locale.US, "%04d-%02d-%02d", year, monthFromZero + 1, dayOfMonth);
    }

    @Override
    protected void picked(int year, int monthFromZero, int dayOfMonth) {
        if (datePickerListener != null) {
            datePickerListener.onPick(formatDate(year, monthFromZero, dayOfMonth));
        }
    }
}
