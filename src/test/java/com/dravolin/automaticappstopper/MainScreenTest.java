/*
 * Robolectric tests for the main list screen. They cover loading and sorting, the on-disk cache,
 * the first-run dialog, the filter buttons, search, ticking rows, the interval picker and the
 * start/stop toggle. Each test installs the three StandInDevice packages and clears the static map
 * AppStopperService.mapOfProcessesToClose, then launches through StandInDevice.launch so the list
 * has finished loading. Rows are read only after laidOutList forces a layout. Picks are seeded
 * straight into shared preferences, and a running service is faked by filling the shadow
 * ActivityManager's service list.
 */
package com.dravolin.automaticappstopper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        StandInDevice.installApps();
        AppStopperService.mapOfProcessesToClose = null;
    }

    /**
     * Measures and lays out the RecyclerView at 480 by 2000 pixels so that it creates a child view
     * for every row. Three rows fit with room to spare, so getChildAt reaches them all.
     */
    static RecyclerView laidOutList(Main2Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /**
     * Collects the package text of each visible row in on-screen order, which is the order the
     * list shows.
     */
    static List<String> listedPackages(Main2Activity activity) {
        RecyclerView list = laidOutList(activity);
        List<String> packages = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            packages.add(((TextView) list.getChildAt(i).findViewById(R.id.app_package)).getText().toString());
        }
        return packages;
    }

    /**
     * Marks a package as picked the way the screen stores it: the package name is the key and
     * SELECTED_APP_IN_SHARED_PREFS is the value. The write is committed synchronously so the
     * launch that follows sees it.
     */
    private void select(String packageName) {
        context.getSharedPreferences(Constants.SELECTED_APPS_SHARED_PREFS, Context.MODE_PRIVATE).edit()
                .putInt(packageName, Constants.SELECTED_APP_IN_SHARED_PREFS).commit();
    }

    private void serviceIsRunning() {
        // The shadow returns this single entry from the running-services query, so the service
        // looks as if it is running.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context, AppStopperService.class);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
    }

    @Test
    public void launcherOpensTheInstalledAppsSortedByLabelWithoutThisAppAndCachesThem() throws Exception {
        Main2Activity activity = StandInDevice.launch().get();

        // Sorted by label, "Bike map", "Clock" and "Notes" give this order, and this app's own
        // package does not appear.
        List<String> expected = Arrays.asList(StandInDevice.BIKE_MAP, StandInDevice.CLOCK, StandInDevice.NOTES);
        assertEquals(expected, listedPackages(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.progress_overlay).getVisibility());
        // The cache holds the same packages in the same order. Icons are not read back, because
        // they are not written.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(activity.getFilesDir(), "installed_apps.dat")))) {
            List<String> cached = new ArrayList<>();
            for (Object app : (List<?>) in.readObject()) {
                cached.add(((AppModel) app).getPackages());
            }
            assertEquals(expected, cached);
        }
    }

    @Test
    public void explanationShowsOnTheFirstStartOnlyAndFromTheInfoButton() throws Exception {
        Main2Activity activity = StandInDevice.launch().get();
        Dialog firstRun = ShadowDialog.getLatestDialog();
        assertTrue(firstRun.isShowing());
        firstRun.findViewById(R.id.cancel_first_run_dialog_button).performClick();
        assertFalse(firstRun.isShowing());

        // A second launch in the same test shows no new dialog, so the total of shown dialogs
        // stays at 1.
        StandInDevice.launch();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        activity.findViewById(R.id.info_first_run_dialog_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The info button shows the explanation again, bringing the total to 2.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void filterButtonsShowTheirAppsNameTheFilterAndHighlightTheButton() throws Exception {
        select(StandInDevice.CLOCK);
        Main2Activity activity = StandInDevice.launch().get();

        activity.downloadedAppsImageButton.performClick();
        // Downloaded means without FLAG_SYSTEM, so Bike map and Notes are listed and Clock is not.
        assertEquals(Arrays.asList(StandInDevice.BIKE_MAP, StandInDevice.NOTES), listedPackages(activity));
        assertEquals(context.getString(R.string.downloaded_apps_header), activity.recyclerHeaderTextView.getText().toString());
        // The active filter button is drawn fully opaque, and every other button drops to alpha
        // 0.5.
        assertEquals(1.0f, activity.downloadedAppsImageButton.getAlpha(), 0);
        assertEquals(0.5f, activity.showAllAppsImageButton.getAlpha(), 0);

        activity.systemAppsImageButton.performClick();
        assertEquals(Collections.singletonList(StandInDevice.CLOCK), listedPackages(activity));
        assertEquals(context.getString(R.string.system_applications_header), activity.recyclerHeaderTextView.getText().toString());

        activity.filterSelectedAppsImageButton.performClick();
        // Clock is listed here because select() picked it before launch, not because it was ticked
        // in the screen.
        assertEquals(Collections.singletonList(StandInDevice.CLOCK), listedPackages(activity));
        assertEquals(context.getString(R.string.selected_apps_header), activity.recyclerHeaderTextView.getText().toString());
        assertEquals(0.5f, activity.systemAppsImageButton.getAlpha(), 0);

        activity.showAllAppsImageButton.performClick();
        assertEquals(3, listedPackages(activity).size());
        assertEquals(1.0f, activity.showAllAppsImageButton.getAlpha(), 0);
        assertEquals(0.5f, activity.filterSelectedAppsImageButton.getAlpha(), 0);
    }

    @Test
    public void searchMatchesLabelOrPackageInAnyCaseAndKeepsTheListWhenNothingMatches() throws Exception {
        Main2Activity activity = StandInDevice.launch().get();

        // Matching ignores case: "NOTES" matches the label "Notes". "example.CLOCK" matches only
        // through the package "com.example.clock", since no label contains "example".
        activity.searchView.setQuery("NOTES", false);
        assertEquals(Collections.singletonList(StandInDevice.NOTES), listedPackages(activity));
        activity.searchView.setQuery("example.CLOCK", false);
        assertEquals(Collections.singletonList(StandInDevice.CLOCK), listedPackages(activity));

        activity.searchView.setQuery("zzz", false);
        assertEquals(context.getString(R.string.nothing_found_toast, "zzz"), ShadowToast.getTextOfLatestToast());
        // When nothing matches, the toast names the query and the rows from the last successful
        // search stay on screen.
        assertEquals(Collections.singletonList(StandInDevice.CLOCK), listedPackages(activity));
    }

    @Test
    public void tickingARowSavesThePackageAndUntickingRemovesIt() throws Exception {
        select(StandInDevice.NOTES);
        Main2Activity activity = StandInDevice.launch().get();
        // Child 1 is Clock and child 2 is Notes, following the label order.
        CheckBox clockBox = laidOutList(activity).getChildAt(1).findViewById(R.id.checkBox);
        assertTrue(((CheckBox) laidOutList(activity).getChildAt(2).findViewById(R.id.checkBox)).isChecked());
        // Binding ticked the selected app's box without writing anything.
        assertEquals(1, context.getSharedPreferences(Constants.SELECTED_APPS_SHARED_PREFS, Context.MODE_PRIVATE).getAll().size());

        // An empty map lets the next steps show that clicks also update the running service's
        // list.
        AppStopperService.mapOfProcessesToClose = new HashMap<>();
        // The click is made with the box pressed, as a finger would leave it, unlike the ticking
        // done while rows are bound.
        clockBox.setPressed(true);
        clockBox.performClick();
        assertTrue(context.getSharedPreferences(Constants.SELECTED_APPS_SHARED_PREFS, Context.MODE_PRIVATE).contains(StandInDevice.CLOCK));
        assertTrue(AppStopperService.mapOfProcessesToClose.containsKey(StandInDevice.CLOCK));

        // A second click unticks the box and removes the package from both places.
        clockBox.performClick();
        assertFalse(context.getSharedPreferences(Constants.SELECTED_APPS_SHARED_PREFS, Context.MODE_PRIVATE).contains(StandInDevice.CLOCK));
        assertFalse(AppStopperService.mapOfProcessesToClose.containsKey(StandInDevice.CLOCK));
    }

    @Test
    public void intervalPickerSavesTheValueShowsItAndRestartsARunningService() throws Exception {
        Main2Activity activity = StandInDevice.launch().get();
        serviceIsRunning();

        activity.intervalTextView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = dialog.findViewById(R.id.number_picker_interval);
        // The picker runs from 1 to 180 and opens on the default interval when nothing has been
        // saved.
        assertEquals(1, picker.getMinValue());
        assertEquals(180, picker.getMaxValue());
        assertEquals(Constants.DEFAULT_STOPPING_INTERVAL, picker.getValue());

        picker.setValue(42);
        dialog.findViewById(R.id.cancel_setting_interval_dialog_button).performClick();
        // Idling runs the work the dialog's close posted to the main looper before the results are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(42, context.getSharedPreferences(Constants.CONFIG_SHARED_PREFS, Context.MODE_PRIVATE)
                .getInt(Constants.INTERVAL_IN_SHARED_PREFS, 0));
        assertEquals(context.getString(R.string.interval_in_minutes, 42), activity.intervalTextView.getText().toString());
        // Because the service looked as if it was running, saving the interval stops it and starts
        // it again.
        assertEquals(AppStopperService.class.getName(), application.getNextStoppedService().getComponent().getClassName());
        assertEquals(AppStopperService.class.getName(), application.getNextStartedService().getComponent().getClassName());

        activity.intervalTextView.performClick();
        // Reopening the picker starts from the saved 42.
        assertEquals(42, ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.number_picker_interval)).getValue());
    }

    @Test
    public void toggleWithNothingPickedOnlyToasts() throws Exception {
        Main2Activity activity = StandInDevice.launch().get();

        activity.findViewById(R.id.linear_layout_start_stop_button).performClick();

        assertEquals(context.getString(R.string.nothing_selected), ShadowToast.getTextOfLatestToast());
        assertNull(application.getNextStartedService());
        assertEquals(context.getString(R.string.off_indicator), activity.runningIndicator.getText().toString());
    }

    @Test
    public void toggleAsksForPermissionsStartsTheServiceAndStopsItWhenRunning() throws Exception {
        select(StandInDevice.NOTES);
        Main2Activity activity = StandInDevice.launch().get();
        View toggle = activity.findViewById(R.id.linear_layout_start_stop_button);

        toggle.performClick();
        // The first start asks for POST_NOTIFICATIONS and, since the app is not yet exempt from
        // battery optimizations, shows the battery dialog.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        AlertDialog battery = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(battery.isShowing());
        // Clearing earlier starts leaves the settings intent as the next one recorded.
        shadowOf(activity).clearNextStartedActivities();
        battery.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Agreeing opens the app details settings for this app's own package, "package:" followed
        // by its package name.
        assertEquals("package:" + context.getPackageName(), settings.getDataString());
        assertEquals(AppStopperService.class.getName(), application.getNextStartedService().getComponent().getClassName());
        assertEquals(context.getString(R.string.on_indicator), activity.runningIndicator.getText().toString());
        assertEquals(R.drawable.ic_toggle_on, shadowOf(activity.startStopImageButton.getDrawable()).getCreatedFromResId());

        serviceIsRunning();
        // While the service looks as if it is running, the toggle stops it and switches the
        // indicator and image to off.
        toggle.performClick();
        assertEquals(AppStopperService.class.getName(), application.getNextStoppedService().getComponent().getClassName());
        assertEquals(context.getString(R.string.off_indicator), activity.runningIndicator.getText().toString());
        assertEquals(R.drawable.ic_toggle_off, shadowOf(activity.startStopImageButton.getDrawable()).getCreatedFromResId());

        // An empty running list makes the next toggle a start again, so the battery dialog comes
        // back.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.emptyList());
        toggle.performClick();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.isShowing());
        // Declining closes the dialog without opening any settings screen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once the app is exempt from battery optimizations, starting asks no more about it.
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(context.getPackageName(), true);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.emptyList());
        toggle.performClick();
        assertNotNull(application.getNextStartedService());
        // No new alert was built, so the latest alert dialog is still the one declined above.
        assertEquals(again, ShadowAlertDialog.getLatestAlertDialog());
    }
}
