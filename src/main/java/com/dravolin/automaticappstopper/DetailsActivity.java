/*
 * Reads a package name and an app label from the starting intent, then shows them with the
 * package's icon and lists every activity the package declares, each with its exported flag,
 * through ActivitiesArrayAdapter. All work happens in onCreate. It looks the package up through
 * PackageManager, then wires click handlers. These copy text to the clipboard, open the system
 * app-details screen, or open a dialog where the same name and package can be copied or shared
 * through a chooser. If the package lookup fails, the icon is left unset and a toast reports that
 * no activities were found.
 */
package com.dravolin.automaticappstopper;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Shows one package's name, icon and declared activities, taken from the PACKAGE_NAME_KEY and
 * APP_NAME_KEY extras of the starting intent.
 */
public class DetailsActivity extends AppCompatActivity {

    /**
     * Tapping this image opens the info dialog built at the end of onCreate.
     */
    ImageView appInfoIv;
    TextView appNameTv;
    TextView packageNameTv;
    ImageView appImageView;

    /**
     * Tapping this opens the system settings screen for the shown package.
     */
    ImageView appSettingsDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        // Both values are locals captured by the click lambdas below, so they stay fixed for the
        // life of this screen.
        String packageName = getIntent().getStringExtra(Constants.PACKAGE_NAME_KEY);
        String appName = getIntent().getStringExtra(Constants.APP_NAME_KEY);

        // Hide ActionBar
        Objects.requireNonNull(getSupportActionBar()).hide();

        // Initialize views
        appInfoIv = findViewById(R.id.imageViewCopyInfo);
        appNameTv = findViewById(R.id.activity_app_name);
        packageNameTv = findViewById(R.id.activity_title);
        ListView activitiesListView = findViewById(R.id.activities_list_view);

        // Initialize ImageView
        appImageView = findViewById(R.id.app_image_view);

        // Set the app name and package name based on the arguments
        packageNameTv.setText(getString(R.string.details_package_name, packageName));

        // Copies the text shown in the view, which is the formatted details_package_name string
        // rather than the bare package name, then reads the clip back to show it in the toast.
        packageNameTv.setOnClickListener(view -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("packageName", packageNameTv.getText().toString()));
            Toast.makeText(DetailsActivity.this, getString(R.string.copied_to_clipboard, clipboard.getPrimaryClip().getItemAt(0).getText().toString()), Toast.LENGTH_SHORT).show();
        });


        // Unlike the package-name handler, this copies the raw appName extra rather than the
        // view's formatted text.
        appNameTv.setOnClickListener(view -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("appName", appName));
            Toast.makeText(DetailsActivity.this, getString(R.string.copied_to_clipboard, clipboard.getPrimaryClip().getItemAt(0).getText().toString()), Toast.LENGTH_SHORT).show();
        });

        appNameTv.setText(getString(R.string.screens_details, appName));

        appSettingsDetails = findViewById(R.id.imageViewSettingsDetails);

        appSettingsDetails.setOnClickListener(view -> {

            // Any exception while launching the settings intent, such as no activity handling it,
            // becomes a generic toast instead of a crash.
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The settings screen is addressed by a "package:" URI, e.g. package
                // com.example.app becomes "package:com.example.app".
                intent.setData(Uri.parse("package:" + packageName));
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(DetailsActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });

        PackageManager pm = getPackageManager();

        // Get app icon and package information
        PackageInfo packageInfo = null;
        Drawable icon = null;

        // Two lookups are made: GET_ACTIVITIES fills packageInfo.activities for the list, and a
        // second lookup supplies applicationInfo for the icon. If the first one throws, neither
        // value is set, both stay null, and the code below skips them.
        try {
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            icon = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA).applicationInfo.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Get activity list
        ActivityInfo[] activityInfoArray = packageInfo != null ? packageInfo.activities : null;

        // Create visible activity list with boolean declared as isExported
        List<Pair<String, Boolean>> visibleActivities = new ArrayList<>();
        List<Pair<String, Boolean>> activities = new ArrayList<>();

        if (activityInfoArray != null) {
            for (ActivityInfo activityInfo : activityInfoArray) {
                // Each entry pairs the activity's class name with whether other apps may start it;
                // the adapter also receives the package name.
                visibleActivities.add(new Pair<>(activityInfo.name, activityInfo.exported));
            }

            // Set up ActivitiesArrayAdapter
            ActivitiesArrayAdapter activitiesArrayAdapter = new ActivitiesArrayAdapter(this, visibleActivities, packageName);
            activitiesListView.setAdapter(activitiesArrayAdapter);
        } else {
            Toast.makeText(this, getString(R.string.no_activities_found), Toast.LENGTH_SHORT).show();
        }// Display message if activityInfoArray is null


        // Set app icon in ImageView
        if (icon != null) {
            appImageView.setImageDrawable(icon);
        }

        // icon is assigned inside the try block, so it is not effectively final; this copy lets
        // the dialog lambda capture it.
        Drawable finalIcon = icon;
        appInfoIv.setOnClickListener(v -> {
            //Show custom dialog with app details...
            Dialog dialog = new Dialog(DetailsActivity.this);
            dialog.setContentView(R.layout.app_info_dialog);

            // Get references to the views in the dialog
            View cancelButton = dialog.findViewById(R.id.cancel_app_info_dialog_button);

            // Set click listeners for the buttons
            cancelButton.setOnClickListener(v1 -> dialog.dismiss());

            // These locals shadow the fields of the same names, so the copy and share buttons
            // below read the dialog's formatted texts, not the screen's views.
            TextView appNameTv = dialog.findViewById(R.id.app_info_dialog_details_app_name);
            appNameTv.setText(getString(R.string.apps_name, appName));

            TextView packageNameTv = dialog.findViewById(R.id.app_info_dialog_details_package_name);
            packageNameTv.setText(getString(R.string.packages_name, packageName));

            ImageView appIconIv = dialog.findViewById(R.id.app_info_dialog_details_app_icon);
            if (finalIcon != null) {
                appIconIv.setImageDrawable(finalIcon);
            }

            dialog.show();

            Button copyPackageNameButton = dialog.findViewById(R.id.copyPackageNameButton);
            copyPackageNameButton.setOnClickListener(view -> {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("packageName", packageNameTv.getText().toString()));
                Toast.makeText(DetailsActivity.this, getString(R.string.copied_to_clipboard, clipboard.getPrimaryClip().getItemAt(0).getText().toString()), Toast.LENGTH_SHORT).show();
            });

            Button copyAppNameButton = dialog.findViewById(R.id.copyAppNameButton);
            copyAppNameButton.setOnClickListener(view -> {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the dialog's formatted apps_name text, not the bare appName extra used by
                // the screen's own handler.
                clipboard.setPrimaryClip(ClipData.newPlainText("appName", appNameTv.getText().toString()));
                Toast.makeText(DetailsActivity.this, getString(R.string.copied_to_clipboard, clipboard.getPrimaryClip().getItemAt(0).getText().toString()), Toast.LENGTH_SHORT).show();
            });

            Button shareAppNameButton = dialog.findViewById(R.id.shareAppNameButton);
            shareAppNameButton.setOnClickListener(view -> {
                Intent shareAppNameIntent = new Intent(Intent.ACTION_SEND);
                shareAppNameIntent.setType("text/plain");
                // The shared text is the dialog's formatted label; the subject is a fixed literal.
                shareAppNameIntent.putExtra(Intent.EXTRA_TEXT, appNameTv.getText());
                shareAppNameIntent.putExtra(Intent.EXTRA_SUBJECT, "appNameTv");
                // resolveActivity returns null when no installed app accepts a text/plain
                // ACTION_SEND, and then a toast is shown instead of the chooser.
                if (shareAppNameIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(Intent.createChooser(shareAppNameIntent, getString(R.string.share_via)));
                } else {
                    Toast.makeText(DetailsActivity.this, getString(R.string.no_app_found), Toast.LENGTH_SHORT).show();
                }
            });

            Button sharePackageNameButton = dialog.findViewById(R.id.sharePackageNameButton);
            sharePackageNameButton.setOnClickListener(view -> {
                Intent sharePackageNameIntent = new Intent(Intent.ACTION_SEND);
                sharePackageNameIntent.setType("text/plain");
                sharePackageNameIntent.putExtra(Intent.EXTRA_TEXT, packageNameTv.getText());
                sharePackageNameIntent.putExtra(Intent.EXTRA_SUBJECT, "packageNameTv");
                // Same resolve check as the app-name share, applied to the formatted package-name
                // text.
                if (sharePackageNameIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(Intent.createChooser(sharePackageNameIntent, "Share via"));
                } else {
                    Toast.makeText(DetailsActivity.this, getString(R.string.no_app_found), Toast.LENGTH_SHORT).show();
                }
            });
        });
    }
}
