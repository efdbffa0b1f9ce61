/*
 * Runnable that asks its VideoReceiver to resume the download tasks when it runs; it holds no
 * state besides the receiver.
 */
package com.valravio.videoads;

/**
 * 网络变化后延时恢复下载
 */
class ConnectivityDelayTask implements Runnable {
	private VideoReceiver mReceiver;

	ConnectivityDelayTask(VideoReceiver receiver) {
		mReceiver = receiver;
	}

	public void run() {
		mReceiver.resumeDownloadTask();
	}
}
