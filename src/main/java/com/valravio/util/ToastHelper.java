/*
 * Writes the given text to the info log under the tag ToastHelper; nothing is shown on screen.
 */
package com.valravio.util;

import android.util.Log;

/**
 * toast的日志
 */
public class ToastHelper {
	/**
	 * 记录要显示的内容
	 */
	public static void log(String text) {
		Log.i("ToastHelper", text);
	}
}
