/*
 * Process-wide singleton that keeps the list of unfinished DownloadTasks and rebroadcasts each
 * task's progress and status to every registered listener. DownloadTask reads the instance through
 * getCurrentInstance when it is constructed, then adds and removes itself in tasks directly, so
 * getInstance must run before any task is created. Both lists are copy-on-write, so listeners can
 * be added or removed, and tasks can finish on download threads, while another thread iterates
 * them.
 */
package com.valravio.download;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 下载管理：保存未完成的任务，把每个任务的进度和状态转给所有监听器
 */
public class DownloadManager implements DownloadListener {

	private static DownloadManager instance;

	private List listeners = new CopyOnWriteArrayList();

	/** 未完成的任务 */
	List tasks = new CopyOnWriteArrayList();

	private DownloadManager() {
	}

	/**
	 * 得到一个对象实例
	 * @param context 上下文环境
	 * @return DownloadManager实例
	 */
	public static DownloadManager getInstance(Context context) {
		// The context is neither used nor stored; the first call creates the one instance and
		// later calls return it.
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	/**
	 * @return 已建立的实例，没有时为null
	 */
	public static DownloadManager getCurrentInstance() {
		return instance;
	}

	/**
	 * 添加监听器
	 */
	public void addListener(DownloadListener listener) {
		listeners.add(listener);
	}

	/**
	 * 移除监听器
	 */
	public void removeListener(DownloadListener listener) {
		listeners.remove(listener);
	}

	/**
	 * @return 此刻未完成的任务（副本，任务完成时从管理器移除）
	 */
	public List getTasks() {
		return new ArrayList(tasks);
	}

	/**
	 * Each task calls this on its own download thread, so listeners are invoked off the main
	 * thread.
	 */
	public void onProgress(DownloadTask task, long finished) {
		for (Object l : listeners) {
			((DownloadListener) l).onProgress(task, finished);
		}
	}

	public void onStatusChanged(DownloadTask task, int status) {
		for (Object l : listeners) {
			((DownloadListener) l).onStatusChanged(task, status);
		}
	}
}
