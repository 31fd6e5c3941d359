package com.valnolix.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valnolix.android.FliApplication;

import java.io.File;

public class DeviceUtils {

    public static int getScreenHeight() {
        return FliApplication.instance.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(int dp) {
        return (int) (dp * FliApplication.instance.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean netAvailable() {
        NetworkInfo info = activeNetwork(FliApplication.instance);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    public static Intent getInstallApkIntent(String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(IntentUtils.getUri(new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
