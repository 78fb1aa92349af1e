/*
 * Drives custom widgets under Robolectric with real touch events and clicks: the gesture lock pad
 * against a stored pattern, the alarm screen's four-picker time dialog, the album calendar pop-up,
 * the country list's letter bar, and the smart toolbar's stream-definition pop-up. The shared
 * helpers sit at the end. draw turns a list of pad indices into one down, moves and up stroke
 * through the cell centres, and tapDay fires CalendarView's own date listener by reflection.
 * collect finds the views of a type in a tree. Tests wait until layouts have a size, because touch
 * positions are worked out from the measured width and height.
 */
package arz.comone.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import arz.comone.AppTestRunner;
import arz.comone.TestWait;
import arz.comone.beans.GestureLockBean;
import arz.comone.beans.ViewDeviceJson;
import arz.comone.player.Definition;
import arz.comone.ui.AtyAlarmTimePic;
import arz.comone.ui.login.PickCountryAty;
import arz.comone.utils.cache.AppCache;
import arz.comone.widget.lock.GestureLockView;
import cn.fuego.uush.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The widget rules the jobs rest on: the gesture lock, the time and date pickers, the country letter bar. */
@RunWith(AppTestRunner.class)
public class WidgetRulesTest {

    /**
     * The pad keyed as GestureUnlockActivity keys it (the stored lock).
     */
    @Test
    public void gestureLockAcceptsTheStoredPatternOnly() {
        // The pattern is stored in AppCache and read back as the pad's key, the same path the
        // unlock screen takes.
        GestureLockBean lock = new GestureLockBean();
        lock.setGesture_pwd("01258");
        AppCache.getInstance().updateGestureLock(lock);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GestureLockView pad = new GestureLockView(host);
        host.setContentView(pad);
        pad.setKey(AppCache.getInstance().getGestureLock().getGesture_pwd());
        List<Boolean> results = new ArrayList<>();
        // Each finished stroke adds its result; OnSettingFinish adds null, so a null in the list
        // would mean the pad was in setting mode.
        pad.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
            @Override
            public void OnGestureFinish(boolean success) {
                results.add(success);
            }

            @Override
            public void OnSettingFinish(String pwd) {
                results.add(null);
            }
        });
        // The pad must be laid out first, since draw places its touches from the pad's size.
        TestWait.until(() -> pad.getWidth() > 0, 10000);

        // 0 3 6 7 8 is not the stored pattern, so the first result is false.
        draw(pad, 0, 3, 6, 7, 8);
        draw(pad, 0, 2, 5, 8); // passing over 1 joins it: 0 1 2 5 8
        // The passed-over point is joined, so the second stroke matches and gives true.
        assertEquals(java.util.Arrays.asList(false, true), results);
    }

    @Test
    public void doubleTimePickerHandsTheAlarmScreenHoursAndMinutes() {
        ViewDeviceJson device = new ViewDeviceJson();
        device.setDevice_id("UUSH00A0B0C0D0E0F001");
        // The device travels in the "device" extra.
        AtyAlarmTimePic screen = Robolectric.buildActivity(AtyAlarmTimePic.class,
                new android.content.Intent(RuntimeEnvironment.getApplication(), AtyAlarmTimePic.class).putExtra("device", device)).setup().get();
        // Tapping the time row opens the dialog that holds the pickers.
        screen.findViewById(R.id.alarm_time_item_pic_r_layout).performClick();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> pickers = new ArrayList<>();
        // Pickers are collected in layout order; the expected text shows them as start hour, start
        // minute, end hour, end minute: 7, 5 becomes "07:05" and 18, 0 becomes "18:00".
        collect(dialog.getWindow().getDecorView(), NumberPicker.class, pickers);
        int[] values = {7, 5, 18, 0};
        for (int i = 0; i < 4; i++) {
            pickers.get(i).setValue(values[i]);
        }
        // The positive button hands the values back; idling the looper lets the screen's text
        // update run before the check.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("07:05" + screen.getString(R.string.device_setting_alarm_time_to_word) + "18:00",
                ((TextView) screen.findViewById(R.id.alarm_time_item_pic_tv)).getText().toString());
    }

    @Test
    public void albumCalendarHandsBackTheDayAsYearMonthDay() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> picked = new ArrayList<>();
        // picked::add receives the day the pop-up hands back as a "yyyy-MM-dd" string.
        new PopWindowPickCalendar(host, host.getWindow().getDecorView(), picked::add).showAsDropDown();
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Months are 0-based as CalendarView reports them, so month 0, day 5 of 2018 must come
        // back as "2018-01-05".
        tapDay(content, 2018, 0, 5);
        assertEquals("2018-01-05", picked.get(0));

        new PopWindowPickCalendar(host, host.getWindow().getDecorView(), picked::add).showAsDropDown();
        content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        List<Button> ok = new ArrayList<>();
        collect(content, Button.class, ok);
        ok.get(0).performClick(); // OK keeps the day marked at opening: today
        // Formatted in the default time zone and taken just after the click, so the test could
        // differ only if run across midnight.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), picked.get(1));
        // Pressing OK also closes the pop-up.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void letterBarMovesTheCountryListToTheFirstRowOfThatLetter() {
        PickCountryAty screen = Robolectric.buildActivity(PickCountryAty.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.pick_country_list_view);
        // Waits for the list to hold rows and to be laid out, since the bar scrolls a list that
        // needs a height.
        TestWait.until(() -> list.getAdapter().getCount() > 0 && list.getHeight() > 0, 10000);
        SortAdapter adapter = (SortAdapter) list.getAdapter();
        // The row above firstT belongs to another section, so firstT is the first row starting
        // with T, not just any T row.
        int firstT = adapter.getPositionForSection('T');
        assertTrue(firstT > 0);
        assertNotEquals('T', (char) adapter.getSectionForPosition(firstT - 1));

        SideLitterBar bar = (SideLitterBar) screen.findViewById(R.id.pick_country_letter_bar);
        // The centre of the twentieth slot: with a bar 520 px high and 26 letters, each slot is 20
        // px and yOfT is 19.5 × 20 = 390.
        float yOfT = (19 + 0.5f) * bar.getHeight() / SideLitterBar.LETTERS.length; // A=0 ... T=19
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, yOfT, 0));
        // Pressing down shows the letter being touched in the pop-up text view.
        assertEquals("T", ((TextView) screen.findViewById(R.id.pick_country_letter_pop_tv)).getText().toString());
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, bar.getWidth() / 2f, yOfT, 0));
        // After the finger lifts, the list must either select firstT or scroll it to the top,
        // within 10000 ms.
        TestWait.until(() -> list.getSelectedItemPosition() == firstT || list.getFirstVisiblePosition() == firstT, 10000);
    }

    /** A camera without SD (video_type "0*0,..."): the stream pop-up applies the definition tapped. */
    @Test
    public void streamPopupAppliesTheTappedDefinition() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SmartToolbar bar = new SmartToolbar(host, null);
        host.setContentView(bar);
        ViewDeviceJson camera = new ViewDeviceJson();
        // Three sizes in video_type, from which getDefinitions builds the choices the toolbar
        // offers.
        camera.setVideo_type("0*0,1280*720,1920*1080");
        bar.setDefinitions(camera.getDefinitions());
        List<Integer> applied = new ArrayList<>();
        bar.setOnEventListener(new SmartToolbar.OnEventListener() {
            @Override
            public void onSharkEvent(com.tony.sharklibrary.entrance.SharkHeader.SharkStatusType eventType) {
            }

            @Override
            public void onDefinitionEvent(Definition definition) {
                // Records the type of each definition applied, so the check below sees both which
                // definitions and how many.
                applied.add(definition.getType());
            }
        });
        bar.findViewById(R.id.smart_toolbar_menu_definition_btn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_window_stream_mode_1080p).performClick();
        assertEquals(java.util.Collections.singletonList(Definition.DEFINITION_FD), applied);
    }

    /** Draws a stroke through the centres of the given points (0..8, row by row) of the pad. */
    public static void draw(View pad, int... points) {
        // Fails at once if the pad has not been laid out, since every position below comes from
        // its size.
        assertTrue(pad.getWidth() > 0);
        // Cells are a third of the shorter side, with the 3 × 3 grid centred. On a 300 × 400 pad,
        // cell is 100, left is 0 and top is 50, so point 5 (column 2, row 1) is touched at (250,
        // 200).
        float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
        float left = (pad.getWidth() - cell * 3) / 2;
        float top = (pad.getHeight() - cell * 3) / 2;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            float x = left + cell * (points[i] % 3 + 0.5f);
            float y = top + cell * (points[i] / 3 + 0.5f);
            // The first point is a DOWN and the rest are MOVEs, with event times 1 ms apart from
            // the one down time t.
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == points.length - 1) {
                // The stroke ends with an UP on the last point, which is what makes the pad report
                // the gesture.
                pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // Runs anything the pad posted to the main looper, so its listener has fired before the
        // caller checks.
        ShadowLooper.idleMainLooper();
    }

    /** A tap on a day of the pop-up's calendar, as CalendarView reports it. */
    public static void tapDay(View popupContent, int year, int month, int day) {
        List<CalendarView> calendars = new ArrayList<>();
        collect(popupContent, CalendarView.class, calendars);
        // Reads the private delegate and its date listener by reflection and calls the listener
        // directly, so the pop-up gets the same callback as a real tap on a day; this depends on
        // those field names in CalendarView.
        Object delegate = ReflectionHelpers.getField(calendars.get(0), "mDelegate");
        CalendarView.OnDateChangeListener listener = ReflectionHelpers.getField(delegate, "mOnDateChangeListener");
        listener.onSelectedDayChange(calendars.get(0), year, month, day);
    }

    /**
     * Depth-first in child order. A matching view is added and its children are not searched, so
     * matches nested inside a match are skipped.
     */
    static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }
}
