package com.valravio.download;

/**
 * 下载过程监听
 */
public interface DownloadListener {
	/**
	 * 下载进度，总大小已知后才回调
	 * @param task 下载任务
	 * @param finished 已下载的字节数
	 */
	void onProgress(DownloadTask task, long finished);

	/**
	 * 下载状态改变
	 * @param task 下载任务
	 * @param status 新状态
	 */
	void onStatusChanged(DownloadTask task, int status);
}
