package com.valnolix.android.utils;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;

public class WallpapreUtils {

    /**
     * mode: WallpaperManager's FLAG_SYSTEM (the home screen), FLAG_LOCK (the lock screen) or
     * both. Returns whether the wallpaper was set.
     */
    public static boolean setWallPaper(Context context, Bitmap bitmap, int mode) {
        try {
            WallpaperManager.getInstance(context).setBitmap(bitmap, null, true, mode);
            return true;
        } catch (Exception e) {
            Logs.e(e);
            return false;
        }
    }
}
