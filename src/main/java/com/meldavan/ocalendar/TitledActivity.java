/*
 * Base activity that shows a date header, made of the new-style date with its year, the old-style
 * date, the weekday and the week name, all taken from intent extras, with content blocks added
 * below it. setContentLayout() must run before onStart, since findViews() looks up the header
 * views in the window's content.
 */
package com.meldavan.ocalendar;

import android.app.Activity;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

public class TitledActivity extends Activity {
    protected TextView dayOfMonthNew;
    protected TextView dayOfMonthOld;
    protected TextView dayOfWeek;
    protected TextView week;
    protected LinearLayout contentLayout;

    /**
     * Shows the date header over an empty contentLayout, without a title bar.
     */
    protected void setContentLayout() {
        // requestWindowFeature has to come before setContentView, which Android rejects otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.titled_content);
        contentLayout = (LinearLayout) findViewById(R.id.content);
    }

    /**
     * Adds one block, a bold heading over its text, to contentLayout and returns it.
     */
    protected View addBlock(String heading, String body) {
        // Inflating with contentLayout as parent and attachToRoot false gives the block that
        // parent's layout params, and it is then attached explicitly; contentLayout must already
        // be set by setContentLayout().
        View block = getLayoutInflater().inflate(R.layout.note_item, contentLayout, false);
        ((TextView) block.findViewById(R.id.note_heading)).setText(heading);
        ((TextView) block.findViewById(R.id.note_body)).setText(body);
        contentLayout.addView(block);
        return block;
    }

    protected void findViews(){

        dayOfMonthNew = (TextView)findViewById(R.id.day_of_month_new);
        dayOfMonthOld = (TextView) findViewById(R.id.day_of_month_old);
        dayOfWeek = (TextView) findViewById(R.id.day_of_week);
        week = (TextView) findViewById(R.id.week);

    }

    @Override
    protected void onStart() {
        super.onStart();

        findViews();

        Date newDate = (Date) getIntent().getSerializableExtra("date_new");
        Date oldDate = (Date) getIntent().getSerializableExtra("date_old");
        String weekName = getIntent().getStringExtra("week_name");
        String dayOfWeekName = getIntent().getStringExtra("day_of_week_name");

        if (dayOfMonthNew != null) {
            if (newDate != null) {
                // Date.getYear() counts from 1900, so 1900 is added back to give the full year.
                dayOfMonthNew.setText(DateFormat.format("d MMMM", newDate.getTime())
                        + ", " + (newDate.getYear() + 1900));
            }
        }
        // A missing extra leaves the matching view with the text the layout gives it.
        if (oldDate != null) {
            dayOfMonthOld.setText(DateFormat.format("d MMMM", oldDate.getTime()) + " " + getString(R.string.old_style));
        }
        if (weekName != null) {
            week.setText(weekName);
        }
        if (dayOfWeekName != null) {
            dayOfWeek.setText(dayOfWeekName);
        }

    }
}
