/*
 * Shows the calendar data for one day and opens detail screens for its prayers, readings and
 * icons. onActivityCreated first asks DataFetcher.loadDayInfo for the day synchronously and binds
 * a non-null result. When that returns null it starts loadDayInfoAsync, whose reply reaches
 * handler as message 300 and is then bound, retried or turned into a repeat button. Binding starts
 * a chain of icon requests answered as message 301, where each shown bitmap triggers the request
 * for the next index in iconIndex. CalendarActivity.oldStyle decides in every path whether
 * calendar is converted with OrthodoxCalendar before loading or display.
 */
package com.meldavan.ocalendar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavan.ocalendar.core.BitmapUtils;
import com.meldavan.ocalendar.data.DayInfo;
import com.meldavan.ocalendar.data.Icon;
import com.meldavan.ocalendar.data.Note;
import com.meldavan.ocalendar.data.Section;
import com.meldavan.ocalendar.log.Log;
import com.meldavan.ocalendar.net.DataFetcher;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Shows one calendar day. calendar is set in onCreate() from the "date" entry, or the current time when
 * absent. Day data is always requested by old-style date, converted first in new-style mode.
 */
public class DayFragment extends Fragment {

    private TextView dayOfMonthNew;
    private TextView dayOfMonthOld;
    private TextView dayOfWeek;
    private TextView weekTitle;
    private TextView description;
    private TextView holiday;
    private View holidayLayout;
    private TextView fast;
    private View fastLayout;
    private LinearLayout prayerLayout;
    private TextView prayerTitle;
    private TextView prayerText;
    private Button readAllPrayersButton;
    private Button readEvangelieButton;
    private RelativeLayout iconsLayout;
    private TextView iconsText;
    private TextView theophan;
    private TextView theophanText;
    private TextView theophanNameText;
    private ImageView theophanImage;
    private TextView meal;
    private LinearLayout mealLayout;
    private LinearLayout iconsList;
    private Calendar calendar;
    /**
     * Day currently bound, replaced by each message 300 and read later by click listeners and the
     * icon chain; it stays null until a load returns data.
     */
    private DayInfo dayInfo;
    /**
     * Serves the synchronous day lookup and the asynchronous day and icon requests; the
     * asynchronous ones are given handler for their replies.
     */
    private DataFetcher dayLoader = new DataFetcher();
    private LinearLayout loadingLayout;
    private ProgressBar iconsProgress;
    private Button repeatButton;
    /**
     * Index in dayInfo.getIcons() of the icon being requested; only the handler advances it, once
     * per bitmap shown.
     */
    private int iconIndex = 0;
    
    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * the fragment; the view updates below run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.debug("DayActivity", "got new message, msg.what=" + msg.what);
            switch (msg.what) {
                // Message 300 carries a DayInfo under day_info, which may be null, and a
                // from_server flag that defaults to false.
                case 300: { // day info loaded
                    Log.debug("DayActivity", "GOT_DAY_INFO");
                    dayInfo = (DayInfo) msg.getData().getSerializable("day_info");
                    boolean isFromServer = msg.getData().getBoolean("from_server",false);
                    Log.warning("DayActivity", "===================isFromServer="+isFromServer+", day="+dayInfo+", checkInternet="+isInternetAvailable());
                    if (dayInfo != null) {
                        // Content is made visible before binding because bindDayInfo only hides
                        // empty sections; the reverse order would re-show sections bindDayInfo had
                        // just hidden.
                        if (isFromServer) {
                            showDayContent();
                        }
                        bindDayInfo();
                    } else {
                        // A null result from the server shows the repeat button; any other null
                        // result calls loadDay at once, which sends a new request with a false
                        // final flag.
                        showRepeatButton(isFromServer);
                    }
                    break;
                }
                case 301: { // icon image loaded
                    // Message 301 carries the downloaded bitmap, which may be null, and the Icon
                    // it belongs to.
                    Bitmap bitmap = msg.getData().getParcelable("image");
                    Icon icon = (Icon) msg.getData().getSerializable("icon");

                    if (bitmap != null) {
                        iconsProgress.setVisibility(View.GONE);
                        icon.setBitmap(bitmap);
                        // The list slot is found with indexOf, so this depends on Icon.equals
                        // matching the copy from the message to the stored entry.
                        dayInfo.getIcons().set(dayInfo.getIcons().indexOf(icon), icon);
                        iconsLayout.setVisibility(View.VISIBLE);
                        iconsText.setVisibility(View.VISIBLE);
                        // iconIndex is passed before the increment, so the thumbnail keeps its own
                        // position for the later click.
                        addIconView(BitmapUtils.makeThumbnail(bitmap, 5), icon, iconIndex);
                        iconIndex++;
                        // The chain stops after the last icon or when isAdded() is false.
                        if (iconIndex < dayInfo.getIcons().size()) {
                            if (isAdded()) {
                                // The next request uses loadLikeIconNames true and
                                // callIconHandlerMessage false, the same flags bindDayInfo uses
                                // for icon 0.
                                loadIcons(dayInfo, iconIndex, handler, true, false);
                            }
                        }
                    } else if (!msg.getData().getBoolean("from_server", false) && isAdded()) {
                        iconsProgress.setVisibility(View.VISIBLE);
                        iconsLayout.setVisibility(View.VISIBLE);
                        iconsText.setVisibility(View.VISIBLE);
                        loadIcons(dayInfo, iconIndex, handler, false, true);
                    } else {
                        iconsProgress.setVisibility(View.GONE);
                        iconsLayout.setVisibility(View.GONE);
                        iconsText.setVisibility(View.GONE);
                    }
                    break;
                }
            }
        };
    };

    /**
     * Appends one clickable thumbnail to iconsList. It does nothing for a null bitmap or a
     * detached fragment, because getActivity() supplies the view context. An OutOfMemoryError
     * while building the view is logged and that thumbnail is dropped, while the handler still
     * moves on to the next icon.
     */
    private synchronized void addIconView(Bitmap bitmap, final Icon icon, final int index) {
        if (bitmap != null && isAdded()) {
            try {
                ImageView imgView = new ImageView(getActivity());
                // Width follows the bitmap and height fills the row, with 5 px side margins and 2
                // px vertical margins; FIT_CENTER scales the image to fit.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
                lp.leftMargin = 5;
                lp.rightMargin = 5;
                lp.topMargin = 2;
                lp.bottomMargin = 2;
                imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iconsList.addView(imgView, lp);
                imgView.setImageBitmap(bitmap);
                imgView.setBackgroundResource(R.drawable.image_border);
                imgView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Opens IconsActivity at the index captured when this view was made.
                        openIcons(icon, index);
                    }
                });
            } catch (OutOfMemoryError err) {
                Log.error("DayActivity", "error", err);
            }
        }
    }

    /**
     * Requests the icon at index through dayLoader, with handler as the reply target. A null
     * dayInfo or icon list makes it a no-op, and index must lie within the list.
     */
    private void loadIcons(DayInfo dayInfo, int index, Handler handler, boolean loadLikeIconNames, boolean callIconHandlerMessage) {
        if (dayInfo != null) {
            if (dayInfo.getIcons() != null) {
                Icon icon = dayInfo.getIcons().get(index);
                String path = "";
                // A non-empty path is preferred; otherwise the caption is sent as the lookup key.
                if(!TextUtils.isEmpty(icon.getPath())){
                    path = icon.getPath();
                }else{
                    path = icon.getCaption();
                }

                dayLoader.loadIcon(path, handler, icon, loadLikeIconNames, getActivity(), callIconHandlerMessage);
            }
        }
    }

    /**
     * Maps Calendar.SUNDAY (1) to SATURDAY (7) onto array indexes 0 to 6, so SUNDAY gives element
     * 0. Needs at least seven entries. Returns "" when isAdded() is false or the value is out of range.
     */
    private String dayOfWeekToString(int dow) {
        if (!isAdded()){
            return "";
        }
        String[] daysOfWeek = getResources().getStringArray(R.array.days_of_week);
        Log.debug("III", "startDayActivity dayOfWeekToString=" + dow + " getFirstDayOfWeek=" + calendar.getFirstDayOfWeek() + " getMinimalDaysInFirstWeek=" + calendar.getMinimalDaysInFirstWeek());
        switch (dow) {
            case Calendar.SUNDAY:
                return daysOfWeek[0];
            case Calendar.MONDAY:
                return daysOfWeek[1];
            case Calendar.TUESDAY:
                return daysOfWeek[2];
            case Calendar.WEDNESDAY:
                return daysOfWeek[3];
            case Calendar.THURSDAY:
                return daysOfWeek[4];
            case Calendar.FRIDAY:
                return daysOfWeek[5];
            case Calendar.SATURDAY:
                return daysOfWeek[6];
            default:
                return "";
        }
    }

    /**
     * Returns false when getActivity() is null. A connecting network counts as available.
     */
    private boolean isInternetAvailable() {
        if (getActivity() == null){
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Used only in the message 300 log line.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Same lookup as dayOfWeekToString, shifted one place so that days_of_week is read
     * Monday-first. MONDAY (2) gives element 0 and SUNDAY (1) gives element 6, where
     * dayOfWeekToString gives elements 1 and 0. Used wherever CalendarActivity.oldStyle is false;
     * returns "" when detached or out of range.
     */
    private String dayOfWeekOldToString(int dow) {
        if (!isAdded()){
            return "";
        }
        String[] daysOfWeek = getResources().getStringArray(R.array.days_of_week);
        switch (dow) {
            case Calendar.SUNDAY:
                return daysOfWeek[6];
            case Calendar.MONDAY:
                return daysOfWeek[0];
            case Calendar.TUESDAY:
                return daysOfWeek[1];
            case Calendar.WEDNESDAY:
                return daysOfWeek[2];
            case Calendar.THURSDAY:
                return daysOfWeek[3];
            case Calendar.FRIDAY:
                return daysOfWeek[4];
            case Calendar.SATURDAY:
                return daysOfWeek[5];
            default:
                return "";
        }
    }

    /**
     * Makes every content section visible and hides the loading layout. The icon row is left alone
     * because the message 301 handler controls it.
     */
    private void showDayContent() {
        weekTitle.setVisibility(View.VISIBLE);
        holidayLayout.setVisibility(View.VISIBLE);
        fastLayout.setVisibility(View.VISIBLE);
        prayerLayout.setVisibility(View.VISIBLE);
        prayerTitle.setVisibility(View.VISIBLE);
        prayerText.setVisibility(View.VISIBLE);
        readAllPrayersButton.setVisibility(View.VISIBLE);
        readEvangelieButton.setVisibility(View.VISIBLE);
        theophanText.setVisibility(View.VISIBLE);
        theophan.setVisibility(View.VISIBLE);
        theophanNameText.setVisibility(View.VISIBLE);
        theophanImage.setVisibility(View.VISIBLE);
        mealLayout.setVisibility(View.VISIBLE);
        description.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Fills each section from dayInfo or hides it when its data is absent; it never re-shows a
     * section, which is left to showDayContent. Does nothing while dayInfo is null. The click
     * listeners read the dayInfo field at click time, so they use whichever day was bound last.
     */
    private void bindDayInfo() {
        if (dayInfo != null) {
            // A null or empty comment hides the description.
            if (dayInfo.getComment() != null && !dayInfo.getComment().equals("")) {
                description.setText(dayInfo.getComment());
            } else {
                description.setVisibility(View.GONE);
            }

            if (dayInfo.isTextSet()) {
                weekTitle.setText(dayInfo.getText());
            } else {
                weekTitle.setVisibility(View.GONE);
            }

            // The summary needs both hasSummary() and non-empty text, and it is trimmed before
            // display.
            if (dayInfo.hasSummary() && !TextUtils.isEmpty(dayInfo.getSummary())) {
                holiday.setText(dayInfo.getSummary().trim());
            } else {
                holidayLayout.setVisibility(View.GONE);
            }

            // The notice row is shown only for a day with a subtitle; without a subtitle both rows
            // are hidden.
            if (dayInfo.hasSubtitle()) {
                fast.setText(dayInfo.getSubtitle());

                String n = dayInfo.getNotice();

                if (n != null && !n.equals("")) {
                    meal.setText(n);
                    mealLayout.setVisibility(View.VISIBLE);
                } else {
                    mealLayout.setVisibility(View.GONE);
                }
            } else {
                fastLayout.setVisibility(View.GONE);
                mealLayout.setVisibility(View.GONE);
            }

            if (dayInfo.getNotes() != null && dayInfo.getNotes().size() > 0) {
                // Only the first note is previewed; the button passes the whole list to
                // PrayersActivity.
                prayerTitle.setText(dayInfo.getNotes().get(0).getHeading());
                prayerText.setText(dayInfo.getNotes().get(0).getBody());

                readAllPrayersButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        openPrayers(dayInfo.getNotes());
                    }
                });

            } else {
                prayerLayout.setVisibility(View.GONE);
                prayerTitle.setVisibility(View.GONE);
                prayerText.setVisibility(View.GONE);
                readAllPrayersButton.setVisibility(View.GONE );
            }
            if (dayInfo.getSections() != null && dayInfo.getSections().size() > 0) {
                readEvangelieButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        openEvangelie(dayInfo.getSections());
                    }
                });
            } else {
                readEvangelieButton.setVisibility(View.GONE);
            }

            // Starts the icon chain at index 0, and the message 301 handler carries it on from
            // there.
            if (dayInfo.getIcons() != null && dayInfo.getIcons().size() > 0 && isAdded()) {
                loadIcons(dayInfo, 0, handler, true, false);
            } else {
                iconsText.setVisibility(View.GONE);
            }

            // The literal string "null" counts as an absent footer and hides all four footer
            // views.
            if (dayInfo.getFooter() != null && !dayInfo.getFooter().equals("") && !dayInfo.getFooter().equals("null")) {
                theophanText.setText(dayInfo.getFooter());
            } else {
                theophan.setVisibility(View.GONE);
                theophanText.setVisibility(View.GONE);
                theophanNameText.setVisibility(View.GONE);
                theophanImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing when getActivity() is null, leaving the views as they were.
     */
    private void loadDay() {
        if(getActivity() == null){
            return;
        }
        // Swaps the repeat button for the loading layout before the request; the reply is handled
        // by handler.
        repeatButton.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        // In old-style mode calendar is converted with toOldStyle before the request; otherwise it
        // is sent unchanged.
        if (CalendarActivity.oldStyle) {
            dayLoader.loadDayInfoAsync(OrthodoxCalendar.toOldStyle(calendar), handler, getActivity(), false);
            Log.debug("DayActivity", ">>>>>>1 Machine.toOldStyle(currNewStyleDate)=" + OrthodoxCalendar.toOldStyle(calendar));
        } else {
            dayLoader.loadDayInfoAsync(calendar, handler, getActivity(), false);
            Log.debug("DayActivity", ">>>>>>2 currNewStyleDate=" + calendar);
        }
    }

    /**
     * Hides every content section, including the icon row. With forceLoading true it waits for a
     * tap on the repeat button; otherwise it reloads at once, so each non-server null reply
     * triggers another request.
     */
    private void showRepeatButton(boolean forceLoading) {
        weekTitle.setVisibility(View.GONE);
        holidayLayout.setVisibility(View.GONE);
        fastLayout.setVisibility(View.GONE);
        prayerLayout.setVisibility(View.GONE);
        prayerTitle.setVisibility(View.GONE);
        prayerText.setVisibility(View.GONE);
        readAllPrayersButton.setVisibility(View.GONE);
        readEvangelieButton.setVisibility(View.GONE);
        iconsLayout.setVisibility(View.GONE);
        iconsText.setVisibility(View.GONE);
        theophanText.setVisibility(View.GONE);
        theophan.setVisibility(View.GONE);
        theophanNameText.setVisibility(View.GONE);
        theophanImage.setVisibility(View.GONE);
        mealLayout.setVisibility(View.GONE);
        description.setVisibility(View.GONE);
        if (forceLoading) {
            loadingLayout.setVisibility(View.GONE);
            repeatButton.setVisibility(View.VISIBLE);
            // Each call sets the listener again; setOnClickListener replaces the previous one.
            repeatButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    loadDay();
                }
            });
        } else {
            loadDay();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        dayOfMonthNew.setVisibility(View.VISIBLE);
        dayOfMonthOld.setVisibility(View.VISIBLE);
        dayOfWeek.setVisibility(View.VISIBLE);
        if (calendar != null && isAdded()) {
            if (CalendarActivity.oldStyle) {
                dayOfMonthOld.setText(DateFormat.format("d MMMM", OrthodoxCalendar.toOldStyle(calendar).getTime()) + " " + getString(R.string.old_style));
                dayOfMonthNew.setText(DateFormat.format("d MMMM", calendar.getTime()) + ", " + calendar.get(Calendar.YEAR));
                Log.debug("III", "startDayActivity onResume");
                dayOfWeek.setText(dayOfWeekToString(calendar.get(Calendar.DAY_OF_WEEK)));
            } else {
                dayOfMonthOld.setText(DateFormat.format("d MMMM", OrthodoxCalendar.toNewStyle(calendar).getTime()) + " " + getString(R.string.new_style));
                dayOfMonthNew.setText(DateFormat.format("d MMMM", calendar.getTime()) + ", " + calendar.get(Calendar.YEAR));
                dayOfWeek.setText(dayOfWeekOldToString(calendar.get(Calendar.DAY_OF_WEEK)));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.day, null);
    }
    
    /**
     * Starts IconsActivity with every icon of the day. Metadata copies without bitmaps go under
     * icons_wo_bitmaps, and the bitmaps go in a parallel list under icons, matched by position.
     * num holds the tapped index. Needs dayInfo set.
     */
    public void openIcons(final Icon icon, final int index) {
        if (!isAdded()){
            return;
        }
        Intent intent = new Intent(getActivity(), IconsActivity.class);
        intent.putExtra("num", index);
        String dayOfWeek = "";
        ArrayList<Bitmap> parcelableBitmaps = new ArrayList<Bitmap>();
        ArrayList<Icon> icons = new ArrayList<Icon>();
        for (Icon dayIcon : dayInfo.getIcons()) {
            parcelableBitmaps.add(dayIcon.getBitmap());
            // Copies are made so the Icon objects in the intent carry no bitmap, while the
            // originals in dayInfo keep theirs.
            Icon iconNoB = new Icon();
            iconNoB.setAlt(dayIcon.getAlt());
            iconNoB.setDescription(dayIcon.getDescription());
            iconNoB.setPath(dayIcon.getPath());
            iconNoB.setCaption(dayIcon.getCaption());
            iconNoB.setUrl(dayIcon.getUrl());
            iconNoB.setBitmap(null);

            icons.add(iconNoB);
        }
        intent.putExtra("icons_wo_bitmaps", icons);
        intent.putParcelableArrayListExtra("icons", parcelableBitmaps);
        intent.putExtra("week_name", dayInfo.getText());
        // date_old, date_new and day_of_week_name follow the same per-mode rule as the header in
        // onResume.
        if (CalendarActivity.oldStyle) {
            intent.putExtra("date_old", OrthodoxCalendar.toOldStyle(calendar).getTime());
            intent.putExtra("date_new", calendar.getTime());
            dayOfWeek = dayOfWeekToString(calendar.get(Calendar.DAY_OF_WEEK));
        } else {
            intent.putExtra("date_old", OrthodoxCalendar.toNewStyle(calendar).getTime());
            intent.putExtra("date_new", calendar.getTime());
            dayOfWeek = dayOfWeekOldToString(calendar.get(Calendar.DAY_OF_WEEK));
        }
        intent.putExtra("day_of_week_name", dayOfWeek);
        startActivity(intent);
    }

    public void openEvangelie(ArrayList<Section> evangelie) {
        if (!isAdded()){
            return;
        }
        String dayOfWeek = "";
        Intent intent = new Intent(getActivity(), EvangelieActivity.class);
        intent.putExtra("EVANGELIE_KEY", evangelie);
        // Both date extras are replaced below, because putExtra with an existing key overwrites
        // its value; only the calendar-derived dates reach the activity.
        intent.putExtra("date_new", dayInfo.getCalendarDate());
        intent.putExtra("date_old", dayInfo.getDate());
        intent.putExtra("week_name", dayInfo.getText());
        if (CalendarActivity.oldStyle) {
            intent.putExtra("date_old", OrthodoxCalendar.toOldStyle(calendar).getTime());
            intent.putExtra("date_new", calendar.getTime());
            dayOfWeek = dayOfWeekToString(calendar.get(Calendar.DAY_OF_WEEK));
        } else {
            intent.putExtra("date_old", OrthodoxCalendar.toNewStyle(calendar).getTime());
            intent.putExtra("date_new", calendar.getTime());
            dayOfWeek = dayOfWeekOldToString(calendar.get(Calendar.DAY_OF_WEEK));
        }
        intent.putExtra("day_of_week_name", dayOfWeek);
        startActivity(intent);
    }

    /**
     * Looks up all views, then loads data only while attached. A non-null synchronous result is
     * bound at once without showDayContent, so the loading layout is not touched here. A null
     * result starts the async request with a true final flag.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View v = getView();

        dayOfMonthNew = (TextView) v.findViewById(R.id.day_of_month_new);
        dayOfMonthOld = (TextView) v.findViewById(R.id.day_of_month_old);
        dayOfWeek = (TextView) v.findViewById(R.id.day_of_week);
        weekTitle = (TextView) v.findViewById(R.id.week);
        description = (TextView) v.findViewById(R.id.description);
        holiday = (TextView) v.findViewById(R.id.holiday);
        holidayLayout = v.findViewById(R.id.holiday_layout);
        fast = (TextView) v.findViewById(R.id.fast);
        fastLayout = v.findViewById(R.id.fast_layout);
        prayerTitle = (TextView) v.findViewById(R.id.prayer_title);
        prayerLayout = (LinearLayout)v.findViewById(R.id.prayer_example);
        prayerText = (TextView) v.findViewById(R.id.prayer_text);
        iconsProgress = (ProgressBar) v.findViewById(R.id.icons_progress);
        readAllPrayersButton = (Button) v.findViewById(R.id.read_all_prayers_btn);
        readEvangelieButton = (Button) v.findViewById(R.id.read_evangelie);
        iconsLayout = (RelativeLayout) v.findViewById(R.id.icons_l);
        iconsText = (TextView) v.findViewById(R.id.icons);
        theophan = (TextView) v.findViewById(R.id.theophan);
        theophanText = (TextView) v.findViewById(R.id.theophan_text);
        repeatButton = (Button) v.findViewById(R.id.repeat_btn);
        theophanNameText = (TextView) v.findViewById(R.id.theophan_name_text);
        theophanImage = (ImageView) v.findViewById(R.id.theo_img);
        meal = (TextView) v.findViewById(R.id.meal);
        mealLayout = (LinearLayout) v.findViewById(R.id.meal_layout);
        iconsList = (LinearLayout) v.findViewById(R.id.icons_list);
        loadingLayout = (LinearLayout)v.findViewById(R.id.loading_l);

        if (isAdded()) {
            DayInfo loadedDayInfo = null;
            if (CalendarActivity.oldStyle) {
                loadedDayInfo = dayLoader.loadDayInfo(OrthodoxCalendar.toOldStyle(calendar), getActivity());
            } else {
                loadedDayInfo = dayLoader.loadDayInfo(calendar, getActivity());
            }
            if (loadedDayInfo != null) {
                this.dayInfo = loadedDayInfo;
                bindDayInfo();
            } else {
                if (CalendarActivity.oldStyle) {
                    dayLoader.loadDayInfoAsync(OrthodoxCalendar.toOldStyle(calendar), handler, getActivity(), true);
                    Log.debug("DayActivity", ">>>>>>1 Machine.toOldStyle(currNewStyleDate)=" + OrthodoxCalendar.toOldStyle(calendar));
                } else {
                    dayLoader.loadDayInfoAsync(calendar, handler, getActivity(), true);
                    Log.debug("DayActivity", ">>>>>>2 currNewStyleDate=" + calendar);
                }
            }
        }
    }

    /**
     * Starts PrayersActivity with all notes and the header extras; as in openEvangelie, the
     * dayInfo dates put first are overwritten by the calendar-derived ones.
     */
    public void openPrayers(ArrayList<Note> notes) {
        if (!isAdded()){
            return;
        }
        Intent intent = new Intent(getActivity(), PrayersActivity.class);
        intent.putExtra("prayers", notes);
        intent.putExtra("date_new", dayInfo.getCalendarDate());
        intent.putExtra("date_old", dayInfo.getDate());
        intent.putExtra("week_name", dayInfo.getText());

        String dayOfWeek = "";
        if (CalendarActivity.oldStyle) {
            intent.putExtra("date_old", OrthodoxCalendar.toOldStyle(calendar).getTime());
            intent.putExtra("date_new", calendar.getTime());
            dayOfWeek = dayOfWeekToString(calendar.get(Calendar.DAY_OF_WEEK));
        } else {
            intent.putExtra("date_old", OrthodoxCalendar.toNewStyle(calendar).getTime());
            intent.putExtra("date_new", calendar.getTime());
            dayOfWeek = dayOfWeekOldToString(calendar.get(Calendar.DAY_OF_WEEK));
        }
        intent.putExtra("day_of_week_name", dayOfWeek);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null){
            calendar = (Calendar) getArguments().getSerializable("date");
        }
        
        // Falling back to now keeps calendar non-null for the later methods, most of which read it
        // without a check.
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
    }
}
