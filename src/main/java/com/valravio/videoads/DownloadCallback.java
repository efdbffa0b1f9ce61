/*
 * Turns one download's events into a single notification on the low-importance download channel,
 * using the id and title from the TaskInfo. When a type 2 (app) download finishes, it opens the
 * package installer. A progress update posts only when the whole percentage changes, and a stopped
 * or failed status shows a failure text. setTaskInfo must be called before the first event, since
 * every notification reads it.
 */
package com.valravio.videoads;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valravio.download.DownloadListener;
import com.valravio.download.DownloadTask;

/**
 * 下载回调：在通知栏显示下载进度，app下载完成后打开安装界面
 */
public class DownloadCallback implements DownloadListener {
	/** 下载类型，1 视频广告，2 广告app */
	public int type;

	private Context mContext;
	private TaskInfo mInfo;
	/**
	 * Starting at -1 means the first report, even 0%, posts a notification.
	 */
	private int mPercent = -1;

	public DownloadCallback(Context context) {
		// Holding the application context keeps the callback from pinning an activity while a
		// download runs.
		mContext = context.getApplicationContext();
	}

	/**
	 * 设置通知的id和标题
	 */
	public void setTaskInfo(TaskInfo info) {
		mInfo = info;
	}

	public void onProgress(DownloadTask task, long finished) {
		// Multiplies before dividing, in long arithmetic: 7 of 43 bytes gives 700 / 43 = 16%.
		int percent = (int) (100 * finished / task.getTotalSize());
		if (percent != mPercent) {
			mPercent = percent;
			notify("下载中 " + percent + "%");
		}
	}

	public void onStatusChanged(DownloadTask task, int status) {
		if (status == DownloadTask.STATUS_FINISHED) {
			notify("下载完成");
			if (type == 2) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.fromFile(task.getFile()), "application/vnd.android.package-archive");
				// Required when starting an activity from an application context, which has no
				// task of its own.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(i);
			}
		} else if (status == DownloadTask.STATUS_STOPPED || status == DownloadTask.STATUS_FAILED) {
			notify("下载失败");
		}
	}

	private void notify(String text) {
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.createNotificationChannel(new NotificationChannel("download", "下载", NotificationManager.IMPORTANCE_LOW));
		nm.notify(mInfo.id, new Notification.Builder(mContext, "download")
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(mInfo.title).setContentText(text).build());
	}
}
