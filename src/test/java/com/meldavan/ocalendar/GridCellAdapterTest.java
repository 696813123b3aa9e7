/*
 * Checks how GridCellAdapter lays out a month as whole Monday-first weeks, padded with days from
 * the neighbouring months, in civil and in old-style mode. Each test first initializes
 * OrthodoxCalendar for 2027 and builds cells through getView with a throwaway parent. The static
 * oldStyle flag is reset after each test.
 */
package com.meldavan.ocalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class GridCellAdapterTest {
    private final FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

    @After
    public void resetStyle() {
        CalendarActivity.oldStyle = true;
    }

    private Cell cell(GridCellAdapter adapter, int position) {
        return (Cell) adapter.getView(position, null, parent);
    }

    private static void assertDate(Cell cell, int day, int month, int year) {
        assertEquals(day, cell.getDate().get(Calendar.DAY_OF_MONTH));
        assertEquals(month, cell.getDate().get(Calendar.MONTH));
        assertEquals(year, cell.getDate().get(Calendar.YEAR));
    }

    @Test
    public void monthFillsWholeWeeksFromMonday() {
        OrthodoxCalendar.init(2027, RuntimeEnvironment.getApplication());
        // 1 January 2027 is a Friday: the grid starts on Monday 28 December 2026.
        GridCellAdapter january = new GridCellAdapter(1, 2027, Color.BLACK, null);
        // Four leading December days plus the 31 January days give 35 cells, five full weeks, so
        // position 34 is 31 January with no trailing days.
        assertEquals(35, january.getCount());
        assertDate(cell(january, 0), 28, Calendar.DECEMBER, 2026);
        assertFalse(cell(january, 0).isInMonth());
        assertDate(cell(january, 4), 1, Calendar.JANUARY, 2027);
        assertTrue(cell(january, 4).isInMonth());
        assertDate(cell(january, 34), 31, Calendar.JANUARY, 2027);
        // February 2027 starts on a Monday and ends on a Sunday: no neighbouring days.
        GridCellAdapter february = new GridCellAdapter(2, 2027, Color.BLACK, null);
        assertEquals(28, february.getCount());
        assertDate(cell(february, 0), 1, Calendar.FEBRUARY, 2027);
        // August 2027 needs a sixth week, which ends on 5 September.
        GridCellAdapter august = new GridCellAdapter(8, 2027, Color.BLACK, null);
        // 1 August 2027 is a Sunday, so six leading days plus 31 give 37, rounded up to 42;
        // positions 37 to 41 are 1 to 5 September.
        assertEquals(42, august.getCount());
        assertDate(cell(august, 41), 5, Calendar.SEPTEMBER, 2027);
        assertFalse(cell(august, 41).isInMonth());
    }

    @Test
    public void oldStyleDatesSitUnderTheCivilWeekday() {
        OrthodoxCalendar.init(2027, RuntimeEnvironment.getApplication());
        CalendarActivity.oldStyle = false;
        // 1 January old style is Thursday 14 January: the row starts on 29 December old style.
        GridCellAdapter january = new GridCellAdapter(1, 2027, Color.BLACK, null);
        // Old-style 1 January falls in column 3, so three earlier old-style days, 29 to 31
        // December, lead the row; 3 plus 31 is 34, and one more cell, 1 February, fills the fifth
        // week.
        assertDate(cell(january, 0), 29, Calendar.DECEMBER, 2026);
        assertDate(cell(january, 3), 1, Calendar.JANUARY, 2027);
        assertDate(cell(january, january.getCount() - 1), 1, Calendar.FEBRUARY, 2027);
        // 1 December old style is Monday 14 December; 25 December, Christmas, is Thursday 7 January.
        GridCellAdapter december = new GridCellAdapter(12, 2026, Color.BLACK, null);
        assertDate(cell(december, 0), 1, Calendar.DECEMBER, 2026);
        Cell christmas = cell(december, 24);
        assertDate(christmas, 25, Calendar.DECEMBER, 2026);
        // Christmas takes the holiday colour, and columnOf places it by the civil weekday of its
        // date, Thursday, which is column 3 counting Monday as 0.
        assertEquals(R.color.holiday_color, christmas.getDayColorRes());
        assertEquals(3, GridCellAdapter.columnOf(christmas.getDate()));
    }
}
