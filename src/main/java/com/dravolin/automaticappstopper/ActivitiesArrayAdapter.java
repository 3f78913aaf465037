/*
 * Lists one app's activities, each a pair of the full activity class name and whether the row
 * counts as launchable, and gives each row a tap-to-launch action plus a popup menu to copy the
 * full name or pin a home-screen shortcut. getView binds a row: it derives the short label from
 * the class name and wires both listeners. The shortcut path loads the activity's icon through
 * PackageManager and passes it to getIconFromDrawable, which turns it into an Icon for the
 * shortcut.
 */
package com.dravolin.automaticappstopper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.graphics.drawable.LayerDrawable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.pm.ShortcutManagerCompat;

import java.util.List;

public class ActivitiesArrayAdapter extends ArrayAdapter<Pair<String, Boolean>> {

    private Context context;
    /**
     * The same list is handed to the superclass; getCount and getItem read it directly. In each
     * pair, first is the fully qualified class name and second decides the launch icon and whether
     * a tap tries to start the activity.
     */
    private List<Pair<String, Boolean>> items;
    /**
     * Package that owns every listed activity; it is joined with each class name to build the
     * ComponentName used for launching, icon lookup and the shortcut intent.
     */
    private String packageName;

    public ActivitiesArrayAdapter(Context context, List<Pair<String, Boolean>> items, String packageName) {
        super(context, 0, items);
        this.context = context;
        this.items = items;
        this.packageName = packageName;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Pair<String, Boolean> getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered; a reused view has its listeners
        // replaced below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_list_item, parent, false);
        }

        Pair<String, Boolean> item = getItem(position);

        TextView activityTextView = convertView.findViewById(R.id.activityTv);
        ImageView overflowIcon = convertView.findViewById(R.id.overflow_icon);
        ImageView runnableIcon = convertView.findViewById(R.id.runnable_iv);

        // split takes a regex, so the dot is escaped; the last segment becomes the label, e.g.
        // "a.b.SettingsActivity" gives "SettingsActivity", and a name with no dot is used whole.
        String[] splitArray = item.first.split("\\.");
        final String shortName = splitArray[splitArray.length - 1];

        activityTextView.setText(shortName);

        if(item.second){
            runnableIcon.setImageResource(R.drawable.ic_launchable);
        } else {
            runnableIcon.setImageResource(R.drawable.ic_not_launchable);
        }

        // A tap launches by explicit component only when the row is marked launchable; the system
        // can still refuse to start it, and the catch turns that into a toast instead of a crash.
        activityTextView.setOnClickListener(v -> {
            if (item.second) {
                try {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(packageName, item.first));
                    context.startActivity(intent);
                } catch (Exception ex) {
                    Toast.makeText(context, R.string.cant_launch_this_activity, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, R.string.non_exported_acyivity_toast, Toast.LENGTH_SHORT).show();
            }
        });

        overflowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is anchored to the tapped overflow icon and rebuilt on every tap.
                PopupMenu menu = new PopupMenu(getContext(), view);
                menu.inflate(R.menu.activity_item_menu);

                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.action_copy_name:
                                // Copies the full class name rather than the short label, then
                                // reads the clip back from the clipboard to show it in the toast.
                                ClipboardManager clipboard = (ClipboardManager) context
                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("fullActivityName", item.first);
                                clipboard.setPrimaryClip(clip);
                                Toast.makeText(context, context.getString(R.string.copied_to_clipboard,
                                        clipboard.getPrimaryClip().getItemAt(0).getText().toString()), Toast.LENGTH_SHORT).show();
                                break;
                            case R.id.action_create_shortcut:
                                try {
                                    // Pinning is attempted only when the launcher supports pinned
                                    // shortcuts; otherwise a toast says it is unavailable.
                                    if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
                                        PackageManager pm = context.getPackageManager();
                                        // getActivityInfo throws NameNotFoundException if the
                                        // class is not in the package; that, and any failure while
                                        // building the icon, lands in the catch below and shows
                                        // the class_not_found toast.
                                        ActivityInfo activityInfo = pm.getActivityInfo(new ComponentName(packageName, item.first), 0);
                                        Drawable drawable = activityInfo.loadIcon(pm);
                                        Icon icon = getIconFromDrawable(drawable);

                                        // The shortcut ID is the full class name, so pinning the
                                        // same activity again reuses that ID; the intent targets
                                        // the component explicitly with ACTION_MAIN, and the label
                                        // is the short name.
                                        ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(context, item.first)
                                                .setIcon(icon)
                                                .setShortLabel(shortName)
                                                .setIntent(new Intent()
                                                        .setComponent(new ComponentName(packageName, item.first))
                                                        .setAction(Intent.ACTION_MAIN))
                                                .build();

                                        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
                                        // No callback intent is passed, so the app is not told
                                        // whether the user accepted; the toast only reports that
                                        // the request was made.
                                        shortcutManager.requestPinShortcut(shortcutInfo, null);
                                        Toast.makeText(context, R.string.creating_shortcuts, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(context, R.string.unavailable_creating_shortcuts, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(context, R.string.class_not_found, Toast.LENGTH_SHORT).show();
                                }
                                break;
                            default:
                                // Unknown menu items return false so the click is not consumed.
                                return false;
                        }
                        return true;
                    }

                });

                menu.show();
            }

        });

        // Every bind, recycled or not, starts the row one parent width to the right and slides it
        // into place over 500 ms with ease-in-out motion.
        convertView.setTranslationX(parent.getWidth());
        convertView.animate()
                .translationX(0)
                .setDuration(500)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
        return convertView;
    }

    /**
     * Turns a loaded icon into an Icon by drawing it into a new ARGB_8888 bitmap at its intrinsic
     * size, unless it already wraps a bitmap. Bitmap.createBitmap rejects non-positive sizes, so a
     * drawable reporting -1 as intrinsic width makes this throw, and the shortcut handler's catch
     * shows a toast.
     */
    private Icon getIconFromDrawable(Drawable drawable) {
        if (drawable instanceof AdaptiveIconDrawable) {
            // Android Oreo+
            AdaptiveIconDrawable adaptiveIconDrawable = (AdaptiveIconDrawable) drawable;
            Drawable[] layers = new Drawable[]{
                    adaptiveIconDrawable.getBackground(),
                    adaptiveIconDrawable.getForeground()
            };

            // Background and foreground are stacked in that order and flattened into one bitmap,
            // which is wrapped as an adaptive bitmap so the launcher applies its own mask shape.
            LayerDrawable layerDrawable = new LayerDrawable(layers);
            Bitmap bitmap = Bitmap.createBitmap(layerDrawable.getIntrinsicWidth(), layerDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            layerDrawable.draw(canvas);
            return Icon.createWithAdaptiveBitmap(bitmap);
        } else if (drawable instanceof BitmapDrawable) {
            // A BitmapDrawable's own bitmap is used as is, without redrawing.
            return Icon.createWithBitmap(((BitmapDrawable) drawable).getBitmap());
        } else {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return Icon.createWithBitmap(bitmap);
        }
    }


}
