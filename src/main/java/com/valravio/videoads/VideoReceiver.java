/*
 * Reacts to connectivity broadcasts by waiting 40 seconds and then resuming queued downloads. On
 * wifi every task resumes. On any other network only tasks not marked for wifi resume. It uses the
 * running DownloadManager if there is one, and creates one otherwise.
 */
package com.valravio.videoads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.valravio.download.DownloadManager;
import com.valravio.download.DownloadTask;

import java.util.List;

/**
 * 视频sdk缓存广播接收器<br>
 * 定时下载
 */
public class VideoReceiver extends BroadcastReceiver {
	private static final String ANDROID_NET_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

	/**
	 * 上下文环境
	 */
	private Context mContext;

	/**
	 * 恢复下载
	 */
	final void resumeDownloadTask() {
		AdsUtil.log("--VideoReceiver.java resumeDownloadTask()---------");
		ConnectivityManager connectMgr = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = connectMgr.getActiveNetworkInfo();
		// With no active network, nothing is resumed.
		if (info == null)
			return;
		DownloadManager dm = DownloadManager.getCurrentInstance();
		if (dm == null) {
			dm = DownloadManager.getInstance(mContext);
		}

		final List tasks = dm.getTasks();
		if (tasks.size() != 0) { // 没有task 不执行
			// The check compares the network type name with "wifi" and ignores case. Tasks tied to
			// wifi wait for a wifi connection.
			if ("wifi".equalsIgnoreCase(info.getTypeName())) {
				for (int j = 0, size = tasks.size(); j < size; j++) {
					final DownloadTask localTask = (DownloadTask) tasks.get(j);
					localTask.resume();
				}
			} else {
				for (int j = 0, size = tasks.size(); j < size; j++) {
					final DownloadTask localTask = (DownloadTask) tasks.get(j);
					if (!"wifi".equalsIgnoreCase(localTask.getNetName()))
						localTask.resume();
				}
			}
		}

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The context is stored here before the delayed task uses it through resumeDownloadTask.
		mContext = context;
		final String action = intent.getAction();
		AdsUtil.log("Videoreceiver action : " + action);

		if (ANDROID_NET_CHANGE_ACTION.equals(action)) {
			// The delay is 40,000 ms, which is 40 seconds. The Handler binds to the receiving
			// thread's looper.
			new Handler().postDelayed(new ConnectivityDelayTask(this), 40000);
		}

	}
}
