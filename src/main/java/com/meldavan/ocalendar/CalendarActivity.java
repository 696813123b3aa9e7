/*
 * Shows one month as a grid filled by GridCellAdapter, with previous and next arrows, a style
 * toggle, a settings popup and a legend footer. onCreate binds the views and reads the screen
 * size. initCalendar then initialises OrthodoxCalendar for today's year, picks the start month and
 * installs an adapter; showMonth and toggleStyle install a fresh adapter for each change.
 * displayMonth is 1-based while Calendar months and the "month" extra are 0-based, so each
 * boundary converts. The public statics (today, oldStyle, screen fields) are process-wide, and day
 * picks open DayActivity with a Calendar extra.
 */
package com.meldavan.ocalendar;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meldavan.ocalendar.data.MidnightDate;
import com.meldavan.ocalendar.log.Log;
import com.meldavan.ocalendar.log.NoOpLogger;
import com.meldavan.ocalendar.ui.ArrowButton;
import com.meldavan.ocalendar.ui.ExpandableGridView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarActivity extends AActivity implements View.OnClickListener {
    /**
     * Refreshed from the current orientation by initCalendar and onConfigurationChanged.
     */
    public static boolean isLandscape = false;
    /**
     * Set once per onCreate from isLargeScreenLayout.
     */
    public static boolean isLargeScreen = false;
    /**
     * Flipped by toggleStyle; while false, onResume passes the device date through
     * OrthodoxCalendar.subtractThirteenDays before using it as today.
     */
    public static boolean oldStyle = true;
    /**
     * Display size in pixels; readScreenSize overwrites these defaults in onCreate and on each
     * configuration change.
     */
    public static int screenHeight = 800;
    public static int screenWidth = 480;
    /**
     * Current day at 00:00:00, shared by every instance; toggleStyle replaces it, and onResume
     * replaces it when the day of month changes.
     */
    public static Calendar today = Calendar.getInstance();

    static {
        // Runs once at class load, so a process kept alive past midnight relies on onResume to
        // move today on.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
    }

    /**
     * The 1-based month (1 = January) of the grid on screen, with displayYear as its full year;
     * Calendar.MONTH values are 0-based, so the two differ by one.
     */
    private int displayMonth;
    private int displayYear;
    private GridCellAdapter gridAdapter;
    private Calendar selectedDate;
    private int textColor;

    /**
     * The calendar argument is not used: the day opened is the activity's selectedDate, and
     * nothing opens when that is null.
     */
    private GridCellAdapter.OnDateSelectedListener dateListener = new GridCellAdapter.OnDateSelectedListener() {
        @Override
        public void onDateSelected(Calendar calendar) {
            if (CalendarActivity.this.selectedDate != null) {
                CalendarActivity.this.openDay(CalendarActivity.this.selectedDate);
            }
        }
    };
    private CalendarFooter footer;
    private TextView monthView;
    private ImageView settingsButton;
    private TextView commentView;
    /**
     * popupWidth and popupHeight are computed once in setupSettingsButton and used in
     * showSettingsMenu as offsets from the screen's bottom-right corner.
     */
    private int popupHeight;
    private TextView styleView;
    private ArrowButton nextButton;
    private ArrowButton prevButton;
    private TextView yearView;
    private ExpandableGridView calendarGrid;
    private GridView weekdaysGrid;
    private int popupWidth;
    private PopupWindow settingsPopup;

    /**
     * Looks up Date.getMonth (0 to 11) in the months string array, so 2 gives the third entry. A
     * null date or any other value gives an empty string, and the array must hold at least 12
     * names.
     */
    private String getMonthName(Date date) {
        if (date != null) {
            String[] months = getResources().getStringArray(R.array.months);
            switch (date.getMonth()) {
                case 0:
                    return months[0];
                case 1:
                    return months[1];
                case 2:
                    return months[2];
                case 3:
                    return months[3];
                case 4:
                    return months[4];
                case 5:
                    return months[5];
                case 6:
                    return months[6];
                case 7:
                    return months[7];
                case 8:
                    return months[8];
                case 9:
                    return months[9];
                case 10:
                    return months[10];
                case 11:
                    return months[11];
                default:
                    return "";
            }
        }
        return "";
    }

    /**
     * Header date; showMonth moves it to the first of the shown month.
     */
    private Calendar currentCalendar;

    /**
     * Shows the given 1-based month. It moves currentCalendar there for the header labels and
     * installs a new adapter with the date listener. It then records the month and year and
     * relabels the arrows. It does not initialise OrthodoxCalendar; onClick does that before
     * calling it when the year changes.
     */
    private void showMonth(int month, int year) {
        NoOpLogger.log("setGridCellAdapterToDate", "start");
        // month - 1 turns the 1-based month into Calendar's 0-based one; the first day of the month
        // is taken, so that a 31st never rolls into the next month.
        this.currentCalendar.set(year, month - 1, 1);
        this.monthView.setText(getMonthName(this.currentCalendar.getTime()));
        // Date.getYear counts from 1900 (124 for 2024), so 1900 is added back.
        this.yearView.setText("" + (this.currentCalendar.getTime().getYear() + 1900));
        NoOpLogger.log("setGridCellAdapterToDate-", "GridCellAdapter start");
        this.gridAdapter = new GridCellAdapter(month, year, this.textColor, this);
        this.gridAdapter.setOnDateSelectedListener(dateListener);
        NoOpLogger.log("setGridCellAdapterToDate-", "GridCellAdapter fin");
        this.calendarGrid.setAdapter(this.gridAdapter);
        NoOpLogger.log("setGridCellAdapterToDate", "fin");
        this.displayMonth = month;
        this.displayYear = year;
        updateNavButtons();
    }

    /**
     * Wires the six settings rows. Each dismisses settingsPopup first, which works because
     * showSettingsMenu assigns the new popup before it is shown and can be clicked.
     */
    private void bindSettingsMenu(View view) {
        view.findViewById(R.id.day_info_item).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CalendarActivity.this.settingsPopup.dismiss();
                if (CalendarActivity.this.selectedDate != null) {
                    CalendarActivity.this.openDay(CalendarActivity.this.selectedDate);
                }
            }
        });
        view.findViewById(R.id.month_item).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CalendarActivity.this.settingsPopup.dismiss();
                // Passes today's 0-based month; the new activity's initCalendar adds one, so March
                // gives 2 and is shown as displayMonth 3.
                CalendarActivity.this.openMonth(CalendarActivity.today.get(Calendar.MONTH));
            }
        });
        view.findViewById(R.id.today_item).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CalendarActivity.this.settingsPopup.dismiss();
                CalendarActivity.this.openDay(CalendarActivity.today);
            }
        });
        TextView tv = (TextView) view.findViewById(R.id.style_item);
        tv.setText(oldStyle ? R.string.menu_old_style : R.string.menu_new_style);
        tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CalendarActivity.this.settingsPopup.dismiss();
                CalendarActivity.this.toggleStyle();
            }
        });
        view.findViewById(R.id.great_holidays_item).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CalendarActivity.this.settingsPopup.dismiss();
                Intent intent = new Intent(CalendarActivity.this, GreatHolidaysActivity.class);
                // The year shown on screen, not today's year.
                intent.putExtra("year", CalendarActivity.this.displayYear);
                CalendarActivity.this.startActivity(intent);
            }
        });
        view.findViewById(R.id.about_item).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CalendarActivity.this.settingsPopup.dismiss();
                CalendarActivity.this.startActivity(new Intent(CalendarActivity.this, About.class));
            }
        });
    }

    /**
     * Static and based on the application context, so it needs no activity but does need
     * App.onCreate to have run.
     */
    public static Point getScreenSize() {
        Display defaultDisplay = ((WindowManager) App.getAppContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        defaultDisplay.getMetrics(metrics);
        Point point = new Point();
        point.x = metrics.widthPixels;
        point.y = metrics.heightPixels;
        return point;
    }

    /**
     * Runs from onCreate and again from onResume after the date changes, so it rebinds listeners,
     * adapter and selection from scratch and needs the views bound by onCreate. OrthodoxCalendar
     * is initialised for today's year. The month is the 0-based "month" extra plus one, or else
     * the current month plus one; the year is always the current year.
     */
    private void initCalendar() {
        Log.warning("CalendarActivity", ">>>>>>>>>>>>>>>>>>>>>>INIT");
        OrthodoxCalendar.init(today.get(Calendar.YEAR), this);
        this.currentCalendar = Calendar.getInstance(Locale.getDefault());
        if (getIntent().hasExtra("month")) {
            // The default here is unused because hasExtra already holds; the value is 0-based,
            // hence the increment.
            this.displayMonth = getIntent().getIntExtra("month", this.currentCalendar.get(Calendar.MONTH));
            this.displayMonth++;
            Log.warning("OOO", "" + this.displayMonth);
        } else {
            this.displayMonth = this.currentCalendar.get(Calendar.MONTH) + 1;
        }
        this.displayYear = this.currentCalendar.get(Calendar.YEAR);
        this.prevButton.setOnClickListener(this);
        this.monthView.setText(getMonthName(this.currentCalendar.getTime()));
        this.yearView.setText("" + (this.currentCalendar.getTime().getYear() + 1900));
        this.nextButton.setOnClickListener(this);
        // The arrows are labelled from displayMonth, which both branches above have set.
        updateNavButtons();
        this.gridAdapter = new GridCellAdapter(this.displayMonth, this.displayYear, this.textColor, this);
        this.gridAdapter.setOnDateSelectedListener(dateListener);
        this.calendarGrid.setExpanded(true);
        this.calendarGrid.setAdapter(this.gridAdapter);
        // isLandscape is set before Cell.updateSize, and updateLayoutParams reads Cell.size, so it
        // runs after the size update.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        } else {
            isLandscape = false;
        }
        Cell.updateSize();
        updateLayoutParams();
        commentView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (CalendarActivity.this.selectedDate != null) {
                    CalendarActivity.this.openDay(CalendarActivity.this.selectedDate);
                }
            }
        });
        // A clone, so the selected date never shares the static today instance; today is already
        // in the current style.
        Calendar calToday = (Calendar) today.clone();
        setSelectedDate(calToday);
    }

    /**
     * Opens the menu on a button click and sizes the popup. The width is the menu width plus a
     * margin. The height is six menu rows (the six items of bindSettingsMenu) plus the button and
     * a margin; rows of 48, a button of 40 and a margin of 8 give 48*6+40+8 = 336 px.
     */
    private void setupSettingsButton() {
        settingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CalendarActivity.this.showSettingsMenu();
            }
        });
        int leftMargin = getResources().getDimensionPixelSize(R.dimen.margin_normal);
        // Not laid out yet in onCreate, so the button is measured for its height.
        settingsButton.measure(0, 0);
        popupWidth = getResources().getDimensionPixelSize(R.dimen.menu_width) + leftMargin;
        popupHeight = (getResources().getDimensionPixelSize(R.dimen.menu_height) * 6) + settingsButton.getMeasuredHeight() + leftMargin;
    }

    /**
     * Labels each arrow with the month it leads to, wrapping at the year ends: displayMonth 1
     * gives prev 12 and next 2, and 12 gives prev 11 and next 1. prevButton always gets true and
     * nextButton false.
     */
    private void updateNavButtons() {
        if (this.displayMonth <= 1) {
            this.prevButton.setMonth(12, true);
        } else {
            this.prevButton.setMonth(this.displayMonth - 1, true);
        }
        if (this.displayMonth > 11) {
            this.nextButton.setMonth(1, false);
        } else {
            this.nextButton.setMonth(this.displayMonth + 1, false);
        }
    }

    private void updateLayoutParams() {
        // Seven cells wide, one per weekday, e.g. Cell.size 60 gives 420 px. The weekday row and the
        // footer are one cell high.
        int calendarWidth = (int) (Cell.size * 7.0f);
        // The height wraps content, so the grid's height follows its rows.
        LinearLayout.LayoutParams lpCalendar = new LinearLayout.LayoutParams(calendarWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpCalendar.gravity = Gravity.CENTER_HORIZONTAL;
        this.calendarGrid.setLayoutParams(lpCalendar);
        LinearLayout.LayoutParams lpWeekdays = new LinearLayout.LayoutParams(calendarWidth, (int) Cell.size);
        lpWeekdays.gravity = Gravity.CENTER_HORIZONTAL;
        this.weekdaysGrid.setLayoutParams(lpWeekdays);
        LinearLayout.LayoutParams lpFooter = new LinearLayout.LayoutParams(calendarWidth, (int) Cell.size);
        lpFooter.gravity = Gravity.CENTER_HORIZONTAL;
        this.footer.setLayoutParams(lpFooter);
    }

    /**
     * Built once by onCreateDialog for id 506 and reused by later showDialog calls; yes finishes
     * this activity, and no only cancels the dialog.
     */
    private Dialog createConfirmDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog_style);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.confirmation_dlg);
        dialog.findViewById(R.id.yes_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CalendarActivity.this.finish();
            }
        });
        dialog.findViewById(R.id.no_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        return dialog;
    }

    /**
     * Flips oldStyle and installs a new adapter for the same month under the new flag value. It
     * then moves today and the selection with OrthodoxCalendar.subtractThirteenDays when the flag
     * becomes false, or addThirteenDays when it becomes true.
     */
    private void toggleStyle() {
        oldStyle = !oldStyle;
        this.gridAdapter = new GridCellAdapter(this.displayMonth, this.displayYear, this.textColor, this);
        this.gridAdapter.setOnDateSelectedListener(dateListener);
        this.calendarGrid.setAdapter(this.gridAdapter);
        Calendar todayClone = (Calendar) today.clone();
        if (!oldStyle) {
            setSelectedDate(OrthodoxCalendar.subtractThirteenDays(todayClone));
            today = OrthodoxCalendar.subtractThirteenDays(todayClone);
        } else {
            setSelectedDate(OrthodoxCalendar.addThirteenDays(todayClone));
            today = OrthodoxCalendar.addThirteenDays(today);
        }
        // The header label is refreshed last, once oldStyle already holds its new value.
        updateStyleLabel();
    }

    /**
     * Changes the held Calendar in place, so selectedDate must be non-null, and every holder of
     * that instance sees the new time.
     */
    public void setSelectedDateTime(MidnightDate date) {
        this.selectedDate.setTime(date);
    }

    /**
     * A null comment clears the text; calls made before onCreate binds commentView are ignored.
     */
    public void setComment(String comment) {
        if (this.commentView != null) {
            if (comment == null) {
                comment = "";
            }
            this.commentView.setText(comment);
        }
    }

    /**
     * Keeps the reference as given; initCalendar passes a clone of today, so later edits leave the
     * shared today unchanged.
     */
    public void setSelectedDate(Calendar calendar) {
        this.selectedDate = calendar;
    }

    /**
     * month is 0-based like Calendar.MONTH; the started CalendarActivity converts it in
     * initCalendar.
     */
    public void openMonth(int month) {
        Intent intent = new Intent(this, CalendarActivity.class);
        intent.putExtra("month", month);
        startActivity(intent);
    }

    /**
     * Calendar is Serializable, so it travels as a serialized extra and DayActivity gets its own
     * copy.
     */
    public void openDay(Calendar date) {
        Intent intent = new Intent(this, DayActivity.class);
        intent.putExtra("date", date);
        startActivity(intent);
    }

    @Override
    protected int getStyleTitleRes() {
        return oldStyle ? R.string.to_old_style : R.string.to_new_style;
    }

    /**
     * getHeight and getWidth give the size for the current rotation, which is why this runs again
     * on each configuration change.
     */
    public void readScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        screenHeight = display.getHeight();
        screenWidth = display.getWidth();
    }

    /**
     * True for a large or xlarge screen.
     */
    public boolean isLargeScreenLayout() {
        // Masks the size bits out of screenLayout and compares them with LARGE, relying on the
        // size constants rising with size: normal (2) fails, while large (3) and xlarge (4) pass.
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public void updateStyleLabel() {
        this.styleView.setText(getString(oldStyle ? R.string.style_new : R.string.style_old));
    }

    /**
     * Inflates and binds a fresh menu and popup on each call, replacing settingsPopup. The
     * transparent background together with setOutsideTouchable lets a tap outside dismiss it. x is
     * the screen width minus popupWidth, so 480 - 208 gives 272.
     */
    public void showSettingsMenu() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View menuView = layoutInflater.inflate(R.layout.settings_menu, null);
        bindSettingsMenu(menuView);
        this.settingsPopup = new PopupWindow(this);
        this.settingsPopup.setContentView(menuView);
        this.settingsPopup.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), android.R.color.transparent, null));
        this.settingsPopup.setOutsideTouchable(true);
        this.settingsPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.settingsPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        Point size = getScreenSize();
        this.settingsPopup.showAtLocation(this.settingsButton, Gravity.TOP | Gravity.START, size.x - this.popupWidth, size.y - this.popupHeight);
        this.settingsPopup.showAsDropDown(this.settingsButton);
    }

    /**
     * Moves one month back or forward, making the pressed arrow unclickable while showMonth
     * rebuilds the grid. Crossing a year end changes the year and re-initialises OrthodoxCalendar
     * for it, so prev on January 2024 gives December 2023 and init(2023).
     */
    public void onClick(View view) {
        if (view == this.prevButton) {
            this.prevButton.setClickable(false);
            if (this.displayMonth <= 1) {
                this.displayMonth = 12;
                this.displayYear--;
                OrthodoxCalendar.init(this.displayYear, this);
            } else {
                this.displayMonth--;
            }
            Log.info("CalendarActivity", "Setting Prev Month in GridCellAdapter: Month: " + this.displayMonth + " Year: " + this.displayYear);
            showMonth(this.displayMonth, this.displayYear);
            this.prevButton.setClickable(true);
        }
        if (view == this.nextButton) {
            this.nextButton.setClickable(false);
            if (this.displayMonth > 11) {
                this.displayMonth = 1;
                this.displayYear++;
                OrthodoxCalendar.init(this.displayYear, this);
            } else {
                this.displayMonth++;
            }
            Log.info("CalendarActivity", "Setting Next Month in GridCellAdapter: Month: " + this.displayMonth + " Year: " + this.displayYear);
            showMonth(this.displayMonth, this.displayYear);
            this.nextButton.setClickable(true);
        }
        // Runs for every click; when an arrow was pressed, showMonth has already relabelled the
        // arrows.
        updateNavButtons();
    }

    /**
     * Called instead of recreating the activity only for changes the manifest declares. Cell size
     * and layout are recomputed for the new orientation.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.debug("CalendarActivity", "onConfigurationChanged");
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // The flag and screen size are refreshed before Cell.updateSize, and the layout params
        // after it.
        readScreenSize();
        Cell.updateSize();
        updateLayoutParams();
    }

    /**
     * Order matters. The title feature is requested before setContentView, and every view is bound
     * and textColor read before initCalendar uses them. updateStyleLabel and setupSettingsButton
     * need styleView and settingsButton bound.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.debug("CalendarActivity", "onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.simple_calendar_view);
        isLargeScreen = isLargeScreenLayout();
        readScreenSize();
        settingsButton = (ImageView) findViewById(R.id.settings);
        commentView = (TextView) findViewById(R.id.comment);
        prevButton = (ArrowButton) findViewById(R.id.prevMonth);
        styleView = (TextView) findViewById(R.id.current_style);
        monthView = (TextView) findViewById(R.id.current_month);
        yearView = (TextView) findViewById(R.id.current_year);
        nextButton = (ArrowButton) findViewById(R.id.nextMonth);
        calendarGrid = (ExpandableGridView) findViewById(R.id.calendar);
        weekdaysGrid = (GridView) findViewById(R.id.weekdays);
        footer = (CalendarFooter) findViewById(R.id.calendar_footer);
        WeekdayAdapter weekdayAdapter = new WeekdayAdapter(this);
        weekdaysGrid.setAdapter(weekdayAdapter);
        textColor = getResources().getColor(R.color.static_text_color);
        initCalendar();
        updateStyleLabel();
        setupSettingsButton();
    }

    /**
     * Only dialog id 506, the exit confirmation, is built here; other ids go to the superclass.
     */
    protected Dialog onCreateDialog(int id, Bundle args) {
        if (id != 506) {
            return super.onCreateDialog(id, args);
        }
        return createConfirmDialog();
    }

    /**
     * Releases the adapter last installed and drops the reference.
     */
    public void onDestroy() {
        Log.info("CalendarActivity", "Destroying View ...");
        super.onDestroy();
        if (this.gridAdapter != null) {
            this.gridAdapter.release();
            this.gridAdapter = null;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // ask for confirmation before leaving
            showDialog(506);
            // Returning true consumes the key, so the default back handling does not run.
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * day_info_item opens the selected day and style_item toggles the style. today_item shows
     * today's month (0-based Calendar.MONTH plus one) without changing the selection. These fall
     * through to the superclass, which starts About for about_item. great_holidays_item returns
     * directly after passing the year on screen.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.day_info_item:
                if (this.selectedDate != null) {
                    openDay(this.selectedDate);
                    break;
                }
                break;
            case R.id.great_holidays_item:
                Intent intent = new Intent(this, GreatHolidaysActivity.class);
                intent.putExtra("year", this.displayYear);
                startActivity(intent);
                return true;
            case R.id.style_item:
                menuItem.setCheckable(false);
                toggleStyle();
                menuItem.setCheckable(true);
                break;
            case R.id.today_item:
                showMonth(today.get(Calendar.MONTH) + 1, today.get(Calendar.YEAR));
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        // The month item is disabled on every preparation, before the superclass retitles the
        // style item.
        menu.findItem(R.id.month_item).setEnabled(false);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Catches a day change while the activity was away. The reference date is now, passed through
     * subtractThirteenDays when oldStyle is false. If its day of month differs from today's, today
     * becomes that day at 00:00:00 and initCalendar rebuilds the screen; for example, opened on
     * the 5th and resumed on the 6th.
     */
    protected void onResume() {
        super.onResume();
        Calendar calendar = oldStyle ? Calendar.getInstance() : OrthodoxCalendar.subtractThirteenDays(Calendar.getInstance());
        if (today.get(Calendar.DAY_OF_MONTH) != calendar.get(Calendar.DAY_OF_MONTH)) {
            today = calendar;
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            initCalendar();
        }
    }
}
