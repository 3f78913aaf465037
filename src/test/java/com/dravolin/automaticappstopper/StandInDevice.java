/*
 * Sets up the device the tests run against. It registers packages with Robolectric's shadow
 * PackageManager so that package and activity queries from the app see them, and it opens the app
 * through its real launcher intent. installApps must run before launch, or the list loads empty.
 * Tests that need another layout call install directly and can then remove activities or whole
 * packages through the same shadow.
 */
package com.dravolin.automaticappstopper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The stand-in phone that Robolectric gives the app: a few installed apps (one system app, two
 * downloaded ones), each with one exported and one not exported activity, and the launcher's way
 * of opening this app.
 */
final class StandInDevice {
    /**
     * Their labels sort as Bike map, Clock, Notes, which fixes the row order the tests depend on.
     */
    static final String CLOCK = "com.example.clock";
    static final String NOTES = "org.example.notes";
    static final String BIKE_MAP = "net.example.bikemap";

    private StandInDevice() {}

    static void installApps() {
        install(CLOCK, "Clock", true);
        install(NOTES, "Notes", false);
        install(BIKE_MAP, "Bike map", false);
    }

    static void install(String packageName, String label, boolean system) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.nonLocalizedLabel = label;
        // Only FLAG_SYSTEM is set or cleared; it decides whether the app counts as a system app or
        // a downloaded one.
        app.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = app;
        // MainActivity is exported and ui.SettingsActivity is not, so every package has one
        // activity that can be launched and one that cannot.
        info.activities = new ActivityInfo[]{
                activity(app, packageName + ".MainActivity", true),
                activity(app, packageName + ".ui.SettingsActivity", false)};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static ActivityInfo activity(ApplicationInfo app, String name, boolean exported) {
        ActivityInfo activity = new ActivityInfo();
        activity.applicationInfo = app;
        activity.packageName = app.packageName;
        activity.name = name;
        activity.exported = exported;
        return activity;
    }

    /** Opens the app as the launcher does and waits until its app list has loaded. */
    static ActivityController<Main2Activity> launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The intent comes from the manifest's launcher entry, so the test opens whichever
        // activity the app declares there.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<Main2Activity> activityClass = (Class<Main2Activity>) Class.forName(launcher.getComponent().getClassName());
        ActivityController<Main2Activity> controller = Robolectric.buildActivity(activityClass, launcher).setup();
        View overlay = controller.get().findViewById(R.id.progress_overlay);
        // Polls for at most 500 × 10 ms, about 5 seconds of wall time, while the progress overlay
        // shows. Sleeping gives work off the main thread time to finish, and idling then runs what
        // it posted. If the overlay never hides, the loop gives up and the caller's assertions
        // fail instead.
        for (int i = 0; i < 500 && overlay.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return controller;
    }
}
