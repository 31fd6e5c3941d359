package com.valnolix.android.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.valnolix.android.FliApplication;

import java.io.File;

public class IntentUtils {

    /**
     * A content URI of the app's file provider, so other apps may read the file.
     */
    static Uri getUri(File file) {
        return FileProvider.getUriForFile(FliApplication.instance, "com.fligallery.android.files", file);
    }

    public static void openFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUri(new File(path)), "image/*");
        start(context, intent);
    }

    public static void shareImage(String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, getUri(new File(path)));
        start(FliApplication.instance, Intent.createChooser(intent, null));
    }

    public static void shareText(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        start(FliApplication.instance, Intent.createChooser(intent, null));
    }

    private static void start(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
