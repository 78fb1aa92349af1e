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
import java.util.Locale;

/**
 * Drop-down calendar under an anchor view. Tapping a day, or OK for the day already marked,
 * hands the date to the listener as "yyyy-MM-dd" (the form the album index stores) and closes
 * the window.
 */
public class PopWindowPickCalendar {

    public interface DatePickerListener {
        void onPick(String date);
    }

    private View anchorView;
    private DatePickerListener datePickerListener;
    private PopupWindow popupWindow;

    private int pickYear;
    private int pickMonth;
    private int pickDay;

    public PopWindowPickCalendar(Context context, View anchorView, DatePickerListener listener) {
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
     * Date text of a day; month counts from 0 as in Calendar, so (2018, 0, 5) gives "2018-01-05".
     */
    public static String formatDate(int year, int monthFromZero, int dayOfMonth) {
        return String.format(Locale.US, "%04d-%02d-%02d", year, monthFromZero + 1, dayOfMonth);
    }

    private void pick() {
        if (datePickerListener != null) {
            datePickerListener.onPick(formatDate(pickYear, pickMonth, pickDay));
        }
        popupWindow.dismiss();
    }

    public void showAsDropDown() {
        popupWindow.showAsDropDown(anchorView);
    }
}
