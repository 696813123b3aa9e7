/*
 * Runs the small home-screen calendar widget. onUpdate writes today's date and the date thirteen
 * days earlier, marked old style, into a new RemoteViews and requests that earlier day's info from
 * DataFetcher. A Handler fills in the holiday, the fast and a meal notice when message 300
 * arrives. The views, manager and ids are static, so the reply and later receiver objects share
 * them. onEnabled starts a repeating one-minute alarm whose ACTION_DAY_CHANGED_UPDATE broadcast
 * reruns onUpdate for every instance, and the views are rebuilt only on a new date.
 */
package com.meldavan.ocalendar.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.meldavan.ocalendar.DayActivity;
import com.meldavan.ocalendar.OrthodoxCalendar;
import com.meldavan.ocalendar.R;
import com.meldavan.ocalendar.data.DayInfo;
import com.meldavan.ocalendar.log.Log;
import com.meldavan.ocalendar.net.DataFetcher;

import java.util.Calendar;

public class SmallWidget extends AppWidgetProvider {

  /**
   * Shared across receiver objects. It is replaced on a date change and updated again when the
   * reply arrives.
   */
  private static RemoteViews remoteViews;
  private static AppWidgetManager appWidgetManager;
  /**
   * The ids the reply is pushed to. Both onUpdate and onDeleted overwrite it.
   */
  private static int[] appWidgetIds;


  /**
   * Kept separate from LargeWidget's today, and truncated to midnight here and on each onUpdate.
   */
  public static Calendar today = Calendar.getInstance();
  /**
   * The date of the last rebuild; null forces a rebuild.
   */
  public static Calendar yesterday = null;
  /**
   * Same action string as LargeWidget's, so broadcast intents built from it in either class
   * compare equal.
   */
  public static String ACTION_DAY_CHANGED_UPDATE = "ON_DAY_CHANGED_UPDATE";

  static {
    today.set(Calendar.HOUR_OF_DAY, 0);
    today.set(Calendar.MINUTE, 0);
    today.set(Calendar.SECOND, 0);
  }

  /**
   * Set at the start of each callback, since a broadcast may reach a new receiver object.
   */
  private Context context;
  private DataFetcher dayLoader = new DataFetcher();
  private DayInfo dayInfo = null;
  
  /**
   * Calendar.MONTH is 0-based, so 0 gives the first entry of months_var. Other values, or no
   * context, give an empty string.
   */
  @SuppressWarnings("deprecation")
  private String getMonthName(int month) {
    if (context != null) {
      String[] monthArray = context.getResources().getStringArray(R.array.months_var);
      switch (month) {
        case 0:
          return monthArray[0];
        case 1:
          return monthArray[1];
        case 2:
          return monthArray[2];
        case 3:
          return monthArray[3];
        case 4:
          return monthArray[4];
        case 5:
          return monthArray[5];
        case 6:
          return monthArray[6];
        case 7:
          return monthArray[7];
        case 8:
          return monthArray[8];
        case 9:
          return monthArray[9];
        case 10:
          return monthArray[10];
        case 11:
          return monthArray[11];
        default:
          return "";
      }
    } else {
      return "";
    }
  }

  /**
   * Uses the static today, not its argument, giving the day, month name, a comma and the year.
   */
  private String buildDateText(Context c) {
    return String.valueOf(today.get(Calendar.DAY_OF_MONTH)) + " "
        + getMonthName(today.get(Calendar.MONTH)) + ", "
        + String.valueOf(today.get(Calendar.YEAR));
  }

  /**
   * Gives the day and month of the passed date plus the old_style label, with no year.
   */
  private String buildOldStyleDate(Context c, Calendar day) {
    return String.valueOf(day.get(Calendar.DAY_OF_MONTH)) + " "
        + getMonthName(day.get(Calendar.MONTH)) + " "
        + c.getString(R.string.old_style);
  }

  /**
   * Blanks only the holiday lines; the fast line keeps its previous text.
   */
  private void showNoDayInfo() {
    remoteViews.setTextViewText(R.id.on_that_day, "");
    remoteViews.setTextViewText(R.id.current_holiday, "");
    if (appWidgetManager != null)
      appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
  }
  
  private void showDayInfo() {
    if (dayInfo != null && dayInfo.hasSummary()) {
      Log.warning("SmallWidget", "doOndayInfoGot isHoliday=" + dayInfo.hasSummary());
      remoteViews.setTextViewText(R.id.current_holiday, dayInfo.getSummary());
      remoteViews.setTextViewText(R.id.on_that_day, context.getString(R.string.on_that_day));
    } else {
      // Unlike the large layout, these lines are blanked rather than hidden.
      remoteViews.setTextViewText(R.id.on_that_day, "");
      remoteViews.setTextViewText(R.id.current_holiday, "");
    }

    // On fast day?.
    if (dayInfo != null && dayInfo.hasSubtitle()) {
      Log.warning("SmallWidget", "doOndayInfoGot isFastDay=" + dayInfo.getSubtitle());
      remoteViews.setTextViewText(R.id.today_fast, dayInfo.getSubtitle());
      // The meal line shows only on a fast day with a non-empty notice; otherwise it is hidden.
      if (dayInfo.getNotice() != null && !dayInfo.getNotice().equals("")) {
        remoteViews.setViewVisibility(R.id.meal, View.VISIBLE);
        remoteViews.setTextViewText(R.id.meal, dayInfo.getNotice());
      } else {
        remoteViews.setViewVisibility(R.id.meal, View.GONE);
      }
    } else {
      remoteViews.setTextViewText(R.id.today_fast, context.getString(R.string.no_fast));
      remoteViews.setViewVisibility(R.id.meal, View.GONE);
    }


    if (appWidgetManager != null)
      appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
  }

  /**
   * Only message 300 is handled. Its DayInfo under day_info, or null, picks which view is shown.
   */
  private Handler handler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      Log.debug("SmallWidget", "got new message, msg.what=" + msg.what);
      switch (msg.what) {
        case 300:
          dayInfo = (DayInfo) msg.getData().getSerializable("day_info");
          Log.debug("SmallWidget", "GOT_DAY_INFO day=" + dayInfo);
          if (dayInfo != null) {
            showDayInfo();
          } else {
            showNoDayInfo();
          }
          break;
      }
    }
  };

  /**
   * Runs onUpdate for every placed instance. The date check there decides whether anything is
   * rebuilt.
   */
  private void updateWidgets() {
    AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
    ComponentName widgetComponentName =
        new ComponentName(context.getPackageName(), SmallWidget.class.getName());
    int[] appWidgetIds = widgetManager.getAppWidgetIds(widgetComponentName);
    onUpdate(context, widgetManager, appWidgetIds);
  }

  @Override
  public void onDeleted(Context context, int[] appWidgetIds) {
    super.onDeleted(context, appWidgetIds);
    this.context = context;
    this.appWidgetIds = appWidgetIds;
    yesterday = null;
    Log.warning("Chacked", "onDeleted");
  }

  @Override
  public void onDisabled(Context context) {
    super.onDisabled(context);
    this.context = context;
  }

  @Override
  public void onEnabled(Context context) {
    super.onEnabled(context);
    this.context = context;
    Intent intent = new Intent(ACTION_DAY_CHANGED_UPDATE);
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(System.currentTimeMillis());
    c.add(Calendar.SECOND, 60);

    alarmManager.setRepeating(AlarmManager.RTC, c.getTimeInMillis(), 60 * 1000, pendingIntent);

  }

  @Override
  public void onReceive(Context context, Intent intent) {
    this.context = context;
    // Deletion is dispatched from the single id extra and kept away from super, so onDeleted runs
    // once.
    if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(intent.getAction())) {
      final int appWidgetId =
          intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
              AppWidgetManager.INVALID_APPWIDGET_ID);
      if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
        this.onDeleted(context, new int[] {appWidgetId});
      }
    } else {
      super.onReceive(context, intent);
    }
    Log.debug("Check", "onReceive " + intent.getAction());
    // Checked after super, which does not handle this custom action.
    if (ACTION_DAY_CHANGED_UPDATE.equals(intent.getAction())) {
      Log.debug("Check", "ON_DAY_CHANGED_UPDATE appWidgetManager=" + appWidgetManager);
      updateWidgets();
    }
  }



  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    super.onUpdate(context, appWidgetManager, appWidgetIds);
    Log.verbose("Check", "onUpdate appWidgetManager=" + appWidgetManager + ", TODAY="
        + today.get(Calendar.DAY_OF_MONTH) + ", YESTERDAY=" + yesterday);
    this.context = context;
    this.appWidgetManager = appWidgetManager;
    this.appWidgetIds = appWidgetIds;
    // Truncated to midnight, milliseconds included, so calls on the same day compare equal and
    // skip the rebuild. The first call after midnight is after yesterday and rebuilds.
    today.setTimeInMillis(System.currentTimeMillis());
    today.set(Calendar.HOUR_OF_DAY, 0);
    today.set(Calendar.MINUTE, 0);
    today.set(Calendar.SECOND, 0);
    today.set(Calendar.MILLISECOND, 0);
    if (yesterday == null || yesterday.before(today) || yesterday.after(today)) {
      remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_small);
      // Requests the date thirteen days earlier; the reply comes back through the handler.
      dayLoader.loadDayInfoAsync(
          OrthodoxCalendar.subtractThirteenDays(today), handler, context, true);

      remoteViews.setTextViewText(R.id.current_date, buildDateText(context));
      remoteViews.setTextViewText(R.id.current_date_old_style,
          buildOldStyleDate(context, OrthodoxCalendar.subtractThirteenDays(today)));
      // Cloned because today is changed in place.
      yesterday = (Calendar) today.clone();
      
      Intent intent = new Intent(context, DayActivity.class);
      intent.putExtra("date", today);
      Log.verbose("SmallWidget", "setOnClickPendingIntent  TODAY=" + today.get(Calendar.DAY_OF_MONTH));
      // Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent and replaces its date
      // extra, so a tap opens the current day.
      PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
      remoteViews.setOnClickPendingIntent(R.id.small, pendingIntent);
    }
    // Pushed with the click intent, so that the widget opens the day even when no day file
    // answers. On the same day, widgets placed since the last rebuild get the views made then.
    appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);

  }

}
