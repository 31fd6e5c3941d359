package com.valnolix.android.utils;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;

public class WallpapreUtils {

    /**
     * mode: 1 the home screen, 2 the lock screen, 3 both (WallpaperManager's FLAG_SYSTEM and
     * FLAG_LOCK). Returns whether the wallpaper was set.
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
