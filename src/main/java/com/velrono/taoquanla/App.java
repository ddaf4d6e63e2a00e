package com.velrono.taoquanla;

import android.app.Application;

/**
 * The application named in the manifest. Its instance stands for the app's context where no
 * screen is at hand (requests, toasts, the upgrade download).
 */
public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
