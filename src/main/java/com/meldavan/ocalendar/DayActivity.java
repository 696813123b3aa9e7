/*
 * Hosts a single DayFragment, which receives the launching intent's extras unchanged as its
 * arguments.
 */
package com.meldavan.ocalendar;

import android.os.Bundle;
import android.view.Window;

/**
 * Shows one DayFragment for the intent's "date" extra (a Calendar).
 */
public class DayActivity extends AActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is requested before any content is added, which Android requires of window
        // features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            DayFragment fragment = new DayFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    protected int getStyleTitleRes() {
        // The label follows the shared CalendarActivity.oldStyle flag, so it matches the style
        // chosen on the month screen.
        return CalendarActivity.oldStyle ? R.string.to_old_style : R.string.to_new_style;
    }
}
