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

/**
 * Drop-down calendar under an anchor view, up to today. Tapping a day, or OK for the day already
 * marked (today at first), hands that day to picked(...) and closes the window. The subclasses
 * (PopWindowPickCalendar, ReplayCalendarPicker) pass the day on to their listener in their form.
 */
public abstract class CalendarDropDown {

    private View anchorView;
    private PopupWindow popupWindow;

    private int pickYear;
    private int pickMonth;
    private int pickDay;

    protected CalendarDropDown(Context context, View anchorView) {
        this.anchorView = anchorView;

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
     * The day the user picked; month counts from 0 as in Calendar. The window closes after it.
     */
    protected abstract void picked(int year, int monthFromZero, int dayOfMonth);

    private void pick() {
        picked(pickYear, pickMonth, pickDay);
        popupWindow.dismiss();
    }

    public void showAsDropDown() {
        popupWindow.showAsDropDown(anchorView);
    }
}
