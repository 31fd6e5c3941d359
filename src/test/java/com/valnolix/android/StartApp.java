package com.valnolix.android;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.fligallery.android.R;
import com.valnolix.android.ui.MainActivity;
import com.valnolix.android.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/**
 * Starts the app in Robolectric as Android does (FliApplication, then MainActivity), with the
 * plugin folders named by -Dplugins (comma-separated) installed first, and prints what the main
 * screen shows. No test: the default test run leaves it out. See the README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        for (String folder : System.getProperty("plugins", "example").split(",")) {
            File source = new File(folder.trim());
            File target = new File(FileUtils.getPluginsDir(), source.getName());
            target.mkdirs();
            for (File file : source.listFiles()) {
                Files.copy(file.toPath(), new File(target, file.getName()).toPath());
            }
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.loaded(activity);
        ListView drawer = activity.getDrawerFragment().getListView();
        System.out.println("Drawer:");
        for (int i = 0; i < drawer.getCount(); i++) {
            System.out.println("  " + drawer.getItemAtPosition(i));
        }
        ViewPager pager = activity.findViewById(R.id.viewpager);
        System.out.println("Pages: " + pager.getAdapter().getCount());
        if (pager.getAdapter().getCount() > 0) {
            System.out.println("Current page " + pager.getCurrentItem() + ": "
                    + TestSupport.shown(activity).get(pager.getCurrentItem()));
        }
    }
}
