/*
 * Stores the channel id in the private preferences file push_settings under the key cooId, and
 * reads it back with the empty string when it was never saved.
 */
package com.ralrorix.ad;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 推送设置：保存渠道号
 */
public class PushSettings {
	private static final String PUSH_PREF = "push_settings";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PUSH_PREF, Context.MODE_PRIVATE);
	}

	/**
	 * 保存渠道号
	 */
	public static void setCooId(Context context, String cooId) {
		// commit() writes to disk synchronously on the calling thread.
		prefs(context).edit().putString("cooId", cooId).commit();
	}

	/**
	 * @return 渠道号，没有设置时为空字符串
	 */
	public static String getCooId(Context context) {
		return prefs(context).getString("cooId", "");
	}
}
