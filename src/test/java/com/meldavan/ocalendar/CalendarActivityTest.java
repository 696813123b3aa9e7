/*
 * Robolectric tests of the month screen and the screens it opens, driven through clicks, menu
 * items and configuration changes on a launched CalendarActivity. Helpers read labels, move the
 * grid to a month with the navigation buttons, and build a grid cell through the adapter to
 * inspect its date, colour and marks. oldStyle, today, the screen size and Cell.size live in
 * static fields shared across tests, so each test launches a fresh activity and resetStyle puts
 * the style and today back afterwards. Several assertions compare against the Russian strings in
 * the app's resources.
 */
package com.meldavan.ocalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meldavan.ocalendar.ui.ExpandableGridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {

    @After
    public void resetStyle() {
        // JUnit runs this after each test, even a failing one, so a style toggle or a shifted
        // today does not leak into the next test.
        CalendarActivity.oldStyle = true;
        CalendarActivity.today = Calendar.getInstance();
    }

    static ActivityController<CalendarActivity> launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.meldavan.ocalendar");
        return Robolectric.buildActivity(CalendarActivity.class, launch).setup();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Presses next or prev until the grid shows that month (0-based) of that year. */
    static void goTo(CalendarActivity activity, int month, int year) {
        // The month labels on screen are entries of R.array.months, so indexOf turns a label back
        // into a 0-based month.
        String[] months = activity.getResources().getStringArray(R.array.months);
        // The loop stops after 40 clicks, so a target further away is not reached and the helper
        // returns quietly.
        for (int i = 0; i < 40; i++) {
            int shownYear = Integer.parseInt(text(activity, R.id.current_year));
            int shown = java.util.Arrays.asList(months).indexOf(text(activity, R.id.current_month));
            // Shown month 2 and target 11 of the same year give diff 9, so next is clicked and the
            // labels are read again after each click. Target 11 of the previous year, seen from
            // month 0, gives -12 + 11 - 0 = -1: one prev click.
            int diff = (year - shownYear) * 12 + month - shown;
            if (diff == 0) {
                return;
            }
            activity.findViewById(diff > 0 ? R.id.nextMonth : R.id.prevMonth).performClick();
        }
    }

    /** The cell of that day of that month (0-based), built as the grid builds it. */
    static Cell cell(CalendarActivity activity, int day, int month) {
        GridView grid = (GridView) activity.findViewById(R.id.calendar);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // The view comes from the adapter rather than from the grid's children, so the cell
            // reflects the adapter's state at this moment and needs no layout.
            Cell cell = (Cell) grid.getAdapter().getView(i, null, grid);
            // Matching the month as well skips same-numbered padding days of the neighbouring
            // months. The first match wins, and null means the day is not on the grid.
            if (cell.getDate().get(Calendar.DAY_OF_MONTH) == day && cell.getDate().get(Calendar.MONTH) == month) {
                return cell;
            }
        }
        return null;
    }

    /**
     * On start, the current month and year show with today marked; navigation crosses a year end
     * in both directions, and the labels of the neighbouring months follow.
     */
    @Test
    public void startShowsMonthAndNavigationWrapsTheYear() {
        CalendarActivity activity = launch().get();
        Calendar now = Calendar.getInstance();
        String[] months = activity.getResources().getStringArray(R.array.months);
        assertEquals(months[now.get(Calendar.MONTH)], text(activity, R.id.current_month));
        assertEquals("" + now.get(Calendar.YEAR), text(activity, R.id.current_year));
        assertTrue(cell(activity, now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.MONTH)).isToday());

        // Next from the last month of a year has to roll the year as well as the month.
        goTo(activity, Calendar.DECEMBER, 2026);
        activity.findViewById(R.id.nextMonth).performClick();
        assertEquals("Январь", text(activity, R.id.current_month));
        assertEquals("2027", text(activity, R.id.current_year));
        assertEquals("Декабрь", text(activity, R.id.prevMonth));
        assertEquals("Февраль", text(activity, R.id.nextMonth));
        // On the 31st, the next month is still February.
        ReflectionHelpers.<Calendar>getField(activity, "currentCalendar").set(Calendar.DAY_OF_MONTH, 31);
        activity.findViewById(R.id.nextMonth).performClick();
        assertEquals("Февраль", text(activity, R.id.current_month));
        // The test goes back to January to check the colours of its cells.
        activity.findViewById(R.id.prevMonth).performClick();
        // OrthodoxCalendar was set up for 2027: its feasts and fasts colour the cells.
        assertEquals(R.color.holiday_color, cell(activity, 7, Calendar.JANUARY).getDayColorRes());
        assertEquals(R.color.holiday_color, cell(activity, 14, Calendar.JANUARY).getDayColorRes());
        assertEquals(R.color.holiday_color, cell(activity, 19, Calendar.JANUARY).getDayColorRes());
        assertEquals(R.color.fast_color, cell(activity, 20, Calendar.JANUARY).getDayColorRes());
        assertEquals(R.color.weekday_color, cell(activity, 21, Calendar.JANUARY).getDayColorRes());

        activity.findViewById(R.id.prevMonth).performClick();
        assertEquals("Декабрь", text(activity, R.id.current_month));
        assertEquals("2026", text(activity, R.id.current_year));
        assertEquals("Январь", text(activity, R.id.nextMonth));
    }

    /**
     * A first tap only selects the day and sets the comment, opening nothing. A second tap on the
     * selected day opens DayActivity for it, and so does a tap on the comment.
     */
    @Test
    public void tapSelectsTheDayAndASecondTapOpensIt() {
        CalendarActivity activity = launch().get();
        goTo(activity, Calendar.JANUARY, 2027);
        Cell wednesday = cell(activity, 20, Calendar.JANUARY);
        wednesday.performClick();
        assertEquals("Постный день", text(activity, R.id.comment));
        // A freshly built cell shows the selection the adapter has stored.
        assertTrue(cell(activity, 20, Calendar.JANUARY).isSelectedDay());
        // Nothing has started yet, because the first tap must not open the day.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Selecting another day replaces the comment with that day's summary.
        cell(activity, 7, Calendar.JANUARY).performClick();
        assertEquals("Рождество Христово", text(activity, R.id.comment));
        cell(activity, 7, Calendar.JANUARY).performClick();
        Intent day = shadowOf(activity).getNextStartedActivity();
        assertEquals(DayActivity.class.getName(), day.getComponent().getClassName());
        // The started intent carries the tapped date itself, as a Calendar.
        Calendar date = (Calendar) day.getSerializableExtra("date");
        assertEquals(7, date.get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.JANUARY, date.get(Calendar.MONTH));
        assertEquals(2027, date.get(Calendar.YEAR));

        activity.findViewById(R.id.comment).performClick();
        assertEquals(DayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The day that the day_info menu item opens. */
    private static Calendar openedDay(CalendarActivity activity) {
        // The day_info item starts DayActivity, and its "date" extra is the day the activity
        // treats as selected.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.day_info_item));
        return (Calendar) shadowOf(activity).getNextStartedActivity().getSerializableExtra("date");
    }

    /**
     * Toggling the style relabels the screen and moves today 13 days back along with the grid's
     * dates; toggling again restores the civil day.
     */
    @Test
    public void styleToggleMovesGridTodayAndLabel() {
        ActivityController<CalendarActivity> controller = launch();
        CalendarActivity activity = controller.get();
        assertEquals("новый стиль", text(activity, R.id.current_style));
        // today is cloned so the saved civil day stays fixed while the activity changes today.
        Calendar civilToday = (Calendar) CalendarActivity.today.clone();

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.style_item));
        assertFalse(CalendarActivity.oldStyle);
        assertEquals("старый стиль", text(activity, R.id.current_style));
        Calendar oldToday = OrthodoxCalendar.subtractThirteenDays(civilToday);
        assertTrue(OrthodoxCalendar.isSameDay(oldToday, CalendarActivity.today));
        // The day changes while the old style shows: today and the selection move together.
        CalendarActivity.today.add(Calendar.DATE, -1);
        // Going through pause and resume has to bring today back to the old-style day, and the
        // opened day with it.
        controller.pause().resume();
        assertTrue(OrthodoxCalendar.isSameDay(oldToday, CalendarActivity.today));
        assertTrue(OrthodoxCalendar.isSameDay(oldToday, openedDay(activity)));
        // The grid now shows old-style dates: Christmas is on 25 December.
        goTo(activity, Calendar.DECEMBER, 2026);
        assertEquals(R.color.holiday_color, cell(activity, 25, Calendar.DECEMBER).getDayColorRes());
        goTo(activity, Calendar.JANUARY, 2027);
        // 7 January old style is Wednesday 20 January: a fast day, under Wednesday.
        Cell seventh = cell(activity, 7, Calendar.JANUARY);
        assertEquals(R.color.fast_color, seventh.getDayColorRes());
        // Column 2 is Wednesday, the weekday of the civil date 13 days later.
        assertEquals(2, GridCellAdapter.columnOf(seventh.getDate()));

        // A second toggle returns to the starting style and the civil today.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.style_item));
        assertTrue(CalendarActivity.oldStyle);
        assertEquals("новый стиль", text(activity, R.id.current_style));
        assertTrue(OrthodoxCalendar.isSameDay(civilToday, CalendarActivity.today));
        assertTrue(OrthodoxCalendar.isSameDay(civilToday, openedDay(activity)));
        assertEquals(R.color.holiday_color, cell(activity, 7, Calendar.JANUARY).getDayColorRes());
    }

    /**
     * Each settings popup item closes the popup and starts its screen; the month item restarts
     * CalendarActivity itself.
     */
    @Test
    public void settingsPopupItemsDoWhatTheySay() {
        CalendarActivity activity = launch().get();
        int[] items = {R.id.day_info_item, R.id.month_item, R.id.today_item, R.id.great_holidays_item, R.id.about_item};
        Class<?>[] opened = {DayActivity.class, CalendarActivity.class, DayActivity.class, GreatHolidaysActivity.class, About.class};
        for (int i = 0; i < items.length; i++) {
            // The popup is opened again for each item, because a tap on an item closes it.
            activity.findViewById(R.id.settings).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            popup.getContentView().findViewById(items[i]).performClick();
            assertFalse(popup.isShowing());
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(opened[i].getName(), intent.getComponent().getClassName());
        }
        // With oldStyle still true, the style item's label is checked, and then its tap has to
        // turn oldStyle off, which resetStyle undoes.
        activity.findViewById(R.id.settings).performClick();
        TextView style = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.style_item);
        assertEquals("Старый стиль", style.getText().toString());
        style.performClick();
        assertFalse(CalendarActivity.oldStyle);
    }

    /**
     * Menu items act on the shown month: great holidays gets the shown year, and today jumps back
     * to today's month.
     */
    @Test
    public void optionsMenuItems() {
        CalendarActivity activity = launch().get();
        goTo(activity, Calendar.MARCH, 2027);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.great_holidays_item));
        // The extra holds the year of the shown month, not the current year.
        assertEquals(2027, shadowOf(activity).getNextStartedActivity().getIntExtra("year", 0));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.today_item));
        String[] months = activity.getResources().getStringArray(R.array.months);
        assertEquals(months[CalendarActivity.today.get(Calendar.MONTH)], text(activity, R.id.current_month));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.day_info_item));
        assertEquals(DayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.about_item));
        assertEquals(About.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Back asks instead of leaving: the key is consumed, and the activity keeps running until yes
     * is chosen in the dialog.
     */
    @Test
    public void backKeyAsksBeforeLeaving() {
        CalendarActivity activity = launch().get();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
        // Robolectric's showDialog asks only onCreateDialog(int); Android asks onCreateDialog(int, Bundle).
        Dialog dialog = activity.onCreateDialog(506, null);
        dialog.show();
        // No only dismisses the dialog.
        dialog.findViewById(R.id.no_btn).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // The same dialog is shown again after it was dismissed.
        dialog.show();
        dialog.findViewById(R.id.yes_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Cell.size follows the screen shape across a rotation, and the grid and weekday row are sized
     * from it.
     */
    @Test
    public void rotationResizesTheCells() {
        ActivityController<CalendarActivity> controller = launch();
        CalendarActivity activity = controller.get();
        // Robolectric's default portrait screen is 320 px wide, which gives seven cells of 45.7
        // px.
        assertEquals(320 / 7f, Cell.size, 0.01f);
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertTrue(CalendarActivity.isLandscape);
        // min(470 / 7, 320 / 8): the weekday row, six weeks and the footer fit the 320 px height.
        assertEquals(40f, Cell.size, 0.01f);
        assertTrue(8 * Cell.size <= CalendarActivity.screenHeight);
        // Seven cells of 40 px: 7 × 40 = 280.
        assertEquals(280, activity.findViewById(R.id.calendar).getLayoutParams().width);
        // The weekday row is one cell high.
        assertEquals(40, activity.findViewById(R.id.weekdays).getLayoutParams().height);
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertFalse(CalendarActivity.isLandscape);
        // Back in portrait, the width rule alone applies again.
        assertEquals(320 / 7f, Cell.size, 0.01f);
        assertEquals(320, activity.findViewById(R.id.calendar).getLayoutParams().width);
    }

    /**
     * About shows the version, and its market button starts an ACTION_VIEW intent for the app's
     * store search.
     */
    @Test
    public void aboutShowsVersionAndOpensMarket() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        assertEquals("Версия 1.0", text(about, R.id.version_number));
        about.findViewById(R.id.market_btn).performClick();
        Intent market = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://search?q=pname:com.meldavan.ocalendar", market.getDataString());
        // With no store app the button leaves the screen as it was.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities makes an unresolved start fail as it would on a device, and the click
        // must not close About.
        about.findViewById(R.id.market_btn).performClick();
        assertFalse(about.isFinishing());
    }
}
