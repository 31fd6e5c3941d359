package com.valnolix.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import com.fligallery.android.R;
import com.sun.net.httpserver.HttpServer;
import com.valnolix.android.ui.MainActivity;
import com.valnolix.android.utils.FileUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Shared by the tests and the start: a local HTTP server, plugin folders, waiting. */
public class TestSupport {
    /** What the server answers for each path; any other path gets 404. */
    public static final Map<String, byte[]> routes = new ConcurrentHashMap<>();
    private static HttpServer server;

    /** Starts the server on 127.0.0.1 once and points the app's URLs at it; gives its base URL. */
    public static String server() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.setExecutor(Executors.newCachedThreadPool());
            server.createContext("/", exchange -> {
                byte[] body = routes.get(exchange.getRequestURI().getPath());
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
            });
            server.start();
        }
        // FileProvider keeps the folders of the first test it served; each test has new ones.
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("fli.server", base);
        return base;
    }

    /** A real PNG: the app's placeholder. */
    public static byte[] png() throws IOException {
        InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.ic_placeholder);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    public static byte[] zip(String name, String content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry(name));
            out.write(content.getBytes());
        }
        return bytes.toByteArray();
    }

    /** A main.lua whose fetchData gives 20 numbered URLs a call: prefix1.png, prefix2.png, ... */
    public static String batches(String prefix) {
        return "local n = 0\nfunction fetchData()\n local urls = {}\n for i = 1, 20 do\n"
                + "  n = n + 1\n  urls[i] = '" + prefix + "' .. n .. '.png'\n end\n return urls\nend\n";
    }

    /** Installs a plugin folder with its info.json and main.lua. */
    public static File plugin(String id, String name, String mainLua) throws IOException {
        File dir = new File(FileUtils.getPluginsDir(), id);
        dir.mkdirs();
        Files.writeString(new File(dir, "info.json").toPath(), "{\"id\":\"" + id + "\",\"name\":\"" + name
                + "\",\"icon\":\"icon.png\",\"main\":\"main.lua\",\"versionName\":\"1.0\",\"versionCode\":1}");
        Files.writeString(new File(dir, "main.lua").toPath(), mainLua);
        return dir;
    }

    /**
     * Robolectric's legacy graphics have no ImageDecoder, which MediaStore's insertImage(path)
     * uses on SDK 35; this one decodes the file with BitmapFactory instead.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowMedia {
        @Implementation
        protected static String insertImage(ContentResolver cr, String path, String name, String description) {
            return MediaStore.Images.Media.insertImage(cr, BitmapFactory.decodeFile(path), name, description);
        }
    }

    public static void network(int type) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper until the condition holds, for 10 seconds at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    public static Object field(Object object, String name) {
        try {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Fragment browser(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Waits until the browser's last load has ended. */
    public static void loaded(MainActivity activity) throws InterruptedException {
        waitFor(() -> ((AsyncTask<?, ?, ?>) field(browser(activity), "loadDataTask")).getStatus() == AsyncTask.Status.FINISHED);
    }

    /** The URLs the browser shows, in the order of its pages. */
    public static List<String> shown(MainActivity activity) {
        List<String> urls = new ArrayList<>();
        for (Object image : (List<?>) field(browser(activity), "urlList")) {
            urls.add((String) field(image, "url"));
        }
        return urls;
    }
}
