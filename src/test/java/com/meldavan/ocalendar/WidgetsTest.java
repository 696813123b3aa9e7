/*
 * Robolectric tests for the small and large home-screen widgets, which create widgets through
 * ShadowAppWidgetManager, read the views it keeps, and fire the update alarm the widgets schedule.
 * Each test gets a new TestDays server and clears both widgets' static yesterday fields.
 * fireAlarmNextDay clears them again to make the next update count as a new day without moving the
 * clock. Day data reaches the widgets as the stored file for today's old-style date, and the large
 * widget's list is checked both through hosted RemoteViews and through WidgetViewsFactory
 * directly.
 */
package com.meldavan.ocalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.meldavan.ocalendar.TestDays.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RemoteViews;

import com.meldavan.ocalendar.widget.LargeWidget;
import com.meldavan.ocalendar.widget.SmallWidget;
import com.meldavan.ocalendar.widget.WidgetViewsFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Calendar;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TestDays days;
    private ShadowAppWidgetManager manager;
    private Calendar today;
    private Calendar old;

    @Before
    public void setUp() throws Exception {
        days = new TestDays();
        // Static fields live on between tests in the same JVM, so clearing them keeps one test's
        // last update from leaking into the next.
        SmallWidget.yesterday = null;
        LargeWidget.yesterday = null;
        manager = shadowOf(AppWidgetManager.getInstance(app));
        today = Calendar.getInstance();
        // today is the real current time and old is its old-style date, so 20 January 2027 gives 7
        // January 2027.
        old = OrthodoxCalendar.toOldStyle(today);
    }

    @After
    public void stop() {
        days.stop();
    }

    private File todaysFile() {
        // Calendar.MONTH counts from zero while file names count 1 to 12, hence the +1.
        return TestDays.stored(old.get(Calendar.DATE), old.get(Calendar.MONTH) + 1, old.get(Calendar.YEAR));
    }

    private String todaysDay(String theophan) {
        return days.day(old.get(Calendar.DATE), old.get(Calendar.MONTH) + 1, today.get(Calendar.DATE),
                today.get(Calendar.MONTH) + 1, today.get(Calendar.YEAR), theophan);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The day has changed since the widgets' last update, and their minute alarm fires. */
    private void fireAlarmNextDay() throws Exception {
        SmallWidget.yesterday = null;
        LargeWidget.yesterday = null;
        // getNextScheduledAlarm removes the alarm from the shadow's list, unlike
        // peekNextScheduledAlarm; sending its PendingIntent runs the widgets' update.
        alarms().getNextScheduledAlarm().operation.send();
    }

    @Test
    public void smallWidgetShowsTheDayAndOpensIt() throws Exception {
        String[] months = app.getResources().getStringArray(R.array.months_var);
        int id = manager.createWidget(SmallWidget.class, R.layout.widget_small);
        final View widget = manager.getViewFor(id);
        // Lets the local load find no file.
        Thread.sleep(300);
        // Idling after the pause lets the empty result of that load reach the views, so the
        // holiday line stays "".
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // months_var is indexed by the zero-based month, so 20 January 2027 reads 20, months[0],
        // ", 2027", and the old-style line reads 7, months[0], " (ст. ст.)".
        assertEquals(today.get(Calendar.DATE) + " " + months[today.get(Calendar.MONTH)] + ", " + today.get(Calendar.YEAR), text(widget, R.id.current_date));
        assertEquals(old.get(Calendar.DATE) + " " + months[old.get(Calendar.MONTH)] + " (ст. ст.)", text(widget, R.id.current_date_old_style));
        assertEquals("", text(widget, R.id.current_holiday));

        widget.performClick();
        // Gets the intent that the click's PendingIntent started; its "date" extra must be today.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(DayActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(OrthodoxCalendar.isSameDay(today, (Calendar) open.getSerializableExtra("date")));

        // Written into app storage, not the server folder, so the update after the alarm finds it
        // locally.
        TestDays.write(todaysFile(), todaysDay(""));
        fireAlarmNextDay();
        // The holiday text turning non-empty marks the end of the load; the other fields are
        // checked after it.
        TestDays.waitFor(() -> text(widget, R.id.current_holiday).length() > 0);
        assertEquals("Собор Иоанна Предтечи", text(widget, R.id.current_holiday));
        assertEquals("В этот день:", text(widget, R.id.on_that_day));
        assertEquals("Постный день", text(widget, R.id.today_fast));
        assertEquals("Рыба разрешается", text(widget, R.id.meal));
    }

    @Test
    public void largeWidgetListsTheophanElseTheFirstPrayer() throws Exception {
        // The double escaping makes THEOPHAN the text "Первая мысль.","Вторая мысль.", which the
        // widget shows as a two-row list instead of a prayer.
        TestDays.write(todaysFile(), todaysDay("\\\"Первая мысль.\\\",\\\"Вторая мысль.\\\""));
        int id = manager.createWidget(LargeWidget.class, R.layout.widget_large);
        final View widget = manager.getViewFor(id);
        TestDays.waitFor(() -> text(widget, R.id.current_holiday).length() > 0);
        assertEquals("Собор Иоанна Предтечи", text(widget, R.id.current_holiday));
        assertEquals("Постный день", text(widget, R.id.today_fast));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.theophan_list).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.prayer_example).getVisibility());

        // A launcher shows the widget in an AppWidgetHostView, whose list binds WidgetService.
        Map<Integer, Object> infos = ReflectionHelpers.getField(manager, "widgetInfos");
        RemoteViews views = ReflectionHelpers.getField(infos.get(id), "lastRemoteViews");
        // Applies the latest RemoteViews to a host view so the list gets its adapter; row 1 must
        // be the second thought with its quotes gone.
        View hosted = views.apply(app, new AppWidgetHostView(app));
        ListView list = (ListView) hosted.findViewById(R.id.theophan_list);
        assertNotNull(list.getAdapter());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Вторая мысль.", text(list.getAdapter().getView(1, null, list), R.id.row_text));

        // On the same day the minute alarm keeps the views, and a widget placed now gets them.
        TestDays.write(todaysFile(), todaysDay(""));
        // peek leaves the alarm scheduled so that fireAlarmNextDay can still find it afterwards.
        alarms().peekNextScheduledAlarm().operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Idle, pause, idle gives any load started by the alarm time to land, so an unwanted
        // reload would show here.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, widget.findViewById(R.id.theophan_list).getVisibility());
        // A widget placed on the same day must receive the same views as the first.
        View second = manager.getViewFor(manager.createWidget(LargeWidget.class, R.layout.widget_large));
        assertEquals(text(widget, R.id.current_date), text(second, R.id.current_date));

        // With yesterday cleared, the update reads the file with the empty THEOPHAN and switches
        // to the first prayer, "Тропарь".
        fireAlarmNextDay();
        TestDays.waitFor(() -> widget.findViewById(R.id.prayer_example).getVisibility() == View.VISIBLE);
        assertEquals("Тропарь", text(widget, R.id.prayer_title));
        assertEquals(View.GONE, widget.findViewById(R.id.theophan_list).getVisibility());
    }

    @Test
    public void removingTheLargeWidgetCancelsTheAlarm() {
        // Android hands each broadcast to a fresh receiver.
        new LargeWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        // ENABLED must schedule the alarm that DELETED is then expected to cancel.
        assertNotNull(alarms().peekNextScheduledAlarm());
        new LargeWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1));
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void factoryMakesARowPerParagraph() {
        // Blank lines separate rows while single newlines stay inside one, so this text gives
        // three rows and row 1 keeps its line break.
        Intent intent = new Intent().putExtra("LARGE_WIDGET_TEXT", "Первая.\n\nВторая,\nс переносом.\n\nТретья.");
        WidgetViewsFactory factory = new WidgetViewsFactory(app, intent);
        // Called first, as a host would, before getCount and getViewAt.
        factory.onCreate();
        assertEquals(3, factory.getCount());
        View row = factory.getViewAt(1).apply(app, null);
        assertEquals("Вторая,\nс переносом.", text(row, R.id.row_text));
    }
}
