/*
 * Hosts the ad wall screen. onCreate asks VideoViewController for the main layout and wraps it in
 * a LayoutStack, which becomes the content view. Later lifecycle calls are forwarded to the
 * controller. Between onStart and onStop the activity listens to DownloadManager. onProgress
 * throttles per-task progress through two maps keyed by task and posts update runnables through a
 * Handler, so the UI work runs on the activity's thread.
 */
package com.valravio.videoads;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.valravio.download.DownloadListener;
import com.valravio.download.DownloadManager;
import com.valravio.download.DownloadTask;

import java.util.HashMap;

/**
 * 广告墙页面
 */
public class VideoAdsListActivity extends Activity implements View.OnClickListener, DownloadListener {
	/** 视窗逻辑处理类 */
	VideoViewController viewControl;

	/** 维持视窗切换 */
	private LayoutStack layoutStack;

	private DownloadManager downloadManager;

	private Handler handler = new Handler();
	/**
	 * Maps each task to the last percentage that was posted to the UI. statusMap holds the last
	 * status that was posted.
	 */
	private HashMap progressMap = new HashMap();
	private HashMap statusMap = new HashMap();

	@Override
	public void onBackPressed() {
		// Back navigates within the layout stack. The activity finishes only if no stack exists.
		if (layoutStack != null) {
			layoutStack.back();
		} else {
			finish();
		}
	}

	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		viewControl = new VideoViewController(this);
		LinearLayout layout = viewControl.createMainLayout();
		// The controller and the stack are linked both ways before the stack is set as the content
		// view.
		layout.setTag(new LayoutTagListener(this));

		layoutStack = new LayoutStack(this, layout);
		layoutStack.setTag(viewControl);
		viewControl.setLayoutStack(layoutStack);

		setContentView(layoutStack);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AdsUtil.log("VideoAdListActivity.java onDestroy() ");

		if (viewControl != null)
			viewControl.destroy();
		if (layoutStack != null)
			layoutStack.release();

		if (progressMap != null) {
			progressMap.clear();
			progressMap = null;
		}
		if (statusMap != null) {
			statusMap.clear();
			statusMap = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (viewControl != null) {
			viewControl.pause();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (viewControl != null)
			viewControl.resume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The manager is fetched once and reused. The listener is added on every start and removed
		// in onStop, which relies on onStart having run first.
		if (downloadManager == null) {
			downloadManager = DownloadManager.getInstance(this);
		}
		downloadManager.addListener(this);
		if (viewControl != null)
			viewControl.start();

	}

	@Override
	protected void onStop() {
		super.onStop();
		downloadManager.removeListener(this);
		// 释放资源
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Each time the window gains focus, a refresh task is scheduled to run 600 ms later.
			handler.postDelayed(new FocusRefreshTask(this), 600);
		}
	}

	@Override
	public void onProgress(DownloadTask task, long finished) {
		// On a task's first report, the activity records 0% and its current status, then posts a
		// start notice.
		if (!progressMap.containsKey(task)) {
			progressMap.put(task, 0);
			statusMap.put(task, task.getStatus());
			handler.post(new StartProgressTask(this));
		}
		// Converts bytes to a percentage. For example, 3,000 of 10,000 bytes gives 30.
		int progress = (int) (100L * task.getFinishedSize() / task.getTotalSize());
		int status = task.getStatus();
		// A UI update is posted only when progress is more than 5 points above the recorded value,
		// or when the status changed. For example, with 30 recorded, 35 posts nothing and 36 posts
		// an update.
		if (((Integer) (progressMap.get(task))).intValue() + 5 < progress
				|| status != ((Integer) statusMap.get(task)).intValue()) { // 校正
			// 5%
			progressMap.put(task, progress);
			statusMap.put(task, status);
			handler.post(new ProgressUpdateTask(this, task));
		}

		switch (status) {
		// Stopped, finished and failed drop the task's tracking. If the same task reports again,
		// it starts over with a new start notice.
		case DownloadTask.STATUS_STOPPED:
		case DownloadTask.STATUS_FINISHED:
		case DownloadTask.STATUS_FAILED:
			progressMap.remove(task);
			statusMap.remove(task);
			break;
		}

	}

	@Override
	public void onStatusChanged(DownloadTask task, int status) {
	}

}
