/*
 * Renders CalendarLabel items as list rows, each a name above a date formatted "d MMMM yyyy". Rows
 * are reused through convertView and filled through ViewFinder lookups. A null label, name or
 * calendar leaves the matching text empty.
 */
package com.meldavan.ocalendar;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.meldavan.ocalendar.data.CalendarLabel;
import com.meldavan.ocalendar.util.ViewFinder;

import java.util.ArrayList;
import java.util.Calendar;

public class DayListAdapter extends ArrayAdapter<CalendarLabel> {
    private LayoutInflater inflater;

    public DayListAdapter(Context context, ArrayList<CalendarLabel> calendarLabels) {
        // Resource id 0 is passed because getView inflates day_item itself, so the superclass
        // never builds a row.
        super(context, 0, calendarLabels);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.day_item, null);
        }

        CalendarLabel calendarLabel = getItem(position);

        TextView titleView = ViewFinder.findTextView(convertView, R.id.day_title);
        String name = calendarLabel != null ? calendarLabel.getName() : null;
        titleView.setText(name == null ? "" : name);

        Calendar calendar = calendarLabel != null ? calendarLabel.getCalendar() : null;
        ViewFinder.findTextView(convertView, R.id.day_desc).setText(calendar != null ? DateFormat.format("d MMMM yyyy", calendar) : "");

        return convertView;
    }
}
