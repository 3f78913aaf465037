package com.dravolin.automaticappstopper;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        StandInDevice.installApps();
    }

    static List<String> listedPackages(Main2Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> packages = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            packages.add(((TextView) list.getChildAt(i).findViewById(R.id.app_package)).getText().toString());
        }
        return packages;
    }

    @Test
    public void launcherOpensTheInstalledAppsSortedByLabelWithoutThisApp() throws Exception {
        Main2Activity activity = StandInDevice.launch().get();

        assertEquals(Arrays.asList(StandInDevice.BIKE_MAP, StandInDevice.CLOCK, StandInDevice.NOTES),
                listedPackages(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.progress_overlay).getVisibility());
    }
}
