/*
 * Tracks the live activities once registered with the Application: each created activity is
 * appended and each destroyed one removed. The last entry is therefore the most recently created
 * activity still alive. That is not always the one on screen, because an older activity brought
 * forward keeps its place in the list.
 */
package com.zenrofen.carrental.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's activities in the order they were created, the newest last; an activity leaves
 * the list when it is destroyed.
 */
public class MyActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private final List<Activity> activities = new ArrayList<>();

    /**
     * Returns the live list itself, not a copy, so changes made through it alter what is tracked.
     */
    public List<Activity> getActivities() {
        return activities;
    }

    /**
     * Null when no activity is open.
     */
    public Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
