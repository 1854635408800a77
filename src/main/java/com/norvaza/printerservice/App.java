/*
 * Keeps the running application as a static singleton and opens its private preferences store,
 * from which getPaper reads the stored paper value.
 */
package com.norvaza.printerservice;

import android.app.Application;
import android.content.SharedPreferences;

public class App extends Application {

    private static App sApplication;
    private static final String PREF_NAME = "bpservice";
    SharedPreferences prefs;

    public static App getInstance() {
        return sApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
        prefs = getApplicationContext().getSharedPreferences(PREF_NAME, MODE_PRIVATE);
    }

    /**
     * Returns 384 when no paper value is stored; prefs stays null until onCreate has run.
     */
    public int getPaper() {
        return prefs.getInt("paper", 384);
    }
}
