package com.valvalin.app;

import android.os.Bundle;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {

    /**
     * Set in onCreate and never cleared. It is null until the first activity is created, so static
     * callers such as Media.clear must tolerate null.
     */
    private static ReactActivity mainActivity = null;

    public static ReactActivity getInstance() {
        return mainActivity;
    }

    /**
     * Returns the name of the main component registered from JavaScript. This is used to schedule
     * rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        return "App";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;
    }

}
