/*
 * Runs the large home-screen calendar widget. onUpdate writes today's date and the date thirteen
 * days earlier, marked old style, into a new RemoteViews and asks DataFetcher for that earlier
 * day's info. A Handler fills in the holiday, fast, and footer or prayer text when message 300
 * arrives. The views, manager and widget ids are static, so the reply and later receiver objects
 * reach the same state. A repeating one-minute alarm broadcasts ACTION_DAY_CHANGED_UPDATE, which
 * runs onUpdate for every instance, and the views are rebuilt only when the date has changed.
 */
package com.meldavan.ocalendar.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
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

public class LargeWidget extends AppWidgetProvider {
  /**
   * Shared by every receiver object. It is replaced on each date change and written again by
   * showDayInfo or showNoDayInfo when the reply arrives.
   */
  private static RemoteViews remoteViews;
  private static AppWidgetManager appWidgetManager;

  /**
   * Truncated to midnight here and again on every onUpdate call.
   */
  public static Calendar today = Calendar.getInstance();
  /**
   * The date of the last rebuild. A null value forces onUpdate to rebuild, and onDeleted sets it
   * back to null.
   */
  public static Calendar yesterday = null;
  /**
   * Broadcast intents built from this action, here and in SmallWidget, with request code 0 resolve
   * to one PendingIntent. Either class's setRepeating or cancel therefore acts on the same alarm.
   */
  public static String ACTION_DAY_CHANGED_UPDATE = "ON_DAY_CHANGED_UPDATE";
  AlarmManager alarmManager = null;
  PendingIntent pendingIntent = null;
  /**
   * Set at the start of every callback, since each broadcast may reach a new receiver object.
   */
  private Context context;
  private DataFetcher dayLoader = new DataFetcher();
  private DayInfo dayInfo = null;
  /**
   * The ids the next reply is pushed to. Both onUpdate and onDeleted overwrite it.
   */
  private static int[] appWidgetIds;

  
  /**
   * Takes a Calendar.MONTH value, so 0 gives the first entry of months_var and 11 the twelfth. It
   * returns an empty string for any other value or when no context is set yet.
   */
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
   * Reads the static today rather than its argument, giving the day of month, a space, the month
   * name, a comma and the year.
   */
  private String buildDateText(Context c) {
    return String.valueOf(today.get(Calendar.DAY_OF_MONTH)) + " "
        + getMonthName(today.get(Calendar.MONTH)) + ", "
        + String.valueOf(today.get(Calendar.YEAR));
  }

  /**
   * Gives the day and month of the passed date followed by the old_style string, with no year.
   */
  private String buildOldStyleDate(Context c, Calendar day) {
    return String.valueOf(day.get(Calendar.DAY_OF_MONTH)) + " "
        + getMonthName(day.get(Calendar.MONTH)) + " "
        + c.getString(R.string.old_style);
  }

  static {
    // Milliseconds are not cleared here. onUpdate clears them before any comparison.
    today.set(Calendar.HOUR_OF_DAY, 0);
    today.set(Calendar.MINUTE, 0);
    today.set(Calendar.SECOND, 0);
  }

  /**
   * Empties the holiday lines and hides the footer views, using the list on Honeycomb and later
   * and the plain text before it. It pushes only if a manager has been stored.
   */
  private void showNoDayInfo() {
    remoteViews.setTextViewText(R.id.on_that_day, "");
    remoteViews.setTextViewText(R.id.current_holiday, "");
    remoteViews.setViewVisibility(R.id.theo_img, View.GONE);
    remoteViews.setViewVisibility(R.id.theophan_name_text, View.GONE);
    remoteViews.setViewVisibility(R.id.theophan, View.GONE);
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      remoteViews.setViewVisibility(R.id.theophan_list, View.GONE);
    } else {
      remoteViews.setViewVisibility(R.id.theophan_text, View.GONE);
    }
    if (appWidgetManager != null)
      appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
  }

  private void showDayInfo() {
    // The holiday lines show only when a summary exists. The on_that_day heading comes from
    // resources.
    if (dayInfo != null && dayInfo.hasSummary()) {
      Log.warning("LargeWidget", "doOndayInfoGot isHoliday=" + dayInfo.hasSummary());
      remoteViews.setViewVisibility(R.id.on_that_day, View.VISIBLE);
      remoteViews.setViewVisibility(R.id.current_holiday, View.VISIBLE);
      remoteViews.setTextViewText(R.id.current_holiday, dayInfo.getSummary());
      remoteViews.setTextViewText(R.id.on_that_day, context.getString(R.string.on_that_day));
    } else {
      remoteViews.setViewVisibility(R.id.on_that_day, View.GONE);
      remoteViews.setViewVisibility(R.id.current_holiday, View.GONE);
    }

    // On fast day?.
    if (dayInfo != null && dayInfo.hasSubtitle()) {
      Log.warning("LargeWidget", "doOndayInfoGot isFastDay=" + dayInfo.getSubtitle());
      remoteViews.setTextViewText(R.id.today_fast, dayInfo.getSubtitle());
    } else {
      remoteViews.setTextViewText(R.id.today_fast, context.getString(R.string.no_fast));
    }
    // Footer text if present, otherwise the first note as a prayer.
    if (dayInfo != null && (dayInfo.getFooter() != null)
        && !dayInfo.getFooter().equals("") && !dayInfo.getFooter().equalsIgnoreCase("null")) {
      // A footer counts as present only when it is non-null, not empty and not the text null in
      // any letter case. It then takes the place of the prayer block.
      remoteViews.setViewVisibility(R.id.prayer_example, View.GONE);
      remoteViews.setViewVisibility(R.id.theo_img, View.VISIBLE);
      remoteViews.setViewVisibility(R.id.theophan_name_text, View.VISIBLE);
      remoteViews.setViewVisibility(R.id.theophan, View.VISIBLE);
      
      // The list needs a widget id, and only the first stored id goes into the service intent.
      // With no ids, the heading views show but no footer text is attached.
      if (appWidgetIds != null && appWidgetIds.length != 0) {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
          remoteViews.setViewVisibility(R.id.theophan_list, View.VISIBLE);
          Intent svcIntent=new Intent(context, WidgetService.class);
          svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[0]);
          // Intent.filterEquals ignores extras, so copying the intent's URI form into its data
          // makes intents for different widget ids compare as different.
          svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
          svcIntent.putExtra("LARGE_WIDGET_TEXT", dayInfo.getFooter());
          // The two-argument setRemoteAdapter exists from Ice Cream Sandwich on. Honeycomb needs
          // the form that also takes the widget id.
          if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            remoteViews.setRemoteAdapter(R.id.theophan_list, svcIntent);
          } else {
            remoteViews.setRemoteAdapter(appWidgetIds[0], R.id.theophan_list, svcIntent);
          }
        } else {
          // Before Honeycomb the footer goes into one TextView instead of a remote list.
          remoteViews.setViewVisibility(R.id.theophan_text, View.VISIBLE);
          remoteViews.setTextViewText(R.id.theophan_text, dayInfo.getFooter());
        }
      }
    } else {
      remoteViews.setViewVisibility(R.id.theo_img, View.GONE);
      remoteViews.setViewVisibility(R.id.theophan_name_text, View.GONE);
      remoteViews.setViewVisibility(R.id.theophan, View.GONE);
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        remoteViews.setViewVisibility(R.id.theophan_list, View.GONE);
      } else {
        remoteViews.setViewVisibility(R.id.theophan_text, View.GONE);
      }
      // Without a footer, the first note, if any, fills the prayer block with its heading and
      // body.
      if (dayInfo.getNotes() != null && dayInfo.getNotes().size() > 0) {
        remoteViews.setViewVisibility(R.id.prayer_example, View.VISIBLE);
        remoteViews.setTextViewText(R.id.prayer_title, dayInfo.getNotes().get(0).getHeading());
        remoteViews.setTextViewText(R.id.prayer_text, dayInfo.getNotes().get(0).getBody());
      } else {
        remoteViews.setViewVisibility(R.id.prayer_example, View.GONE);
      }
    }
    // Pushes to the ids stored when the reply arrives, which may be newer than those at the time
    // of the request.
    if (appWidgetManager != null)
      appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
  }

  /**
   * Only message 300 is handled; it carries a DayInfo under the key day_info. A null DayInfo shows
   * the empty state.
   */
  private Handler handler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      Log.debug("LargeWidget", "got new message, msg.what=" + msg.what);
      switch (msg.what) {
        case 300:
          dayInfo = (DayInfo) msg.getData().getSerializable("day_info");
          Log.debug("LargeWidget", "GOT_DAY_INFO day=" + dayInfo);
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
   * Schedules an RTC alarm whose first broadcast comes 60 seconds from now, then repeats every 60
   * 000 ms. RTC does not wake the device, so a tick that falls during sleep is delivered on wake.
   * Because the PendingIntent equals any earlier one, setRepeating replaces the earlier alarm
   * rather than adding a second.
   */
  private void scheduleDayChangeAlarm() {

    Intent intent = new Intent(ACTION_DAY_CHANGED_UPDATE);

    pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

    alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(System.currentTimeMillis());
    c.add(Calendar.SECOND, 60);

    alarmManager.setRepeating(AlarmManager.RTC, c.getTimeInMillis(), 60 * 1000, pendingIntent);

  }

  /**
   * Looks up every placed instance of this provider and runs onUpdate on them directly. Each
   * minute's broadcast therefore rebuilds nothing unless the date has changed.
   */
  private void updateWidgets() {
    AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
    ComponentName widgetComponentName =
        new ComponentName(context.getPackageName(), LargeWidget.class.getName());
    int[] appWidgetIds = widgetManager.getAppWidgetIds(widgetComponentName);
    onUpdate(context, widgetManager, appWidgetIds);

  }

  @Override
  public void onDeleted(Context context, int[] appWidgetIds) {
    super.onDeleted(context, appWidgetIds);
    this.context = context;
    this.appWidgetIds = appWidgetIds;
    yesterday = null;
    Log.warning("Check", "onDeleted");
    // A fresh receiver has not scheduled the alarm itself: an equal PendingIntent cancels it.
    if (pendingIntent == null) {
      alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_DAY_CHANGED_UPDATE), 0);
    }
    if (alarmManager != null && pendingIntent != null) {
      alarmManager.cancel(pendingIntent);
    }
  }

  @Override
  public void onDisabled(Context context) {
    super.onDisabled(context);
    Log.warning("Check", "onDisabled");
    this.context = context;
  }

  @Override
  public void onEnabled(Context context) {
    super.onEnabled(context);
    this.context = context;
    Log.info("Check", "onEnabled!!!");
    scheduleDayChangeAlarm();

  }

  @Override
  public void onReceive(Context context, Intent intent) {
    this.context = context;
    Log.debug("Check", "onReceive " + intent.getAction());
    String action = intent.getAction();
    // Deletion is dispatched here from the single id extra and kept away from super, so onDeleted
    // runs once per broadcast.
    if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
      final int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
          AppWidgetManager.INVALID_APPWIDGET_ID);
      if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
        this.onDeleted(context, new int[] {appWidgetId});
      }
    } else {
      super.onReceive(context, intent);
    }
    // Checked after the else branch, since super does not handle this custom action.
    if (ACTION_DAY_CHANGED_UPDATE.equals(intent.getAction())) {
      Log.debug("Check", "ON_DAY_CHANGED_UPDATE appWidgetManager=" + appWidgetManager);
      updateWidgets();
    }

    // A date, time or zone change cancels the alarm and starts it again, with the first tick 60 s
    // from now.
    if (action.equals(Intent.ACTION_DATE_CHANGED) || action.equals(Intent.ACTION_TIME_CHANGED)
        || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
      Log.debug("Check", "onReceive ыыыы!!" + intent.getAction());
      if (alarmManager != null && pendingIntent != null) {
        alarmManager.cancel(pendingIntent);
      }
      scheduleDayChangeAlarm();
    }
  }



  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    // Called by the system and by updateWidgets. It stores the manager and ids that the reply will
    // use.
    super.onUpdate(context, appWidgetManager, appWidgetIds);
    Log.verbose("Check", "onUpdate appWidgetManager=" + appWidgetManager + ", TODAY="
        + today.get(Calendar.DAY_OF_MONTH) + ", YESTERDAY=" + yesterday);
    this.context = context;
    this.appWidgetManager = appWidgetManager;
    this.appWidgetIds = appWidgetIds;
    // Truncating to midnight, milliseconds included, makes calls on the same day compare equal.
    // For example, with yesterday at midnight of one day, a call at 10:00 that day yields the same
    // instant and skips the rebuild. A call at 00:01 the next day is after it and rebuilds.
    today.setTimeInMillis(System.currentTimeMillis());
    today.set(Calendar.HOUR_OF_DAY, 0);
    today.set(Calendar.MINUTE, 0);
    today.set(Calendar.SECOND, 0);
    today.set(Calendar.MILLISECOND, 0);
    if (yesterday == null || yesterday.before(today) || yesterday.after(today)) {
      remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_large);
      // The request is for the date thirteen days earlier. Its reply arrives later through handler
      // message 300.
      dayLoader.loadDayInfoAsync(
          OrthodoxCalendar.subtractThirteenDays(today), handler, context, true);

      remoteViews.setTextViewText(R.id.current_date, buildDateText(context));
      remoteViews.setTextViewText(R.id.current_date_old_style,
          buildOldStyleDate(context, OrthodoxCalendar.subtractThirteenDays(today)));
      // Cloned because today is changed in place on every call.
      yesterday = (Calendar) today.clone();
      
      Intent intent = new Intent(context, DayActivity.class);
      // The Calendar goes in as a Serializable extra.
      intent.putExtra("date", today);
      
      // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and swaps in the new date
      // extra. Earlier copies of the click therefore open the new day too.
      PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
      remoteViews.setOnClickPendingIntent(R.id.bg, pendingIntent);
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        // Items of the footer list start from this same intent as their template.
        remoteViews.setPendingIntentTemplate(R.id.theophan_list, pendingIntent);
      }
    }
    // The date lines and the click intents are pushed now; the holiday and fast follow when the
    // reply arrives. On the same day, widgets placed since the last rebuild get the views made then.
    appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
  }

}
