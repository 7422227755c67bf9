/*
 * Runs once per process, before any activity, when Android creates the Application. The base setup
 * runs first, then utilcode's Utils, then CoreHandler, and each is handed this Application.
 */
package com.zenrofen.carrental;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.zenrofen.carrental.util.CoreHandler;

/**
 * Starts the app-wide helpers before any screen opens: utilcode (toasts, threads) and CoreHandler,
 * which every screen uses.
 */
public class ZenrofenApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        CoreHandler.init(this);
    }
}
