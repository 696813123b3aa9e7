/*
 * Lists the great feasts of one year through DayListAdapter, under a title that names that year.
 */
package com.meldavan.ocalendar;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

/**
 * The great feasts of the "year" extra and their dates.
 */
public class GreatHolidaysActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.great_holidays);
        // Without a "year" extra, the current year is used.
        int year = getIntent().getIntExtra("year", Calendar.getInstance().get(Calendar.YEAR));
        // init runs before the OrthodoxCalendar below is asked for its holidays, so the list is
        // computed for that year.
        OrthodoxCalendar.init(year, this);
        ((TextView) findViewById(R.id.holidays_title)).setText(getString(R.string.great_holidays_of_year, year));
        ((ListView) findViewById(R.id.holidays_list)).setAdapter(new DayListAdapter(this, new OrthodoxCalendar().getHolidays()));
    }
}
