/*
 * Feeds the weekday header row its labels as plain, centred TextViews.
 */
package com.meldavan.ocalendar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * The weekday row above the month grid: short names, Monday first, one Cell.size wide each.
 */
public class WeekdayAdapter extends ArrayAdapter<String> {

    public WeekdayAdapter(Context context) {
        // Resource 0 is never inflated, because getView below builds its own views.
        super(context, 0, context.getResources().getStringArray(R.array.weekdays_short));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = new TextView(getContext());
        // Each label is a square of Cell.size, so it stands over its grid column.
        view.setLayoutParams(new AbsListView.LayoutParams((int) Cell.size, (int) Cell.size));
        view.setGravity(Gravity.CENTER);
        view.setTextColor(getContext().getResources().getColor(R.color.header_text));
        view.setText(getItem(position));
        return view;
    }
}
