/*
 * Runnable that passes one download task to the wall controller's showProgress, so the row update
 * runs on whichever thread executes it.
 */
package com.valravio.videoads;

import com.valravio.download.DownloadTask;

/**
 * 在广告的行里显示任务的进度或状态
 */
class ProgressUpdateTask implements Runnable {
	private VideoAdsListActivity mActivity;
	private DownloadTask mTask;

	ProgressUpdateTask(VideoAdsListActivity activity, DownloadTask task) {
		mActivity = activity;
		mTask = task;
	}

	public void run() {
		mActivity.viewControl.showProgress(mTask);
	}
}
