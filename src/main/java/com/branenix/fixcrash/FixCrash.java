/*
 * Application subclass whose startup loads the AsyncTask class by name, ignoring any failure,
 * before running the normal application onCreate.
 */
package com.branenix.fixcrash;

import android.app.Application;
import android.util.Log;

public class FixCrash extends Application{
    @Override
    public void onCreate() {
        Log.d("OverrideActivity", "***************** Override onCreate called!");
        try {
            Class.forName("android.os.AsyncTask");
        } catch(Throwable t) {}
        super.onCreate();
    }
}
