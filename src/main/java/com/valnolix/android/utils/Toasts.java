/*
 * Shows a short toast with the given text, using the application instance as the context.
 */
package com.valnolix.android.utils;

import android.widget.Toast;

import com.valnolix.android.FliApplication;

public class Toasts {

    public static void show(String str) {
        Toast.makeText(FliApplication.instance, str, Toast.LENGTH_SHORT).show();
    }

}
