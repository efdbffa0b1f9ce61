/*
 * Builds and drives the ad wall screen: a title bar with the back button and points, and a
 * scrolling list with one text row per ad. The controller registers itself on the shared
 * VideoAdsManager so loads can reach it, and clears that on destroy. Tapping a row downloads the
 * video if its file is not on disk. Otherwise a VideoView is pushed on the LayoutStack and played.
 * On completion, the points are awarded, feedback is sent, the bar is refreshed and the stack is
 * popped.
 */
package com.valravio.videoads;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.valravio.download.DownloadTask;
import com.valravio.ui.VideoAdsBar;

import java.io.File;
import java.util.ArrayList;

/**
 * 广告墙视窗逻辑处理类：标题栏、广告列表、下载和播放
 */
public class VideoViewController implements View.OnClickListener {
	private Activity mActivity;
	private VideoAdsManager mManager;
	private VideoAdsBar mBar;
	private LinearLayout mList;
	private LayoutStack mLayoutStack;
	/** 正在播放的视频 */
	private VideoView mVideo;

	public VideoViewController(Activity activity) {
		mActivity = activity;
		mManager = VideoAdsManager.getInstance(activity);
		// The manager calls back into this controller, such as showAds after loading, only while
		// this reference is set.
		mManager.mViewControl = this;
	}

	/**
	 * 创建主界面：标题栏和广告列表
	 */
	public LinearLayout createMainLayout() {
		LinearLayout layout = new LinearLayout(mActivity);
		layout.setOrientation(LinearLayout.VERTICAL);
		mBar = new VideoAdsBar(mActivity);
		Button back = mBar.getBackButton();
		back.setText("返回");
		back.setTextColor(Color.WHITE);
		// The activity must implement View.OnClickListener, or this cast throws.
		back.setOnClickListener((View.OnClickListener) mActivity);
		layout.addView(mBar);
		mList = new LinearLayout(mActivity);
		mList.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(mActivity);
		scroll.addView(mList);
		layout.addView(scroll);
		// Needs mBar, so refreshPoints can only run once the bar exists.
		refreshPoints();
		return layout;
	}

	/**
	 * 设置布局栈
	 */
	public void setLayoutStack(LayoutStack ls) {
		mLayoutStack = ls;
		// The manager gets the same stack, so it can push or pop screens itself.
		mManager.setLayoutStack(ls);
	}

	/**
	 * 加载广告
	 */
	public void start() {
		mManager.init();
	}

	/**
	 * 继续播放
	 */
	public void resume() {
		if (mVideo != null) {
			mVideo.start();
		}
	}

	/**
	 * 暂停播放
	 */
	public void pause() {
		if (mVideo != null) {
			mVideo.pause();
		}
	}

	/**
	 * 广告墙关闭
	 */
	public void destroy() {
		pause();
		mManager.mViewControl = null;
	}

	/**
	 * 标题栏显示当前积分
	 */
	public void refreshPoints() {
		mBar.setPoints(String.valueOf(mManager.getPoints()));
	}

	/** 每个广告一行：标题、积分、下载状态 */
	void showAds() {
		// Rebuilds every row from scratch, so a reload or refocus drops rows for ads no longer
		// listed.
		mList.removeAllViews();
		ArrayList ads = mManager.getAdsVideoInfos();
		for (int i = 0; i < ads.size(); i++) {
			AdInfo ad = (AdInfo) ads.get(i);
			TextView row = new TextView(mActivity);
			// The AdInfo is kept as the tag; setRowState, onClick and showProgress read it back.
			row.setTag(ad);
			row.setTextSize(17);
			row.setPadding(20, 20, 20, 20);
			row.setOnClickListener(this);
			// Requires mounted storage, since createVideoFile returns null otherwise.
			setRowState(row, AdsUtil.createVideoFile(ad).exists() ? "已下载" : "点击下载");
			mList.addView(row);
		}
	}

	/** 任务所属的行显示进度或状态 */
	void showProgress(DownloadTask task) {
		for (int i = 0; i < mList.getChildCount(); i++) {
			TextView row = (TextView) mList.getChildAt(i);
			// A task belongs to a row when its target file equals the path built for that row's
			// ad, so tasks carry no ad id.
			if (task.getFile().equals(AdsUtil.createVideoFile((AdInfo) row.getTag()))) {
				switch (task.getStatus()) {
				case DownloadTask.STATUS_STOPPED:
				case DownloadTask.STATUS_FAILED:
					setRowState(row, "下载失败");
					break;
				case DownloadTask.STATUS_FINISHED:
					setRowState(row, "已下载");
					break;
				default:
					// Long arithmetic before dividing: 12 of 100 bytes gives 1200 / 100 = 12%.
					setRowState(row, "下载中 " + 100L * task.getFinishedSize() / task.getTotalSize() + "%");
				}
			}
		}
	}

	private void setRowState(TextView row, String state) {
		AdInfo ad = (AdInfo) row.getTag();
		// The text is the title, two spaces, +points积分, two spaces, then the state, for example
		// 消除乐园  +20积分  点击下载.
		row.setText(ad.title + "  +" + ad.points + "积分  " + state);
	}

	/** 点击广告：已下载则播放，否则下载 */
	public void onClick(View v) {
		final AdInfo ad = (AdInfo) v.getTag();
		File file = AdsUtil.createVideoFile(ad);
		if (!file.exists()) {
			// A tap on an ad whose file is not on disk only starts its download; the row text is
			// updated later through showProgress.
			mManager.downloadVideo(ad, new DownloadCallback(mActivity));
			return;
		}
		mVideo = new VideoView(mActivity);
		mVideo.setVideoPath(file.getPath());
		mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				// Cleared first, so a later resume() does not restart a finished video.
				mVideo = null;
				mManager.awardPoints(ad.points);
				mManager.feedbackAds(ad.id, VideoAdsView.FEED_PLAYED);
				refreshPoints();
				// Pops the video so the list below becomes visible again.
				mLayoutStack.back();
			}
		});
		// Pushing hides the list until back() pops the video.
		mLayoutStack.push(mVideo);
		mVideo.start();
	}
}
