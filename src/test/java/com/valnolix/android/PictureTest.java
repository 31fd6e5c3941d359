package com.valnolix.android;

import static com.valnolix.android.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.fligallery.android.R;
import com.valnolix.android.ui.DefaultFragment;
import com.valnolix.android.ui.DetailActivity;
import com.valnolix.android.ui.MainActivity;
import com.valnolix.android.ui.ParallaxPageTransformer;
import com.valnolix.android.ui.layout.BigPictureLayout;
import com.valnolix.android.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** The picture menu of a big picture, the detail screen and the picture download. */
@RunWith(RobolectricTestRunner.class)
public class PictureTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String base;
    private MainActivity activity;
    private BigPictureLayout page;

    @Before
    public void setUp() throws Exception {
        base = server();
        routes.put("/pic/ok.png", png());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void showPage(String url) {
        page = new BigPictureLayout(activity);
        page.setUrl(url);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(page);
    }

    private void menu(int item) {
        page.findViewById(R.id.img).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private String snackbar() {
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    private Intent started() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
    }

    @Test
    public void menuBeforeThePictureIsSaved() throws Exception {
        String url = base + "/pic/ok.png";
        showPage(url);
        menu(0);
        waitFor(() -> "未安装支付宝".equals(snackbar()));

        menu(1);
        assertEquals(url, started().getStringExtra(Intent.EXTRA_TEXT));

        menu(2);
        File file = new File(FileUtils.getPicturePath(url));
        waitFor(() -> snackbar().startsWith("保存到:"));
        assertEquals("保存到:" + file, snackbar());
        assertArrayEquals(png(), Files.readAllBytes(file.toPath()));
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(app).getBroadcastIntents().get(0).getAction());
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        Intent open = started();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("content", open.getData().getScheme());
    }

    @Test
    public void savingAMissingPictureLeavesNoFile() throws Exception {
        String url = base + "/pic/missing.png";
        showPage(url);
        menu(2);
        waitFor(() -> "开始下载高清图...".equals(snackbar()));
        Thread.sleep(500);
        waitFor(() -> true);
        assertFalse(new File(FileUtils.getPicturePath(url)).exists());
        assertEquals("开始下载高清图...", snackbar());
    }

    @Test
    public void menuOfASavedPicture() throws Exception {
        String url = base + "/pic/ok.png";
        Files.write(new File(FileUtils.getPicturePath(url)).toPath(), png());
        showPage(url);
        page.bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        menu(1);
        assertEquals("content", ((android.net.Uri) started().getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        menu(2);
        assertEquals(Intent.ACTION_VIEW, started().getAction());

        WallpaperManager wallpapers = WallpaperManager.getInstance(app);
        menu(4);
        assertNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertNotNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_LOCK));
        menu(3);
        assertNotNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));
        WallpaperManager.getInstance(app).clear();
        menu(5);
        assertNotNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertNotNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_LOCK));
    }

    @Test
    public void pictureMovesSlowerThanItsPage() {
        showPage(base + "/pic/ok.png");
        page.layout(0, 0, 200, 300);
        new ParallaxPageTransformer().transformPage(page, 0.5f);
        assertEquals(-50f, page.findViewById(R.id.img).getTranslationX(), 0.01f);
    }

    private DetailActivity detail(String url) {
        showPage(url);
        page.findViewById(R.id.img).performLongClick();
        return Robolectric.buildActivity(DetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void detailScreenDownloadsThenSetsTheWallpaper() throws Exception {
        String url = base + "/pic/ok.png";
        DetailActivity screen = detail(url);
        View loading = screen.findViewById(R.id.loading);
        waitFor(() -> loading.getVisibility() == View.GONE);
        assertTrue(new File(FileUtils.getPicturePath(url)).exists());
        assertTrue(((SubsamplingScaleImageView) screen.findViewById(R.id.imageView)).hasImage());

        screen.findViewById(R.id.tv_setWallpaper).performClick();
        WallpaperManager wallpapers = WallpaperManager.getInstance(app);
        waitFor(() -> shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        waitFor(() -> loading.getVisibility() == View.GONE);
    }

    @Test
    public void detailScreenShowsACachedPictureAndStopsOnFailure() throws Exception {
        String cached = base + "/pic/gone.png";
        ByteArrayOutputStream wide = new ByteArrayOutputStream();
        Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, wide);
        Files.write(new File(FileUtils.getPicturePath(cached)).toPath(), wide.toByteArray());
        DetailActivity screen = detail(cached);
        assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());
        SubsamplingScaleImageView view = screen.findViewById(R.id.imageView);
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            view.draw(canvas);
            return view.isReady();
        });
        // The picture fills the screen's height and starts at its middle.
        assertEquals(new PointF(500, 250), view.getCenter());

        DetailActivity failed = detail(base + "/pic/missing.png");
        waitFor(() -> failed.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertFalse(((SubsamplingScaleImageView) failed.findViewById(R.id.imageView)).hasImage());
    }

    @Test
    public void downloadTaskGivesTheMd5NamedFileOrNull() throws Exception {
        String url = base + "/pic/ok.png";
        String path = new DefaultFragment.DownloadTask().execute(url).get(10, TimeUnit.SECONDS);
        assertEquals(FileUtils.stringMD5(url) + ".png", new File(path).getName());
        assertArrayEquals(png(), Files.readAllBytes(new File(path).toPath()));

        String missing = base + "/pic/missing.gif";
        assertNull(new DefaultFragment.DownloadTask().execute(missing).get(10, TimeUnit.SECONDS));
        assertFalse(new File(FileUtils.getPicturePath(missing)).exists());
        assertEquals("900150983CD24FB0D6963F7D28E17F72", FileUtils.stringMD5("abc"));
    }
}
