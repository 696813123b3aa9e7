/*
 * Drives DayActivity under Robolectric against the local day server that TestDays runs. It checks
 * the header dates, the fields filled from a served day, the repeat path when no data is found,
 * and the header swap when CalendarActivity.oldStyle is false. Each test gets a fresh TestDays
 * from startServer, and stopServer stops it and restores the static CalendarActivity fields, since
 * those statics outlive a single test. The helpers build the activity through its setup lifecycle
 * and read its views by id.
 */
package com.meldavan.ocalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldavan.ocalendar.core.FileHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DayScreenTest {
    private TestDays days;

    @Before
    public void startServer() throws Exception {
        days = new TestDays();
    }

    @After
    public void stopServer() {
        days.stop();
        // These are static settings shared with other test classes; restoring oldStyle to true and
        // today to the current clock keeps a test that changed them from leaking into the next.
        CalendarActivity.oldStyle = true;
        CalendarActivity.today = Calendar.getInstance();
    }

    static DayActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume, so the views are filled
        // before the test reads them.
        return Robolectric.buildActivity(DayActivity.class, intent).setup().get();
    }

    static Intent dayIntent(int day, int month, int year) {
        Calendar date = Calendar.getInstance();
        // clear() zeroes the time fields so the extra carries a bare date; the month is the
        // zero-based Calendar constant, as callers pass Calendar.JANUARY or Calendar.MARCH.
        date.clear();
        date.set(year, month, day);
        return new Intent().putExtra("date", date);
    }

    static String text(DayActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(DayActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void dayOpenedFromTheMonthShowsServerDataAndKeepsIt() throws Exception {
        // 20 January 2027 is 7 January old style.
        days.serve(7, 1, 2027, days.day(7, 1, 20, 1, 2027, "\\\"Первая мысль.\\\",\\\"Вторая мысль.\\\""));
        CalendarActivity month = CalendarActivityTest.launch().get();
        CalendarActivityTest.goTo(month, Calendar.JANUARY, 2027);
        CalendarActivityTest.cell(month, 20, Calendar.JANUARY).performClick();
        CalendarActivityTest.cell(month, 20, Calendar.JANUARY).performClick();
        // Two clicks on the same cell come before the started intent is read, and the day screen
        // is then built from that intent.
        final DayActivity day = open(shadowOf(month).getNextStartedActivity());

        Calendar civil = Calendar.getInstance();
        civil.clear();
        civil.set(2027, Calendar.JANUARY, 20);
        // The civil date with the year leads the header, and the next line shows the old-style
        // date, 13 days earlier, marked as old style.
        assertEquals(DateFormat.format("d MMMM", civil.getTime()) + ", 2027", text(day, R.id.day_of_month_new));
        assertEquals(DateFormat.format("d MMMM", OrthodoxCalendar.toOldStyle(civil).getTime()) + " (ст. ст.)", text(day, R.id.day_of_month_old));
        assertEquals("Среда", text(day, R.id.day_of_week));

        // Server data arrives after setup, so the field checks wait until the holiday block is
        // shown and both icons are in the list.
        TestDays.waitFor(() -> shown(day, R.id.holiday_layout) && ((LinearLayout) day.findViewById(R.id.icons_list)).getChildCount() == 2);
        assertEquals("Собор Иоанна Предтечи", text(day, R.id.holiday));
        assertEquals("Постный день", text(day, R.id.fast));
        assertEquals("Рыба разрешается", text(day, R.id.meal));
        assertEquals("Седмица 33-я", text(day, R.id.week));
        assertEquals("Описание дня", text(day, R.id.description));
        assertEquals("Тропарь", text(day, R.id.prayer_title));
        assertEquals("Глас 2", text(day, R.id.prayer_text));
        assertTrue(shown(day, R.id.read_all_prayers_btn));
        assertTrue(shown(day, R.id.read_evangelie));
        // The two quoted thoughts from the served text are shown as paragraphs separated by a
        // blank line.
        assertEquals("Первая мысль.\n\nВторая мысль.", text(day, R.id.theophan_text));
        assertFalse(shown(day, R.id.repeat_btn));
        assertFalse(shown(day, R.id.loading_l));

        // Icons are saved after the day is shown, so the test waits for the second one before
        // checking the stored day file, keyed by the old-style date 7 January, and the first icon.
        TestDays.waitFor(() -> new File(FileHolder.getStorageRoot() + "/ortcal/icons/b.png").exists());
        assertTrue(TestDays.stored(7, 1, 2027).exists());
        assertTrue(new File(FileHolder.getStorageRoot() + "/ortcal/icons/a.png").exists());

        // Without the server the second open reads storage.
        days.stop();
        final DayActivity again = open(dayIntent(20, Calendar.JANUARY, 2027));
        assertEquals("Собор Иоанна Предтечи", text(again, R.id.holiday));
        TestDays.waitFor(() -> ((LinearLayout) again.findViewById(R.id.icons_list)).getChildCount() == 2);
    }

    @Test
    public void dayTheServerLacksOffersRepeat() throws Exception {
        // An empty stored file, as an empty answer leaves it, counts as no file.
        TestDays.write(TestDays.stored(18, 2, 2027), "");
        // 3 March civil maps to the stored old-style 18 February file; with that file empty and
        // nothing served, loading ends with only the repeat button shown.
        final DayActivity day = open(dayIntent(3, Calendar.MARCH, 2027));
        TestDays.waitFor(() -> shown(day, R.id.repeat_btn));
        assertFalse(shown(day, R.id.holiday_layout));
        assertFalse(shown(day, R.id.loading_l));

        // 3 March 2027 is 18 February old style.
        days.serve(18, 2, 2027, days.day(18, 2, 3, 3, 2027, ""));
        day.findViewById(R.id.repeat_btn).performClick();
        // The repeat click fetches again and now finds the served day; an empty thoughts string
        // leaves the thoughts view hidden.
        TestDays.waitFor(() -> shown(day, R.id.holiday_layout));
        assertEquals("Собор Иоанна Предтечи", text(day, R.id.holiday));
        assertFalse(shown(day, R.id.repeat_btn));
        assertFalse(shown(day, R.id.theophan_text));
    }

    @Test
    public void oldStyleSwapsTheHeader() {
        // With the flag false, the intent date 7 January is read as old style: the upper line
        // shows its civil date, 20 January, marked new style, the lower header keeps the year, and
        // the weekday is that of the civil day.
        CalendarActivity.oldStyle = false;
        DayActivity day = open(dayIntent(7, Calendar.JANUARY, 2027));
        Calendar civil = Calendar.getInstance();
        civil.clear();
        civil.set(2027, Calendar.JANUARY, 20);
        assertEquals(DateFormat.format("d MMMM", civil.getTime()) + " (н. ст.)", text(day, R.id.day_of_month_old));
        assertTrue(text(day, R.id.day_of_month_new).endsWith(", 2027"));
        assertEquals("Среда", text(day, R.id.day_of_week));
    }
}
