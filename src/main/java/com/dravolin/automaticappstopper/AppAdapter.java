/*
 * Binds the installed-app list in a RecyclerView: each row shows an app's name, icon and package
 * and has a checkbox that marks the app for stopping. Toggling the checkbox writes the package
 * into the selected-apps SharedPreferences file, updates the model's selected flag and edits
 * AppStopperService's static map in place, so a running service uses the change on its next pass
 * without rereading preferences. Other row controls open the system app-details screen, an info
 * dialog with copy and share buttons, or DetailsActivity. filterList and setAppModelList swap the
 * backing list and redraw every row.
 */
package com.dravolin.automaticappstopper;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class AppAdapter extends RecyclerView.Adapter<AppAdapter.ViewHolder> {
    /**
     * In the selected-apps file a key exists, with value SELECTED_APP_IN_SHARED_PREFS, only for a
     * package marked for stopping; unchecking removes the key instead of storing a false value.
     */
    SharedPreferences sharedPreferences;
    private List<AppModel> appModelList;
    private Context context;

    public AppAdapter(List<AppModel> appModelList, Context context) {
        this.appModelList = appModelList;
        this.context = context;

        sharedPreferences = context.getSharedPreferences(Constants.SELECTED_APPS_SHARED_PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.appNameTxt.setText(appModelList.get(position).getName());

        final Drawable appIcon = appModelList.get(position).getIcon();
        // A null icon leaves the ImageView showing whatever it already had.
        if (appIcon != null) {
            holder.appIcon.setImageDrawable(appIcon);
        }

        holder.appPackageNameTxt.setText(appModelList.get(position).getPackages());
        // The listener is attached before setChecked below, so that programmatic check also fires
        // it; the isPressed guard lets only a user tap write preferences and the service map.
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (isChecked) {
                    editor.putInt(appModelList.get(position).getPackages(), Constants.SELECTED_APP_IN_SHARED_PREFS);
                    appModelList.get(position).setSelected(true);
                    // Add to the list to close
                    try {
                        // The static map stays null until the service's first pass loads it, so
                        // this put can throw then and the catch ignores it; the preference write
                        // still records the choice, and the service loads it from the file later.
                        AppStopperService.mapOfProcessesToClose.put(appModelList.get(position).getPackages(), Constants.SELECTED_APP_IN_SHARED_PREFS);
                    } catch (Exception ex) {
                    }
                } else {
                    editor.remove(appModelList.get(position).getPackages());
                    appModelList.get(position).setSelected(false);
                    // Remove from the list to close
                    try {
                        AppStopperService.mapOfProcessesToClose.remove(appModelList.get(position).getPackages());
                    } catch (Exception ex) {
                    }
                }
                // commit writes synchronously on the calling thread, so the file holds the choice
                // before the listener returns.
                editor.commit();
            }
        });

        // This is the value displayed to the user, based on whether we are stopping the app
        boolean selected = appModelList.get(position).isSelected();
        holder.checkBox.setChecked(selected);

        holder.settingsButton.setOnClickListener(view -> {
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The "package:" scheme URI names the app whose system details page opens; if
                // starting it fails, a generic toast is shown.
                intent.setData(Uri.parse("package:" + appModelList.get(position).getPackages()));
                context.startActivity(intent);
            } catch (Exception ex) {
                Toast.makeText(holder.itemView.getContext(), context.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });

        holder.infoIcon.setOnClickListener(view -> {
            // A new dialog is built on every tap. The copy and share buttons take the TextViews'
            // displayed text, which is the apps_name and packages_name formatted strings, not the
            // raw model values.
            Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.app_info_dialog);

            View button = dialog.findViewById(R.id.cancel_app_info_dialog_button);
            button.setOnClickListener(view1 -> dialog.dismiss());

            TextView appNameTv = dialog.findViewById(R.id.app_info_dialog_details_app_name);
            appNameTv.setText(context.getString(R.string.apps_name, appModelList.get(position).getName()));

            TextView appPackageNameTv = dialog.findViewById(R.id.app_info_dialog_details_package_name);
            appPackageNameTv.setText(context.getString(R.string.packages_name, appModelList.get(position).getPackages()));

            ImageView appIconIv = dialog.findViewById(R.id.app_info_dialog_details_app_icon);
            appIconIv.setImageDrawable(appModelList.get(position).getIcon());

            dialog.show();

            Button copyPackageName = dialog.findViewById(R.id.copyPackageNameButton);
            copyPackageName.setOnClickListener(view12 -> {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("packageName", appPackageNameTv.getText().toString());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, context.getString(R.string.copied_to_clipboard, clipboard.getPrimaryClip().getItemAt(0).getText().toString()), Toast.LENGTH_SHORT).show();
            });

            Button copyAppName = dialog.findViewById(R.id.copyAppNameButton);
            copyAppName.setOnClickListener(view13 -> {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("appName", appNameTv.getText().toString());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, context.getString(R.string.copied_to_clipboard, clipboard.getPrimaryClip().getItemAt(0).getText().toString()), Toast.LENGTH_SHORT).show();
            });

            Button shareAppName = dialog.findViewById(R.id.shareAppNameButton);
            shareAppName.setOnClickListener(v -> {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, appNameTv.getText());
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "appNameTv");

                // resolveActivity checks that some app accepts a plain-text ACTION_SEND before the
                // chooser opens, which avoids an ActivityNotFoundException; otherwise a toast is
                // shown.
                if (sendIntent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_via)));
                } else {
                    Toast.makeText(context, context.getString(R.string.no_app_found), Toast.LENGTH_SHORT).show();
                }
            });

            Button sharePackageName = dialog.findViewById(R.id.sharePackageNameButton);
            sharePackageName.setOnClickListener(v -> {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, appPackageNameTv.getText());
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "packageNameTv");

                if (sendIntent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(Intent.createChooser(sendIntent, "Share via"));
                } else {
                    Toast.makeText(context, context.getString(R.string.no_app_found), Toast.LENGTH_SHORT).show();
                }
            });

        });

        // A tap on the row opens DetailsActivity, passing the package and app name under the keys
        // defined in Constants.
        holder.itemView.setOnClickListener(v -> {
            try {
                Intent intent = new Intent(context, DetailsActivity.class);

                intent.putExtra(Constants.PACKAGE_NAME_KEY, appModelList.get(position).getPackages());
                intent.putExtra(Constants.APP_NAME_KEY, appModelList.get(position).getName());
                context.startActivity(intent);
            } catch (Exception ex) {
                Toast.makeText(holder.itemView.getContext(), context.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Keeps a reference to the given list without copying it and redraws all rows; the list passed
     * to the constructor is not changed.
     */
    public void filterList(ArrayList<AppModel> filteredList) {
        appModelList = filteredList;
        notifyDataSetChanged();
    }

    public void setAppModelList(List<AppModel> appModelList) {
        this.appModelList = appModelList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return appModelList.size();
    }

    @Override
    public long getItemId(int position) {
        // IDs are positions, so an ID does not follow an app when the list is filtered or
        // replaced.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so onCreateViewHolder gets a distinct viewType per
        // row and a holder is reused only at the same position index.
        return position;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.installed_app_list_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Looks up the row's views once per inflated row so binding does not repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView appNameTxt, appPackageNameTxt;
        CheckBox checkBox;
        ImageView infoIcon, settingsButton, appIcon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            appNameTxt = itemView.findViewById(R.id.list_app_name);
            appPackageNameTxt = itemView.findViewById(R.id.app_package);
            appIcon = itemView.findViewById(R.id.app_icon);
            checkBox = itemView.findViewById(R.id.checkBox);
            infoIcon = itemView.findViewById(R.id.imageViewInfo);
            settingsButton = itemView.findViewById(R.id.imageViewSettings);
        }
    }
}
