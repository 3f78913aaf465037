/*
 * Robolectric tests for the per-app screens reached from the main list. They cover the row's
 * settings gear, the info dialog with its copy and share buttons, and DetailsActivity with its
 * list of the package's activities. Most tests go through Main2Activity: a row click records an
 * Intent, and that same Intent builds DetailsActivity, so the extras the main screen sends are
 * what the details screen reads. Expected texts are built from the app's format strings, so the
 * checks follow the resource wording rather than literal text.
 */
package com.dravolin.automaticappstopper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Application-wide record of started activities, used where a launch is not read from one
     * activity's shadow.
     */
    private final ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        // Every test starts with the same three packages installed.
        StandInDevice.installApps();
    }

    private String clipboard() {
        // Reads the text of the first item of the primary clip. If nothing has been copied,
        // getPrimaryClip returns null and the chain throws, failing the test.
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Taps the first row (Bike map) of the main screen and opens the screen that it starts. */
    private DetailsActivity openDetails() throws Exception {
        Main2Activity main = StandInDevice.launch().get();
        // Rows are sorted by label, so with Bike map, Clock and Notes installed, child 0 is Bike
        // map.
        MainScreenTest.laidOutList(main).getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
    }

    private View activityRow(DetailsActivity details, int position) {
        ListView list = details.findViewById(R.id.activities_list_view);
        // A null convertView makes the adapter inflate a new row on every call, so callers keep
        // the returned view and click on that same instance.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void rowGearOpensSettingsAndInfoDialogCopiesAndSharesNameAndPackage() throws Exception {
        Main2Activity main = StandInDevice.launch().get();
        View row = MainScreenTest.laidOutList(main).getChildAt(0);

        row.findViewById(R.id.imageViewSettings).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is addressed by a package: URI, here "package:net.example.bikemap".
        assertEquals("package:" + StandInDevice.BIKE_MAP, settings.getDataString());

        row.findViewById(R.id.imageViewInfo).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String name = context.getString(R.string.apps_name, "Bike map");
        String packageLine = context.getString(R.string.packages_name, StandInDevice.BIKE_MAP);
        assertEquals(name, ((TextView) dialog.findViewById(R.id.app_info_dialog_details_app_name)).getText().toString());
        assertNotNull(((ImageView) dialog.findViewById(R.id.app_info_dialog_details_app_icon)).getDrawable());

        dialog.findViewById(R.id.copyPackageNameButton).performClick();
        // The copy button puts the whole formatted line on the clipboard, not the bare package
        // name.
        assertEquals(packageLine, clipboard());
        assertEquals(context.getString(R.string.copied_to_clipboard, packageLine), ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.copyAppNameButton).performClick();
        assertEquals(name, clipboard());

        dialog.findViewById(R.id.shareAppNameButton).performClick();
        // With no activity registered for a text/plain ACTION_SEND, sharing only toasts and starts
        // nothing.
        assertEquals(context.getString(R.string.no_app_found), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        ResolveInfo messenger = new ResolveInfo();
        messenger.activityInfo = new ActivityInfo();
        messenger.activityInfo.packageName = StandInDevice.NOTES;
        messenger.activityInfo.name = StandInDevice.NOTES + ".MainActivity";
        // Registering one resolver for the send intent lets the next share go ahead, and it
        // arrives wrapped in a chooser.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), messenger);
        dialog.findViewById(R.id.sharePackageNameButton).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The real send intent rides inside the chooser as EXTRA_INTENT, and its EXTRA_TEXT
        // carries the formatted package line.
        assertEquals(packageLine, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        dialog.findViewById(R.id.cancel_app_info_dialog_button).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void detailsShowTheAppCopyItsNameAndPackageAndListItsActivities() throws Exception {
        DetailsActivity details = openDetails();

        TextView appName = details.findViewById(R.id.activity_app_name);
        TextView packageLine = details.findViewById(R.id.activity_title);
        assertEquals(context.getString(R.string.screens_details, "Bike map"), appName.getText().toString());
        assertEquals(context.getString(R.string.details_package_name, StandInDevice.BIKE_MAP), packageLine.getText().toString());
        assertNotNull(((ImageView) details.findViewById(R.id.app_image_view)).getDrawable());
        // Clicking the app name copies the bare label "Bike map", while clicking the package line
        // copies its full displayed text.
        appName.performClick();
        assertEquals("Bike map", clipboard());
        packageLine.performClick();
        assertEquals(packageLine.getText().toString(), clipboard());

        details.findViewById(R.id.imageViewSettingsDetails).performClick();
        assertEquals("package:" + StandInDevice.BIKE_MAP, shadowOf(details).getNextStartedActivity().getDataString());
        details.findViewById(R.id.imageViewCopyInfo).performClick();
        // The copy-info icon opens the same info dialog as the main list, shown here by its
        // package line.
        assertEquals(context.getString(R.string.packages_name, StandInDevice.BIKE_MAP),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.app_info_dialog_details_package_name)).getText().toString());

        ListView activities = details.findViewById(R.id.activities_list_view);
        // StandInDevice gives every package two activities, so the list holds two rows. Each row
        // shows the name after the last dot: "net.example.bikemap.ui.SettingsActivity" becomes
        // "SettingsActivity".
        assertEquals(2, activities.getAdapter().getCount());
        assertEquals("MainActivity", ((TextView) activityRow(details, 0).findViewById(R.id.activityTv)).getText().toString());
        assertEquals("SettingsActivity", ((TextView) activityRow(details, 1).findViewById(R.id.activityTv)).getText().toString());
    }

    @Test
    public void appWithoutActivitiesToasts() {
        // Installs a package and then removes both of its activities, leaving it with none. The
        // intent is built by hand with the two extras the details screen reads.
        StandInDevice.install("org.example.widget", "Widget", false);
        shadowOf(context.getPackageManager()).removeActivity(new ComponentName("org.example.widget", "org.example.widget.MainActivity"));
        shadowOf(context.getPackageManager()).removeActivity(new ComponentName("org.example.widget", "org.example.widget.ui.SettingsActivity"));
        Intent intent = new Intent(context, DetailsActivity.class)
                .putExtra(Constants.PACKAGE_NAME_KEY, "org.example.widget").putExtra(Constants.APP_NAME_KEY, "Widget");

        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();

        assertEquals(context.getString(R.string.no_activities_found), ShadowToast.getTextOfLatestToast());
        // When no activities are found, no adapter is attached to the list at all.
        assertNull(((ListView) details.findViewById(R.id.activities_list_view)).getAdapter());
    }

    @Test
    public void activityRowsLaunchExportedActivitiesOnly() throws Exception {
        DetailsActivity details = openDetails();
        View exported = activityRow(details, 0);
        View notExported = activityRow(details, 1);
        // The row icon is told apart by the drawable resource it was created from: the exported
        // activity gets ic_launchable, the other gets ic_not_launchable.
        assertEquals(R.drawable.ic_launchable, shadowOf(((ImageView) exported.findViewById(R.id.runnable_iv)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_not_launchable, shadowOf(((ImageView) notExported.findViewById(R.id.runnable_iv)).getDrawable()).getCreatedFromResId());

        exported.findViewById(R.id.activityTv).performClick();
        assertEquals(new ComponentName(StandInDevice.BIKE_MAP, StandInDevice.BIKE_MAP + ".MainActivity"),
                application.getNextStartedActivity().getComponent());

        // A non-exported activity is not started; only a toast appears.
        notExported.findViewById(R.id.activityTv).performClick();
        assertNull(application.getNextStartedActivity());
        assertEquals(context.getString(R.string.non_exported_acyivity_toast), ShadowToast.getTextOfLatestToast());

        // checkActivities(true) makes startActivity throw when no installed activity matches.
        // After the package is removed, the same click fails and the screen reports it with a
        // toast.
        application.checkActivities(true);
        shadowOf(context.getPackageManager()).removePackage(StandInDevice.BIKE_MAP);
        exported.findViewById(R.id.activityTv).performClick();
        assertEquals(context.getString(R.string.cant_launch_this_activity), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the row's overflow popup, then calls the listener it registered with the item looked
     * up by id.
     */
    private void chooseFromMenu(View row, int itemId) {
        row.findViewById(R.id.overflow_icon).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
    }

    @Test
    public void activityMenuCopiesTheFullNameAndPinsShortcuts() throws Exception {
        DetailsActivity details = openDetails();
        View row = activityRow(details, 0);
        String fullName = StandInDevice.BIKE_MAP + ".MainActivity";

        chooseFromMenu(row, R.id.action_copy_name);
        assertEquals(fullName, clipboard());

        ShortcutManager shortcuts = context.getSystemService(ShortcutManager.class);
        shadowOf(shortcuts).setIsRequestPinShortcutSupported(false);
        chooseFromMenu(row, R.id.action_create_shortcut);
        assertEquals(context.getString(R.string.unavailable_creating_shortcuts), ShadowToast.getTextOfLatestToast());

        shadowOf(shortcuts).setIsRequestPinShortcutSupported(true);
        chooseFromMenu(row, R.id.action_create_shortcut);
        assertEquals(context.getString(R.string.creating_shortcuts), ShadowToast.getTextOfLatestToast());
        // The pinned shortcut's id is the fully qualified activity name, and its short label is
        // the simple name.
        assertEquals(fullName, shortcuts.getPinnedShortcuts().get(0).getId());
        assertEquals("MainActivity", shortcuts.getPinnedShortcuts().get(0).getShortLabel().toString());

        // With the activity removed, asking for a shortcut ends in the class_not_found toast.
        shadowOf(context.getPackageManager()).removeActivity(new ComponentName(StandInDevice.BIKE_MAP, fullName));
        chooseFromMenu(row, R.id.action_create_shortcut);
        assertEquals(context.getString(R.string.class_not_found), ShadowToast.getTextOfLatestToast());
    }
}
