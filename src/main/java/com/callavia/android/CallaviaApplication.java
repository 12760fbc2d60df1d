/*
 * Runs once per process before any activity. It readies Prefs, DbUtil and AnalyticsCollector, then
 * registers itself for activity lifecycle events. From then on it keeps a running count of started
 * activities, so the foreground flag in SharedLiveData changes only on the first start and the
 * last stop.
 */
package com.callavia.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.callavia.android.db.Prefs;
import com.callavia.android.models.SharedLiveData;
import com.callavia.android.utilities.AnalyticsCollector;
import com.callavia.android.utilities.DbUtil;

/**
 * The app's start: sets up the preferences, the bookmarks database and analytics, and
 * tells SharedLiveData when the app comes to the foreground and leaves it.
 */
public class CallaviaApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Activities between onStart and onStop; zero means no activity of the app is visible.
     */
    private int startedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        Prefs.init(this);
        DbUtil.init(this);
        AnalyticsCollector.init(this);
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment compares the old count, so only the step from 0 to 1 sets the flag true.
        // A second activity starting (1 to 2) leaves it alone.
        if (startedActivities++ == 0)
            SharedLiveData.getInstance().getIsForeGround().setValue(true);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Pre-decrement compares the new count, so only reaching 0 sets false. In a switch the new
        // activity starts before the old one stops (1, 2, 1), so the flag stays true.
        if (--startedActivities == 0)
            SharedLiveData.getInstance().getIsForeGround().setValue(false);
    }

    /**
     * The remaining callbacks are required by ActivityLifecycleCallbacks and do nothing.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
