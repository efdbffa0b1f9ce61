/*
 * Helpers shared by the ad code: a debug log under the tag VideoAds, dip-to-pixel rounding, and
 * paths for downloaded videos and apps under a download folder on external storage. init() sets
 * the root that the file methods build on.
 */
package com.valravio.videoads;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * 广告sdk工具类
 */
public class AdsUtil {

	/** 下载目录 */
	private static File sRoot;

	/**
	 * 初始化下载目录
	 */
	public static void init() {
		sRoot = new File(Environment.getExternalStorageDirectory(), "/download/");
	}

	/**
	 * 输出日志
	 */
	public static void log(String msg) {
		Log.d("VideoAds", msg);
	}

	/**
	 * dip转为像素
	 */
	public static int dipToPx(Context context, int dip) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dip at density 1.5 is 4.5,
		// plus 0.5 gives 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 视频文件，与静态广告同目录，例如 /download/video/7/7.mp4
	 * @return 文件，不能建立时为null
	 */
	public static File createVideoFile(AdInfo adInfo) {
		return createFile("video/" + adInfo.id, adInfo.id + ".mp4");
	}

	/**
	 * app文件，例如 /download/app/7/来源.apk
	 * @return 文件，不能建立时为null
	 */
	public static File createAppFile(int id, String resource) {
		return createFile("app/" + id, resource + ".apk");
	}

	private static File createFile(String folder, String name) {
		// Without mounted external storage no path is produced, so callers get null.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = new File(sRoot, folder);
		dir.mkdirs();
		// mkdirs returns false when the folder already exists, so success is judged by isDirectory
		// instead.
		return dir.isDirectory() ? new File(dir, name) : null;
	}
}
