/*
 * Runnable that redraws the wall's points in the title bar and rebuilds its ad rows from the
 * manager's current list.
 */
package com.valravio.videoads;

/**
 * 重新得到焦点时刷新积分和列表
 */
class FocusRefreshTask implements Runnable {
	private VideoAdsListActivity mActivity;

	FocusRefreshTask(VideoAdsListActivity activity) {
		mActivity = activity;
	}

	public void run() {
		mActivity.viewControl.refreshPoints();
		mActivity.viewControl.showAds();
	}
}
