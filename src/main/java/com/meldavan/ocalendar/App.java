/*
 * Stores the Application instance statically so getAppContext works without a Context, once
 * onCreate has run.
 */
package com.meldavan.ocalendar;

import android.app.Application;
import android.content.Context;

public class App extends Application {
    private static App instance;

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
