package com.valravio.videoads;

/**
 * 下载任务的通知信息
 */
public class TaskInfo {
	/** 通知id */
	public int id;
	/** 通知标题 */
	public String title;
}
