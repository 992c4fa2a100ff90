/*
 * Captures the application context once in onCreate, before any activity is created; getContext
 * returns null if it is called before that point.
 */
package com.tallatro.estusolucionMaxicargo;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the classes that have none, such as Repository.
 */
public class App extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
