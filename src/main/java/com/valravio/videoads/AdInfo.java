package com.valravio.videoads;

/**
 * 广告信息
 */
public class AdInfo {
	/** 广告id */
	public int id;
	/** 标题 */
	public String title;
	/** 视频地址 */
	public String videoUrl;
	/** 看完广告得到的积分 */
	public int points;
}
