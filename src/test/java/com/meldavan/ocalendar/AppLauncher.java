/*
 * Launches the entry activity under Robolectric and prints the month screen as plain text: the
 * style label, the navigation line, the weekday names, the grid with seven cells per row, a legend
 * and the comment. Each cell is built through the grid adapter's getView, as the grid builds it,
 * so no layout pass is needed. Nothing is asserted; the output is for reading.
 */
package com.meldavan.ocalendar;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher does, under Robolectric, and prints the month screen. Not a test:
 * run it with mvn test -Dtest=AppLauncher (README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup takes the activity through create, start and resume, as a launch from the launcher
        // would.
        CalendarActivity activity = (CalendarActivity) Robolectric.buildActivity(CalendarActivity.class, launch).setup().get();
        StringBuilder screen = new StringBuilder("\n");
        screen.append(text(activity, R.id.current_style)).append('\n');
        screen.append("< ").append(text(activity, R.id.prevMonth)).append("   ")
                .append(text(activity, R.id.current_month)).append(' ').append(text(activity, R.id.current_year))
                .append("   ").append(text(activity, R.id.nextMonth)).append(" >\n");
        for (String day : activity.getResources().getStringArray(R.array.weekdays_short)) {
            screen.append(String.format("%5s", day));
        }
        GridView grid = (GridView) activity.findViewById(R.id.calendar);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Cell cell = (Cell) grid.getAdapter().getView(i, null, grid);
            // The mark uses the same colour rule as the cell's swatch: ! for a holiday, ~ for a
            // fast day, and a space otherwise.
            String mark = cell.getDayColorRes() == R.color.holiday_color ? "!" : cell.getDayColorRes() == R.color.fast_color ? "~" : " ";
            String day = cell.getDate().get(java.util.Calendar.DAY_OF_MONTH) + mark;
            // Every seventh cell starts a new line, giving one week per row. Each entry is padded
            // to five characters, so today on a holiday 7 prints " [7!]".
            screen.append(i % 7 == 0 ? "\n" : "").append(String.format("%5s", cell.isToday() ? "[" + day + "]" : day));
        }
        screen.append("\n ! ").append(activity.getString(R.string.holiday)).append("   ~ ").append(activity.getString(R.string.fast))
                .append("   [ ] ").append(activity.getString(R.string.today)).append('\n');
        screen.append(text(activity, R.id.comment)).append('\n');
        System.out.println(screen);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
