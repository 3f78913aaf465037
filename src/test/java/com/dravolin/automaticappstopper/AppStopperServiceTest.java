/*
 * Runs AppStopperService under Robolectric and checks its timed passes. Each test seeds shared
 * preferences, starts the service, moves the main looper's clock forward, and reads which package
 * the shadow ActivityManager last saw stopped. The static AppStopperService.mapOfProcessesToClose
 * is shared between the service and the tests. It is cleared before each test and edited between
 * passes, which shows that every pass reads its current contents.
 */
package com.dravolin.automaticappstopper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStopperServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowActivityManager activityManager =
            shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE));

    @Before
    public void setUp() {
        // Static state outlives a single test, so it is cleared before each one.
        AppStopperService.mapOfProcessesToClose = null;
    }

    /**
     * idleFor moves the main looper's clock forward and runs everything scheduled up to that
     * point, so delayed and repeating posts fire in order.
     */
    private static void passSeconds(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void startedServiceGoesForegroundAndStopsThePickedAppsEveryInterval() {
        context.getSharedPreferences(Constants.SELECTED_APPS_SHARED_PREFS, Context.MODE_PRIVATE).edit()
                .putInt(StandInDevice.NOTES, Constants.SELECTED_APP_IN_SHARED_PREFS).commit();
        context.getSharedPreferences(Constants.CONFIG_SHARED_PREFS, Context.MODE_PRIVATE).edit()
                .putInt(Constants.INTERVAL_IN_SHARED_PREFS, 2).commit();

        // Flags 0 and start id 1, as for a plain first start.
        ServiceController<AppStopperService> service = Robolectric.buildService(AppStopperService.class).create().startCommand(0, 1);

        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(Main2Activity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(context.getString(R.string.start_service_toast, 2), ShadowToast.getTextOfLatestToast());
        // getBackgroundPackage holds the last package passed to killBackgroundProcesses, so null
        // here means the first pass has not run at start.
        assertNull(activityManager.getBackgroundPackage());

        passSeconds(1);
        assertEquals(StandInDevice.NOTES, activityManager.getBackgroundPackage());

        // Swapping entries in the live map between passes checks that the next pass reads the map
        // itself rather than a copy taken at start.
        AppStopperService.mapOfProcessesToClose.remove(StandInDevice.NOTES);
        AppStopperService.mapOfProcessesToClose.put(StandInDevice.CLOCK, Constants.SELECTED_APP_IN_SHARED_PREFS);
        // Interval 2 means 120 seconds: the first pass ran at 1 s, so after 119 more seconds (120
        // s in total) nothing new has run and NOTES is still last. One more second reaches 121 s,
        // and CLOCK is stopped.
        passSeconds(119);
        assertEquals(StandInDevice.NOTES, activityManager.getBackgroundPackage());
        passSeconds(1);
        assertEquals(StandInDevice.CLOCK, activityManager.getBackgroundPackage());

        // Switched off: no more passes.
        service.destroy();
        AppStopperService.mapOfProcessesToClose.put(StandInDevice.BIKE_MAP, Constants.SELECTED_APP_IN_SHARED_PREFS);
        AppStopperService.mapOfProcessesToClose.remove(StandInDevice.CLOCK);
        // 600 seconds covers five 2-minute intervals. Had any pass run, BIKE_MAP would now be the
        // last package, so CLOCK staying last shows the passes ended with destroy.
        passSeconds(600);
        assertEquals(StandInDevice.CLOCK, activityManager.getBackgroundPackage());
    }

    @Test
    public void withNothingPickedEachPassToastsAndStopsNothing() {
        Robolectric.buildService(AppStopperService.class).create().startCommand(0, 1);
        assertEquals(context.getString(R.string.start_service_toast, Constants.DEFAULT_STOPPING_INTERVAL), ShadowToast.getTextOfLatestToast());

        passSeconds(1);
        assertEquals(context.getString(R.string.no_apps_selected_service), ShadowToast.getTextOfLatestToast());
        // Clearing the toast record makes the next assertion prove that a later pass showed a
        // fresh toast, rather than seeing the one from the first second.
        ShadowToast.reset();
        passSeconds(5 * 60);
        assertEquals(context.getString(R.string.no_apps_selected_service), ShadowToast.getTextOfLatestToast());
        assertNull(activityManager.getBackgroundPackage());
    }
}
