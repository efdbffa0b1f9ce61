/*
 * Video view that requests ads, plays the first one from its downloaded file, and reports the
 * outcome through the manager's video listener. requestVideoAd starts an AdsLoaderThread with this
 * view as onLoaded, so run() executes on the main thread after the list is stored. run() plays a
 * file already on disk, or downloads it first. onCompletion sends play feedback and tells the
 * listener the video has ended.
 */
package com.valravio.videoads;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.valravio.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;

/**
 * 视频广告视图：请求一个广告，下载并播放它
 */
public class VideoAdsView extends VideoView implements Runnable, MediaPlayer.OnCompletionListener {

	/** 反馈类型：播放完成 */
	static final int FEED_PLAYED = 1;

	private VideoAdsManager mManager;
	/**
	 * Bound to the looper of the thread that builds the view, so posted runnables run on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler();
	private AdInfo mAdInfo;

	public VideoAdsView(Context context) {
		super(context);
		mManager = VideoAdsManager.getInstance(context);
		setOnCompletionListener(this);
	}

	/**
	 * 设置视频宽度
	 * @param width 像素
	 */
	public void setVideoWidth(int width) {
		setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 请求视频广告，取得后播放；不能播放时回调onIgnorePlayback
	 */
	public void requestVideoAd() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// Posted rather than called, so the listener hears about it after requestVideoAd has
			// returned.
			mHandler.post(new Runnable() {
				public void run() {
					mManager.mVideoListener.onIgnorePlayback();
				}
			});
			return;
		}
		AdsLoaderThread loader = new AdsLoaderThread(mManager);
		loader.onLoaded = this;
		loader.start();
	}

	/** 广告列表已取得 */
	public void run() {
		ArrayList ads = mManager.getAdsVideoInfos();
		// Only the first ad in the list is used.
		mAdInfo = ads.isEmpty() ? null : (AdInfo) ads.get(0);
		// With no ad, or no usable storage, the result is onIgnorePlayback. The file is named by
		// the ad id, so ad 7 gives video/7/7.mp4.
		final File file = mAdInfo == null ? null : AdsUtil.createVideoFile(mAdInfo);
		if (file == null) {
			mManager.mVideoListener.onIgnorePlayback();
		} else if (file.exists()) {
			play(file);
		} else {
			mManager.downloadVideo(mAdInfo, new DownloadCallback(getContext()) {
				public void onStatusChanged(DownloadTask task, final int status) {
					super.onStatusChanged(task, status);
					// Statuses 3, 4 and 5 end this attempt, while WAITING and RUNNING are ignored.
					// The download thread posts to the view's handler so that playing starts on
					// the UI thread.
					if (status >= DownloadTask.STATUS_STOPPED) {
						mHandler.post(new Runnable() {
							public void run() {
								if (status == DownloadTask.STATUS_FINISHED) {
									play(file);
								} else {
									mManager.mVideoListener.onIgnorePlayback();
								}
							}
						});
					}
				}
			});
		}
	}

	/**
	 * onStartPlay is told right after start() is called.
	 */
	private void play(File file) {
		setVideoPath(file.getPath());
		start();
		mManager.mVideoListener.onStartPlay(0);
	}

	public void onCompletion(MediaPlayer mp) {
		mManager.feedbackAds(mAdInfo.id, FEED_PLAYED);
		mManager.mVideoListener.onPlayedCompleted(0);
	}
}
