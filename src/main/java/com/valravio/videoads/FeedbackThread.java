/*
 * Sends one feedback request for an ad offer on its own thread. It goes through
 * AdsLoaderThread.get, so the user id is appended; the response is discarded and errors are only
 * logged.
 */
package com.valravio.videoads;

/**
 * 向广告服务器反馈广告的播放
 */
class FeedbackThread extends Thread {
	private VideoAdsManager mManager;
	private int mFeedType;
	private int mOfferId;

	FeedbackThread(VideoAdsManager manager, int feedType, int offerId) {
		mManager = manager;
		mFeedType = feedType;
		mOfferId = offerId;
	}

	public void run() {
		try {
			AdsLoaderThread.get(mManager, "feedback?offerId=" + mOfferId + "&feedType=" + mFeedType);
		} catch (Exception e) {
			AdsUtil.log("feedback failed: " + e);
		}
	}
}
