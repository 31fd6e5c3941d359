/*
 * Copies bundled asset folders to disk, downloads and unpacks Lua and plugin zip archives on
 * background threads, finds installed plugins from their info.json files, and saves images. Plugin
 * discovery runs getPluginsDir, then getPluginList, parsePluginInfo and file2String, and
 * removePlugin reuses that list to find folders to delete. Every storage path comes from the
 * application instance returned by getContext, so FliApplication.instance must be set before any
 * method here runs. Both download helpers follow the same order: download to a .zip beside the
 * target, unzip, delete the zip, then call back with the path.
 */
package com.valnolix.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androlua.LuaManager;
import androlua.common.LuaFileUtils;

import com.valnolix.android.FliApplication;
import com.valnolix.android.Plugin;
import com.luajava.LuaObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUtils {

    /**
     * Emits two upper-case hex digits per byte, high nibble first.
     */
    public static String byteArrayToHex(byte[] bytes) {
        char[] alpha = {'0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] buf = new char[2 * bytes.length];
        int index = 0;
        for (byte b : bytes) {
            // The byte is sign-extended to int before the shift, so the 0x0f mask is what keeps
            // only four bits. For 0xAB, b >>> 4 gives 0x0FFFFFFA, the mask leaves 0xA, and the two
            // digits written are "AB".
            buf[index++] = alpha[b >>> 4 & 0x0f];
            buf[index++] = alpha[b & 0x0f];
        }
        return new String(buf);
    }

    /**
     * Copies every top-level entry of the "app" asset folder flat into path. Because the catch
     * sits outside the loop, any IOException ends the loop, and the entries after it are not
     * copied.
     */
    public static void copyAppLuaFlies(String path) {
        try {
            AssetManager am = getContext().getAssets();
            String[] array = am.list("app");
            if (array != null) {
                for (String p : array) {
                    copyFile(getContext().getAssets().open("app/" + p), path + "/" + p);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flat copy as copyAppLuaFlies, but from the "lua" asset folder.
     */
    public static void copyAssetsCommonLuaFlies(String luaPath) {
        try {
            AssetManager am = getContext().getAssets();
            String[] array = am.list("lua");
            if (array != null) {
                for (String p : array) {
                    copyFile(getContext().getAssets().open("lua/" + p), luaPath + "/" + p);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * General form of the flat copy, taking the asset folder name as an argument.
     */
    public static void copyAssetsFiles(String assetsPath, String copyPath) {
        try {
            AssetManager am = getContext().getAssets();
            String[] array = am.list(assetsPath);
            if (array != null) {
                for (String p : array) {
                    copyFile(getContext().getAssets().open(assetsPath + "/" + p), copyPath + "/" + p);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void copyAssetsPluginsFlies(String luaPath) {
        try {
            AssetManager am = getContext().getAssets();
            String[] array = am.list("plugins");
            if (array != null) {
                for (String p : array) {
                    String[] names = am.list("plugins/" + p);
                    for (String name : names) {
                        File file = new File(luaPath + "/" + p);
                        // The target folder is created before each copy because FileOutputStream
                        // does not create missing parent directories.
                        file.mkdirs();
                        copyFile(getContext().getAssets().open("plugins/" + p + "/" + name), luaPath + "/" + p + "/" + name);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies in 4096-byte chunks until read returns -1; an existing file at name is truncated and
     * overwritten. The stream passed in is closed here, so callers must not reuse it.
     */
    public static void copyFile(InputStream in, String name) throws IOException {
        // Both streams are closed even when opening, reading or writing fails.
        try (InputStream input = in; FileOutputStream fos = new FileOutputStream(name)) {
            int n;
            byte[] buf = new byte[4096];
            while ((n = input.read(buf)) != -1) {
                fos.write(buf, 0, n);
            }
        }
    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory. A null or missing
     * root does nothing, and if listFiles returns null the directory itself is left in place.
     */
    public static void deleteFileOrDir(File root) {
        if (root != null && root.exists()) {
            if (root.isDirectory()) {
                File[] child = root.listFiles();
                if (child != null) {
                    for (File f : child) {
                        deleteFileOrDir(f);
                    }
                    root.delete();
                }
            } else {
                root.delete();
            }
        }

    }

    /**
     * Returns at once and does the work on a new thread, so the callback runs on that thread, not
     * the UI thread, and receives <luaExtDir>/lua. The zip is saved as <luaExtDir>/lua.zip and
     * extracted into luaExtDir itself, so the archive's entries decide what ends up under lua. Any
     * exception is only printed, and the callback is then skipped.
     */
    public static void downloadLuaFile(final String url, final LuaObject callback) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    String path = LuaManager.getInstance().getLuaExtDir() + "/lua";
                    String zipFile = path + ".zip";
                    UrlUtils.downloadFile(url, zipFile);
                    LuaFileUtils.unzip(zipFile, LuaManager.getInstance().getLuaExtDir());
                    // If the download or unzip throws, this line is skipped and the zip stays on
                    // disk.
                    FileUtils.deleteFileOrDir(new File(zipFile));
                    if (callback != null) {
                        callback.call(path);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Same flow as downloadLuaFile, but zipName.zip is extracted into the plugins directory and
     * the callback receives plugins/<zipName>. Unlike downloadLuaFile, this method does not check
     * the callback for null, so a null callback ends in the catch block after the files are
     * already extracted.
     */
    public static void downloadPlugin(final String url, final String zipName, final LuaObject callback) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    String path = getPluginsDir().getAbsolutePath() + "/" + zipName;
                    String zipFile = path + ".zip";
                    UrlUtils.downloadFile(url, zipFile);
                    LuaFileUtils.unzip(zipFile, FileUtils.getPluginsDir().getAbsolutePath());
                    FileUtils.deleteFileOrDir(new File(zipFile));
                    callback.call(path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Reads the file line by line and appends "\n" after every line, so non-empty output always
     * ends with a newline. On an IOException it returns "", which parsePluginInfo then fails to
     * parse as JSON.
     */
    private static String file2String(File file) {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    private static Context getContext() {
        return FliApplication.instance;
    }

    /**
     * Returns null, after a toast, when external storage is unavailable, so callers must check the
     * result.
     */
    public static File getLuaCommonDir() {
        File externalPicDir = getContext().getExternalFilesDir("lua");
        if (externalPicDir == null) {
            Toasts.show("storage is not currently available.");
            return null;
        }
        externalPicDir.mkdirs();
        return externalPicDir;
    }

    /**
     * Names a cached picture by the MD5 of its URL plus an extension taken from the URL's ending.
     * ".../a.png" gives <md5>.png, ".../a.gif" gives .gif, and anything else, such as
     * ".../a.webp", gives .jpg. The same URL always maps to the same path.
     */
    public static String getPicturePath(String url) {
        String pic = stringMD5(url);
        pic = pic + (url.endsWith("png") ? ".png" : url.endsWith("gif") ? ".gif" : ".jpg");
        File externalPicDir = getContext().getExternalFilesDir("Picture");
        externalPicDir.mkdirs();
        return externalPicDir + File.separator + pic;
    }

    /**
     * Keeps each direct child of the plugins directory that parsePluginInfo can turn into a
     * Plugin, in listFiles order. Plain files, and folders without a valid info.json, are skipped.
     */
    public static List<Plugin> getPluginList() {
        File file = getPluginsDir();
        List<Plugin> result;
        if (file == null) {
            result = Collections.emptyList();
        } else {
            result = new ArrayList<>();
            for (File item : file.listFiles()) {
                Plugin plugin = parsePluginInfo(item);
                if (plugin != null) {
                    result.add(plugin);
                }
            }
        }
        return result;
    }

    /**
     * When external storage is unavailable, this falls back to the app-private internal "plugins"
     * directory, so neither branch returns null. The toast still tells the user.
     */
    public static File getPluginsDir() {
        File externalPluginsDir = getContext().getExternalFilesDir("plugins");
        if (externalPluginsDir == null) {
            Toasts.show("storage is not currently available.");
            externalPluginsDir = getContext().getDir("plugins", Context.MODE_PRIVATE);
        } else {
            externalPluginsDir.mkdirs();
        }
        return externalPluginsDir;
    }

    /**
     * Does nothing if the file is missing. insertImage adds a copy of the image to the MediaStore,
     * and the scan broadcast is sent even if that insert failed.
     */
    public static void notifyMediaUpdate(File file) {
        if (file.exists()) {
            try {
                MediaStore.Images.Media.insertImage(getContext().getContentResolver(),
                        file.getAbsolutePath(), file.getName(), null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // 最后通知图库更新
            getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
        }
    }

    /**
     * Returns null unless item is a directory holding an info.json with all of id, name, icon,
     * main and versionName as strings and versionCode as an int. A missing key or a wrong type
     * throws JSONException, and the result is then null. The Plugin's path is the folder itself,
     * and it is always flagged as a plugin.
     */
    private static Plugin parsePluginInfo(File item) {
        Plugin infoBean = null;
        if (item != null && item.isDirectory()) {
            File infoFile = null;
            for (File d : item.listFiles()) {
                infoFile = "info.json".equals(d.getName()) ? d : infoFile;
            }
            if (infoFile != null) {
                String json = file2String(infoFile);
                try {
                    infoBean = new Plugin();
                    JSONObject obj = new JSONObject(json);
                    infoBean.setPath(item.getAbsolutePath());
                    infoBean.setPlugin(true);
                    infoBean.setId(obj.getString("id"));
                    infoBean.setName(obj.getString("name"));
                    infoBean.setIconPath(obj.getString("icon"));
                    infoBean.setMainPath(obj.getString("main"));
                    infoBean.setVersionName(obj.getString("versionName"));
                    infoBean.setVersionCode(obj.getInt("versionCode"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    infoBean = null;
                }
            }
        }
        return infoBean;
    }

    /**
     * Deletes the folder of every plugin whose id equals id, so plugins sharing an id are all
     * removed. id must not be null.
     */
    public static void removePlugin(String id) {
        for (Plugin plugin : getPluginList()) {
            if (id.equals(plugin.getId())) {
                deleteFileOrDir(new File(plugin.getPath()));
            }
        }
    }

    /**
     * Creates the file if needed and writes the compressed bitmap to it. Returns true only when no
     * IOException occurred. There is no finally block, so the stream is also closed in the error
     * path.
     */
    public static boolean saveBitmapToFile(String fullPath, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        File imageFile = new File(fullPath);
        FileOutputStream fos = null;
        boolean success = false;
        try {
            if (!imageFile.exists()) {
                imageFile.createNewFile();
            }

            fos = new FileOutputStream(imageFile);
            bitmap.compress(format, quality, fos);
            fos.close();
            success = true;
        } catch (IOException e) {
            Logs.e(e.getMessage());
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException error) {
                    error.printStackTrace();
                }
            }
        }
        return success;
    }

    /**
     * Saves the drawable resource as a JPEG at quality 90 in the root of external storage, named
     * by the current time in milliseconds. The path is shown in a toast only on success.
     */
    public static void saveDrawable(Context ctx, int resource) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
        if (saveBitmapToFile(path, BitmapFactory.decodeResource(ctx.getResources(), resource), Bitmap.CompressFormat.JPEG, 90)) {
            Toasts.show("保存成功：" + path);
        }
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns 32 upper-case hex
     * characters. If MD5 is unavailable it returns the current time in milliseconds instead, so
     * that result is not repeatable.
     */
    public static String stringMD5(String input) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(input.getBytes());
            return byteArrayToHex(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
        }
        return "" + System.currentTimeMillis();
    }
}
