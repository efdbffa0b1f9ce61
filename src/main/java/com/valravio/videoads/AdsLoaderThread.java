/*
 * Fetches the ad list from the ad server on a background thread and hands it to VideoAdsManager on
 * the main thread. get() builds each request from the manifest's ad_server value, a path that
 * already has a query, and the encoded user id, and returns the body decoded as UTF-8;
 * FeedbackThread reuses it. run() parses each JSON element into an AdInfo, resolving the video
 * path against the server address. Then, on the main looper, it stores the list, runs onLoaded,
 * and refreshes the wall if one is open.
 */
package com.valravio.videoads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * 广告加载线程：从广告服务器取得广告列表
 */
class AdsLoaderThread extends Thread {
	private VideoAdsManager mManager;

	/** 列表交给管理器后在主线程运行 */
	Runnable onLoaded;

	AdsLoaderThread(VideoAdsManager manager) {
		mManager = manager;
	}

	/** 广告服务器地址，在manifest的meta-data ad_server */
	static String server(Context context) throws Exception {
		return context.getPackageManager().getApplicationInfo(context.getPackageName(),
				PackageManager.GET_META_DATA).metaData.getString("ad_server");
	}

	/** 向广告服务器发请求，带上用户标识 */
	static String get(VideoAdsManager manager, String path) throws Exception {
		// A null user id is sent as an empty value rather than the text null.
		String cooId = manager.cooId == null ? "" : Uri.encode(manager.cooId);
		// The path must already contain a question mark, because cooId is appended with an
		// ampersand; ads?duration=4 becomes ads?duration=4&cooId=abc.
		InputStream in = new URL(server(manager.mContext) + path + "&cooId=" + cooId).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("utf-8");
	}

	public void run() {
		// An error at any element keeps the ads parsed before it. The main-thread step runs in
		// every case, with an empty list if nothing was read.
		final ArrayList ads = new ArrayList();
		try {
			JSONArray list = new JSONArray(get(mManager, "ads?duration=" + mManager.mRequestVideoDuration));
			URL base = new URL(server(mManager.mContext));
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				AdInfo ad = new AdInfo();
				ad.id = o.getInt("id");
				ad.title = o.getString("title");
				// A relative video path is resolved against the server address; an absolute URL is
				// kept as it is.
				ad.videoUrl = new URL(base, o.getString("video")).toString();
				ad.points = o.getInt("points");
				ads.add(ad);
			}
		} catch (Exception e) {
			AdsUtil.log("load ads failed: " + e);
		}
		// Posting to the main looper lets onLoaded and showAds touch views even though parsing ran
		// on this thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				mManager.setAdsVideoInfos(ads);
				if (onLoaded != null) {
					onLoaded.run();
				}
				if (mManager.mViewControl != null) {
					mManager.mViewControl.showAds();
				}
			}
		});
	}
}
