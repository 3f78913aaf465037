/*
 * Manual runner rather than a check. It installs the three apps, launches the main screen, prints
 * its header, status line and rows, then draws the window into a bitmap and writes it as a PNG.
 * Nothing is asserted; the output is for a person to read.
 */
package com.dravolin.automaticappstopper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app on the stand-in device as a launcher does, prints what the main screen shows and
 * saves a screenshot to target/main-screen.png. Not part of the test run; see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        StandInDevice.installApps();
        Main2Activity activity = StandInDevice.launch().get();

        System.out.println(activity.recyclerHeaderTextView.getText());
        System.out.println("Stopping: " + activity.runningIndicator.getText() + "   " + activity.intervalTextView.getText());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Only rows laid out by setup appear here, because this runner does not force a layout as
        // the tests do.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + ((TextView) row.findViewById(R.id.list_app_name)).getText()
                    + "  (" + ((TextView) row.findViewById(R.id.app_package)).getText() + ")");
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so it matches the window Robolectric
        // gave the activity.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory of the test run, and the target
        // directory must already exist.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
