/*
 * Downloads one URL into a file. It streams into a sibling .tmp file, asks the server with an HTTP
 * Range header to continue from the bytes the .tmp already holds, and renames the .tmp to the
 * target once complete. start() registers the task with DownloadManager and runs it on a new
 * thread. run() makes up to tries attempts, stopping early once an attempt returns true, meaning
 * finished or refused by the server. Every status change and every chunk written is reported to
 * both the manager and the optional DownloadCallback, on the download thread.
 */
package com.valravio.download;

import com.valravio.videoads.DownloadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载任务：写入“文件名.tmp”，完整后改为目标文件；中断后可用HTTP Range续传
 */
public class DownloadTask implements Runnable {
	/** 等待连接 */
	public static final int STATUS_WAITING = 1;
	/** 下载中 */
	public static final int STATUS_RUNNING = 2;
	/** 中断（网络错误），可续传 */
	public static final int STATUS_STOPPED = 3;
	/** 完成 */
	public static final int STATUS_FINISHED = 4;
	/** 失败（服务器拒绝） */
	public static final int STATUS_FAILED = 5;

	/** 仅在wifi下下载 */
	public static final int NETWORK_WIFI = 3;

	private String url;
	private File file;
	/** 一次运行最多尝试的次数 */
	private int tries;
	private int networkType;
	private DownloadCallback callback;
	/**
	 * Bound when the task is constructed, to whatever manager instance exists at that moment.
	 */
	private DownloadManager manager = DownloadManager.getCurrentInstance();

	/**
	 * volatile because the download thread writes it while getStatus and resume read it from other
	 * threads.
	 */
	private volatile int status;
	private int finishedSize;
	private int totalSize;

	/**
	 * @param url 下载地址
	 * @param file 保存的文件
	 * @param tries 一次运行最多尝试的次数
	 */
	public DownloadTask(String url, File file, int tries) {
		this.url = url;
		this.file = file;
		this.tries = tries;
	}

	/**
	 * 设置网络类型，3 仅在wifi下续传
	 */
	public void setNetworkType(int type) {
		networkType = type;
	}

	/**
	 * @return 任务要求的网络名称
	 */
	public String getNetName() {
		return networkType == NETWORK_WIFI ? "wifi" : "any";
	}

	/**
	 * 设置下载回调
	 */
	public void setCallback(DownloadCallback callback) {
		this.callback = callback;
	}

	/**
	 * 开始下载，从临时文件已有的部分接着下
	 */
	public void start() {
		// Setting WAITING before the thread starts means a resume() right after start() finds
		// neither STOPPED nor FAILED, and does not start a second thread.
		status = STATUS_WAITING;
		// The contains check keeps a resumed task from being listed twice.
		if (!manager.tasks.contains(this)) {
			manager.tasks.add(this);
		}
		new Thread(this).start();
	}

	/**
	 * 继续中断或失败的任务；运行中或已完成的任务不变
	 */
	public void resume() {
		if (status == STATUS_STOPPED || status == STATUS_FAILED) {
			start();
		}
	}

	public int getStatus() {
		return status;
	}

	public int getFinishedSize() {
		return finishedSize;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public File getFile() {
		return file;
	}

	public void run() {
		// The loop body is empty: the condition calls download() and stops after tries attempts or
		// at the first attempt that returns true. With tries 0, nothing is attempted and the
		// status stays WAITING.
		for (int i = 0; i < tries && !download(); i++) {
		}
		// A stopped or failed task stays listed, so it can be found and resumed later.
		if (status == STATUS_FINISHED) {
			manager.tasks.remove(this);
		}
	}

	/** 一次尝试；网络错误时返回false */
	private boolean download() {
		File part = new File(file.getPath() + ".tmp");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// The length of the .tmp file is the resume offset: six bytes already there give
			// Range: bytes=6-, and a missing .tmp gives bytes=0-.
			conn.setRequestProperty("Range", "bytes=" + part.length() + "-");
			int code = conn.getResponseCode();
			// Any other code, for example 404 or 416 for an offset past the end, is final:
			// returning true ends the retry loop.
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				setStatus(STATUS_FAILED);
				return true;
			}
			// a server without ranges sends the whole file again
			finishedSize = code == HttpURLConnection.HTTP_PARTIAL ? (int) part.length() : 0;
			// getContentLength counts only this response's bytes, so adding the kept offset gives
			// the full size; 6 kept bytes plus a 37-byte partial body gives 43. An unknown length
			// (-1) makes the total one less than the offset.
			totalSize = finishedSize + conn.getContentLength();
			setStatus(STATUS_RUNNING);
			InputStream in = conn.getInputStream();
			// Appends only when resuming after a 206; after a 200 the .tmp is overwritten from its
			// start, matching finishedSize reset to 0.
			OutputStream out = new FileOutputStream(part, finishedSize > 0);
			try {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
					finishedSize += n;
					// Reported after every chunk of up to 8192 bytes.
					progress();
				}
			} finally {
				out.close();
				in.close();
			}
			// A body shorter than the total, or a rename that fails, is treated as a network
			// error, so the .tmp stays for the next Range request.
			if (finishedSize < totalSize || !part.renameTo(file)) {
				throw new IOException("download cut short: " + url);
			}
			setStatus(STATUS_FINISHED);
		} catch (IOException e) {
			// STOPPED marks the task as resumable; returning false lets run() try again while
			// attempts remain.
			setStatus(STATUS_STOPPED);
			return false;
		}
		return true;
	}

	private void progress() {
		manager.onProgress(this, finishedSize);
		if (callback != null) {
			callback.onProgress(this, finishedSize);
		}
	}

	/**
	 * Before a status is announced, listeners get one more progress report, but only once a total
	 * is known. For a failure before any response, totalSize keeps the value from an earlier
	 * attempt.
	 */
	private void setStatus(int status) {
		this.status = status;
		// progress needs the total
		if (totalSize > 0) {
			progress();
		}
		manager.onStatusChanged(this, status);
		if (callback != null) {
			callback.onStatusChanged(this, status);
		}
	}
}
