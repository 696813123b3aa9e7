/*
 * Supplies the month grid's Cells for one month and turns taps into a selection. The constructor
 * fixes the day list once, padded out to whole Monday-to-Sunday weeks. getView builds a fresh Cell
 * for a position on every call and marks it against CalendarActivity.today and the current
 * selection. A first tap updates the activity's selected date and comment and refreshes the grid;
 * a second tap hands the day to the listener. release empties the adapter and drops its
 * references, and after that taps are ignored.
 */
package com.meldavan.ocalendar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.meldavan.ocalendar.data.DayInfo;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The cells of one month in whole weeks, Monday first, with the neighbouring months' days. month
 * is 1-based. With CalendarActivity.oldStyle false the dates are old-style ones, and each sits
 * under the weekday of the civil date 13 days later.
 */
public class GridCellAdapter extends BaseAdapter {

    public interface OnDateSelectedListener {
        void onDateSelected(Calendar calendar);
    }

    private CalendarActivity activity;
    private final int month;
    private final int textColor;
    private ArrayList<DayInfo> days;
    private OnDateSelectedListener listener;
    /**
     * null while today is the selection, as CalendarActivity selects it on start and on a style
     * toggle.
     */
    private Calendar selected;

    public GridCellAdapter(int month, int year, int textColor, CalendarActivity activity) {
        // The month is kept 0-based, so it compares directly with Calendar.MONTH in getView.
        this.month = month - 1;
        this.textColor = textColor;
        this.activity = activity;
        Calendar first = Calendar.getInstance();
        // clear zeroes the time fields, so the dates carry no time of day.
        first.clear();
        first.set(year, this.month, 1);
        Calendar last = (Calendar) first.clone();
        last.add(Calendar.DATE, first.getActualMaximum(Calendar.DAY_OF_MONTH) - 1);
        // For a 31-day month that starts on a Wednesday (column 2), the grid starts 2 days
        // earlier, on Monday. Its 31st is a Friday (column 4), so 2 days are added to reach
        // Sunday: 35 cells, five weeks.
        first.add(Calendar.DATE, -columnOf(first));
        last.add(Calendar.DATE, 6 - columnOf(last));
        days = new OrthodoxCalendar().getDatesInterval(first, last, CalendarActivity.oldStyle);
    }

    /**
     * The grid column, Monday 0 to Sunday 6, of a date shown in the current style.
     */
    static int columnOf(Calendar date) {
        Calendar civil = CalendarActivity.oldStyle ? date : OrthodoxCalendar.toNewStyle(date);
        // Calendar numbers Sunday 1 to Saturday 7. Monday 2 gives (2 + 5) % 7 = 0, Wednesday 4
        // gives 2, and Sunday 1 gives 6.
        return (civil.get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public void release() {
        // An empty list makes getCount return 0, so the grid shows nothing after release.
        days = new ArrayList<DayInfo>();
        listener = null;
        activity = null;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public DayInfo getItem(int position) {
        return days.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private boolean isSelected(Calendar date) {
        return OrthodoxCalendar.isSameDay(date, selected != null ? selected : CalendarActivity.today);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DayInfo dayInfo = getItem(position);
        Calendar date = Calendar.getInstance();
        date.setTime(dayInfo.getCalendarDate());
        // inMonth is false for the padding days of the neighbouring months, which Cell dims.
        final Cell cell = new Cell(parent.getContext(), dayInfo, date, date.get(Calendar.MONTH) == month, textColor);
        cell.setLayoutParams(new AbsListView.LayoutParams((int) Cell.size, (int) Cell.size));
        cell.setMarks(OrthodoxCalendar.isSameDay(date, CalendarActivity.today), isSelected(date));
        cell.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onCellClick(cell);
            }
        });
        return cell;
    }

    /**
     * A first tap selects the day and shows its summary, else its subtitle; a tap on the selected
     * day hands it to the listener.
     */
    private void onCellClick(Cell cell) {
        if (activity == null) {
            return;
        }
        if (isSelected(cell.getDate())) {
            if (listener != null) {
                listener.onDateSelected(cell.getDate());
            }
            return;
        }
        // Storing the date ends the fallback to today in isSelected.
        selected = cell.getDate();
        DayInfo dayInfo = cell.getDayInfo();
        activity.setSelectedDateTime(dayInfo.getCalendarDate());
        activity.setComment(dayInfo.hasSummary() ? dayInfo.getSummary() : dayInfo.hasSubtitle() ? dayInfo.getSubtitle() : null);
        // This rebuilds every cell, so the previous selection loses its mark.
        notifyDataSetChanged();
    }
}
