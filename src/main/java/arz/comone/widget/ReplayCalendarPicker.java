package arz.comone.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Drop-down calendar for the replay screens. Tapping a day, or OK for the day already marked,
 * hands that day to the listener as milliseconds of its midnight in UTC (the day the user sees,
 * independent of the phone's zone) and closes the window.
 */
public class ReplayCalendarPicker {

    public interface DatePickerListener {
        void onPick(long pickTimeMills);
    }

    private View anchorView;
    private DatePickerListener datePickerListener;
    private PopupWindow popupWindow;

    private int pickYear;
    private int pickMonth;
    private int pickDay;

    public ReplayCalendarPicker(Context context, View anchorView, DatePickerListener listener) {
        this.anchorView = anchorView;
        this.datePickerListener = listener;

        Calendar today = Calendar.getInstance();
        pickYear = today.get(Calendar.YEAR);
        pickMonth = today.get(Calendar.MONTH);
        pickDay = today.get(Calendar.DAY_OF_MONTH);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xFFFFFFFF);

        CalendarView calendarView = new CalendarView(context);
        calendarView.setMaxDate(today.getTimeInMillis());
        calendarView.setDate(today.getTimeInMillis());
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                pickYear = year;
                pickMonth = month;
                pickDay = dayOfMonth;
                pick();
            }
        });
        content.addView(calendarView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button okBtn = new Button(context);
        okBtn.setText(android.R.string.ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick();
            }
        });
        content.addView(okBtn, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        popupWindow.setOutsideTouchable(true);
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

    private void pick() {
        if (datePickerListener != null) {
            datePickerListener.onPick(zeroTimeUTC(pickYear, pickMonth, pickDay));
        }
        popupWindow.dismiss();
    }

    public void showAsDropDown() {
        popupWindow.showAsDropDown(anchorView);
    }
}
