/*
 * Opens the great feasts list from the month screen's settings popup, then checks its count, the
 * order and dates of fixed and movable feasts, and that a year extra selects another year. Rows
 * are read by building each adapter view. Expected dates are formatted with the same "d MMMM yyyy"
 * pattern, so the locale's month names match.
 */
package com.meldavan.ocalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class GreatHolidaysActivityTest {

    @After
    public void resetYear() {
        // Feast dates depend on the year OrthodoxCalendar was last initialized with, which is
        // static state, so it is set back to the current year for later tests.
        OrthodoxCalendar.init(Calendar.getInstance().get(Calendar.YEAR), RuntimeEnvironment.getApplication());
    }

    /** The row's date for the feast whose name starts with that prefix. */
    private static String dateOf(ListView list, String prefix) {
        // Builds every row with no recycled view and returns the first whose title starts with the
        // prefix; when none matches, the null return makes the caller's assertEquals fail.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (((TextView) row.findViewById(R.id.day_title)).getText().toString().startsWith(prefix)) {
                return ((TextView) row.findViewById(R.id.day_desc)).getText().toString();
            }
        }
        return null;
    }

    private static String date(int day, int month, int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return android.text.format.DateFormat.format("d MMMM yyyy", calendar).toString();
    }

    @Test
    public void popupOpensTheYearsGreatFeasts() {
        CalendarActivity month = CalendarActivityTest.launch().get();
        CalendarActivityTest.goTo(month, Calendar.MARCH, 2027);
        month.findViewById(R.id.settings).performClick();
        // The settings button shows a popup, and Robolectric's shadow of the application hands
        // back the latest popup window so its item can be clicked.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.great_holidays_item).performClick();
        Intent intent = shadowOf(month).getNextStartedActivity();
        GreatHolidaysActivity activity = Robolectric.buildActivity(GreatHolidaysActivity.class, intent).setup().get();

        assertTrue(((TextView) activity.findViewById(R.id.holidays_title)).getText().toString().contains("2027"));
        ListView list = (ListView) activity.findViewById(R.id.holidays_list);
        // The list has 18 rows for 2027, starting with Christmas on 7 January civil.
        assertEquals(18, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Рождество Христово", ((TextView) first.findViewById(R.id.day_title)).getText().toString());
        assertEquals(date(7, Calendar.JANUARY, 2027), ((TextView) first.findViewById(R.id.day_desc)).getText().toString());
        // The movable feasts follow Easter, 2 May 2027: Trinity is 49 days later, on 20 June, and
        // the Entry into Jerusalem is a week before, on 25 April.
        assertEquals(date(2, Calendar.MAY, 2027), dateOf(list, "Светлое"));
        assertEquals(date(20, Calendar.JUNE, 2027), dateOf(list, "День Святой Троицы"));
        assertEquals(date(25, Calendar.APRIL, 2027), dateOf(list, "Вход Господень"));

        // An intent with a year extra of 2026 moves Easter to 12 April 2026.
        Intent year2026 = new Intent().putExtra("year", 2026);
        activity = Robolectric.buildActivity(GreatHolidaysActivity.class, year2026).setup().get();
        assertEquals(date(12, Calendar.APRIL, 2026), dateOf((ListView) activity.findViewById(R.id.holidays_list), "Светлое"));
    }
}
