package com.valravio.videoads;

/**
 * 视频播放过程动作监听
 *
 */
public interface VideoAdsListener {
	/**
	 * 可得到正要播放的广告位置
	 * @param position 正要播放的广告位置
	 */
	void onStartPlay(int position);
	/**
	 * 可得到播放完成后的广告位置
	 * @param position 播放完成后的广告位置
	 */
	void onPlayedCompleted(int position);
	
	/**
	 * Unlike the other callbacks, this one takes no position.
	 */
	void onIgnorePlayback();
}
