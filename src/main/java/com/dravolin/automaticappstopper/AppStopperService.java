/*
 * Runs as a foreground service that, every interval minutes, asks ActivityManager to kill the
 * background processes of each package marked for stopping. onCreate posts the foreground
 * notification and schedules the first pass one second later, and each pass then reposts itself on
 * the handler. The package map and the interval are static: AppAdapter edits the map in place,
 * stopProcesses loads it from the selected-apps preferences while it is still null, and
 * onStartCommand sets the interval from the config preferences.
 */
package com.dravolin.automaticappstopper;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.util.Iterator;
import java.util.Map;

public class AppStopperService extends Service {
    // The map of apps to close
    public static Map<String, Integer> mapOfProcessesToClose;
    /**
     * Minutes between passes, read again each time a pass reschedules; onStartCommand sets it from
     * the config file and falls back to DEFAULT_STOPPING_INTERVAL when nothing is saved.
     */
    public static int interval;
    // Runs the stopping passes on the main looper; onDestroy removes them.
    private final Handler handler = new Handler();

    public AppStopperService() {}

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startMyOwnForeground();
        closeSelectedProcesses(getApplicationContext());
    }

    private void startMyOwnForeground() {
        // The channel ID comes from a string resource and uses IMPORTANCE_NONE; the notification
        // opens Main2Activity, and CLEAR_TOP with SINGLE_TOP reuse an instance already at the top.
        String NOTIFICATION_CHANNEL_ID = getString(R.string.package_name);
        String channelName = "CameraAndGalleryStopper";
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Intent notificationIntent = new Intent(getApplicationContext(), Main2Activity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The request code is the current time in milliseconds truncated to int.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(getApplicationContext(), (int) System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.ic_checkbox_checked)
                .setContentTitle(getString(R.string.notification_title))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setContentIntent(pendingIntent)
                .build();
        // Enters the foreground with notification ID 2, in onCreate and before any pass runs.
        startForeground(2, notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Switching stopping off, or restarting with a new interval, ends this service's passes.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {
        super.onStartCommand(intent, flags, startid);
        final SharedPreferences configPrefs = getSharedPreferences(Constants.CONFIG_SHARED_PREFS, MODE_PRIVATE);
        interval = configPrefs.getInt(Constants.INTERVAL_IN_SHARED_PREFS, Constants.DEFAULT_STOPPING_INTERVAL);
        Toast.makeText(getApplicationContext(), getString(R.string.start_service_toast, interval), Toast.LENGTH_LONG).show();
        // START_STICKY asks the system to recreate the service after it is killed; the intent may
        // then be null, which does not matter here because it is not read.
        return START_STICKY;
    }

    public void closeSelectedProcesses(Context context) {
        // The first pass runs 1000 ms after onCreate, and each run reposts the same Runnable; e.g.
        // an interval of 5 gives 5 * 60 * 1000 = 300000 ms between passes.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                stopProcesses(context);
                // runs every interval number of minutes
                handler.postDelayed(this, interval * 60 * 1000);
            }
        }, 1000); // time starts on service start
    }


    public void stopProcesses(Context context) {
        if(mapOfProcessesToClose == null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.SELECTED_APPS_SHARED_PREFS, MODE_PRIVATE);
            try {
                // getAll returns every entry of the selected-apps file keyed by package name; only
                // the keys are used below.
                mapOfProcessesToClose = (Map<String, Integer>) sharedPreferences.getAll();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // An empty selection shows a toast and skips killing on that pass, while the Runnable's
        // repost keeps the schedule running.
        if (mapOfProcessesToClose.isEmpty()) {
            Toast.makeText(context, R.string.no_apps_selected_service, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // A failure for any package, such as a SecurityException without the kill-background
            // permission, ends the whole loop with a single toast because the catch sits outside
            // it.
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            Iterator<Map.Entry<String, Integer>> iterator = mapOfProcessesToClose.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Integer> data = iterator.next();
                manager.killBackgroundProcesses(data.getKey());
            }
        } catch (Exception ex) {
            Toast.makeText(context, R.string.failed_to_close, Toast.LENGTH_LONG).show();
        }
    }
}
