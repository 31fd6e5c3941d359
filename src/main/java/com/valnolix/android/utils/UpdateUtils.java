/*
 * Checks for a newer app build and refreshes the downloaded Lua files, touching the network only
 * on Wi-Fi. checkUpdate first looks for an APK already downloaded into the external files
 * directory and offers to install it. Only when no newer one is found does it fetch version data
 * on a background thread and download the new APK, which a later checkUpdate call then offers.
 */
package com.valnolix.android.utils;

import android.content.Context;

import java.io.File;

import org.json.JSONObject;

public class UpdateUtils {

    public static void checkUpdate(final Context context) {
        //检查外部文件目录下是否已有下载好的新版安装包（文件名为版本号，8为当前版本号）
        final String apkDir = context.getExternalFilesDir(null) + File.separator;
        File file = new File(apkDir);
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            // APK files must be named <versionCode>.apk. "12.apk" gives 12, which is above 8, so
            // the install dialog opens and the method returns without a network check. "8.apk" or
            // "7.apk" is deleted as stale.
            for (File f : files) {
                if (!f.getName().endsWith(".apk")) {
                    continue;
                }
                int versionCode = Integer.parseInt(f.getName().substring(0, f.getName().length() - 4));
                if (8 < versionCode) {
                    DialogUtils.showInstallApk(context, f);
                    return;
                } else {
                    f.delete();
                }
            }
        }
        // The download is not announced here; a later call's directory scan finds it and shows the
        // dialog.
        if(DeviceUtils.isWifiConnected(context)) {
            new Thread() {
                @Override
                public void run() {
                    String response = UrlUtils.get(Constants.Url.api_version);
                    try {
                        JSONObject object = new JSONObject(response);
                        int versionCode = object.getInt("versionCode");
                        // If the fetch fails or the JSON lacks a key, the exception is printed and
                        // nothing is downloaded.
                        if (versionCode > 8) {
                            String downloadUrl = object.getString("downloadUrl");
                            UrlUtils.downloadFile(downloadUrl, apkDir + File.separator + versionCode + ".apk");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * On Wi-Fi only, starts a thread that calls downloadLuaFile without a callback; that method
     * starts its own thread for the actual download.
     */
    public static void updateLuaFiles(Context context) {
        if (DeviceUtils.isWifiConnected(context)) {
            new Thread() {
                @Override
                public void run() {
                    FileUtils.downloadLuaFile("https://coding.net/u/example-user/p/api_fli/git/raw/master/lua/lua.zip", null);
                }
            }.start();
        }
    }
}
