package com.valnolix.android;

import static com.valnolix.android.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import androlua.LuaManager;

import com.fligallery.android.R;
import com.valnolix.android.ui.MainActivity;
import com.valnolix.android.utils.Constants;
import com.valnolix.android.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

/** The app as Android starts it: FliApplication, then MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private String base;

    @Before
    public void setUp() throws Exception {
        base = server();
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void choose(MainActivity activity, String name) {
        ListView list = activity.getDrawerFragment().getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void startsAndChoosesASource() throws Exception {
        plugin("a", "Alpha", batches(base + "/a/"));
        plugin("b", "Beta", batches(base + "/b/"));
        MainActivity activity = start();
        assertTrue(new File(LuaManager.getInstance().getLuaExtDir(), "lua").isDirectory());
        ListView drawer = activity.getDrawerFragment().getListView();
        assertEquals(2, drawer.getCount());
        String first = activity.getDrawerFragment().getLastPlugin().getId();
        loaded(activity);
        assertEquals(base + "/" + first + "/1.png", shown(activity).get(0));
        assertEquals(20, ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());

        String other = first.equals("a") ? "b" : "a";
        choose(activity, other.equals("a") ? "Alpha" : "Beta");
        assertEquals(other, SpUtils.get(Constants.KEY_LAST_ITEM, ""));
        loaded(activity);
        assertEquals(20, shown(activity).size());
        assertEquals(base + "/" + other + "/1.png", shown(activity).get(0));
        assertEquals(other, start().getDrawerFragment().getLastPlugin().getId());
    }

    @Test
    public void browsesAndLoadsMore() throws Exception {
        plugin("c", "C", batches(base + "/c/"));
        MainActivity activity = start();
        loaded(activity);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        RecyclerView strip = activity.findViewById(R.id.recyclerView);
        pager.setCurrentItem(2);
        waitFor(() -> strip.findViewHolderForAdapterPosition(2) != null
                && strip.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.cover).isSelected());
        assertFalse(strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cover).isSelected());
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, pager.getCurrentItem());

        int[] inserted = new int[2];
        strip.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] = start;
                inserted[1] = count;
            }
        });
        strip.scrollToPosition(19);
        waitFor(() -> shown(activity).size() == 40);
        assertArrayEquals(new int[]{20, 20}, inserted);
        assertEquals(base + "/c/21.png", shown(activity).get(20));
        assertEquals(40, pager.getAdapter().getCount());
    }

    @Test
    public void failingSourceAddsNothing() throws Exception {
        plugin("bad", "Bad", "function fetchData() error('source down') end");
        MainActivity activity = start();
        loaded(activity);
        assertTrue(shown(activity).isEmpty());
    }

    @Test
    public void offlineShowsUrlsSeenBefore() throws Exception {
        plugin("d", "D", batches(base + "/d/"));
        MainActivity activity = start();
        loaded(activity);
        RecyclerView strip = activity.findViewById(R.id.recyclerView);
        strip.scrollToPosition(19);
        waitFor(() -> shown(activity).size() == 40);

        network(-1);
        choose(activity, "D");
        loaded(activity);
        assertEquals(20, shown(activity).size());
        assertEquals(base + "/d/40.png", shown(activity).get(0));
        assertEquals(base + "/d/21.png", shown(activity).get(19));
        strip.scrollToPosition(19);
        waitFor(() -> shown(activity).size() == 40);
        assertEquals(base + "/d/20.png", shown(activity).get(20));
        assertEquals(base + "/d/1.png", shown(activity).get(39));
    }

    @Test
    public void updateCheckOffersANewerApkAndDeletesOlderOnes() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        File old = new File(dir, "8.apk");
        old.createNewFile();
        start();
        assertFalse(old.exists());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        File apk = new File(dir, "9.apk");
        apk.createNewFile();
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新版安装包已备好", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        dialog.findViewById(R.id.tv_ok).performClick();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void onWifiDownloadsTheNewApkAndTheLuaFiles() throws Exception {
        routes.put("/u/example-user/p/Bmob/git/raw/master/fli/version",
                "{\"versionCode\":9,\"downloadUrl\":\"https://example.org/fli/9.apk\"}".getBytes());
        routes.put("/fli/9.apk", new byte[]{1, 2, 3});
        routes.put("/u/example-user/p/api_fli/git/raw/master/lua/lua.zip", zip("lua/common.lua", "return 1"));
        File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "9.apk");
        start();
        Thread.sleep(500);
        assertFalse(apk.exists());
        network(ConnectivityManager.TYPE_WIFI);
        start();
        File lua = new File(LuaManager.getInstance().getLuaExtDir(), "lua/common.lua");
        waitFor(() -> apk.length() == 3 && lua.exists());
        assertFalse(new File(LuaManager.getInstance().getLuaExtDir(), "lua.zip").exists());
        assertTrue(Arrays.equals(new byte[]{1, 2, 3}, java.nio.file.Files.readAllBytes(apk.toPath())));
    }
}
