/*
 * Runnable that shows a short toast on the wall activity telling the user a download has started.
 */
package com.valravio.videoads;

import android.widget.Toast;

/**
 * 提示下载已开始
 */
class StartProgressTask implements Runnable {
	private VideoAdsListActivity mActivity;

	StartProgressTask(VideoAdsListActivity activity) {
		mActivity = activity;
	}

	public void run() {
		Toast.makeText(mActivity, "开始下载..", Toast.LENGTH_SHORT).show();
	}
}
