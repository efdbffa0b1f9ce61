/*
 * Runnable that shows its text as a short toast with the manager's context; it must run on a
 * thread that has a looper.
 */
package com.valravio.videoads;

import android.widget.Toast;

/**
 * 在主线程显示toast
 */
class ToastRunnable implements Runnable {
	private VideoAdsManager mManager;
	private String mText;

	ToastRunnable(VideoAdsManager manager, String text) {
		mManager = manager;
		mText = text;
	}

	public void run() {
		Toast.makeText(mManager.mContext, mText, Toast.LENGTH_SHORT).show();
	}
}
