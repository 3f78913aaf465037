/*
 * Lists the installed packages, lets the user filter them and see which ones are marked, and
 * starts or stops AppStopperService with a chosen interval. onCreate first shows a list read from
 * the installed_apps.dat cache file. It then rebuilds the list on a background thread through
 * getInstalledPackages, which rewrites that cache and keeps the result in allInstalledApps for
 * every later filter. The filter buttons and the search box derive their lists from that result
 * and pass them to the adapter, while highlightButton dims the inactive buttons. The toggle and
 * the interval picker both route through handleServiceEnablingOrDisabling, which decides what to
 * start, stop or redraw.
 */
package com.dravolin.automaticappstopper;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Main2Activity  extends Activity {

    TextView intervalTextView;
    TextView runningIndicator;
    TextView recyclerHeaderTextView;
    ImageButton startStopImageButton, showInfoImageButton,
            downloadedAppsImageButton, systemAppsImageButton, showAllAppsImageButton, filterSelectedAppsImageButton;

    /**
     * Covers the list until the first background load finishes; it is hidden in that thread's UI
     * callback.
     */
    RelativeLayout progressOverlayLayout;
    private static final int REQUEST_IGNORE_BATTERY_OPTIMIZATIONS = 1;
    /**
     * Request code passed with the POST_NOTIFICATIONS permission request.
     */
    private static final int REQUEST_CODE_POST_NOTIFICATIONS = 2;
    /**
     * Holds one int per package name; a package counts as selected only when its value equals
     * Constants.SELECTED_APP_IN_SHARED_PREFS.
     */
    SharedPreferences sharedPreferencesApps;
    RecyclerView recyclerView;
    SearchView searchView;
    /**
     * Raw PackageManager result, fetched once and reused if the model list has to be rebuilt.
     */
    List<PackageInfo> installedPackages = new ArrayList<>();
    /**
     * Built model list; once non-empty, getInstalledPackages returns this same instance instead of
     * rebuilding.
     */
    ArrayList<AppModel> allInstalledApps = new ArrayList<>();

    /**
     * Shows the explanation dialog; called on first launch and from the info button.
     */
    void firstRunDialog(){

        Dialog dialog = new Dialog(Main2Activity.this);
        dialog.setContentView(R.layout.app_explanation_dialog);

        // Get references to the views in the dialog
        View cancelButton = dialog.findViewById(R.id.cancel_first_run_dialog_button);

        // Set click listeners for the buttons
        cancelButton.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    /**
     * The battery dialog appears only while the system still applies battery optimizations to this
     * app; otherwise nothing happens.
     */
    void checkBatteryPermission(){
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        if (!pm.isIgnoringBatteryOptimizations(getPackageName())) {
            showPermissionDialog();
        }
    }

    /**
     * Keeps only the models whose selected flag is set, reading it from the shared list returned
     * by getInstalledPackages.
     */
    void filterSelectedToClose(AppAdapter installedAppAdapter){
        ArrayList<AppModel>  filteredAppModels = new ArrayList<>();
        for (AppModel app:getInstalledPackages()) {
            if (app.isSelected()) {
                filteredAppModels.add(app);
            }
        }
        installedAppAdapter.setAppModelList(filteredAppModels);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        // Initialize views
        intervalTextView = findViewById(R.id.interval_tv);

        intervalTextView.setOnClickListener(view -> showNumberPicker());

        progressOverlayLayout = findViewById(R.id.progress_overlay);
        // The empty listener consumes taps on the overlay, so rows underneath can't be touched
        // while the list loads.
        progressOverlayLayout.setOnClickListener(view -> {
            // do nothing
        });

        recyclerHeaderTextView = findViewById(R.id.recycler_title);

        sharedPreferencesApps = getSharedPreferences(Constants.SELECTED_APPS_SHARED_PREFS, Context.MODE_PRIVATE);

        SharedPreferences sharedPreferences = getSharedPreferences(Constants.FIRST_TIME_OPEN_SHARED_PREFS, Context.MODE_PRIVATE);
        // A missing key reads as true, so a fresh install shows the dialog once; the stored false
        // then skips it on later launches.
        boolean isFirstTimeOpen = sharedPreferences.getBoolean(Constants.IS_FIRST_TIME_OPEN_SHARED_PREFS, true);

        if (isFirstTimeOpen) {
            // This is the first time the app is opened
            firstRunDialog();

            // Update the SharedPreferences to indicate that the app has been opened before
            sharedPreferences.edit().putBoolean(Constants.IS_FIRST_TIME_OPEN_SHARED_PREFS, false).apply();
        }

        SharedPreferences intervalPreferences = getSharedPreferences(Constants.CONFIG_SHARED_PREFS, Context.MODE_PRIVATE);
        // Falls back to DEFAULT_STOPPING_INTERVAL until the picker has saved a value.
        int interval = intervalPreferences.getInt(Constants.INTERVAL_IN_SHARED_PREFS, Constants.DEFAULT_STOPPING_INTERVAL);
        intervalTextView.setText(getString(R.string.interval_in_minutes, interval));

        runningIndicator = findViewById(R.id.running_indicator);

        startStopImageButton = findViewById(R.id.start_stop_button);
        // With restart and userInitiated both false, this only draws the toggle and indicator to
        // match the actual service state.
        handleServiceEnablingOrDisabling(isMyServiceRunning(), false, false);

        showInfoImageButton = findViewById(R.id.info_first_run_dialog_button);
        showInfoImageButton.setOnClickListener(view -> firstRunDialog());

        LinearLayout startStopLayout = findViewById(R.id.linear_layout_start_stop_button);
        // userInitiated true makes this call a toggle: it stops the service when running and tries
        // to start it when not.
        startStopLayout.setOnClickListener(view -> handleServiceEnablingOrDisabling(isMyServiceRunning(),  false, true));

        recyclerView = findViewById(R.id.recycler_view);

        // Get from cache
        ArrayList<AppModel> appModelArrayList = new ArrayList<>();
        // If the file is missing or unreadable, the exception is logged and the list stays empty
        // until the background load finishes. The unchecked cast expects the list that
        // getInstalledPackages wrote.
        File file = new File(getFilesDir(), "installed_apps.dat");
        try (FileInputStream fileInputStream = new FileInputStream(file);
             ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream)) {
            appModelArrayList = (ArrayList<AppModel>) objectInputStream.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }


        AppAdapter installedAppAdapter = new AppAdapter(appModelArrayList, Main2Activity.this);

        // The list is not focusable until the fresh list arrives in the background thread's
        // callback.
        recyclerView.setFocusable(false);
        recyclerView.setAdapter(installedAppAdapter);

        downloadedAppsImageButton = findViewById(R.id.downloaded_apps_button);
        systemAppsImageButton = findViewById(R.id.system_apps_button);
        showAllAppsImageButton = findViewById(R.id.all_apps_button);
        filterSelectedAppsImageButton = findViewById(R.id.filter_selected_apps_button);

        highlightButton(showAllAppsImageButton);

        // Labels and icons for every package are loaded off the UI thread; only the adapter update
        // and hiding the overlay go through runOnUiThread, since views must be touched there. This
        // call also fills allInstalledApps, so later calls from click handlers reuse it.
        new Thread(() -> {
            ArrayList<AppModel> appModels = getInstalledPackages();
            runOnUiThread(() -> {
                installedAppAdapter.setAppModelList(appModels);
                recyclerView.setFocusable(true);
                progressOverlayLayout.setVisibility(View.GONE);
            });
        }).start();


        searchView = findViewById(R.id.filter_search_view);

        // search_src_text is the SearchView's inner text field; it is looked up directly to set
        // its colors and size.
        TextView searchText = searchView.findViewById(com.google.android.material.R.id.search_src_text);
        searchText.setTextColor(getColor(R.color.button_fill_color));
        searchText.setHintTextColor(getColor(R.color.button_fill_color));
        searchText.setTextSize(16);

        // Gaining focus resets to the full list and the all-apps button, so the query then filters
        // over every app.
        searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // Show all apps when the SearchView gains focus
                recyclerHeaderTextView.setText(R.string.apps_installed_on_your_device);
                installedAppAdapter.setAppModelList(getInstalledPackages());
                highlightButton(showAllAppsImageButton);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView's default behaviour.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // filter recycler view when text is changed
                filter(newText, installedAppAdapter);
                return false;
            }
        });

        // Each filter button also hides the keyboard, since the search box may still hold focus.
        filterSelectedAppsImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterSelectedToClose(installedAppAdapter);
                recyclerHeaderTextView.setText(R.string.selected_apps_header);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                highlightButton((ImageButton) v);
            }
        });


        showAllAppsImageButton.setOnClickListener(v -> {
            installedAppAdapter.setAppModelList(getInstalledPackages());
            recyclerHeaderTextView.setText(R.string.apps_installed_on_your_device);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            highlightButton((ImageButton) v);
        });

        // Downloaded means FLAG_SYSTEM is not set, so this list and the system list split the full
        // list with no overlap.
        downloadedAppsImageButton.setOnClickListener(v -> {
            ArrayList<AppModel>  filteredAppModels = new ArrayList<>();
            for (AppModel app:getInstalledPackages()) {
                if (app.isDownloadedApp()) {
                    filteredAppModels.add(app);
                }
            }
            installedAppAdapter.setAppModelList(filteredAppModels);
            recyclerHeaderTextView.setText(R.string.downloaded_apps_header);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            highlightButton((ImageButton) v);
        });

        systemAppsImageButton.setOnClickListener(v -> {
            ArrayList<AppModel>  filteredAppModels = new ArrayList<>();
            for (AppModel app:getInstalledPackages()) {
                if (app.isSystemApp()) {
                    filteredAppModels.add(app);
                }
            }
            installedAppAdapter.setAppModelList( filteredAppModels);
            recyclerHeaderTextView.setText(R.string.system_applications_header);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            highlightButton((ImageButton) v);
        });
    }

    /**
     * Requests POST_NOTIFICATIONS only if it is not already granted; the request is asynchronous,
     * so the caller carries on without waiting for the answer.
     */
    private void checkNotificationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    REQUEST_CODE_POST_NOTIFICATIONS);
        }
    }

    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.battery_permission);
        builder.setMessage(R.string.battery_permission_explanation);
        // Opens this app's own details page in system settings; a launch failure becomes a generic
        // toast.
        builder.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(Main2Activity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Gives the chosen button full opacity and dims the other three to 0.5; passing a button that
     * is none of the four dims all of them.
     */
    public void highlightButton(ImageButton buttonToHighlight) {
        showAllAppsImageButton.setAlpha(buttonToHighlight == showAllAppsImageButton ? 1.0f : 0.5f);
        downloadedAppsImageButton.setAlpha(buttonToHighlight == downloadedAppsImageButton ? 1.0f : 0.5f);
        systemAppsImageButton.setAlpha(buttonToHighlight == systemAppsImageButton ? 1.0f : 0.5f);
        filterSelectedAppsImageButton.setAlpha(buttonToHighlight == filterSelectedAppsImageButton ? 1.0f : 0.5f);
    }

    /**
     * Matches case-insensitively on the label or the package name as a substring, e.g. "MAPS"
     * matches label "Maps" or package "com.example.maps". An empty query matches every app because
     * every string contains "". When nothing matches, the adapter keeps its current list and a
     * toast names the query.
     */
    void filter(String name, AppAdapter installedAppAdapter) {

        // creating a new array list to filter our data.
        ArrayList<AppModel> filteredlist = new ArrayList<>();

        // running a for loop to compare elements.
        for (AppModel app:getInstalledPackages()) {

            // checking if the entered string matches with any item of our recycler view.
            if (app.getName().toLowerCase().contains(name.toLowerCase()) || (app.getPackages().toLowerCase().contains(name.toLowerCase()))) {
                // if the item is matched we are
                // adding it to our filtered list.
                filteredlist.add(app);
            }
        }
        if (filteredlist.isEmpty()) {
            // if no item is added in filtered list we are
            // displaying a toast message as no data found.
            Toast.makeText(this, getString(R.string.nothing_found_toast, name), Toast.LENGTH_LONG).show();
        } else {
            // at last we are passing that filtered
            // list to our adapter class.
            installedAppAdapter.filterList(filteredlist);
        }
    }

    /**
     * Returns the cached list whenever it is non-empty, so labels, icons and selected flags come
     * from the first build. Only when the cache is still empty does it build models from the
     * package list, sort them, write them to the cache file and store them.
     */
    private ArrayList<AppModel> getInstalledPackages() {
        if (!allInstalledApps.isEmpty()) {
            return allInstalledApps;
        }
        ArrayList<AppModel> appModels = new ArrayList<>();

        if (installedPackages.isEmpty()) {
            // Flags of 0 ask for no optional data; only applicationInfo fields are read below.
            installedPackages = getPackageManager().getInstalledPackages(0);
        }

        for (PackageInfo packInfo : installedPackages) {
            // This app's own package is left out, so it can never be listed or selected.
            if (!packInfo.applicationInfo.packageName.equals(getPackageName())){
                String name = packInfo.applicationInfo.loadLabel(getPackageManager()).toString();
                Drawable icon = packInfo.applicationInfo.loadIcon(getPackageManager());
                String packages = packInfo.applicationInfo.packageName;
                // Both flags derive from FLAG_SYSTEM, so exactly one of them is true for each
                // model.
                boolean isSystemApp = (packInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                boolean isDownloadedApp = (packInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
                // A package with no stored entry reads 0 and counts as not selected.
                boolean isSelected = sharedPreferencesApps.getInt(packInfo.packageName, 0) == Constants.SELECTED_APP_IN_SHARED_PREFS;


                // Create an instance of AppModel and add it to the list
                AppModel appModel = new AppModel(name, icon, packages, isSelected, isSystemApp, isDownloadedApp);
                appModels.add(appModel);
            }
        }

        // Sort the installed packages alphabetically by name
        appModels.sort(Comparator.comparing(AppModel::getName));

        // Writes the sorted list to the file that onCreate reads on the next start; a write
        // failure is only logged and the in-memory list is still used.
        try {
            // Cache the list for the next start
            File file = new File( getFilesDir(), "installed_apps.dat");
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(appModels);
            objectOutputStream.close();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Kept after the write attempt, so later calls return this instance without rebuilding.
        allInstalledApps = appModels;

        return appModels;
        }

    /**
     * Walks the running-service entries and returns true on the first whose class name equals
     * AppStopperService's.
     */
    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (AppStopperService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void showNumberPicker() {
        final Dialog numberPickerDialog = new Dialog(Main2Activity.this);
        numberPickerDialog.setTitle(R.string.number_picker_title_dialog);
        numberPickerDialog.setContentView(R.layout.dialog_number_picker);
        final NumberPicker numberPickerInDialog = numberPickerDialog.findViewById(R.id.number_picker_interval);

        // Values run from 1 to 180 minutes, and the wheel wraps from 180 back to 1.
        numberPickerInDialog.setMaxValue(180);
        numberPickerInDialog.setMinValue(1);
        numberPickerInDialog.setWrapSelectorWheel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            numberPickerInDialog.setTextColor(getResources().getColor(R.color.checkbox_color));
        }
        // Get the saved interval and set it as the value of the NumberPicker
        SharedPreferences sharedPreferences = getSharedPreferences(Constants.CONFIG_SHARED_PREFS, Context.MODE_PRIVATE);
        int savedInterval = sharedPreferences.getInt(Constants.INTERVAL_IN_SHARED_PREFS, Constants.DEFAULT_STOPPING_INTERVAL);
        numberPickerInDialog.setValue(savedInterval);

        // Runs on every dismissal, including the cancel button. Each time, the picker's current
        // value is shown, saved, copied to AppStopperService.interval and applied by a restart if
        // the service runs. commit writes synchronously before that restart.
        numberPickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                intervalTextView.setText(getString(R.string.interval_in_minutes,  numberPickerInDialog.getValue()));

                // Store selected interval in shared preferences for future use
                getSharedPreferences(Constants.CONFIG_SHARED_PREFS, Context.MODE_PRIVATE).edit()
                        .putInt(Constants.INTERVAL_IN_SHARED_PREFS, numberPickerInDialog.getValue()).commit();

                // Set AppStopperService.interval to the selected value
                AppStopperService.interval = numberPickerInDialog.getValue();

                handleServiceEnablingOrDisabling(isMyServiceRunning(), true, false);
            }
        });

        // Set up cancel button
        ImageButton cancelbtn = numberPickerDialog.findViewById(R.id.cancel_setting_interval_dialog_button);
        cancelbtn.setOnClickListener(view -> numberPickerDialog.dismiss());

        numberPickerDialog.show();
    }

    /**
     * Traced cases: running and userInitiated stops the service and shows off; running and restart
     * stops then starts it so the new interval takes effect, then shows on; running with neither
     * only shows on. Not running and userInitiated starts it only when a selection entry exists,
     * otherwise it toasts; not running otherwise only shows off.
     */
    public void handleServiceEnablingOrDisabling(boolean isServiceRunning, boolean restart, boolean userInitiated) {
        Intent intent = new Intent(Main2Activity.this, AppStopperService.class);

        if (isServiceRunning) {
            if (userInitiated) {
                // Stop the service if it is running and the user has manually pressed the button
                stopService(intent);
                startStopImageButton.setImageResource(R.drawable.ic_toggle_off);
                runningIndicator.setText(R.string.off_indicator);
            } else {
                if (restart) {
                    // Stop and start the service if it is running and the AppStopperService.interval has been changed
                    stopService(intent);
                    startService(intent);
                }
                // Update the UI elements
                startStopImageButton.setImageResource(R.drawable.ic_toggle_on);
                runningIndicator.setText(R.string.on_indicator);
            }
        } else {
            if (userInitiated) {
                // Counts every stored key whatever its value, not only entries equal to the
                // selected constant.
                int packagesToClose = getSharedPreferences(Constants.SELECTED_APPS_SHARED_PREFS, Context.MODE_PRIVATE).getAll().size();

                // Check if the list of packages to close is empty and notify the user if it is
                if (packagesToClose == 0) {
                    Toast.makeText(Main2Activity.this, R.string.nothing_selected, Toast.LENGTH_SHORT).show();
                } else {
                    // Both checks only request or prompt; the service is started right after,
                    // whether or not the user grants anything.
                    checkNotificationPermission();
                    checkBatteryPermission();
                    // Update the UI elements and start the service if it is not running
                    startService(intent);
                    startStopImageButton.setImageResource(R.drawable.ic_toggle_on);
                    runningIndicator.setText(R.string.on_indicator);
                }
            } else {
                // Update the UI elements if the service is not running
                startStopImageButton.setImageResource(R.drawable.ic_toggle_off);
                runningIndicator.setText(R.string.off_indicator);
            }
        }
    }
}
