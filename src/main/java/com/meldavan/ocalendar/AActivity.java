/*
 * Base for the app's activities: onCreate stores the calendar time zone for the configuration's
 * locale in the static timeZone, and the options menu is inflated from R.menu.menu. The style item
 * is retitled from the subclass's getStyleTitleRes both when the menu is created and before each
 * display. Selecting the about item starts About, and any other item goes to the superclass.
 */
package com.meldavan.ocalendar;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public abstract class AActivity extends FragmentActivity {
    /**
     * Rewritten by each subclass's onCreate; stays null until an activity has been created.
     */
    public static TimeZone timeZone;

    protected abstract int getStyleTitleRes();

    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Configuration configuration = new Configuration();
        Settings.System.getConfiguration(getContentResolver(), configuration);
        Locale locale = configuration.locale;
        // A null locale falls back to the default-locale calendar.
        Calendar instance = locale != null ? Calendar.getInstance(locale) : Calendar.getInstance();
        timeZone = instance.getTimeZone();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        menu.findItem(R.id.style_item).setTitle(getStyleTitleRes());
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != R.id.about_item) {
            return super.onOptionsItemSelected(menuItem);
        }
        startActivity(new Intent(this, About.class));
        return true;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.style_item).setTitle(getStyleTitleRes());
        return super.onPrepareOptionsMenu(menu);
    }
}
