/*
 * These tests drive the date-and-time picker of DialogUtils.showDateTimePicker through its five
 * wheels. Each wheel is set by index, and the positive button hands the listener a channel and a
 * time in milliseconds. The listener stores its arguments and counts its calls in fields, so a
 * test can check both the value and whether the listener ran. localTime builds the expected time
 * in the default time zone. After clicks and scrolls the main looper is idled so that posted work
 * runs before the assertions.
 */
package com.lanlafen.util;

import android.app.Activity;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanlafen.lib.wheel.WheelView;
import com.x.ifhome.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Calendar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DateTimePickerTest {

    private Activity activity;
    private int channel;
    private long time;
    /**
     * Counts the listener's calls, so a test can tell one call from none.
     */
    private int calls;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
    }

    private MaterialDialog showPicker() {
        return DialogUtils.showDateTimePicker(activity, new DialogUtils.DateTimeSelectListener() {
            @Override
            public void onDateTimeSelected(int c, long utcTime) {
                calls++;
                channel = c;
                time = utcTime;
            }
        });
    }

    private static WheelView wheel(MaterialDialog dialog, int id) {
        return (WheelView) dialog.getCustomView().findViewById(id);
    }

    /**
     * Idling the main looper runs the work posted by the click before the test reads the fields.
     */
    private void confirm(MaterialDialog dialog) {
        View ok = dialog.getActionButton(DialogAction.POSITIVE);
        ok.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * clear() zeroes the seconds and milliseconds so only the given fields count. month is 1-based
     * here but 0-based in Calendar, hence month - 1.
     */
    private static long localTime(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void confirmHandsOnTheTimeOfTheWheels() {
        MaterialDialog dialog = showPicker();
        // The assertion below reads index 24 as 2024, month index 2 as March and day index 4 as
        // the 5th.
        wheel(dialog, R.id.date_year).setCurrentItem(24);
        wheel(dialog, R.id.date_month).setCurrentItem(2);
        wheel(dialog, R.id.date_day).setCurrentItem(4);
        wheel(dialog, R.id.date_hour).setCurrentItem(9);
        wheel(dialog, R.id.date_minute).setCurrentItem(7);
        // Turning a wheel moves its position: 7 + 50 minutes wraps round to 57.
        wheel(dialog, R.id.date_minute).scroll(50, 500);
        // Two seconds of looper time let the scroll finish and the wheel settle on its new item.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));

        confirm(dialog);

        assertEquals(1, calls);
        // The picker always passes channel 0 to the listener.
        assertEquals(0, channel);
        assertEquals(localTime(2024, 3, 5, 9, 57), time);
    }

    @Test
    public void cancelHandsOnNothing() {
        MaterialDialog dialog = showPicker();
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals(0, calls);
    }

    @Test
    public void turningToAShorterMonthMovesADayItLacks() {
        MaterialDialog dialog = showPicker();
        // Year index 23 is 2023, month index 0 is January and day index 30 is the 31st.
        wheel(dialog, R.id.date_year).setCurrentItem(23);
        wheel(dialog, R.id.date_month).setCurrentItem(0);
        wheel(dialog, R.id.date_day).setCurrentItem(30);
        wheel(dialog, R.id.date_hour).setCurrentItem(12);
        wheel(dialog, R.id.date_minute).setCurrentItem(0);
        // January 31st, then the month wheel turns to February 2023, which has 28 days.
        wheel(dialog, R.id.date_month).scroll(1, 300);
        // Five seconds let the month scroll finish and the day wheel adjust to the shorter month.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));

        confirm(dialog);

        Calendar picked = Calendar.getInstance();
        picked.setTimeInMillis(time);
        // Only the month and year are checked. Which day the 31st becomes is left open.
        assertEquals(Calendar.FEBRUARY, picked.get(Calendar.MONTH));
        assertEquals(2023, picked.get(Calendar.YEAR));
    }
}
