/*
 * Checks OrthodoxCalendar's Easter-based feasts across four years, the fast periods and weekly
 * fast days of 2027, and the 13-day conversion between old and new style. The day helper builds a
 * midnight MidnightDate and calls getDateInfo with true, which these tests use for civil dates.
 * The calendar must first be initialized for the year being queried, through the static init.
 */
package com.meldavan.ocalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.meldavan.ocalendar.data.DayInfo;
import com.meldavan.ocalendar.data.MidnightDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class OrthodoxCalendarTest {

    private static DayInfo day(int day, int month, int year) {
        // Years are passed as offsets from 1900 and months are zero-based, so day(15,
        // Calendar.MARCH, 2027) asks for MidnightDate(127, 2, 15).
        return new OrthodoxCalendar().getDateInfo(new MidnightDate(year - 1900, month, day, 0, 0, 0), true);
    }

    private static void assertDay(Calendar calendar, int day, int month, int year) {
        assertEquals(day, calendar.get(Calendar.DAY_OF_MONTH));
        assertEquals(month, calendar.get(Calendar.MONTH));
        assertEquals(year, calendar.get(Calendar.YEAR));
    }

    @Test
    public void easterAndTheFeastsAfterIt() {
        int[][] easters = {{2024, Calendar.MAY, 5}, {2025, Calendar.APRIL, 20}, {2026, Calendar.APRIL, 12}, {2027, Calendar.MAY, 2}};
        // Each year is initialized before its lookups. Ascension is Easter plus 39 days and
        // Trinity is Easter plus 49, which for 2027 gives 2 May, 10 June and 20 June; the helper
        // reuses easter[0] as the year because none of these dates crosses a year end.
        for (int[] easter : easters) {
            OrthodoxCalendar.init(easter[0], RuntimeEnvironment.getApplication());
            Calendar date = Calendar.getInstance();
            date.clear();
            date.set(easter[0], easter[1], easter[2]);
            assertTrue("Easter " + easter[0], day(easter[2], easter[1], easter[0]).getSummary().contains("Пасха"));
            date.add(Calendar.DATE, 39);
            assertEquals("Вознесение Господне", day(date.get(Calendar.DATE), date.get(Calendar.MONTH), easter[0]).getSummary());
            date.add(Calendar.DATE, 10);
            assertTrue(day(date.get(Calendar.DATE), date.get(Calendar.MONTH), easter[0]).getSummary().contains("Троицы"));
        }
    }

    @Test
    public void fastBoundsAndFastDays() {
        OrthodoxCalendar.init(2027, RuntimeEnvironment.getApplication());
        // Great Fast 2027: Clean Monday 15 March to Good Friday 30 April.
        assertNotEquals("Великий пост", day(14, Calendar.MARCH, 2027).getSubtitle());
        assertEquals("Великий пост", day(15, Calendar.MARCH, 2027).getSubtitle());
        assertEquals("Великий пост", day(30, Calendar.APRIL, 2027).getSubtitle());
        // The ends are exclusive whatever the clock's milliseconds: Great Saturday and 11 July.
        assertFalse(day(1, Calendar.MAY, 2027).hasSubtitle());
        assertFalse(day(11, Calendar.JULY, 2027).hasSubtitle());
        assertFalse(day(2, Calendar.MAY, 2027).hasSubtitle());
        // Petrov fast 2027: from 28 June, after the week of Pentecost, to the apostles' feast on 12 July.
        assertFalse(day(27, Calendar.JUNE, 2027).hasSubtitle());
        assertEquals("Петров пост.", day(28, Calendar.JUNE, 2027).getSubtitle());
        assertEquals("Петров пост.", day(10, Calendar.JULY, 2027).getSubtitle());
        assertNotEquals("Петров пост.", day(12, Calendar.JULY, 2027).getSubtitle());
        // Wednesdays and Fridays outside the fasts.
        assertEquals("Постный день", day(20, Calendar.JANUARY, 2027).getSubtitle());
        assertEquals("Постный день", day(22, Calendar.JANUARY, 2027).getSubtitle());
        assertFalse(day(21, Calendar.JANUARY, 2027).hasSubtitle());
        // New style lookups read the civil day 13 days later: 7 January old style is 20 January.
        DayInfo oldStyle = new OrthodoxCalendar().getDateInfo(new MidnightDate(127, 0, 7, 0, 0, 0), false);
        assertEquals("Постный день", oldStyle.getSubtitle());
    }

    @Test
    public void thirteenDayConversionsCrossTheYearEnd() {
        Calendar civil = Calendar.getInstance();
        civil.clear();
        civil.set(2027, Calendar.JANUARY, 5);
        // 5 January civil minus 13 days crosses into 23 December 2026; the next assertion shows
        // the argument is left unchanged, so toOldStyle returns a separate Calendar.
        assertDay(OrthodoxCalendar.toOldStyle(civil), 23, Calendar.DECEMBER, 2026);
        assertDay(civil, 5, Calendar.JANUARY, 2027);
        Calendar old = Calendar.getInstance();
        old.clear();
        old.set(2026, Calendar.DECEMBER, 25);
        assertDay(OrthodoxCalendar.toNewStyle(old), 7, Calendar.JANUARY, 2027);

        // 31 December 2026 plus 13 days is 13 January 2027, and converting back gives 31 December
        // again.
        MidnightDate newYear = OrthodoxCalendar.toNewStyle(new MidnightDate(126, 11, 31, 0, 0, 0));
        assertEquals(new MidnightDate(127, 0, 13, 0, 0, 0), newYear);
        assertEquals(new MidnightDate(126, 11, 31, 0, 0, 0), OrthodoxCalendar.toOldStyle(newYear));
        // An afternoon time comes out at midnight.
        assertEquals(newYear, OrthodoxCalendar.toNewStyle(new MidnightDate(126, 11, 31, 15, 30, 20)));
    }
}
