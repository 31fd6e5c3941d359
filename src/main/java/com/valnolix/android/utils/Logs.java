/*
 * Wraps android.util.Log with the fixed tag "FliLog", logging only while logOpen is true. The flag
 * starts false, and no method in this class sets it.
 */
package com.valnolix.android.utils;

import android.util.Log;

public class Logs {
	private static final String TAG = "FliLog";
	
	private static boolean logOpen = false;
	
	public static void d(String msg) {
		if(logOpen) Log.d(TAG, msg);
	}
	
	public static void e(String msg) {
		if(logOpen) Log.e(TAG, msg);
	}

	/**
	 * Logs only the throwable's message, not its stack trace.
	 */
	public static void e(Throwable msg) {
		if (logOpen) Log.e(TAG, msg.getMessage());
	}
	
	public static void i(String msg) {
		if(logOpen) Log.i(TAG, msg);
	}
	
	public static void w(String msg) {
		if(logOpen) Log.w(TAG, msg);
	}
}
